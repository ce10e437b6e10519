package com.cyrotec.app.mass.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.LogUtil;

/**
 * Reads the id from the intent extra, using 0 when it is absent. On success it notifies the
 * listener of the URL recorded for that id. Ids with no URL recorded are ignored.
 */
class YMTDownloadManager$4 extends BroadcastReceiver {
    final YMTDownloadManager manager;

    YMTDownloadManager$4(YMTDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        DownloadManager downloadManager = ((DownloadManager) BaseYMTApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // Paused, pending and running fall through to one break. Failures are not handled
                // here, only by the polling task.
                case DownloadManager.STATUS_PAUSED:
                    //断点
                case DownloadManager.STATUS_PENDING:
                    //等待
                case DownloadManager.STATUS_RUNNING:
                    //下载中
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String url = manager.urlsById.get(downId);
                    if (!TextUtils.isEmpty(url)) {
                        // done: the timeout no longer hands it to the in-app download
                        manager.urlsById.remove(downId);
                        LogUtil.wmx("listeners.get(url).success()--" + url);
                        manager.listeners.get(url).onComplete();
                    }
                    break;
                default:
                    break;
            }
        }
        cursor.close();

    }
}
