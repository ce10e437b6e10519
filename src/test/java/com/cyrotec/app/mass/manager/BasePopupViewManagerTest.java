/*
 * Drives BasePopupViewManager with server popup payloads, built as JSON and parsed into
 * CommonPopupEntity with Gson, and checks which dialog each show_type opens, its text and what its
 * links do. Types 100, 200, 201, 202 and 203 open a float window, a link dialog, two kinds of
 * confirm dialog and an image dialog. Types 401 to 404 post events, a toast or a broadcast and
 * open no dialog. In these tests, link action 1 finishes the page, 2 opens target_url, and 3 opens
 * it and finishes the page. Action 0 with an empty target only dismisses, and each popup attaches
 * to the newest YMTActivity.
 */
package com.cyrotec.app.mass.manager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.CommonPopupEntity;
import com.cyrotec.app.mass.apiEntity.ShowEvaluateDialogEvent;
import com.cyrotec.app.mass.apiEntity.ShowPurchasePopEvent;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.mass.view.PopupViewConfirmDialog;
import com.cyrotec.app.mass.view.PopupViewFloatWindow;
import com.cyrotec.app.mass.view.PopupViewImage;
import com.cyrotec.app.mass.view.PopupViewLinkDialog;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;
import com.cyrotec.app.wuliu.api.SmsVerifyApi;
import com.cyrotec.app.ymtplugin.example.ExamplePlugin;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.cyrotec.app.wuliu.Screens.EXAMPLE_PAGE;
import static com.cyrotec.app.wuliu.Screens.nextStarted;
import static com.cyrotec.app.wuliu.Screens.text;
import static com.cyrotec.app.wuliu.Screens.page;
import static com.cyrotec.app.wuliu.Screens.routesLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's popups, handed to showPopupView or arriving in a reply, on the current page.
 */
public class BasePopupViewManagerTest extends AppTestBase {
    /**
     * A ymtpage route that the example plugin handles. The tests expect it to open EXAMPLE_PAGE
     * with customer_id 9 as an extra.
     */
    private static final String CARD = "ymtpage://com.cyrotec.app.mass/user_card?customer_id=9";

    private BasePopupViewManager popups;
    private YMTActivity activity;

    @Before
    public void onAPage() throws Exception {
        ExamplePlugin.reset();
        // ymtpage links resolve only once the example plugin is registered and the routes are
        // loaded, so the tests wait for both.
        waitFor(() -> ExamplePlugin.registered(app) && routesLoaded(app));
        popups = (BasePopupViewManager) BasePopupViewManager.getInstance();
        // the manager outlives the test's app: no popup of an earlier test is on screen
        popups.currentDialog = null;
        // The page set up here is the current page that the popups attach to.
        activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
    }

    private static JSONObject link(String text, int action, String targetUrl) throws Exception {
        return new JSONObject().put("text", text).put("action", action).put("target_url", targetUrl);
    }

    /**
     * Builds the server's popup shape: show_type at the top and everything else under pop_payload,
     * always cancelable. content is an Object so a test can pass either a string or a JSON object.
     */
    private static JSONObject popup(int showType, String title, String subTitle, Object content, JSONObject... links) throws Exception {
        return new JSONObject().put("show_type", showType).put("pop_payload", new JSONObject().put("title", title)
                .put("sub_title", subTitle).put("content", content).put("cancelable", true).put("links", new JSONArray(links)));
    }

    /**
     * Goes through Gson as a real reply would. This is why a number inside an object content comes
     * back as 5.0 in the evaluate event.
     */
    private static CommonPopupEntity entity(JSONObject popup) {
        return new Gson().fromJson(popup.toString(), CommonPopupEntity.class);
    }

