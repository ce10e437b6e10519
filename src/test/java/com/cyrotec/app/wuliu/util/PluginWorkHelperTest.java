/*
 * Checks PluginWorkHelper's page jumps and plugin events against the example plugin, which the
 * app's plugin runtime loads. Each test starts from a setup that clears the runtime's statics,
 * waits until the plugin is registered and its routes are loaded, and then sets up a YMTActivity
 * so that jumps have a current activity. Started intents are read back one at a time with
 * nextStarted, which gives null when none is left. Each page is checked by its component and its
 * extras.
 */
package com.cyrotec.app.wuliu.util;

import android.content.Intent;

import com.cyrotec.app.mass.EventFilter;
import com.cyrotec.app.mass.database.dao.interfaces.IFriendDao;
import com.cyrotec.app.mass.manager.NativePageJumpManager;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.mass.pluginConnector.SimpleEventCallback;
import com.cyrotec.app.mass.pluginConnector.interfaces.IEventCallback;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;
import com.cyrotec.app.ymtplugin.example.ExamplePlugin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.cyrotec.app.wuliu.Screens.EXAMPLE_PAGE;
import static com.cyrotec.app.wuliu.Screens.nextStarted;
import static com.cyrotec.app.wuliu.Screens.page;
import static com.cyrotec.app.wuliu.Screens.routesLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Pages opened through the ymtpage:// router on the current activity, and the events the
 * plugins answer.
 */
public class PluginWorkHelperTest extends AppTestBase {

    @Before
    public void pageRoutesLoaded() throws Exception {
        // The reset comes first so that this test's app loads the plugin anew instead of reusing
        // the package cache and host left by the last test.
        ExamplePlugin.reset();
        // Both conditions are polled because registration and page routes are not in place when
        // the test starts, and every later jump relies on those routes.
        waitFor(() -> ExamplePlugin.registered(app) && routesLoaded(app));
        // The source extra checked below is this activity's name, so an activity must be current
        // before any jump.
        Robolectric.buildActivity(YMTActivity.class).setup();
    }

    @Test
    public void pageJumpsStartTheRoutedPage() {
        // Each helper call starts exactly one intent, and nextStarted returns them in the order
        // they were started.
        PluginWorkHelper.showUserCard(42);
        Intent card = nextStarted();
        assertEquals(EXAMPLE_PAGE, page(card));
        assertEquals("42", card.getStringExtra("customer_id"));
        assertEquals(app.getCurrentActivityName(), card.getStringExtra("source"));

        // The URL comes back unchanged, query and space included, so the helper neither encodes
        // nor trims it.
        PluginWorkHelper.openWebPage("http://127.0.0.1/news?id=1&t=a b", "新闻");
        Intent web = nextStarted();
        assertEquals(EXAMPLE_PAGE, page(web));
        assertEquals("http://127.0.0.1/news?id=1&t=a b", web.getStringExtra(NativePageJumpManager.HTTP_URL_KEY));
        assertEquals("新闻", web.getStringExtra(NativePageJumpManager.TITLE_TEXT_KEY));

        PluginWorkHelper.openChatDialog(7, "张三", "ad");
        Intent chat = nextStarted();
        // The expected dialog id is taken from the friend DAO for object 7, so the test holds
        // whatever createDialog returns rather than a fixed number.
        assertEquals(String.valueOf(ImplFactory.getImpl(IFriendDao.class).createDialog(7, 0)), chat.getStringExtra("dialog_id"));
        assertEquals("张三", chat.getStringExtra("peer_name"));
        assertEquals("7", chat.getStringExtra("object_id"));

        // The amount 100 arrives as the string "100"; the next test shows that an amount of 0
        // starts nothing.
        PluginWorkHelper.payOrder("o1", 100, "运费", "北京-上海", "freight", "orders");
        Intent pay = nextStarted();
        assertEquals(EXAMPLE_PAGE, page(pay));
        assertEquals("o1", pay.getStringExtra("order_id"));
        assertEquals("100", pay.getStringExtra("amt"));
    }

    @Test
    public void anUnknownPageOrABadPaymentStartsNothing() {
        // A path with no route, an amount of 0 and an empty URL must each start nothing, and a
        // single null check covers all three because any started page would leave an intent
        // behind.
        PluginWorkHelper.openPage("ymtpage://com.cyrotec.app.mass/no_such_page?id=1");
        PluginWorkHelper.payOrder("o1", 0, "运费", "", "freight", "orders");
        PluginWorkHelper.openWebPage("", "空");
        assertNull(nextStarted());
    }

