/*
 * Tests how checkAppVersionUpdate chooses between a forced check and a silent one.
 * server.offerHost sets what the forced-version endpoint answers. A JSON file named by a system
 * property sets what UmengUpdateAgent answers, and UmengUpdateAgent.checks() records each kind of
 * check the manager asked for, either "force" or "silent". Before each test, YMTActivity is placed
 * at the top of the running tasks so the app counts as being in the foreground. The manager's flag
 * and the agent's list are reset as well. check() starts a check and waits until
 * versionCheckRequest is null again, so the assertions never race the request.
 */
package com.cyrotec.app.mass.manager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cyrotec.app.R;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.BuildConfig;
import com.cyrotec.app.wuliu.YMTActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * UpdateVersionManager asks the stand-in whether the update is forced and calls the update
 * service (the Umeng stand-in) for it.
 */
public class UpdateVersionManagerTest extends AppTestBase {
    private final UpdateVersionManager manager = UpdateVersionManager.getInstance();

    @Before
    public void inTheForegroundWithAnUpdateOnOffer() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, YMTActivity.class);
        // With no task listed, the app counts as being in the background; the second test relies
        // on this.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // the manager and the update service outlive the test
        manager.newVersionAvailable = false;
        UmengUpdateAgent.checks().clear();
        // By default the agent offers V1.1.0 with an update log; the last test replaces this
        // answer.
        answer("{\"version\": \"V1.1.0\", \"update_log\": \"更快\"}");
    }

    @After
    public void noAnswer() {
        // Cleared so that a later test doesn't read this test's answer file.
        System.clearProperty(UmengUpdateAgent.ANSWER_PROPERTY);
    }

    /**
     * Each call overwrites the same file and points ANSWER_PROPERTY at it, so the latest answer
     * wins.
     */
    private void answer(String json) throws Exception {
        File answer = new File(app.getFilesDir(), "umeng-answer.json");
        Files.write(answer.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(UmengUpdateAgent.ANSWER_PROPERTY, answer.getPath());
    }

    private void check() throws Exception {
        manager.checkAppVersionUpdate();
        waitFor(() -> manager.versionCheckRequest == null);
    }

    @Test
    public void aForcedUpdateCallsTheUpdateServiceAtOnce() throws Exception {
        // Offers a version code one above the build's, with the forced flag set.
        server.offerHost(BuildConfig.VERSION_CODE + 1, "/files/host.apk", null, true, "必须更新");
        check();
        // One forced-endpoint request leads to exactly one "force" check, and hasNewVersion
        // becomes true.
        assertEquals(1, server.received("/base/version/forced").size());
        assertEquals(List.of("force"), UmengUpdateAgent.checks());
        assertTrue(manager.hasNewVersion());
    }

    @Test
    public void otherwiseWifiUpdatesSilentlyAndAMobileNetworkWaitsTwoDays() throws Exception {
        server.offerHost(BuildConfig.VERSION_CODE + 1, "/files/host.apk", null, false, "可选更新");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        check();
        // On Wi-Fi, a non-forced update leads to a silent check.
        assertEquals(List.of("silent"), UmengUpdateAgent.checks());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile-network check made right after the Wi-Fi one adds nothing to the list.
        check();
        assertEquals(List.of("silent"), UmengUpdateAgent.checks());

        // in the background nothing is checked
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        // The base prefs are cleared so that nothing stored by the earlier checks can hold this
        // one back. Being in the background is then the only cause for the missing check.
        app.getAppPrefs().getSharedBasePrefs().edit().clear().commit();
        manager.checkAppVersionUpdate();
        // The forced endpoint is still asked, a third time. idle() then lets any posted work run
        // before the list is read.
        waitFor(() -> server.received("/base/version/forced").size() == 3);
        idle();
        assertEquals(List.of("silent"), UmengUpdateAgent.checks());
    }

    @Test
    public void aForcedUpdatePutOffShowsADialogThatOnlyUpdates() throws Exception {
        // A live activity gives the dialog a window to show in.
        Robolectric.buildActivity(YMTActivity.class).setup();
        server.offerHost(BuildConfig.VERSION_CODE + 1, "/files/host.apk", null, true, "必须更新");
        // This answer has a button field and no update log. With the forced flag set, the manager
        // follows it with its own dialog.
        answer("{\"version\": \"V1.1.0\", \"button\": 6}");
        check();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog can't be cancelled, so the user can only press the positive button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.update_tips), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.click_to_update), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.start_update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The click starts a second forced check.
        assertEquals(List.of("force", "force"), UmengUpdateAgent.checks());
    }
}
