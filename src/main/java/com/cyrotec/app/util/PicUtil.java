package com.cyrotec.app.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Picture URLs.
 */
public class PicUtil {

    /**
     * The URL of a picture scaled to w x h pixels: an http(s) URL gets the size as the "w" and "h"
     * query parameters; other URLs (local files, resources) are returned as they are.
     */
    public static String PicUrlParse(String url, int w, int h) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("w", String.valueOf(w))
                .appendQueryParameter("h", String.valueOf(h))
                .build().toString();
    }
}
