package com.cyrotec.app.wuliu;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.manager.BaseUpdateConfigDataManager;
import com.cyrotec.app.manager.SessionManager;
import com.cyrotec.app.mass.apiEntity.ShowEvaluateDialogEvent;
import com.cyrotec.app.mass.apiEntity.WuliuBid;
import com.cyrotec.app.mass.manager.BasePopupViewManager;
import com.cyrotec.app.mass.manager.CallTransferManager;
import com.cyrotec.app.mass.manager.ClientConfigManager;
import com.cyrotec.app.mass.manager.FilePersistenceManager;
import com.cyrotec.app.mass.manager.NativePageJumpManager;
import com.cyrotec.app.mass.manager.PluginManager;
import com.cyrotec.app.mass.manager.PhoneNumberManager;
import com.cyrotec.app.mass.manager.PushManager;
import com.cyrotec.app.mass.manager.StringManager;
import com.cyrotec.app.mass.manager.UpdateVersionManager;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.SimpleEventCallback;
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
import com.cyrotec.app.mass.pluginConnector.interfaces.IYmtChatManager;
import com.cyrotec.app.mass.util.ChannelUtil;
import com.cyrotec.app.push.YmtPushClientLocalManager;
import com.cyrotec.app.push.YmtPushReceiver;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.ToastUtil;
import com.cyrotec.app.wuliu.api.WuliuBidApi;
import com.cyrotec.app.wuliu.manager.UserInfoManager;
import com.cyrotec.app.wuliu.view.BidDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The logistics app: the concrete BaseYMTApp with its resources, channel and version, and the
 * replies to what the API layer hands the app (user messages, scores, statuses). It is the host
 * support the plugins reach through PluginApp.
 */
public class YMTApp extends BaseYMTApp implements IHostSupport {

    /**
     * Status BaseYMTApp's API layer reports for a 403 reply without a status: the server refuses
     * the session.
     */
    public static final int STATUS_FORBIDDEN = 2999;

    public static YMTApp getApp() {
        return (YMTApp) BaseYMTApp.getApp();
    }

    /**
     * The evaluation dialog is the plugins' own: it is asked for with a ShowEvaluateDialogEvent
     * whose payload is the content (as the popups post their evaluation content), and the callback
     * hears whether a receiver took it.
     */
    private final ITradingEvaluationManager tradingEvaluationManager = new ITradingEvaluationManager() {
        @Override
        public void showEvaluateDialogOnCurrentPage(String orderId, String content, SimpleEventCallback<Boolean> callback) {
            boolean posted = EventsManager.getInstance().postWithReult(new ShowEvaluateDialogEvent(content, null));
            if (callback != null) {
                callback.onCallback(posted);
            }
        }
    };

    /**
     * The client config the server sent, read through ClientConfigManager.
     */
    private final IClientConfig clientConfig = new IClientConfig() {
        @Override
        public String getYMT_TEL() {
            return ClientConfigManager.getService_phone();
        }

        @Override
        public String getShare_app_icon() {
            return ClientConfigManager.getShare_app_icon();
        }

        @Override
        public String getQupaiConfigs() {
            return ClientConfigManager.getQupaiConfigs();
        }

        @Override
        public String getLogisticsHelperUrl() {
            return ClientConfigManager.getLogistics_helper_url();
        }
    };

