/*
 * Stand-in for the JPush registration service (not served by any registry). init makes up a
 * registration id for this install (kept in its own preferences); setAlias and setTags answer
 * their callbacks with code 0 once registered, and 6001 before init. It keeps the alias it set, so
 * a run can read it back.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final Pattern VALID_TAG = Pattern.compile("[\\p{L}\\p{N}_!@#$&*+=.|]{1,40}");
    private static boolean debugMode;
    private static String registrationId;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        registrationId = prefs.getString("registration_id", null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", registrationId).commit();
        }
    }

    public static boolean getConnectionState(Context context) {
        return registrationId != null;
    }

    public static String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (registrationId != null) {
            JPushInterface.alias = alias;
        }
        callback.gotResult(registrationId == null ? 6001 : 0, alias, null);
    }

    /**
     * The alias set last, or null.
     */
    public static String getAlias() {
        return alias;
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(registrationId == null ? 6001 : 0, null, tags);
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        for (String tag : tags) {
            if (tag != null && VALID_TAG.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }
}
