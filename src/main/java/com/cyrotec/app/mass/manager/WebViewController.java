/*
 * Prepares WebView requests with the app's identity: a user agent, extra query parameters for http
 * URLs, a mac query parameter and matching headers. buildMacUrl stores the networking sequence it
 * signed in the static macSeq, and buildMacHeader reuses that value so the headers carry the
 * signed sequence. If buildMacHeader runs before any buildMacUrl, it fetches a fresh sequence
 * instead.
 */
package com.cyrotec.app.mass.manager;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.util.HashMap;
import java.util.Map;

public class WebViewController {
    private static String macSeq;

    //浏览器默认USERAGENT
    public static String builtUserAgent(String userAgent) {
        // A shared user agent set on the app wins. Otherwise " WL-Agent/" is appended with user
        // id, app type and full version joined by colons, using a fixed desktop browser string
        // when none is given.
        if (BaseYMTApp.getApp().getSharedUserAgent() != null) {
            return BaseYMTApp.getApp().getSharedUserAgent();
        } else {
            if (userAgent == null) {
                userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
            }
            return userAgent + " WL-Agent/" + BaseYMTApp.getApp().userAccount.getUserId() + ":" + BaseYMTApp.getApp().ClientCfg.getAppType() + ":" + BaseYMTApp.getApp().appInfo.getAppFullVersion();
        }
    }

    public static String appendAppInfo(String url) {
        if (url == null) {
            return null;
        }
        //自动拼接参数
        if (url.startsWith("http://")) {
            BaseYMTApp app = BaseYMTApp.getApp();
            String paramStr = String.format("app_uid=%s&app_id=%s&version=%s&type_id=%s&title_bar_px" +
                            "=%s&gim=%s",
                    app.userAccount.getUserId(), app.ClientCfg.getAppType(), app.appInfo.getAppFullVersion(), app.ClientCfg.getAppType(), BaseYMTApp.getApp().getResources().getDimensionPixelSize(R.dimen.app_header_height),
                    app.deviceInfo.getEncodedDeviceInfo()
            );

            int hashIdx = url.indexOf('#');
            int queryIdx = url.indexOf('?');
            if (queryIdx >= 0 && (hashIdx < 0 || queryIdx < hashIdx)) {
                url = url.substring(0, queryIdx + 1) + paramStr + "&" + url.substring(queryIdx + 1);
            } else if (hashIdx >= 0) {
                url = url.substring(0, hashIdx) + "?" + paramStr + url.substring(hashIdx);
            } else {
                url = url + "?" + paramStr;
            }
        }
        return url;
    }

    /**
     * 构建mac 的url参数
     *
     * @param url
     * @return
     */
    public static String buildMacUrl(String url) {
        BaseYMTApp app = BaseYMTApp.getApp();
        // Every call fetches a new sequence and overwrites macSeq for the next buildMacHeader
        // call.
        macSeq = app.getNetWorkingSequence();
        String queryStr = WebSecurityUtils.genarateMacForWebURL(url, app.userAccount.getUserId(), app.codeManager.getCode(), app.userAccount.getSid(), macSeq, app.userAccount.getSessionKey());
        if (queryStr != null) {
            String regurl = "";
            // The signature covers the URL as it was before mac is added.
            if (url.contains("?")) {
                regurl = url + "&" + "mac" + "=" + queryStr;
            } else {
                regurl = url + "?" + "mac" + "=" + queryStr;
            }
            return regurl;
        }
        // Null when no session key is set or signing fails.
        return null;
    }

    public static Map<String, String> buildMacHeader(Map<String, String> extraHeaders) {
        BaseYMTApp app = BaseYMTApp.getApp();

        String uid = app.userAccount.getUserId();
        String sid = app.userAccount.getSid();
        // the sequence the MAC URL was signed with, so the server can check it
        String seq = macSeq != null ? macSeq : app.getNetWorkingSequence();

        // A map passed in is filled in place and returned, so its existing entries with these keys
        // are replaced.
        if (extraHeaders == null) {
            extraHeaders = new HashMap<String, String>();
        }
        extraHeaders.put("X-User-Id", uid);
        extraHeaders.put("X-App-Sid", sid);
        extraHeaders.put("X-Seq", seq);
        extraHeaders.put("X-Type", WebSecurityUtils.WEB_AUTH_TYPE + "");
        extraHeaders.put("X-Gim", app.deviceInfo.getEncodedDeviceInfo());
        extraHeaders.put("X-App_Version", app.appInfo.getAppFullVersion());
        return extraHeaders;
    }
}
