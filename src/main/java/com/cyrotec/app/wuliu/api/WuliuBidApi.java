/*
 * Declares the bid lookup and location upload types, which add only fields and constructors to
 * YmtRequest and YmtResponse.
 */
package com.cyrotec.app.wuliu.api;

import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;

public class WuliuBidApi {

	public static class WuliuBidRequest extends YmtRequest {
	    /**
	     * Package-private and set only through the constructor.
	     */
	    String bid_id;

	    public WuliuBidRequest(String bid_id){
	        this.bid_id = bid_id;
        }
	}

    public static class WuliuBidResponse extends YmtResponse {
		/**
		 * The bid details are all kept as plain strings, including mileage and target_url.
		 */
		public String start_time;
		public String start_location;
		public String end_location;
		public String mileage;
		public String goods_name;
		public String target_url;
	}

	public static class WuliuGeoUploadRequest extends YmtRequest {
		private String app_uid;
		private String latitude;
		private String longitude;

		/**
		 * Stores lat and lng as given, with no parsing or range check.
		 */
		public WuliuGeoUploadRequest(String app_uid, String lat, String lng) {
			this.app_uid = app_uid;
			latitude = lat;
			longitude = lng;
		}
	}

	public static class WuliuUploadResponse extends YmtResponse {
	}
}
