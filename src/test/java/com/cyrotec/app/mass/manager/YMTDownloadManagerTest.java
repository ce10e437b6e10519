package com.cyrotec.app.mass.manager;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * YMTDownloadManager downloads through the system DownloadManager (falling back to an in-app
 * download) and reports start, progress, completion and failure; FileManager keeps the splash
 * picture that way.
 */
public class YMTDownloadManagerTest extends AppTestBase {
    /**
     * What a download reported, in order.
     */
    static class Events extends CopyOnWriteArrayList<String> implements YMTDownloadManager.OnDownloadListener {
        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onReceiving(int received, int total) {
            add("progress " + received + "/" + total);
        }

        @Override
        public void onComplete() {
            add("complete");
        }

        @Override
        public void onFail() {
            add("fail");
        }
    }

    @Before
    public void freshManager() throws Exception {
        // its receiver and DownloadManager belong to the app it was made for
        setStatic(YMTDownloadManager.class, "instance", null);
        SystemDownloads.numberFromOne(app);
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    @Test
    public void downloadReportsStartProgressAndCompletionAndKeepsTheSplashPicture() throws Exception {
        byte[] body = "three tonnes of apples".getBytes(StandardCharsets.UTF_8);
        String url = server.putFile("/files/cargo.txt", body);
        Events events = new Events();
        YMTDownloadManager.getInstance().download(url, file("cargo.txt"), events);
        assertEquals(List.of("start"), events);

        // the system is at it (Robolectric's download rows give their sizes to getLong only: 0 MB)
        long id = YMTDownloadManager.getInstance().urlsById.keyAt(0);
        SystemDownloads.request(app, id).setStatus(DownloadManager.STATUS_RUNNING);
        waitFor(() -> events.contains("progress 0/0"));
        SystemDownloads.finish(app);
        waitFor(() -> events.contains("complete"));
        assertArrayEquals(body, Files.readAllBytes(file("cargo.txt").toPath()));

        String splash = server.putFile("/files/splash.png", Starts.picture(90, 160, 0xef6c00, "png"));
        Events saved = new Events();
        FileManager.getInstance().saveSplashPic(splash, saved);
        SystemDownloads.finish(app);
        waitFor(() -> saved.contains("complete"));
        Bitmap picture = FileManager.getInstance().getSplashPic();
        assertEquals(90, picture.getWidth());
        assertEquals(160, picture.getHeight());
    }

    @Test
    public void whatTheSystemDoesNotFinishInTimeIsDownloadedInTheAppAndAMissingFileFails() throws Exception {
        Events quick = new Events();
        YMTDownloadManager.getInstance().download(server.putFile("/files/quick.bin", new byte[]{1}), file("quick.bin"), quick);
        SystemDownloads.finish(app);
        Events slow = new Events();
        YMTDownloadManager.getInstance().download(server.putFile("/files/slow.bin", "slow".getBytes(StandardCharsets.UTF_8)), file("slow.bin"), slow);
        Events missing = new Events();
        YMTDownloadManager.getInstance().download(server.url("/files/missing.bin"), file("missing.bin"), missing);

        // on a mobile network the app waits a minute for the system
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> slow.contains("complete") && missing.contains("fail"));
        assertEquals("slow", new String(Files.readAllBytes(file("slow.bin").toPath()), StandardCharsets.UTF_8));
        // the system finished the quick one: no second download, no second completion
        assertEquals(List.of("start", "complete"), quick);
        assertEquals(1, server.received("/files/quick.bin").size());
    }
}
