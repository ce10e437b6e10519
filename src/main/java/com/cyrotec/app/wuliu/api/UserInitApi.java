/*
 * Defines the app-launch call. The request sends the optional imei_ex value under the key "code".
 * The response carries a status and a list of products parsed by Gson, and can turn itself back
 * into JSON the same way. Both the response and UserFocusProduct implement Serializable.
 */
package com.cyrotec.app.wuliu.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App启动初始化接口
 */
public class UserInitApi {

    /*请求类*/
    public static class UserAppLaunchedRequest implements IAPIRequest {
        /**
         * JSON key for imei_ex, so the field name and the key sent differ.
         */
        public static final String IMEI_EX = "code";

        public String imei_ex;

        public UserAppLaunchedRequest() {
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jtodo = new JSONObject();
            // imei_ex stays null unless a caller assigns it, in which case the request is the
            // empty object {}.
            if (imei_ex != null) {
                jtodo.put(IMEI_EX, imei_ex);
            }
            return jtodo;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }

    }

    /*返回结果类*/
    public static class UserAppLaunchedResponse implements IAPIResponse, Serializable {

        private static final long serialVersionUID = -2346788299339407103L;
        /**
         * These tags equal the field names Gson maps, status and products.
         */
        public static final String STATUS_TAG = "status";
        public static final String RESULT_TAG = "products";

        private int status;
        private List<UserFocusProduct> products;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jroot) throws JSONException {
            Gson gson = new Gson();
            // jroot must not be null; Gson copies status and products from the parsed temporary.
            UserAppLaunchedResponse response = gson.fromJson(jroot.toString(), UserAppLaunchedResponse.class);
            this.status = response.status;
            this.products = response.products;
        }

        /**
         * Gson skips static fields by default, so only status and products are written, and a null
         * products list is left out.
         */
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            return new JSONObject(gson.toJson(this));
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<UserFocusProduct> getProducts() {
            return products;
        }

        public void setProducts(List<UserFocusProduct> products) {
            this.products = products;
        }

        @Override
        public boolean isStatusError() {
            // Status 0 means success; any other value is an error.
            return status != 0;
        }

    }

    public static class UserFocusProduct implements Serializable {
        private static final long serialVersionUID = -8473828039567981726L;
        /**
         * These tags equal the public field names id and name that Gson fills.
         */
        public static final String ID_TAG = "id";
        public static final String NAME_TAG = "name";

        public int id;
        public String name;

        /**
         * Combines id and name with prime 31. For example, id 5 and a null name give 31 × (31 × 1
         * + 5) + 0 = 1116.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + id;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        /**
         * Equal only when the classes match exactly, the ids match, and the names are both null or
         * equal. This agrees with hashCode, and a subclass instance is never equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            UserFocusProduct other = (UserFocusProduct) obj;
            if (id != other.id)
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }


    }

}
