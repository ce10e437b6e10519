/*
 * Loads plugin APK archives into the host process and adapts plugin activities to them.
 * loadPackage reads the archive's package info and queues background dex loading (DexLoadTask)
 * unless loadedSources already holds the path. It then loads shared-user-id packages, rewrites the
 * plugin's application info with host values, installs and registers the class loader, and creates
 * the plugin Application, either directly on the main thread or through ApplicationInitTask.
 * applyPluginActivity works on an activity whose intent targets a plugin package: it swaps in that
 * plugin's base context, then its resources, theme, activity info and window settings. State is
 * shared through loadedSources, loaderExecutor and PluginManager2's hostContext and
 * pluginResources.
 */
package com.cyrotec.app.dynamicload.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;

import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.dynamicload.PluginPaths;
import com.cyrotec.app.dynamicload.core.runtime.PluginClassLoader;
import com.cyrotec.app.dynamicload.core.runtime.PluginContextWrapper;
import com.cyrotec.app.dynamicload.core.runtime.PluginInstrumentation;
import com.cyrotec.app.dynamicload.core.runtime.PluginRegistry;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用ClassLoader 链加载Apk
 */
@SuppressWarnings("unused")
public final class PluginLoader {

    /**
     * Written from the executor thread and read inside loadPackage, so the list is synchronized.
     */
    static List<String> loadedSources = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A single worker, so dex loads run one at a time in the order they were submitted.
     */
    static ExecutorService loaderExecutor = Executors.newSingleThreadExecutor();

    /**
     * A null or empty value does nothing. Otherwise the text is split on the character "2":
     * "com.a2com.b" gives "com.a" and "com.b". Each piece that does not match the host package
     * name (ignoring case) is loaded through PluginManager2.
     */
    private static void loadSharedUserIds(final String str) {
        if (!TextUtils.isEmpty(str)) {
            for (final String pkgname : str.split("2")) {
                if (!pkgname.equalsIgnoreCase(PluginManager2.hostContext.getPackageName())) {
                    PluginManager2.getInstance().loadPackage(pkgname);
                }
            }
        }
    }


    /**
     * PackageManager returns null when the archive cannot be parsed, which makes loadPackage fail
     * on plInfo.sharedUserId.
     */
    private static PackageInfo getArchiveInfo(final Context hostContext, final String path) {
        // GET_ACTIVITIES | GET_SERVICES | GET_META_DATA
        return hostContext.getPackageManager().getPackageArchiveInfo(path, 133);
    }

    /**
     * Static synchronized, so concurrent loads run one after another. An empty path or a missing
     * file returns null; any other failure is thrown.
     */
    synchronized public static PluginPackage loadPackage(final String sourcePath) {
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
            return null;
        }
        PluginPackage pluginPackage = null;

        try {
            Context mHostContext = PluginHelper.getInstance().getHostContext();
            PackageInfo plInfo = getArchiveInfo(mHostContext, sourcePath);
            ApplicationInfo hostInfo = mHostContext.getApplicationInfo();
            String soDir = PluginPaths.getSoDir(mHostContext);
            // load the dex in the background so the caller is not blocked

            if (!loadedSources.contains(sourcePath)) {
                // This only queues the work and returns at once; the synchronous class loader
                // install below does not wait for it.
                loadDexAsync(sourcePath);
            }
            // load the packages sharing the plugin's user id
            loadSharedUserIds(plInfo.sharedUserId);

            // The plugin is given the host's data directory, icon, process name, target SDK and
            // uid, and its sourceDir points at the file that was loaded.
            plInfo.applicationInfo.sourceDir = sourcePath;
            plInfo.applicationInfo.dataDir = hostInfo.dataDir;
            plInfo.applicationInfo.icon = hostInfo.icon;
            plInfo.applicationInfo.processName = hostInfo.processName;
            plInfo.applicationInfo.targetSdkVersion = hostInfo.targetSdkVersion;
            plInfo.applicationInfo.uid = hostInfo.uid;
            PluginClassLoader.install(mHostContext, sourcePath, PluginPaths.getDexDir(mHostContext), mHostContext.getClassLoader());
            PluginRegistry.register(sourcePath, mHostContext);
            pluginPackage = new PluginPackage(sourcePath, plInfo);

            // When the archive has the host's own package name, the host Application is reused
            // rather than a new one being instantiated.
            if (mHostContext.getPackageName().equals(plInfo.packageName)) {
                pluginPackage.setApplication((Application) mHostContext.getApplicationContext());
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                initApplication(PluginHelper.getInstance().getHostContext(), pluginPackage);
            } else {
                // the plugin application is created on the main thread
                new Handler(Looper.getMainLooper()).post(new ApplicationInitTask(pluginPackage));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Every failure, including null archive info, is wrapped together with the path, so
            // the caller never receives null for an existing file.
            throw new RuntimeException("load: " + sourcePath + " throw exception: " + ex, ex);
        }
        return pluginPackage;
    }

