/*
 * Checks that the app's image loader downloads through the test server and makes no request when
 * there is no network. A 7×5 PNG is built in memory and published under a path, and the loader is
 * rebuilt for this app. A synchronous load must then return a bitmap of that size after exactly
 * one request. With the active network removed, loading a second published file returns null and
 * never reaches the server.
 */
package com.cyrotec.app.fetchers.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.cyrotec.app.wuliu.AppTestBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YMTImageDownloaderTest extends AppTestBase {

    @Test
    public void imageLoaderLoadsAnImageFromTheStandIn() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The width 7 and height 5 differ, so a swap of width and height would fail the checks.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = server.putFile("/files/j17.png", png.toByteArray());
        // ImageLoader outlives the test's app: set it up again as this app's start does
        ImageLoader.getInstance().destroy();
        app.initImageLoader();

        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
        assertEquals(7, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());
        assertEquals(1, server.received("/files/j17.png").size());

        // without a network the downloader does not try
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A fresh path is used, so any attempted download would show up in received.
        assertNull(ImageLoader.getInstance().loadImageSync(server.putFile("/files/offline.png", png.toByteArray())));
        assertTrue(server.received("/files/offline.png").isEmpty());
    }
}
