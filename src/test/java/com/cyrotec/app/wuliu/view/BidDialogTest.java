/*
 * Checks that posting a WuliuBid event fetches that bid's detail from the test server and shows a
 * BidDialog on the current activity. Setup resets the plugin runtime, waits for its routes, sets
 * up a YMTActivity and stores the detail for bid 88 on the server. wonBid posts the event, then
 * waits first for the detail request and then for the dialog. The go button dismisses the dialog
 * and opens the bid's web page, the not button only dismisses it, and an unknown bid shows
 * nothing.
 */
package com.cyrotec.app.wuliu.view;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.cyrotec.app.mass.apiEntity.WuliuBid;
import com.cyrotec.app.mass.manager.NativePageJumpManager;
import com.cyrotec.app.mass.pluginConnector.EventsManager;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.R;
import com.cyrotec.app.wuliu.YMTActivity;
import com.cyrotec.app.ymtplugin.example.ExamplePlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.cyrotec.app.wuliu.Screens.EXAMPLE_PAGE;
import static com.cyrotec.app.wuliu.Screens.nextStarted;
import static com.cyrotec.app.wuliu.Screens.text;
import static com.cyrotec.app.wuliu.Screens.page;
import static com.cyrotec.app.wuliu.Screens.routesLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * A won bid, posted as a WuliuBid event, ends in the bid dialog on the current activity.
 */
public class BidDialogTest extends AppTestBase {
    /**
     * Kept so that the dialog's base context can be compared with it.
     */
    private YMTActivity activity;

    @Before
    public void onAPage() throws Exception {
        ExamplePlugin.reset();
        waitFor(() -> ExamplePlugin.registered(app) && routesLoaded(app));
        activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
        // Only bid 88 is stored, so any other id, such as 404, finds no detail.
        server.putBid("88", new JSONObject().put("start_time", "明天 08:00").put("start_location", "北京市朝阳区")
                .put("end_location", "上海市浦东新区").put("mileage", "1213公里").put("goods_name", "香菇 20吨"));
    }

    private BidDialog wonBid(String bidId) throws Exception {
        // The waits run in order: the request shows that the event reached its handler, and the
        // dialog appears only after the reply comes back.
        EventsManager.getInstance().post(new WuliuBid(bidId));
        waitFor(() -> server.last("/wuliu/bid/detail") != null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BidDialog);
        return (BidDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aWonBidShowsItsRouteGoodsAndMileageAndGoOpensItsPage() throws Exception {
        BidDialog dialog = wonBid("88");

        assertEquals("88", server.last("/wuliu/bid/detail").params().getString("bid_id"));
        // The dialog's context wraps this activity, so the dialog is shown on the current
        // activity.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // Each label is a fixed caption plus a detail field; the two location labels have two
        // spaces after the colon and the others have one.
        assertEquals("起点:  北京市朝阳区", text(dialog, R.id.tv_bid_start_location));
        assertEquals("终点:  上海市浦东新区", text(dialog, R.id.tv_bid_end_location));
        assertEquals("货物名称: 香菇 20吨", text(dialog, R.id.tv_bid_goods_name));
        assertEquals("预计里程: 1213公里", text(dialog, R.id.tv_bid_mileage));
        assertEquals("装车时间: 明天 08:00", text(dialog, R.id.tv_bid_start_time));

        dialog.findViewById(R.id.tv_bid_go_bid).performClick();
        assertFalse(dialog.isShowing());
        Intent started = nextStarted();
        assertEquals(EXAMPLE_PAGE, page(started));
        // The page URL is the server's base with bid id 88 as its query parameter.
        assertEquals(server.url("/wuliu/bid/page?bid_id=88"), started.getStringExtra(NativePageJumpManager.HTTP_URL_KEY));
    }

    @Test
    public void notNowOnlyDismisses() throws Exception {
        BidDialog dialog = wonBid("88");

        dialog.findViewById(R.id.tv_bid_not).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void anUnknownBidShowsNothing() throws Exception {
        EventsManager.getInstance().post(new WuliuBid("404"));
        waitFor(() -> server.last("/wuliu/bid/detail") != null);
        // the reply's callback comes back to the main thread soon after
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