    /**
     * Does nothing for a null package, for one that already has an Application, or when no
     * application class name is declared; in that last case getApplication stays null.
     * setApplication runs before onCreate, so code called from onCreate already sees the instance.
     */
    public static void initApplication(Context hostContext, PluginPackage pluginPackage) {
        if (pluginPackage == null || pluginPackage.getApplication() != null) {
            return;
        }
        if (!TextUtils.isEmpty(pluginPackage.getApplicationName())) {
            try {
                pluginPackage.setApplication(PluginInstrumentation.getInstance().newApplication(pluginPackage.getClassLoader(),
                        pluginPackage.getApplicationName(), PluginContextWrapper.wrap(hostContext, pluginPackage)));
                PluginInstrumentation.getInstance().callApplicationOnCreate(pluginPackage.getApplication());
            } catch (Throwable ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Replaces the base context of the given context wrapper with a plugin context.
     */
    private static void replaceBaseContext(final Context context, Context hostContext, PluginPackage pluginPackage) {
        // This measures thread CPU time, not wall-clock time.
        long startTime = SystemClock.currentThreadTimeMillis();
        try {
            // The plugin-wrapped context is written reflectively into ContextWrapper's mBase. If
            // the write fails, the error is only printed and the context keeps its previous base.
            ReflectUtils.setField(ContextWrapper.class, context, "mBase", PluginContextWrapper.wrap(hostContext, pluginPackage));
        } catch (Exception ign) {
            ign.printStackTrace();
        } finally {
            long use = SystemClock.currentThreadTimeMillis() - startTime;
            new StringBuilder("replaceBaseContext use time: ").append((use));
        }
    }

    /**
     * Below SDK 17, the base context first receives the shared plugin resources and the activity
     * receives a fresh theme. If the activity's resources are then not that shared instance (an
     * identity check), they are replaced by mResources together with a theme styled from the
     * activity's theme resource. Otherwise a positive theme resource is layered onto the existing
     * theme.
     */
    private static void applyActivityInfo(Activity activity, ActivityInfo activityInfo, Resources mResources) {
        if (activityInfo != null) {
            if (Build.VERSION.SDK_INT < 17) {
                ReflectUtils.setField(activity.getBaseContext(), "mResources", PluginManager2.pluginResources);
                ReflectUtils.setField(activity, "mTheme", mResources.newTheme());
            }

            if (activity.getResources() != PluginManager2.pluginResources) {
                ReflectUtils.setField(activity, "mResources", mResources);
                Resources.Theme theme = mResources.newTheme();
                theme.applyStyle(activityInfo.getThemeResource(), true);
                ReflectUtils.setField(activity, "mTheme", theme);
            } else if (activityInfo.getThemeResource() > 0) {
                activity.getTheme().applyStyle(activityInfo.getThemeResource(), true);
            }

            ReflectUtils.setField(activity, "mActivityInfo", activityInfo);

            final Window window = activity.getWindow();
            // A value of zero means the manifest left the setting unset, so the window keeps its
            // default.
            if (activityInfo.softInputMode != 0) {
                window.setSoftInputMode(activityInfo.softInputMode);
            }
            // setUiOptions exists from API 14; this check admits 15 and up.
            if (Build.VERSION.SDK_INT > 14 && activityInfo.uiOptions != 0) {
                window.setUiOptions(activityInfo.uiOptions);
            }
            // Set the desired orientation.
            if (activityInfo.screenOrientation > 0) {
                activity.setRequestedOrientation(activityInfo.screenOrientation);
            }
        }
    }

    /**
     * Intents with no component, or with a component in the host package, are left alone, and so
     * is a package with no registered PluginPackage. The base context is replaced before the
     * plugin resources are read or applied.
     */
    public static void applyPluginActivity(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.getComponent() != null && !intent.getComponent().getPackageName().equals(PluginManager2.hostContext.getPackageName())) {
            String packageName = intent.getComponent().getPackageName();
            PluginPackage pluginPackage = PluginManager2.getInstance().getPluginPackage(packageName);
            if (pluginPackage == null) {
                return;
            }
            // Lets Parcelable extras that are defined by plugin classes unparcel with the plugin
            // class loader.
            intent.setExtrasClassLoader(pluginPackage.getClassLoader());
            // Looked up by the activity's runtime class name. A null result skips every resource,
            // theme and window change, so only the base context is replaced.
            ActivityInfo activityInfo = pluginPackage.getActivityInfo(activity.getClass().getName());

            replaceBaseContext(activity, PluginManager2.hostContext, pluginPackage);

            final Resources mResources = pluginPackage.getResources();

            if (activityInfo != null) {
                if (Build.VERSION.SDK_INT < 17) {
                    ReflectUtils.setField(activity.getBaseContext(), "mResources", PluginManager2.pluginResources);
                    ReflectUtils.setField(activity, "mTheme", mResources.newTheme());
                }

                // An identity check against the shared plugin Resources instance decides between
                // installing new resources with a fresh theme and styling the existing theme.
                if (activity.getResources() != PluginManager2.pluginResources) {
                    ReflectUtils.setField(activity, "mResources", mResources);
                    Resources.Theme theme = mResources.newTheme();
                    theme.applyStyle(activityInfo.getThemeResource(), true);
                    ReflectUtils.setField(activity, "mTheme", theme);
                } else if (activityInfo.getThemeResource() > 0) {
                    activity.getTheme().applyStyle(activityInfo.getThemeResource(), true);
                }
                ReflectUtils.setField(activity, "mActivityInfo", activityInfo);

                final Window window = activity.getWindow();
                if (activityInfo.softInputMode != 0) {
                    window.setSoftInputMode(activityInfo.softInputMode);
                }
                if (Build.VERSION.SDK_INT > 14 && activityInfo.uiOptions != 0) {
                    window.setUiOptions(activityInfo.uiOptions);
                }
                // Set the desired orientation.
                if (activityInfo.screenOrientation > 0) {
                    activity.setRequestedOrientation(activityInfo.screenOrientation);
                }
            }
        }
    }

    /**
     * Does nothing while PluginManager2.pluginResources is null. Otherwise the activity must
     * already hold a non-null mActivityInfo, because its theme resource styles the new theme.
     */
    private static void applyPluginResources(Activity activity) {
        final Resources mResources = PluginManager2.pluginResources;
        if (mResources != null) {
            Resources.Theme theme = mResources.newTheme();
            ActivityInfo mActivityInfo = (ActivityInfo) ReflectUtils.getField(activity, "mActivityInfo");
            theme.applyStyle(mActivityInfo.getThemeResource(), true);
            ReflectUtils.setField(activity, "mResources", mResources);
            ReflectUtils.setField(activity, "mTheme", theme);
            ReflectUtils.setField((Object) activity.getWindow(), "mWindowStyle", (Object) null);
            // give the window a layout inflater cloned in the activity context
            ReflectUtils.setField(activity.getWindow(), "mLayoutInflater", LayoutInflater.from(activity).cloneInContext(activity));
            if (Build.VERSION.SDK_INT >= 11) {
                // Registers the activity as the private Factory2 of the window's inflater, on SDK
                // 11 and later.
                ReflectUtils.invokeDeclaredMethod(LayoutInflater.class, activity.getWindow().getLayoutInflater(),
                        "setPrivateFactory", new Class[]{LayoutInflater.Factory2.class}, new Object[]{activity});
            }
        }
    }

    /**
     * Resolves the plugin package for realPath through PluginHelper and installs its wrapped
     * context as the base of the given context.
     */
    private static void initPluginPackage(Context activity, String realPath) {
        PluginHelper pluginHelper = PluginHelper.getInstance();
        replaceBaseContext(activity, pluginHelper.getHostContext(), pluginHelper.getPluginPackage(realPath));
    }

    /**
     * Returns immediately; the DexLoadTask runs later on loaderExecutor.
     */
    public static void loadDexAsync(String sourcePath) {
        loaderExecutor.execute(new DexLoadTask(sourcePath));
    }
}
