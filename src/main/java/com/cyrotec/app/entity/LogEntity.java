/*
 * A log record for upload, holding an action, request URL and data, response data, a description,
 * a payload and a timestamp. The constructors build click or named-action logs and three kinds of
 * error record. "transfer_error" holds an HTTP status, "status_error" holds a status read from the
 * response JSON, and "data_error" holds an error type and object. toJSONObject writes only the
 * non-empty strings plus time, and populateUsingJSONObject reads fields back with Gson.
 */
package com.cyrotec.app.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志数据实体
 *
 */
public class LogEntity implements IAPIObject, Serializable {

    private static final long serialVersionUID = 3563081795268428628L;

    //------------------------------- 请求错误 start
    private String action;
    private String request_url;
    private String request_data;
    private String response_data;
    private String desc;
    private String payload;
    private long time;
    //-------------------------------- 请求错误 end

    public LogEntity() {
        super();
    }

    public LogEntity(String str_action, String str_url, String str_request,
                     String str_response, String str_desc, String str_payload,
                     long str_time) {
        super();
        this.action = str_action;
        this.request_url = str_url;
        this.request_data = str_request;
        this.response_data = str_response;
        this.desc = str_desc;
        this.payload = str_payload;
        this.time = str_time;
    }

    /**
     * Defaults the action to "click" and stamps the current time.
     */
    public LogEntity(String str_payload) {
        this.action = "click";
        this.payload = str_payload;
        this.time = System.currentTimeMillis();
    }

    public LogEntity(String str_action, String str_payload) {
        this.action = str_action;
        this.payload = str_payload;
        this.time = System.currentTimeMillis();
    }

    /**
     * request_data becomes "" when the request or its JSON is null. If toJSONObject throws, the
     * error is printed and request_data stays null. The HTTP status is stored as text, so 404
     * becomes "404".
     */
    public LogEntity(String url, IAPIRequest request, int httpStatus) {

        this.action = "transfer_error";

        try {
            if (request == null || request.toJSONObject() == null
                    || NBSJSONObjectInstrumentation.toString((JSONObject) request.toJSONObject()) == null) {
                this.request_data = "";
            } else {
                this.request_data = NBSJSONObjectInstrumentation.toString((JSONObject) request.toJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.request_url = url;

        this.desc = httpStatus + "";

        this.time = System.currentTimeMillis();

    }

    public LogEntity(String url, IAPIRequest request, String statusDesc) {

        this.action = "status_error";

        try {
            // statusDesc must be a JSON object with an integer status, so {"status":3} gives desc
            // "3". On a JSONException, desc, request_data and response_data stay unset, but the
            // URL and time below are still recorded.
            this.desc = new JSONObject(new String(statusDesc)).getInt("status")
                    + "";

            if (request == null || request.toJSONObject() == null
                    || NBSJSONObjectInstrumentation.toString((JSONObject) request.toJSONObject()) == null) {
                this.request_data = "";
            } else {
                this.request_data = NBSJSONObjectInstrumentation.toString((JSONObject) request.toJSONObject());
            }

            // The raw response is kept only after the status parsed successfully.
            this.response_data = statusDesc;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.request_url = url;

        this.time = System.currentTimeMillis();

    }

    /**
     * The error type goes into desc and the error object into payload.
     */
    public LogEntity(String url, IAPIRequest request, String errorDescType,
                     String errorDescObject) {

        this.action = "data_error";

        try {
            if (request == null || request.toJSONObject() == null
                    || NBSJSONObjectInstrumentation.toString((JSONObject) request.toJSONObject()) == null) {
                this.request_data = "";
            } else {
                this.request_data = NBSJSONObjectInstrumentation.toString((JSONObject) request.toJSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.request_url = url;

        this.desc = errorDescType;

        this.payload = errorDescObject;

        this.time = System.currentTimeMillis();

    }

    public String getAction() {
        return action;
    }

    public void setAction(String str_action) {
        this.action = str_action;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String str_url) {
        this.request_url = str_url;
    }

    public String getRequest_data() {
        return request_data;
    }

    public void setRequest_data(String str_request) {
        this.request_data = str_request;
    }

    public String getResponse_data() {
        return response_data;
    }

    public void setResponse_data(String str_response) {
        this.response_data = str_response;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String str_desc) {
        this.desc = str_desc;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String str_payload) {
        this.payload = str_payload;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long str_time) {
        this.time = str_time;
    }

    @Override
    public void populateUsingJSONObject(JSONObject aJSONObject)
            throws JSONException {

        Gson gson = new Gson();
        // Gson parsing builds a temporary LogEntity, and its fields are then copied into this one.
        LogEntity log = (LogEntity) NBSGsonInstrumentation.fromJson(gson,
                NBSJSONObjectInstrumentation.toString(aJSONObject), LogEntity.class);

        this.action = log.action;
        this.desc = log.desc;
        this.payload = log.payload;
        this.request_data = log.request_data;
        this.request_url = log.request_url;
        this.response_data = log.response_data;
        this.time = log.time;

    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        // Null or empty strings are left out, so a reader finds the key missing rather than "".
        // time is always written, and is 0 if it was never set.
        JSONObject json = new JSONObject();

        if (!TextUtils.isEmpty(action))
            json.put("action", action);

        if (!TextUtils.isEmpty(desc))
            json.put("desc", desc);

        if (!TextUtils.isEmpty(payload))
            json.put("payload", payload);

        if (!TextUtils.isEmpty(request_data))
            json.put("request_data", request_data);

        if (!TextUtils.isEmpty(request_url))
            json.put("request_url", request_url);

        if (!TextUtils.isEmpty(response_data))
            json.put("response_data", response_data);

        json.put("time", time);

        return json;
    }

}
