/*
 * Base FragmentActivity for plugin screens that reports itself to the host application. It
 * registers itself as the current activity on create and on start, and forwards resume and pause
 * to the application's activity manager. Before each startActivityForResult it asks PluginHelper
 * to check its hook for this activity. newIntent builds launch intents whose package name comes
 * from the activity class's package.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyrotec.app.activityBase.IActivityResultListener;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.IAppActivity;
import com.cyrotec.app.dynamicload.PluginHelper;
import com.cyrotec.app.util.StatServiceUtil;

public abstract class PluginActivity extends FragmentActivity implements IAppActivity {
    public int mFrom = 0;
    /**
     * Defaults to this activity itself.
     */
    public Activity mProxyActivity = this;
    private static PluginActivity mActivity;
    /**
     * Static, so the application object is fetched once and shared by every PluginActivity
     * instance.
     */
    private static PluginApp ymtApp;

    /**
     * 根据插件 activity 类构造 intent，包名为类所在包去掉 ".activity" 后缀
     */
    protected static Intent newIntent(Class<? extends Activity> pluginActivityClass) {
        Intent orign = new Intent();
        // replaceAll removes only a trailing ".activity" from the package name. Example:
        // com.foo.activity.MainActivity gives package com.foo, while com.foo.activityx stays
        // com.foo.activityx.
        orign.setComponent(new ComponentName(pluginActivityClass.getPackage().getName().replaceAll("\\.activity$", ""), pluginActivityClass.getName()));
        return orign;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStart repeats this registration, so an activity that comes back to the foreground
        // becomes current again.
        BaseYMTApp.getApp().setCurrentActivity(this);
    }

    protected void trackEventV3(String eventId) {
        StatServiceUtil.trackEventV3(eventId);
    }

    protected void trackEventV4(String type) {
        StatServiceUtil.trackEventV4(type);
    }

    public void trackEventV4(String from, String template, String type) {
        StatServiceUtil.trackEventV4(from, template, type);
    }

    /**
     * 启动前先检查插件 hook
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Runs before the call to super, so the check is done before the intent is dispatched.
        PluginHelper.getInstance().checkHook(getActivity());
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseYMTApp.getApp().appActivityManager.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseYMTApp.getApp().appActivityManager.onActivityPaused(this);
    }

    @Override
    public void addActivityResultListener(IActivityResultListener listener) {

    }

    @Override
    public void removeActivityResultListener(IActivityResultListener listener) {

    }

    public PluginApp ymtApp() {

        if (ymtApp == null) {
            // The application context must be a PluginApp, or this cast throws ClassCastException.
            ymtApp = (PluginApp) this.getApplicationContext();
        }

        return ymtApp;
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseYMTApp.getApp().setCurrentActivity(this);
    }

    public Activity getActivity() {
        return this;
    }


}
