package com.cyrotec.app.dynamicload.core.runtime;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the set of registered plugin APKs and builds the shared plugin Resources over the host APK
 * and all of them.
 */
public final class PluginRegistry {
    /**
     * Registered plugin APK paths, in registration order.
     */
    private static final Set<String> registeredPaths = new LinkedHashSet<String>();

    private PluginRegistry() {
    }

    /**
     * Adds the APK at sourcePath and rebuilds PluginManager2.pluginResources. A path already
     * registered changes nothing. When a path cannot be added, it throws and the path stays
     * unregistered, so a later call retries it.
     */
    public static synchronized void register(String sourcePath, Context hostContext) {
        if (registeredPaths.contains(sourcePath)) {
            return;
        }
        AssetManager assets;
        try {
            // The AssetManager constructor is hidden API.
            assets = AssetManager.class.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("create AssetManager failed", e);
        }
        addAssetPath(assets, hostContext.getApplicationInfo().sourceDir);
        for (String path : registeredPaths) {
            addAssetPath(assets, path);
        }
        addAssetPath(assets, sourcePath);

        Resources hostResources = hostContext.getResources();
        PluginManager2.pluginResources = new Resources(assets, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
        registeredPaths.add(sourcePath);
    }

    /**
     * AssetManager.addAssetPath is hidden API; it returns the new cookie, 0 on failure.
     */
    private static void addAssetPath(AssetManager assets, String path) {
        Object cookie = ReflectUtils.invokeMethod(assets, "addAssetPath", path);
        if (!(cookie instanceof Integer) || (Integer) cookie == 0) {
            throw new RuntimeException("addAssetPath failed: " + path);
        }
    }
}
