/*
 * Process-wide crash handler. install saves the current default uncaught-exception handler and
 * puts this object in its place. On a crash it clears page logs, uploads the crash log, and then
 * passes the exception to the saved handler, or kills the process when there was none.
 */
package com.cyrotec.app.applicaiton;

import android.content.Context;

import com.cyrotec.app.agent.PageLogManager;
import com.cyrotec.app.util.UploadExceptionUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Singleton; once created, the arguments of later getInstance calls are ignored.
	 */
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private YMTLogger logger;

	public static CrashHandler getInstance(final Context context,
			YMTLogger logger) {
		if (instance == null)
			instance = new CrashHandler(context, logger);

		return instance;
	}

	public void install() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private CrashHandler(Context context, YMTLogger logger) {
		this.context = context;
		this.logger = logger;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// Page logs are cleared and the crash is uploaded before delegating, because the saved
		// handler or killProcess usually ends the process.
		PageLogManager.getInstance().clear();
		UploadExceptionUtils.getInstance().uploadCrashLog(ex, 1);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
		else
			android.os.Process.killProcess(android.os.Process.myPid());
	}

}