    /**
     * Runs the main looper until idle, then returns the newest dialog. That can be an older
     * dialog, or null, when the popup opens none.
     */
    private Dialog show(JSONObject popup) {
        popups.showPopupView(entity(popup));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void floatWindowCountsDownAndThenOpensItsLink() throws Exception {
        // sub_title carries HTML that is rendered, so the view's text drops the tags. content "3"
        // is the countdown in seconds.
        Dialog window = show(popup(100, "已为您匹配到货源", "3秒后<b>查看</b>", "3", link("", 0, CARD)));

        assertTrue(window instanceof PopupViewFloatWindow && window.isShowing());
        assertEquals("已为您匹配到货源", text(window, R.id.tv_popup_type_float_window_title));
        assertEquals("3秒后查看", text(window, R.id.tv_popup_type_float_window_desc));
        // After 2 seconds the 3-second countdown is still running. After 4 seconds it has ended,
        // the window has closed and its link has opened.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(window.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(window.isShowing());
        Intent card = nextStarted();
        assertEquals(EXAMPLE_PAGE, page(card));
        assertEquals("9", card.getStringExtra("customer_id"));
    }

    @Test
    public void linkDialogSplitsItsLinkAndItsRowJumps() throws Exception {
        // The first link's text is split at && into the description and the action text. The
        // second link labels the bottom button.
        Dialog dialog = show(popup(200, "新报价", "", "", link("您有一条新报价&&去看看", 2, "http://127.0.0.1/quote?id=3"),
                link("知道了", 0, "")));

        assertTrue(dialog instanceof PopupViewLinkDialog);
        assertEquals("新报价", text(dialog, R.id.tv_popup_link_type_title));
        assertEquals("您有一条新报价", text(dialog, R.id.tv_popup_link_type_desc));
        assertEquals("去看看", text(dialog, R.id.tv_popup_link_type_action));
        assertEquals("知道了", text(dialog, R.id.btn_popup_link_type_bottom));
        // Clicking the link row dismisses the dialog and starts a page carrying target_url under
        // HTTP_URL_KEY.
        dialog.findViewById(R.id.rl_popup_link_style_link).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1/quote?id=3", nextStarted().getStringExtra(NativePageJumpManager.HTTP_URL_KEY));

        // A link text without && leaves nothing to split, so the link row is hidden.
        Dialog plain = show(popup(200, "通知", "", "", link("没有分隔符", 2, CARD)));
        assertEquals(View.GONE, plain.findViewById(R.id.rl_popup_link_style_link).getVisibility());
    }

    @Test
    public void confirmDialogsButtonsDismissFinishOrJump() throws Exception {
        // In a 201 dialog the first link labels the cancel button and the second the confirm
        // button. There is no customer service row.
        Dialog confirm = show(popup(201, "确认发布", "发布后<i>不可修改</i>", "", link("再想想", 0, ""), link("退出", 1, "")));
        assertTrue(confirm instanceof PopupViewConfirmDialog);
        assertEquals("确认发布", text(confirm, R.id.tv_alert_title));
        assertEquals("发布后不可修改", text(confirm, R.id.tv_alert_message));
        assertEquals("再想想", text(confirm, R.id.btn_alert_cancel));
        assertNull(confirm.findViewById(R.id.ll_call_customer_service));
        confirm.findViewById(R.id.btn_alert_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());

        // A 202 dialog reads the service phone from the saved client config.
        app.getAppPrefs().saveClientConfig("{\"service_phone\":\"400-008-8688\"}");
        Dialog hotline = show(popup(202, "公共价", "以平台价为准", "1", link("取消", 0, ""), link("退出", 1, "")));
        assertEquals("400-008-8688", text(hotline, R.id.tv_customer_service_number));
        // The confirm button carries the second link, whose action 1 finishes the page.
        hotline.findViewById(R.id.btn_alert_confirm).performClick();
        assertFalse(hotline.isShowing());
        assertTrue(activity.isFinishing());

        // The previous page is finishing, so a fresh page becomes the current one.
        YMTActivity next = Robolectric.buildActivity(YMTActivity.class).setup().get();
        Dialog jump = show(popup(201, "去认证", "", "", link("去认证", 3, CARD)));
        // With a single link, the cancel button carries it. Action 3 opens the card and finishes
        // the page.
        jump.findViewById(R.id.btn_alert_cancel).performClick();
        assertEquals(EXAMPLE_PAGE, page(nextStarted()));
        assertTrue(next.isFinishing());
    }

    @Test
    public void imageDialogShowsTheStandInsImageAtScreenWidth() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 150 PNG has a 2:1 ratio, so at screen width the image view's height should
        // become width / 2, for example 540 on a 1080-pixel screen.
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        // ImageLoader outlives the test's app: set it up again as this app's start does
        ImageLoader.getInstance().destroy();
        app.initImageLoader();
        JSONObject popup = popup(203, "", "", "", link("", 2, CARD));
        // putFile serves the bytes from the test server and returns their URL.
        popup.getJSONObject("pop_payload").put("content_url", server.putFile("/files/popup.png", png.toByteArray()));

        Dialog dialog = show(popup);
        View image = dialog.findViewById(R.id.iv_popup_view);
        // Loading is asynchronous, so the height changes only after the image arrives and is
        // scaled to the screen width.
        waitFor(() -> image.getLayoutParams().height == activity.getResources().getDisplayMetrics().widthPixels / 2);
        assertTrue(dialog instanceof PopupViewImage && dialog.isShowing());
        image.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("9", nextStarted().getStringExtra("customer_id"));

        JSONObject missing = popup(203, "", "", "", link("", 0, ""));
        missing.getJSONObject("pop_payload").put("content_url", server.url("/files/missing.png"));
        Dialog failed = show(missing);
        // The URL has no file behind it, and the dialog is expected to close on its own once the
        // load fails.
        waitFor(() -> !failed.isShowing());
    }

