/*
 * Turns a Throwable into a crash record and hands it both to the app logger and to a local crash
 * file. uploadCrashLog builds a message string and a frame string from the throwable.
 * throwable2Log wraps them in a CrashEntity with the current plugin, plugin info and device data,
 * serializes it to JSON, and logs it as an exception log for YMTAPP or as a crash log otherwise.
 * It then saves the same JSON through FilePersistenceManager. One instance is created lazily by
 * getInstance.
 */
package com.cyrotec.app.util;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.YMTLogFactory;
import com.cyrotec.app.entity.CrashEntity;
import com.cyrotec.app.entity.DeviceEntity;
import com.cyrotec.app.mass.manager.FilePersistenceManager;

/**
 * Exception 工具
 *
 */
public class UploadExceptionUtils {
	private static UploadExceptionUtils mInstance;
	private static final int BASE = 1;//基础服务
	/**
	 * The one-argument uploadCrashLog passes this value; any other serviceType, such as BASE, is
	 * logged through newCrashLog instead.
	 */
	public static final int YMTAPP = 2;//业务层服务

	public static UploadExceptionUtils getInstance() {
		if (mInstance == null) {
			synchronized (UploadExceptionUtils.class) {
				if (mInstance == null) {
					mInstance = new UploadExceptionUtils();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 捕获异常 统一上传落盘
	 *
	 * @param throwable
	 * @param serviceType
	 */
	public void uploadCrashLog(Throwable throwable, int serviceType) {
		// A null throwable still yields a record, with a fixed message and an empty frame string.
		if (throwable == null) {
			throwable2Log("throwable is null", "", serviceType);
			return;
		}

		String cause = throwable.toString();
		String causeChain = "";

		//getCause方法正常返回为null，通过fillInStackTrace方法查看堆栈
		if (throwable.getCause() != null) {
			// When a cause exists, the recorded frames are the cause's, while the message stays
			// the outer throwable's toString().
			causeChain = cause2String(throwable.getCause().getStackTrace());
		} else {
			cause += " ; throwable.getCause() is null";
			//catch异常后已经new了一个新的，所以异常栈需要通过getStackTrace()方法获得
			causeChain = cause2String(throwable.getStackTrace());
			// The throwable's own stack is empty, so fillInStackTrace refills it at this point;
			// the frames recorded then show this method's call site.
			if (TextUtils.isEmpty(causeChain)) {
				//new Throwable().getStackTrace()是空值，不能用
				if (throwable.fillInStackTrace() != null) {
					cause += " ; throwable.getStackTrace() is null";
					causeChain = cause2String(throwable.fillInStackTrace().getStackTrace());
				} else {
					cause += " ; throwable.fillInStackTrace() is null";
				}
			}
		}

		//统一对cause 和 causeChain进行上传并落盘
		throwable2Log(cause, causeChain, serviceType);

	}

	/**
	 * 上传业务层的异常
	 *
	 * @Param YMTAPP
	 */
	public void uploadCrashLog(Throwable throwable) {
		uploadCrashLog(throwable, YMTAPP);
	}

	/**
	 * 获取完整父异常栈信息
	 *
	 * @param e
	 * @return
	 */
	private String cause2String(StackTraceElement[] e) {
		String causeChain = "";
		if (e != null) {
			for (int i = 0; i < e.length; i++) {
				// Each frame becomes Class.method(File:line) followed by a full-width ＄, so two
				// frames give "A.b(A.java:3)＄C.d(C.java:9)＄"; a null or empty array gives "".
				causeChain += e[i].getClassName() + "." + e[i].getMethodName() + "(" + e[i].getFileName() + ":" + e[i].getLineNumber() + ")＄";
			}
		}
		return causeChain;
	}


	/**
	 * 整合异常栈和异常原因
	 *
	 * @param cause
	 * @param causeChain
	 */
	private void throwable2Log(String cause, String causeChain, int serviceType) {
		// Null inputs become "" so the entity fields are never null.
		if (cause == null) {
			cause = "";
		}
		if (causeChain == null) {
			causeChain = "";
		}
		CrashEntity crashEntity = new CrashEntity();
		// crash_cause receives the frame chain and crash_msg receives the message text.
		crashEntity.crash_cause = causeChain;
		crashEntity.crash_msg = cause;
		// The current activity's package; "x.y.activity" is recorded as "x.y", no activity as "".
		Activity activity = BaseYMTApp.getApp().getCurrentActivity();
		crashEntity.current_plugin = activity == null ? "" : activity.getClass().getPackage().getName().replaceAll("\\.activity$", "");
		crashEntity.plugin_info = BaseYMTApp.getApp().getPluginInfo();
		crashEntity.devEntity = new DeviceEntity(BaseYMTApp.getContext());
		Gson gson = new Gson();
		String logText = !(gson instanceof Gson) ? gson.toJson(crashEntity) : NBSGsonInstrumentation.toJson(gson, crashEntity);
		// Both branches log the same JSON text; only the log type chosen from YMTLogFactory
		// differs.
		if (serviceType == YMTAPP) {
			//上传服务器，并落盘
			BaseYMTApp.getApp().getYmtLogger().log(
					YMTLogFactory.newExceptionLog(logText));
		} else {
			//上传服务器，并落盘
			BaseYMTApp.getApp().getYmtLogger().log(
					YMTLogFactory.newCrashLog(logText));
		}
		//保存本地文件
		FilePersistenceManager.saveCrash(logText);
	}
}
