// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Small ORM over android.database.sqlite. An entity's table (@Table name, else the class name with
 * '.' as '_') is created on first use from its fields: @Id (else a field named id) is the primary
 * key, every other non-static, non-transient field of a supported type is a column named by
 * @Column or by the field. Date is stored as epoch milliseconds, boolean as 1/0.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private String dbDir;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** Folder of the database file; without it the app's database folder is used. */
        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        /** Consulted when DbUtils.create opens a database whose stored version differs. */
        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

    private final SQLiteDatabase database;
    private final Context context;
    private final File file;
    private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(DaoConfig config) {
        context = config.context;
        if (config.dbDir != null && config.dbDir.length() > 0) {
            File dir = new File(config.dbDir);
            if (!dir.exists()) dir.mkdirs();
            file = new File(dir, config.dbName);
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } else {
            database = context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
            file = context.getDatabasePath(config.dbName);
        }
    }

    /** One instance per database file (and application); checks the version when it opens the file. */
    public static synchronized DbUtils create(DaoConfig config) {
        String key = config.dbDir != null && config.dbDir.length() > 0
                ? new File(config.dbDir, config.dbName).getAbsolutePath()
                : config.context.getDatabasePath(config.dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(key);
        if (db != null && db.context == config.context && db.database.isOpen() && db.file.exists()) {
            return db;
        }
        db = new DbUtils(config);
        int oldVersion = db.database.getVersion();
        int newVersion = config.dbVersion;
        if (oldVersion != newVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(db, oldVersion, newVersion);
            }
            db.database.setVersion(newVersion);
        }
        INSTANCES.put(key, db);
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs every SQL statement through LogUtils.d. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            log(sql);
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- writes

    public void save(Object entity) throws DbException {
        saveAll(Collections.singletonList(entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object o : entities) {
                Entity e = entity(o.getClass());
                ContentValues cv = e.values(o, null, !e.isUnsetAutoId(o));
                log("INSERT INTO " + e.table + " " + cv);
                long rowId = database.insertOrThrow(e.table, null, cv);
                if (e.isUnsetAutoId(o)) e.setId(o, rowId);
            }
            success();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /** Updates the row with the entity's id: the named columns, or all of them when none are named. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        updateAll(Collections.singletonList(entity), updateColumnNames);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object o : entities) {
                Entity e = entity(o.getClass());
                String id = e.idArg(o);
                ContentValues cv = e.values(o, updateColumnNames, false);
                log("UPDATE " + e.table + " SET " + cv + " WHERE " + e.id.name + "=" + id);
                database.update(e.table, cv, e.id.name + "=?", new String[]{id});
            }
            success();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        try {
            Entity e = entity(entity.getClass());
            String id = e.idArg(entity);
            log("DELETE FROM " + e.table + " WHERE " + e.id.name + "=" + id);
            database.delete(e.table, e.id.name + "=?", new String[]{id});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            Entity e = entity(entityType);
            String where = whereBuilder == null || whereBuilder.getSql().length() == 0 ? null : whereBuilder.getSql();
            String[] args = where == null ? null : whereBuilder.getArgs();
            log("DELETE FROM " + e.table + (where == null ? "" : " WHERE " + where + " " + Arrays.toString(args)));
            database.delete(e.table, where, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---- reads

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, 0);
    }

    /** The first row, or null when none matches. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, int limit) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            Entity e = entity(selector.getEntityType());
            String sql = selector.toSql(e.table, limit);
            String[] args = selector.getArgs();
            log(sql + " " + Arrays.toString(args));
            c = database.rawQuery(sql, args);
            while (c.moveToNext()) {
                list.add((T) e.read(c));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    // ---- helpers

    private void log(String sql) {
        if (debug) LogUtils.d(sql);
    }

    private void begin() {
        if (allowTransaction) database.beginTransaction();
    }

    private void success() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void end() {
        if (allowTransaction) database.endTransaction();
    }

    /** Metadata of the class, with its table created in this database if not done yet. */
    private Entity entity(Class<?> type) {
        Entity e;
        synchronized (ENTITIES) {
            e = ENTITIES.get(type);
            if (e == null) {
                e = new Entity(type);
                ENTITIES.put(type, e);
            }
        }
        if (!tables.contains(e.table)) {
            String sql = e.createSql();
            log(sql);
            database.execSQL(sql);
            tables.add(e.table);
        }
        return e;
    }

    private static final class Col {
        final Field field;
        final String name;
        final Class<?> type;

        Col(Field field, String name) {
            this.field = field;
            this.name = name;
            this.type = field.getType();
            field.setAccessible(true);
        }

        String sqlType() {
            if (type == String.class) return "TEXT";
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
            if (type == byte[].class) return "BLOB";
            return "INTEGER";
        }

        static boolean supported(Class<?> t) {
            return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                    || t == double.class || t == Double.class || t == Date.class || t == byte[].class;
        }

        void put(ContentValues cv, Object entity) throws IllegalAccessException {
            Object v = field.get(entity);
            if (v == null) cv.putNull(name);
            else if (v instanceof String) cv.put(name, (String) v);
            else if (v instanceof Date) cv.put(name, ((Date) v).getTime());
            else if (v instanceof Boolean) cv.put(name, ((Boolean) v) ? 1 : 0);
            else if (v instanceof Double || v instanceof Float) cv.put(name, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(name, ((Number) v).longValue());
            else if (v instanceof byte[]) cv.put(name, (byte[]) v);
        }

        void set(Object entity, Cursor c, int i) throws IllegalAccessException {
            if (c.isNull(i)) {
                if (!type.isPrimitive()) field.set(entity, null);
                return;
            }
            Class<?> t = type;
            if (t == String.class) field.set(entity, c.getString(i));
            else if (t == int.class || t == Integer.class) field.set(entity, c.getInt(i));
            else if (t == long.class || t == Long.class) field.set(entity, c.getLong(i));
            else if (t == short.class || t == Short.class) field.set(entity, c.getShort(i));
            else if (t == byte.class || t == Byte.class) field.set(entity, (byte) c.getInt(i));
            else if (t == boolean.class || t == Boolean.class) field.set(entity, c.getInt(i) != 0);
            else if (t == float.class || t == Float.class) field.set(entity, c.getFloat(i));
            else if (t == double.class || t == Double.class) field.set(entity, c.getDouble(i));
            else if (t == Date.class) field.set(entity, new Date(c.getLong(i)));
            else if (t == byte[].class) field.set(entity, c.getBlob(i));
        }
    }

    private static final class Entity {
        final Class<?> type;
        final String table;
        final List<Col> cols = new ArrayList<Col>();
        final Map<String, Col> byName = new HashMap<String, Col>();
        Col id;
        final boolean autoId;

        Entity(Class<?> type) {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_').replace('$', '_');
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
            Col namedId = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !Col.supported(f.getType())) {
                        continue;
                    }
                    Id idAnn = f.getAnnotation(Id.class);
                    Column colAnn = f.getAnnotation(Column.class);
                    String name = idAnn != null && idAnn.column().length() > 0 ? idAnn.column()
                            : colAnn != null && colAnn.column().length() > 0 ? colAnn.column() : f.getName();
                    if (byName.containsKey(name.toLowerCase())) continue;
                    Col col = new Col(f, name);
                    cols.add(col);
                    byName.put(name.toLowerCase(), col);
                    if (idAnn != null && id == null) id = col;
                    if (namedId == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) namedId = col;
                }
            }
            if (id == null) id = namedId;
            Class<?> it = id == null ? null : id.type;
            autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < cols.size(); i++) {
                Col c = cols.get(i);
                if (i > 0) sb.append(", ");
                sb.append(c.name).append(' ');
                if (c == id) sb.append(autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : c.sqlType() + " PRIMARY KEY");
                else sb.append(c.sqlType());
            }
            return sb.append(')').toString();
        }

        boolean isUnsetAutoId(Object o) throws IllegalAccessException {
            if (!autoId) return false;
            Object v = id.field.get(o);
            return v == null || ((Number) v).longValue() == 0;
        }

        void setId(Object o, long rowId) throws IllegalAccessException {
            if (id.type == int.class || id.type == Integer.class) id.field.set(o, (int) rowId);
            else id.field.set(o, rowId);
        }

        String idArg(Object o) throws DbException, IllegalAccessException {
            if (id == null) throw new DbException(type.getName() + " has no id column");
            Object v = id.field.get(o);
            if (v == null) throw new DbException(type.getName() + ": id is null");
            return WhereBuilder.toArg(v);
        }

        /** Values of the named columns (all but the id when none are named); the id too when withId. */
        ContentValues values(Object o, String[] names, boolean withId) throws IllegalAccessException, DbException {
            ContentValues cv = new ContentValues();
            if (names != null && names.length > 0) {
                for (String n : names) {
                    Col c = byName.get(n.toLowerCase());
                    if (c == null) throw new DbException(type.getName() + " has no column " + n);
                    c.put(cv, o);
                }
                return cv;
            }
            for (Col c : cols) {
                if (c != id || withId) c.put(cv, o);
            }
            return cv;
        }

        Object read(Cursor c) throws Exception {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object o = ctor.newInstance();
            for (int i = 0; i < c.getColumnCount(); i++) {
                Col col = byName.get(c.getColumnName(i).toLowerCase());
                if (col != null) col.set(o, c, i);
            }
            return o;
        }
    }
}
