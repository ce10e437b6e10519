package com.cyrotec.app.dynamicload.core.runtime;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.dynamicload.core.PluginPackage;

/**
 * Plugin code sees the plugin's resources, assets, class loader, package name and application.
 * Everything else falls through to the wrapped context.
 */
public final class PluginContextWrapper extends ContextWrapper {

    private Context baseContext;
    private PluginPackage pluginPackage;
    public static Context wrap(Context context, PluginPackage pluginPackage) {
        return new PluginContextWrapper(context, pluginPackage);
    }

    private PluginContextWrapper(Context context, PluginPackage pluginPackage) {
        super(context);
        this.baseContext = context;
        this.pluginPackage = pluginPackage;
    }
    private Resources.Theme theme;
    @Override
    public Object getSystemService(String name) {
        // System services always come from the host context, not from the plugin package.
        // The layout inflater is cloned into this context so plugin layouts resolve here.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return LayoutInflater.from(PluginManager2.hostContext).cloneInContext(this);
        }
        return PluginManager2.hostContext.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        // Built lazily once from plugin resources. If the plugin declares no theme (id 0), this
        // returns the base theme and retries on the next call.
        if (theme == null) {
            int themeId = getThemeId();
            if (themeId > 0) {
                theme = pluginPackage.getResources().newTheme();
                theme.applyStyle(themeId, true);
            }
        }
        return theme != null ? theme : super.getTheme();
    }

    private int getThemeId() {
        return pluginPackage.getPackageInfo().applicationInfo.theme;
    }

    @Override
    public Context getBaseContext() {
        return baseContext;
    }

    @Override
    public Context getApplicationContext() {
        return pluginPackage.getApplication();
    }

    @Override
    public String getPackageName() {
        return pluginPackage.getPackageName();
    }

    @Override
    public Resources getResources() {
        return pluginPackage.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return pluginPackage.getClassLoader();
    }
}
