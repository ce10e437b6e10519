/*
 * Holds the data for one plugin APK, taken from its PackageInfo: package name, source path,
 * application class name and an index of activities by class name. Class loader, resources and
 * asset manager are read from PluginManager2's static fields, so all instances share them. The
 * Application object is set from outside after construction.
 */
package com.cyrotec.app.dynamicload.core;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class PluginPackage {
    private String sourceDir;
    private Map<String, ActivityInfo> activityInfos = new HashMap<String, ActivityInfo>();
    private PackageInfo packageInfo;
    private String packageName;
    private String applicationName;
    private Application application;

    /**
     * packageInfo.activities must be non-null, or the loop throws NullPointerException.
     */
    public PluginPackage(String sourceDir, PackageInfo packageInfo) {
        this.sourceDir = sourceDir;
        this.packageInfo = packageInfo;
        this.packageName = packageInfo.packageName;
        this.applicationName = packageInfo.applicationInfo.className;
        if (applicationName != null) {
            // A relative name is qualified with the package, e.g. package com.example.plugin and
            // ".App" give "com.example.plugin.App"; full names are kept.
            if (applicationName.startsWith(".")) {
                applicationName = packageName + applicationName;
            }
        }
        // Keyed by ActivityInfo.name; if two entries share a name, the later one wins.
        for (ActivityInfo activityInfo : this.packageInfo.activities) {
            activityInfos.put(activityInfo.name, activityInfo);
        }
    }

    public Resources getResources() {
        return PluginManager2.pluginResources;
    }

    public String getPackageName() {
        return packageName;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public ClassLoader getClassLoader() {
        return PluginManager2.classLoader;
    }

    /**
     * Returns null for classes the plugin does not declare as activities. IntentResolver uses that
     * to tell plugin activities apart.
     */
    public ActivityInfo getActivityInfo(String component) {
        return activityInfos.get(component);
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public AssetManager getAssetManager() {
        return PluginManager2.pluginResources.getAssets();
    }
}
