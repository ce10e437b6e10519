/*
 * Holds the app id, plugin version bounds, and a private "dynamicload" directory path that is
 * resolved when the class first loads, so the app context must already exist.
 */
package com.cyrotec.app.wuliu;

import android.content.Context;

import com.cyrotec.app.BaseAppConstants;

public class AppConstants extends BaseAppConstants {
    public static final long APP_ID = 86;
    public static final int MIN_PLUGIN_VERSION = 2994;
    public static final int MAX_PLUGIN_VERSION = 2999;

    /**
     * 动态装载目录的绝对路径
     */
    public static final String dynamicLoadDir = YMTApp.getContext()
            .getDir("dynamicload", Context.MODE_PRIVATE).getAbsolutePath();
}
