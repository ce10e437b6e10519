package com.cyrotec.app.telephony;

import android.telephony.PhoneStateListener;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.util.HashMap;

/**
 * Listens to the phone's call state while the app is in the foreground and sends each change
 * through the app's NotificationCenter as {@link #CALL_STATE_CHANGED_EVENT}, with the
 * TelephonyManager.CALL_STATE_* value under {@link #CALL_STATE_KEY}.
 */
public class PhoneCallStateNotifier {
    public static final String CALL_STATE_CHANGED_EVENT = "PhoneCallStateNotifierCallStateChangedEvent";
    public static final String CALL_STATE_KEY = "CallState";

    private final SKTelephonyManager telephonyManager;
    private final PhoneStateListener listener;
    private boolean listening = false;

    /**
     * Must be built on a thread with a Looper (the main thread): the listener is called there.
     */
    public PhoneCallStateNotifier(SKTelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
        this.listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put(CALL_STATE_KEY, state);
                BaseYMTApp.getApp().notificationCenter.notifyEvent(CALL_STATE_CHANGED_EVENT, args);
            }
        };
    }

    public void onAppForegrounded() {
        if (!listening) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            listening = true;
        }
    }

    public void onAppBackgrounded() {
        if (listening) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            listening = false;
        }
    }
}
