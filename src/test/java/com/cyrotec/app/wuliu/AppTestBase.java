package com.cyrotec.app.wuliu;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.YmtDBHelper;
import com.cyrotec.app.mass.manager.PluginManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh YMTApp from the manifest for each test. The app's static singletons outlive a
 * Robolectric test, so the ones the start fills (settings, cached database connections, the app,
 * the plugin runtime) are cleared first and the application is created only then.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    protected YMTApp app;

    @Before
    @SuppressWarnings("unchecked")
    public void startApp() throws Exception {
        if (BaseYMTApp.getApp() != null) {
            // loaded once per JVM from the first app's context
            BaseAppPreferences.basePrefs.edit().clear().commit();
            setStatic(DBPrefrences.class, "instance", null);
        }
        for (String cache : new String[]{"readableDatabases", "writableDatabases"}) {
            Field field = YmtDBHelper.class.getDeclaredField(cache);
            field.setAccessible(true);
            Map<String, SQLiteDatabase> open = (Map<String, SQLiteDatabase>) field.get(null);
            for (SQLiteDatabase db : open.values()) {
                db.close();
            }
            open.clear();
        }
        setStatic(BaseYMTApp.class, "app", null);
        setStatic(BaseYMTApp.class, "apiManager", null);
        setStatic(PluginManager2.class, "hostContext", null);
        setStatic(PluginManager.class, "mInstance", null);
        app = (YMTApp) RuntimeEnvironment.getApplication();
        idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs what was posted to the main looper.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (work on other threads posts back to it).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
