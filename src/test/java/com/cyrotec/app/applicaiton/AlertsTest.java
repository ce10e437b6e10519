/*
 * Drives AlertViewFactory through the application and its alertFactory field while a YMTActivity
 * is on screen. A failed DataResponse carrying a client error becomes a titled alert, and only one
 * alert shows until its button is pressed. Server statuses choose which alert appears, and status
 * 403 shows none. Each test reads the shown dialog back through Robolectric's ShadowAlertDialog.
 */
package com.cyrotec.app.applicaiton;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyrotec.app.fetchers.ClientError;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts that AlertViewFactory shows over the current activity.
 */
public class AlertsTest extends AppTestBase {

    @Test
    public void noNetworkErrorShowsAnAlertOnTheCurrentActivity() {
        Robolectric.buildActivity(YMTActivity.class).setup();

        // A client error of code 2 with a host-resolution message is the case that should produce
        // the network alert; the request is null because only the response is examined.
        app.completedResponse(null, new DataResponse(false, 0, new ClientError(2, "Unable to resolve host"), null));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("温馨提示", shadowOf(alert).getTitle());
        assertEquals("联网出错了啊:( 请您检查您的网络设置吧", shadowOf(alert).getMessage());
    }

    @Test
    public void oneAlertAtATimeUntilItsButtonIsPressed() {
        Robolectric.buildActivity(YMTActivity.class).setup();
        List<Integer> pressed = new ArrayList<>();

        AlertDialog first = (AlertDialog) app.alertFactory.showAlert("first", (dialog, which) -> pressed.add(which));
        // While "first" is still showing, this timeout response must not replace it, so the latest
        // dialog stays the same object.
        app.alertFactory.handleResponse(new DataResponse(false, 0, new ClientError(5, "timeout"), null));
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handling finishes on the main looper, so the looper is drained before
        // checking that the dialog closed and the listener got BUTTON_POSITIVE.
        idle();
        assertFalse(first.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), pressed);

        // Once the first alert is gone, the same timeout response does show an alert of its own.
        app.alertFactory.handleResponse(new DataResponse(false, 0, new ClientError(5, "timeout"), null));
        assertEquals("信号不好，请您稍后再试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void serverStatusesPickTheirAlert() {
        Robolectric.buildActivity(YMTActivity.class).setup();
        app.alertFactory.handleResponse(new DataResponse(false, 403, null, null));
        // Nothing has been shown in this test yet, so a null latest dialog means status 403
        // produced no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        app.alertFactory.handleResponse(new DataResponse(false, 503, null, null));
        assertEquals("不好意思！我们的服务器已经超负荷工作了，需要做一些休整。请您稍后使用，给您造成的不便请您谅解！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
