/*
 * Stand-in for the Tencent QQ share SDK (not served by any registry): it keeps the share
 * bundles it is handed, so a run can read them back, and answers the QQ activity result
 * (request codes 10103 and 10104) to the listener: RESULT_OK completes, RESULT_CANCELED
 * cancels, anything else is an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    private final String appId;
    private final Context context;
    private final List<Bundle> sharedBundles = new ArrayList<Bundle>();

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sharedBundles.add(new Bundle(params));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        sharedBundles.add(new Bundle(params));
    }

    /**
     * The bundles handed to shareToQQ and shareToQzone, in order.
     */
    public List<Bundle> getSharedBundles() {
        return sharedBundles;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 10103 && requestCode != 10104) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "share failed", null));
        }
        return true;
    }
}
