/*
 * Defines request and response pairs for incremental data sync: product and category data paged by
 * an updated_at timestamp and a size, blacklist and wholesale-market data keyed by a version
 * number, and startup configuration types built on YmtRequest and YmtResponse. The IAPIRequest
 * classes turn themselves into a JSONObject, either built by hand or by serializing their own
 * fields with Gson, and return null from getPostBlob. The IAPIResponse classes fill themselves in
 * populateUsingJSONObject by parsing the JSON text into a temporary instance of their own class
 * and copying status and result over. isStatusError treats any nonzero status as an error.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.entity.BlacklistAccountsUpdateEntity;
import com.cyrotec.app.entity.CategoryProductDBUpdateEntity;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.apiEntity.UpdateConfigStartupEntity;
import com.cyrotec.app.mass.database.entity.WholesaleMarket;
import com.cyrotec.app.mass.manager.PluginManager;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUpdateDataApi {
    /**
     * The keys are written by hand, so "updated_at" and "size" stay fixed even if the fields are
     * renamed; for example, (0, 50) gives {"updated_at":0,"size":50}.
     */
    public static class UpdateProductDBRequest implements IAPIRequest {
        private long updated_at;//序列化
        private int size;//序列化

        public UpdateProductDBRequest(long updated_at, int pagesize) {
            this.updated_at = updated_at;
            this.size = pagesize;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonMap = new JSONObject();
            jsonMap.put("updated_at", updated_at);
            jsonMap.put("size", size);
            return jsonMap;
        }

        @Override
        public byte[] getPostBlob() {
            // Returns null, so this request supplies no byte blob beyond its JSON form.
            return null;
        }
    }

    public static class UpdateFastConfigRequest extends YmtRequest {
    }

    public static class UpdateStartupConfigRequest extends YmtRequest {
        /**
         * This field is filled each time a request object is created, so every construction calls
         * PluginManager.getInstance().makeUpdateRequest().
         */
        UpdateAPI.UpdateRequest updateInfo = PluginManager.getInstance().makeUpdateRequest();
    }

    public static class UpdateStartupConfigResponse extends YmtResponse {
        private UpdateConfigStartupEntity result;

        /**
         * Reads and writes the status field inherited from YmtResponse, while the result entity is
         * held only in this subclass.
         */
        @Override
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public UpdateConfigStartupEntity getResult() {
            return result;
        }

        public void setResult(UpdateConfigStartupEntity result) {
            this.result = result;
        }
    }

    public static class UpdateProductDBResponse implements IAPIResponse {
        /**
         * Because status is a primitive, a response whose JSON has no status key leaves it at 0,
         * and isStatusError then treats it as success.
         */
        private int status;//反序列化
        private List<CategoryProductDBUpdateEntity.ProductDBUpdateEntity> result;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<CategoryProductDBUpdateEntity.ProductDBUpdateEntity> getResult() {
            return result;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            // The JSON text is parsed through NBSGsonInstrumentation into a fresh instance of this
            // class, and then status and result are copied onto this object. Fields that Gson does
            // not find keep their defaults, 0 and null.
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            UpdateProductDBResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, UpdateProductDBResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, UpdateProductDBResponse.class);
            this.status = tmpResponse.status;
            this.result = tmpResponse.result;
        }

        @Override
        public boolean isStatusError() {
            // Any nonzero status, such as 1 or -1, counts as an error; only 0 passes.
            return status != 0;
        }
    }

    /**
     * Built exactly like UpdateProductDBRequest, with the same two hand-written keys.
     */
    public static class UpdateCategoryDBRequest implements IAPIRequest {
        private long updated_at;//序列化
        private int size;//序列化

        public UpdateCategoryDBRequest(long updated_at, int pagesize) {
            this.updated_at = updated_at;
            this.size = pagesize;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonMap = new JSONObject();
            jsonMap.put("updated_at", updated_at);
            jsonMap.put("size", size);
            return jsonMap;
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class UpdateCategoryDBResponse implements IAPIResponse {
        private int status;//反序列化
        /**
         * Holds category entries from CategoryProductDBUpdateEntity, parsed the same way as the
         * product list.
         */
        private List<CategoryProductDBUpdateEntity.CategoryDBUpdateEntity> result;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<CategoryProductDBUpdateEntity.CategoryDBUpdateEntity> getResult() {
            return result;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            UpdateCategoryDBResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, UpdateCategoryDBResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, UpdateCategoryDBResponse.class);
            this.status = tmpResponse.status;
            this.result = tmpResponse.result;
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }
    }

    public static class UpdateBlacklistDBRequest implements IAPIRequest {
        private long version;

        public UpdateBlacklistDBRequest(long version) {
            this.version = version;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            // Gson serializes this object's own fields by name, so the JSON carries a single
            // "version" key, for example {"version":12}.
            Gson gson = new Gson();
            return NBSJSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this));
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class UpdateBlacklistDBResponse implements IAPIResponse {
        private int status;
        /**
         * Stays null when the response JSON has no result array, so callers of getResult must
         * allow for that.
         */
        private ArrayList<BlacklistAccountsUpdateEntity> result;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ArrayList<BlacklistAccountsUpdateEntity> getResult() {
            return result;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            UpdateBlacklistDBResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, UpdateBlacklistDBResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, UpdateBlacklistDBResponse.class);
            this.status = tmpResponse.status;
            this.result = tmpResponse.result;
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }
    }

    public static class UpdateWholesaleMarketRequest implements IAPIRequest {
        private long local_version;

        public UpdateWholesaleMarketRequest(long local_version) {
            this.local_version = local_version;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            // Serialized by field name as in the blacklist request, which gives
            // {"local_version":n}.
            Gson gson = new Gson();
            return NBSJSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this));
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    public static class UpdateWholesaleMarketResponse implements IAPIResponse {
        private int status;
        /**
         * Exposed through getResult as a List; this class has no setter for status or result.
         */
        private ArrayList<WholesaleMarket> result;

        public int getStatus() {
            return status;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject) throws JSONException {
            Gson gson = new Gson();
            String json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((org.json.JSONObject) jsonObject);
            UpdateWholesaleMarketResponse tmpResponse = !(gson instanceof Gson) ? gson.fromJson(json, UpdateWholesaleMarketResponse.class) : NBSGsonInstrumentation.fromJson(gson, json, UpdateWholesaleMarketResponse.class);
            this.status = tmpResponse.status;
            this.result = tmpResponse.result;
        }

        public List<WholesaleMarket> getResult() {
            return result;
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }

        /**
         * An explicit no-argument constructor, which Gson can use when it creates the temporary
         * instance in populateUsingJSONObject.
         */
        public UpdateWholesaleMarketResponse() {
        }
    }
}