    /**
     * Stands for the plugins that show the purchase and evaluation dialogs.
     */
    static class Orders {
        final List<String> seen = new ArrayList<>();

        void onEvent(ShowPurchasePopEvent event) {
            seen.add("purchase " + event.purchaseID + " " + event.pushedMsgMessageId);
        }

        void onEvent(ShowEvaluateDialogEvent event) {
            seen.add("evaluate " + event.payload);
        }
    }

    @Test
    public void eventPopupsReachTheirReceivers() throws Exception {
        Orders orders = new Orders();
        // Unregistered in finally, so a failing show cannot leave this receiver getting other
        // tests' events.
        EventsManager.getInstance().register(orders);
        List<String> hints = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hints.add(intent.getStringExtra(BasePopupViewManager.PAGE_FROM));
            }
        }, new IntentFilter(BasePopupViewManager.SHOW_BUY_HINT));
        try {
            // For 401, the title is passed as the purchase id and sub_title as the pushed message
            // id.
            show(popup(401, "3", "msg-1", ""));
            show(popup(402, "", "", new JSONObject().put("order_id", 5)));
            // For 403, the toast text is the title, then +, then sub_title.
            show(popup(403, "发布货源", "5", ""));
            // For 404, SHOW_BUY_HINT is broadcast with the current page's simple class name as
            // PAGE_FROM.
            show(popup(404, "", "", ""));
        } finally {
            EventsManager.getInstance().unRegister(orders);
        }
        assertEquals(List.of("purchase 3 msg-1", "evaluate {\"order_id\":5.0}"), orders.seen);
        assertEquals("发布货源 +5", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("YMTActivity"), hints);
        // None of the four event types opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPopupInAReplyShowsOnTheCurrentPage() throws Exception {
        // The server adds this popup to its next reply.
        server.queuePopup(popup(201, "实名认证", "认证后可接单", "", link("稍后", 0, ""), link("去认证", 2, CARD)));

        // Any request will do here: the popup comes from the reply, and no callback is needed to
        // show it.
        BaseYMTApp.getApiManager().fetch(new SmsVerifyApi.GetSmsCaptchaRequest("13800138000"), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupViewConfirmDialog && dialog.isShowing());
        assertEquals("实名认证", text(dialog, R.id.tv_alert_title));
        // The dialog's context wraps the page built in the setup, so the popup went to the current
        // page.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void onePopupAtATimeOnAPage() throws Exception {
        Dialog first = show(popup(201, "第一个", "", "", link("好", 0, "")));
        // While one popup is showing, a second one is dropped, so show returns the first dialog.
        assertSame(first, show(popup(201, "第二个", "", "", link("好", 0, ""))));

        // A new page becomes the current one, and a popup can show again there.
        Robolectric.buildActivity(YMTActivity.class).setup();
        assertEquals("第三个", text(show(popup(201, "第三个", "", "", link("好", 0, ""))), R.id.tv_alert_title));
    }
}
