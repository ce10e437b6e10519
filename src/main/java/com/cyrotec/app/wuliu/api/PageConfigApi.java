/*
 * Defines the page configuration call. The request serialises only page_id. The response is filled
 * by Gson from the reply JSON and exposes a status plus a list of PageConfigEntity.
 */
package com.cyrotec.app.wuliu.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.wuliu.entity.PageConfigEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageConfigApi {

    public static class PageConfigRequest implements IAPIRequest {
        String page_id;//为空时不放入请求
        
        int platform_id = 2;

        @Override
        public JSONObject toJSONObject() throws JSONException {
            // Only page_id is emitted, so a null page_id yields the empty object {}.
            JSONObject jmodel = new JSONObject();

            if (page_id != null){
                jmodel.put("page_id", page_id);
            }

            return jmodel;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class PageConfigResponse implements IAPIResponse {
        private int status;
        private List<PageConfigEntity> result;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public boolean isStatusError() {
            // Status 0 means success; any other value is an error.
            return status != 0;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jmodel) throws JSONException {
            if (jmodel != null) {
                Gson gson = new Gson();
                PageConfigResponse response = gson.fromJson(jmodel.toString(), PageConfigResponse.class);
                this.status = response.status;
                this.result = response.result;
            }
        }

        public int getStatus() {
            return status;
        }

        public List<PageConfigEntity> getResult() {
            return result;
        }

    }
}
