/*
 * Gathers device and screen details, builds a one-off JSON snapshot of device identifiers with
 * root and mock-location flags, and keeps a persistent install id. The id is held in three places:
 * the cached uniqueId field, a KCID value in BaseAppPreferences, and a text file on external
 * storage that holds a kcid line and a backup line. getUniqueId reads the preference and the
 * file's backup line, picks or generates an id, and writes it to whichever store lacks it.
 * writeKcid and writeBackup each rebuild the whole file from the default_prefs raw template and
 * carry over the other stored value. encodeXor and decodeXor are a symmetric pair; encodeXor
 * scrambles the geo/imei/mac string.
 */
package com.cyrotec.app.applicaiton;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.R;
import com.cyrotec.app.util.FileStorageUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Path of the shared file on external storage, computed once at class load; all four
     * backup/kcid read and write methods below use it.
     */
    private static final String PREF_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ymt_pref.txt";
    private static final String DIGEST_ALGORITHM = "SHA";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String SUPERUSER_PACKAGE = "com.noshufou.android.su";
    /**
     * In the template and in the written file, a kcid line is this prefix followed by the value
     * and a backup line is BACKUP_PREFIX followed by the value; the writers only fill template
     * lines that equal a prefix exactly.
     */
    private static final String KCID_PREFIX = "DPP00732JGLSE#=";
    private static final String BACKUP_PREFIX = "backup=";
    /**
     * Size of a freshly generated id before encoding; Base64 of 32 bytes gives a 44-character id.
     */
    private static final int RANDOM_BYTES_LENGTH = 32;

    String releaseVersion;
    String manufacturerName;
    String modelName;
    String deviceName;
    String osVersion;
    String osName;
    String osDescription;
    /**
     * Set by the first getUniqueId call that obtains an id and kept for the object's lifetime.
     */
    String uniqueId;
    String screenInfo;
    Configuration configuration;
    DisplayMetrics displayMetrics;
    /**
     * Per-app heap limit in megabytes from ActivityManager, or 16 when the constructor got no
     * ActivityManager.
     */
    int memoryClass;
    AccountManager accountManager;
    TelephonyManager telephonyManager;
    PackageManager packageManager;
    Resources resources;
    ContentResolver contentResolver;
    BaseAppPreferences preferences;

    /**
     * Returns null when no ContentResolver was supplied, so the JSON snapshot may lack the "e"
     * key.
     */
    private String getAndroidId() {
        return contentResolver != null ? Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) : null;
    }

    /**
     * Reads the ro.serialno system property by reflection on the hidden SystemProperties class;
     * any failure, such as a missing class or method, is printed and gives null.
     */
    private String getSerialNumber() {
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(null, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * 如果文件读不出就返回null
     */
    public String readBackup() {
        // Only the file's last line is examined: the backup is returned when that line starts with
        // BACKUP_PREFIX and has at least one character after it. A bare "backup=" line, a backup
        // line followed by any other line, or an unreadable file gives null.
        String backup = null;

        try {
            File file = new File(PREF_FILE_PATH);
            if (file.canRead()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                String lastLine = null;

                while ((line = br.readLine()) != null)
                    lastLine = line;

                br.close();

                if (lastLine != null) {
                    if (lastLine.startsWith(BACKUP_PREFIX) && lastLine.length() > BACKUP_PREFIX.length()) {
                        backup = lastLine.substring(BACKUP_PREFIX.length());
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return backup;
    }


    /**
     * Scans from the top and returns the text after the first line starting with KCID_PREFIX.
     * Unlike readBackup, a bare prefix line gives an empty string rather than null; a missing or
     * unreadable file gives null.
     */
    public String readKcid() {
        String kcid = null;

        try {
            File file = new File(PREF_FILE_PATH);
            if (file.canRead()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    if (line != null && line.startsWith(KCID_PREFIX)) {
                        kcid = line.substring(KCID_PREFIX.length());

                        break;
                    }
                }

                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        return kcid;
    }

    /**
     * 将kcid写到/sdcard/ymt_pref.txt一行
     */
    public boolean writeKcid(String kcid) {
        // Returns true only when every template line was copied and the streams closed; a missing
        // raw resource or an I/O error gives false.
        boolean success = false;
        BufferedReader br = null;
        BufferedWriter bw = null;

        try {
            File file = new File(PREF_FILE_PATH);
            // The file also holds the backup id: keep it.
            String backup = readBackup();
            br = new BufferedReader(new InputStreamReader(resources.openRawResource(R.raw.default_prefs)));
            // Opening the FileWriter truncates the file, which is why readBackup has to run before
            // this line.
            bw = new BufferedWriter(new FileWriter(file));
            String line;

            // Template lines are copied unchanged except one exactly equal to a prefix, which gets
            // its value appended. With kcid "K" and backup "B", the bare kcid and backup lines
            // become the prefix plus "K" and "backup=B"; with no backup, the backup line stays
            // bare.
            while ((line = br.readLine()) != null) {
                if (line.equals(KCID_PREFIX))
                    line += kcid;
                else if (line.equals(BACKUP_PREFIX) && backup != null)
                    line += backup;
                bw.write(line);
                bw.write("\n");
            }

            bw.flush();
            bw.close();
            br.close();

            success = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On the success path the streams were already closed in the try; these calls release
            // them on the exception paths too.
            FileStorageUtil.closeQuietly(bw);
            FileStorageUtil.closeQuietly(br);
        }

        return success;
    }

    /**
     * Returns the Base64 of the SHA-1 digest of the text's bytes in the platform default charset,
     * or null for null or empty input or an unavailable algorithm or charset. The 20-byte digest
     * always gives 28 characters ending in "=".
     */
    private String sha1Base64(String originalText) {
        if (originalText == null || originalText.length() == 0)                        // Empty string is not accepted
            return null;

        String encodedText = null;

        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);

            md.update(originalText.getBytes());

            byte[] digest = md.digest();

            if (digest != null)
                encodedText = new String(Base64.encode(digest), "ASCII");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedText;
    }

    /**
     * True only if the package named by SUPERUSER_PACKAGE is installed; NameNotFoundException is
     * the normal absent case and becomes false.
     */
    private boolean isSuperUserInstalled() {

        try {
            packageManager.getPackageInfo(SUPERUSER_PACKAGE, 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * False when no ContentResolver was given or the setting is not found.
     */
    private boolean isMockLocationEnabled() {
        boolean mockLocationEnabled = false;

        if (contentResolver != null) {
            try {
                mockLocationEnabled = (Settings.Secure.getInt(contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) == 1);    // Settings value: Allow mock locations (1: on, 0: off)
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        return mockLocationEnabled;
    }

    /**
     * Mirror of writeKcid: the backup is always appended to the bare backup line, while the kcid
     * read from the file, not from preferences, is kept only when one exists. readKcid runs before
     * the FileWriter truncates the file.
     */
    private boolean writeBackup(String backup) {
        boolean success = false;
        BufferedReader br = null;
        BufferedWriter bw = null;

        try {
            File file = new File(PREF_FILE_PATH);
            // The file also holds the kcid: keep it.
            String kcid = readKcid();
            br = new BufferedReader(new InputStreamReader(resources.openRawResource(R.raw.default_prefs)));
            bw = new BufferedWriter(new FileWriter(file));
            String line;

            while ((line = br.readLine()) != null) {
                if (line.equals(BACKUP_PREFIX)) {
                    line += backup;
                } else if (line.equals(KCID_PREFIX) && kcid != null) {
                    line += kcid;
                }
                bw.write(line);
                bw.write("\n");
            }

            bw.flush();
            bw.close();
            br.close();

            success = true;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileStorageUtil.closeQuietly(bw);
            FileStorageUtil.closeQuietly(br);
        }

        return success;
    }

    /**
     * Keys: a hashed line number, b SIM serial, c hashed names of accounts of GOOGLE_ACCOUNT_TYPE,
     * d mock-location flag, e Android id, f superuser flag, g serial number. JSONObject.put with a
     * null value removes the key, so any null result is left out instead of written as null. A
     * JSONException stops filling and the keys added so far are returned.
     */
    public String getDeviceInfoJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (telephonyManager != null) {
                // Phone number and account names leave only as SHA-1/Base64 digests; the SIM
                // serial is sent as is.
                jsonObject.put("a", sha1Base64(telephonyManager.getLine1Number()));
                jsonObject.put("b", telephonyManager.getSimSerialNumber());
            }
            if (accountManager != null) {
                Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

                if (accounts != null) {
                    JSONArray jsonArray = new JSONArray();

                    for (Account account : accounts)
                        jsonArray.put(sha1Base64(account.name));

                    jsonObject.put("c", jsonArray);
                }
            }

            jsonObject.put("d", isMockLocationEnabled());
            jsonObject.put("e", getAndroidId());
            jsonObject.put("f", isSuperUserInstalled());
            jsonObject.put("g", getSerialNumber());
        } catch (JSONException e) {
        }

        // jsonObject is always a JSONObject here, so the instrumentation toString branch is the
        // one taken.
        return jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString();
    }


    /**
     * displayMetrics is dereferenced unconditionally at the end, so it must be non-null here even
     * though the getters allow null. Build values are read once; memoryClass stays 16 when am is
     * null.
     */
    public DeviceInfo(String branchName, Configuration configuration, DisplayMetrics displayMetrics, ActivityManager am, AccountManager accountManager, TelephonyManager telephonyManager, PackageManager packageManager, ContentResolver contentResolver, Resources resources, BaseAppPreferences preferences) {
        this.osName = "Android";
        this.releaseVersion = branchName;
        this.memoryClass = 16;
        this.manufacturerName = Build.MANUFACTURER;
        this.modelName = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.configuration = configuration;
        this.displayMetrics = displayMetrics;
        this.accountManager = accountManager;
        this.telephonyManager = telephonyManager;
        this.packageManager = packageManager;
        this.contentResolver = contentResolver;
        this.resources = resources;
        this.preferences = preferences;
        if (am != null) {
            this.memoryClass = am.getMemoryClass();
        }
        // Registers the screen size with the app as width*height, e.g. "1080*1920".
        BaseYMTApp.getApp().addExtraParameters("screan", displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
    }

    /**
     * Null for null, empty or whitespace-only input; otherwise the value is returned untrimmed.
     */
    public String getReleaseVersion() {
        return releaseVersion != null
                && !releaseVersion.trim().equals("") ? releaseVersion : null;
    }

    public String getModelName() {
        return this.modelName;
    }


    /**
     * Unlike the JSON snapshot, this returns the raw, unhashed number.
     */
    public String getPhoneNumber() {
        return this.telephonyManager != null ? this.telephonyManager.getLine1Number() : null;
    }

    /**
     * Built lazily and cached: manufacturer "M" and model "X1" give "M/X1"; stays null if either
     * part is null.
     */
    public String getDeviceName() {
        if (deviceName == null && manufacturerName != null && modelName != null)
            deviceName = manufacturerName + "/" + modelName;

        return deviceName;
    }

    public int getMemoryClass() {
        return memoryClass;
    }

    /**
     * Picks the id in order: preferences KCID, then the file's backup, then 32 bytes from
     * preferences.generateIV as Base64, and caches it. It then copies the id into whichever of the
     * two stores lacks a value so later calls find it. With KCID "K" and no backup, the file gets
     * "K" and the result is "K-K-K". The local copies are used even if writeBackup fails, so the
     * result is null only when no id could be obtained.
     */
    public String getUniqueId() {
        String backup = readBackup();
        String kcid = preferences.getKCID();
        if (uniqueId == null) {
            if (kcid != null)
                uniqueId = kcid;
            else if (backup != null)
                uniqueId = backup;
            else {
                byte[] bytes = preferences.generateIV(RANDOM_BYTES_LENGTH);

                if (bytes != null)
                    uniqueId = new String(Base64.encode(bytes));
            }
        }

        if (backup == null && uniqueId != null) {
            backup = uniqueId;
            writeBackup(backup);
        }

        if (kcid == null && uniqueId != null) {
            kcid = uniqueId;
            preferences.setKCID(kcid);
        }

        return uniqueId != null && backup != null && kcid != null ? uniqueId + "-" + backup + "-" + kcid : null;
    }

    /**
     * Built lazily and cached, e.g. "Android/9".
     */
    public String getOsVersion() {
        if (osDescription == null && osName != null && osVersion != null)
            osDescription = osName + "/" + osVersion;

        return osDescription;
    }

    /**
     * Fallback when no metrics were supplied; it matches getDensity's fallback of 1, since density
     * is densityDpi / 160.
     */
    public int getDensityDpi() {
        return displayMetrics != null ? displayMetrics.densityDpi : 160;
    }

    public int getScreenLayout() {
        return configuration != null ? configuration.screenLayout : 2;
    }

    public float getDensity() {
        return displayMetrics != null ? displayMetrics.density : 1;
    }

    /**
     * Cached as "width,height/xdpi,ydpi"; dpi values are floats, so 1080x1920 at 420 dpi gives
     * "1080,1920/420.0,420.0". While displayMetrics is null it stays null.
     */
    public String getScreenInfo() {
        if (screenInfo == null && displayMetrics != null) {
            screenInfo = displayMetrics.widthPixels + "," + displayMetrics.heightPixels + "/" + displayMetrics.xdpi + "," + displayMetrics.ydpi;
        }


        return screenInfo;
    }

    /**
     * Any exception, including a missing WifiManager, gives the empty string; a null MAC from
     * WifiInfo is returned as null.
     */
    public String getMacAddress() {
        BaseYMTApp app = BaseYMTApp.getApp();
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
        }

        return mac;
    }

    public String getEncodedDeviceInfo() {
        // The result is the geo text, ";imei=" with the code manager's code, and ";mac=" with the
        // MAC, scrambled as a whole by encodeXor.
        String temp = BaseYMTApp.getApp().getGeo();
        temp += ";imei=" + BaseYMTApp.getApp().codeManager.getCode();
        String mac = getMacAddress();
        // A null MAC is turned into "" so the text ends in ";mac=" rather than ";mac=null".
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        }
        temp += ";mac=" + mac;

        temp = encodeXor(temp);
        return temp;
    }

    /**
     * 用根据key值,一个字节一个字节对明文进行异或运算,实现加密
     */
    public static String encodeXor(String plainStr) {
        // Null or empty input gives "" rather than an encoding of nothing.
        if (TextUtils.isEmpty(plainStr)) {
            return "";
        }

        byte[] plainBytes = plainStr.getBytes();
        // Each byte of the default-charset encoding is XORed with 0x65, then Base64-encoded: "A"
        // (0x41) becomes 0x24, giving "JA==". XOR with the same constant reverses itself, which
        // decodeXor relies on.
        for (int i = 0; i < plainBytes.length; i++) {
            plainBytes[i] ^= 0x65;
        }
        return new String(Base64.encode(plainBytes));
    }

    /**
     * 用根据key值,一个字节一个字节对密文进行异或运算,实现解密
     */
    public static String decodeXor(String encryptedStr) {
        if (TextUtils.isEmpty(encryptedStr)) {
            return "";
        }

        // Reverses encodeXor step by step: "JA==" decodes to 0x24, XOR gives 0x41, and the String
        // is built in the default charset as "A".
        byte[] encryptedBytes = Base64.decode(encryptedStr);
        for (int i = 0; i < encryptedBytes.length; i++) {
            encryptedBytes[i] ^= 0x65;
        }
        return new String(encryptedBytes);
    }


}
