/*
 * Checks the startup step that copies the bundled SQLite databases from raw resources into the
 * app's database directory and records their versions in preferences. No test calls appInit before
 * its first check, so the copies must already exist from the start that AppTestBase runs before
 * each test. The first test compares bytes and versions, then adds rows through the DAOs and
 * starts again to show that a second start leaves the files alone. The second test removes the
 * category file, plants a legacy locality file and raises the stored category version, then
 * expects a fresh copy, a reset version and the legacy file gone.
 */
package com.cyrotec.app.mass.database.manager;

import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.R;
import com.cyrotec.app.mass.database.DBConstants;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.dao.interfaces.IBlacklistAccountsDao;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IWholesaleMarketDao;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class BundledDatabasesTest extends AppTestBase {

    @Test
    public void startCopiesTheBundledDatabasesOnceAndRecordsTheirVersions() throws Exception {
        assertCopied("ymt360_locality.db", R.raw.ymt360_locality);
        assertCopied("ymt360_category_product.db", R.raw.ymt360_category_product);
        assertCopied("ymt360_blacklist_accounts.db", R.raw.ymt360_blacklist_accounts);
        DBPrefrences prefs = DBPrefrences.getInstance(app);
        assertEquals(14, prefs.getLocalityDbFileVersion());
        assertEquals(43, app.getAppPrefs().getLocalProductsDBFileVersion());
        assertEquals(DBConstants.CATEGORY_DB_VERSION, prefs.getCategoryDbVersion());
        assertEquals(DBConstants.PRODUCT_DB_VERSION, prefs.getProductDbVersion());
        assertEquals(1, prefs.getBlacklistLocalDbFileVersion());

        // Each of these ids is 9, a row the bundled files are not expected to hold, so finding
        // them after the next start shows the files were not copied over again.
        ImplFactory.getImpl(IWholesaleMarketDao.class).replaceMarket(9, 11, "朝阳市场", "朝阳", 1, 11, 0, 1);
        ImplFactory.getImpl(ICategoryDao.class).replaceCategory(9, "坚果", "jianguo", "jg", 0, 1, 1);
        ImplFactory.getImpl(IBlacklistAccountsDao.class).replaceBlacklistAccount(9, "13900000009", "王五", "上海", 1, 1, 1);
        // A second start on top of the first must see that the files are in place and skip the
        // copy. A recopy would replace each file with the bundled bytes and lose the id 9 rows.
        app.appInit();
        assertNotNull(ImplFactory.getImpl(IWholesaleMarketDao.class).queryMarketById(9));
        assertNotNull(ImplFactory.getImpl(ICategoryDao.class).queryCategoryById(9));
        // Two accounts means the one added above sits beside what the bundled file brought, so the
        // blacklist file was not replaced either.
        assertEquals(2, ImplFactory.getImpl(IBlacklistAccountsDao.class).queryAllBlacklistAccounts().size());
    }

    @Test
    public void aLostCategoryDatabaseIsCopiedAgainAndItsVersionsReset() {
        // The stored version is set above the constant, so the reset asserted below cannot come
        // from a version comparison. It can only come from the missing file.
        DBPrefrences.getInstance(app).setCategoryDbVersion(DBConstants.CATEGORY_DB_VERSION + 2);
        app.deleteDatabase(CategoryProductDBManager.DB_FILE_NAME);
        File legacy = app.getDatabasePath(LocalityDBManager.LEGACY_DB_FILE_NAME);
        legacy.getParentFile().mkdirs();
        // Opening with mode 0 creates an empty database under the legacy locality name, and the
        // start is expected to delete it.
        app.openOrCreateDatabase(LocalityDBManager.LEGACY_DB_FILE_NAME, 0, null).close();

        app.appInit();
        // Two first-level categories can only come from a fresh copy of the bundled file, because
        // the test deleted the old one.
        assertEquals(2, ImplFactory.getImpl(ICategoryDao.class).queryAllFirstLevelCategories().size());
        assertEquals(DBConstants.CATEGORY_DB_VERSION, DBPrefrences.getInstance(app).getCategoryDbVersion());
        assertFalse(legacy.exists());
    }

    /**
     * Compares the raw resource byte for byte with the file of the same name under the database
     * path, and uses the name as the failure message.
     */
    private void assertCopied(String name, int raw) throws Exception {
        try (InputStream in = app.getResources().openRawResource(raw)) {
            assertArrayEquals(name, in.readAllBytes(), Files.readAllBytes(app.getDatabasePath(name).toPath()));
        }
    }
}
