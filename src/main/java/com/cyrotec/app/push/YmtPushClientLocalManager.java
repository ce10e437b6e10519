/*
 * Turns app-side push requests into Intents that start the push service with one action each, so
 * all socket work happens inside that service. Each method builds its Intent against the
 * application context, calls startService, and prints and swallows any exception.
 * sendHeartBeatInfo serializes the current user's customer id and user id to JSON through Gson and
 * hands it over as the heartbeat payload. start sends that payload and then asks the service to
 * connect. stop and stopPush both send the close action.
 */
package com.cyrotec.app.push;

import android.content.Intent;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.YmtPushHeartBeatEntity;
import com.cyrotec.app.mass.pluginConnector.HostSupportManager;
import com.cyrotec.app.mass.pluginConnector.interfaces.IPhoneNumberManager;

public class YmtPushClientLocalManager {

    private static YmtPushClientLocalManager instance;
    /**
     * Last heartbeat JSON handed to the service; set back to empty by clearPushAccount.
     */
    private String heartBeatJson = "";

    private YmtPushClientLocalManager() {

    }

    /**
     * Lazy singleton with a double-checked null test; the lock is the other manager's class
     * object.
     */
    public static YmtPushClientLocalManager getInstance() {
        if (instance == null) {
            synchronized (YmtPushClientManger.class) {
                if (instance == null) {
                    instance = new YmtPushClientLocalManager();
                }
            }
        }
        return instance;
    }

    public void keepAlive() {
        IPhoneNumberManager iPhoneNumberManager = HostSupportManager.getHostSupport().getPhoneNumberManager();
        if (iPhoneNumberManager != null && iPhoneNumberManager.hasPhoneNumberVerified()) {//在登录状态下 才进行push链接
            // Returns quietly when the application context is not yet available.
            if (BaseYMTApp.getContext() == null) return;
            Intent intent = new Intent(BaseYMTApp.getContext(), YmtPushService.class);
            intent.setAction(YmtPushService.ACTION_PUSH_KEEP_ALIVE);
            try {
                BaseYMTApp.getContext().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void sendMessage(String message) {
        // Without an application context the message is dropped.
        if (BaseYMTApp.getContext() == null) return;
        Intent intent = new Intent(BaseYMTApp.getContext(), YmtPushService.class);
        intent.putExtra(YmtPushService.EXTRA_PUSH_WRITE, message);
        intent.setAction(YmtPushService.ACTION_WRITE_PUSH);
        try {
            BaseYMTApp.getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成新的心跳包信息并交给推送服务
     */
    public void sendHeartBeatInfo() {
        Gson gson = new Gson();
        // The customer id is joined to an empty string to turn it into text; the user id is passed
        // as returned.
        YmtPushHeartBeatEntity ymtPushHeartBeatEntity = new YmtPushHeartBeatEntity("" + BaseYMTApp.getApp().userAccount.getCustomer_id()/*customerId*/, BaseYMTApp.getApp().userAccount.getUserId());
        heartBeatJson = NBSGsonInstrumentation.toJson(gson, ymtPushHeartBeatEntity);
        Intent intent = new Intent(BaseYMTApp.getContext(), YmtPushService.class);
        intent.putExtra(YmtPushService.EXTRA_HB_INFO, heartBeatJson);
        intent.setAction(YmtPushService.ACTION_PUSH_SET_INFO);
        try {
            BaseYMTApp.getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        Intent intent = new Intent(BaseYMTApp.getContext(), YmtPushService.class);
        intent.setAction(YmtPushService.ACTION_CLOSE);
        try {
            BaseYMTApp.getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交出心跳包信息并连接推送服务
     */
    public void start() {
        // The heartbeat intent is queued before the bind intent, so the service holds the payload
        // that keepAlive sends once the connection is up.
        sendHeartBeatInfo();
        bindHost();
    }

    public void stop() {
        close();
    }

    /**
     * 清空推送服务中的账号(空心跳包)
     */
    public void clearPushAccount() {
        // The empty payload reaches setHeartBeatInfo, which also writes it to preferences, so the
        // stored account is wiped along with the one in memory.
        heartBeatJson = "";
        Intent intent = new Intent(BaseYMTApp.getContext(), YmtPushService.class);
        intent.putExtra(YmtPushService.EXTRA_HB_INFO, heartBeatJson);
        intent.setAction(YmtPushService.ACTION_PUSH_SET_INFO);
        try {
            BaseYMTApp.getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPush() {
        close();
    }

    public void bindHost() {
        Intent intent = new Intent(BaseYMTApp.getContext(), YmtPushService.class);
        // Carries no host or port extras, so the service connects to its own current address.
        intent.setAction(YmtPushService.ACTION_BIND_HOST);
        try {
            BaseYMTApp.getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
