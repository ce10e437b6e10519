package com.cyrotec.app.mass.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class,Field,Method反射API封装
 *
 */
public class ReflectUtil {

    /**
     * 获取该类的指定属性
     *
     * @param clazz 要反射的对象
     * @param field 反射的属性名字
     */
    public static Field getField(Class<?> clazz, String field) {
        // Searches clazz and then its superclasses. Returns null when no class in that chain
        // declares the field.
        Field f = null;
        if (clazz != null) {
            try {
                f = clazz.getDeclaredField(field);
            } catch (NoSuchFieldException e) {
                if(clazz.getSuperclass()!=null){
                    f = getField(clazz.getSuperclass(),field);
                }else{
                    e.printStackTrace();
                }
            }
        }
        return f;
    }

    /**
     * 读取静态属性
     *
     * @param clazz Class
     * @param field Field name
     *
     * @return Field value
     */
    public static Object readStaticField(Class clazz, String field) {
        final Field f = getField(clazz,field);
        Object ret = null;
        if (f != null) {
            f.setAccessible(true);
            try {
                // Field.get(null) works only for static fields; an instance field throws
                // NullPointerException here.
                ret = f.get(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 写静态属性
     *
     * @param clazz  Class
     * @param field  Field name
     * @param object Object Value
     */
    public static void writeStaticField(Class clazz, String field, Object object) {
        final Field f = getField(clazz,field);
        if (f != null) {
            f.setAccessible(true);
            try {
                f.set(null, object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读非静态属性
     *
     * @param target Object
     * @param field  Field name
     *
     * @return Field value
     */
    public static Object readField(Object target, String field) {

        // The search starts at the runtime class, so fields declared in superclasses are also
        // found.
        final Field f = getField(target.getClass() ,field);
        Object ret = null;
        if (f != null) {
            f.setAccessible(true);
            try {
                ret = f.get(target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 写非静态属性
     *
     * @param target Object
     * @param field  Field name
     * @param value  Field value
     */
    public static void writeField(Object target, String field, Object value) {
        writeField(target.getClass(), target, field, value);
    }

    /**
     * 写非静态属性
     *
     * @param target     Object
     * @param field      Field name
     * @param clazz      Class
     * @param value      Field value
     */
    public static void writeField(Class clazz, Object target, String field, Object value) {
        // An explicit clazz lets the search start at a supertype, for example when a subclass
        // hides a field of the same name.
        final Field f = getField(clazz,field);
        if (f != null) {
            f.setAccessible(true);
            try {
                f.set(target, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    // Method
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameter) {

        Method method = null;
        if (clazz != null) {
            try {
                // Unlike getField, there is no superclass search. Returns null when clazz itself
                // does not declare the method.
                method = clazz.getDeclaredMethod(name, parameter);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return method;
    }

    /**
     * 动态执行静态方法
     *
     * @param clazz  Class
     * @param method Method name
     *
     * @return value
     */
    public static Object invokeStaticMethod(Class clazz, String method) {

        return invokeStaticMethod(clazz, method, new Object[]{});

    }

    /**
     * 动态执行静态方法
     *
     * @param clazz  Class
     * @param method Method name
     * @param args   Args
     *
     * @return value
     */
    public static Object invokeStaticMethod(Class clazz, String method, Object... args) {
        // Parameter types come from the runtime classes of args. A method declared with int or an
        // interface type is not matched by an Integer or an implementing class; then null is
        // returned.
        final Method f = getMethod(clazz, method, toClasses(args));
        if (f == null) {
            return null;
        }
        f.setAccessible(true);
        Object ret = null;
        try {
            ret = f.invoke(null, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 动态执行非静态方法
     *
     * @param target Object
     * @param method Method name
     * @param args   Args
     *
     * @return value
     */
    public static Object invokeMethod(Object target, String method, Object... args) {

        final Method f = getMethod(target.getClass(), method, toClasses(args));
        if (f == null) {
            return null;
        }
        f.setAccessible(true);
        Object ret = null;
        try {
            ret = f.invoke(target, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据object[] 获取class[]
     */
    public static Class<?>[] toClasses(Object[] objects) {

        Class<?>[] tmp;
        if(objects==null || objects.length<=0){
            tmp= new Class[0];
        }else{
            int n = objects.length;
            tmp = new Class[n];
            for (int i = 0; i < n; i++) {
                // A null element throws NullPointerException.
                tmp[i] = (objects[i]).getClass();
            }
        }
        return tmp;
    }
}
