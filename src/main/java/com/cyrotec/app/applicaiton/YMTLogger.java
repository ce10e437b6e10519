package com.cyrotec.app.applicaiton;

import android.content.Context;

import com.cyrotec.app.entity.ConfigEntity;
import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.mass.manager.HttpLogManager;
import com.cyrotec.app.util.INotificationObserver;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides an interface for storing and reading logs
 */
public class YMTLogger implements INotificationObserver {

    AppInfo appInfo;
    List<PersistentLogger> persistentLoggers;
    YMTDiskLogger diskLogger;
    public boolean debug;
    BaseAppPreferences preferences;
    NotificationCenter notificationCenter;
    public boolean quiet = false;

    public YMTLogger(Context context, boolean debug, NotificationCenter notificationCenter, AppInfo appINfo, BaseAppPreferences preferences, ConfigEntity configEntity) {
        this.debug = debug;
        this.notificationCenter = notificationCenter;
        this.appInfo = appINfo;
        this.preferences = preferences;
        persistentLoggers = new ArrayList<PersistentLogger>();
        // configEntity must be non-null. Its domain is handed to the disk logger, which opens its
        // database here.
        diskLogger = new YMTDiskLogger(this, context, configEntity.getDomain());
        // Subscribes to app backgrounding. That event is what triggers uploading in
        // onEvent(String, HashMap).
        notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent");
    }

    public void stopObserving() {
        notificationCenter.removeObserver(this);
    }

    /**
     * Writes a log entry to the disk logger
     */
    public void log(LogEntity log) {
        if (log != null) {
            if (debug) {
                LogUtil.v(YMTLogger.class.getName(), "Client Log: " + log.toString());
            }
            // Writes to SQLite on the calling thread. Entries are not uploaded until the app goes
            // to the background.
            diskLogger.addLog(log);
        }
    }

    /**
     * Counts the active sessions.
     */
    public int sessionCount;

    /**
     * The maximum time between background and foreground that we would consider
     * it happening in the same logger session.
     */
    private static long sessionTimeout = 5 * 60 * 1000;

    /**
     * Marks the end of an active session.
     */
    public void endSession(final Context context) {
        sessionCount -= 1;
    }

    /**
     * Logs an event for the current session.
     * <p/>
     * event 事件ID
     */
    public void onEvent(final String event) {

        // Events outside a startSession/endSession pair are only reported as errors and are not
        // logged.
        if (sessionCount <= 0) {
            LogUtil.e(YMTLogger.class.getName(), "No session for event: " + event);
            return;
        }
        if (quiet)
            return;
        LogUtil.d(YMTLogger.class.getName(), event + " (no params)");
    }

    /**
     * Logs an event with parameters for the current session.
     *
     * @param event      event識別ID
     * @param parameters 相關附加訊息
     */
    public void logEventWithParams(final String event, final Map parameters) {

        if (sessionCount <= 0) {
            LogUtil.e(YMTLogger.class.getName(), "No session for event: " + event);
            return;
        }
        if (quiet)
            return;
        LogUtil.d(YMTLogger.class.getName(), event + " " + parameters.toString());
    }


    /**
     * Marks the start of a logger session.
     */
    public void startSession(final Context context, String activityName) {
        sessionCount += 1;
    }

    /**
     * Responds to the app going to the background by sending the pending logs
     */
    @Override
    public void onEvent(String key, HashMap<String, Object> info) {
        // On backgrounding, network logs are cached on their own thread. Meanwhile, the events
        // held by every registered persistent logger are handed to the disk logger. Its persist
        // thread then uploads them together with the stored rows.
        if (key == "AppActivityManagerAppBackgroundedEvent") {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpLogManager.getInstance().cachekNetworkLog();
                }
            }.start();
            // Enqueue all pending logs from memory
            ArrayList<LogEntity> logEntities = new ArrayList<LogEntity>();
            for (PersistentLogger persistentLogger : persistentLoggers) {
                List<Object> events = persistentLogger.getEvents();
                if (events != null) {
                    for (Object log : events) {
                        // Every object returned by getEvents must be a LogEntity, or this cast
                        // throws.
                        logEntities.add((LogEntity) log);
                    }
                }
            }
            diskLogger.enqueueLogs(logEntities);// 发送所有日志
        }
    }

    public void registerPersistentLogger(PersistentLogger persistentLogger) {
        // Registering the same logger twice has no effect, so its events are not collected twice.
        if (!persistentLoggers.contains(persistentLogger))
            persistentLoggers.add(persistentLogger);
    }

    public void unregisterPersistentLogger(PersistentLogger persistentLogger) {
        persistentLoggers.remove(persistentLogger);
    }

}
