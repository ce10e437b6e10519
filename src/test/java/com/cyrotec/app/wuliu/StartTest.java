/*
 * Checks what the start leaves behind: the app registered as BaseYMTApp's app, the API domain read
 * from the bundled config, a user account, the API manager and the plugin host context. It also
 * checks that the launcher, once set up, is the current activity both on the app and on its
 * activity manager.
 */
package com.cyrotec.app.wuliu;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.mass.api.UserCreateGuestApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class StartTest extends AppTestBase {

    @Test
    public void startBuildsTheAppAndResumesTheLauncher() throws Exception {
        assertSame(app, BaseYMTApp.getApp());
        // This is the address AppTestBase reads from res/raw/config to start the API server.
        assertEquals("127.0.0.1:28360", app.ClientCfg.getSub_domains().get(0).getDev_domain());
        assertNotNull(app.userAccount);
        assertNotNull(BaseYMTApp.apiManager);
        assertNotNull(PluginManager2.hostContext);
        // Initialisation completes on other threads after the start, so it is waited for before
        // building the activity.
        waitFor(() -> app.isAppInited());

        ActivityController<YMTActivity> controller = Robolectric.buildActivity(YMTActivity.class).setup();
        assertSame(controller.get(), app.getCurrentActivity());
        assertSame(controller.get(), app.appActivityManager.getCurrentActivity());
    }
}
