package com.cyrotec.app.applicaiton;

import com.cyrotec.app.activityBase.IActivityResultListener;

/**
 * An activity that AppActivityManager tracks and that hands its activity results to listeners.
 */
public interface IAppActivity {

    void addActivityResultListener(IActivityResultListener listener);

    void removeActivityResultListener(IActivityResultListener listener);
}
