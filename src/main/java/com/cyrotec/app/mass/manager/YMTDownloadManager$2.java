package com.cyrotec.app.mass.manager;

import com.cyrotec.app.util.LogUtil;

import java.io.File;

// 超时仍未下载完成时取消系统下载,改为应用内下载
class YMTDownloadManager$2 implements Runnable {
    final YMTDownloadManager manager;
    final File targetFile;
    final long downloadId;
    final String downloadUrl;

    YMTDownloadManager$2(YMTDownloadManager manager, long downloadId, String downloadUrl, File targetFile) {
        this.manager = manager;
        this.downloadId = downloadId;
        this.downloadUrl = downloadUrl;
        this.targetFile = targetFile;
    }

    @Override
    public void run() {
        // If the id is still in urlsById, the system download is removed and the file is fetched
        // in-app. The id is passed on so that task can remove it again.
        if (manager.urlsById.get(downloadId) != null) {
            LogUtil.wmx("YMTDownloadManager downloading overtime");
            manager.downloadManager.remove(downloadId);
            manager.downloadToFile(downloadUrl, targetFile, downloadId);
        }
    }
}
