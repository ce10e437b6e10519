package com.cyrotec.app.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Wraps the system TelephonyManager, which is null on devices without telephony; calls are then
 * ignored.
 */
public class SKTelephonyManager {

    private final TelephonyManager telephonyManager;

    public SKTelephonyManager(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    /**
     * Registers the listener for the given PhoneStateListener.LISTEN_* events; LISTEN_NONE
     * unregisters it.
     */
    public void listen(PhoneStateListener listener, int events) {
        if (telephonyManager != null) {
            telephonyManager.listen(listener, events);
        }
    }
}
