/*
 * Tests for the plugin framework, run in Robolectric. Before each test the example plugin's state
 * is reset and the test waits until it is registered on the app. Starts of plugin activities are
 * checked by reading back what the framework was asked to start, through nextStarted, which
 * PluginUpdateTest also uses. The tests cover starting a plugin activity through a stub, showing a
 * plugin fragment, starts that need no stub, the stubs' launch modes, and replacing an older
 * extracted plugin set.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.dynamicload.core.runtime.PluginInstrumentation;
import com.cyrotec.app.dynamicload.stub.ActivityStub;
import com.cyrotec.app.mass.pluginConnector.HoldedFragment;
import com.cyrotec.app.mass.pluginConnector.PluginApp;
import com.cyrotec.app.wuliu.AppConstants;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;
import com.cyrotec.app.ymtplugin.example.ExampleFragment;
import com.cyrotec.app.ymtplugin.example.ExamplePlugin;
import com.cyrotec.app.ymtplugin.example.activity.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PluginManagerTest extends AppTestBase {

    @Before
    public void exampleRegistered() throws Exception {
        // Resetting comes before the wait, so the wait cannot pass on a registration left over
        // from an earlier test.
        ExamplePlugin.reset();
        waitFor(() -> ExamplePlugin.registered(app));
    }

    /**
     * The start the framework was asked for: PluginInstrumentation hands starts to the
     * Instrumentation it wraps, whose shadow keeps them.
     */
    static Intent nextStarted() {
        // The wrapped Instrumentation sits in a private field, so it is read by reflection.
        Object base = ReflectionHelpers.getField(PluginInstrumentation.getInstance(), "baseInstrumentation");
        // The shadow hands out starts in the order they were made, one per call, so two calls in a
        // row return the last two starts.
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(base), "getNextStartedActivity");
    }

    @Test
    public void startLoadsThePluginAndItsActivityRunsThroughAStub() throws Exception {
        // The example plugin must already be extracted to the dynamic-load folder before a start
        // can load it.
        assertTrue(new File(AppConstants.dynamicLoadDir, "example.apk").isFile());
        YMTActivity host = Robolectric.buildActivity(YMTActivity.class).setup().get();

        host.startActivity(ExampleActivity.newIntent("driver"));
        Intent started = nextStarted();
        // The intent aimed at the plugin's activity reaches the framework rewritten to the
        // Standard0 stub of the host, which the manifest declares.
        assertEquals(new ComponentName(app, ActivityStub.Standard0.class), started.getComponent());
        PluginApp plugin = (PluginApp) PluginHelper.getInstance().getPluginPackage(ExamplePlugin.PACKAGE).getApplication();
        assertSame(app, plugin.getHost());

        // The stub's class name goes in, but the plugin's activity comes out: the instrumentation
        // uses the rewritten intent to choose the class.
        Activity activity = PluginInstrumentation.getInstance().newActivity(app.getClassLoader(),
                started.getComponent().getClassName(), started);
        ActivityController.of(activity, started).setup();
        assertTrue(activity instanceof ExampleActivity);
        assertSame(activity, app.getCurrentActivity());
        assertSame(plugin, activity.getApplicationContext());
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The text joins the host's app name with the argument given to newIntent, so "driver"
        // shows as "<app name>: hello driver".
        assertEquals(app.getAppName() + ": hello driver", text.getText().toString());
    }

    @Test
    public void pluginFragmentShowsInAHostActivity() {
        List<HoldedFragment> fragments = PluginManager.getInstance().getPluginFragments(ExamplePlugin.PACKAGE);
        assertEquals(1, fragments.size());
        YMTActivity host = Robolectric.buildActivity(YMTActivity.class).setup().get();

        // commitNow runs the transaction at once, so the fragment's view exists for the lookups
        // that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragments.get(0)).commitNow();

        TextView text = fragments.get(0).getView().findViewById(android.R.id.text1);
        assertEquals("example fragment", text.getText().toString());
        // its view was made with the plugin's resources, and the host's own are back
        assertSame(PluginHelper.getInstance().getPluginPackage(ExamplePlugin.PACKAGE).getResources(), ExampleFragment.madeWith);
        assertNull(host.getPackageHolder());
        assertSame(app.getResources(), host.getResources());
    }

    @Test
    public void onlyLoadedPluginActivitiesAreStartedThroughStubs() {
        YMTActivity host = Robolectric.buildActivity(YMTActivity.class).setup().get();

        host.startActivity(new Intent().setClassName("com.cyrotec.app.ymtplugin.missing", "com.cyrotec.app.ymtplugin.missing.Page"));
        // A package that is not loaded keeps its own component and is not sent through a stub.
        assertEquals("com.cyrotec.app.ymtplugin.missing.Page", nextStarted().getComponent().getClassName());
        host.startActivity(new Intent(host, YMTActivity.class));
        // A start of the host's own activity gets no plugin extra.
        assertFalse(nextStarted().hasExtra("com.cyrotec.app.ymtplugin"));
    }

    @Test
    public void everyStubIsDeclaredWithItsLaunchMode() throws Exception {
        String[] modes = {"Standard", "SingleTop", "SingleTask", "SingleInstance"};
        // getClasses gives the public nested stub classes, and each one is looked up in the
        // package manager's activity list.
        for (Class<?> stub : ActivityStub.class.getClasses()) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, stub), 0);
            // launchMode indexes modes from 0 (standard) to 3 (single instance), so a stub
            // declared with launchMode 2 must have a name starting with "SingleTask".
            assertTrue(stub.getSimpleName(), stub.getSimpleName().startsWith(modes[info.launchMode]));
        }
    }

    @Test
    public void anOlderExtractedPluginSetIsReplacedByTheAppsOwn() throws Exception {
        File dir = new File(AppConstants.dynamicLoadDir);
        File stale = new File(dir, "stale.apk");
        // The folder gets a site.json of version 1 with no packages, older than the app's own set.
        try (FileWriter out = new FileWriter(new File(dir, "site.json"))) {
            out.write("{\"version\": 1, \"packages\": {}}");
        }
        assertTrue(stale.createNewFile());

        PluginManager.getInstance().setPluginDir(dir);

        // Setting the folder makes the manager find the old version, delete the folder's stray
        // files and extract the app's own set, which this test sees as version 2994.
        waitFor(() -> !stale.exists() && PluginManager.getInstance().getPluginVersion() == 2994);
        assertTrue(new File(dir, "example.apk").isFile());
    }
}
