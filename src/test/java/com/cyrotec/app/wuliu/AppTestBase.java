package com.cyrotec.app.wuliu;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.APIManager;
import com.cyrotec.app.manager.BaseUpdateConfigDataManager;
import com.cyrotec.app.mass.api.BaseUserInfoApi;
import com.cyrotec.app.mass.database.DBPrefrences;
import com.cyrotec.app.mass.database.YmtDBHelper;
import com.cyrotec.app.mass.manager.PluginManager;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.wuliu.api.SmsVerifyApi;
import com.cyrotec.app.wuliu.manager.UserInfoManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ApiStandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh YMTApp from the manifest for each test. The app's static singletons outlive a
 * Robolectric test, so the ones the start fills (settings, cached database connections, the app,
 * the plugin runtime) are cleared first and the application is created only then. The stand-in
 * API server runs where the config's API domain points (started once per JVM, emptied for each
 * test), and a test starts once the guest session is made, the business API maps are loaded and
 * the start's checks are sent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
    protected YMTApp app;
    protected ApiStandInServer server;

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
        // the API host the config (res/raw/config) points the app at
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config")), "UTF-8"));
        server = ApiStandInServer.start(config.getJSONArray("sub_domains").getJSONObject(0).getString("dev_domain"));
        server.reset();
        app = (YMTApp) RuntimeEnvironment.getApplication();
        // made once per JVM, with the first app; this app's start checks with its own
        Constructor<BaseUpdateConfigDataManager> configData = BaseUpdateConfigDataManager.class.getDeclaredConstructor();
        configData.setAccessible(true);
        setStatic(BaseUpdateConfigDataManager.class, "instance", configData.newInstance());
        setStatic(API.class, "mApi", BaseYMTApp.apiManager);
        // the start creates a guest session on a thread
        waitFor(() -> app.userAccount.accountExists());
        // initBusinessAPI loads the maps on a thread; the usercenter map comes last.
        Field apiMap = APIManager.class.getDeclaredField("apiMap");
        apiMap.setAccessible(true);
        waitFor(() -> ((Map<?, ?>) apiMap.get(BaseYMTApp.apiManager))
                .containsKey(BaseUserInfoApi.AppShareGetScoreRequest.class.getName()));
        // with both in, push and the start's checks start on the main thread
        waitFor(() -> server.last("/update/check") != null);
    }

    /**
     * Signs in with an SMS code from the stand-in; the login page hands the reply to onLogin.
     */
    protected JSONObject smsLogin(String mobile) throws Exception {
        SmsVerifyApi.GetSmsCaptchaResponse captcha = (SmsVerifyApi.GetSmsCaptchaResponse)
                YMTApp.getApiManager().fetchSynchronized(new SmsVerifyApi.GetSmsCaptchaRequest(mobile)).responseData;
        DataResponse verify = YMTApp.getApiManager().fetchSynchronized(new SmsVerifyApi.SmsVerifyRequest(
                server.smsCode(mobile), captcha.getSeqNo(), app.codeManager.getCode(), mobile));
        String reply = new String(verify.rawBytes, StandardCharsets.UTF_8);
        UserInfoManager.getInstance().onLogin(reply);
        idle();
        return new JSONObject(reply);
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
