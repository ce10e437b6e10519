package com.cyrotec.app.mass.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the URL into filePath on a worker thread. onComplete fires only after a full copy; a null
 * stream, meaning a non-200 response, calls onFail.
 */
class YMTDownloadManager$3 implements Runnable {
    final YMTDownloadManager manager;
    final File filePath;
    final long oldDownloadId;
    final String downloadUrl;

    YMTDownloadManager$3(YMTDownloadManager manager, String downloadUrl, File filePath, long oldDownloadId) {
        this.manager = manager;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.oldDownloadId = oldDownloadId;
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = manager.getInputStream(downloadUrl);
            if (inputStream != null) {
                outputStream = new FileOutputStream(filePath);
                byte[] buffer = new byte[100 * 1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                this.manager.listeners.get(this.downloadUrl).onComplete();
                // The id is above 0 only when this fallback replaces an enqueued system download.
                // A value of 0 or -1 skips removal.
                if (this.manager.downloadManager != null && this.oldDownloadId > 0) {
                    this.manager.downloadManager.remove(this.oldDownloadId);
                }
            } else {
                this.manager.listeners.get(this.downloadUrl).onFail();
            }
        } catch (Exception e) {
            this.manager.listeners.get(this.downloadUrl).onFail();
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
