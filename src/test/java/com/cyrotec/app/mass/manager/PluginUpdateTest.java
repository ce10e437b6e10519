/*
 * Tests PluginManager's update check against the test server. Setup resets the example plugin,
 * mounts external storage for downloads, drops any earlier host download and the download
 * manager's instance, reads the example apk's bytes, starts a host activity and waits until that
 * start's own check has finished. Each test then offers a host apk and/or a plugin set as a full
 * zip with an optional patch, calls checkUpdate, and checks the dialog, the requests the server
 * got, and the files in the plugin folder. After each test the plugin folder is deleted, so the
 * next start extracts the app's set again.
 */
package com.cyrotec.app.mass.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.mass.util.DeltaUpdateUtil;
import com.cyrotec.app.mass.util.FileUtil;
import com.cyrotec.app.wuliu.AppConstants;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;
import com.cyrotec.app.ymtplugin.example.ExamplePlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PluginUpdateTest extends AppTestBase {
    /**
     * Server path of the full plugin set of version 2995.
     */
    private static final String ZIP = "/files/plugin/2995.zip";
    /**
     * Server path of the patch that turns the 2994 set into the 2995 set.
     */
    private static final String PATCH = "/files/plugin/2994-2995.patch";

    private File pluginDir;
    /**
     * Used both to build sets and to compare against the apk that gets installed.
     */
    private byte[] exampleApk;

    @Before
    public void storageForUpdates() throws Exception {
        ExamplePlugin.reset();
        waitFor(() -> ExamplePlugin.registered(app));
        pluginDir = new File(AppConstants.dynamicLoadDir);
        // downloads go to the external storage, whose folder the start makes when it is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(BaseAppConstants.YMT_DIRECTORY).mkdirs();
        // The host apk is compared against this path later, so a file left by an earlier test must
        // not remain.
        PluginManager.getInstance().getHostDownloadPath().delete();
        // it keeps a listener per URL for good
        setStatic(YMTDownloadManager.class, "instance", null);
        exampleApk = Files.readAllBytes(Paths.get("target/test-assets/plugin/example.apk"));
        // Starting the host activity also starts an update check, and the wait below keeps a
        // test's checkUpdate from overlapping it.
        Robolectric.buildActivity(YMTActivity.class).setup();
        // the start's own check found nothing new and ended
        waitFor(() -> server.last("/update/check") != null
                && !(Boolean) ReflectionHelpers.getField(PluginManager.getInstance(), "updateInProgress"));
    }

    @After
    public void appsOwnPluginSetAgain() {
        // the next start extracts the app's own set into the emptied folder
        FileUtil.delDir(pluginDir);
    }

    /**
     * The plugin set of this version as a zip: its site.json and the example plugin.
     */
    private byte[] pluginSetZip(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are read only after the try block closes the zip, because closing writes the
        // end of the archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries sit under "plugin/", with site.json first and then the apk.
            zip.putNextEntry(new ZipEntry("plugin/site.json"));
            zip.write(siteJson(version));
            zip.putNextEntry(new ZipEntry("plugin/example.apk"));
            zip.write(exampleApk);
        }
        return bytes.toByteArray();
    }

    private static byte[] siteJson(int version) throws IOException {
        // Every "2994" in the test's site.json is replaced, not only the version field, so
        // siteJson(2995) reads "version": 2995.
        return new String(Files.readAllBytes(Paths.get("src/test/plugin/site.json")), StandardCharsets.UTF_8)
                .replace("2994", String.valueOf(version)).getBytes(StandardCharsets.UTF_8);
    }

    private int installedVersion() throws Exception {
        File site = new File(pluginDir, "site.json");
        // An absent site.json counts as version 0.
        return site.isFile() ? new JSONObject(new String(Files.readAllBytes(site.toPath()), StandardCharsets.UTF_8)).getInt("version") : 0;
    }

    @Test
    public void checkUpdateOffersTheHostApkThenInstallsTheNewPluginSet() throws Exception {
        // the request carries the version of the plugin set the start extracted
        assertEquals(2994, installedVersion());
        server.putFile("/files/host.apk", "host 15150".getBytes(StandardCharsets.UTF_8));
        // Offers host 15150 with a message and false where aForcedHostUpdateCanOnlyBeInstalled
        // passes true, so the dialog here can be refused.
        server.offerHost(15150, "/files/host.apk", null, false, "修复了已知问题");
        // With no patch, the full zip is the only way to get set 2995.
        server.offerPlugin(2995, ZIP, null);
        server.putFile(ZIP, pluginSetZip(2995));

        PluginManager.getInstance().checkUpdate();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The last check's query carries the installed version as plugin_version.
        assertEquals("2994", server.last("/update/check").query.get("plugin_version"));
        // the start's check, then this one
        assertEquals(2, server.received("/update/check").size());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了已知问题", shadowOf(offer).getMessage().toString());
        // The host apk is already downloaded by the time its dialog shows.
        assertArrayEquals(server.file("/files/host.apk"), Files.readAllBytes(PluginManager.getInstance().getHostDownloadPath().toPath()));

        // not now: the plugin set waited for the host
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The new set is only installed after the host dialog is refused, so this waits for the
        // folder's site.json to turn to 2995.
        waitFor(() -> installedVersion() == 2995);
        assertArrayEquals(exampleApk, Files.readAllBytes(new File(pluginDir, "example.apk").toPath()));
    }

    @Test
    public void aForcedHostUpdateCanOnlyBeInstalled() throws Exception {
        server.putFile("/files/host.apk", "host 15150".getBytes(StandardCharsets.UTF_8));
        server.offerHost(15150, "/files/host.apk", null, true, "必须更新");

        PluginManager.getInstance().checkUpdate();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // A forced offer cannot be dismissed, and it shows no negative button.
        assertFalse(shadowOf(offer).isCancelable());
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the click's posted work before the started intent is read.
        idle();
        Intent install = PluginManagerTest.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the downloaded host apk at its download path.
        assertEquals(PluginManager.getInstance().getHostDownloadPath().getPath(), install.getData().getPath());
    }

    @Test
    public void aPatchIsAppliedToTheInstalledSetInPlaceOfTheFullOne() throws Exception {
        File root = new File(app.getCacheDir(), "sets");
        // The installed set is copied as the old set and a 2995 set is written next to it, so
        // diffFolder makes a real patch between the two.
        FileUtil.copyDirectory(pluginDir.getPath(), new File(root, "old/plugin").getPath(), true);
        File newSet = new File(root, "new/plugin");
        newSet.mkdirs();
        Files.write(new File(newSet, "site.json").toPath(), siteJson(2995));
        Files.write(new File(newSet, "example.apk").toPath(), exampleApk);
        File patch = new File(root, "set.patch");
        DeltaUpdateUtil.diffFolder(new File(root, "old").getPath(), new File(root, "new").getPath(), patch.getPath());
        server.putFile(PATCH, Files.readAllBytes(patch.toPath()));
        server.putFile(ZIP, pluginSetZip(2995));
        server.offerPlugin(2995, ZIP, PATCH);

        PluginManager.getInstance().checkUpdate();
        waitFor(() -> installedVersion() == 2995);
        assertArrayEquals(exampleApk, Files.readAllBytes(new File(pluginDir, "example.apk").toPath()));
        // The full zip was never fetched, so the installed set came from the patch.
        assertTrue(server.received(ZIP).isEmpty());
    }

    @Test
    public void downloadsWhoseMd5DiffersAreRefused() throws Exception {
        server.putFile(PATCH, "patch".getBytes(StandardCharsets.UTF_8));
        server.putFile(ZIP, pluginSetZip(2995));
        server.offerPlugin(2995, ZIP, PATCH);

        PluginManager.getInstance().checkUpdate();
        // both files change on the server after it answered (the app takes the answer when idle)
        long end = System.currentTimeMillis() + 10000;
        // Polls until the test's check, the second one, has its reply; the files are swapped only
        // then, so their MD5s no longer match the answer.
        while (server.received("/update/check").size() < 2 || server.last("/update/check").reply == null) {
            // Stops the test after ten seconds rather than loop for good.
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        server.putFile(PATCH, "other patch".getBytes(StandardCharsets.UTF_8));
        server.putFile(ZIP, pluginSetZip(2996));

        // the patch is refused for the full set, which is refused in turn
        waitFor(() -> ShadowToast.showedToast("校验失败"));
        // Each file is fetched once: the patch fails the check, then the zip does, and there is no
        // further try.
        assertEquals(1, server.received(PATCH).size());
        assertEquals(1, server.received(ZIP).size());
        assertEquals(2994, installedVersion());
        // The zip fetch after the refused patch is marked with ref=update_error.
        assertEquals("update_error", server.last(ZIP).query.get("ref"));
    }
}
