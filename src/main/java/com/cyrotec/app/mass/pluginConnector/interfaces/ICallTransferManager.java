/*
 * Holds the current dialing and incoming call numbers, and notifies the server of a call with a
 * context, both numbers and a long type.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import android.content.Context;

public interface ICallTransferManager {
    void notifyServer(Context context, String number, String incomingNumber, long type);

    void setDialingNumber(String dialingNumber);

    void setIncomingCallNumber(String number);

    String getDialingNumber();

    String getIncomingCallNumber();
}
