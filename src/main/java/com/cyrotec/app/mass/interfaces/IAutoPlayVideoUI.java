package com.cyrotec.app.mass.interfaces;

import java.util.ArrayList;

/**
 * A screen that starts playing videos once VideoCacheManager has cached all of them.
 */
public interface IAutoPlayVideoUI {
    /**
     * Gets the local file paths, in the order of the urls that were set.
     */
    void autoStartPlayingVideo(ArrayList<String> videoPaths);
}
