/*
 * Downloads a URL into a file, first through the system DownloadManager and, if that cannot start,
 * throws, or is not finished within a time limit, through a plain HTTP copy on a worker thread.
 * download registers one listener per URL, then startDownload enqueues the request, records its id
 * in urlsById, starts a background poll that reports progress, and schedules OvertimeFallbackTask.
 * DownloadCompleteReceiver reacts to a successful completion broadcast by removing the id from
 * urlsById and calling onComplete. The timeout task acts only while the id is still there: it
 * cancels the system download and hands the URL to InAppDownloadTask. Listener callbacks run on
 * whichever thread reports the event: caller, pool, main or worker thread.
 */
package com.cyrotec.app.mass.manager;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@SuppressLint("NewApi")
public class YMTDownloadManager {

    /**
     * Holds one listener per URL, looked up by URL at every callback; two downloads of the same
     * URL share the first URL's listener.
     */
    HashMap<String, OnDownloadListener> listeners = new HashMap<String, YMTDownloadManager.OnDownloadListener>();
    /**
     * An id stays here until its success broadcast arrives; while it is present,
     * OvertimeFallbackTask is allowed to take the download over.
     */
    LongSparseArray<String> urlsById = new LongSparseArray<String>();//通过downloadId获取url地址
    private static YMTDownloadManager instance = null;
    /**
     * Obtained once from the application context when the singleton is built, and shared by the
     * poll, the timeout task and the in-app task.
     */
    DownloadManager downloadManager = ((DownloadManager) BaseYMTApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE));

    public interface OnDownloadListener {
        void onStart();

        void onReceiving(int downloadMBSize, int totalMBSize);

        void onComplete();

        void onFail();
    }

    /**
     * Registers for ACTION_DOWNLOAD_COMPLETE on the application context once, when the singleton
     * is first built; the registration lasts as long as the singleton.
     */
    private YMTDownloadManager() {
        BaseYMTApp.getContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * A URL that already has a listener keeps it, so a later listener passed for the same URL is
     * ignored and receives no callbacks.
     */
    public void addDownLoadListener(String url, OnDownloadListener listener) {
        if (!listeners.containsKey(url)) {
            listeners.put(url, listener);
        }
    }

    /**
     * Created on first call, which is also when the completion receiver gets registered.
     */
    public static YMTDownloadManager getInstance() {
        if (instance == null) {
            instance = new YMTDownloadManager();
        }
        return instance;
    }

    /**
     * Defaults to trying the system DownloadManager first.
     */
    public void download(final String downloadUrl, final File targetFile, final OnDownloadListener downloadListener) {
        download(downloadUrl,targetFile,downloadListener,true);
    }
    
    public void download(final String downloadUrl, final File targetFile, final OnDownloadListener downloadListener, boolean useDownloadManager) {
        addDownLoadListener(downloadUrl, downloadListener);
        // API level 9 and above have DownloadManager; below that, or when useDownloadManager is
        // false, the in-app copy starts with oldDownloadId 0, meaning no system download to remove
        // afterwards.
        if (useDownloadManager && Build.VERSION.SDK_INT > 8) {
            startDownload(downloadUrl, targetFile);
        } else {
            downloadToFile(downloadUrl, targetFile, 0);
        }
    }

    // 使用系统DownloadManager下载,失败或超时后转到应用内下载.
    private boolean startDownload(final String downloadUrl, final File targetFile) {
        // Returns false without starting either download path or calling any listener method.
        if (NetUtil.getNetworkState(BaseYMTApp.getContext()) == 0) {//没有网络
            return false;
        }
        try {
            // Request accepts only http and https URIs and throws otherwise; that exception lands
            // in the catch below and falls back to the in-app copy.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setDestinationUri(Uri.fromFile(targetFile));
            // Keeps the system download hidden from the notification shade and the Downloads app.
            request.setShowRunningNotification(false);
            request.setVisibleInDownloadsUi(false);
            final long downloadId = downloadManager.enqueue(request);
            LogUtil.wmx("YMTDownloadManager downloadId " + downloadId);
            // A non-positive id is treated as a failed enqueue: the in-app copy gets -1 so nothing
            // is removed later, and onStart is not sent on this path.
            if (downloadId <= 0) {
                downloadToFile(downloadUrl, targetFile, -1);
                return true;
            }
            // The listener was registered in download() before this call; onStart runs on the
            // caller's thread.
            listeners.get(downloadUrl).onStart();

            // Recorded before the poll and the timeout are scheduled, since both depend on this
            // id.
            urlsById.put(downloadId, downloadUrl);
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            // 轮询下载进度
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Ticks once per second but skips the first four ticks, so the first query
                    // happens about 5 seconds after enqueue; the Boolean result is not read, since
                    // no onPostExecute is overridden.
                    boolean downloading = true;
                    int sendtime = 0;
                    while (downloading) {
                        sendtime += 1;
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (sendtime < 5) {
                            continue;
                        }

                        Cursor cursor = downloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Sizes are reported in whole MB by integer division: 5,000,000 bytes
                            // becomes 4 because 5,000,000 / 1,048,576 = 4.77; a total of -1 means
                            // the size is not known yet, and no progress is sent.
                            int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int totalBytes = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (totalBytes != -1) {
                                listeners.get(downloadUrl).onReceiving(downloadedBytes / (1024 * 1024), totalBytes / (1024 * 1024));
                            }

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                case DownloadManager.STATUS_PENDING:
                                case DownloadManager.STATUS_RUNNING:
                                    break;
                                // Success ends the poll but does not call onComplete; that call
                                // comes from DownloadCompleteReceiver.
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    downloading = false;
                                    break;
                                // Failure stops polling without calling onFail; the id stays in
                                // urlsById, so the timeout task later restarts the download
                                // in-app.
                                case DownloadManager.STATUS_FAILED:
                                    cursor.close();
                                    return false;
                                default:
                                    break;
                            }
                            cursor.close();
                        } else {
                            // the download is gone (removed for the in-app download)
                            if (cursor != null) {
                                cursor.close();
                            }
                            return false;
                        }

                    }
                    return true;
                }

            };
            Void[] taskParams = new Void[0];
            // on the pool: the poll lasts as long as the download and would hold up the app's
            // other tasks (and the next download's poll) on the serial executor
            if (!(task instanceof AsyncTask)) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskParams);
            } else {
                NBSAsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR, taskParams);
            }


            // Time limit: 60 s by default, 30 s for NetUtil network types 3 or 4, and 10 s in
            // debug builds whatever the network, because the debug check runs last; for example,
            // type 4 in debug gives a 10,000 ms delay.
            int downloadSeconds = 60;
            int networkType = NetUtil.getNetworkState(BaseYMTApp.getContext());
            if (networkType == 4 || networkType == 3) {
                downloadSeconds = 30;
            }
            if (BaseYMTApp.getApp().isDebug()) {
                downloadSeconds = 10;
            }
            //本地配置的下载时间,超过此时间未下载完成的,直接转到应用内下载.
            new Handler().postDelayed(new OvertimeFallbackTask(this, downloadId, downloadUrl, targetFile), downloadSeconds * 1000);
        } catch (Exception e) {
            // Any exception above, such as a rejected URL or a Handler created on a thread without
            // a Looper, falls back to the in-app copy with -1 and reports false.
            LogUtil.wmx("YMTDownloadManager Exception");
            downloadToFile(downloadUrl, targetFile, -1);
            e.printStackTrace();
            return false;
        }
        // True means one of the two download paths was started.
        return true;
    }

    /**
     * Instance field initializers run before the constructor body, so the receiver already exists
     * when the constructor registers it.
     */
    private BroadcastReceiver receiver = new DownloadCompleteReceiver(this);

    /**
     * Maps a DownloadManager status code to a log text; any other value, for example 0, gives the
     * last text.
     */
    final String describeStatus(int status) {
        String state = "";
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                state = "Download paused!";
                break;
            case DownloadManager.STATUS_PENDING:
                state = "Download pending!";
                break;
            case DownloadManager.STATUS_RUNNING:
                state = "Download in progress!";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                state = "Download complete!";
                break;
            case DownloadManager.STATUS_FAILED:
                state = "Download failed!";
                break;
            default:
                state = "Download is nowhere in sight";
                break;
        }
        return state;
    }

    // 在应用内直接下载到文件
    final void downloadToFile(final String downloadUrl, final File filePath, final long oldDownloadId) {
        new Thread(new InAppDownloadTask(this, downloadUrl, filePath, oldDownloadId)).start();
    }

    /**
     * Returns the open response stream, which the caller must close, or null for any code other
     * than 200, for example 404 or 206. The 5 s limit applies only to connecting; no read timeout
     * is set, so a stalled read can wait indefinitely.
     */
    public InputStream getInputStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    // 超时仍未下载完成时取消系统下载,改为应用内下载
    private static class OvertimeFallbackTask implements Runnable {
        /**
         * Captures everything needed to restart the download in-app after the delay.
         */
        final YMTDownloadManager manager;
        final File targetFile;
        final long downloadId;
        final String downloadUrl;

        OvertimeFallbackTask(YMTDownloadManager manager, long downloadId, String downloadUrl, File targetFile) {
            this.manager = manager;
            this.downloadId = downloadId;
            this.downloadUrl = downloadUrl;
            this.targetFile = targetFile;
        }

        @Override
        public void run() {
            // The id leaves urlsById only when DownloadCompleteReceiver sees success, so a
            // finished download is not fetched again, while a failed or stalled one is removed
            // from the system queue and restarted in-app with its id.
            if (manager.urlsById.get(downloadId) != null) {
                LogUtil.wmx("YMTDownloadManager downloading overtime");
                manager.downloadManager.remove(downloadId);
                manager.downloadToFile(downloadUrl, targetFile, downloadId);
            }
        }
    }

    /**
     * Copies the URL into filePath on a worker thread. onComplete fires only after a full copy; a null
     * stream, meaning a non-200 response, calls onFail.
     */
    private static class InAppDownloadTask implements Runnable {
        final YMTDownloadManager manager;
        final File filePath;
        final long oldDownloadId;
        final String downloadUrl;

        InAppDownloadTask(YMTDownloadManager manager, String downloadUrl, File filePath, long oldDownloadId) {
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
                    // Opening the file truncates it, so the copy always starts from an empty file.
                    outputStream = new FileOutputStream(filePath);
                    // Copies in 100 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[100 * 1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    // Completion is reported before the old system download is removed.
                    this.manager.listeners.get(this.downloadUrl).onComplete();
                    // Only the timeout path passes an id above 0; 0 comes from download() and -1
                    // from failed enqueues, so neither has anything to remove.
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
                // Both streams are closed whether the copy succeeded, returned null or threw, and
                // each close failure is only logged.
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

    /**
     * Only a successful download whose id is still in urlsById reaches a listener; every other
     * broadcast is ignored.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        final YMTDownloadManager manager;

        DownloadCompleteReceiver(YMTDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            DownloadManager downloadManager = ((DownloadManager) BaseYMTApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
            // Defaults to 0 when the extra is missing; no download has id 0, so the query returns
            // no row.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor cursor = downloadManager.query(query);
            // No row means the download was already removed, for example by the timeout task, and
            // nothing is reported.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    // Paused, pending and running fall through to the same break and are ignored.
                    case DownloadManager.STATUS_PAUSED:
                        //断点
                    case DownloadManager.STATUS_PENDING:
                        //等待
                    case DownloadManager.STATUS_RUNNING:
                        //下载中
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Empty when the id is not one of these downloads or its success was
                        // already handled, so a repeated broadcast cannot call onComplete twice.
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
}
