package com.cyrotec.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrotec.app.mass.manager.PushManager;

/**
 * Receives the lines the push socket broadcasts (YmtPushClientManger, extra "command") and hands
 * them to the push dispatch as messages of the YMT push channel.
 */
public class YmtPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.getInstance().processCustomMessage(intent.getStringExtra("command"), PushManager.Channel_YMTPush);
    }
}
