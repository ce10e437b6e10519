/*
 * Single shared entry point to one on-disk byte cache keyed by string, used here to store and look
 * up response bodies. The DiskCache is created and opened on first need under a lock, then lookups
 * go through getItem and stores through enqueueItem.
 */
package com.cyrotec.app.fetchers.api;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.DiskCache;

public class DataCacheManager {

    /**
     * Size and name given to the DiskCache constructor; 1024 * 1024 is 1,048,576 bytes.
     */
    public static final int YmtDiskCacheSize = 1024 * 1024; // 1MB
    public static final String YmtDiskCacheName = "ymtCache";
    private static DataCacheManager manager;
    private DiskCache diskCache;

    public static DataCacheManager getInstance() {
        if (manager == null) {
            // The class lock makes concurrent first callers share one manager.
            synchronized (DataCacheManager.class) {
                if (manager == null) {
                    manager = new DataCacheManager();
                }
            }
        }
        return manager;
    }

    /**
     * Opened lazily on first use; the reply thread that saves and the caller that looks up may
     * both come first.
     */
    private synchronized DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = new DiskCache(BaseYMTApp.getApp().getApplicationContext(), YmtDiskCacheName, YmtDiskCacheSize);
            diskCache.open();
        }
        return diskCache;
    }

    public byte[] findBytesInCache(String key) {
        byte[] bytes = null;
        // A null key returns null without opening the cache.
        if (key != null && getDiskCache() != null) {
            bytes = getDiskCache().getItem(key);
        }
        return bytes;
    }

    public void saveDataToCache(byte[] bytes, String key) {
        if (getDiskCache() != null) {
            getDiskCache().enqueueItem(bytes, key, false);
        }
    }
}
