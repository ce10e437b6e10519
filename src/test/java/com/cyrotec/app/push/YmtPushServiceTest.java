package com.cyrotec.app.push;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.AsyncTask;

import com.cyrotec.app.mass.manager.PhoneNumberManager;
import com.cyrotec.app.mass.manager.PushManager;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.manager.UserInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.PushStandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * YmtPushService against the stand-in push server, started the way the app's startService
 * calls reach it, with ACTION_BIND_HOST's host and port pointing at the stand-in.
 */
public class YmtPushServiceTest extends AppTestBase {
    private PushStandInServer push;
    private ServiceController<YmtPushService> service;
    private int startId;
    private final List<PushManager.PushChatEvent> chatEvents = new ArrayList<>();
    private final Object receiver = new Object() {
        void onEvent(PushManager.PushChatEvent event) {
            chatEvents.add(event);
        }
    };

    @Before
    public void signedInUserAndPushStandIn() throws Exception {
        setStatic(YmtPushClientManger.class, "instance", null);
        setStatic(PushManager.class, "instance", null);
        push = new PushStandInServer();
        EventsManager.getInstance().register(receiver);
        // the start has registered the guest's push; now the user signs in
        waitFor(() -> server.last("/usercenter/push/bind") != null);
        app.userAccount.setCustomer_id("300123");
        PhoneNumberManager.getInstance().setVerifiedPhoneNumber("13812345678");
    }

    @After
    public void stop() {
        EventsManager.getInstance().unRegister(receiver);
        YmtPushClientManger.getInstance().disconnect();
        push.close();
    }

    /**
     * Hands the services the app started to YmtPushService; the host setting points at the
     * stand-in. The connects they ask for wait their turn on AsyncTask's serial queue, here behind
     * a task that holds it until all are handed over.
     */
    private void deliverStartedServices() {
        CountDownLatch handedOver = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    handedOver.await();
                } catch (InterruptedException ignored) {
                }
                return null;
            }
        }.execute();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (YmtPushService.ACTION_BIND_HOST.equals(intent.getAction())) {
                intent.putExtra(YmtPushService.EXTRA_HOST, push.host()).putExtra(YmtPushService.EXTRA_PORT, push.port());
            }
            if (service == null) {
                service = Robolectric.buildService(YmtPushService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        handedOver.countDown();
    }

    /**
     * The stand-in ends the session; once the client has seen it, the service's alarm goes off.
     */
    private void byeThenAlarm() throws Exception {
        SocketClient session = YmtPushClientManger.getInstance().client;
        push.byeClient();
        waitFor(session::isClosed);
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        deliverStartedServices();
    }

    private static JSONObject message(int id) throws Exception {
        return new JSONObject().put("Msg_type", 100).put("Msg_id", id).put("Msg_args", new JSONObject());
    }

    @Test
    public void heartbeatOkReconnectAndReceivedLinesReachPushDispatch() throws Exception {
        // asked to start twice before it has connected: one connection
        YmtPushClientLocalManager.getInstance().start();
        YmtPushClientLocalManager.getInstance().start();
        deliverStartedServices();
        waitFor(() -> !push.heartbeats().isEmpty());
        JSONObject heartbeat = push.heartbeats().get(0);
        assertEquals("300123", heartbeat.getString("customer_id"));
        assertEquals(app.userAccount.getUserId(), heartbeat.getString("app_uid"));
        push.queueMessage(message(7001));
        waitFor(() -> chatEvents.size() == 1);
        assertEquals("socket", chatEvents.get(0).channalString);
        // the ok stopped the ack timer: the session outlives it
        Thread.sleep(2500);
        assertEquals(1, push.connections());

        byeThenAlarm();
        waitFor(() -> push.connections() == 2);
        push.queueMessage(message(7002));
        waitFor(() -> chatEvents.size() == 2);
    }

    @Test
    public void aLoginStartsPushAndAfterLogoutAndLoginAClosedSessionConnectsAgain() throws Exception {
        JSONObject login = smsLogin("13800138000");
        deliverStartedServices();
        waitFor(() -> !push.heartbeats().isEmpty());
        assertEquals(String.valueOf(login.getLong("customer_id")), push.heartbeats().get(0).getString("customer_id"));

        UserInfoManager.getInstance().logout();
        idle();
        smsLogin("13900139000");
        deliverStartedServices();
        waitFor(() -> push.connections() == 2 && YmtPushClientManger.getInstance().client != null);
        byeThenAlarm();
        waitFor(() -> push.connections() == 3);
    }

    @Test
    public void withoutAnOkTheClientConnectsAgain() throws Exception {
        push.setAnswering(false);
        YmtPushClientLocalManager.getInstance().start();
        deliverStartedServices();
        // the unanswered session is closed, a new one made
        waitFor(() -> push.connections() == 2 && push.openSessions() == 1);
    }

    @Test
    public void everyEndedSessionIsReconnectedAtTheNextWake() throws Exception {
        YmtPushClientLocalManager.getInstance().start();
        deliverStartedServices();
        for (int session = 1; session <= 4; session++) {
            int connected = session;
            waitFor(() -> push.connections() == connected && YmtPushClientManger.getInstance().client != null);
            byeThenAlarm();
        }
        waitFor(() -> push.connections() == 5);
    }
}
