/*
 * Records millisecond timestamps for the stages of one network request and turns them into
 * per-stage durations. Callers set start, step1 to step5 and stop, then call toStringLog, which
 * fills the time array in stage order and logs a line through LogUtil.net. Equality and hashing
 * depend only on absUrl, so one URL maps to one entry in a set or map.
 */
package com.cyrotec.app.entity;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLog {
	public long start;
	public long step1;
	public long step2;
	public long step3;
	public long step4;
	public long step5;
	public long stop;
	public String absUrl = ""; // 网络请求链接
	/**
	 * Slots 0 to 5 hold the six consecutive stage gaps and slot 6 the start-to-stop total, all in
	 * milliseconds.
	 */
	public int time[] = new int[7];

	public TimeLog() {
		super();
	}

	public TimeLog(String absUrl) {
		super();
		this.absUrl = absUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TimeLog timeLog = (TimeLog) o;

		return absUrl.equals(timeLog.absUrl);

	}

	@Override
	public int hashCode() {
		return absUrl.hashCode();
	}

	public void toStringLog() {
		boolean isDebug = BaseYMTApp.getApp().isDebug();
		int buildNetWorkTime = 0;
		int buildRequestTime = 0;
		int connectionTime = 0;
		int getResponseTime = 0;
		int handlerResponseTime = 0;
		int fillViewTime = 0;
		int totalTime = 0;
		StringBuffer sb = new StringBuffer();

		// A stage is measured only when its own stamp and every earlier stamp are positive, and
		// the first zero stamp ends the chain, leaving later slots as they were. For example,
		// start 1000, step1 1040 and step2 0 give time[0] = 40 and nothing else.
		if (start > 0 && step1 > 0) {
			buildNetWorkTime = (int) (step1 - start);
			time[0] = buildNetWorkTime;
			if (isDebug) {
				sb.append("\t").append(absUrl).append("\r\n").append("\tbuildNetWork:").append(buildNetWorkTime).append("毫秒	");
			}
			if (step2 > 0) {
				buildRequestTime = (int) (step2 - step1);
				time[1] = buildRequestTime;
				if (isDebug) {
					sb.append("buildRequset:").append(buildRequestTime).append("毫秒	");
				}
				if (step3 > 0) {
					connectionTime = (int) (step3 - step2);
					time[2] = connectionTime;
					if (isDebug) {
						sb.append("connection:").append(connectionTime).append("毫秒	");
					}
					if (step4 > 0) {
						getResponseTime = (int) (step4 - step3);
						time[3] = getResponseTime;
						if (isDebug) {
							sb.append("getResponse:").append(getResponseTime).append("毫秒	");
						}
						if (step5 > 0) {
							handlerResponseTime = (int) (step5 - step4);
							time[4] = handlerResponseTime;
							if (isDebug) {
								sb.append("handlerResponse:").append(handlerResponseTime).append("毫秒	");
							}
							if (stop > 0) {
								fillViewTime = (int) (stop - step5);
								time[5] = fillViewTime;
								totalTime = (int) (stop - start);
								time[6] = totalTime;
								if (isDebug) {
									sb.append("fillView:").append(fillViewTime).append("毫秒	");
									sb.append("总用时:").append(stop - start).append("毫秒	");
									sb.append(" 	\n").append(format(start)).append(" ---- ").append(format(step1)).append(" -- ").append(format(step2)).append(" -- ").append(format(step3));
								}
							}
						}
					}
				}
			}
		}
		// Runs whether or not debug is on, so outside debug builds an empty string is logged.
		LogUtil.net("" + sb.toString());
	}

	private String format(long time) {
		// Treats the value as epoch milliseconds and shows it to the second.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date(time));
	}
}
