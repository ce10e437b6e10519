/*
 * Posts a status bar notification that shows the given text under the app name, vibrates and
 * flashes the lights, plays a custom sound only when PushManager allows it, launches the given
 * Intent as an activity when tapped, and clears itself after the tap.
 */
package com.cyrotec.app.mass.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;

public class YmtNotificationMgr {

    private static YmtNotificationMgr instance;

    private YmtNotificationMgr() {
    }

    public static YmtNotificationMgr getInstance() {
        if (instance == null) {
            instance = new YmtNotificationMgr();
        }
        return instance;
    }

    /**
     * 显示通知,通知栏点开后执行intent中的动作.
     */
    public void notify(String content, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) BaseYMTApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = null;
        // A null ticker text means nothing scrolls in the status bar; only the expanded entry
        // shows content.
        Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        if (PushManager.getInstance().shouldBing()) {
            notification.sound = Uri.parse("android.resource://" + BaseYMTApp.getContext().getPackageName() + "/" + R.raw.sms_received);
        }
        // The defaults leave out DEFAULT_SOUND, so the custom sound set above is kept rather than
        // replaced by the system sound.
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent with an equal
        // intent is cancelled and rebuilt, so the newest extras are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(BaseYMTApp.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(BaseYMTApp.getContext(), BaseYMTApp.getContext().getText(R.string.app_name), content, contentIntent);
        // The id is the current time in seconds, so two calls within the same second share an id
        // and the second notification replaces the first.
        notificationManager.notify((int) (System.currentTimeMillis() / 1000), notification);
    }
}
