/*
 * Exercises the incremental sync that pulls category, product, wholesale market and blacklist rows
 * from the test server into the local databases. Each sync manager is given a target version from
 * the startup config, except the blacklist one, which takes none. The tests check the rows
 * written, rows with status 0 removing bundled ones, paging by updated_at, stopping on an empty
 * page, and the version kept when a row fails to write. Write failures are forced by SQLite
 * triggers created directly in the database files.
 */
package com.cyrotec.app.mass.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.api.BaseUpdateDataApi;
import com.cyrotec.app.mass.apiEntity.UpdateConfigStartupEntity;
import com.cyrotec.app.mass.database.DBConstants;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.dao.interfaces.IWholesaleMarketDao;
import com.cyrotec.app.mass.pluginConnector.ImplFactory;
import com.cyrotec.app.wuliu.AppTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import standin.ApiStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DataSyncTest extends AppTestBase {

    private DBPrefrences prefs;

    @Before
    public void freshManagers() throws Exception {
        // the cached accounts outlive a test
        setStatic(BlacklistAccountsManager.class, "instance", null);
        prefs = DBPrefrences.getInstance(app);
    }

    /**
     * The newest data versions, as the startup config hands them to its watchers.
     */
    private static UpdateConfigStartupEntity startupVersions() {
        // fetchSynchronized returns the reply directly, so no waitFor is needed. The cast matches
        // the reply type of UpdateStartupConfigRequest.
        return ((BaseUpdateDataApi.UpdateStartupConfigResponse) BaseYMTApp.apiManager
                .fetchSynchronized(new BaseUpdateDataApi.UpdateStartupConfigRequest()).responseData).getResult();
    }

    @Test
    public void syncWritesTheServersNewerRowsAndStoresTheirVersions() {
        UpdateConfigStartupEntity newest = startupVersions();

        CategoryProductDBManager.getInstance().updateCategoryData(newest.category_version, true);
        CategoryProductDBManager.getInstance().updateProductData(newest.product_version, true);
        LocalityDBManager.getInstance().updateMarketData(newest.wholesale_market_version);
        // Unlike the three calls above, the blacklist sync gets no target version, so its result
        // is checked against a fixed stored version below.
        BlacklistAccountsManager.getInstance().updateFromServer();

        assertEquals("根茎菜", ImplFactory.getImpl(ICategoryDao.class).queryCategoryById(22).getName());
        assertEquals("土豆", ImplFactory.getImpl(IProductDao.class).queryLevel3ProductsByLevel2CategoryId(22).get(0).getName());
        assertEquals("南山市场", ImplFactory.getImpl(IWholesaleMarketDao.class).queryMarketsByUpid(3201).get(0).getAlias_name());
        assertEquals("王五", BlacklistAccountsManager.getInstance().findByPhone("13800000003").getName());
        // rows with status 0 take bundled ones away
        assertNull(ImplFactory.getImpl(ICategoryDao.class).queryCategoryById(12));
        assertNull(BlacklistAccountsManager.getInstance().findByPhone("13800000001"));
        assertEquals(newest.category_version, prefs.getCategoryDbVersion());
        assertEquals(newest.product_version, prefs.getProductDbVersion());
        assertEquals(newest.wholesale_market_version, prefs.getWholesaleMarketDataVersion());
        assertEquals(4, prefs.getBlacklistTableUpdateVersion());
    }

    @Test
    public void categoriesArePagedUntilTheNewestVersion() throws Exception {
        // New rows start ten versions above the bundled category version, so every one of them is
        // newer than what the device holds.
        long first = DBConstants.CATEGORY_DB_VERSION + 10;
        // Adds exactly one batch of rows, so the first page comes back full and the manager has to
        // ask for a second page.
        for (int i = 0; i < CategoryProductDBManager.CATEGORY_BATCH_SIZE; i++) {
            server.addRow("category", new JSONObject().put("id", 1000 + i).put("name", "品类" + i).put("upid", 2)
                    .put("status", 1).put("version", first + i));
        }
        // Read after the rows are added, so the target version is expected to cover them.
        long newest = startupVersions().category_version;

        CategoryProductDBManager.getInstance().updateCategoryData(newest, true);

        List<ApiStandInServer.Received> pages = server.received("/update_data/category");
        assertEquals(2, pages.size());
        // The second request resumes from the version of the last row on the first page. With a
        // batch size of 20, that is first + 16, which leaves the last three added rows for page
        // two.
        assertEquals(String.valueOf(first + CategoryProductDBManager.CATEGORY_BATCH_SIZE - 4), pages.get(1).query.get("updated_at"));
        assertEquals(newest, prefs.getCategoryDbVersion());
        // The last added row has the highest version, first + B - 1. It lies beyond the updated_at
        // of page two, so finding it shows the second page was written.
        assertNotNull(ImplFactory.getImpl(ICategoryDao.class).queryCategoryById(1000 + CategoryProductDBManager.CATEGORY_BATCH_SIZE - 1));
    }

    @Test
    public void anEmptyPageBelowTheTargetEndsThePaging() {
        UpdateConfigStartupEntity newest = startupVersions();

        // Both targets are one above anything the server has, so paging can only stop because a
        // page comes back empty, not because the target was reached.
        CategoryProductDBManager.getInstance().updateCategoryData(newest.category_version + 1, true);
        CategoryProductDBManager.getInstance().updateProductData(newest.product_version + 1, true);

        // Each data set needs two requests: the first reaches the server's newest version, which
        // is still below the target, and the second returns nothing.
        assertEquals(2, server.received("/update_data/category").size());
        assertEquals(2, server.received("/update_data/product").size());
        // The stored version is the newest one actually received, not the target that was never
        // reached.
        assertEquals(newest.product_version, prefs.getProductDbVersion());
    }

    @Test
    public void aRowThatFailsToWriteKeepsTheVersionFromBeforeIt() throws Exception {
        UpdateConfigStartupEntity newest = startupVersions();
        // Category 13 and market 6 will fail on insert, in the middle of their syncs.
        refuse("ymt360_category_product.db", "category", 13);
        refuse("ymt360_locality.db", "market", 6);

        CategoryProductDBManager.getInstance().updateCategoryData(newest.category_version, true);
        LocalityDBManager.getInstance().updateMarketData(newest.wholesale_market_version);

        // categories keep the version of the last row written, markets the one they had
        assertEquals(DBConstants.CATEGORY_DB_VERSION + 1, prefs.getCategoryDbVersion());
        // The status-0 row that removes category 12 was never applied, because the sync stopped at
        // the refused row.
        assertNotNull(ImplFactory.getImpl(ICategoryDao.class).queryCategoryById(12));
        // Markets store no partial progress: after the failure the version is still the bundled
        // constant.
        assertEquals(DBConstants.WHOLESALE_MARKET_DATA_VERSION, prefs.getWholesaleMarketDataVersion());
        assertNotNull(ImplFactory.getImpl(IWholesaleMarketDao.class).queryMarketById(5));

        // With the trigger dropped, the next sync has to resume from the version stored before the
        // failure, as its updated_at shows.
        allow("ymt360_category_product.db", "category");
        CategoryProductDBManager.getInstance().updateCategoryData(newest.category_version, true);
        assertEquals(String.valueOf(DBConstants.CATEGORY_DB_VERSION + 1), server.last("/update_data/category").query.get("updated_at"));
        assertNull(ImplFactory.getImpl(ICategoryDao.class).queryCategoryById(12));
        assertEquals(newest.category_version, prefs.getCategoryDbVersion());
    }

    @Test
    public void accountsTheSyncWroteAreFoundOnANewStartAndASyncWithNothingNewKeepsTheVersion() throws Exception {
        // The second sync finds nothing newer and must leave the stored version at 4, neither
        // lowering it nor clearing it.
        BlacklistAccountsManager.getInstance().updateFromServer();
        BlacklistAccountsManager.getInstance().updateFromServer();
        assertEquals(4, prefs.getBlacklistTableUpdateVersion());

        // Dropping the singleton throws away the in-memory accounts, so findByPhone must read what
        // the sync wrote to the database.
        setStatic(BlacklistAccountsManager.class, "instance", null);
        assertEquals("赵六", BlacklistAccountsManager.getInstance().findByPhone("13800000004").getName());
    }

    /**
     * Makes writing the row with this id fail, as a full disk or a broken file would.
     */
    private void refuse(String database, String table, int id) {
        // Opens the file directly, outside the app's managers. The trigger aborts any insert whose
        // new.id matches, so the manager's write throws partway through its rows.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("create trigger refuse_" + table + " before insert on " + table + " when new.id = " + id
                    + " begin select raise(abort, 'refused'); end");
        }
    }

    /**
     * Drops the trigger that refuse created. The name must follow the same refuse_ plus table
     * pattern.
     */
    private void allow(String database, String table) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("drop trigger refuse_" + table);
        }
    }
}
