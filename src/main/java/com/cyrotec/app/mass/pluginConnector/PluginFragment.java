/*
 * Base support Fragment for plugin screens. It keeps the Activity received in onAttach and reports
 * page start and end to StatServiceUtil under the class name on resume and pause. It also forwards
 * event tracking to StatServiceUtil.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.cyrotec.app.util.StatServiceUtil;

/**
 * 插件应用使用的Fragment类
 */
@NBSInstrumented
public class PluginFragment extends Fragment {
    protected Activity mActivity;
    public String className = getClass().getName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    protected void trackEventV3(String event) {
        StatServiceUtil.trackEventV3(event);
    }

    protected void trackEventV4(String event) {
        StatServiceUtil.trackEventV4(event);
    }

    public void trackEventV4(String event, String entry_from, String extra1) {
        StatServiceUtil.trackEventV4(event, entry_from, extra1);
    }

    private PluginApp ymtApp;

    public PluginApp ymtApp() {
        if (null == ymtApp) {
            // Casts the attached activity's application context and caches the result. It needs
            // onAttach to have run and the application to be a PluginApp.
            ymtApp = (PluginApp) getAttachActivity().getApplicationContext();
        }
        return ymtApp;
    }

    public Activity getAttachActivity() {
        return mActivity;
    }

    public Activity getPluginActivity() {
        return mActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (className != null) {
            StatServiceUtil.onPageStart(className);
        }
    }

    @Override
    public void onPause() {
        // Ends the page record before super.onPause, the reverse of onResume, which starts it
        // after super.
        if (className != null) {
            StatServiceUtil.onPageEnd(className);
        }
        super.onPause();
    }
}
