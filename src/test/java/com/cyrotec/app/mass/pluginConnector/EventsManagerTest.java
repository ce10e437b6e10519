/*
 * Exercises the event bus through small receiver classes whose onEvent methods record what they
 * see in one shared list. The tests cover delivery chosen by parameter type, EventFilter matches
 * on action, what and msg, order by priority, background delivery, callbacks that answer the
 * poster, abort, and unregistering, including from inside a handler. Each test registers through
 * the helper so the After method can unregister every receiver, because the manager is a singleton
 * that outlives the test.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.content.Intent;
import android.os.Message;

import com.cyrotec.app.mass.EventFilter;
import com.cyrotec.app.mass.pluginConnector.interfaces.IEventCallback;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventsManagerTest extends AppTestBase {
    /**
     * Static, so the receiver classes can add to it, and synchronized because onEventBackground
     * handlers may add to it off the main thread while the test reads it.
     */
    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    final List<Object> registered = new ArrayList<>();
    final EventsManager events = EventsManager.getInstance();

    static class Chat {
        /**
         * Only Intents whose action is refresh get here, so close never reaches Chat.
         */
        @EventFilter(msg = "refresh")
        void onEvent(Intent intent) {
            seen.add("chat " + intent.getAction());
        }

        /**
         * Answers the poster through the callback instead of recording in seen, so the first test
         * checks it through replies.
         */
        void onEvent(IEventCallback callback) {
            callback.onCallback("chat read " + callback.getEvent());
        }
    }

    static class Shop {
        void onEvent(Intent intent) {
            seen.add("shop " + intent.getAction());
        }

        /**
         * Gets the same Intents as onEvent but in the background, so its entries can land anywhere
         * in seen; the first test removes them before checking order.
         */
        void onEventBackground(Intent intent) {
            seen.add("shop background " + intent.getAction());
        }
    }

    static class Order {
        @EventFilter(what = 7)
        void onEvent(Integer what) {
            seen.add("order " + what);
        }

        @EventFilter(what = 8)
        void onEvent(Message message) {
            seen.add("order message " + message.what);
        }

        @EventFilter(msg = "7")
        void onEvent(Long value) {
            seen.add("order long " + value);
        }

        void onEvent(String text) {
            seen.add("order " + text);
            // Aborting inside the handler stops this event from reaching receivers of lower
            // priority.
            if (text.equals("stop")) {
                EventsManager.getInstance().abortEvent();
            }
        }
    }

    static class Wallet {
        void onEvent(String text) {
            seen.add("wallet " + text);
        }
    }

    static class Once {
        void onEvent(String text) {
            seen.add("once " + text);
            // Unregistering during its own delivery must not disturb the rest of this dispatch;
            // the next post skips it.
            EventsManager.getInstance().unRegister(this);
        }
    }

    private void register(Object receiver, int priority) {
        registered.add(receiver);
        events.register(receiver, priority);
    }

    @After
    public void unRegister() {
        for (Object receiver : registered) {
            events.unRegister(receiver);
        }
        seen.clear();
    }

    @Test
    public void postedEventsReachReceiversByTypeFilterAndPriorityUntilUnregistered() throws Exception {
        Shop shop = new Shop();
        register(shop, EventsManager.PRIORITY_DEFULT);
        register(new Chat(), EventsManager.PRIORITY_MAX);
        final List<Object> replies = new ArrayList<>();

        // post returns the manager, so posts chain; Chat is registered at PRIORITY_MAX, so it sees
        // refresh before Shop does.
        events.post(new Intent("refresh")).post(new Intent("close")).post(new IEventCallback<String, String>() {
            public String getEvent() {
                return "dialog 12";
            }

            public void onCallback(String reply) {
                replies.add(reply);
            }
        });
        // Five entries: chat refresh, shop refresh and shop close on the main path, plus Shop's
        // two background entries.
        waitFor(() -> seen.size() == 5);
        List<String> main = new ArrayList<>(seen);
        assertTrue(main.removeAll(Arrays.asList("shop background refresh", "shop background close")));
        assertEquals(Arrays.asList("chat refresh", "shop refresh", "shop close"), main);
        assertEquals(Collections.singletonList("chat read dialog 12"), replies);

        events.unRegister(shop);
        events.post(new Intent("close"));
        idle();
        // The sleep gives any background delivery time to show up, so a count still at 5 shows
        // that the unregistered Shop got nothing.
        Thread.sleep(100);
        assertEquals(5, seen.size());
    }

    @Test
    public void filtersMatchWhatForNumbersAndMessagesAndNothingElse() throws Exception {
        register(new Order(), 0);

        // Of five posts only two are recorded. Integer 7 passes the Integer method's what filter,
        // and the Message with what 8 passes the Message method's. Integer 8 and the Message with
        // what 7 fail those filters, and 7L does not pass the msg filter of "7".
        events.post(7).post(8).post(Message.obtain(null, 8)).post(Message.obtain(null, 7)).post(7L);
        idle();

        assertEquals(Arrays.asList("order 7", "order message 8"), seen);
    }

    @Test
    public void abortStopsLowerPriorityReceiversAndPostWithResultNeedsAHandler() throws Exception {
        register(new Wallet(), 0);
        register(new Order(), 5);

        // No registered receiver takes this Intent, so postWithReult gives false.
        assertFalse(events.postWithReult(new Intent("nobody")));
        events.post("go").post("stop");
        idle();

        // Order at priority 5 sees go before Wallet at 0; Order aborts stop, so Wallet never
        // records it.
        assertEquals(Arrays.asList("order go", "wallet go", "order stop"), seen);
    }

    @Test
    public void aReceiverMayUnregisterItselfWhileItsEventIsDelivered() throws Exception {
        register(new Once(), 5);
        register(new Wallet(), 0);

        events.post("pay").post("pay");
        idle();

        assertEquals(Arrays.asList("once pay", "wallet pay", "wallet pay"), seen);
    }

    @Test
    public void unRegisterRemovesAnyOfSeveralReceiversOfOnePriority() throws Exception {
        Wallet wallet = new Wallet();
        register(wallet, 0);
        register(new Order(), 0);
        register(new Shop(), 0);

        // unRegister also chains. Three receivers share priority 0 and only Wallet is removed;
        // Shop has no String handler, so just order pay remains.
        events.unRegister(wallet).post("pay");
        idle();

        assertEquals(Collections.singletonList("order pay"), seen);
    }
}
