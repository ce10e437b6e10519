package com.cyrotec.app.applicaiton;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * The app's name and version, and the two keys the app shares with its API server.
 */
public class AppInfo {
    /**
     * HMAC key of the requests whose api entity has authenticationType 2 (app authentication).
     * The API server checks their mac with the same key.
     */
    public static final String APP_KEY = "cyrotec-wuliu-app-hmac-key";
    /**
     * AES key (16 bytes) with which the server encrypts the session key it hands out as
     * secure_info; UserAccount decrypts it with the same key.
     */
    public static final String SECURE_INFO_KEY = "cyrotec.wuliu.16";

    private final String appName;
    private final String versionName;
    private final int versionCode;
    private final String extendedVersion;

    public AppInfo(String appName, String versionName, int versionCode, String extendedVersion) {
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.extendedVersion = extendedVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The version signed into an AuthenticatedRequest's mac: the version name, as sent in "ver".
     */
    public String getAppVersion() {
        return versionName;
    }

    /**
     * The version signed into a PayAuthenticatedRequest's mac: the version code, as sent in
     * "vCode".
     */
    public int getAppCode() {
        return versionCode;
    }

    /**
     * The version name followed by the extended version, e.g. "V1.0.0.beta2".
     */
    public String getAppFullVersion() {
        return TextUtils.isEmpty(extendedVersion) ? versionName : versionName + "." + extendedVersion;
    }

    /**
     * The version name without a build suffix after '-' or '_', e.g. "V1.0.0" for "V1.0.0-debug".
     */
    public String getReleaseVersionName() {
        return versionName == null ? null : versionName.split("[-_]", 2)[0];
    }

    public byte[] getAppKey() {
        return APP_KEY.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The AES key of secure_info, SECURE_INFO_KEY's 16 bytes.
     */
    public byte[] f() {
        return SECURE_INFO_KEY.getBytes(StandardCharsets.UTF_8);
    }
}
