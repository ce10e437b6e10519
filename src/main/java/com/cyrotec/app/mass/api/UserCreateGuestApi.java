/*
 * Request and response for creating an anonymous user. The request writes channel, device code and
 * IMEI to JSON and sends no post blob. The response reads status, user id, an encoded session key
 * and channel from the reply, and any nonzero status counts as an error.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取匿名用户
 */
public class UserCreateGuestApi {

	public static class UserCreateGuestRequest implements IAPIRequest {

		private String channel;

		/**
		 * Filled through setDeviceId, so the device id goes out under the JSON key "code".
		 */
		private String code;

		private String imei;

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getDeviceId() {
			return code;
		}

		public void setDeviceId(String deviceId) {
			this.code = deviceId;
		}

		public void setIMEI(String imei) {
			this.imei = imei;
		}

		@Override
		public JSONObject toJSONObject() throws JSONException {
			Gson gson = new Gson();
			// Serializes with the declared class, giving the keys channel, code and imei; Gson
			// leaves out null fields by default.
			return new JSONObject(gson.toJson(this, UserCreateGuestRequest.class));
		}

		@Override
		public byte[] getPostBlob() {
			return null;
		}
	}

	public static class UserCreateGuestResponse implements IAPIResponse {
		/**
		 * Reply keys: USER_ID maps "app_uid" onto userId, and SESSION_KEY_BASE64_ENC maps
		 * "secure_info" onto sessionKeyBase64Enc.
		 */
		public static final String CHANNEL = "channel";
		public static final String STATUS = "status";
		public static final String USER_ID = "app_uid";
		public static final String SESSION_KEY_BASE64_ENC = "secure_info";
		private int status;
		private String userId;
		private String sessionKeyBase64Enc;
		private String channel;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getUserId() {
			return userId;
		}

		public String getSessionKeyBase64Enc() {
			return sessionKeyBase64Enc;
		}

		public String getChannel() {
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}

		@Override
		public IAPIObject commonResponseData() {
			return null;
		}

		@Override
		public void populateUsingJSONObject(JSONObject jsonObject)
				throws JSONException {
			// Each key is read only if present, so an absent key keeps the field's earlier value;
			// getInt throws JSONException when the value is not numeric.
			if (jsonObject.has(STATUS)) {
				this.status = Integer.valueOf(jsonObject.getInt(STATUS));
			}
			if (jsonObject.has(USER_ID)) {
				this.userId = jsonObject.getString(USER_ID);
			}
			if (jsonObject.has(SESSION_KEY_BASE64_ENC)) {
				// Stored as the raw string, with no decoding here.
				this.sessionKeyBase64Enc = jsonObject.getString(SESSION_KEY_BASE64_ENC);
			}
			if (jsonObject.has(CHANNEL)) {
				this.channel = jsonObject.getString(CHANNEL);
			}
		}

		@Override
		public boolean isStatusError() {
			return status != 0;
		}
	}
}
