/*
 * Holds app-wide constants: URL prefixes for native pages and actions, preference file names and
 * keys, plugin package names, numeric codes for push messages, verification states and popup
 * types, and directory paths on external storage. All values are fixed when the class is first
 * loaded. The storage paths are built from Environment.getExternalStorageDirectory() at that
 * moment, and PACKAGE_NAME reads the BaseYMTApp context at that moment too.
 */
package com.cyrotec.app;

import android.os.Environment;

import com.cyrotec.app.applicaiton.BaseYMTApp;

import java.io.File;

public class BaseAppConstants {

    public static final String X_APP_DOMAIN = "app";


    public static final String STOP_GPS_LOCATION_NOTIFICATION = "stop_gps_location_notification";
    public static final String START_GPS_LOCATION_NOTIFICATION = "start_gps_location_notification";
    public static final String DAILY_RECOMMEND_USERS_PAGE = BaseAppConstants.CALL_NATIVE_URL_HEADER + "com.cyrotec.app.mass/phone_book/daily_recommend_users";

    public static String GO2MAINACTIVITY = "GO2MAINACTIVITY";

    public static final String MESSAGE_ID = "message_id";

    public static final String YMT_ACTION_PRIFIX = "ymtaction://";
    public static final String CALL_NATIVE_URL_HEADER = "ymtpage://";
    public static final String ACTION_CLOSE_PAGE = YMT_ACTION_PRIFIX + "close";

    public static final String TAB_ONE_ID = "tabOneId";
    public static final String TAB_TWO_ID = "tabTwoId";

    public static final String SP_KEY_UNREAD_RECENT_CALLS = "unread_recent_calls";
    public static final String SP_KEY_UNREAD_ADDED_FOCUS = "unread_new_added_focus";

    /**
     * Ends with a separator, so subpaths are appended directly, e.g.
     * "<external>/ymt360/mass/cachedVideos/" for the next line.
     */
    public static final String YMT_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "ymt360" + File.separator;
    public static final String MASS_CACHED_VIDEO_DIRECTORY = YMT_DIRECTORY + "mass" + File.separator + "cachedVideos" + File.separator;
    public static final String MASS_RECORDED_VIDEO_DIRECTORY = YMT_DIRECTORY + "mass" + File.separator + "recordedVideos" + File.separator;

    public static final String PersistenceConfiguredStringFileName = "configured_string";
    public static final String Client_Config_SharedPreference_Name = "Client_Config_SharedPreference_Name";
    public static final String Page_Config_SharedPreference_Name = "Page_Config_SharedPreference_Name";

    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION = "action";

    public static final String PLUGIN_USER_AUTH = "com.cyrotec.app.mass.user_auth";
    public static final String PLUGIN_PHONE_BOOK = "com.cyrotec.app.mass.phone_book";

    /**
     * Push message type codes; they are not contiguous, so each value is meant to be compared
     * exactly.
     */
    public static final int PUSH_COMMON_MESSAGE = 12;
    public static final int PUSH_BUSINESS_MESSAGE_NO_MESSAGE_CENTER = 13;
    public static final int PUSH_TEXT_MESSAGE = 10;
    public static final int PUSH_WEBVIEW_MESSAGE = 11;
    public static final int PUSH_WULIU_BID = 16;
    public static final int PUSH__MESSAGE_SHOW_RED_ICON = 15;

    public static final int ID_VERIFY_NOT = -1;
    public static final int ID_VERIFY_ING = 1;
    public static final int ID_VERIFY_SUCCESS = 2;
    public static final int ID_VERIFY_ERROR = 3;

    public static final String PUSH_TOPIC_EVALUATE_DIALOG = "evaluate";
    /**
     * Show types carried in a push payload, one per dialog kind.
     */
    public static final int PUSH_PAYLOAD_SHOW_TYPE_BID_DIALOG = 401;
    public static final int PUSH_PAYLOAD_SHOW_TYPE_EVALUATE_DIALOG = 402;

    public static final int POPUP_TYPE_CONFIRMATION_DIALOG = 1;
    public static final int POPUP_TYPE_FLOW_WINDOW = 10;
    public static final int POPUP_TYPE_YOUXIN = 100;

    public static final int BASE_ERROR_MSG_SHOW_TYPE_TOAST = 0;
    public static final int BASE_ERROR_MSG_SHOW_TYPE_ALERT_DIALOG = 1;

    public static String IMG_CACHE = "cache/img";
    public static String INTENT_NOTIFICATION_TOPIC = "intent_notification_topic";

    public static final String YMT_VENDOR_URL = "http://cdn.example/vendor_stable.apk";

    /**
     * Must stay above SD_FILE_DIR: static fields initialise in textual order, so SD_FILE_DIR would
     * otherwise read null here. When BaseYMTApp has no context yet, the fixed
     * "com.cyrotec.app.mass" is used.
     */
    private static final String PACKAGE_NAME = BaseYMTApp.getContext() == null ? "com.cyrotec.app.mass" : BaseYMTApp.getContext().getPackageName();

    /**
     * Uses the package name's last segment, e.g. "com.cyrotec.app.mass" gives ".../ymt360/mass". A
     * name without a dot is used whole.
     */
    public static final String SD_FILE_DIR = Environment
            .getExternalStorageDirectory().getAbsoluteFile().toString()
            + "/ymt360/"
            + PACKAGE_NAME.substring(PACKAGE_NAME.lastIndexOf(".") + 1);

    /**
     * SD_FILE_DIR has no trailing separator, unlike YMT_DIRECTORY, so one is added here, e.g.
     * ".../ymt360/mass/pictures".
     */
    public static final String IMAGE_DIR = SD_FILE_DIR + File.separator + "pictures";
    public static final String COMPRESSED_IMAGE_DIR = IMAGE_DIR + File.separator + "CompressedPictures";
    public static final String SAVED_IMAGE_DIR = IMAGE_DIR + File.separator + "SavedPictures";
}
