/*
 * Answers questions about apps and APK files. It checks whether a package is installed, either by
 * its data directory or by scanning the installed package list, and finds where an installed
 * package's APK lives. It opens the system installer for a file. It reads the first signing
 * certificate either from an APK file, through reflection on the hidden PackageParser class, or
 * from an installed package. Lookups that find nothing return false or null.
 */
package com.cyrotec.app.mass.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ApkUtils {

    /**
     * 根据包名判断是否安装应用
     */
    public static boolean isInstall(String packageName) {
        // Only reports whether this process can see a directory at that fixed path; the package
        // manager is not consulted.
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 判断该包名的程序是否存在
     */
    public static boolean isAvilible(Context context, String pkgName) {
        boolean found = false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // Matching ignores case here, while InstalledApkSignature compares package names
            // exactly.
            if (pinfo.get(i).packageName.equalsIgnoreCase(pkgName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 获取本地已安装的应用路径
     *
     * @param context     context
     * @param packageName 包名
     */
    public static String getSourceApkPath(Context context, String packageName) {
        String sourceDir = null;
        // Returns null for an empty name or for a package the package manager does not know.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                sourceDir = info.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sourceDir;
    }

    /**
     * 安装apk
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI and the APK MIME type route the intent to the package installer; NEW_TASK
        // is required when context is not an Activity.
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 从apk文件的signature
     */
    public static String getUnInstalledApkSignature(String filePath) {
        String signature = null;
        try {
            Class<?> PackageParserClass = Class.forName("android.content.pm.PackageParser");
            Constructor PackageParserCons = PackageParserClass.getConstructor(new Class[]{String.class});
            Object packageParser = PackageParserCons.newInstance(new Object[]{filePath});
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            localDisplayMetrics.setToDefaults();
            Method pareseMethod = PackageParserClass.getDeclaredMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, Integer.TYPE});
            // 64 is the value of PackageManager.GET_SIGNATURES; the parsed package object is then
            // passed to collectCertificates, which fills its mSignatures field.
            Object packageLocal = pareseMethod.invoke(packageParser, new Object[]{new File(filePath), filePath, localDisplayMetrics, Integer.valueOf(64)});
            Method mCollectCertificatesMethod = PackageParserClass.getDeclaredMethod("collectCertificates", new Class[]{packageLocal.getClass(), Integer.TYPE});
            mCollectCertificatesMethod.invoke(packageParser, new Object[]{packageLocal, Integer.valueOf(64)});
            Field mSignatures = packageLocal.getClass().getDeclaredField("mSignatures");
            Signature[] sig_array = (Signature[]) mSignatures.get(packageLocal);
            // Only the first signature is returned, as a hex chars string; an empty array, a
            // missing hidden method or field, or any other failure is caught and gives null.
            signature = sig_array[0].toCharsString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * 获取安装app的signature
     */
    public static String InstalledApkSignature(Context mContext, String packageName) {
        String signature = null;
        // GET_SIGNATURES makes each PackageInfo carry the signatures array read below.
        List<PackageInfo> localList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo info : localList) {
            if (info.packageName.equals(packageName)) {
                signature = info.signatures[0].toCharsString();
                break;
            }
        }
        return signature;
    }
}
