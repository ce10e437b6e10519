/*
 * Tests UploadVideoManagerV5 against the test server. It covers a synchronous upload, videos
 * queued on a slow network and sent later from the prefs queue (getUnuploadVideo), voice uploads
 * reported through an AudioUploadListener, and files that are missing or can't be read. network()
 * sets the active connection on the ConnectivityManager shadow. The static instance is cleared
 * before each test. Inside tests it is cleared again to act as a restart, which shows that the
 * queue lives in prefs and not in the manager.
 */
package com.cyrotec.app.mass.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.apiEntityV5.UploadVideoEntityV5;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * UploadVideoManagerV5 uploads videos (at once, or queued until a fast network) and voice
 * recordings to the stand-in.
 */
public class UploadVideoManagerV5Test extends AppTestBase {

    @Before
    public void freshManager() throws Exception {
        setStatic(UploadVideoManagerV5.class, "instance", null);
    }

    /**
     * Writes known text, so the uploaded bodies can be compared with it byte for byte.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * The subtype only matters for mobile networks; Wi-Fi is given 0.
     */
    private void network(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void uploadsAVideoAQueuedVideoLaterAndAVoice() throws Exception {
        File video = file("clip.mp4", "video frames");
        String urls = UploadVideoManagerV5.getInstance().uploadVideoFileSynchronized(
                new UploadVideoEntityV5(video.getPath(), 42L, UploadVideoEntityV5.SUPPLY));
        // The result is two URLs joined by "&&". The part before the separator is the video's own
        // URL.
        String url = urls.substring(0, urls.indexOf("&&"));
        // The second URL is the first one with ?frame=0 added, for the same uploaded video.
        assertEquals(url + "&&" + url + "?frame=0", urls);
        // The server keeps the file's exact bytes under the returned URL.
        assertArrayEquals("video frames".getBytes(StandardCharsets.UTF_8), server.file(url));

        // on a 2G link the video waits, also across a restart, until a fast network
        network(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_GPRS);
        File queued = file("queued.mp4", "queued frames");
        UploadVideoManagerV5.getInstance().uploadVideoFile(new UploadVideoEntityV5(queued.getPath(), 43L, UploadVideoEntityV5.SUPPLY));
        // The count is still 1, from the synchronous upload only, so the queued video wasn't sent.
        assertEquals(1, server.received("/pub/video/publish/upload").size());
        // A new instance must find the queued video in prefs.
        setStatic(UploadVideoManagerV5.class, "instance", null);
        network(ConnectivityManager.TYPE_WIFI, 0);
        UploadVideoManagerV5.getInstance().traversalUploadVideo(app);
        // traversalUploadVideo sends in the background, so the test waits for the second request.
        waitFor(() -> server.received("/pub/video/publish/upload").size() == 2);
        assertEquals("queued frames", server.last("/pub/video/publish/upload").bodyText());
        // Once the video has been sent, its entry is removed from the prefs queue.
        waitFor(() -> !app.getAppPrefs().getUnuploadVideo().contains("queued.mp4"));

        File voice = file("voice.amr", "#!AMR voice");
        List<IAPIRequest> uploaded = new ArrayList<>();
        // The duration "3" is sent as the duration parameter. onSuccess collects the request so
        // the test can wait for the background upload.
        UploadVideoManagerV5.getInstance().uploadImageFile(voice.getPath(), "3", "1700000000", new UploadVideoManagerV5.AudioUploadListener() {
            @Override
            public void onFail(IAPIRequest request) {
            }

            @Override
            public void onSuccess(IAPIRequest request, DataResponse response) {
                uploaded.add(request);
            }
        });
        waitFor(() -> uploaded.size() == 1);
        assertEquals("#!AMR voice", server.last("/pub/voice/upload").bodyText());
        assertEquals("3", server.last("/pub/voice/upload").params().getString("duration"));
    }

    @Test
    public void aVideoQueuedAfterARestartKeepsTheOneQueuedBefore() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_GPRS);
        UploadVideoManagerV5.getInstance().uploadVideoFile(new UploadVideoEntityV5(file("before.mp4", "before").getPath(), 1L, UploadVideoEntityV5.SUPPLY));
        setStatic(UploadVideoManagerV5.class, "instance", null);
        UploadVideoManagerV5.getInstance().uploadVideoFile(new UploadVideoEntityV5(file("after.mp4", "after").getPath(), 2L, UploadVideoEntityV5.SUPPLY));
        String queued = app.getAppPrefs().getUnuploadVideo();
        // A video queued by a new instance is added to the saved queue rather than replacing it.
        // The queue string is shown if the assertion fails.
        assertTrue(queued, queued.contains("before.mp4") && queued.contains("after.mp4"));
    }

    @Test
    public void theUserPageUploadsToItsPathAndAMissingFileSendsNothing() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // The USER_PAGE instance uploads to /pub/video/user/upload, even for a CHATTING entity.
        UploadVideoManagerV5 manager = UploadVideoManagerV5.getInstance(UploadVideoManagerV5.USER_PAGE);
        manager.uploadVideoFile(new UploadVideoEntityV5(file("me.mp4", "me").getPath(), 1L, UploadVideoEntityV5.CHATTING));
        waitFor(() -> server.last("/pub/video/user/upload") != null);

        // This path is never created.
        String missing = new File(app.getFilesDir(), "gone.mp4").getPath();
        // For a missing file, the synchronous upload gives null, the background upload sends
        // nothing and doesn't queue it, and a voice upload with a null listener sends nothing.
        // idle() lets any posted work run before the counts are checked.
        assertNull(manager.uploadVideoFileSynchronized(new UploadVideoEntityV5(missing, 2L, UploadVideoEntityV5.SUPPLY)));
        manager.uploadVideoFile(new UploadVideoEntityV5(missing, 2L, UploadVideoEntityV5.SUPPLY));
        manager.uploadImageFile(missing, "1", "1", null);
        idle();
        assertTrue(server.received("/pub/video/publish/upload").isEmpty());
        assertEquals(1, server.received("/pub/video/user/upload").size());
        assertFalse(app.getAppPrefs().getUnuploadVideo().contains("gone.mp4"));
        assertTrue(server.received("/pub/voice/upload").isEmpty());
    }

    @Test
    public void aVideoThatCannotBeReadIsNotSentEmpty() throws Exception {
        // A directory named like a video exists but can't be read as a file.
        File unreadable = new File(app.getFilesDir(), "folder.mp4");
        assertTrue(unreadable.mkdir());
        assertNull(UploadVideoManagerV5.getInstance().uploadVideoFileSynchronized(
                new UploadVideoEntityV5(unreadable.getPath(), 44L, UploadVideoEntityV5.SUPPLY)));
        assertTrue(server.received("/pub/video/publish/upload").isEmpty());
        // The upload returns null and sends no empty body, and the directory is left where it was.
        assertTrue(unreadable.exists());
    }
}