    /**
     * BaseYMTApp builds config, prefs, account, device info, logger, cache and APIManager; then the
     * plugin runtime is set up (PluginManager2 wants the ContextImpl, and it must hook activities
     * before the first one starts; the host support is handed on before any plugin Application is
     * created), the app initialised, the business APIs loaded and, without an account yet, a
     * guest session made. The popup manager and the app (won bids) receive their events, the app
     * the push socket's lines; push starts once the account and the business APIs are in.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // the storage folder (crash and configured-string files), server strings, update listener
        FilePersistenceManager.init(this);
        StringManager.getInstanse().init(R.string.class);
        UpdateVersionManager.getInstance().init();
        PluginManager.getInstance().init(getBaseContext()).setHostSupport(this)
                .setPluginDir(new File(AppConstants.dynamicLoadDir));
        appInit();
        apiManager.initBusinessAPI();
        ((BasePopupViewManager) BasePopupViewManager.getInstance()).register();
        EventsManager.getInstance().register(this);
        // the lines the push socket broadcasts go to the push dispatch
        IntentFilter pushLines = new IntentFilter("com.cyrotec.app.mass.RECEIVE_YMT_PUSH");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(new YmtPushReceiver(), pushLines, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new YmtPushReceiver(), pushLines);
        }
        if (!userAccount.accountExists()) {
            // a guest session (user id and session key) for the user-authenticated APIs; it
            // fetches synchronously, so off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new SessionManager(apiManager, YMTApp.this, userAccount).sessionInit();
                    startPush();
                }
            }).start();
        } else {
            startPush();
        }
    }

    /**
     * A won bid (PushMessageController posts it for push action 16): its details are fetched and
     * shown in the bid dialog on the app's current activity.
     */
    public void onEvent(WuliuBid bid) {
        apiManager.fetch(new WuliuBidApi.WuliuBidRequest(bid.bid_id), new IAPICallback() {
            @Override
            public void receivedResponse(IAPIRequest request, DataResponse response) {
            }

            @Override
            public void completedResponse(IAPIRequest request, DataResponse response) {
                WuliuBidApi.WuliuBidResponse bidResponse = response.success ? (WuliuBidApi.WuliuBidResponse) response.responseData : null;
                Activity activity = getApp().getCurrentActivity();
                if (bidResponse != null && !bidResponse.isStatusError() && activity != null) {
                    new BidDialog(activity, bidResponse).show();
                }
            }
        });
    }

    /**
     * Push starts once the account exists (the JPush alias is its user id) and the business API
     * maps are in (the registration id is bound through them): the later of the two calls starts
     * it, on the main thread. The push socket is for a signed-in user only, one with a verified
     * phone (as YmtPushClientLocalManager.keepAlive asks). The start's checks follow: the startup
     * config, plugin and host updates, and the message poll, after which this open is recorded.
     */
    private final AtomicInteger pushStartWaits = new AtomicInteger(2);

    private void startPush() {
        if (pushStartWaits.decrementAndGet() == 0) {
            hand.post(new Runnable() {
                @Override
                public void run() {
                    PushManager.getInstance().init();
                    if (PhoneNumberManager.getInstance().hasPhoneNumberVerified()) {
                        YmtPushClientLocalManager.getInstance().start();
                    }
                    BaseUpdateConfigDataManager.getInstance().checkConfigUpdate(true);
                    PluginManager.getInstance().checkUpdate();
                    PushManager.getInstance().checkPushMsg();
                    BaseAppPreferences.setIsFirstStart(false);
                    getAppPrefs().setLastOpenTime();
                }
            });
        }
    }

    /**
     * The end of initBusinessAPI's thread: the business API maps are in.
     */
    @Override
    public void addApiCofig() {
        super.addApiCofig();
        startPush();
    }

    @Override
    protected String getUmengChannal() {
        return ChannelUtil.getUmengChannal(this);
    }

