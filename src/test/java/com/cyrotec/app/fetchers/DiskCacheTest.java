/*
 * Exercises DiskCache directly, through DataCacheManager, and through the API manager.
 * fetchOverCache first answers through the callback with the server's response; with no active
 * network it then returns the cached response directly, and the server has received only one
 * request. A 1000-byte DiskCache shows least-recently-used eviction of unpinned entries, refusal
 * of an oversized entry, and removal. Two more tests check that DataCacheManager reads what the
 * app's cache kept on external storage, and that after a start with the new-version flag set it
 * still keeps what it saves.
 */
package com.cyrotec.app.fetchers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.api.DataCacheManager;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.pluginConnector.APICallback;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DiskCacheTest extends AppTestBase {

    @Test
    public void fetchOverCacheAnswersFromTheCacheTheSecondTime() throws Exception {
        // DataCacheManager is a static singleton, and clearing it makes getInstance build a new
        // one for this test.
        setStatic(DataCacheManager.class, "manager", null);
        AtomicReference<IAPIResponse> live = new AtomicReference<>();
        APICallback callback = new APICallback() {
            @Override
            public void completedResponse(IAPIRequest request, IAPIResponse response) {
                live.set(response);
            }
        };
        // The first fetch answers asynchronously through the callback, so the test waits for it.
        BaseYMTApp.apiManager.fetchOverCache(new BaseUpdateDataApi.UpdateCategoryDBRequest(100, 10), callback);
        waitFor(() -> live.get() != null);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second fetch returns its response directly from the cache,
        // and the single server request confirms the network was not used.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BaseUpdateDataApi.UpdateCategoryDBResponse cached = (BaseUpdateDataApi.UpdateCategoryDBResponse)
                BaseYMTApp.apiManager.fetchOverCache(new BaseUpdateDataApi.UpdateCategoryDBRequest(100, 10), callback);
        assertEquals("柑橘", cached.getResult().get(2).getName());
        assertEquals(1, server.received("/update_data/category").size());
    }

    @Test
    public void keepsFindsTrimsUnpinnedAndRemoves() throws Exception {
        // A 1000-byte limit with 300-byte entries means the fourth entry pushes the total to 1200.
        DiskCache cache = new DiskCache(app, BaseYMTApp.YmtDiskCacheName, 1000).open();
        for (String key : new String[]{"a", "b", "c", "d"}) {
            // Only "b" is pinned. Each store is awaited and followed by a short sleep, so the four
            // entries get distinct use times in the order a, b, c, d.
            cache.enqueueItem(bytes(key, 300), key, key.equals("b"));
            waitFor(() -> cache.containsKey(key));
            Thread.sleep(10);
        }
        // 1200 bytes > 1000: the least recently used unpinned entries go until 750 or less remain
        waitFor(() -> !cache.containsKey("c"));
        assertNull(cache.getItem("a"));
        assertArrayEquals(bytes("b", 300), cache.getItem("b"));
        assertArrayEquals(bytes("d", 300), cache.getItem("d"));

        // an entry over 750 bytes is never kept
        cache.enqueueItem(bytes("e", 800), "e", false);
        // "f" is stored after "e", so once "f" is present "e" has been handled, and its absence
        // means it was refused.
        cache.enqueueItem(bytes("f", 10), "f", false);
        waitFor(() -> cache.containsKey("f"));
        assertNull(cache.getItem("e"));

        // removeItem takes effect at once, so no wait is needed before the checks.
        cache.removeItem("d");
        assertFalse(cache.containsKey("d"));
        assertNull(cache.getItem("d"));
    }

    @Test
    public void theDataCacheReadsWhatTheAppsCacheKeptOnExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a start with no new version, which keeps the folders it finds
        ReflectionHelpers.setField(app, "updateFormOld", false);
        // The cache opens with the app's own name and size, so DataCacheManager looks into the
        // same storage.
        DiskCache appsCache = new DiskCache(app, BaseYMTApp.YmtDiskCacheName, BaseYMTApp.YmtDiskCacheSize).open();
        appsCache.enqueueItem(bytes("a", 10), "a", false);
        // stored in order: once "b" has its row, "a" has its file
        appsCache.enqueueItem(bytes("b", 10), "b", false);
        waitFor(() -> appsCache.containsKey("b"));

        setStatic(DataCacheManager.class, "manager", null);
        // A new DataCacheManager finds the "a" written by the app's cache, and the app's cache
        // still returns it afterwards.
        assertArrayEquals(bytes("a", 10), DataCacheManager.getInstance().findBytesInCache("a"));
        assertArrayEquals(bytes("a", 10), appsCache.getItem("a"));
    }

    @Test
    public void onAFreshInstallTheDataCacheStillKeepsWhatItSaves() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Setting the flag to true is the opposite case to the previous test, a start after a new
        // version.
        ReflectionHelpers.setField(app, "updateFormOld", true);
        // The cache is opened under that flag before the manager is built, so the manager sees the
        // folders as this start leaves them.
        new DiskCache(app, BaseYMTApp.YmtDiskCacheName, BaseYMTApp.YmtDiskCacheSize).open();

        setStatic(DataCacheManager.class, "manager", null);
        DataCacheManager.getInstance().saveDataToCache(bytes("a", 10), "a");
        // Saving completes asynchronously, so the test waits until the bytes can be found.
        waitFor(() -> DataCacheManager.getInstance().findBytesInCache("a") != null);
        assertArrayEquals(bytes("a", 10), DataCacheManager.getInstance().findBytesInCache("a"));
    }

    private static byte[] bytes(String key, int size) {
        // Fills size bytes with the key's first character, so each entry's content tells which key
        // wrote it and its length is exact.
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) key.charAt(0));
        return bytes;
    }
}
