/*
 * Reflection helpers that find fields and methods by name, make them accessible, and read, write
 * or invoke them. Field access goes through findField, which climbs the superclass chain. Method
 * calls go through typesOf, which turns argument objects into their runtime classes, then
 * findMethod, which tries an exact declared match and then a loose match via matchesMethod and
 * boxType. Most failures are printed and turned into null or a no-op instead of being thrown, so a
 * null result can mean a missing member, a failed call or a real null value.
 */
package com.cyrotec.app.dynamicload.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 *
 * 反射辅助类
 **/
public final class ReflectUtils {


    /**
     * Searches clazz, then each superclass, with getDeclaredField so private fields are found;
     * returns the match nearest the subclass, or null once the top of the chain has been searched
     * without success or when clazz is null.
     */
    private static Field findField(Class<?> clazz, String name) {
        Field field = null;

        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(name);
                break;
            } catch (final NoSuchFieldException ie) {
                if (clazz.getSuperclass() != null)
                    clazz = clazz.getSuperclass();
                else {
                    ie.printStackTrace();

                    break;
                }
            }
        }

        return field;
    }

    /**
     * Passes null as the receiver, as static fields need; returns null when the field is missing
     * or unreadable.
     */
    private static Object getStaticField(final Class target, final String fieldName) {
        final Field field = findField(target, fieldName);

        Object value = null;
        if (field != null) {
            field.setAccessible(true);
            try {
                value = field.get(null);
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns silently when the field is not found anywhere in the hierarchy.
     */
    private static void setStaticField(final Class target,
                                       final String fieldName, final Object value) {

        final Field field = findField(target, fieldName);
        if (field == null) {
            return;
        }

        field.setAccessible(true);
        try {
            field.set(null, value);
        } catch (final IllegalAccessException ie) {
            ie.printStackTrace();
        }
    }

    public static Object getField(final Object target, final String fieldName) {
        // Searches from target's runtime class, so target must not be null; fields declared on
        // superclasses are found too.
        return getField(target.getClass(), target, fieldName);
    }

    /**
     * twinClass chooses where the search starts, so a caller can read a superclass field that a
     * subclass field of the same name shadows. Returns null both when the field is missing and
     * when it holds null.
     */
    public static Object getField(Class twinClass, Object object, String name) {
        Field field = findField(twinClass, name);
        if (field != null) {
            field.setAccessible(true);
            try {
                Object value = field.get(object);
                return value;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setField(Object obj, String name, Object value) {
        setField(obj.getClass(), obj, name, value);
    }

    /**
     * Does nothing if no field with this name exists from dataClass upward; access errors are
     * printed, not thrown.
     */
    public static void setField(Class dataClass, Object object, String name, Object value) {
        Field field = findField(dataClass, name);
        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Three tries: an exact declared signature on clazz itself, which is made accessible; then
     * public methods, inherited ones included; then declared methods on clazz and each superclass,
     * both matched loosely by matchesMethod. Loose matches are returned without setAccessible, so
     * callers set it. When nothing matches, the thrown NoSuchMethodException is caught at once and
     * null is returned, as it is for a null clazz.
     */
    private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Method method = null;
        if (clazz != null) {
            try {
                Method m = clazz.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);

                method = m;
            } catch (NoSuchMethodException e) {
                try {
                    Method[] methodList = clazz.getMethods();

                    for (final Method m : methodList) {
                        if (matchesMethod(m, name, parameterTypes)) {
                            return m;
                        }
                    }

                    final Class<?> searchedClass = clazz;
                    while (clazz != null) {
                        Method[] list = clazz.getDeclaredMethods();

                        for (final Method m : list) {

                            if (matchesMethod(m, name, parameterTypes)) {
                                return m;
                            }
                        }

                        clazz = clazz.getSuperclass();
                    }

                    final StringBuilder sb = new StringBuilder();
                    sb.append("No similar method ").append(name)
                            .append(" with params ").append(Arrays.toString(parameterTypes))
                            .append(" could be found on type ").append(searchedClass).append(".");

                    throw new NoSuchMethodException(sb.toString());
                } catch (NoSuchMethodException ne) {
                    ne.printStackTrace();
                }
            }
        }

        return method;
    }

    /**
     * Runs the same two loose searches as findMethod but lets NoSuchMethodException reach the
     * caller instead of returning null.
     */
    private static Method findMethodSimilar(final Class clazz, final String methodName,
                                            final Class<?>[] paramTypes) throws NoSuchMethodException {

        final Method[] methodList = clazz.getMethods();

        for (final Method m : methodList) {
            if (matchesMethod(m, methodName, paramTypes)) {
                return m;
            }
        }

        Class<?> tmpClass = clazz;
        while (tmpClass != null) {
            final Method[] list = tmpClass.getDeclaredMethods();

            for (final Method m : list) {

                if (matchesMethod(m, methodName, paramTypes)) {
                    return m;
                }
            }

            tmpClass = tmpClass.getSuperclass();
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("No similar method ").append(methodName)
                .append(" with params ").append(Arrays.toString(paramTypes))
                .append(" could be found on type ").append(tmpClass).append(".");

        throw new NoSuchMethodException(sb.toString());
    }

    /**
     * A method matches when its name is equal, its parameter count is the same, and each requested
     * type, after boxing, is assignable to the declared one. A requested Object.class matches any
     * parameter: for foo(int, List), the requested types (Integer, ArrayList) and (Object, Object)
     * match, while (Integer, String) and any two-element request for a one-parameter method do
     * not.
     */
    private static boolean matchesMethod(Method method, String methodName, Class<?>[] setParamTypes) {
        //check the method name

        if (!method.getName().equals(methodName))
            return false;

        boolean result = false;

        //check the parameter types
        Class<?>[] methodParamTypes = method.getParameterTypes();

        if (methodParamTypes.length == setParamTypes.length) {
            result = true;

            for (int i = 0; i < setParamTypes.length; i++) {
                if (setParamTypes[i] != Object.class
                        && !boxType(methodParamTypes[i]).isAssignableFrom(boxType(setParamTypes[i]))) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same per-position test as matchesMethod without the name check: each entry of types2 must be
     * assignable to the entry of types1 at that index, and Object.class in types2 matches
     * anything.
     */
    private static boolean paramsAssignable(final Class<?>[] types1,
                                            final Class<?>[] types2) {
        boolean result = false;

        if (types1.length == types2.length) {
            result = true;

            for (int i = 0; i < types2.length; i++) {
                if (types2[i] != Object.class
                        && !boxType(types1[i]).isAssignableFrom(boxType(types2[i]))) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Convert primitive type to box type
     */
    private static Class<?> boxType(Class<?> clazz) {
        // Primitives become their wrappers because int.class.isAssignableFrom(Integer.class) is
        // false; null and non-primitive classes come back unchanged.
        Class<?> resultClazz = clazz;

        if (resultClazz == null) {
            resultClazz = null;
        } else if (resultClazz.isPrimitive()) {
            if (boolean.class == resultClazz) {
                resultClazz = Boolean.class;
            } else if (int.class == resultClazz) {
                resultClazz = Integer.class;
            } else if (long.class == resultClazz) {
                resultClazz = Long.class;
            } else if (short.class == resultClazz) {
                resultClazz = Short.class;
            } else if (byte.class == resultClazz) {
                resultClazz = Byte.class;
            } else if (double.class == resultClazz) {
                resultClazz = Double.class;
            } else if (float.class == resultClazz) {
                resultClazz = Float.class;
            } else if (char.class == resultClazz) {
                resultClazz = Character.class;
            } else if (void.class == resultClazz) {
                resultClazz = Void.class;
            }
        }

        return resultClazz;
    }

    private static Object invokeStaticNoArgs(Class dataClass, String name) {
        // An empty varargs array gives typesOf zero elements, so only methods without parameters
        // can match.
        return invokeStatic(dataClass, name);
    }

    public static Object invokeStatic(final Class clazz, final String methodName,
                                      final Object... data) {
        Object result = null;

        // Computed outside the try, so a null argument throws NullPointerException from getClass
        // to the caller.
        final Class<?>[] paramTypeList = typesOf(data);

        final Method method =
                findMethod(clazz, methodName,
                        paramTypeList
                );

        try {
            // If findMethod found nothing, method is null and this line throws inside the try, so
            // the call ends with a printed trace and a null result.
            method.setAccessible(true);

            // The receiver is null because the method is static; void methods and any exception
            // inside the call also give null.
            result = method.invoke(null, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Object invokeMethod(Object obj, String name, Object... args) {
        // Types come from the arguments' runtime classes, so a subtype argument can still find a
        // method declared with a supertype parameter through the loose search, though not through
        // the exact getDeclaredMethod try.
        return invokeMethodWithTypes(obj, name, typesOf(args), args);
    }

    private static Object invokeMethodWithTypes(final Object owner, final String methodName,
                                                final Class[] paramTypes,
                                                final Object[] params) {
        Object result = null;

        // The search starts at the owner's runtime class and climbs to superclasses, so inherited
        // private methods are reachable too.
        final Method method = findMethod(owner.getClass(), methodName, paramTypes);

        try {
            method.setAccessible(true);

            result = method.invoke(owner, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null or empty array gives a zero-length type array rather than null, which
     * getDeclaredMethod treats as no parameters; every element must be non-null because getClass
     * is called on it.
     */
    private static Class<?>[] typesOf(final Object[] data) {
        Class<?>[] paramTypeList;

        if (data != null && data.length > 0) {

            final int len = data.length;
            paramTypeList = new Class<?>[len];
            for (int i = 0; i < len; i++) {
                paramTypeList[i] = data[i].getClass();
            }
        } else {
            paramTypeList = new Class<?>[0];
        }

        return paramTypeList;
    }

    /**
     * Unlike invokeMethod, the search starts at owner rather than at target's class, so a method
     * declared on a chosen superclass can be targeted.
     */
    private static Object invokeMethodOn(final Class<?> owner, final Object target, final String methodName,
                                         final Object... data) {
        Object result = null;

        final Class<?>[] paramTypeList = typesOf(data);

        result = invokeDeclaredMethod(owner, target, methodName, paramTypeList, data);

        return result;
    }

    public static Object invokeDeclaredMethod(final Class<?> owner, final Object target,
                                              final String methodName,
                                              final Class[] paramTypes, final Object[] params) {
        Object result = null;

        final Method method = findMethod(owner, methodName, paramTypes);

        // Unlike the other invoke helpers, this call sits outside the try, so when no method is
        // found the NullPointerException reaches the caller instead of becoming null.
        method.setAccessible(true);
        try {

            // target may be null for static methods; exceptions from the call are printed and null
            // is returned.
            result = method.invoke(target, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
