/*
 * Prints what the app's start did and then shows the launcher's view tree. It waits for the app to
 * finish initialising, then reports the app class and version, the configured API domain, the
 * plugin runtime hook and the databases. Next it reports the push registration and the replies to
 * the start's update checks. It then starts YmtPushService pointed at a local push server and
 * waits for a session. Finally it builds the launcher activity and prints its view tree.
 */
package com.cyrotec.app.wuliu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.mass.manager.PhoneNumberManager;
import com.cyrotec.app.push.YmtPushClientManger;
import com.cyrotec.app.push.YmtPushService;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jpush.android.api.JPushInterface;
import standin.PushStandInServer;

/**
 * Starts the app in Robolectric and prints what the start did and what the launcher shows. Not
 * part of the test run: `mvn -q test -Dtest=AppLauncher` (see README).
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // Initialisation finishes on other threads, so waitFor keeps idling the main looper until
        // the app reports it is inited.
        waitFor(() -> app.isAppInited());
        System.out.println("app: " + app.getClass().getName() + " " + app.appInfo.getAppFullVersion());
        System.out.println("config: api host " + app.ClientCfg.getSub_domains().get(0).getDev_domain()
                + ", " + app.ClientCfg.getSub_domains().size() + " domains");
        System.out.println("API stand-in: " + server.url("/"));
        System.out.println("plugin runtime hooked: " + (PluginManager2.hostContext != null));
        System.out.println("databases: " + String.join(", ", app.databaseList()));
        // The push bind request reaching the API server shows the guest's push registration
        // finished, so the alias and registration id are set.
        waitFor(() -> server.last("/usercenter/push/bind") != null);
        System.out.println("push registration: JPush alias " + JPushInterface.getAlias() + ", registration id "
                + JPushInterface.getRegistrationID(app) + " bound");
        // Both start checks are sent asynchronously, so the code waits for each before reading
        // their replies.
        waitFor(() -> server.last("/update_data/startup") != null && server.last("/update/check") != null);
        System.out.println("start's checks: startup config " + server.last("/update_data/startup").reply
                + ", plugin and host update " + server.last("/update/check").reply);
        try (PushStandInServer push = new PushStandInServer()) {
            // the push socket's host setting: ACTION_BIND_HOST's extras point it at the stand-in
            Intent bind = new Intent(app, YmtPushService.class).setAction(YmtPushService.ACTION_BIND_HOST)
                    .putExtra(YmtPushService.EXTRA_HOST, push.host()).putExtra(YmtPushService.EXTRA_PORT, push.port());
            // The service is built and started directly with flags 0 and start id 1, not through
            // the app's startService.
            Robolectric.buildService(YmtPushService.class, bind).create().startCommand(0, 1);
            waitFor(() -> push.openSessions() > 0);
            System.out.println("push socket: connected to the stand-in at " + push.host() + ":" + push.port()
                    + (PhoneNumberManager.getInstance().hasPhoneNumberVerified() ? "" : " (a guest sends no heartbeat)"));
            // The client is disconnected while still inside the try, so the session ends before
            // the push server is closed.
            YmtPushClientManger.getInstance().disconnect();
        }
        // setup drives the activity through create, start and resume, so it becomes the app's
        // current activity.
        YMTActivity activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
        System.out.println("current activity: " + BaseYMTApp.getApp().getCurrentActivity().getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Prints the tree depth-first, adding two spaces of indent per level; a TextView child of a
     * FrameLayout at the root prints as '    TextView "text"'.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
