/*
 * Fetches the tag configuration, grouped by category into eight lists of YmtTagEntity. The request
 * adds nothing to YmtRequest. The response turns the reply JSON into text, lets Gson build a fresh
 * response object from it, and copies status and the lists into itself.
 */
package com.cyrotec.app.entityApi;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.apiEntity.YmtTagEntity;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YmtTagApi {
    public static class YmtTagsConfigRequest extends YmtRequest {

    }

    public static class YmtTagsConfigResponse implements IAPIResponse {
        private int status;
        /**
         * Field names match the reply's snake_case keys because Gson binds keys to field names
         * directly, so renaming a field breaks its mapping.
         */
        public ArrayList<YmtTagEntity> user_cert_tags;
        public ArrayList<YmtTagEntity> user_privilege_tags;
        public ArrayList<YmtTagEntity> user_medal_tags;
        public ArrayList<YmtTagEntity> operation_tags;
        public ArrayList<YmtTagEntity> logistics_tags;
        public ArrayList<YmtTagEntity> business_tags;
        public ArrayList<YmtTagEntity> other_tags;
        public ArrayList<YmtTagEntity> dynamic_tags;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString()
                    : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject);
            // fromJson always creates a new instance, so a second YmtTagsConfigResponse is built
            // and its fields are copied across. A category missing from the reply ends up null,
            // not empty. Gson throws an unchecked exception when a value has the wrong shape, such
            // as an object where a list is expected.
            YmtTagsConfigResponse response = (YmtTagsConfigResponse) (!(gson instanceof Gson)
                    ? gson.fromJson(json, YmtTagsConfigResponse.class)
                    : NBSGsonInstrumentation.fromJson((Gson) gson, json, YmtTagsConfigResponse.class));
            this.status        = response.status;
            this.user_cert_tags       = response.user_cert_tags;
            this.user_privilege_tags  = response.user_privilege_tags;
            this.user_medal_tags      = response.user_medal_tags;
            this.operation_tags       = response.operation_tags;
            this.business_tags        = response.business_tags;
            this.logistics_tags       = response.logistics_tags;
            this.other_tags           = response.other_tags;
            this.dynamic_tags         = response.dynamic_tags;
        }
    }

}
