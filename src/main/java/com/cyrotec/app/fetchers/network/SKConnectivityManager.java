/*
 * Reports whether the device has a connected active network through the injected
 * ConnectivityManager; a null manager or no active network gives false.
 */
package com.cyrotec.app.fetchers.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SKConnectivityManager {
    private ConnectivityManager connectivityManager;

    public SKConnectivityManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public boolean isNetworkConnected() {
        boolean connectedFlag = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connectedFlag = true;
            }
        }
        return connectedFlag;
    }
}
