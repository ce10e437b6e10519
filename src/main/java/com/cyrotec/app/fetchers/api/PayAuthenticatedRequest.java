package com.cyrotec.app.fetchers.api;

import android.net.Uri;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entity.Param;
import com.cyrotec.app.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Adds a mac query parameter to the URL. The mac is keyed with secretKey and covers the URL, user,
 * app and request body.
 */
public class PayAuthenticatedRequest extends AuthenticatedRequest {
    private byte[] secretKey;

    public PayAuthenticatedRequest(byte[] secretKey, int postType, Param param) {
        super(secretKey, postType, param);
        this.secretKey = secretKey;
    }


    @Override
    public void populateURL(Uri.Builder builder, ArrayList<BasicNameValuePair> params) throws IllegalArgumentException, UnsupportedEncodingException {
        if (secretKey == null || secretKey.equals("")) {
            throw new IllegalArgumentException("secretKey missing");
        }

        // The mac is computed over urlString below, so the URL must be built, without the
        // parent's mac, before anything is read from it.
        populateUnsignedURL(builder,params);

        StringBuilder sb2url = new StringBuilder(urlString);
        // Get the content passed in the body of request
        byte[] content = null;
        if (param != null) {
            // Raw data takes precedence over the content string. With no param, the body part of
            // the mac is null.
            if (param.data == null) {
                content = param.content == null ? null : param.content.getBytes();
            } else {
                content = param.data;
            }
        }

        String userId = BaseYMTApp.getApp().userAccount.getUserId();
        // A missing user id becomes empty, so the signed string never contains the text "null".
        if(userId==null)userId="";

        // The mac is computed over the url followed by user id, app code and app type
        String tmpUrl = ":" + userId + ":" + BaseYMTApp.getApp().appInfo.getAppCode() + ":" + BaseYMTApp.getApiManager().clientConfig.getAppType() + ":app:";
        String urlAndHeader = sb2url.toString() + tmpUrl;
        LogUtil.d("AuthenticatedRequest", "urlAndHeader:  " + urlAndHeader);
        String mac = getString(urlAndHeader.getBytes(), content, secretKey);

        LogUtil.d("AuthenticatedRequest", "mac:  " + mac);

        if (mac == null) {
            throw new IllegalArgumentException("Could not construct a mac for this url: " + sb2url.toString());
        }
        // Only '=' is escaped, because a raw '=' would read as another key/value separator in the
        // query string.
        String macStr = mac.replace("=", "%3D");
        // Uses '&' only when postType is not 1 and params exist. Otherwise the mac starts the
        // query with '?'.
        if (this.postType != 1 && params.size() > 0) {
            this.urlString += "&mac=" + macStr;
        } else {
            this.urlString += "?mac=" + macStr;
        }
        LogUtil.d("AuthenticatedRequest.java", "populateURL()  secretKey");
    }

}
