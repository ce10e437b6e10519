/*
 * Tests feed message JSON to processCustomMessage, or queue messages on the test server and run a
 * poll. They then check the notifications shown, the chat and bid events received by the listener
 * registered on EventsManager, the polling-message DAO and the requests sent. Setup clears the
 * PushManager instance so the ids seen by earlier tests are forgotten, and waits until the plugin
 * set's packagesJson is read. Test values are collected into the list and set fields.
 */
package com.cyrotec.app.mass.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cyrotec.app.mass.apiEntity.WuliuBid;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.util.FileUtil;
import com.cyrotec.app.wuliu.AppConstants;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import standin.ApiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PushManager.processCustomMessage dispatches a push message by its Msg_type. A poll
 * (PushMessageController) gets the stand-in's queued messages, acks, stores, notifies and posts
 * the bid event. The start's PushManager.init sets the JPush alias and binds the
 * registration id.
 */
public class PushManagerTest extends AppTestBase {
    /**
     * Page URI used as arg1 of queued messages.
     */
    private static final String PAGE = "ymtpage://com.cyrotec.app.mass/example/hello";
    /**
     * One entry per chat event: its action, plus "/" and the channel name when the event has one.
     */
    private final List<String> chatActions = new ArrayList<>();
    private final List<String> bids = new ArrayList<>();
    /**
     * A set, so one text shown in several process calls counts once.
     */
    private final Set<String> notified = new HashSet<>();
    /**
     * Two onEvent overloads receive chat events and bid events, chosen by the type of the event
     * posted.
     */
    private final Object receiver = new Object() {
        void onEvent(PushManager.PushChatEvent event) {
            // For example, a fetch from the socket channel records YMT_CHAT_FETCHNEWMESSAGES +
            // "/socket".
            chatActions.add(event.action + (event.channalString == null ? "" : "/" + event.channalString));
        }

        void onEvent(WuliuBid bid) {
            bids.add(bid.bid_id);
        }
    };

    @Before
    public void freshDispatchAndPageRoutes() throws Exception {
        // A new instance starts with no remembered message ids.
        setStatic(PushManager.class, "instance", null);
        EventsManager.getInstance().register(receiver);
        // the notifications' pages are routed by the plugin set's site.json, read as plugins load
        waitFor(() -> ReflectionHelpers.getField(PluginManager.getInstance(), "packagesJson") != null);
    }

    @After
    public void unregister() {
        EventsManager.getInstance().unRegister(receiver);
    }

    /**
     * Dispatches a message and collects the texts of the notifications then shown.
     */
    private void process(String json, int channel) {
        PushManager.getInstance().processCustomMessage(json, channel);
        // idle runs the posted work, so the notifications exist before their texts are collected.
        idle();
        notified.addAll(shownTexts());
    }

