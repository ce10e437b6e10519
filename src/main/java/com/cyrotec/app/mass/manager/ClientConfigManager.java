package com.cyrotec.app.mass.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.ClientConfigEntity;

/**
 * Reads the client config (ClientConfigEntity as JSON) that is kept in the app's settings
 * (BaseAppPreferences.saveClientConfig). Missing values read as "".
 */
public class ClientConfigManager {

    /**
     * The stored config, or null when none is stored or it cannot be parsed.
     */
    private static ClientConfigEntity getClientConfig() {
        BaseYMTApp app = BaseYMTApp.getApp();
        if (app == null) {
            return null;
        }
        String json = app.getAppPrefs().getClientConfig();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return NBSGsonInstrumentation.fromJson(new Gson(), json, ClientConfigEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 分享渠道为Card时使用的应用图标url
     */
    public static String getShare_app_icon() {
        ClientConfigEntity config = getClientConfig();
        return config == null || config.share_app_icon == null ? "" : config.share_app_icon;
    }

    /**
     * 客服电话
     */
    public static String getService_phone() {
        ClientConfigEntity config = getClientConfig();
        return config == null || config.service_phone == null ? "" : config.service_phone;
    }

    /**
     * 趣拍视频参数, "宽x高x..."
     */
    public static String getQupaiConfigs() {
        ClientConfigEntity config = getClientConfig();
        return config == null || config.qupai_configs == null ? "" : config.qupai_configs;
    }

    /**
     * 物流后台详情地址
     */
    public static String getLogistics_helper_url() {
        ClientConfigEntity config = getClientConfig();
        return config == null || config.logistics_helper_url == null ? "" : config.logistics_helper_url;
    }
}
