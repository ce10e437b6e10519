/*
 * Redirects launches of plugin activities to stub activities declared by the host, then reverses
 * the redirect on the way back. resolveIntent stores the real ComponentName as an extra and
 * retargets the intent at a stub chosen by launch mode. parseIntent and extractPluginPackage read
 * that extra back to restore the real component and the plugin class loader. The methods share
 * static state: the last resolved component, the extras bundle saved by resolveIntent,
 * per-launch-mode counters and a cache from activity name to stub. Because parseIntent clears the
 * saved bundle on exit, only the first parse after a resolve can use it.
 */
package com.cyrotec.app.dynamicload.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.dynamicload.PluginPaths;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

public final class IntentResolver {
    /**
     * Set on every resolveIntent call, even to null. parseIntent uses it to pick a class loader on
     * retry and to decide whether to put back the saved extras.
     */
    private static ComponentName lastComponent;
    /**
     * Captured at the end of resolveIntent and cleared by parseIntent on every exit.
     * extractPluginPackage reads it but does not clear it.
     */
    private static Bundle savedExtras;
    private static int singleTopCounter = 0;
    private static int singleTaskCounter = 0;
    private static int singleInstanceCounter = 0;
    /**
     * Records stubs only for single-top, single-task and single-instance activities, so the same
     * activity reuses its stub on later launches. Standard activities are never stored.
     */
    private static Map<String, String> stubClassNames = new HashMap<String, String>();

    public static void init() {

    }

    /**
     * Changes the given intent in place and returns it. When the intent has no component, or its
     * package is not a known plugin, only the extras snapshot and lastComponent change.
     */
    public static Intent resolveIntent(Intent intent) {
        long startAt = SystemClock.currentThreadTimeMillis();
        try {
            ComponentName cn = intent.getComponent();
            lastComponent = cn;
            if (cn != null) {
                PluginPackage pluginPackage = PluginHelper.getInstance().getPluginPackage(cn.getPackageName());
                if (pluginPackage != null) {
                    ActivityInfo activityInfo = pluginPackage.getActivityInfo(cn.getClassName());
                    // plugin activity
                    if (activityInfo != null) {
                        String stubActivityName = getStubClassName(activityInfo);
                        // Stores the real target under this key so parseIntent and
                        // extractPluginPackage can restore it later.
                        intent.putExtra("com.cyrotec.app.ymtplugin", cn);
                        intent.setClassName(PluginHelper.getInstance().getHostContext(), stubActivityName);
                        // The plugin loader is needed so Parcelable extras defined by the plugin
                        // can be unmarshalled.
                        intent.setExtrasClassLoader(pluginPackage.getClassLoader());
                    } else {
                        // The package is a plugin but the class is not one of its declared
                        // activities, so the class name is kept and the host context's package is
                        // used.
                        intent.setClassName(PluginHelper.getInstance().getHostContext(), cn.getClassName());
                    }
                }
            }
        } finally {
            long endAt = SystemClock.currentThreadTimeMillis();
            new StringBuilder("resolveIntent use time: ").append(endAt - startAt);
        }
        // Read after the rewrite, so the saved bundle also holds the ComponentName extra.
        savedExtras = intent.getExtras();
        return intent;
    }

