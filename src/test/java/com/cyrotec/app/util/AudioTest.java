/*
 * Exercises MultimediaUtil's audio helpers without real decoding. A MediaRecorder is started and
 * cleaned up while its shadow reports state, format, encoder and output path. The raw notification
 * sound is copied into the cache so its duration can be measured from the file. The same resource
 * is then played with that duration registered, and the main looper's clock is advanced until the
 * player reaches its end state.
 */
package com.cyrotec.app.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import com.cyrotec.app.R;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * AMR recording, the raw notification sound's duration and its playback.
 */
public class AudioTest extends AppTestBase {

    @Test
    public void recordsAmrAndPlaysTheRawSoundForItsDuration() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the player that playAudioResource
        // makes internally can be reached through its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MediaRecorder recorder = new MediaRecorder();
        File voice = new File(app.getCacheDir(), "voice" + MultimediaUtil.AMR_FORMAT_EXTENTION);
        MultimediaUtil.startRecording(recorder, voice.getPath());
        ShadowMediaRecorder recording = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recording.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recording.getAudioEncoder());
        assertEquals(voice.getPath(), recording.getOutputPath());
        MultimediaUtil.cleanupMediaRecorder(recorder);
        // After cleanup the shadow must report the recorder as released, not just stopped.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());

        // Robolectric decodes no audio: the duration comes from the AMR file's size, and the
        // sound is 12.2 kbit/s frames of 32 bytes per 20 ms after the 6-byte header.
        File sound = new File(app.getCacheDir(), "sms_received" + MultimediaUtil.AMR_FORMAT_EXTENTION);
        try (InputStream in = app.getResources().openRawResource(R.raw.sms_received)) {
            // getMediaPlayerDuration takes a file path, so the resource is copied out first.
            Files.copy(in, sound.toPath());
        }
        int duration = MultimediaUtil.getMediaPlayerDuration(sound.getPath());
        // Integer arithmetic with a 10 ms tolerance: a 3,206-byte file gives (3206 - 6) / 32 = 100
        // frames, times 20 = 2000 ms.
        assertEquals((sound.length() - 6) / 32 * 20, duration, 10);

        // Gives the shadow player the measured duration for this resource URI, with no preparation
        // delay, so that playback completes after exactly that time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sms_received),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        MultimediaUtil.playAudioResource(app, R.raw.sms_received);
        // The test expects playAudioResource's player to be the second one created since the
        // listener was set.
        ShadowMediaPlayer playing = shadowOf(players.get(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration));
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
    }
}
