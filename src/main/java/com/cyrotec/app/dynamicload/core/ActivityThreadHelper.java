/*
 * Looks up the framework class android.app.ActivityThread by name and uses ReflectUtils to call
 * its static currentActivityThread method, which yields this process's ActivityThread object. The
 * string constants hold names of framework members for reflective lookup. If the class cannot be
 * found, the stack trace is printed and a null class is passed on.
 */
package com.cyrotec.app.dynamicload.core;

import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

public final class ActivityThreadHelper {
    public static final String CURRENT_ACTIVITY_THREAD = "currentActivityThread";
    public static final String EXEC_START_ACTIVITY = "execStartActivity";
    public static final String M_LOADED_APK = "mLoadedApk";

    public static final String M_INSTRUMENTATION="mInstrumentation";

    /**
     * 获取ActivityThread
     *
     * @return
     */
    public static Class getActivityThreadClass() {
        // Stays null when Class.forName throws, so callers must handle a null result.
        Class ActivityThread = null;
        try {
            ActivityThread = Class.forName("android.app.ActivityThread");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ActivityThread;
    }

    /**
     * 获取本进程ActivityThread对象
     *
     * @return
     */
    private static Object getCurrentActivityThread() {
        // An empty argument array matches the no-argument static method; the result is whatever
        // ReflectUtils returns for the call.
        Object activityThread = ReflectUtils.invokeStatic(getActivityThreadClass(), CURRENT_ACTIVITY_THREAD, new Object[0]);
        return activityThread;
    }
}
