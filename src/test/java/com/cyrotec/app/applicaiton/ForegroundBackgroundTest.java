/*
 * Checks what happens as YMTActivity resumes and pauses. Resuming clears the alert factory's
 * dialogShowing flag and starts phone-state notifications. Pausing, once the main looper has run
 * for a second, collects persistent logs once and stops forwarding call-state changes. In the
 * second test, one activity pauses and another resumes before the delay ends, which gives one
 * foregrounded event and no backgrounded one.
 */
package com.cyrotec.app.applicaiton;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrotec.app.telephony.PhoneCallStateNotifier;
import com.cyrotec.app.util.INotificationObserver;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activity resume and pause reach BaseYMTApp (phone-state notifier, alert reset) and YMTLogger
 * through AppActivityManager's foreground and background events.
 */
public class ForegroundBackgroundTest extends AppTestBase {

    /**
     * Call states in the order the notification center reported them.
     */
    private final List<Object> callStates = new ArrayList<>();
    /**
     * How many times the registered persistent logger was asked for its logs.
     */
    private int logCollections;

    @Test
    public void resumeForegroundsAndPauseBackgroundsTheApp() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        app.notificationCenter.addObserver((name, info) -> callStates.add(info.get(PhoneCallStateNotifier.CALL_STATE_KEY)),
                PhoneCallStateNotifier.CALL_STATE_CHANGED_EVENT);
        app.ymtLogger.registerPersistentLogger(() -> {
            logCollections++;
            return Collections.emptyList();
        });
        // Set before any activity exists, so the test can see the move to the foreground reset it.
        app.alertFactory.dialogShowing = true;

        ActivityController<YMTActivity> controller = Robolectric.buildActivity(YMTActivity.class).setup();
        assertFalse(app.alertFactory.dialogShowing);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, callStates.get(callStates.size() - 1));
        // Records how many states have been heard so far; after the pause, a new call state must
        // not add to this count.
        int heard = callStates.size();

        controller.pause();
        // The background handling runs only after the main looper advances, so time moves forward
        // a second before the log collection is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, logCollections);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(heard, callStates.size());
    }

    @Test
    public void switchingActivitiesKeepsTheAppInTheForeground() {
        List<String> events = new ArrayList<>();
        INotificationObserver observer = (name, info) -> events.add(name);
        app.notificationCenter.addObserver(observer, AppActivityManager.APP_BACKGROUNDED_EVENT);
        app.notificationCenter.addObserver(observer, AppActivityManager.APP_FOREGROUNDED_EVENT);

        ActivityController<YMTActivity> first = Robolectric.buildActivity(YMTActivity.class).setup();
        first.pause();
        // The second activity resumes right after the first one pauses, before the two idled
        // seconds pass, so the app never reaches the background and only the first foregrounded
        // event is recorded.
        Robolectric.buildActivity(YMTActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(AppActivityManager.APP_FOREGROUNDED_EVENT), events);
    }
}
