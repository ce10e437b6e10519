/*
 * Keeps a local cache of network videos in MASS_CACHED_VIDEO_DIRECTORY and lets the UI play a
 * cached copy once it is ready. addVideoToCache starts downloads for URLs with no local path.
 * pendingDownloadUrls tracks each download until it completes or fails, while cachedUrls records
 * URLs known to have a local file. A completed download triggers autoStartPlayingIfCached, which
 * hands local paths to the registered IAutoPlayVideoUI when all of its URLs are cached.
 * waitVideoCacheFinished polls for a cached file for up to five seconds, then opens the player
 * page with the file or the original URL.
 */
package com.cyrotec.app.mass.manager;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.mass.interfaces.IAutoPlayVideoUI;
import com.cyrotec.app.util.FileStorageUtil;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCacheManager {
    /**
     * These values are passed as videoFileType in the player page URL built by
     * waitVideoCacheFinished.
     */
    public static final int VIDEO_TYPE_LOCAL_RECORDED_FILE = 1;//本地视频录制保存文件
    public static final int VIDEO_TYPE_NETWORK_NORMAL = 2;//网络普通视频(不默认缓存到本地)
    public static final int VIDEO_TYPE_NETWORK_CACHED = 3;//网络视频,已经缓存到本地
    public static final int VIDEO_TYPE_MY_PUBLISHED = 4;//我的发布
    //缓存过后最近播放缓存文件个数上限
    private final static int MAX_CACHED_VIDEO_COUNT = 20;
    //阻塞等待视频缓存播放时间,默认5s
    private final static int CACHE_WAIT_TIMEOUT_MS = 5000;
    /**
     * With the 5000 ms timeout, this gives about sixteen polls before the timer finishes.
     */
    private final static int CACHE_POLL_INTERVAL_MS = 300;
    private static VideoCacheManager instance;
    private List<String> pendingDownloadUrls = new ArrayList<>();//待下载缓存的视频
    List<String> cachedUrls = new ArrayList<>();//已经缓存过的视频记录
    private IAutoPlayVideoUI autoPlayVideoUI;//视频播放UI
    private ArrayList<String> autoPlayUrls;
    /**
     * Lets only one waiting timer run at a time; it is cleared in the timer's onFinish.
     */
    boolean isWaitingForCache;

    private VideoCacheManager() {
        trimCachedVideos();//启动检测缓存个数是否超过限制,如果超过,删除一定数量的缓存文件
    }

    public static VideoCacheManager getInstance() {
        if (instance == null)
            instance = new VideoCacheManager();
        return instance;
    }


    /**
     * 清理缓存文件夹
     *
     * 将时间较早的文件删除（缓存文件个数超过限制）
     */
    private synchronized void trimCachedVideos() {
        // listFiles gives null when the directory is missing, and then nothing is deleted.
        File[] files = new File(BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY).listFiles();
        // 默认最近缓存文件个数
        final int maxCacheCount = MAX_CACHED_VIDEO_COUNT;
        // 缓存文件超过限制,删除一定数量缓存文件
        if (files != null && files.length > maxCacheCount) {
            List<File> cachedVideoFiles = FileStorageUtil.getFilesSortedByDate(BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY, false);
            //删除大于视频缓存上限的时间较早的文件，保留前maxCacheCount个
            for (int i = maxCacheCount; i < cachedVideoFiles.size(); i++) {
                File delFile = cachedVideoFiles.get(i);
                delFile.delete();
            }
        }
    }

    /**
     * 添加待下载缓存视频地址
     *
     * @param urls
     */
    public void addVideoToCache(ArrayList<String> urls) {
        // Urls are added to pendingDownloadUrls here and removed when their download completes
        // or fails, so isVideoFileToCache is true only while the download runs.
        for (String url : urls) {
            //检测视频是否已经缓存过,如果未缓存,初始化下载视频,并记录
            if (getCachedVideoLocalFile(url) == null) {
                // getCachedVideoLocalFile has already added any URL with a local path to
                // cachedUrls, so only URLs without one reach this point.
                if (StringUtil.findFilePathFromURL(url) == null) {
                    pendingDownloadUrls.add(url);
                    downloadVideo(url);
                } else {
                    cachedUrls.add(url);
                }
            }
        }
    }

    /**
     * 检测视频是否在待下载缓存列表中
     *
     * @param url
     * @return
     */
    public boolean isVideoFileToCache(String url) {
        // True only from the point addVideoToCache queues a URL until its download completes or
        // fails.
        return pendingDownloadUrls.contains(url);
    }

    /**
     * 如果已经缓存过,根据url获取本地缓存文件
     *
     * @param url
     * @return
     */
    public File getCachedVideoLocalFile(String url) {
        // Also records the URL in cachedUrls whenever a path is found. It does not check that the
        // file exists; onTick does that with exists().
        String cachedVideoLocalPath = StringUtil.findFilePathFromURL(url);
        if (cachedVideoLocalPath == null) {
            return null;
        }
        if (!cachedUrls.contains(url)) {
            cachedUrls.add(url);
        }
        return new File(cachedVideoLocalPath);
    }

    /**
     * 设置自动播放视频UI,此处为定制化播放视频接口,若有视频播放可能,均可调用此处设置视频播放(非故意设置接口:只希望实现视频预加载时页面自动播放视频功能)
     *
     * @param autoPlayVideoUI
     * @param autoPlayUrls
     */
    public void setAutoPlayVideoUI(IAutoPlayVideoUI autoPlayVideoUI, ArrayList<String> autoPlayUrls) {
        // Replaces any earlier UI and URL list, then tries to play at once in case everything is
        // already cached.
        this.autoPlayVideoUI = autoPlayVideoUI;
        this.autoPlayUrls = autoPlayUrls;
        autoStartPlayingIfCached();//加载本地视频
    }

    final void autoStartPlayingIfCached() {
        //视频自动播放
        if (autoPlayVideoUI != null && autoPlayUrls != null && cachedUrls.containsAll(autoPlayUrls)) {
            ArrayList<String> cachedVideoFiles = new ArrayList<>();
            for (String url : autoPlayUrls) {
                // Local paths are added in the same order as autoPlayUrls.
                cachedVideoFiles.add(StringUtil.findFilePathFromURL(url));
            }
            autoPlayVideoUI.autoStartPlayingVideo(cachedVideoFiles);
        }
    }

    /**
     * 下载远程视频
     *
     * @param url
     */
    public Object downloadVideo(final String url) {
        //如果 url 错误,直接返回
        if (TextUtils.isEmpty(url))
            return new Object();

        //确定视频本地存储目录
        File dowloadToDir = new File(BaseAppConstants.MASS_CACHED_VIDEO_DIRECTORY);
        //如果存储目录不存在,创建
        if (!dowloadToDir.exists())
            dowloadToDir.mkdirs();
        //确定本地存储文件名
        final File targetFile = new File(dowloadToDir, url.substring(url.lastIndexOf(File.separator) + 1));
        //下载
        YMTDownloadManager.getInstance().download(url, targetFile, new YMTDownloadManager.OnDownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onReceiving(int received, int total) {
                // Integer percent computed before the float conversion, e.g. 512 of 2048 gives
                // 25.0; sizes come in whole megabytes, so a video under one has no percent.
                float progress = total > 0 ? received * 100 / total : 0;
                LogUtil.wmx("cache downloadVideo " + progress + "-" + url);
            }

            @Override
            public void onComplete() {
                LogUtil.wmx("download onCompleted " + StringUtil.getFileNameFromURL(url) + " " + targetFile.getAbsolutePath());
                // Removed from pending before the file check, so isVideoFileToCache turns false
                // even when no usable file was written.
                pendingDownloadUrls.remove(url);
                // Only an existing regular file counts as cached and may trigger auto play.
                if (targetFile.exists() && targetFile.isFile()) { //认为下载成功
                    // 认为缓存成功
                    cachedUrls.add(url);
                    //  如果有相应的视频播放自动播放回调:自动播放
                    autoStartPlayingIfCached();
                }
            }

            @Override
            public void onFail() {
                // A failed download removes the URL from both lists, so the next addVideoToCache
                // tries it again.
                pendingDownloadUrls.remove(url);
                // 下载失败移除已缓存视频记录
                if (cachedUrls.contains(url)) {
                    cachedUrls.remove(url);
                }
            }
        });
        // Returns null once a download has started, and a new Object only for an empty URL. The
        // target is the cache directory plus the text after the last separator, e.g. ".../v/b.mp4"
        // becomes "b.mp4".
        return null;
    }

    public void waitVideoCacheFinished(final Context mContext, final String url, final String page_from) {
        // A call made while a timer is running is ignored entirely, even when it is for a
        // different URL.
        if (!isWaitingForCache) {
            isWaitingForCache = true;
            LogUtil.wmx("waitVideoCacheFinished():" + url);
            new CountDownTimer(CACHE_WAIT_TIMEOUT_MS, CACHE_POLL_INTERVAL_MS) {
                File cachedFile;
                private boolean isPlayed;

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each poll goes through getCachedVideoLocalFile, which also adds the URL to
                    // cachedUrls whenever a path is found.
                    cachedFile = getCachedVideoLocalFile(url);
                    if (cachedFile != null && cachedFile.exists() && !isPlayed) {
                        isPlayed = true;
                        LogUtil.wmx("CountDownTimer isCacheSuccess");
                        NativePageJumpManager.jumpNativePageOrWebview(mContext, "ymtpage://" + mContext.getPackageName() + "/video_play?filePathOrUrl=" + Uri.encode(cachedFile.getAbsolutePath()) + "&videoFileType=" + VideoCacheManager.VIDEO_TYPE_NETWORK_CACHED, null);
                        // onFinish is called by hand to clear isWaitingForCache, and cancel stops
                        // further ticks. isPlayed keeps that onFinish call from opening the
                        // fallback page.
                        onFinish();
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.wmx("CountDownTimer onFinish");
                    if (!isPlayed) {
                        // On timeout, the remote URL is opened as VIDEO_TYPE_NETWORK_NORMAL with
                        // page_from; the cached-file jump in onTick carries no page_from.
                        NativePageJumpManager.jumpNativePageOrWebview(mContext, "ymtpage://" + mContext.getPackageName() + "/video_play?filePathOrUrl=" + Uri.encode(url) + "&videoFileType=" + VideoCacheManager.VIDEO_TYPE_NETWORK_NORMAL + "&page_from=" + page_from, null);
                    }
                    isWaitingForCache = false;
                }
            }.start();
        }
    }

}
