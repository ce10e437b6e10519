/*
 * Tests VideoCacheManager with downloads carried out by SystemDownloads. addVideoToCache enqueues
 * the downloads. setAutoPlayVideoUI registers a callback, here played::add, that receives the list
 * of local paths. SystemDownloads.finish fetches the pending downloads and broadcasts their end. A
 * video already under MASS_RECORDED_VIDEO_DIRECTORY is handed over at once, with no download.
 * VideoPlayerManager is then given a MediaPlayer, with or without a source Robolectric knows, to
 * show playback and the failure toast.
 */
package com.cyrotec.app.mass.manager;

import android.media.MediaPlayer;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.R;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * VideoCacheManager downloads videos and tells the screen their local files once all are
 * there; VideoPlayerManager plays one.
 */
public class VideoCacheManagerTest extends AppTestBase {
    /**
     * Each path list the callback received, in call order.
     */
    private final List<ArrayList<String>> played = new ArrayList<>();
    private String name;

    @Before
    public void freshManagers() throws Exception {
        // All three singletons are cleared, so each test starts from new instances.
        setStatic(VideoCacheManager.class, "instance", null);
        setStatic(VideoPlayerManager.class, "instance", null);
        setStatic(YMTDownloadManager.class, "instance", null);
        // Download ids start at 1, as they do on a device.
        SystemDownloads.numberFromOne(app);
        // the cache folder outlives the test
        name = "v" + System.nanoTime();
    }

    @Test
    public void videosPlayFromTheCacheOnceAllAreDownloaded() throws Exception {
        ArrayList<String> urls = new ArrayList<>(List.of(
                server.putFile("/files/video/" + name + "a.mp4", "first".getBytes(StandardCharsets.UTF_8)),
                server.putFile("/files/video/" + name + "b.mp4", "second".getBytes(StandardCharsets.UTF_8))));
        VideoCacheManager.getInstance().addVideoToCache(urls);
        VideoCacheManager.getInstance().setAutoPlayVideoUI(played::add, urls);
        // Nothing is reported while the downloads are still pending.
        assertTrue(played.isEmpty());

        SystemDownloads.finish(app);
        // The end broadcasts are handled asynchronously. The callback then runs once, with both
        // cached paths in the same order as the URLs.
        waitFor(() -> played.size() == 1);
        String first = BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY + name + "a.mp4";
        assertEquals(List.of(first, BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY + name + "b.mp4"), played.get(0));
        assertEquals("first", new String(Files.readAllBytes(Paths.get(first)), StandardCharsets.UTF_8));

        MediaPlayer player = new MediaPlayer();
        // Registers the file as a source with a duration of 3000 ms and no preparation delay, so
        // the shadow player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(3000, 0));
        player.setDataSource(first);
        VideoPlayerManager.getInstance().setMediaPlayer(player);
        VideoPlayerManager.getInstance().playVideo();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aRecordedVideoPlaysAtOnceAFailedDownloadNeverAndAnUnplayableOneToasts() throws Exception {
        // A recorded file with the same name as the URL's last path segment stands for the user's
        // own video.
        File recorded = new File(BaseAppConstants.MASS_RECORDED_VIDEO_DIRECTORY, name + "r.mp4");
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), "recorded".getBytes(StandardCharsets.UTF_8));
        ArrayList<String> mine = new ArrayList<>(List.of(server.url("/files/video/" + name + "r.mp4")));
        VideoCacheManager.getInstance().addVideoToCache(mine);
        VideoCacheManager.getInstance().setAutoPlayVideoUI(played::add, mine);
        // The recorded file is reported at once, before any download finishes.
        assertEquals(List.of(List.of(recorded.getPath())), played);

        // This URL is never put on the server, so its download ends as failed.
        ArrayList<String> missing = new ArrayList<>(List.of(server.url("/files/video/" + name + "m.mp4")));
        VideoCacheManager.getInstance().addVideoToCache(missing);
        VideoCacheManager.getInstance().setAutoPlayVideoUI(played::add, missing);
        SystemDownloads.finish(app);
        idle();
        // The failed download doesn't call the callback again.
        assertEquals(1, played.size());
        // The recorded video was never fetched from the server.
        assertTrue(server.received("/files/video/" + name + "r.mp4").isEmpty());

        // a player with nothing to play
        VideoPlayerManager.getInstance().setMediaPlayer(new MediaPlayer());
        // A player with no data source can't play; the manager shows video_playing_failed as a
        // toast.
        VideoPlayerManager.getInstance().playVideo();
        assertEquals(app.getString(R.string.video_playing_failed), ShadowToast.getTextOfLatestToast());
    }
}
