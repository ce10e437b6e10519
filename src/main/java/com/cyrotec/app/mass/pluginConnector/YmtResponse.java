/*
 * API response base that turns a JSON object into a subclass instance with Gson and then copies
 * the parsed values onto itself. populateUsingJSONObject keeps the raw JSON text for toString. It
 * chooses which JSON level to parse by whether the subclass declares a result field, and it fills
 * status from the top-level object. Any non-zero status marks an error, and getMsg prefers msg
 * over user_msg.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class YmtResponse implements IAPIResponse {

    private static Gson mGson = new Gson();
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_RESULT = "result";
    protected String toString;
    protected int status;
    protected String msg;
    protected String user_msg;

    @Override
    public boolean isStatusError() {
        return status != 0;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public IAPIObject commonResponseData() {
        return null;
    }

    public String getMsg() {
        return getNoEmptyString(msg, user_msg);
    }

    /**
     * Scans the arguments in order and returns the first that is neither null nor empty, or null
     * if none qualifies. For example, ("", "busy") gives "busy".
     */
    public String getNoEmptyString(String... strings) {
        if (strings != null) {
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    return str;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(toString)) {
            return mGson instanceof Gson ? NBSGsonInstrumentation.toJson(mGson, this) : mGson.toJson(this);
        }
        return toString;
    }

    @Override
    public void populateUsingJSONObject(JSONObject json) throws JSONException {
        this.toString = json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) json) : json.toString();

        Class<?> clz = getClass();
        YmtResponse obj = null;
        try {
            try {
                // Throws NoSuchFieldException unless the runtime class itself declares result;
                // inherited fields do not count. When the field exists, the whole JSON, status
                // included, is parsed into a new instance.
                clz.getDeclaredField(FIELD_RESULT);
                obj = (YmtResponse) (mGson instanceof Gson ? NBSGsonInstrumentation.fromJson(mGson,json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) json) : json.toString(), clz) : mGson.fromJson(json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) json) : json.toString(), clz));
            } catch (NoSuchFieldException e) {
                // Without a result field, the result sub-object is parsed instead, or the whole
                // JSON when result is missing or is not an object. For example,
                // {"status":0,"result":{"name":"a"}} parses {"name":"a"}.
                JSONObject jsonObject = json.optJSONObject(FIELD_RESULT);
                if (jsonObject == null) {
                    jsonObject = json; // 设置成原始对象
                }

                obj = (YmtResponse) (mGson instanceof Gson ? NBSGsonInstrumentation.fromJson(mGson,jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString(), clz) : mGson.fromJson(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString(), clz));
                // The parsed payload may lack status, so it is read from the top level; optInt
                // gives 0 when it is absent.
                obj.status = json.optInt(FIELD_STATUS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any parse failure is rethrown as a JSONException that keeps the original as its
            // cause.
            JSONException jsonException = new JSONException(e.toString());
            jsonException.initCause(e);
            throw jsonException;
        }
        this.status = obj.status;
        // Copies values field by field because Gson built a separate object. Only fields declared
        // on the runtime class are visited, and a field whose access fails is skipped after
        // printing the error.
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object tmp = field.get(obj);
                field.setAccessible(true);
                field.set(this, tmp);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
