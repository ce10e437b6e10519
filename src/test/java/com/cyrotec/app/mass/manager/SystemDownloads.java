package com.cyrotec.app.mass.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's download service, which Robolectric's DownloadManager leaves out (it only keeps
 * the requests): each download still running is fetched from its URI into its destination,
 * marked done (or failed, for an answer other than 200) and its end is broadcast.
 */
final class SystemDownloads {
    private SystemDownloads() {
    }

    /**
     * Robolectric numbers downloads from 0, Android's download provider (SQLite row ids) from 1:
     * id 0 is taken and dropped, so the app's downloads get the numbers Android gives.
     */
    static void numberFromOne(Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))));
    }

    static ShadowDownloadManager.ShadowRequest request(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    static void finish(Context context) throws IOException {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor all = manager.query(new DownloadManager.Query())) {
            while (all.moveToNext()) {
                long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = request(context, id);
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                    continue;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                if (connection.getResponseCode() == 200) {
                    try (InputStream in = connection.getInputStream()) {
                        byte[] bytes = in.readAllBytes();
                        Files.write(Paths.get(request.getDestination().getPath()), bytes);
                        request.setTotalSize(bytes.length);
                        request.setBytesSoFar(bytes.length);
                    }
                    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } else {
                    request.setStatus(DownloadManager.STATUS_FAILED);
                }
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }
}
