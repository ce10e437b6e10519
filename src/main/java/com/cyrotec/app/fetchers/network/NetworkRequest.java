/*
 * Holds the state of one outgoing request (post type, body parameter, headers, final URL and
 * bookkeeping such as timing, sequence number and sync/cache flags) and builds the URL from a
 * Uri.Builder. Callers set fields directly, and populateURL must run before urlString is read.
 */
package com.cyrotec.app.fetchers.network;

import android.net.Uri;

import com.cyrotec.app.entity.ApiEntity;
import com.cyrotec.app.entity.Param;
import com.cyrotec.app.entity.TimeLog;
import com.cyrotec.app.fetchers.api.IAPIRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class NetworkRequest {

    public int postType;
    public String urlString;
    public Param param;
    public HashMap<String, String> headers;
    public ApiEntity apiEntity;
    public ClassLoader classLoader;
    /**
     * 计时工具
     */
    public TimeLog timeLog = new TimeLog();
    /**
     * 发射器，以供获取对象
     */
    public IAPIRequest request;
    /**
     * 是否立刻返回
     */
    public boolean isSyn;
    /**
     * 是否使用缓存
     */
    public boolean isCache;
    /**
     * 请求编号
     */
    public String seq;

    public NetworkRequest(int postType, Param param) {
        this.postType = postType;
        this.param = param;
    }

    /**
     * A null key is ignored, the header map is created on first use so headers stays null until
     * then, and a null value is stored as an empty string.
     */
    public void addHeader(String key, String value) {
        if (key != null) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            if (value == null) value = "";
            headers.put(key, value);
        }
    }


    /**
     * Pairs are appended in list order as encoded query parameters; a null list leaves the builder
     * unchanged, and urlString is overwritten either way.
     */
    public void populateURL(Uri.Builder builder, ArrayList<BasicNameValuePair> params) throws UnsupportedEncodingException {
        if (params != null) {
            for (BasicNameValuePair kv : params) {
                builder.appendQueryParameter(kv.getName(), kv.getValue());
            }
        }
        urlString = builder.toString();
    }
}
