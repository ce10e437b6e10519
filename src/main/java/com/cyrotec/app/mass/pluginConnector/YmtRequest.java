package com.cyrotec.app.mass.pluginConnector;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.fetchers.api.IAPIRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plugins' requests: Gson writes the fields of the runtime subclass as the request's
 * parameters, each field name being its key (null fields are left out). There is no post blob.
 */
public class YmtRequest implements IAPIRequest {

    private static Gson mGson = new Gson();

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return NBSJSONObjectInstrumentation.init(NBSGsonInstrumentation.toJson(mGson, this));
    }

    @Override
    public byte[] getPostBlob() {
        return null;
    }
}
