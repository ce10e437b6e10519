/*
 * Defines request and response pairs for three push exchanges: polling for pending push messages,
 * confirming a pulled message, and acknowledging that a system message was read. Each request
 * builds its JSON in toJSONObject and returns no byte blob. Each response parses the reply in
 * populateUsingJSONObject and exposes status; PollingResponse also turns the result array into
 * InsertMsgEntity objects.
 */
package com.cyrotec.app.entityApi;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.entity.InsertMsgEntity;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatApi {

    public static class PollingRequest<PollingResponse> implements IAPIRequest {
        private String pushId;
        private int pushChannel;
        private String invokedBy;

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            return NBSJSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this)
                    : NBSGsonInstrumentation.toJson((Gson) gson, this));
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

        public void setPushChannel(int pushChannel) {
            this.pushChannel = pushChannel;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }

        public void setInvokedBy(String invokedBy) {
            this.invokedBy = invokedBy;
        }
    }

    public static class PollingResponse implements IAPIResponse {
        private int status;
        public static String PURCHASEID_SUPPLYID_SEPARATOR = "++";
        private List<InsertMsgEntity> list;

        public int getStatus() {
            return status;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }


        /**
         * Never reports an error, whatever status holds, so callers that care must read getStatus.
         */
        @Override
        public boolean isStatusError() {
            return false;
        }

        public List<InsertMsgEntity> getList() {
            return list;
        }

        /**
         * The list is created only when result is a non-empty array. getList therefore returns
         * null for a missing, null or empty result, and an empty list when every entry is dropped.
         */
        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            if (jsonObject != null) {
                if (jsonObject.has("status")) {
                    status = jsonObject.optInt("status");
                }
                if (jsonObject.has("result")) {
                    JSONArray msgJArray = jsonObject.optJSONArray("result");
                    if (msgJArray != null && msgJArray.length() > 0) { // 数组中有数据
                        list = new ArrayList<>();
                        for (int i = 0; i < msgJArray.length(); i++) {
                            InsertMsgEntity msg = new InsertMsgEntity();
                            // getJSONObject throws if an element is not an object, which aborts
                            // the whole parse and propagates JSONException.
                            JSONObject obj = msgJArray.getJSONObject(i);
                            if (obj.has("message_id")) {
                                msg.setMessage_id(obj.optString("message_id"));
                            }
                            // Defaults to 0, so an entry without an action key is discarded by the
                            // check below.
                            int action = 0;
                            if (obj.has("action")) {
                                action = obj.optInt("action");
                                msg.setAction(action);
                            }
                            if (obj.has("content")) {
                                msg.setText(obj.optString("content",""));
                            }
                            if (obj.has("payload")) {
                                // optJSONObject yields null when payload is not an object, such as
                                // a plain string, and then neither arg1 nor payload is set.
                                JSONObject payloadObj = obj.optJSONObject("payload");
                                if (payloadObj != null) {
                                    if (payloadObj.has("arg1")) {
                                        msg.setArg1(payloadObj.optString("arg1"));
                                    }
                                    // The whole payload object is kept as JSON text alongside the
                                    // separately extracted arg1.
                                    msg.setPayload(!(payloadObj instanceof JSONObject) ? payloadObj.toString()
                                            : NBSJSONObjectInstrumentation.toString((JSONObject) payloadObj));
                                }
                            }
                            if (obj.has("topic")) {
                                String topic = obj.optString("topic", "");
                                msg.setTopic("" + topic);
                            }
                            if (obj.has("title")) {
                                msg.setTitle(obj.optString("title", ""));
                            }
                            // action为0的消息丢弃
                            if (action != 0) {
                                list.add(msg);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 轮询推送消息成功的确认请求
     *
     */
    public static class HasPulledSuccessRequest implements IAPIRequest {
        private String id;//消息id
        private String action;

        /**
         * Only non-null fields become keys, so an unset id or action is left out rather than sent
         * as null; here action travels as a string.
         */
        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            if (id != null) {
                jsonObject.put("id", id);
            }
            if (action != null) {
                jsonObject.put("action", action);
            }
            return jsonObject;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    /**
     * A missing status stays 0 and counts as success.
     */
    public static class HasPulledSuccessResponse implements IAPIResponse {

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        private int status;

        public int getStatus() {
            return status;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            if (jsonObject != null) {
                if (jsonObject.has("status")) {
                    status = jsonObject.optInt("status");
                }
            }
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }
    }

    /**
     * Acknowledges a system message as read, by its id and an integer action.
     */
    public static class SystemMessageReadAckRequest implements IAPIRequest {
        private String messageId;
        private int action;

        /**
         * messageId goes under the key "id". action is written only when it is above 0, so the
         * default 0 or a negative value leaves the key out.
         */
        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObject=new JSONObject();
            if(this.messageId != null){
                jsonObject.put("id",this.messageId);
            }
            if( this.action > 0 ){
                jsonObject.put("action",this.action);
            }
            return jsonObject;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setAction(int action) {
            this.action = action;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class SystemMessageReadAckResponse implements IAPIResponse {
        private int status;
        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            if (jsonObject != null) {
                if (jsonObject.has("status")) {
                    status = jsonObject.optInt("status");
                }
            }
        }

        @Override
        public boolean isStatusError() {
            // Any non-zero status is an error; a reply without status is read as 0 and succeeds.
            return status != 0;
        }
    }

}