    private Set<String> shownTexts() {
        Set<String> texts = new HashSet<>();
        for (Notification notification : notifications().getAllNotifications()) {
            // String.valueOf turns a notification without text into "null" instead of failing.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private void queue(String id, int action, String content, String arg1) throws Exception {
        // Every queued message gets the same title and the topic "bid"; with a null arg1, org.json
        // drops the key from the payload.
        server.queueMessage(new JSONObject().put("message_id", id).put("action", action).put("content", content)
                .put("title", "物流消息").put("topic", "bid").put("payload", new JSONObject().put("arg1", arg1)));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void messagesAreDispatchedByType() throws Exception {
        int socket = PushManager.Channel_YMTPush;
        process("{\"Msg_type\": 3, \"Msg_id\": 9003, \"Msg_args\": {\"webview\": {\"msg\": \"活动开始了\", \"url\": \"http://example.com/a\"}}}", socket);
        process("{\"Msg_type\": 4, \"Msg_id\": 9004, \"content\": \"您有新的报价\"}", socket);
        process("{\"Msg_type\": 200, \"Msg_id\": 9200, \"Msg_args\": {\"action_time\": 1700000000000}}", socket);
        // Types 3, 4 and 200 each show one notification; type 3 uses the webview msg, type 4 the
        // content, and type 200 a fixed text.
        assertEquals(Set.of("活动开始了", "您有新的报价", "有新的推荐客户"), notified);

        process("{\"Msg_type\": 100, \"Msg_id\": 9100}", socket);
        process("{\"Msg_type\": 101, \"Msg_id\": 9101, \"Msg_args\": {}}", socket);
        IPollingMsgDao dao = ImplFactory.getImpl(IPollingMsgDao.class);
        // Types 100 and 101 are both stored by their ids.
        assertTrue(dao.hasMessage("9100") && dao.hasMessage("9101"));
        // Together they post three chat events in this order, and only the fetch names its
        // channel.
        assertEquals(List.of(PushManager.YMT_CHAT_NOTIFYDATACHANGE, PushManager.YMT_CHAT_FETCHNEWMESSAGES + "/socket",
                PushManager.YMT_CHAT_PROCESSMESSAGES), chatActions);

        process("{\"Msg_type\": 1, \"Msg_id\": 9001}", socket);
        waitFor(() -> server.last("/push/polling") != null);
        JSONObject poll = server.last("/push/polling").params();
        // Type 1 starts a poll whose parameters give "push", the message id 9001 and channel code
        // 3.
        assertEquals("push 9001 3", poll.getString("invokedBy") + " " + poll.getString("pushId") + " " + poll.getInt("pushChannel"));
    }

    @Test
    public void withTheAppsOwnSiteJsonAWebMessageOpensTheLauncher() throws Exception {
        // The app's own site.json replaces the test set's, changing how the notification's page is
        // routed.
        Files.copy(Paths.get("src/main/assets/plugin/site.json"), new File(AppConstants.dynamicLoadDir, "site.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // the update request reads the plugin folder's site.json again
        PluginManager.getInstance().makeUpdateRequest();

        process("{\"Msg_type\": 3, \"Msg_id\": 9013, \"Msg_args\": {\"webview\": {\"msg\": \"活动开始了\", \"url\": \"http://example.com/a\"}}}", PushManager.Channel_YMTPush);
        // The first notification's content intent opens the launcher activity.
        Intent opens = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(YMTActivity.class.getName(), opens.getComponent().getClassName());
        // the next start extracts the test's plugin set into the emptied folder
        FileUtil.delDir(new File(AppConstants.dynamicLoadDir));
    }

    @Test
    public void aRepeatedIdIsDroppedOnAnyChannelAndAfterARestart() throws Exception {
        process("{\"Msg_type\": 4, \"Msg_id\": 9400, \"content\": \"第一次\"}", PushManager.Channel_Jpush);
        process("{\"Msg_type\": 4, \"Msg_id\": 9400, \"content\": \"第二次\"}", PushManager.Channel_YMTPush);
        // The second message has the same Msg_id on the other channel, so only the first text
        // shows.
        assertEquals(Set.of("第一次"), notified);

        process("{\"Msg_type\": 100, \"Msg_id\": 9500}", PushManager.Channel_Jpush);
        // a new process forgets the ids it saw; the message store still holds the id
        setStatic(PushManager.class, "instance", null);
        // After the reset the stored id still drops the message, so only the Jpush-channel fetch
        // from the first one is recorded.
        process("{\"Msg_type\": 100, \"Msg_id\": 9500}", PushManager.Channel_YMTPush);
        assertEquals(List.of(PushManager.YMT_CHAT_FETCHNEWMESSAGES + "/push"), chatActions);
    }

    @Test
    public void aPollAcksStoresNotifiesAndPostsTheBid() throws Exception {
        queue("801", 3, "司机发来一条语音", null);
        queue("802", 12, "您有一条新报价", PAGE);
        queue("803", 16, "竞价开始", "b77");
        queue("804", 12, "您的订单已发车", PAGE);
        new PushMessageController(app).fetchPushMsgFromPolling();
        // Waits until the queue is drained, the bid is posted and three notifications show: one
        // chat notification and one per action-12 message.
        waitFor(() -> server.queuedMessages().isEmpty() && !bids.isEmpty() && notifications().size() == 3);

        JSONObject ack = server.last("/push/polling/ack").params();
        // The ack lists the ids and actions comma-joined, in queue order.
        assertEquals("801,802,803,804 3,12,16,12", ack.getString("id") + " " + ack.getString("action"));
        IPollingMsgDao dao = ImplFactory.getImpl(IPollingMsgDao.class);
        assertTrue(dao.hasMessage("801") && dao.hasMessage("802") && dao.hasMessage("804"));
        // The action-3 message shows as the feedback notification, titled with a count of 1.
        Notification chat = notifications().getNotification(PushMessageController.YMT_SYS_FEEDBACK_NOTIFY_ID);
        assertEquals("您有1条新消息", chat.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shownTexts().containsAll(Set.of("您有一条新报价", "您的订单已发车")));
        // The action-16 message posts a bid whose id is its arg1.
        assertEquals(List.of("b77"), bids);
    }

    @Test
    public void aMessageAlreadyHandledIsAckedButNotStoredOrShownAgain() throws Exception {
        IPollingMsgDao dao = ImplFactory.getImpl(IPollingMsgDao.class);
        // Message 811 counts as already handled before the poll.
        dao.insertPushMsg(811);
        queue("811", 12, "已经收到过", PAGE);
        queue("812", 12, "新的一条", PAGE);
        new PushMessageController(app).fetchPushMsgFromPolling();
        waitFor(() -> notifications().size() == 1);
        // Both ids are acked, but only 812 is shown and counted as unread for the topic.
        assertEquals("811,812", server.last("/push/polling/ack").params().getString("id"));
        assertEquals(1, dao.getUnreadMsgNumByTopic("bid"));
    }

    @Test
    public void theStartSetsTheAliasAndBindsTheRegistrationId() throws Exception {
        waitFor(() -> server.last("/usercenter/push/bind") != null);
        ApiStandInServer.Received bind = server.last("/usercenter/push/bind");
        // The registration id is bound with type "jpush", and the request carries the user id in a
        // header.
        assertEquals(JPushInterface.getRegistrationID(app) + " jpush", bind.params().getString("registration_id") + " " + bind.params().getString("type"));
        assertEquals(app.userAccount.getUserId(), bind.header("X-User-Id"));
        // The alias is "debug_" followed by the user id.
        assertEquals("debug_" + app.userAccount.getUserId(), JPushInterface.getAlias());
    }

    @Test
    public void anAliasJPushRefusesIsSetAgainByTheNextInit() throws Exception {
        waitFor(() -> server.last("/usercenter/push/bind") != null);
        // JPush not registered yet answers 6001
        setStatic(JPushInterface.class, "registrationId", null);
        PushManager.getInstance().setJpushAlias();
        // A refused alias leaves the flag false, so init tries again.
        assertFalse(app.getAppPrefs().getJpushIsSetAlias());

        PushManager.getInstance().init();
        // The second init sets the alias and binds a second time.
        waitFor(() -> server.received("/usercenter/push/bind").size() == 2);
        assertTrue(app.getAppPrefs().getJpushIsSetAlias());
    }
}
