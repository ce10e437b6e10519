package com.cyrotec.app.agent;

/**
 * The app's own page statistics: times each page between start and end through PageLogManager,
 * which logs the stay as a page_event.
 */
public class YMTClickAgent {

    public static void onPageStart(String pageName) {
        PageLogManager.getInstance().startPage(pageName);
    }

    public static void onPageEnd(String pageName) {
        PageLogManager.getInstance().endPage(pageName);
    }
}
