/*
 * Helpers for starting another installed app and for reading device state. openPackage uses
 * getPackageContext and getLaunchIntent, and starts the app only when both return a value.
 * getSystemProperty runs the getprop shell command. openMiuiPermissionActivity uses it to choose a
 * permission-editor intent by ROM version, then starts that intent only if some activity resolves
 * it and the caller is an Activity. getMemoryInfo also uses getSystemProperty, and it logs heap
 * figures through formatBytes.
 */
package com.cyrotec.app.mass.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cyrotec.app.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 跨APP打开的util
 *
 */
public class OPenIntentUtil {

    /**
     * For the caller's own package this returns the caller's context unchanged. For any other
     * package it asks for a context that includes that package's code and ignores security checks.
     * It returns null if the package is not installed, because the NameNotFoundException is
     * caught.
     */
    private static Context getPackageContext(Context paramContext, String packageName) {
        Context pkgContext = null;
        if (paramContext.getPackageName().equals(packageName)) {
            pkgContext = paramContext;
        } else {
            try {
                pkgContext = paramContext.createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * Returns true only when an activity was actually started. It returns false if the package is
     * missing or has no launcher activity. Starting from a non-Activity context works because the
     * launch intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static boolean openPackage(Context paramContext, String packageName) {
        Context pkgContext = getPackageContext(paramContext, packageName);
        Intent intent = getLaunchIntent( paramContext,packageName);
        boolean ret = false;
        if (pkgContext != null && intent != null) {
            ret = true;
            pkgContext.startActivity(intent);
        }
        return ret;
    }

    public static void killPackage(Context paramContext, String packageName){
        ActivityManager activityManager = (ActivityManager) paramContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getClass().getMethods();
        try {
            activityManager.getRunningTasks(Integer.MAX_VALUE);
        } catch (Exception e) {
        }

    }

    /**
     * Lists every ACTION_MAIN / CATEGORY_LAUNCHER activity on the device and looks for one in
     * packageName. The same query intent is returned with its component set, so the NEW_TASK and
     * RESET_TASK_IF_NEEDED flags go with it. The result is null when nothing matches.
     */
    private static Intent getLaunchIntent(Context paramContext, String packageName) {
        Intent intent = null;
        PackageManager mPackageManager =paramContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> packs = mPackageManager.queryIntentActivities(mainIntent,
                PackageManager.GET_ACTIVITIES);

        String ActName = null;
        // The first match wins, so a package with several launcher activities gets whichever one
        // PackageManager lists first.
        for (int j = 0; j < packs.size(); j++) {
            ResolveInfo info = packs.get(j);
            String ApplicationName = info.activityInfo.packageName;
            if (ApplicationName.equals(packageName)) {
                // Get the main Activity.
                ActName = info.activityInfo.name;
                break;
            }
        }

        if (!TextUtils.isEmpty(ActName)) {
            ComponentName cn = new ComponentName(packageName, ActName);
            mainIntent.setComponent(cn);
            intent = mainIntent;
        }
        return intent;
    }

    // MIUI
    public static void openMiuiPermissionActivity(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        String ROM_MIUI_V5 = "V5";
        String ROM_MIUI_V6 = "V6";
        String ROM_MIUI_V7 = "V7";
        String miuiVersion= getSystemProperty("ro.miui.ui.version.name");
        String miuicode = getSystemProperty("ro.miui.ui.version.code");
        LogUtil.ld("miuiVersion :"+miuiVersion);
        LogUtil.ld("miuiCode :"+miuicode);
        // Version "V5" is compared case-sensitively and targets the settings-app editor with the
        // app's uid. "V6" and "V7" ignore case and target the security-center editor with the
        // package name. Any other version leaves the intent with only its action, and it is still
        // started if something resolves it.
        if (miuiVersion.equals(ROM_MIUI_V5)) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            intent.setClassName("com.android.settings","com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
        } else if (miuiVersion.equalsIgnoreCase(ROM_MIUI_V6) || miuiVersion.equalsIgnoreCase(ROM_MIUI_V7)) {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }

        // Nothing happens, and no error is raised, when the intent resolves to nothing or the
        // context is not an Activity. The result comes back to the Activity's onActivityResult
        // with request code 2.
        if (isIntentAvailable(context, intent)) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 2);
            }
        }
    }
    /**
     * Returns false for a null intent, and true when at least one activity matches it.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent != null) {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            return list.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Returns the first line that getprop prints for propName. It returns null when starting the
     * process throws IOException, or when the command prints nothing.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    // Closing the reader a second time after the explicit close in the try block
                    // does nothing further for BufferedReader. This second close covers the path
                    // where readLine throws before that earlier close runs.
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }



    /**
     * This method only logs its figures. The two memory classes from ActivityManager are in
     * megabytes, and dalvik.vm.heapstartsize is logged as the raw property string.
     */
    public static void getMemoryInfo(Context context) {
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int maxSize = am.getLargeMemoryClass();
        int limitSize = am.getMemoryClass();
        String startSize = getSystemProperty("dalvik.vm.heapstartsize");
        LogUtil.ld("maxSize:" + maxSize + "MB");
        LogUtil.ld("limitSize:" + limitSize + "MB");
        LogUtil.ld("startSize:" + startSize + "b");
        LogUtil.ld("maxMemory:" + formatBytes(max));
        LogUtil.ld("totalMemory:" +formatBytes(total));
        LogUtil.ld("freeMemory:" +formatBytes( free));
        // Used heap is the heap the runtime currently holds minus the part of it that is free.
        LogUtil.ld("userMemory:" + formatBytes(total - free));
    }

    /**
     * Picks the unit by the thresholds 1024, 1024² and 1024³, then prints two decimals. For
     * example, 1536 becomes 1.5, printed as "1.50KB", and 512 becomes "512.00B". Zero is handled
     * separately because the "#.00" pattern would print it as ".00". Negative values fall into the
     * bytes branch.
     */
    private static String formatBytes(long bytes) {

        String rv;

        DecimalFormat df = new DecimalFormat("#.00");

        if (bytes != 0) {

            if (bytes < 1024) {

                rv = df.format((double)bytes) + "B";

            } else if (bytes < 1048576) {

                rv = df.format((double)bytes/1024) + "KB";

            } else if (bytes < 1073741824) {

                rv = df.format((double)bytes/1048576) + "MB";

            } else {

                rv = df.format((double)bytes/1073741824) + "GB";

            }

        } else {

            rv = "0B";

        }

        return rv;

    }


}
