/*
 * Builds LogEntity records for the app logger, each kind under a fixed tag ("appcrash",
 * "appException", "appNetwork", "event" and "page_event") or under a caller-given tag for API and
 * plain logs. Event builders look up the current fragment name, falling back to the activity name.
 * Page builders reduce a full class name to its simple name. Event and page builders embed a JSON
 * text payload and the creation time.
 */
package com.cyrotec.app.applicaiton;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YMTLogFactory {
	/**
	 * API log builders pass the request and extra details straight to the matching LogEntity
	 * constructor.
	 */
	public static LogEntity newApiLog(String tag, IAPIRequest request,
									   int statusCode) {
		LogEntity log = new LogEntity(tag, request, statusCode);
		return log;
	}
	
	public static LogEntity newApiLogWithResult(String tag, IAPIRequest request, String module, String responseJson) {
		LogEntity log = new LogEntity(tag, request, module, responseJson);
		return log;
	}
	
	public static LogEntity newApiLogWithMessage(String tag, IAPIRequest request, String message) {
		LogEntity log = new LogEntity(tag, request, message);
		return log;
	}

	public static LogEntity newLog(String tag) {
		LogEntity log = new LogEntity(tag);
		return log;
	}

	/**
	 * Crash, exception and network logs share the two-argument constructor and differ only in
	 * their fixed tag.
	 */
	public static LogEntity newCrashLog(String crashInfo) {
		LogEntity log = new LogEntity("appcrash", crashInfo);
		return log;
	}

	public static LogEntity newExceptionLog(String exceptionInfo) {
		LogEntity log = new LogEntity("appException", exceptionInfo);
		return log;
	}

	public static LogEntity newNetworkLog(String networkInfo) {
		LogEntity log = new LogEntity("appNetwork", networkInfo);
		return log;
	}

	/**
	 * 上传点击埋点数据
	 * @param event_id 点击事件
	 */
	public static LogEntity newClickEventLog(String event_id) {
		// ref stays empty when there is no app instance. An empty fragment name falls back to the
		// current activity name.
		String ref = "";
		if(BaseYMTApp.getApp()!=null) {
			ref = BaseYMTApp.getApp().getCurrentFragmentName();
			if(TextUtils.isEmpty(ref)) {
				ref = BaseYMTApp.getApp().getCurrentActivityName();
			}
			LogUtil.wmx("ClickEventLog:"+ref);
		}
		// The payload is built by concatenation: event_id "buy" and ref "HomeFragment" give
		// {"event_id":"buy", "ref":"HomeFragment" }. event_id is also passed as its own argument.
		LogEntity log = new LogEntity("event", null, null, null, event_id, "{\"event_id\":\""+event_id+"\", \"ref\":\""+ref+"\" }",System.currentTimeMillis());
		return log;
	}
	/**
	 * 上传点击埋点数据
	 * @param event_id 点击事件
	 */
	public static LogEntity newEventLog(String event_id,HashMap<String,String> event_var) {
		String ref = "";
		if(BaseYMTApp.getApp()!=null) {
			ref = BaseYMTApp.getApp().getCurrentFragmentName();
			if(TextUtils.isEmpty(ref)) {
				ref = BaseYMTApp.getApp().getCurrentActivityName();
			}
		}
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			// Every map entry is copied as a string value. event_id is put last, so it replaces
			// any event_id key the map carries. On JSONException, keys put before the failure
			// remain.
			for (String key : event_var.keySet()) {
				jsonObject.put(key,event_var.get(key));
			}
			// 这个是保留字段，key固定
			jsonObject.put("event_id",event_id);
		} catch (JSONException e) {
			//Ignore
		}
		LogEntity log = new LogEntity("event", null, null, null, event_id, NBSJSONObjectInstrumentation.toString(jsonObject), System.currentTimeMillis());
		return log;
	}
	/**
	 * 上传页面驻留埋点数据
	 * @param page_name 页面名称
	 * @param duration 页面停留时长
	 */
	public static LogEntity newPageEventLog(String page_name, int duration) {
		// Returns null for a null or empty page_name; YMTLogger.log ignores null entries.
		LogEntity log = null;
		if(!TextUtils.isEmpty(page_name)) {
			// 以页面简称来标识页面
			String refClassName = page_name;
			// For "com.app.ui.HomeActivity" the last dot is at index 10, so the name becomes
			// "HomeActivity". A name ending in a dot yields an empty string.
			if (page_name.contains(".")) {
				// 解析出简单页面类名
				int pos = page_name.lastIndexOf(".");
				refClassName = page_name.substring(pos + 1);
			}

			// duration is written as a bare JSON number, while page_name keeps the full name
			// given.
			log = new LogEntity("page_event", null, null, null, refClassName, "{\"page_name\":\"" + page_name + "\", \"duration\":"+duration+"}",System.currentTimeMillis());
		}
		return log;
	}
	/**
	 * 上传页面驻留埋点数据
	 * @param page_name 页面名称
	 * @param durationDate 页面停留时间(ms)
	 */
	public static LogEntity newPageDurationLog(String page_name, long durationDate) {
		// Builds the same record as newPageEventLog, under the same tag, but takes a millisecond
		// duration as a long, so it can exceed the int range.
		LogEntity log = null;
		if(!TextUtils.isEmpty(page_name)) {
			// 以页面简称来标识页面
			String refClassName = page_name;
			if (page_name.contains(".")) {
				// 解析出简单页面类名
				int pos = page_name.lastIndexOf(".");
				refClassName = page_name.substring(pos + 1);
			}

			log = new LogEntity("page_event", null, null, null, refClassName, "{\"page_name\":\"" + page_name + "\", \"duration\":"+durationDate+"}",System.currentTimeMillis());
		}
		return log;
	}
}
