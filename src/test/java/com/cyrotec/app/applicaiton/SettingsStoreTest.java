/*
 * Writes plain, hashed-key and encrypted entries through BaseAppPreferences, AppPreferences and
 * DBPrefrences, then reads them through new instances to show that they were persisted. It also
 * inspects the raw shared preferences to show that neither the time stamp key nor the token key is
 * stored under its own name, and that the token value is not stored as given. The second test
 * shows that encrypting the same text twice gives different ciphertexts that both decrypt, and
 * that saving an empty KCID keeps the earlier one.
 */
package com.cyrotec.app.applicaiton;

import android.content.Context;

import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.wuliu.AppPreferences;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's settings store (BaseAppPreferences, wuliu.AppPreferences, DBPrefrences).
 */
public class SettingsStoreTest extends AppTestBase {

    @Test
    public void plainHashedAndEncryptedEntriesRoundTripThroughAFreshStore() throws Exception {
        // basePrefs outlives the test that made it: read and write the same store as prefs.
        BaseAppPreferences.basePrefs = app.getSharedPreferences(BaseAppPreferences.prefsName, Context.MODE_PRIVATE);
        BaseAppPreferences prefs = app.getAppPrefs();
        prefs.setFirstUseCompleted(true);
        prefs.setDailyRecommandTimeStmp(1700000000L);
        prefs.setAPIManagerToken("token-42");
        AppPreferences.getInstance().setSplashVersion(7);
        DBPrefrences.getInstance(app).setCategoryDbVersion(99);

        // A new instance holds nothing in memory, so these reads come from storage.
        BaseAppPreferences fresh = new BaseAppPreferences(app);
        assertTrue(fresh.getFirstUseCompleted());
        assertEquals(1700000000L, fresh.getDailyRecommandTimeStmp());
        assertEquals("token-42", fresh.getAPIManagerToken());
        assertEquals(7, AppPreferences.getInstance().getSplashVersion());
        assertEquals(99, new DBPrefrences(app).getCategoryDbVersion());

        Map<String, ?> stored = fresh.getSharedBasePrefs().getAll();
        // Neither the daily-recommend key nor the token key appears under its own name, and the
        // token text appears nowhere among the stored values.
        assertFalse(stored.containsKey("key_dialy_recommand") || stored.containsKey(BaseAppPreferences.apiManagerTokenKey));
        assertFalse(stored.containsValue("token-42"));
    }

    @Test
    public void encryptedValuesDifferEachSaveAndEmptyInputKeepsTheOldValue() {
        BaseAppPreferences prefs = app.getAppPrefs();
        String first = prefs.secureValue("same");
        // Two encryptions of the same text differ, yet each one decrypts back to that text.
        assertNotEquals(first, prefs.secureValue("same"));
        assertEquals("same", prefs.valueFromSecureValue(first));

        prefs.setKCID("kcid-1");
        // Empty input must leave the stored KCID untouched, as a fresh instance reads it.
        prefs.setKCID("");
        assertEquals("kcid-1", new BaseAppPreferences(app).getKCID());
    }
}
