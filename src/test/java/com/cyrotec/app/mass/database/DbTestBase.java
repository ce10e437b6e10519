package com.cyrotec.app.mass.database;

import android.database.sqlite.SQLiteDatabase;

import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;

import java.util.Map;

/**
 * Starts the app for a database test. Before the start it drops what an earlier test's app left
 * in statics: the settings held by BaseAppPreferences.basePrefs (loaded once per JVM, so the
 * bundled databases would count as copied already), DBPrefrences and the cached connections.
 */
public abstract class DbTestBase extends AppTestBase {

    @Before
    @Override
    public void startApp() throws Exception {
        if (BaseYMTApp.getApp() != null) {
            BaseAppPreferences.basePrefs.edit().clear().commit();
            setStatic(DBPrefrences.class, "instance", null);
        }
        for (Map<String, SQLiteDatabase> open : new Map[]{YmtDBHelper.readableDatabases, YmtDBHelper.writableDatabases}) {
            for (SQLiteDatabase db : open.values()) {
                db.close();
            }
            open.clear();
        }
        super.startApp();
        waitFor(() -> app.isAppInited());
    }
}
