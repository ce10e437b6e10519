package com.cyrotec.app.fetchers.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that reads itself from JSON and writes itself back.
 */
public interface IAPIObject {
    void populateUsingJSONObject(JSONObject jsonObject) throws JSONException;

    JSONObject toJSONObject() throws JSONException;
}
