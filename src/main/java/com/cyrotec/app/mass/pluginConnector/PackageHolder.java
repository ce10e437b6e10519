/*
 * Bundles the Resources, ClassLoader, AssetManager and application object of one loaded plugin
 * package. newInstance looks the package up by name through PluginHelper and throws at once if it
 * is not loaded.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.dynamicload.core.PluginPackage;

public class PackageHolder {

    Resources mResources;
    ClassLoader mClassLoader;
    AssetManager mAssets;
    PluginApp mApp;

    public static PackageHolder newInstance(String packageName) {
        final PluginPackage plugPackage = PluginHelper.getInstance()
                .getPluginPackage(packageName);
        if (plugPackage == null) {
            throw new RuntimeException("package: " + packageName + " not exist");
        }

        // The package's application object must be a PluginApp, or this cast throws
        // ClassCastException.
        return new PackageHolder(plugPackage.getResources(), plugPackage.getClassLoader(), plugPackage.getAssetManager(), (PluginApp) plugPackage.getApplication());

    }

    /**
     * Stores the four values as given, with no checks.
     */
    public PackageHolder(Resources mResources, ClassLoader mClassLoader, AssetManager mAssets, PluginApp mApp) {
        this.mResources = mResources;
        this.mClassLoader = mClassLoader;
        this.mAssets = mAssets;
        this.mApp = mApp;
    }

    public PluginApp getApp() {
        return mApp;
    }

    public Resources getResources() {
        return mResources;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public AssetManager getAssets() {
        return mAssets;
    }
}
