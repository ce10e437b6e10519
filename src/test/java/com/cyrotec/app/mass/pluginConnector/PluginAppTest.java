/*
 * Checks the example plugin's PluginApp against the host app. It covers the host it reports, the
 * API URL the host builds for a plugin request, page links that resolve to plugin activities, the
 * chatting DAO reached through ImplFactory, and the client config. It also checks that the
 * evaluation dialog is handed to whatever receiver takes ShowEvaluateDialogEvent, and that unknown
 * interfaces and packages are refused by name. Before each test the example plugin is reset, the
 * test waits until the host has registered it, and then takes the plugin's application from
 * PluginHelper.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.content.ComponentName;
import android.content.Intent;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.mass.apiEntity.ShowEvaluateDialogEvent;
import com.cyrotec.app.mass.database.dao.interfaces.IChattingDao;
import com.cyrotec.app.mass.database.entity.Chatting;
import com.cyrotec.app.mass.pluginConnector.interfaces.IEventCallback;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.ymtplugin.example.ExampleApp;
import com.cyrotec.app.ymtplugin.example.ExamplePlugin;
import com.cyrotec.app.ymtplugin.example.activity.ExampleActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PluginAppTest extends AppTestBase {
    PluginApp plugin;

    /**
     * Stands for the plugin that shows the evaluation dialog.
     */
    static class EvaluationPlugin {
        final List<String> asked = new ArrayList<>();

        /**
         * Records each payload it is asked to show; registering it with EventsManager is what
         * turns the callback's answer from false to true.
         */
        void onEvent(ShowEvaluateDialogEvent event) {
            asked.add(event.payload);
        }
    }

    @Before
    public void examplePluginCreated() throws Exception {
        ExamplePlugin.reset();
        // The plugin package and its application can be fetched only once the host has registered
        // the plugin, so the test waits before reading them.
        waitFor(() -> ExamplePlugin.registered(app));
        plugin = (PluginApp) PluginHelper.getInstance().getPluginPackage(ExamplePlugin.PACKAGE).getApplication();
    }

    @Test
    public void pluginReachesTheHostThroughItsApp() throws Exception {
        assertSame(app, plugin.getHostApp());
        // The request's name field becomes a query parameter on the example API path.
        assertEquals("http://127.0.0.1:28370/v1/example/hello?name=driver",
                BaseYMTApp.apiManager.buildAbsoluteUrl(new ExampleApp.HelloRequest("driver")));

        // The page link resolves to ExampleActivity in the plugin package, and its name query
        // parameter is carried over as a string extra.
        Intent page = plugin.getNativeJumpCommand().getTargetIntent(plugin, "ymtpage://com.cyrotec.app.mass/example/hello?name=driver");
        assertEquals(new ComponentName(ExamplePlugin.PACKAGE, ExampleActivity.class.getName()), page.getComponent());
        assertEquals("driver", page.getStringExtra("name"));

        // The second getImpl call reads back what the first inserted, so both reach the same
        // stored chats.
        IChattingDao chats = ImplFactory.getImpl(IChattingDao.class);
        Chatting chatting = new Chatting();
        chatting.setType(1);
        chatting.setText("where is my truck");
        chatting.setRecordTime(new Date());
        chats.insert(chatting);
        assertEquals("where is my truck", ImplFactory.getImpl(IChattingDao.class).getLastMsg().getText());
    }

    @Test
    public void hostPartsAnswerFromTheAppsOwnState() throws Exception {
        // The client config is saved as JSON in the app's preferences; the plugin's view maps
        // service_phone to getYMT_TEL and logistics_helper_url to getLogisticsHelperUrl.
        app.getAppPrefs().saveClientConfig("{\"service_phone\":\"400-100\",\"logistics_helper_url\":\"http://127.0.0.1/helper\"}");
        assertEquals("400-100", plugin.getClientConfig().getYMT_TEL());
        assertEquals("http://127.0.0.1/helper", plugin.getClientConfig().getLogisticsHelperUrl());

        final List<Boolean> answers = new ArrayList<>();
        SimpleEventCallback<Boolean> callback = new SimpleEventCallback<Boolean>() {
            public void onCallback(Boolean shown) {
                answers.add(shown);
            }
        };
        // No receiver for the event is registered yet, so the callback answers false.
        plugin.getTradingEvaluationManager().showEvaluateDialogOnCurrentPage("88", "{\"order_id\":88}", callback);
        EvaluationPlugin evaluation = new EvaluationPlugin();
        EventsManager.getInstance().register(evaluation);
        try {
            // Now EvaluationPlugin receives the event with the JSON payload and the callback
            // answers true; unregistering in finally keeps the singleton bus free for later tests.
            plugin.getTradingEvaluationManager().showEvaluateDialogOnCurrentPage("89", "{\"order_id\":89}", callback);
            idle();
        } finally {
            EventsManager.getInstance().unRegister(evaluation);
        }
        assertEquals(Arrays.asList(false, true), answers);
        assertEquals(Arrays.asList("{\"order_id\":89}"), evaluation.asked);
    }

    @Test
    public void unknownPartsAreRefusedByName() {
        try {
            ImplFactory.getImpl(IEventCallback.class);
            fail();
        } catch (RuntimeException e) {
            // The exception message names the interface that has no implementation, and below the
            // package that cannot be found.
            assertTrue(e.getMessage().contains(IEventCallback.class.getName()));
        }
        try {
            PackageHolder.newInstance("com.cyrotec.app.ymtplugin.missing");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("com.cyrotec.app.ymtplugin.missing"));
        }
    }
}
