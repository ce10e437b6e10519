/*
 * Request and response pairs for listing message dialogs page by page and for removing one dialog.
 * Each request serializes its own fields with Gson, so the JSON keys are the field names. Each
 * response parses the JSON text into a temporary instance of its own class and copies the fields
 * it needs, and isStatusError reports any nonzero status.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.entity.DialoagMessageEntity;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {
    public static class MessageListRequest implements IAPIRequest {
        /**
         * Both values go out under the keys start and pagesize; for example, (0, 20) gives
         * {"start":0,"pagesize":20}.
         */
        public MessageListRequest(int start, int pagesize) {
            this.start = start;
            this.pagesize = pagesize;
        }

        private int start;
        private int pagesize;

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            JSONObject jsonMap = NBSJSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this));
            return jsonMap;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class MessageListResponse implements IAPIResponse {
        private int status;
        private ArrayList<DialoagMessageEntity> dialogs;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            MessageListResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, MessageListResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, MessageListResponse.class);
            // A null parse result leaves status and dialogs as they were, so a fresh response
            // keeps status 0 and reads as success.
            if (tmpResponse != null) {
                status = tmpResponse.status;
                dialogs = tmpResponse.dialogs;
            }
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }

        /**
         * May return null when the JSON had no dialogs array or parsing produced nothing.
         */
        public ArrayList<DialoagMessageEntity> getDialogs() {
            return dialogs;
        }
    }

    public static class MessageDialogRemoveRequest implements IAPIRequest {
        private int dialog_id;
        private int message_type;

        public MessageDialogRemoveRequest(int dialog_id, int message_type) {
            this.dialog_id = dialog_id;
            this.message_type = message_type;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            JSONObject jsonMap = NBSJSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this));
            return jsonMap;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class MessageDialogRemoveResponse implements IAPIResponse {
        /**
         * Defaults to 0, so a body without a status key counts as success in isStatusError.
         */
        private int status;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            MessageDialogRemoveResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, MessageDialogRemoveResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, MessageDialogRemoveResponse.class);
            // Only status is copied, since this response class holds no other data.
            if (tmpResponse != null) {
                status = tmpResponse.status;
            }
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }
    }
}
