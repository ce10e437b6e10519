package com.cyrotec.app.wuliu;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyrotec.app.dynamicload.core.runtime.PluginInstrumentation;
import com.cyrotec.app.mass.manager.NativePageJumpManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the screen tests read back: the starts the app asked for, the pages they route to and
 * the dialogs' texts.
 */
public final class Screens {
    /**
     * The example plugin's page, where the test plugin set's site.json routes its pages.
     */
    public static final ComponentName EXAMPLE_PAGE = new ComponentName("com.cyrotec.app.ymtplugin.example",
            "com.cyrotec.app.ymtplugin.example.activity.ExampleActivity");

    private Screens() {
    }

    /**
     * The next start the framework was asked for, or null: PluginInstrumentation hands starts to
     * the Instrumentation it wraps, whose shadow keeps them.
     */
    public static Intent nextStarted() {
        Object base = ReflectionHelpers.getField(PluginInstrumentation.getInstance(), "baseInstrumentation");
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(base), "getNextStartedActivity");
    }

    /**
     * The plugin page a start goes to: IntentResolver starts a stub and carries the page along.
     */
    public static ComponentName page(Intent started) {
        return started.getParcelableExtra("com.cyrotec.app.ymtplugin");
    }

    /**
     * The text a dialog shows in one of its views.
     */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Whether the page routes are loaded: the start extracts the plugin set and reads its
     * site.json on a thread.
     */
    public static boolean routesLoaded(Context context) {
        try {
            return NativePageJumpManager.getInstance().getTargetIntent(context, "ymtpage://test/example/hello") != null;
        } catch (NativePageJumpManager.NullReturnException e) {
            return false;
        }
    }
}
