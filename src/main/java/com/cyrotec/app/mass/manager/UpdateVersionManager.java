/*
 * Tracks whether the update agent reports a newer version and drives forced-update prompts from a
 * server check. checkAppVersionUpdate asks the backend whether a forced update is needed. While
 * the app is in the foreground, the callback then forces the agent's update flow, runs a silent
 * update, or does nothing, and stamps the last-check time whenever it triggers one. When a forced
 * update is needed, handleForcedUpdate installs a dialog listener that shows a non-cancelable
 * prompt whose button starts the update and whose Back key finishes the current activity.
 * hasNewVersion reflects agent results only after init has registered the listener.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.entityApi.VersionManagementApi;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.NetUtil;
import com.cyrotec.app.util.NotificationCenter;

public class UpdateVersionManager {

    protected static final String TAG = "UpdateVersionManager";
    private static UpdateVersionManager instance;

    private UpdateVersionManager() {
    }

    public static UpdateVersionManager getInstance() {
        if (instance == null) {
            instance = new UpdateVersionManager();
        }
        return instance;
    }
    /**
     * Written by the update listener once init registers it; it stays false until a result
     * arrives.
     */
    boolean newVersionAvailable = false;
    public boolean hasNewVersion(){
        return newVersionAvailable;
    }

    public void init() {
        LogUtil.h("Update Mgr init umengUpdateListener");
        UmengUpdateAgent.setUpdateListener(umengUpdateListener);
    }

    /**
     * Any status other than 0 or 1 leaves the flag unchanged.
     */
    private UmengUpdateListener umengUpdateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            LogUtil.h("onUpdateReturned 0");
            switch (updateStatus) {
                case 0: // has update
                    newVersionAvailable = true;
                    break;
                case 1: // has no update
                    newVersionAvailable = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered only by handleForcedUpdate. Status 5 is only logged; status 7 records in prefs
     * that the forced upgrade was ignored and then takes the same dialog path as status 6.
     */
    private UmengDialogButtonListener umengDialogButtonListener = new UmengDialogButtonListener() {

        @Override
        public void onClick(int status) {
            switch (status) {
                case 5:
                    Log.i(TAG, "Update");
                    break;

                case 7:
                    BaseYMTApp.getApp().getAppPrefs().setHasForcedUpgradeIgnored(true);
                    // fall through: show the forced update dialog as well
                case 6:
                    Activity currentActivity = BaseYMTApp.getApp().getCurrentActivity();
                    // No dialog is shown when there is no current activity.
                    if (currentActivity != null) {
                        // The dialog cannot be cancelled. Its only button calls forceUpdate, and
                        // the Back key is handled by backKeyListener.
                        new AlertDialog.Builder(currentActivity)
                                .setTitle(BaseYMTApp.getApp().getString(R.string.update_tips))
                                .setMessage(BaseYMTApp.getApp().getString(R.string.click_to_update))
                                .setPositiveButton(BaseYMTApp.getApp().getString(R.string.start_update), forceUpdateClickListener)
                                .setOnKeyListener(backKeyListener).setCancelable(false)
                                .show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    DialogInterface.OnClickListener forceUpdateClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            UmengUpdateAgent.forceUpdate(BaseYMTApp.getApp().getCurrentActivity());
        }
    };

    DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
            // Acts only on the first Back event of a press (repeat count 0): it closes the dialog
            // and finishes the current activity instead of returning to it. Other keys get default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                LogUtil.wmx("back key clicked");
                dialog.dismiss();
                BaseYMTApp.getApp().getCurrentActivity().finish();
                return true;
            } else
                return false;
        }
    };


    /**
     * Lets completedResponse skip responses that belong to a replaced request; a newer
     * checkAppVersionUpdate call overwrites it, and it is cleared after a match.
     */
    VersionManagementApi.IsVersionForcedUpdateNeededRequest versionCheckRequest;

    /**
     * Shows nothing by itself; it only registers the dialog listener for dialogs the agent shows
     * later.
     */
    final void handleForcedUpdate(boolean isForcedUpdateNeeded, final NotificationCenter notificationCenter) {
        LogUtil.wmx("Update Mgr init isForcedUpdateNeeded " + isForcedUpdateNeeded);
        if (isForcedUpdateNeeded) {
            LogUtil.wmx("Forced update started");
            UmengUpdateAgent.setDialogListener(umengDialogButtonListener);
        }
    }


    public void checkAppVersionUpdate() {
        versionCheckRequest = new VersionManagementApi.IsVersionForcedUpdateNeededRequest();
        BaseYMTApp.apiManager.fetch(versionCheckRequest, new IAPICallback() {
            @Override
            public void receivedResponse(IAPIRequest request, DataResponse response) {
            }

            @Override
            public void completedResponse(IAPIRequest request, DataResponse response) {
                boolean isForcedUpdateNeeded = false;
                boolean forcedUpgradeIgnored = false;
                // In the background nothing happens, not even prefs updates.
                if (BaseYMTApp.getApp().isAppOnForeground()) {
                    LogUtil.wmx("isAppOnForeground()");
                    // A failed response, or one with a nonzero status, leaves both flags false, so
                    // only the time- and network-based branches can fire.
                    if (versionCheckRequest == request && response.success) {
                        VersionManagementApi.IsVersionForcedUpdateNeededResponse versionCheckResponse = (VersionManagementApi.IsVersionForcedUpdateNeededResponse) response.responseData;
                        if (versionCheckResponse != null && versionCheckResponse.getStatus() == 0) {
                            // A forced upgrade the user ignored earlier triggers forceUpdate again
                            // right away, once, through the forced branch below.
                            forcedUpgradeIgnored = BaseYMTApp.getApp().getAppPrefs().hasForcedUpgradeIgnored();
                            isForcedUpdateNeeded = versionCheckResponse.isForcedUpdateNeeded();
                            if (!isForcedUpdateNeeded) {
                                // forcedUpgradeIgnored was read above, before this reset, so the
                                // current call still acts on it.
                                BaseYMTApp.getApp().getAppPrefs().setHasForcedUpgradeIgnored(false);
                            }
                        }
                        versionCheckRequest = null;
                    }

                    // check again at most every two days
                    long nextCheckTime = BaseYMTApp.getApp().getAppPrefs().getLastCheckUpdateTime() + 24 * 60 * 60 * 1000 * 2;
                    // nextCheckTime is the last check plus 172,800,000 ms, which stays within int
                    // range during the multiplication. The branches are tried in order: a forced
                    // need or an ignored forced upgrade wins, then the timed check, which needs
                    // network state 5; the silent update runs on network state 4 only when neither
                    // earlier branch applies.
                    if (isForcedUpdateNeeded || forcedUpgradeIgnored) {
                        UmengUpdateAgent.forceUpdate(BaseYMTApp.getContext());
                        BaseYMTApp.getApp().getAppPrefs().setLastCheckUpdateTime();
                    }else if (nextCheckTime < System.currentTimeMillis() && NetUtil.getNetworkState(BaseYMTApp.getContext()) == 5) {
                        UmengUpdateAgent.forceUpdate(BaseYMTApp.getContext());
                        BaseYMTApp.getApp().getAppPrefs().setLastCheckUpdateTime();
                    } else if (NetUtil.getNetworkState(BaseYMTApp.getContext()) == 4) {
                        UmengUpdateAgent.silentUpdate(BaseYMTApp.getContext());
                        BaseYMTApp.getApp().getAppPrefs().setLastCheckUpdateTime();
                    }

                    // Runs on every foreground completion, so a forced-update response also
                    // installs the dialog listener after forceUpdate has been called.
                    handleForcedUpdate(isForcedUpdateNeeded, BaseYMTApp.getApp().notificationCenter);

                }
            }
        });
    }

}
