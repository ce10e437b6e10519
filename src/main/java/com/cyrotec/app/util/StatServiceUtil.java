package com.cyrotec.app.util;

import com.umeng.analytics.MobclickAgent;
import com.cyrotec.app.agent.YMTClickAgent;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.YMTLogFactory;
import com.cyrotec.app.entity.LogEntity;

import java.util.HashMap;

/**
 * Event and page statistics. Events become "event" rows of the app's own logger (uploaded when
 * the app goes to the background); pages go to the analytics SDK and to YMTClickAgent.
 */
public class StatServiceUtil {

    /**
     * A click event, with the current page as its ref.
     */
    public static void trackEventV3(String event) {
        log(YMTLogFactory.newClickEventLog(event));
    }

    public static void trackEventV4(String event) {
        log(YMTLogFactory.newEventLog(event, new HashMap<String, String>()));
    }

    public static void trackEventV4(String event, String entry_from, String extra1) {
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("entry_from", entry_from);
        vars.put("extra1", extra1);
        log(YMTLogFactory.newEventLog(event, vars));
    }

    public static void trackEventV5(String event, String entry_from, String extra1, String extra2, String extra3) {
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("entry_from", entry_from);
        vars.put("extra1", extra1);
        vars.put("extra2", extra2);
        vars.put("extra3", extra3);
        log(YMTLogFactory.newEventLog(event, vars));
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
        YMTClickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
        YMTClickAgent.onPageEnd(pageName);
    }

    private static void log(LogEntity log) {
        BaseYMTApp.getApp().getYmtLogger().log(log);
    }
}
