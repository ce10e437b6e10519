package com.cyrotec.app.wuliu;

import android.os.Looper;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.mass.api.BaseUserInfoApi;
import com.cyrotec.app.mass.manager.PluginManager;
import com.cyrotec.app.mass.pluginConnector.API;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ApiStandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh YMTApp from the manifest for each test. The app's static singletons outlive a
 * Robolectric test, so the ones the start fills are cleared first and the application is created
 * only then. The stand-in API server runs where the config's API domain points (started once per
 * JVM, emptied for each test), and a test starts once the business API maps are loaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    protected YMTApp app;
    protected ApiStandInServer server;

    @Before
    public void startApp() throws Exception {
        setStatic(BaseYMTApp.class, "app", null);
        setStatic(BaseYMTApp.class, "apiManager", null);
        setStatic(PluginManager2.class, "hostContext", null);
        setStatic(PluginManager.class, "mInstance", null);
        app = (YMTApp) RuntimeEnvironment.getApplication();
        setStatic(API.class, "mApi", BaseYMTApp.apiManager);
        server = ApiStandInServer.start(app.ClientCfg.getSub_domains().get(0).getDev_domain());
        server.reset();
        // initBusinessAPI loads the maps on a thread; the usercenter map comes last.
        Field apiMap = APIManager.class.getDeclaredField("apiMap");
        apiMap.setAccessible(true);
        waitFor(() -> ((Map<?, ?>) apiMap.get(BaseYMTApp.apiManager))
                .containsKey(BaseUserInfoApi.AppShareGetScoreRequest.class.getName()));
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
