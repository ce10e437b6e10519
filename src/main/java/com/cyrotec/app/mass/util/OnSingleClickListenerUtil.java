/*
 * Reports whether this call comes 500 ms or less after the previous one. Every caller shares one
 * static timestamp, which is updated on every call, so the first call since the timestamp's
 * initial value of 0 returns false.
 */
package com.cyrotec.app.mass.util;

/**
 * 判断两次调用是否在500毫秒以内
 */

public class OnSingleClickListenerUtil {
    private static long lastClickTime = 0;
    public static boolean isQuickDoubleClick() {
        boolean ret =false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD <= 500L) {
            ret = true;
        }
        lastClickTime = System.currentTimeMillis();
        return ret;
    }

}
