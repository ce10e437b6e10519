/*
 * Contract a host application fulfils for its plugins. It registers plugin API definitions
 * together with a class loader and adds API config domains singly or as an array. It also exposes
 * the host Application, debug and foreground flags, and the app name. Finally, it hands out the
 * host's managers for navigation, phone numbers, calls, evaluations, popups, chat, users and
 * client config.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宿主支持接口
 */
public interface IHostSupport {
    void loadPluginApi(JSONObject api, ClassLoader loader);

    void addApiConfigDomain(JSONObject domain);

    void addApiConfigDomains(JSONArray domains);

    Application getHostApp();

    boolean isDebug();

    String getAppName();

    boolean isAppOnForeground();

    IJumpCommand getNativeJumpCommand();

    IPhoneNumberManager getPhoneNumberManager();

    IAPIManager getAPIManager();

    ICallTransferManager getCallTransferManager();

    ITradingEvaluationManager getTradingEvaluationManager();

    void addOnUpdateDataWatcher(IOnUpdateDataWatcher onUpdateDataWatcher);

    IClientConfig getClientConfig();

    IPopupViewManager getPopUpViewManager();

    IYmtChatManager getYmtChatManager();

    IUserInfoManager getUserInfoManager();
}
