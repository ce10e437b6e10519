package com.cyrotec.app.util;

import java.util.HashMap;

/**
 * Observer of NotificationCenter events.
 */
public interface INotificationObserver {
    void onEvent(String name, HashMap<String, Object> info);
}
