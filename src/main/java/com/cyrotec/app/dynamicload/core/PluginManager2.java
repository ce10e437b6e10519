/*
 * Keeps the registry of plugin packages, keyed by package name. init records the host ContextImpl,
 * its resources and a private SharedPreferences file; it must run first, since the other methods
 * use those fields. resolvePackage reads an archive's PackageInfo and stores its path in the
 * preferences under the package name. It then either loads the package now or starts an
 * asynchronous dex load. loadPackage builds packages through PluginLoader from the stored path and
 * caches them, and every PluginPackage reads the static class loader and plugin resources kept
 * here.
 */
package com.cyrotec.app.dynamicload.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PluginManager2 {
    static PluginManager2 instance;
    static SharedPreferences prefs;
    /**
     * Wrapped with Collections.synchronizedMap. getPackageCache returns this same map, so callers
     * share it and can change it.
     */
    private static final Map<String, PluginPackage> packageCache = Collections.synchronizedMap(new HashMap<String, PluginPackage>());
    /**
     * Shared by every PluginPackage through getClassLoader and getResources. This class never
     * assigns these two fields.
     */
    public static ClassLoader classLoader;
    public static Resources hostResources;
    public static Resources pluginResources;
    public static Context hostContext;

    static {
        instance = new PluginManager2();
    }

    public static PluginManager2 getInstance() {
        return instance;
    }

    /**
     * Only the first call, made while hostContext is null, does any work. A context whose runtime
     * class is not named ContextImpl, such as an Activity, makes it throw.
     */
    public static PluginManager2 init(Context context) {

        if (null == hostContext) {
            String classSimpleName = context.getClass().getSimpleName();
            if (!classSimpleName.equals("ContextImpl")) {
                throw new RuntimeException("not ContextImpl");
            }
            hostContext = context;
            hostResources = context.getResources();
            prefs = context.getSharedPreferences("com.cyrotec.app.ymtplugin.plugin", Context.MODE_PRIVATE);
        }
        return instance;
    }

    private static void loadPackageFromArchive(String archiveFilePath) {
        resolvePackage(archiveFilePath, true);
    }

    public static PluginPackage resolvePackage(String archiveFilePath, boolean metaOnly) {
        PackageInfo packageInfo = getArchiveInfo(archiveFilePath);

        if (packageInfo != null) {
            // The path is stored before loading so that loadPackage and restorePackageIfAbsent can
            // find it by package name. commit writes synchronously.
            prefs.edit().putString(packageInfo.packageName, archiveFilePath).commit();

            // Returns a package only on this path. Otherwise a background dex load is started if
            // the package is not cached, and null is returned.
            if (metaOnly || isSharedUserPackage(packageInfo.sharedUserId)) {
                PluginPackage pluginPackage = packageCache.get(packageInfo.packageName);
                if (pluginPackage == null) {
                    pluginPackage = loadPackage(packageInfo.packageName);
                }
                return pluginPackage;
            } else {
                restorePackageIfAbsent(packageInfo.packageName);
            }
        }
        return null;
    }

    private static boolean isSharedUserPackage(String sharedUserId) {
        return !TextUtils.isEmpty(sharedUserId) &&
                Arrays.asList(sharedUserId.split("2")).contains(hostContext.getPackageName());
    }

    private static void restorePackageIfAbsent(String packageName) {
        if (!packageCache.containsKey(packageName)) {
            PluginLoader.loadDexAsync(prefs.getString(packageName, null));
        }
    }

    /**
     * Reads the path stored by resolvePackage, which is null for a package never resolved. A null
     * result is not cached, so the next lookup tries again.
     */
    static PluginPackage loadPackage(String packageName) {
        PluginPackage pluginPackage = PluginLoader.loadPackage(prefs.getString(packageName, null));

        if (pluginPackage != null) {
            packageCache.put(packageName, pluginPackage);
        }
        return pluginPackage;
    }

    private static PackageInfo getArchiveInfo(String archiveFilePath) {
        return hostContext.getPackageManager().getPackageArchiveInfo(archiveFilePath, 133);
    }

    /**
     * Checks the cache first and falls back to a synchronous load through the stored archive path.
     */
    public static PluginPackage getPluginPackage(String packageName) {
        PluginPackage pluginPackage = packageCache.get(packageName);
        if (pluginPackage == null) {
            pluginPackage = loadPackage(packageName);
        }
        return pluginPackage;
    }

    public static Map<String, PluginPackage> getPackageCache() {
        return packageCache;
    }


}
