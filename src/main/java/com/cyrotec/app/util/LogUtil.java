package com.cyrotec.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * log输出
 * 
 */
public class LogUtil {
	/**
	 * Defaults to VERBOSE so d, i, w, e and v all print until init raises the threshold.
	 */
	public static int loglevel = Log.VERBOSE;

	public static void init(int loglevel) {
		LogUtil.loglevel = loglevel;
	}

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		// A message prints when the threshold is at or below its level; init(Log.WARN) keeps w and
		// e but drops v, d and i.
		if (loglevel <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send an INFO log message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (loglevel <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Send a WARN log message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (loglevel <= Log.WARN) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Send an ERROR log message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (loglevel <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Send a VERBOSE log message.
	 * 
	 * @param tag
	 * 
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (loglevel <= Log.VERBOSE) {
			Log.v(tag, msg);
		}
	}

	/**
	 * This and the other single-tag helpers ignore loglevel and print only while the app reports
	 * debug.
	 */
	public static void ymt(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("ymt_log", msg);
	}

	/**
	 * 输出到SD卡中
	 * 
	 * @param fileName
	 * @param text
	 * @throws Exception
	 */
	public static void saveToSDCard(String fileName, String text) throws Exception {
		// Writes at the external storage root and replaces any file already there; the bytes use
		// the platform default charset.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		FileOutputStream fout = new FileOutputStream(file);
		try {
			byte[] bytes = text.getBytes();
			fout.write(bytes);
		} finally {
			fout.close();
		}
	}

	public static void s(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_alpha", msg);
	}

	/**
	 * The tag carries the version name, which becomes an empty suffix when the lookup fails.
	 */
	public static void s_v3_2(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_alpha_" +getVersionName(), msg);
	}

	public static void s(Class clazz, String str) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_alpha", clazz.getSimpleName() + str);
	}

	public static void f(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_bravo", msg);
	}
	public static void wmx(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_charlie", msg);
	}
	public static void j(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_delta", msg);
	}

	public static void h(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_echo", msg);
	}

	public static void ld(String msg) {
		if (BaseYMTApp.getApp().isDebug())
			Log.i("dev_foxtrot", msg);
	}

	public static void net(String msg) {
		// Null messages are dropped before the debug check.
		if(msg == null){
			return;
		}
		if (BaseYMTApp.getApp().isDebug())
			Log.i("ymtNet", msg);
	}

	public static void wutl(String msg) {
		if(BaseYMTApp.getApp().isDebug())
			Log.i("dev_golf", msg);
	}

	public static void ljq(String msg) {
		if(BaseYMTApp.getApp().isDebug())
			Log.i("dev_hotel", msg);
	}

	public static void lixf(String msg) {
		if(BaseYMTApp.getApp().isDebug())
			Log.i("dev_india", msg);
	}

	public static void lvjl(String msg) {
		if(BaseYMTApp.getApp().isDebug())
			Log.i("dev_juliet", msg);
	}
	/**
	 * Returns an empty string when the package cannot be found, so callers always get the fallback
	 * rather than an exception.
	 */
	public static  String getVersionName() {
		String versionName = "";
		try {
			Context context= BaseYMTApp.getContext();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
