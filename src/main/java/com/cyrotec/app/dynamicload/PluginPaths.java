package com.cyrotec.app.dynamicload;

import android.content.Context;

import java.io.File;

/**
 *
 *  动态加载过程中，涉及到各种路径与版本
 **/
public final class PluginPaths {
    /**
     * 插件SO解压缩目录名
     */
    public static String soDirName = "plugin_so";

    /**
     * 插件DEX存放目录名
     */
    public static String dexDirName = "plugin_dex";

    /**
     * 版本号
     */
    public static int dataVersion = 9;

    /**
     * 返回插件SO文件存放的路径
     *
     * @param context 应用程序{@link Context}
     * @return 插件SO文件存储路径
     */
    public static String getSoDir(Context context) {
        // getDir creates the directory if it is missing and adds the "app_" prefix, e.g.
        // "plugin_so" gives app_plugin_so under the app data directory.
        File outputDir = context.getDir(soDirName, Context.MODE_PRIVATE);

        return outputDir.getAbsolutePath();
    }

    /**
     * DEX文件存放的路径
     *
     * @param context 应用程序{@link Context}
     * @return DEX文件存储路径
     */
    public static String getDexDir(Context context) {
        // Same rule as getSoDir: "plugin_dex" becomes app_plugin_dex.
        File outputDir = context.getDir(dexDirName, Context.MODE_PRIVATE);

        return outputDir.getAbsolutePath();
    }
}
