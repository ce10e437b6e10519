/*
 * Request and response for a call lookup keyed by source, related_id and to_customer_id. The
 * request serializes its three fields to JSON with Gson, using the field names as keys. The
 * response parses the returned JSON into a temporary instance and copies status, handle_type,
 * phone and dialog_msg onto itself, and isStatusError reports any nonzero status.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallInfoApi {
    public static class CallInfoRequest implements IAPIRequest {

        private String source;//序列化
        private long to_customer_id;//序列化
        public String related_id;//序列化

        public CallInfoRequest(String source, String related_id, long to_customer_id) {
            this.source = source;
            this.to_customer_id = to_customer_id;
            this.related_id = related_id;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            // The keys match the field names, for example
            // {"source":"shop","to_customer_id":42,"related_id":"7"}; Gson leaves out a null
            // source or related_id.
            JSONObject jsonMap = NBSJSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this));
            return jsonMap;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class CallInfoResponse implements IAPIResponse {

        /**
         * Private, but Gson still fills it, because Gson reads fields by reflection regardless of
         * access.
         */
        private int status;
        public int handle_type;
        public ArrayList<String> dialog_msg;
        public String phone;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            // Because each field is copied across, a status, handle_type, phone or dialog_msg
            // missing from the JSON resets this object's value to 0 or null.
            CallInfoResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, CallInfoResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, CallInfoResponse.class);
            this.status = tmpResponse.status;
            this.handle_type = tmpResponse.handle_type;
            this.phone = tmpResponse.phone;
            this.dialog_msg = tmpResponse.dialog_msg;
        }

        public boolean isStatusError() {
            return status != 0;
        }
    }
}
