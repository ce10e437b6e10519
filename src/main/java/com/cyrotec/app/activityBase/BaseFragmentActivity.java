/*
 * Base activity for fragment screens that can host plugin content. While a PackageHolder is set,
 * the resource, asset and class loader lookups return the plugin's instead of the activity's own.
 * It also passes onActivityResult on to registered listeners and keeps one progress dialog behind
 * a showing flag. Its lifecycle callbacks register it as the app's current activity, keep
 * BaseYMTApp.isAppStartIndex counting started activities, and report page start and end to
 * MobclickAgent, YMTClickAgent and the app's activity manager.
 */
package com.cyrotec.app.activityBase;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.cyrotec.app.agent.YMTClickAgent;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.IAppActivity;
import com.cyrotec.app.mass.pluginConnector.PackageHolder;
import com.cyrotec.app.mass.pluginConnector.interfaces.IPluginFragmentContext;
import com.cyrotec.app.view.CustomerProgressDialog;

import java.util.ArrayList;

public class BaseFragmentActivity extends FragmentActivity implements IAppActivity, IPluginFragmentContext {
    public InputMethodManager inputMethodManager;
    private CustomerProgressDialog progressDialog;
    private BaseYMTApp cachedYmtApp;
    /**
     * The plugin whose fragment (HoldedFragment) makes its view: while set, its resources, assets
     * and classes are served.
     */
    private PackageHolder packageHolder;

    @Override
    public PackageHolder getPackageHolder() {
        return packageHolder;
    }

    @Override
    public void overridePackageHolder(PackageHolder packageHolder) {
        this.packageHolder = packageHolder;
    }

    @Override
    public Resources getResources() {
        // A null holder means the activity's own resources; passing null to overridePackageHolder
        // switches back.
        return packageHolder == null ? super.getResources() : packageHolder.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return packageHolder == null ? super.getAssets() : packageHolder.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return packageHolder == null ? super.getClassLoader() : packageHolder.getClassLoader();
    }

    /**
     * Casts getApplication() once and reuses the result; the cast fails if the application is not
     * a BaseYMTApp.
     */
    public BaseYMTApp ymtApp() {
        if (cachedYmtApp == null) {
            cachedYmtApp = (BaseYMTApp) getApplication();
        }
        return cachedYmtApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also done in onStart, so the app points at this activity again whenever it returns to
        // the front.
        BaseYMTApp.getApp().setCurrentActivity(this);
    }


    /**
     * Defaults to false; subclasses override it to return true.
     */
    public boolean blocksPopups() {
        return false;
    }

    /**
     * Created lazily on the first add, and null again after onDestroy.
     */
    ArrayList<IActivityResultListener> activityResultListeners;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listeners so the destroyed activity no longer holds them; a later add starts a
        // new list.
        activityResultListeners = null;
    }

    @Override
    public void addActivityResultListener(IActivityResultListener listener) {
        if (listener != null) {
            if (activityResultListeners == null)
                activityResultListeners = new ArrayList<IActivityResultListener>();
            // Duplicates are ignored, so each listener is called once per result.
            if (!activityResultListeners.contains(listener))
                activityResultListeners.add(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListeners != null) {
            // Runs after FragmentActivity's own handling, and every listener gets the same request
            // code, result code and data.
            for (IActivityResultListener listener :
                    activityResultListeners) {
                listener.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void removeActivityResultListener(IActivityResultListener listener) {
        if (activityResultListeners != null && listener != null) {
            activityResultListeners.remove(listener);
        }
    }

    private boolean progressDialogShowing = false;

    public void showProgressDialog() {
        showProgressDialog((String) null);

    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(null, cancelable);
    }

    public void showProgressDialog(String tip) {
        showProgressDialog(tip, false);
    }

    public void showProgressDialog(String tip, boolean cancelable) {
        // The flag makes a second call a no-op while a dialog is up, so at most one is shown; a
        // finishing activity gets none.
        if (isFinishing() || progressDialogShowing) return;

        progressDialog = new CustomerProgressDialog(this, cancelable);
        if (!TextUtils.isEmpty(tip)) {
            progressDialog.setMessage(tip);
        }
        progressDialog.show();
        progressDialogShowing = true;
    }

    public void dismissProgressDialog() {
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // The flag is cleared only here and in showProgressDialogForced. A dialog closed any
            // other way leaves it true, so later showProgressDialog calls return early until one
            // of those runs.
            progressDialogShowing = false;
        }
    }

    /**
     * Shows the progress dialog even if it is already marked as showing.
     *
     * @param message
     */
    public void showProgressDialogForced(String message) {
        progressDialogShowing = false;
        showProgressDialog(message);
    }

    /**
     * Takes a View so it fits the signature of a click handler.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }


    protected Intent makeDialIntent(String telephoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in, e.g. "123" becomes "tel:123",
        // without placing the call.
        Uri uri = Uri.parse("tel:" + telephoneNumber);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);

        return it;
    }

    @Override
    public void finish() {
        // Must come before super.finish(): once finishing, isFinishing() is true and
        // dismissProgressDialog would return without closing the dialog.
        dismissProgressDialog();
        super.finish();
    }

    public void hideImm() {
        // Needs an active input method and a focused view, whose window token identifies the
        // keyboard to hide.
        if (inputMethodManager != null && inputMethodManager.isActive()
                && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    0);
        }
    }

    @Override
    protected void onStart() {
        // Incremented before super.onStart and decremented in onStop, so the counter tracks how
        // many activities are between onStart and onStop.
        BaseYMTApp.isAppStartIndex++;
        super.onStart();

        BaseYMTApp.getApp().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {

        BaseYMTApp.isAppStartIndex--;
        super.onStop();


    }

    @Override
    protected void onPause() {
        // Reports the pause to the app's activity manager, if one is set, then ends the page under
        // the runtime class name, so each subclass counts as its own page. onResume reverses the
        // order around super.
        if (ymtApp().appActivityManager != null)
            ymtApp().appActivityManager.onActivityPaused(this);

        MobclickAgent.onPageEnd(this.getClass().getName());
        YMTClickAgent.onPageEnd(this.getClass().getName());
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ymtApp().appActivityManager != null)
            ymtApp().appActivityManager.onActivityResumed(this);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getName());
        YMTClickAgent.onPageStart(this.getClass().getName());
    }
}
