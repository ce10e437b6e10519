/*
 * Stand-in for the networkbench APM agent (not served by any registry): keeps the user
 * crash messages that the app hands it, as the agent would attach them to a crash report.
 */
package com.networkbench.agent.impl;

import java.util.HashMap;
import java.util.Map;

public class NBSAppAgent {
    private static final Map<String, String> userCrashMessages = new HashMap<String, String>();

    public static void setUserCrashMessage(String key, String value) {
        synchronized (userCrashMessages) {
            userCrashMessages.put(key, value);
        }
    }
}
