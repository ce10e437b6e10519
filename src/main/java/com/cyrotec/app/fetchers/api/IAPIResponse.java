package com.cyrotec.app.fetchers.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response that APIRunnable parses from the server's JSON.
 */
public interface IAPIResponse {
    IAPIObject commonResponseData();

    boolean isStatusError();

    void populateUsingJSONObject(JSONObject jsonObject) throws JSONException;
}
