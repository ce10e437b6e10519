/*
 * Times named pages: startPage stores the current millisecond under the name, and endPage
 * subtracts it and sends the duration to the app's ymtLogger.
 */
package com.cyrotec.app.agent;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.YMTLogFactory;

import java.util.HashMap;
import java.util.Map;

public class PageLogManager {
    private static Map<String, Long> pageStartTimes = null;
    private static PageLogManager instance = null;

    private PageLogManager(){

    }

    public static PageLogManager getInstance(){
        if (instance == null) {
            pageStartTimes = new HashMap<String, Long>();
            instance = new PageLogManager();
        }
        return instance;
    }

    public void clear() {
        pageStartTimes.clear();
    }

    public void startPage(String pageName) {
        pageStartTimes.put(pageName, System.currentTimeMillis());
    }

    public void endPage(String pageName) {
        if (pageStartTimes.containsKey(pageName)) {
            // A second startPage overwrites the stamp, so starts at 1000 and 4000 then an end at
            // 5000 log 1000; a name never started logs nothing.
            Long duration = System.currentTimeMillis() - pageStartTimes.get(pageName);
            BaseYMTApp.getApp().ymtLogger.log(YMTLogFactory.newPageDurationLog(pageName, duration));
        }
    }
}
