/*
 * Exercises the stores that keep data across starts: a JSON cache with expiry kept in the base
 * prefs, search histories, files on external storage, the app's directories and strings sent by
 * the server. Each store is written, its singleton dropped with setStatic, and read back, so the
 * value must come from storage rather than memory. The memory-only cache entry is checked the
 * opposite way, since it must not survive a new instance.
 */
package com.cyrotec.app.mass.manager;

import android.os.Environment;

import com.cyrotec.app.mass.apiEntityV5.ShareEntity;
import com.cyrotec.app.mass.database.entity.Product;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The managers that keep things on the device: CacheJsonManager, SearchHistoryManager,
 * FilePersistenceManager, StorageManager and StringManager.
 */
public class LocalStoresTest extends AppTestBase {

    /**
     * The app starts with its storage mounted; the managers outlive the app they served.
     */
    @Before
    @Override
    public void startApp() throws Exception {
        // Storage is mounted before the start, so the file stores can write to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fixes the relative storage directory, so the file path asserted below is known.
        setStatic(FilePersistenceManager.class, "SDCARD_CACHE_DIR", "ymt360/data/storage/");
        setStatic(StringManager.class, "instance", null);
        setStatic(CacheJsonManager.class, "instance", null);
        setStatic(SearchHistoryManager.class, "instance", null);
        super.startApp();
    }

    private static Product product(long id, String name) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        return product;
    }

    @Test
    public void theStoresKeepWhatTheyAreGiven() throws Exception {
        ShareEntity share = new ShareEntity();
        share.title = "冷链专线";
        // Saved with a time limit. Moving lastCacheTime eleven minutes back, as done below, is
        // enough to expire it.
        CacheJsonManager.getInstance().saveCacheObj(share, 10, 0);
        setStatic(CacheJsonManager.class, "instance", null);
        assertEquals("冷链专线", CacheJsonManager.getInstance().getCacheObj(ShareEntity.class).title);
        // kept eleven minutes ago: expired
        JSONObject kept = new JSONObject(app.getAppPrefs().getStringFromBaseSP(ShareEntity.class.getName()));
        kept.put("lastCacheTime", kept.getLong("lastCacheTime") - Duration.ofMinutes(11).toMillis());
        // Written back under the class name key, where the cache reads it on a new instance.
        app.getAppPrefs().setString(ShareEntity.class.getName(), kept.toString());
        setStatic(CacheJsonManager.class, "instance", null);
        assertNull(CacheJsonManager.getInstance().getCacheObj(ShareEntity.class));

        SearchHistoryManager history = SearchHistoryManager.getInstance();
        history.save(product(1, "苹果"));
        history.save(product(2, "香蕉"));
        // Saving 苹果 a second time does not add a second entry.
        history.save(product(1, "苹果"));
        assertEquals(List.of("香蕉", "苹果"), history.getAllHistory().stream().map(Product::getName).collect(Collectors.toList()));
        history.save("北京到上海");
        history.save("广州");
        assertEquals(List.of("广州", "北京到上海"), history.getAllNewsHistory());

        FilePersistenceManager.saveFile("{\"k\": 1}", "kept.json");
        assertEquals("{\"k\": 1}", FilePersistenceManager.readFile("kept.json"));
        // saveFile writes under SDCARD_CACHE_DIR followed by wuliu/.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ymt360/data/storage/wuliu/kept.json").isFile());
        FilePersistenceManager.saveCrash("java.lang.IllegalStateException: boom");
        // Crash files get generated names, so the test walks CRASH_DIR_DEV and looks for any
        // .crash file holding the text.
        try (Stream<Path> files = Files.walk(Paths.get(FilePersistenceManager.CRASH_DIR_DEV))) {
            List<String> crashes = new ArrayList<>();
            for (Path path : files.filter(p -> p.toString().endsWith(".crash")).collect(Collectors.toList())) {
                crashes.add(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
            }
            assertTrue(crashes.contains("java.lang.IllegalStateException: boom"));
        }

        StorageManager storage = StorageManager.getInstance();
        assertEquals(new File(app.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS), storage.getDefaultExternalDir(Environment.DIRECTORY_DOWNLOADS));
        assertEquals(new File(app.getFilesDir(), "ProductDir/MainProductDir"), storage.getMainProductDir());
        assertEquals(new File(app.getFilesDir(), "config"), storage.getLoaclDataDir());
        assertEquals(new File(app.getFilesDir(), "appCache/publish_info"), storage.getPublishInfoFile());
        // The app cache directory exists once it has been asked for.
        assertTrue(storage.getAppCacheDir().isDirectory());

        // strings the server configured, kept for the next start
        StringManager.getInstanse().persistence("{\"app_name\": \"物流专线\"}");
        setStatic(StringManager.class, "instance", null);
        // A new instance has to get the saved strings back through init.
        StringManager.getInstanse().init(R.string.class);
        assertEquals("物流专线", StringManager.getInstanse().getServerString(R.string.app_name));
        // The server's string shows only through getServerString. getString still returns the
        // packaged text, and a name the server did not send gives null.
        assertEquals("物流", app.getString(R.string.app_name));
        assertNull(StringManager.getInstanse().getServerString(R.string.update_tips));
    }

    @Test
    public void aMemoryOnlyEntryEndsWithItsInstanceAndTheSupplyHistoryShowsTheNewestTen() throws Exception {
        ShareEntity share = new ShareEntity();
        // A HEIGTHCACHE entry stays in memory: the same object comes back, and a new instance has
        // nothing.
        CacheJsonManager.getInstance().saveCacheObj(share, CacheJsonManager.HEIGTHCACHE);
        assertSame(share, CacheJsonManager.getInstance().getCacheObj(ShareEntity.class));
        setStatic(CacheJsonManager.class, "instance", null);
        assertNull(CacheJsonManager.getInstance().getCacheObj(ShareEntity.class));

        List<String> newest = new ArrayList<>();
        // Twelve searches are saved, and the history keeps the newest ten, newest first: 货源12 down
        // to 货源3.
        for (int i = 1; i <= 12; i++) {
            SearchHistoryManager.getInstance().saveSupplyHistory("货源" + i);
            newest.add(0, "货源" + i);
        }
        assertEquals(newest.subList(0, 10), SearchHistoryManager.getInstance().getAllSupplySearchHistory());
    }
}
