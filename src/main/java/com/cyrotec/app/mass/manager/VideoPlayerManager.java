/*
 * Drives a single MediaPlayer that the caller supplies: prepare and start, restart from zero,
 * resume at a position, and release. setMediaPlayer must come first, because every play method
 * does nothing while the player is null; releaseMediaPlayer nulls it, so a new player has to be
 * set. Static helpers read the default video width and height from a client config string split on
 * "x", falling back to 320 by 240.
 */
package com.cyrotec.app.mass.manager;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.ToastUtil;

public class VideoPlayerManager {
	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 240;
    private static VideoPlayerManager instance;//单例模式
    private MediaPlayer mediaPlayer;
    private VideoPlayerManager() {
    }

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    public void setMediaPlayer(MediaPlayer player){
        mediaPlayer = player;
    }
    //准备并播放视频
	public void playVideo(){
		if (mediaPlayer != null) {
			try {
				// prepare runs synchronously here; any exception from prepare or start is logged
				// when it has a message and reported with a toast.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
                if (e.getMessage() != null) {
                    LogUtil.wmx(e.getMessage());
                }
                ToastUtil.show(BaseYMTApp.getApp().getResources().getString(R.string.video_playing_failed));
			}
		}
	}

	/**
	 * 重新播放视频
	 */
	public void replayVideo(){
        if (mediaPlayer != null) {
            // Pausing first and seeking to 0 restarts playback from the beginning.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
	}

    /**
     * An IllegalStateException from MediaPlayer is passed on to the caller.
     */
    public void continuePlayingVideo(int position) throws IllegalStateException {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }
    }

	/*
		释放播放器
	 */
	public void releaseMediaPlayer(){
        if (mediaPlayer != null) {
            try {
                // Exceptions from isPlaying or stop are ignored so that release still runs and the
                // field is cleared.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
	}

	public static int defaultVideoWidth() {
		int width = DEFAULT_WIDTH;
		String vc = ClientConfigManager.getQupaiConfigs();
		if (!TextUtils.isEmpty(vc)) {
			try {
				// At least four "x"-separated fields are required, with width first and height
				// second; "640x480x..." gives 640. Fewer fields or non-numeric text keep the
				// default.
				String[] params = vc.split("x");
				if (params.length >= 4) {
					width = Integer.parseInt(params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return width;
	}
	public static int defaultVideoHeight() {
		int height = DEFAULT_HEIGHT;
		String vc = ClientConfigManager.getQupaiConfigs();

		if (!TextUtils.isEmpty(vc)) {
			try {
				String[] params = vc.split("x");
				if (params.length >= 4) {
					height = Integer.parseInt(params[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return height;
	}
}