    @Test
    public void theRouterGoesByPathAndFailsWithoutARoute() throws Exception {
        NativePageJumpManager router = NativePageJumpManager.getInstance();
        // The route is found by path under the plugin's own host, even with a trailing slash, and
        // the query parameter becomes a string extra.
        Intent card = router.getTargetIntent(app, "ymtpage://com.cyrotec.app.ymtplugin.example/user_card/?customer_id=5");
        assertEquals(EXAMPLE_PAGE, card.getComponent());
        assertEquals("5", card.getStringExtra("customer_id"));
        // A web URL with spaces around it still resolves to the example page and keeps those
        // spaces in the extra.
        Intent web = router.getTargetIntent(app, " https://127.0.0.1/a?b=1 ");
        assertEquals(EXAMPLE_PAGE, web.getComponent());
        assertEquals(" https://127.0.0.1/a?b=1 ", web.getStringExtra(NativePageJumpManager.HTTP_URL_KEY));
        // Null, empty, a host with no path, a path with no route and a non-web scheme must each
        // throw NullReturnException; fail(url) names the input that did not.
        for (String url : new String[]{null, "", "ymtpage://com.cyrotec.app.mass", "ymtpage://com.cyrotec.app.mass/order_list", "tel:10086"}) {
            try {
                router.getTargetIntent(app, url);
                fail(url);
            } catch (NativePageJumpManager.NullReturnException expected) {
            }
        }
        // Action 12 matches a user_card URL, 13 matches even an empty string, and 16 does not
        // match user_card.
        assertTrue(router.matchNativePageAction(12, "ymtpage://com.cyrotec.app.mass/user_card"));
        assertTrue(router.matchNativePageAction(13, ""));
        assertFalse(router.matchNativePageAction(16, "ymtpage://com.cyrotec.app.mass/user_card"));
    }

    /**
     * Stands for the plugin that keeps the phone book and the messages.
     */
    static class PhoneBook {
        /**
         * Each entry is an action plus its customer id, so the test can check both which events
         * arrived and what id each one carried.
         */
        final List<String> asked = new ArrayList<>();

        /**
         * Only these two actions reach onEvent, which is why asked ends with two entries after
         * three helper calls.
         */
        @EventFilter(msg = {PluginWorkHelper.callPhoneAction, PluginWorkHelper.getUnreadMsgIntAction})
        void onEvent(IEventCallback callback) {
            Intent intent = (Intent) callback.getEvent();
            asked.add(intent.getAction() + " " + intent.getStringExtra(PluginWorkHelper.customerIdKey));
            callback.onCallback(PluginWorkHelper.callPhoneAction.equals(intent.getAction()) ? (Object) Boolean.TRUE : "12");
        }
    }

    /**
     * Every call shares one list, so replies from several calls can be checked in the order they
     * arrive.
     */
    private static <T> SimpleEventCallback<T> into(final List<Object> replies) {
        return new SimpleEventCallback<T>() {
            @Override
            public void onCallback(T reply) {
                replies.add(reply);
            }
        };
    }

    @Test
    public void pluginEventsReachTheirReceiverAndHandItsReplyBack() {
        PhoneBook phoneBook = new PhoneBook();
        // The receiver is removed in the finally block so that it does not stay in the singleton
        // for later tests, even if a call throws.
        EventsManager.getInstance().register(phoneBook);
        List<Object> replies = new ArrayList<>();
        try {
            PluginWorkHelper.callPhone(5, into(replies));
            PluginWorkHelper.getUnreadMsgInt(into(replies));
            PluginWorkHelper.fetchNewMessages(into(replies));
            // Replies arrive later, so pending work is run before the lists are read.
            idle();
        } finally {
            EventsManager.getInstance().unRegister(phoneBook);
        }
        // callPhone sent customer id 5, and getUnreadMsgInt sends none, so its entry reads null.
        assertEquals(List.of(PluginWorkHelper.callPhoneAction + " 5", PluginWorkHelper.getUnreadMsgIntAction + " null"), phoneBook.asked);
        // The string "12" comes back as the integer 12, and fetchNewMessages adds no reply of its
        // own.
        assertEquals(List.of(true, 12), replies);
    }
}