    @Override
    public String getChannelID() {
        return ChannelUtil.getYMTChannel();
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * The build number, which AppInfo appends to the version name ("V1.0.0.15149").
     */
    @Override
    public String getExtendedVersion() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public int getConfigResId() {
        return R.raw.config;
    }

    @Override
    public int getApiResId() {
        return R.raw.ymt_wuliu_api;
    }

    /**
     * "geo=latitude,longitude" of the location UserInfoManager keeps, "" without one.
     */
    @Override
    public String getGeo() {
        BDLocation location = UserInfoManager.getInstance().getLocation();
        if (location == null) {
            return "";
        }
        return "geo=" + UserInfoManager.getInstance().getLatitude() + "," + UserInfoManager.getInstance().getLongtitude();
    }

    @Override
    public void initConfigs() {
        apiRes = new int[]{R.raw.ymt_base_api, getApiResId()};
    }

    /**
     * 添加固定请求头; the pair is kept only when key and value are both non-empty.
     */
    @Override
    public void addExtraHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.extraHeaders.put(key, value);
        }
    }

    /**
     * Status 0 is normal and left alone, as are the statuses each API's caller reads itself. A
     * refused session (STATUS_FORBIDDEN) while logged in logs the user out.
     */
    @Override
    public void handlerStatus(int status) {
        if (status == STATUS_FORBIDDEN && PhoneNumberManager.getInstance().hasPhoneNumberVerified()) {
            LogUtil.net("session refused, logout");
            UserInfoManager.getInstance().logout();
            ToastUtil.show("登录已失效，请重新登录");
        }
    }

    /**
     * Shows a server's user message on the main thread: a toast, or an alert whose "确定" opens
     * the redirect url when there is one.
     *
     * @param showType    BASE_ERROR_MSG_SHOW_TYPE_TOAST or BASE_ERROR_MSG_SHOW_TYPE_ALERT_DIALOG
     * @param msg         the message
     * @param redirectUrl a page or web link, may be empty
     */
    @Override
    public void showUserMsg(final int showType, final String msg, final String redirectUrl) {
        hand.post(new Runnable() {
            @Override
            public void run() {
                if (showType == BaseAppConstants.BASE_ERROR_MSG_SHOW_TYPE_ALERT_DIALOG && getCurrentActivity() != null) {
                    if (TextUtils.isEmpty(redirectUrl)) {
                        alertFactory.showAlert(msg);
                    } else {
                        alertFactory.showDialog("温馨提示", msg, false, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NativePageJumpManager.jumpNativePageOrWebview(getCurrentActivity(), redirectUrl, "");
                            }
                        }, "取消", null, null, null);
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * Shows the title and the added score in a toast, on the main thread.
     */
    @Override
    public void showUserAddedScore(final String title, final int score) {
        hand.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showInCenter((title == null ? "" : title) + " +" + score);
            }
        });
    }

    @Override
    public void receivedResponse(IAPIRequest request, DataResponse response) {
        LogUtil.net("app received " + (request == null ? "" : request.getClass().getSimpleName()));
    }

    /**
     * A request the app fetched for itself failed: show the network or server error.
     */
    @Override
    public void completedResponse(IAPIRequest request, DataResponse response) {
        if (response != null && !response.success && alertFactory != null) {
            alertFactory.handleResponse(response);
        }
    }

    @Override
    public void loadPluginApi(JSONObject api, ClassLoader loader) {
        apiManager.addToApiMap(api, loader);
    }

    @Override
    public void addApiConfigDomain(JSONObject domain) {
        ClientCfg.addDomain(domain);
    }

    @Override
    public void addApiConfigDomains(JSONArray domains) {
        ClientCfg.addDomains(domains);
    }

    @Override
    public Application getHostApp() {
        return this;
    }

    @Override
    public IJumpCommand getNativeJumpCommand() {
        return NativePageJumpManager.getInstance();
    }

    @Override
    public IPhoneNumberManager getPhoneNumberManager() {
        return PhoneNumberManager.getInstance();
    }

    @Override
    public IAPIManager getAPIManager() {
        return apiManager;
    }

    @Override
    public ICallTransferManager getCallTransferManager() {
        return CallTransferManager.getInstance();
    }

    @Override
    public ITradingEvaluationManager getTradingEvaluationManager() {
        return tradingEvaluationManager;
    }

    @Override
    public void addOnUpdateDataWatcher(IOnUpdateDataWatcher onUpdateDataWatcher) {
        BaseUpdateConfigDataManager.getInstance().addOnUpdateDataWatcher(onUpdateDataWatcher);
    }

    @Override
    public IClientConfig getClientConfig() {
        return clientConfig;
    }

    @Override
    public IPopupViewManager getPopUpViewManager() {
        return BasePopupViewManager.getInstance();
    }

    /**
     * The chat manager is the chat plugin's (its PluginApp gives it); the host has none.
     */
    @Override
    public IYmtChatManager getYmtChatManager() {
        return null;
    }

    @Override
    public IUserInfoManager getUserInfoManager() {
        return UserInfoManager.getInstance();
    }
}
