/*
 * Opens the dialer with a number filled in, retrying once and showing a toast if that also fails,
 * and opens the SMS compose screen with a message body.
 */
package com.cyrotec.app.mass.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyrotec.app.util.ToastUtil;

public class CallPhoneUtil {
    /**
     * 拨打电话
     */
    public static void call(Context context, String num) {
        try {
            // ACTION_DIAL only shows the number; the user still places the call.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + num));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // A second failure reaches the outer catch and shows the toast.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtil.show("拨打电话出错，请稍后再试");
        }
    }

    /**
     * 开启发信息页面
     */
    public static void doSendSMSTo(Context context, String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        // There is no catch here, so a failure to start the activity propagates to the caller.
        context.startActivity(intent);
    }
}
