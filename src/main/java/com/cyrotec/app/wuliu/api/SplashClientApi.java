/*
 * Fetches splash screen data. The request always sends an empty JSON object. The response copies
 * status, end_time and img_url from the reply via Gson.
 */
package com.cyrotec.app.wuliu.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashClientApi {

    public static class SplashClientRequest implements IAPIRequest {

        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jroot = new JSONObject();
            return jroot;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class SplashClientResponse implements IAPIResponse {

        private int status;
        private long end_time;
        private String img_url;

        public long getEnd_time() {
            return end_time;
        }

        public String getImg_url() {
            return img_url;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jroot) throws JSONException {
            Gson gson = new Gson();
            SplashClientResponse response = gson.fromJson(jroot.toString(), SplashClientResponse.class);
            // If Gson yields null, every field keeps its default, so status stays 0 and
            // isStatusError reports an error.
            if (response != null) {
                this.status = response.status;
                this.end_time = response.end_time;
                this.img_url = response.img_url;
            }
        }

        @Override
        public boolean isStatusError() {
            // Only status 0 is an error here, the reverse of PageConfigResponse; any nonzero
            // status passes.
            return status == 0;
        }
    }


}