    // Picks a stub activity for the launch mode; non-standard stubs are handed out round-robin and remembered.
    private static String getStubClassName(ActivityInfo activityInfo) {
        String realActivityName = activityInfo.name;
        String stubClassName = stubClassNames.get(realActivityName);
        if (TextUtils.isEmpty(stubClassName)) {
            switch (activityInfo.launchMode) {
                case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                    // The counter increments and wraps to 0 once it exceeds
                    // PluginPaths.dataVersion. For example, with a value of 2, successive new
                    // activities get stubs 1, 2, 0, 1 and so on.
                    singleInstanceCounter = ++singleInstanceCounter > PluginPaths.dataVersion ? 0 : singleInstanceCounter;
                    stubClassName = "com.cyrotec.app.dynamicload.stub.ActivityStub$SingleInstance" + singleInstanceCounter;
                    stubClassNames.put(realActivityName, stubClassName);
                    break;
                case ActivityInfo.LAUNCH_MULTIPLE:
                    stubClassName = "com.cyrotec.app.dynamicload.stub.ActivityStub$Standard0";
                    break;
                case ActivityInfo.LAUNCH_SINGLE_TASK:
                    singleTaskCounter = ++singleTaskCounter > PluginPaths.dataVersion ? 0 : singleTaskCounter;
                    stubClassName = "com.cyrotec.app.dynamicload.stub.ActivityStub$SingleTask" + singleTaskCounter;
                    stubClassNames.put(realActivityName, stubClassName);
                    break;
                case ActivityInfo.LAUNCH_SINGLE_TOP:
                    singleTopCounter = ++singleTopCounter > PluginPaths.dataVersion ? 0 : singleTopCounter;
                    stubClassName = "com.cyrotec.app.dynamicload.stub.ActivityStub$SingleTop" + singleTopCounter;
                    stubClassNames.put(realActivityName, stubClassName);
                    break;
                default:
                    // Launch modes other than the four handled above stop the launch with an
                    // exception.
                    throw new RuntimeException("not case launchMode: " + activityInfo.launchMode);
            }
        }
        return stubClassName;
    }

    /**
     * Undoes resolveIntent and returns the same intent object. If the extra holds the real
     * component, the intent is pointed back at it with that plugin's class loader.
     */
    public static Intent parseIntent(Intent intent) {
        long startAt = SystemClock.currentThreadTimeMillis();
        try {
            ComponentName target;
            try {
                target = intent.getParcelableExtra("com.cyrotec.app.ymtplugin");
            } catch (Throwable e) {
                // extras could not be read with the current class loader: retry with the last plugin's loader
                target = null;
                if (null != lastComponent) {
                    PluginPackage pluginPackage = PluginManager2.getInstance().getPluginPackage(lastComponent.getPackageName());
                    if (pluginPackage != null) {
                        intent.setExtrasClassLoader(pluginPackage.getClassLoader());
                        try {
                            target = intent.getParcelableExtra("com.cyrotec.app.ymtplugin");
                        } catch (Throwable retryError) {
                            target = null;
                        }
                    }
                }
            }
            if (target != null) {
                intent.setComponent(target);
                intent.setExtrasClassLoader(
                        PluginManager2.getInstance()
                                .getPluginPackage(target.getPackageName())
                                .getClassLoader());
            } else if (intent.getComponent().getClassName().startsWith("com.cyrotec.app.dynamicload.stub.") && savedExtras != null) {
                ReflectUtils.setField(intent, "mExtras", savedExtras);
                savedExtras = null;
                return parseIntent(intent);
            }
            // When the intent targets the component resolved last, that resolve's extras replace
            // whatever the intent now carries.
            if (savedExtras != null && lastComponent != null && lastComponent.equals(intent.getComponent())) {
                ReflectUtils.setField(intent, "mExtras", savedExtras);
            }
            return intent;
        } finally {
            // Cleared on every exit, including the early return from the recursive pass.
            savedExtras = null;
            long endAt = SystemClock.currentThreadTimeMillis();
            new StringBuilder("parserIntent use time: ").append(endAt - startAt);
        }
    }

    /**
     * Replaces the intent's extras with the bundle saved by the latest resolveIntent, so it gives
     * a useful result only if no parseIntent has run since.
     */
    public static PluginPackage extractPluginPackage(Intent intent) {
        ReflectUtils.setField(intent, "mExtras", savedExtras);
        ComponentName target = intent.getParcelableExtra("com.cyrotec.app.ymtplugin");
        intent.setComponent(target);
        PluginPackage pluginPackage = PluginManager2.getInstance().getPluginPackage(target.getPackageName());
        return pluginPackage;
    }
}
