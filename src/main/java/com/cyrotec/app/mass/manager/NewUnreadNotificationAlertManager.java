package com.cyrotec.app.mass.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.cyrotec.app.mass.pluginConnector.EventsManager;

/**
 * Tells the pages (host and plugins) that a message thread has new unread messages, so they can
 * show their new-message alert. The alert goes out as an Intent event through EventsManager.
 */
public class NewUnreadNotificationAlertManager {

    public static final String newUnreadMessageAction = "com.cyrotec.app.mass.relationship.newUnreadMessage";
    public static final String topicKey = "topic";
    public static final String countKey = "count";

    private static NewUnreadNotificationAlertManager instance;

    private NewUnreadNotificationAlertManager() {
    }

    public static synchronized NewUnreadNotificationAlertManager getInstanse() {
        if (instance == null) {
            instance = new NewUnreadNotificationAlertManager();
        }
        return instance;
    }

    /**
     * Called from the worker thread that stored new messages of a thread (topic). EventsManager
     * delivers the alert on the main thread.
     *
     * @param topic the message thread
     * @param count unread messages of the thread, including the new ones
     */
    public void onNewMessageFromThread(String topic, int count) {
        if (TextUtils.isEmpty(topic) || count <= 0) {
            return;
        }
        Intent intent = new Intent(newUnreadMessageAction);
        intent.putExtra(topicKey, topic);
        intent.putExtra(countKey, count);
        EventsManager.getInstance().post(intent);
    }
}
