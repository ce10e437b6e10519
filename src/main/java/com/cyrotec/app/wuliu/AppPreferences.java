/*
 * Stores a few long values for the app: the splash end time, the splash version and the startup
 * config file version. It is one process-wide instance, built when the class first loads. Every
 * accessor reads and writes basePrefs, inherited from BaseAppPreferences. Each getter returns 0
 * when its key has never been written.
 */
package com.cyrotec.app.wuliu;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;

public class AppPreferences extends BaseAppPreferences {

    public static final String PREFS_NAME = "com.cyrotec.app.mass.prefs";

    private static final String KEY_STARTUP_CONFIG_UPDATE_FILE_VERSION = "local_startup_config_update_file_version";

    private static final String KEY_SPLASH_VERSION = "key_splash_version";
    private static final String KEY_SPLASH_ENDTIME = "key_splash_endtime";

    /**
     * Built during class initialisation from BaseYMTApp.getApp(). If that is null, the
     * constructor's IllegalArgumentException surfaces as ExceptionInInitializerError on first use
     * of the class.
     */
    private static AppPreferences instance = new AppPreferences(BaseYMTApp.getApp());

    private SharedPreferences sharedPreferences;

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Private constructor; the single instance is obtained through getInstance().
     */
    private AppPreferences(Context context) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException(
                    "The argument 'context' cannot be null");
        }
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * @param milliseconds ms
     */
    public void setSplashEndTime(long milliseconds) {
        // commit() writes synchronously and its boolean result is ignored; setSplashVersion does
        // the same, while setStartupConfigUpdateFileVersion uses apply(), which writes in the
        // background.
        basePrefs.edit().putLong(KEY_SPLASH_ENDTIME, milliseconds).commit();
    }

    public long getSplashEndTime() {
        return basePrefs.getLong(KEY_SPLASH_ENDTIME, 0);
    }

    /**
     * 获取配置文件更新版本
     *
     * @return 未设置时为0
     */
    public long getStartupConfigUpdateFileVersion() {
        return basePrefs.getLong(KEY_STARTUP_CONFIG_UPDATE_FILE_VERSION, 0L);
    }

    /**
     * 设置配置文件更新版本
     */
    public void setStartupConfigUpdateFileVersion(long configVersion) {
        basePrefs.edit().putLong(KEY_STARTUP_CONFIG_UPDATE_FILE_VERSION, configVersion).apply();
    }

    public long getSplashVersion() {
        return basePrefs.getLong(KEY_SPLASH_VERSION, 0);
    }

    public void setSplashVersion(long newVersion) {
        basePrefs.edit().putLong(KEY_SPLASH_VERSION, newVersion).commit();
    }


}
