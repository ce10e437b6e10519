/*
 * Stand-in for the WeChat share SDK (not served by any registry). Its IWXAPI finds the WeChat
 * client through the package manager (package "com.tencent.mm", its supported API level in the
 * meta-data "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION"), and keeps the requests it is handed
 * while an app id is registered, so a run can read them back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String SDK_VERSION_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    public static class StandInWXAPI implements IWXAPI {
        private final Context context;
        private String appId;
        private final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            ApplicationInfo info = wechatInfo();
            return info == null || info.metaData == null ? 0 : info.metaData.getInt(SDK_VERSION_KEY);
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechatInfo() != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || !isWXAppInstalled()) {
                return false;
            }
            sentRequests.add(req);
            return true;
        }

        /**
         * The requests sendReq accepted, in order.
         */
        public List<BaseReq> getSentRequests() {
            return sentRequests;
        }

        private ApplicationInfo wechatInfo() {
            try {
                return context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
