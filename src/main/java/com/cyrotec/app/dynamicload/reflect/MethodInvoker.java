package com.cyrotec.app.dynamicload.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Wraps an object so methods can be called on it by name; every failure is a
 * {@link ReflectionException}.
 */
public final class MethodInvoker {
    /**
     * The wrapped object; null for the result of a void method.
     */
    final Object target;

    private MethodInvoker(Object target) {
        this.target = target;
    }

    public static MethodInvoker wrap(Object target) {
        return new MethodInvoker(target);
    }

    /**
     * Calls the named method with the given arguments (null means none) and wraps its result. A
     * method with exactly the argument types is preferred; otherwise the first public or declared
     * method, up the superclass chain, whose parameters accept the arguments is used.
     */
    public MethodInvoker call(String name, Object... args) {
        if (args == null) {
            args = new Object[0];
        }
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        try {
            Method method = findMethod(target.getClass(), name, types);
            method.setAccessible(true);
            return wrap(method.invoke(target, args));
        } catch (InvocationTargetException e) {
            throw new ReflectionException(e.getCause());
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }

    /**
     * Turns the rest of an accessor name into a map key by lowering its first letter, e.g.
     * "UserId" becomes "userId".
     */
    public static String toMapKey(String name) {
        if (name.length() == 0) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && Arrays.equals(m.getParameterTypes(), types)) {
                    return m;
                }
            }
        }
        for (Method m : clazz.getMethods()) {
            if (accepts(m, name, types)) {
                return m;
            }
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (accepts(m, name, types)) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name + " on " + clazz.getName());
    }

    /**
     * A null argument type fits any non-primitive parameter; primitives accept their box types.
     */
    private static boolean accepts(Method m, String name, Class<?>[] types) {
        Class<?>[] params = m.getParameterTypes();
        if (!m.getName().equals(name) || params.length != types.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (types[i] == null ? params[i].isPrimitive() : !box(params[i]).isAssignableFrom(types[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
