/*
 * Single-method callback that takes a Throwable and answers with a boolean;
 * PluginHelper.setCrashHandler hands it to PluginInstrumentation.
 */
package com.cyrotec.app.dynamicload;

/**
 *
 * 捕获异常
 **/
public interface ICrashHandler {
    boolean handleException(Throwable ex);
}
