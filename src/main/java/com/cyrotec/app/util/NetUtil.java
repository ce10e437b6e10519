/*
 * Turns the device's active network into small integer codes or a text label, for two different
 * questions: what kind of link it is, and how fast a class it belongs to. Each public method first
 * calls getActiveNetwork, which turns a missing context, a missing service, no network or a
 * network that is not yet connected into null. It then maps the transport type, and for mobile
 * links the subtype, to a code. The class holds no state.
 */
package com.cyrotec.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the active network from ConnectivityManager.
 */
public class NetUtil {
    /**
     * Speed-class codes returned by getNetWorkType; these overlap the link-kind codes below, so 3
     * means 4G here but Ethernet there, and a caller must know which method produced a value.
     */
    private static final int NONE = 0;
    private static final int MOBILE_2G = 1;
    private static final int MOBILE_3G = 2;
    private static final int MOBILE_4G = 3;
    private static final int WIFI = 4;

    private static final int STATE_ETHERNET = 3;
    private static final int STATE_WIFI = 4;
    private static final int STATE_MOBILE = 5;

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but is still connecting or has dropped reports as no network.
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * The kind of link: 0 none, 3 Ethernet, 4 Wi-Fi, 5 mobile (any generation).
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return STATE_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return STATE_ETHERNET;
            // Every type other than Wi-Fi and Ethernet, not only cellular, lands here as mobile.
            default:
                return STATE_MOBILE;
        }
    }

    /**
     * The speed class of the link: 0 none, 1 2G, 2 3G, 3 4G or newer, 4 Wi-Fi or Ethernet. A
     * mobile link of unknown generation counts as 2G.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return NONE;
        }
        int type = info.getType();
        // Ethernet shares the Wi-Fi speed class, so it never reaches the subtype switch.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return MOBILE_4G;
            default:
                return MOBILE_2G;
        }
    }

    /**
     * getNetWorkType as text: "none", "2g", "3g", "4g" or "wifi".
     */
    public static String getNetWorkTypeString(Context context) {
        // Ethernet yields code 4 from getNetWorkType, so this returns "wifi" for it; an unexpected
        // code falls to "none".
        switch (getNetWorkType(context)) {
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case WIFI:
                return "wifi";
            default:
                return "none";
        }
    }
}
