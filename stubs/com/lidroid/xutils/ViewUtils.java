// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sets the @ContentView layout of an activity, the @ViewInject fields and the @OnClick methods of a
 * handler, over its own class and its superclasses up to (excluding) the android and java ones.
 */
public class ViewUtils {

    private interface Finder {
        View find(int id);
    }

    public static void inject(final Activity activity) {
        for (Class<?> c : classes(activity)) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                activity.setContentView(cv.value());
                break;
            }
        }
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(Object handler, final View root) {
        inject(handler, new Finder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    /** The handler's class and superclasses, own code only, the topmost first. */
    private static List<Class<?>> classes(Object handler) {
        List<Class<?>> list = new ArrayList<Class<?>>();
        // Superclasses are walked as well, topmost first, so a subclass's fields and click
        // listeners are set after those of its superclasses; xUtils 2's ViewUtils reads only the
        // handler's own class.
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            String n = c.getName();
            if (n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.")) break;
            list.add(c);
        }
        Collections.reverse(list);
        return list;
    }

    private static void inject(final Object handler, Finder finder) {
        for (Class<?> c : classes(handler)) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = finder.find(vi.value());
                if (v == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(handler, v);
                } catch (Exception e) {
                    // A field that cannot be set ends the injection with an exception here, while
                    // xUtils 2's ViewUtils logs such a failure and goes on.
                    throw new IllegalStateException("ViewInject " + c.getName() + "." + f.getName()
                            + ": " + v.getClass().getName(), e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc == null) continue;
                m.setAccessible(true);
                for (int id : oc.value()) {
                    View v = finder.find(id);
                    if (v == null) continue;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invoke(m, handler, view);
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Method m, Object handler, View view) {
        try {
            m.invoke(handler, view);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
