/*
 * Collects network request statistics for upload: the successful and failed HttpLogEntity records,
 * a start and stop time, and per-stage timing counters for successes. It also groups failures by
 * error category and holds the network type, the request count and the success and error
 * percentages. Every list and counter is created along with the instance, so callers can add to
 * them directly. toString gives a one-line summary followed by per-stage details.
 */
package com.cyrotec.app.entity;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkUpLoadEntity {

	public List<HttpLogEntity> succNetwork = new ArrayList<>();
	public List<HttpLogEntity> errorNetwork = new ArrayList<>();

	public long startTime;
	public long stopTime;

	//成功场景下请求各阶段的耗时
	public static class SuccInfo {
		public BaseCount buildNetwork = new BaseCount();
		public BaseCount buildRequest = new BaseCount();
		public BaseCount connection = new BaseCount();
		public BaseCount getResponse = new BaseCount();
		public BaseCount handlerResponse = new BaseCount();
		public BaseCount fillView = new BaseCount();
		public BaseCount total = new BaseCount();
	}

	public SuccInfo succInfo = new SuccInfo();

	public static class ErrorInfo {

		//无法解析主机
		public List<BaseInfo> unknownhost = new ArrayList<>();

		//连接错误
		public List<BaseInfo> connect = new ArrayList<>();

		//连接超时
		public List<BaseInfo> time_out = new ArrayList<>();

		//请求类超时
		public List<BaseInfo> requset = new ArrayList<>();

		//协议错误
		public List<BaseInfo> protocol = new ArrayList<>();

		//无网络/网络切换中断
		public List<BaseInfo> no_network = new ArrayList<>();

		public List<BaseInfo> unknown = new ArrayList<>();
	}

	public ErrorInfo errorInfo = new ErrorInfo();

	/**
	 * Read once when the instance is created, so it reflects the network type at that moment.
	 */
	public String netState = NetUtil.getNetWorkTypeString(BaseYMTApp.getContext());

	//总请求数
	public int requestCount;

	//成功 百分比
	public Double succPercent;

	//error 百分比
	public Double errorPercent;

	@Override
	public String toString() {
		// N is the connection average plus the response-fetch average, and L is the rest of the
		// total average. For example, a total of 300, a connection of 80 and a response of 120
		// give N:L = 200:100.
		return  succNetwork == null ? "succNetwork is null" :
				(this.netState + " count:" + this.requestCount + " sp:" + this.succPercent + " ep:" + this.errorPercent
						+ " total:" + this.succInfo.total.avg
						+ " N:L = " + (this.succInfo.connection.avg + this.succInfo.getResponse.avg) + ":" + (this.succInfo.total.avg - this.succInfo.connection.avg - this.succInfo.getResponse.avg)
						+ "\r\n" + "buildNetwork:" + this.succInfo.buildNetwork.toString() + " buildRequest:" + this.succInfo.buildRequest.toString() + " connection:" + this.succInfo.connection.toString()
						+ " getResponse:" + this.succInfo.getResponse.toString() + " handlerResponse:" + this.succInfo.handlerResponse.toString() + " fillView:" + this.succInfo.fillView.toString());
	}
}
