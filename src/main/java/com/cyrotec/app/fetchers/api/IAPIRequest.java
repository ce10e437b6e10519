package com.cyrotec.app.fetchers.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that APIManager sends: its parameters as JSON, or a raw body for uploads.
 */
public interface IAPIRequest {
    JSONObject toJSONObject() throws JSONException;

    byte[] getPostBlob();
}
