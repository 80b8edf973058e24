#!/usr/bin/env python3
# Writes src/main/res/values/public.xml, pinning every resource that res/ defines to its id in the
# committed R.java, and src/main/res/values/ids.xml, declaring the ids that layouts create with @+id.
# Fails on a resource that R.java lacks, since aapt would give it an id of its own choosing.
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
RJAVA = os.path.join(ROOT, 'src/main/java/com/dorredor/moa/R.java')
GENERATED = ('public.xml', 'ids.xml')

ids = {}
kind = None
for line in open(RJAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
made_ids = set()
ARRAYS = ('string-array', 'integer-array', 'array')
for d in sorted(os.listdir(RES)):
    rtype = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if rtype != 'values':
            defined.add((rtype, f.split('.')[0]))
        if not f.endswith('.xml') or f in GENERATED:
            continue
        text = open(path, encoding='utf-8').read()
        made_ids.update(re.findall(r'@\+id/(\w+)', text))
        if rtype != 'values':
            continue
        for el in ET.fromstring(text):
            name = el.get('name')
            if el.tag == 'declare-styleable':
                defined.update(('attr', a.get('name')) for a in el if not a.get('name').startswith('android:'))
            elif el.tag == 'item':
                defined.add((el.get('type'), name))
            elif el.tag in ARRAYS:
                defined.add(('array', name))
            elif name:
                defined.add((el.tag, name))

declared_ids = {n for (t, n) in defined if t == 'id'}
defined.update(('id', n) for n in made_ids)
missing = sorted('%s/%s' % r for r in defined if (r[0], r[1].replace('.', '_')) not in ids)
if missing:
    sys.exit('public_xml: not in R.java: ' + ', '.join(missing))

def write(name, lines):
    body = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(lines) + '</resources>\n'
    path = os.path.join(RES, 'values', name)
    if not os.path.exists(path) or open(path, encoding='utf-8').read() != body:
        open(path, 'w', encoding='utf-8').write(body)

write('public.xml', ['    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n.replace('.', '_'))])
                     for (t, n) in sorted(defined)])
write('ids.xml', ['    <item type="id" name="%s"/>\n' % n for n in sorted(made_ids - declared_ids)])
