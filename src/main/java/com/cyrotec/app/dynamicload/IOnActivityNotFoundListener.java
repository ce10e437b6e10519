/*
 * Callback that receives an Intent and returns an Intent; PluginHelper.setActivityNotFoundListener
 * hands it to PluginInstrumentation.
 */
package com.cyrotec.app.dynamicload;

import android.content.Intent;

/**
 *
 * Activity未找到的监听器
 **/
public interface IOnActivityNotFoundListener {
    Intent onActivityNotFound(Intent origin);
}
