/*
 * Sticky background service that hosts the push connection and turns Intent actions into calls on
 * the push manager singleton. onCreate gives the manager this service as its context and connects
 * to the default host and port. It also registers an inexact repeating alarm that restarts this
 * service with the wake action every 285 seconds. onStartCommand sends every request to
 * handleIntent. There the wake and keep-alive actions run a heartbeat, write sends a message,
 * set-info stores the heartbeat payload, bind-host connects, and close disconnects.
 * isServiceRunning is a static helper that checks whether a service class is running.
 */
package com.cyrotec.app.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YmtPushService extends Service {
    /**
     * The default host depends on the app's debug flag; a bind-host intent with a host extra can
     * replace it.
     */
    private String host = BaseYMTApp.getApp().isDebug() ? "uctest.host.example" : "imsocket.host.example";
    private int port;
    public static final String ACTION_WRITE_PUSH = "com.cyrotec.app.mass.ACTION_WRITE_PUSH";
    public static final String ACTION_PUSH_KEEP_ALIVE = "com.cyrotec.app.mass.ACTION_PUSH_KEEP_ALIVE";
    public static final String ACTION_PUSH_SET_INFO = "com.cyrotec.app.mass.ACTION_PUSH_SET_INFO";
    public static final String ACTION_BIND_HOST = "com.cyrotec.app.mass.ACTION_BIND_HOST";
    public static final String ACTION_ALARM_WAKE = "com.cyrotec.app.mass.ACTION_ALARM_WAKE";//闹钟唤醒请求
    public static final String ACTION_CLOSE = "com.cyrotec.app.mass.ACTION_CLOSE";

    public static final String EXTRA_HOST = "com.cyrotec.app.mass.EXTRA_HOST";
    public static final String EXTRA_PORT = "com.cyrotec.app.mass.EXTRA_PORT";
    public static final String EXTRA_PUSH_WRITE = "com.cyrotec.app.mass.EXTRA_PUSH_WRITE";
    public static final String EXTRA_HB_INFO = "com.cyrotec.app.mass.EXTRA_HB_INFO";

    public YmtPushService() {
        // debug 与正式环境使用同一端口
        if (BaseYMTApp.getApp().isDebug()) {
        }
        port = 21109;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.f("YmtPushService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.f("YmtPushService onRebind");
        handleIntent(intent);
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.f("YmtPushService onDestroy");
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        // A null intent, which the system passes when it restarts a sticky service, matches no
        // branch. The connect in onCreate covers that restart.
        if (intent != null && ACTION_ALARM_WAKE.equals(intent.getAction())) {
            LogUtil.f(ACTION_ALARM_WAKE);
            LogUtil.f("由闹钟唤醒,@" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            LogUtil.f("执行一次心跳");
            YmtPushClientManger.getInstance().keepAlive();
        } else if (intent != null && ACTION_WRITE_PUSH.equals(intent.getAction())) {
            LogUtil.f(ACTION_WRITE_PUSH);
            String message = intent.getStringExtra(EXTRA_PUSH_WRITE);
            // Empty or missing messages are not sent.
            if (!TextUtils.isEmpty(message)) {
                YmtPushClientManger.getInstance().send(message);
            }
        } else if (intent != null && ACTION_PUSH_KEEP_ALIVE.equals(intent.getAction())) {
            LogUtil.f(ACTION_PUSH_KEEP_ALIVE);
            YmtPushClientManger.getInstance().keepAlive();
        } else if (intent != null && ACTION_PUSH_SET_INFO.equals(intent.getAction())) {
            LogUtil.f(ACTION_PUSH_SET_INFO);
            String heartBeatInfo = intent.getStringExtra(EXTRA_HB_INFO);
            // A missing extra arrives as null and is passed on as it is, which clears the stored
            // payload.
            YmtPushClientManger.getInstance().setHeartBeatInfo(heartBeatInfo);

        } else if (intent != null && ACTION_BIND_HOST.equals(intent.getAction())) {
            LogUtil.f(ACTION_BIND_HOST);
            String host = intent.getStringExtra(EXTRA_HOST);
            // Falls back to the current port when the extra is absent. Example: an intent with no
            // extras leaves host and port unchanged, and connect is called with the defaults.
            int port = intent.getIntExtra(EXTRA_PORT, this.port);
            // The address is replaced only when a host is given and the port is not negative.
            if (!TextUtils.isEmpty(host) && port >= 0) {
                this.host = host;
                this.port = port;
            }
            // Called even without new extras; for the current address, connect reuses the live
            // client.
            YmtPushClientManger.getInstance().connect(this.host, this.port);
        } else if (intent != null && ACTION_CLOSE.equals(intent.getAction())) {
            LogUtil.f(ACTION_CLOSE);
            // Disconnect also stops the retry ladder.
            YmtPushClientManger.getInstance().disconnect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.f("YmtPushService onCreate");
        LogUtil.f("连接服务器");
        YmtPushClientManger.getInstance().setContext(this);
        // The first start command comes right after this, so the bind-host action that follows
        // finds the same address and reuses the connection.
        YmtPushClientManger.getInstance().connect(host, port);
        scheduleAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.f("onStartCommand");
        handleIntent(intent);
        // Asks the system to recreate the service after it is killed; the recreated service starts
        // in onCreate again.
        return START_STICKY;
    }

    private void scheduleAlarm() {
        Intent alaramIntent = new Intent(this, YmtPushService.class);
        alaramIntent.setAction(YmtPushService.ACTION_ALARM_WAKE);
        PendingIntent schedulerIntent = null;
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
            // onCreate, so a new alarm replaces the earlier one instead of adding another.
            schedulerIntent = PendingIntent.getService(this, 0, alaramIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            LogUtil.f("failed to start " + e.toString());
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
        LogUtil.f("注册闹钟以定时唤醒推送服务");
        try {
            // 1000 * 285 ms is 285 seconds, used as both first delay and interval. The
            // elapsed-realtime wakeup type counts time spent asleep and wakes the device; inexact
            // timing lets the system batch alarms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 285, 1000 * 285, schedulerIntent); //统一由285秒唤醒一次
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares each running service's fully qualified class name with className exactly.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        // An empty list returns false at once.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
