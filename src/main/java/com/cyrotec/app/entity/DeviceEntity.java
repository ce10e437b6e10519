package com.cyrotec.app.entity;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cyrotec.app.util.NetUtil;

/**
 * The device a crash happened on, taken when the crash is logged. It keeps plain values only, so
 * Gson can write it into the crash log.
 */
public class DeviceEntity {
    public String manufacturer;
    public String model;
    public String os_version;
    public int sdk_int;
    public String screen;
    public String net_type;
    public String app_version;

    public DeviceEntity(Context context) {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        sdk_int = Build.VERSION.SDK_INT;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screen = dm.widthPixels + "*" + dm.heightPixels;
            net_type = NetUtil.getNetWorkTypeString(context);
            try {
                app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                app_version = null;
            }
        }
    }
}
