package com.cyrotec.app.ymtplugin.example;

import android.content.Context;

import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.mass.pluginConnector.PluginActivity;
import com.cyrotec.app.mass.pluginConnector.PluginApp;

import java.lang.reflect.Field;

/**
 * Test data: the example plugin as the tests reach it. The test build puts it into the app's
 * assets (plugin/example.apk, aapt-built from src/test/plugin); no VM here runs dex, so its
 * classes come from the test class path in place of the APK's dex: that is the only stand-in on
 * its path, the rest is the app's own plugin runtime.
 */
public final class ExamplePlugin {
    public static final String PACKAGE = "com.cyrotec.app.ymtplugin.example";

    /**
     * The runtime keeps loaded packages and the plugins' host in statics that outlive a test:
     * cleared, so the app each test starts loads the plugin and creates its Application anew.
     */
    public static void reset() throws Exception {
        PluginManager2.getPackageCache().clear();
        PluginApp.mHost = null;
        Field ymtApp = PluginActivity.class.getDeclaredField("ymtApp");
        ymtApp.setAccessible(true);
        ymtApp.set(null, null);
    }

    /**
     * Whether the start has registered the plugin: PluginManager2 records its archive under its
     * package name.
     */
    public static boolean registered(Context context) {
        return context.getSharedPreferences("com.cyrotec.app.ymtplugin.plugin", Context.MODE_PRIVATE).contains(PACKAGE);
    }
}
