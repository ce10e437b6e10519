/*
 * Request with no post blob whose JSON holds only the fields a subclass declares, because Gson
 * serializes the runtime class; on its own it yields {}.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认Get请求
 * 
 */
public class _DefaultGetRequest implements IAPIRequest {
	@Override
	public JSONObject toJSONObject() throws JSONException {
		Gson gson = new Gson();
		return new JSONObject(gson.toJson(this));
	}

	@Override
	public byte[] getPostBlob() {
		return null;
	}
}
