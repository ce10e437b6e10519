/*
 * Process-wide singleton that fetches remote configuration and passes it to registered watchers.
 * checkConfigUpdate sends either the startup or the fast request. A successful startup-type
 * response flows through applyStartupConfig to applyConfigJson, which extracts the "result" string
 * and calls every watcher with it. Any other outcome tells PluginManager the plugin update is
 * complete. The first applied string is kept so watchers added later receive it at once, and
 * version data lives in the preferences opened in the constructor.
 */
package com.cyrotec.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.apiEntity.UpdateConfigStartupEntity;
import com.cyrotec.app.mass.manager.PluginManager;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.interfaces.IOnUpdateDataWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * 管理配置数据及其版本信息SP。
 *
 */
public class BaseUpdateConfigDataManager {
    /**
     * Name of the private SharedPreferences file opened in the constructor; the neighbouring
     * constants are key strings for version entries.
     */
    public static String CONFIG_DATA_VERSION_SP = "DATA_VERSION";
    /**
     * 配置信息SP里管理的版本信息keys
     */
    private static String CLIENT_CONFIG_KEY = "CLIENT_CONFIG";
    private static String PAGE_CONFIG_KEY = "PAGE_CONFIG";
    private static String STRING_CONFIG_KEY = "STRING_CONFIG";
    public static String USER_IDENTITY_CATEGORIES_VERSION ="user_id_categories_version";//身份类目版本号
    public static String TRADING_EVALUATION_QUESTIONS = "trading_evaluation_questions";
    public static String SELLER_MAIN_PAGE_FUNCTION_VERSION = "seller_main_page_function_version";
    public static String BUYER_MAIN_PAGE_FUNCTION_VERSION = "buyer_main_page_function_version";
    public static String YMT_TAGS_VERSION = "ymt_tags_config";
    public static String COMMON_COMPLAIN_REASON_VERSION ="client_report_version";//投诉类型
    /**
     * 咨询版块
     */
    private static String NEWS_COLUMN_MODULES_KEY = "news_column_modules";



    public static String SUPPLY_PURCHASE_CONFIG_VERSION = "supply_purchase_config_version";


    public static String WEBVIEW_RESOURCE_CACHE_VERSION = "webview_resource_cache_version";
    public static String WEBVIEW_DNS_CACHE_VERSION = "webview_dns_cache_version";

    /**
     * Created eagerly when the class loads, so BaseYMTApp.getApp() must already return the app the
     * first time this class is used.
     */
    private static BaseUpdateConfigDataManager instance = new BaseUpdateConfigDataManager();

    /**
     * Wrapped with Collections.synchronizedList so single add and contains calls are synchronized.
     */
    protected List<IOnUpdateDataWatcher> watchers = Collections.synchronizedList(new ArrayList<IOnUpdateDataWatcher>());

    public static BaseUpdateConfigDataManager getInstance() {
        return instance;
    }

    /**
     * 管理版本号的SP
     */
    protected SharedPreferences configDataVersionPrefs;
    /**
     * 页面配置SP
     */
    protected SharedPreferences pageConfigPrefs;

    /**
     * Config string most recently kept for late watchers; it is null or empty until the first
     * successful apply.
     */
    protected String configData;
    /**
     * 用来记录当前用户所看到的用户指南的版本
     */
    private static final String USER_GUIDE_VERSION_KEY = "user_guide_version";

    /**
     * Protected so subclasses can extend the singleton; both preference handles are fetched once
     * here and reused.
     */
    protected BaseUpdateConfigDataManager() {
        configDataVersionPrefs = BaseYMTApp.getApp().getSharedPreferences(CONFIG_DATA_VERSION_SP, Context.MODE_PRIVATE);
        pageConfigPrefs = BaseYMTApp.getApp().getPageConfigSharedPreference();
    }

    public SharedPreferences getConfigDataVersionSP() {
        return configDataVersionPrefs;
    }


    /**
     * 拉取配置信息, latest 为 true 时使用 startup 接口。
     */
    public void checkConfigUpdate(boolean latest) {
        YmtRequest request;
        if (latest) {
            request = new BaseUpdateDataApi.UpdateStartupConfigRequest();
        } else {
            request = new BaseUpdateDataApi.UpdateFastConfigRequest();
        }
        API.fetch(request, new IAPICallback() {
            @Override
            public void receivedResponse(IAPIRequest completedRequest, DataResponse dataResponse) {

            }

            @Override
            public void completedResponse(IAPIRequest completedRequest, DataResponse dataResponse) {
                if (request == completedRequest) {
                    // A mismatched request, a failed response, another response type, a non-zero
                    // status or a null result all call completeUpatePlugin instead of applying
                    // config.
                    if (dataResponse.success
                            && dataResponse.responseData != null
                            && (dataResponse.responseData instanceof BaseUpdateDataApi.UpdateStartupConfigResponse)) {
                        BaseUpdateDataApi.UpdateStartupConfigResponse response = (BaseUpdateDataApi.UpdateStartupConfigResponse) dataResponse.responseData;
                        // The response's toString() is what gets parsed, not the result entity
                        // passed alongside it.
                        if (response.getStatus() == 0 && response.getResult() != null) {
                            applyStartupConfig(response.getResult(),response.toString());
                        } else {
                            PluginManager.getInstance().completeUpatePlugin();
                        }
                    } else {
                        PluginManager.getInstance().completeUpatePlugin();
                    }

                } else {
                    PluginManager.getInstance().completeUpatePlugin();
                }
            }
        });
    }

    protected void applyStartupConfig(UpdateConfigStartupEntity startupConfig, String result) {
        applyConfigJson(result);
    }

    /**
     * 解析配置json并通知watchers
     * @param result
     */
    protected void applyConfigJson(String result){
        // Empty input returns early without touching configData.
        if (watchers == null || TextUtils.isEmpty(result)) {
            return;
        }
        // Captured before parsing; it is true when an earlier apply left configData set.
        boolean applyChangedAlready = !TextUtils.isEmpty(configData);
        try {
            // A missing "result" field gives an empty string, which watchers still receive; a
            // parse failure returns before any watcher is called and leaves configData as it was.
            configData = NBSJSONObjectInstrumentation.init(result).optString("result");
        } catch (JSONException e) {
            return;
        }
        for (IOnUpdateDataWatcher watcher : watchers) {
            watcher.onUpdate(configData);
        }
        // Example: on the first apply configData was empty, so the new string stays and later
        // watchers get it on registration. On the second apply the flag is true, so configData is
        // cleared after the round. A third apply sees it empty again and keeps its string.
        if(applyChangedAlready){
            configData =null;
        }
    }


    /**
     * 增加动态配置watcher
     *
     * @param watcher
     */
    public void addOnUpdateDataWatcher(IOnUpdateDataWatcher watcher) {
        // Duplicates are detected with equals and skipped; a new watcher is called right away on
        // the caller's thread with the kept config, if any.
        if (!watchers.contains(watcher)) {
            watchers.add(watcher);
            if (!TextUtils.isEmpty(configData)){
                watcher.onUpdate(configData);
            }
        }
    }


}
