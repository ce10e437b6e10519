/*
 * Stand-in for the Umeng self-update service (not served by any registry): a plain stand-in.
 * It reports "no update" (status 1) unless the system property "umeng.update.answer" names a
 * local JSON answer ({"version": ..., "update_log": ..., "path": ..., "button": ...}, read as a
 * URL or a file); then it reports an update (status 0) to the listener and, on a forced update,
 * hands the dialog listener the button the answer names (5 update, 6 not now, 7 ignore; 5 when
 * none). It keeps the kinds of check it was asked for, so a run can read them back.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UmengUpdateAgent {
    public static final String ANSWER_PROPERTY = "umeng.update.answer";

    private static boolean debug;
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static final List<String> checks = new CopyOnWriteArrayList<String>();

    /**
     * The checks asked for, in order: "force" or "silent".
     */
    public static List<String> checks() {
        return checks;
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
        debug = checkConfig;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void forceUpdate(Context context) {
        checks.add("force");
        check(true);
    }

    public static void silentUpdate(Context context) {
        checks.add("silent");
        check(false);
    }

    private static void check(final boolean forced) {
        final UpdateResponse response = readAnswer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(response.hasUpdate ? 0 : 1, response);
                }
                if (forced && response.hasUpdate && dialogListener != null) {
                    dialogListener.onClick(response.button);
                }
            }
        });
    }

    private static UpdateResponse readAnswer() {
        UpdateResponse response = new UpdateResponse();
        String answer = System.getProperty(ANSWER_PROPERTY);
        if (answer == null || answer.length() == 0) {
            return response;
        }
        try {
            InputStream in = answer.contains("://") ? new URL(answer).openStream() : new FileInputStream(answer);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            response.version = json.optString("version");
            response.updateLog = json.optString("update_log");
            response.path = json.optString("path");
            response.button = json.optInt("button", 5);
            response.hasUpdate = response.version.length() > 0;
        } catch (Exception e) {
            response.hasUpdate = false;
        }
        return response;
    }
}
