/*
 * Uploads a batch of log entries: UpLogRequest writes them as a raw JSON array byte body, and
 * UpLogResponse reads back the status.
 */
package com.cyrotec.app.entityApi;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogApi {


    public static class UpLogRequest implements IAPIRequest {
        ArrayList<LogEntity> logs;

        public UpLogRequest(ArrayList<LogEntity> entities) {
            logs = entities;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            // Returns null because the log payload is built only in getPostBlob.
            return null;
        }


        @Override
        public byte[] getPostBlob() {
            JSONArray jsonArray = new JSONArray();
            // The try wraps the whole loop, so a JSONException from one entry stops the loop and
            // the array sent holds only the entries before it. A null logs list throws
            // NullPointerException, which is not caught here.
            try {
                for (LogEntity logEntity : logs) {
                    jsonArray.put(logEntity.toJSONObject());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getBytes with no argument encodes using the platform default charset.
            return (!(jsonArray instanceof JSONArray) ? jsonArray.toString()
                    : NBSJSONArrayInstrumentation.toString((JSONArray) jsonArray)).getBytes();
        }
    }

    public static class UpLogResponse implements IAPIResponse {
        private int status;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public boolean isStatusError() {
            return false;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            // No null check is made here, and a missing or non-numeric status reads as 0;
            // isStatusError ignores it either way.
            status = jsonObject.optInt("status");
        }

    }
}
