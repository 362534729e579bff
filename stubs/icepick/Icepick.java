/*
 * Stand-in for Icepick's entry point (icepick is not served here), written from the app's calls:
 * restoreInstanceState(target, state) restores, saveInstanceState(target, state) saves. It finds
 * the "<class>$$Icepick" helper of the target's class or its nearest superclass that has one
 * (cached per class) and hands on to it; a class without a helper has nothing to save.
 */
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Icepick {

    private static final Injector.Object<Object> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<Object>> HELPERS = new HashMap<>();

    public static void restoreInstanceState(Object target, Bundle state) {
        helperFor(target.getClass()).restore(target, state);
    }

    public static void saveInstanceState(Object target, Bundle state) {
        helperFor(target.getClass()).save(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> helperFor(Class<?> cls) {
        Injector.Object<Object> helper = HELPERS.get(cls);
        if (helper != null) {
            return helper;
        }
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) {
            helper = NONE;
        } else {
            try {
                Class<?> helperClass = Class.forName(name + "$$Icepick", true, cls.getClassLoader());
                helper = (Injector.Object<Object>) helperClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                helper = cls.getSuperclass() == null ? NONE : helperFor(cls.getSuperclass());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create " + name + "$$Icepick", e);
            }
        }
        HELPERS.put(cls, helper);
        return helper;
    }
}
