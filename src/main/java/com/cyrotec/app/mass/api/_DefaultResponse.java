/*
 * Response that keeps only the status from the reply and reports any nonzero status as an error.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认Response
 * 
 */
public class _DefaultResponse implements IAPIResponse {
	private int status;

	@Override
	public IAPIObject commonResponseData() {
		return null;
	}

	@Override
	public void populateUsingJSONObject(JSONObject jsonObject)
			throws JSONException {
		Gson gson = new Gson();
		// Parses into a fresh instance and copies status: a reply without "status" leaves 0, so
		// isStatusError is false, and a null jsonObject throws on toString().
		_DefaultResponse response = gson.fromJson(jsonObject.toString(), _DefaultResponse.class);
		this.status = response.getStatus();
	}

	@Override
	public boolean isStatusError() {
		return status != 0;
	}

	public int getStatus() {
		return status;
	}
}
