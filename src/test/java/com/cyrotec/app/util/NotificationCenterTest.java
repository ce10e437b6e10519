/*
 * Checks NotificationCenter's observer bookkeeping: an observer is delivered only events whose
 * name it registered for, once even if it was added twice. Removal without a name stops all later
 * deliveries. An observer can remove itself from inside its own callback without disturbing the
 * others.
 */
package com.cyrotec.app.util;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * In-process events through the app's NotificationCenter.
 */
public class NotificationCenterTest extends AppTestBase {

    private final List<Object> received = new ArrayList<>();

    @Test
    public void observerReceivesEventsUntilRemoved() {
        INotificationObserver observer = (name, info) -> received.add(name + ":" + info.get("orderId"));
        app.notificationCenter.addObserver(observer, "OrderChanged");
        // Adding the same observer twice for one name must still give a single delivery, as the
        // assertion below shows.
        app.notificationCenter.addObserver(observer, "OrderChanged");
        HashMap<String, Object> info = new HashMap<>();
        info.put("orderId", 7);

        app.notificationCenter.notifyEvent("OrderChanged", info);
        app.notificationCenter.notifyEvent("OrderCancelled", info);
        assertEquals(List.of("OrderChanged:7"), received);

        // Removing without an event name drops the observer from every name it was added for.
        app.notificationCenter.removeObserver(observer);
        app.notificationCenter.notifyEvent("OrderChanged", info);
        assertEquals(1, received.size());
    }

    @Test
    public void anObserverMayRemoveItselfWhileNotified() {
        NotificationCenter center = app.notificationCenter;
        center.addObserver(new INotificationObserver() {
            @Override
            public void onEvent(String name, HashMap<String, Object> info) {
                received.add("once");
                center.removeObserver(this, name);
            }
        }, "Ping");
        center.addObserver((name, info) -> received.add("always"), "Ping");

        center.notifyEvent("Ping");
        center.notifyEvent("Ping");
        // The self-removing observer runs once and the one after it still runs on both events, so
        // removal during delivery must not skip or break the loop.
        assertEquals(List.of("once", "always", "always"), received);
    }
}
