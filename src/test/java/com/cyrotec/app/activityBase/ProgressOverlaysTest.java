/*
 * Checks two progress indicators on one set-up YMTActivity. The activity's own progress dialog
 * shows its text, is reused rather than replaced by a second show call, and is hidden by
 * dismissProgressDialog. DialogHelper's overlay is added as one extra child of the content view
 * and is removed again after the main looper runs.
 */
package com.cyrotec.app.activityBase;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotec.app.R;
import com.cyrotec.app.mass.util.DialogHelper;
import com.cyrotec.app.view.CustomerProgressDialog;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The progress dialog of BaseFragmentActivity and the progress overlay of DialogHelper.
 */
public class ProgressOverlaysTest extends AppTestBase {

    @Test
    public void progressDialogAndOverlayShowTheirTextAndAreDismissed() throws Exception {
        YMTActivity activity = Robolectric.buildActivity(YMTActivity.class).setup().get();

        activity.showProgressDialog("正在加载");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomerProgressDialog && dialog.isShowing());
        assertEquals("正在加载", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // A second call while the dialog shows must not create another dialog, so the latest
        // dialog is still the first one.
        activity.showProgressDialog("second");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        activity.dismissProgressDialog();
        assertFalse(dialog.isShowing());

        // DialogHelper keeps its overlay in a static field that outlives earlier tests, and
        // clearing it makes the show call build a new overlay on this activity.
        setStatic(DialogHelper.class, "progressDialog", null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counting the page's own children first lets the assertions find the overlay at index
        // pageViews, whatever the layout contains.
        int pageViews = content.getChildCount();
        DialogHelper.showProgressDialog(activity, "提交中");
        assertEquals(pageViews + 1, content.getChildCount());
        assertEquals("提交中", ((TextView) content.getChildAt(pageViews).findViewById(R.id.tv_msg)).getText().toString());
        DialogHelper.dismissProgressDialog();
        // The overlay is expected to go only after the looper runs, so a second is simulated
        // before the child count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pageViews, content.getChildCount());
    }
}
