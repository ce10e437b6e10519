package com.cyrotec.app.mass.apiEntity;

import java.io.Serializable;

/**
 * A picture or video picked in the gallery page, handed back in the "pictures" extra.
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 a picture, anything else a video.
     */
    private int albumType;
    private String path;

    public PhotoItem(int albumType, String path) {
        this.albumType = albumType;
        this.path = path;
    }

    public int getAlbumType() {
        return albumType;
    }

    public String getPath() {
        return path;
    }
}
