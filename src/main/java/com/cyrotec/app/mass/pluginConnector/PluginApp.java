/*
 * Base Application for plugins that fulfils IHostSupport mostly by forwarding each call to a
 * static host object. onCreate records this instance in mInstance and fetches the host from
 * HostSupportManager only while mHost is still null, so a host assigned earlier is kept. The
 * forwarding methods read mHost directly, so they need onCreate to have run first; only isDebug
 * tolerates a null host, and it returns false. Plugin API definitions go to BaseYMTApp's API
 * manager instead of the host, and page config preferences are opened on the host Application.
 * Concrete subclasses must supply getLayouInflater and getYmtChatManager, the one IHostSupport
 * method not forwarded here.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.pluginConnector.interfaces.IAPIManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.ICallTransferManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IClientConfig;
import com.cyrotec.app.mass.pluginConnector.interfaces.IHostSupport;
import com.cyrotec.app.mass.pluginConnector.interfaces.IJumpCommand;
import com.cyrotec.app.mass.pluginConnector.interfaces.IOnUpdateDataWatcher;
import com.cyrotec.app.mass.pluginConnector.interfaces.IPhoneNumberManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IPopupViewManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.ITradingEvaluationManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IUserInfoManager;
import com.cyrotec.app.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件应用使用的Application类
 */
public abstract class PluginApp extends Application implements IHostSupport, Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate and overwritten by each later onCreate; null until the framework has created
     * this Application.
     */
    protected static PluginApp mInstance;
    /**
     * Static and public, so it is shared by every PluginApp and can be set from outside before
     * onCreate, which then leaves it unchanged.
     */
    public static IHostSupport mHost;
    private boolean isIndie;
    // SharedPreference的名称
    public static final String Page_Config_SharedPreference_Name = "Page_Config_SharedPreference_Name";

    public static PluginApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        if (null == mHost) {
            mHost = HostSupportManager.getHostSupport();
        }
    }

    /**
     * Reads the raw resource as text and first parses it as a JSON array of domains, then retries
     * it as a single JSONObject. For example, "[{...},{...}]" takes the array path, while a lone
     * "{...}" makes the array parse throw and goes to the object retry. Any exception on the array
     * path, including one from the host call, triggers that retry. A failure in the retry is only
     * printed, so nothing is thrown to the caller.
     */
    public void addApiConfigDomains(int rawId){
        if (mHost == null) {
            Toast.makeText(this, "mHost is null", Toast.LENGTH_SHORT).show();
        }
        String content4JObject = StreamUtils.steam2String(getResources().openRawResource(rawId));
        // 先按数组解析，失败再按单个对象解析
        try {
            JSONArray resArray = NBSJSONArrayInstrumentation.init(content4JObject);
            addApiConfigDomains(resArray);
        } catch (Exception e1) {
            try {
                e1.printStackTrace();

                JSONObject res = NBSJSONObjectInstrumentation.init(content4JObject);
                addApiConfigDomain(res);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Empty hook; does nothing unless a subclass overrides it.
     */
    public void handlerStatus(int status) {

    }
    /**
     * 从raw资源显式加载 apis
     * @param resId raw资源id
     */
    public void loadPluginApi(int resId){
        // The whole raw file is read as one JSON object and registered with this Application's own
        // class loader.
        JSONObject apis = StreamUtils.steam2json(getResources().openRawResource(resId));
        loadPluginApi(apis, getClassLoader());
    }

    @Override
    public void loadPluginApi(JSONObject obj, ClassLoader loader) {
        // Registers with BaseYMTApp's API manager rather than forwarding to mHost.
        BaseYMTApp.getApiManager().addToApiMap(obj, loader);
    }

    @Override
    public void addApiConfigDomain(JSONObject jsonObject) {
        mHost.addApiConfigDomain(jsonObject);
    }

    @Override
    public void addApiConfigDomains(JSONArray domains) {
        mHost.addApiConfigDomains(domains);
    }

    @Override
    public Application getHostApp() {
        return mHost.getHostApp();
    }

//app 相关
    public IHostSupport getHost(){
        return mHost;
    }

    public abstract LayoutInflater getLayouInflater();

    /**
     * Opens the private preferences file named by Page_Config_SharedPreference_Name on the host
     * Application the first time and caches it. The file therefore lives in the host's context,
     * and mHost must be set before the first call.
     */
    public SharedPreferences getPageConfigSharedPreference() {
        if (pageConfigSharedPreference == null) {
            pageConfigSharedPreference = mHost.getHostApp().getSharedPreferences(Page_Config_SharedPreference_Name, Context.MODE_PRIVATE);
        }

        return pageConfigSharedPreference;
    }

    private SharedPreferences pageConfigSharedPreference;

    public String getMutableString(int resId){
        return getMutableString(resId,null,null);
    }
    /**
     * Formats the string resource with the given arguments through Context.getString.
     */
    public String getMutableString(int resId, Object... params) {
        return getString(resId, params);
    }

    @Override
    public boolean isDebug() {
        // Returns false instead of throwing when no host is set.
        return mHost != null && mHost.isDebug();
    }

    @Override
    public String getAppName() {
        return mHost.getAppName();
    }

    @Override
    public boolean isAppOnForeground() {
        return mHost.isAppOnForeground();
    }

    @Override
    public IJumpCommand getNativeJumpCommand() {
        return mHost.getNativeJumpCommand();
    }

    @Override
    public IPhoneNumberManager getPhoneNumberManager() {
        return mHost.getPhoneNumberManager();
    }

    @Override
    public IAPIManager getAPIManager() {
        return mHost.getAPIManager();
    }

    @Override
    public ICallTransferManager getCallTransferManager() {
        return mHost.getCallTransferManager();
    }

    @Override
    public ITradingEvaluationManager getTradingEvaluationManager() {
        return mHost.getTradingEvaluationManager();
    }

    @Override
    public void addOnUpdateDataWatcher(IOnUpdateDataWatcher onUpdateDataWatcher) {
        mHost.addOnUpdateDataWatcher(onUpdateDataWatcher);
    }

    @Override
    public IClientConfig getClientConfig() {
        return mHost.getClientConfig();
    }

    @Override
    public IPopupViewManager getPopUpViewManager() {
        return mHost.getPopUpViewManager();
    }

    @Override
    public IUserInfoManager getUserInfoManager() {
        return mHost.getUserInfoManager();
    }

    /**
     * Equality depends only on the runtime class, so any two objects of the same concrete class
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        return true;
    }

    /**
     * Derived from the class name, so equal objects, which share a class, also share a hash.
     */
    @Override
    public int hashCode() {
        return this.getClass().getName().hashCode() + 1000;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
    }
}
