/*
 * Asks the server whether the installed version must be updated. The request body is an empty JSON
 * object, and the response reads status and is_forced.
 */
package com.cyrotec.app.entityApi;

import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManagementApi {
	public static class IsVersionForcedUpdateNeededRequest implements
			IAPIRequest {
		@Override
		public JSONObject toJSONObject() throws JSONException {
			JSONObject jsonObject = new JSONObject();
			return jsonObject;
		}

		@Override
		public byte[] getPostBlob() {
			return null;
		}
	}

	public static class IsVersionForcedUpdateNeededResponse implements
			IAPIResponse {

		@Override
		public IAPIObject commonResponseData() {
			return null;
		}

		private int status;
		private int isForced;

		public int getStatus() {
			return status;
		}

		/**
		 * True only when is_forced is exactly 1; a missing key leaves 0 and gives false.
		 */
		public boolean isForcedUpdateNeeded() {
			return isForced == 1;
		}


		@Override
		public void populateUsingJSONObject(JSONObject jsonObject)
				throws JSONException {
			// Unlike optInt, getInt throws JSONException when a present value cannot be read as a
			// number, for example "yes".
			if (jsonObject.has("status")) {
				status = jsonObject.getInt("status");
			}
			if (jsonObject.has("is_forced")) {
				isForced = jsonObject.getInt("is_forced");
			}
		}

		@Override
		public boolean isStatusError() {
			return false;
		}


	}
}
