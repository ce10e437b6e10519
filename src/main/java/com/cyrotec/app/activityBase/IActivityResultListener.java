package com.cyrotec.app.activityBase;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the results that an IAppActivity gets in onActivityResult.
 */
public interface IActivityResultListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
