/*
 * Wraps Android MediaPlayer and MediaRecorder calls: playing a bundled audio resource, recording
 * microphone audio to an AMR-NB file, stopping and releasing a recorder, and reading an audio
 * file's length in milliseconds. A recorder passed to startRecording is configured in the order
 * MediaRecorder requires and is released by cleanupMediaRecorder. When a file cannot be parsed,
 * its duration is estimated from its size.
 */
package com.cyrotec.app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

public class MultimediaUtil {

    /**
     * .amr格式文件扩展名
     */
    public static final String AMR_FORMAT_EXTENTION = ".amr";

    /**
     * 播放音频资源，播放完成后释放播放器
     */
    public static void playAudioResource(Context context, int resid) {
        final MediaPlayer mPlayer = MediaPlayer.create(context, resid);
        mPlayer.start();
        // The player is released only in this listener, so it stays alive until playback
        // completes.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * 释放录音相关资源
     *
     * @param mMediaRecorder
     */
    public static void cleanupMediaRecorder(MediaRecorder mMediaRecorder) {
        if (mMediaRecorder != null) {
            try {
                // stop() throws IllegalStateException when the recorder was never started; it is
                // logged, and release still runs in finally.
                mMediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mMediaRecorder.release();
            }
        }

    }

    /**
     * 开始录音
     *
     * @param mMediaRecorder
     * @param recordPath
     */
    public static void startRecording(MediaRecorder mMediaRecorder,
                                      String recordPath) throws Exception {
        // 指定音频来源
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 指定MediaRecoder的输出格式
        mMediaRecorder
                .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 指定输出的音频编码格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 指定输入路径
        mMediaRecorder.setOutputFile(recordPath);
        // Source, format, encoder and output file must all be set before prepare(), and start()
        // must come after it; any failure propagates to the caller.
        mMediaRecorder.prepare();
        // 开始录音
        mMediaRecorder.start();

    }

    /**
     * 获取音频文件真实时长，无法解析时按文件大小估算
     *
     * @param audiopath
     * @return
     */
    public static int getMediaPlayerDuration(String audiopath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audiopath);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            File file = new File(audiopath);
            if (file.exists()) {
                // Estimate: bytes / 1000 * 1000 / 1.6. For example, a 3200-byte file gives 2000.0.
                Double cou = (Double.valueOf(file.length() / 1000d) * 1000 / 1.6d);
                player.release();
                // Estimates below 1000 are raised to 1001; for example, a 1000-byte file estimates
                // 625 and returns 1001.
                return cou.intValue() >= 1000 ? cou.intValue() : 1001;
            }
        }
        // Also reached when parsing failed and the file does not exist, in which case the player
        // was never prepared.
        int duration = player.getDuration();
        player.release();
        return duration;
    }

}
