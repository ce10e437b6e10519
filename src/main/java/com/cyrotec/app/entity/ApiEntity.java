/*
 * Holds one API's request settings: domain, path, response class name, the post and authentication
 * types, the background, update, cache, mock and HTTPS flags, and two encode values. The two
 * populate methods read JSON into a temporary ApiEntity with Gson and then copy its fields into
 * this instance. Neither method copies domain or xType, so those two fields keep whatever values
 * they already had.
 */
package com.cyrotec.app.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.fetchers.api.IAPIObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api 接口相关信息配置实体
 *
 */

public class ApiEntity implements IAPIObject, Serializable {

    private static final long serialVersionUID = -6327879768178357618L;

    private String domain;

    private String path;

    /**
     * The flags are boxed Booleans, so any flag missing from the JSON stays null rather than
     * false, and auto-unboxing a null value throws NullPointerException.
     */
    private Boolean background;

    private int postType;

    private int authenticationType;

    private String responseClass;

    private Boolean update;

    private Boolean useCache;

    private Boolean mock;

    private Boolean useHttps;

    /**
     * xEncode is public and also has a getter and setter, while xType can be reached only through
     * the public field.
     */
    public int xEncode;

    public int xType;

    public Boolean getMock() {
        return mock;
    }

    public void setMock(Boolean mock) {
        this.mock = mock;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getBackground() {
        return background;
    }

    public void setBackground(Boolean background) {
        this.background = background;
    }

    /**
     * api是否读取本地缓存
     */
    public Boolean getUseCache() {
        return useCache;
    }

    public void setUseCache(Boolean useCache) {
        this.useCache = useCache;
    }

    public int getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(int authenticationType) {
        this.authenticationType = authenticationType;
    }

    /**
     * request发出前 post参数的处理方式
     */
    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public Boolean getUseHttps() {
        return useHttps;
    }

    public void setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
    }

    public Boolean getUpdate() {
        return update;
    }

    public void setUpdate(Boolean update) {
        this.update = update;
    }

    public String getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(String responseClass) {
        this.responseClass = responseClass;
    }

    public int getxEncode() {
        return xEncode;
    }

    public void setxEncode(int xEncode) {
        this.xEncode = xEncode;
    }

    @Override
    public void populateUsingJSONObject(JSONObject aJSONObject)
            throws JSONException, JsonSyntaxException {
        Gson gson = new Gson();
        // The JSONObject is turned back into text so that Gson can bind it by field name.
        // Malformed content raises JsonSyntaxException, which reaches the caller.
        ApiEntity api = (ApiEntity) NBSGsonInstrumentation.fromJson(gson,
                NBSJSONObjectInstrumentation.toString(aJSONObject), ApiEntity.class);
        // The fields are copied one by one instead of replacing the object, because callers keep
        // their reference to this instance.
        this.path = api.path;
        this.background = api.background;
        this.authenticationType = api.authenticationType;
        this.postType = api.postType;
        this.responseClass = api.responseClass;
        this.update = api.update;
        this.useCache = api.useCache;
        this.useHttps = api.useHttps;
        this.mock = api.mock;
        this.xEncode = api.xEncode;
    }

    /**
     * 通过api配置文件json string向实体设置数据
     */
    public void populateUsingString(String apiJSONString) {

        Gson gson = new Gson();

        // Gson returns null for a null or empty string, and the copy below then throws
        // NullPointerException.
        ApiEntity api = (ApiEntity) NBSGsonInstrumentation.fromJson(gson, apiJSONString, ApiEntity.class);
        this.path = api.path;
        this.background = api.background;
        this.authenticationType = api.authenticationType;
        this.postType = api.postType;
        this.responseClass = api.responseClass;
        this.update = api.update;
        this.useCache = api.useCache;
        this.useHttps = api.useHttps;
        this.mock = api.mock;
        this.xEncode = api.xEncode;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }

}
