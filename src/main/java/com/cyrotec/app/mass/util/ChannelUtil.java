/*
 * Reads distribution channel names from the app's own APK, where each one is encoded in the name
 * of a marker entry under META-INF/. The part after the first underscore of that entry name is the
 * channel; with no underscore, "FR_ERR_NOTSET" is used. getChannel caches its result in the static
 * CHANNEL, while getUmengChannal reads the APK on every call.
 */
package com.cyrotec.app.mass.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.LogUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    /**
     * Filled by the first getChannel call and never cleared, so later calls skip the APK scan.
     */
    public static String CHANNEL;

    /**
     * 获取渠道号
     */
    public static String getYMTChannel() {
        return ChannelUtil.getChannel(BaseYMTApp.getApp());
    }

    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(CHANNEL)) {
            return CHANNEL;
        }

        String channelKey = "ymtchannel";
        // Set before reading, so even the fallback is cached and returned by later calls without
        // rescanning.
        CHANNEL = "FR_ERR_NOTSET";

        // 从Apk文件读取渠道号，结果存在内存
        String syncReadChannel = readChannelFromApk(context, channelKey);//同步读到的，可能为""

        LogUtil.s(syncReadChannel);
        String[] allSection = syncReadChannel.split("_");
        if (allSection != null && allSection.length >= 2) {
            // For the entry "META-INF/ymtchannel_abc_1" the first section is 19 chars long, so
            // substring(20) yields "abc_1"; a "" read splits into a single section and keeps the
            // fallback.
            CHANNEL = syncReadChannel.substring(allSection[0].length() + 1);
        }

        System.out.println("---getChannel---" + CHANNEL);
        return CHANNEL;
    }

    public static String getUmengChannal(Context context) {
        String channelKey = "Uchannel";

        String afterSplitChannel = "FR_ERR_NOTSET";
        String syncReadChannel = readChannelFromApk(context, channelKey);//同步读到的，可能为""

        LogUtil.s(syncReadChannel);
        String[] allSection = syncReadChannel.split("_");
        if (allSection != null && allSection.length >= 2) {
            // Same rule as getChannel, applied to the "Uchannel" marker.
            afterSplitChannel = syncReadChannel.substring(allSection[0].length() + 1);
        }

        System.out.println("---UmengChannal---" + afterSplitChannel);
        return afterSplitChannel;
    }

    // 返回apk中以META-INF/channelKey开头的条目名，没有则为""
    private static String readChannelFromApk(Context context, String channelKey) {
        String channelTemp = "";
        ZipFile zipFile = null;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            try {
                zipFile = new ZipFile(sourceDir);
            } catch (IOException e1) {
                e1.printStackTrace();
                // If the APK cannot be opened, finally still runs with zipFile null, and "" is
                // returned.
                return "";
            }
            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Takes the first entry in zip order whose name begins with the prefix, so any
                // longer name sharing the prefix also matches.
                if (entryName.startsWith("META-INF/" + channelKey)) {
                    channelTemp = entryName;
                    break;
                }
            }
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelTemp;
    }
}
