package com.cyrotec.app.wuliu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.dynamicload.core.PluginManager2;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in Robolectric and prints what the start did and what the launcher shows. Not
 * part of the test run: `mvn -q test -Dtest=AppLauncher` (see README).
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        waitFor(() -> app.isAppInited());
        System.out.println("app: " + app.getClass().getName() + " " + app.appInfo.getAppFullVersion());
        System.out.println("config: api host " + app.ClientCfg.getSub_domains().get(0).getDev_domain()
                + ", " + app.ClientCfg.getSub_domains().size() + " domains");
        System.out.println("API stand-in: " + server.url("/"));
        System.out.println("plugin runtime hooked: " + (PluginManager2.hostContext != null));
        System.out.println("databases: " + String.join(", ", app.databaseList()));
        YMTActivity activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
        System.out.println("current activity: " + BaseYMTApp.getApp().getCurrentActivity().getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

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
