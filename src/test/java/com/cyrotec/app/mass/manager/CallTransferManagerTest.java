/*
 * Checks that notifyServer reports the call to /comm/call/info and, depending on the handle type
 * in the server's answer, asks before dialing. Type 1 asks with a confirm dialog. Type 10 shows a
 * float window that counts down and then dials. Dialing shows up as an ACTION_DIAL intent with a
 * tel: URI.
 */
package com.cyrotec.app.mass.manager;

import android.app.Dialog;
import android.content.Intent;

import com.cyrotec.app.R;
import com.cyrotec.app.mass.view.PopupViewConfirmDialog;
import com.cyrotec.app.mass.view.PopupViewFloatWindow;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.cyrotec.app.wuliu.Screens.nextStarted;
import static com.cyrotec.app.wuliu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call goes through the server first, whose answer says how the app asks before dialing.
 */
public class CallTransferManagerTest extends AppTestBase {
    private YMTActivity activity;

    @Before
    public void onAPage() {
        activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
    }

    /**
     * Sets the handle type of the answer, starts the call and waits for a dialog of the expected
     * class. It then checks that the last argument, 77, was sent as to_customer_id.
     */
    private <T extends Dialog> T call(int handleType, Class<T> shown) throws Exception {
        server.setCallHandleType(handleType);
        CallTransferManager.getInstance().notifyServer(activity, "13800138000", "supply_9", 77);
        waitFor(() -> shown.isInstance(ShadowDialog.getLatestDialog()));
        assertEquals("77", server.last("/comm/call/info").params().get("to_customer_id").toString());
        return shown.cast(ShadowDialog.getLatestDialog());
    }

    private static void assertDialed(String number) {
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void handleType1AsksInAConfirmDialogThenDials() throws Exception {
        PopupViewConfirmDialog dialog = call(1, PopupViewConfirmDialog.class);

        assertEquals("拨打 13800138000？", text(dialog, R.id.tv_alert_title));
        assertEquals("通话将由平台转接", text(dialog, R.id.tv_alert_message));
        assertEquals("取消", text(dialog, R.id.btn_alert_cancel));
        assertEquals("呼叫", text(dialog, R.id.btn_alert_confirm));
        dialog.findViewById(R.id.btn_alert_confirm).performClick();
        // Confirming dismisses the dialog, and only then is the number dialed.
        assertFalse(dialog.isShowing());
        assertDialed("13800138000");
    }

    @Test
    public void cancelDialsNothing() throws Exception {
        PopupViewConfirmDialog dialog = call(1, PopupViewConfirmDialog.class);

        dialog.findViewById(R.id.btn_alert_cancel).performClick();
        assertFalse(dialog.isShowing());
        // nextStarted gives null because cancelling started nothing.
        assertNull(nextStarted());
    }

    @Test
    public void handleType10CountsDownInTheFloatWindowThenDials() throws Exception {
        PopupViewFloatWindow window = call(10, PopupViewFloatWindow.class);

        assertEquals("拨打 13800138000？", text(window, R.id.tv_popup_type_float_window_title));
        // Nothing is dialed before the countdown ends.
        assertNull(nextStarted());
        // Two seconds on the main looper are enough for the countdown to end, for the window to
        // close and for the number to be dialed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(window.isShowing());
        assertDialed("13800138000");
    }
}
