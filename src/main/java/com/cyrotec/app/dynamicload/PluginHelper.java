/*
 * Process-wide facade for the plugin system, created lazily by getInstance. init must run first:
 * it stores the host context, initializes PluginManager2 and hooks PluginInstrumentation, and
 * later calls read that context or rely on the hook. Package lookup and listing go to
 * PluginManager2's static methods, intent handling to IntentResolver, and the crash and not-found
 * callbacks to the PluginInstrumentation singleton. checkHook reinstalls that instrumentation on
 * an activity whose field no longer holds it.
 */
package com.cyrotec.app.dynamicload;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import com.cyrotec.app.dynamicload.core.IntentResolver;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.dynamicload.core.PluginPackage;
import com.cyrotec.app.dynamicload.core.runtime.PluginInstrumentation;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 插件辅助类，单例，统一管理所有插件
 **/
public class PluginHelper {
    /**
     * 宿主的上下文
     */
    Context hostContext;
    /**
     * Created on the first getInstance call and kept for the life of the process; the null check
     * has no locking.
     */
    private static PluginHelper instance;

    /**
     * 获取{@link PluginHelper}单例
     *
     * @return 插件辅助类
     */
    public static PluginHelper getInstance() {
        if (instance == null)
            instance = new PluginHelper();

        return instance;
    }

    private PluginManager2 pluginManager;

    /**
     * 初始化{@link PluginHelper}
     *
     * @param application 应用{@link Application}
     * @return {@link PluginHelper}自身
     */
    public PluginHelper init(Application application) {
        // Uses the base context the Application wraps, not the Application itself, as the host
        // context.
        return init(application.getBaseContext());
    }

    /**
     * 初始化{@link PluginHelper}
     *
     * @param context 宿主上下文{@link Context}
     * @return {@link PluginHelper}自身
     */
    public PluginHelper init(Context context) {
        // Assigned before hooking because hook is passed this field's value, and PluginFiles reads
        // it through getHostContext for its Toast; it stays null until init runs.
        hostContext = context;
        pluginManager = PluginManager2.init(context);
        PluginInstrumentation.hook(hostContext);

        return this;
    }

    /**
     * 获取宿主的{@link Context}
     *
     * @return 宿主的{@link Context}
     */
    public Context getHostContext() {
        return hostContext;
    }

    /**
     * 将插件包加入加载列表
     */
    public void addLoadList(String className) {
        // Same as passing false for isInLoadList; the resolved package is discarded.
        addLoadList(className, false);
    }

    /**
     * 将插件包加入加载列表
     *
     * @return {@link PluginPackage}
     */
    public PluginPackage addLoadList(String className, boolean isInLoadList) {
        return PluginManager2.resolvePackage(className, isInLoadList);
    }

    /**
     * 根据插件包名获取对应的{@link PluginPackage}
     *
     * @param pluginPkgName 插件包的包名
     * @return {@link PluginPackage}
     */
    public PluginPackage getPluginPackage(String pluginPkgName) {
        return PluginManager2.getPluginPackage(pluginPkgName);
    }

    /**
     * 设置自定义异常捕获
     *
     * @param crashHandler 异常捕获实现类
     */
    public void setCrashHandler(ICrashHandler crashHandler) {
        PluginInstrumentation.getInstance().setCrashHadnler(crashHandler);
    }

    /**
     * 设置{@link Activity}未找到的监听器
     *
     * @param activityNotFoundListener {@link IOnActivityNotFoundListener}实现类
     */
    public void setActivityNotFoundListener(IOnActivityNotFoundListener activityNotFoundListener) {
        PluginInstrumentation.getInstance().setOnActivityNotFound(activityNotFoundListener);
    }

    /**
     * 检查是否已经设置了{@link Instrumentation}的拦截
     *
     * @param activity 当前{@link Activity}
     */
    public void checkHook(Activity activity) {
        // Reads the private field through ReflectUtils, which searches up the class chain to the
        // superclass that declares it; if the read fails it yields null, which also fails the
        // instanceof test below and triggers a rehook.
        Instrumentation currInstrumentation = (Instrumentation) ReflectUtils.getField(activity, "mInstrumentation");
        if (!(currInstrumentation instanceof PluginInstrumentation)) {
            PluginInstrumentation.hook(hostContext);
            // Only this activity's field is replaced, with the same shared instance the hook
            // installs.
            ReflectUtils.setField(activity, "mInstrumentation", PluginInstrumentation.getInstance());
        }
    }

    /**
     * 处理{@link Intent}
     *
     * @param destIntent 原始的{@link Intent}
     * @return 处理后的{@link Intent}
     */
    public Intent resolveIntent(Intent destIntent) {
        return IntentResolver.resolveIntent(destIntent);
    }

    /**
     * 获取所有插件包
     *
     * @return 所有插件包的副本
     */
    public Map<String, PluginPackage> getAllPlugins() {
        // The map is new, so callers can add or remove entries without touching the cache; the
        // PluginPackage values are the same objects.
        return new HashMap<String, PluginPackage>(
                PluginManager2.getPackageCache()
        );
    }
}
