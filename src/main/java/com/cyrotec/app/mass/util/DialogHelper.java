/*
 * Keeps one shared progress dialog, built through DialogPlus from an inflated progress layout. It
 * shows no second dialog while the current one reports true from b(). showProgressDialogForced
 * dismisses the current dialog first, so a new one always replaces it.
 */
package com.cyrotec.app.mass.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.view.DialogPlus;

public class DialogHelper {

    /**
     * There is a single static reference, overwritten on each successful show, so
     * dismissProgressDialog affects only the most recently shown dialog.
     */
    static DialogPlus progressDialog;

    public static void showProgressDialogForced(Activity mActivity, String msg) {// 强制显示一个新的进度对话框
        dismissDialog();
        showProgressDialog(mActivity, msg);
    }

    public static void showProgressDialog(Activity mActivity) {
        showProgressDialog(mActivity, null);
    }

    public static void showProgressDialog(Activity mActivity, boolean cancelable) {
        showProgressDialog(mActivity, null);
    }

    public static void showProgressDialog(Activity mActivity, String msg) {
        // A finishing Activity cannot host a window, and an existing dialog for which b() is true
        // blocks a second one.
        if (mActivity.isFinishing() || (progressDialog != null && progressDialog.b())) {
            return;
        }
        // The layout is inflated with the application context rather than the Activity.
        View view = View.inflate(BaseYMTApp.getApp(), R.layout.view_progress_indeterminate_app, null);
        // A null or empty message leaves the text that the layout already has.
        if (!TextUtils.isEmpty(msg)) {
            TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            tv_msg.setText(msg);
        }
        progressDialog = showDialog(mActivity, view);
    }

    public static DialogPlus showDialog(Activity mActivity, View view) {
        return showDialog(mActivity, view, DialogPlus.Gravity.CENTER);
    }

    public static DialogPlus showDialog(Activity mActivity, View view, DialogPlus.Gravity gravity) {
        // The view is wrapped in a DialogPlus with a transparent background and the requested
        // gravity; showDialog(Activity, View) always centres it.
        return new DialogPlus.Builder(mActivity)
                .c(android.R.color.transparent)
                .a(gravity)
                .a(new DialogPlus.ViewHolder(view))
                .a().a();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.b()) {
            progressDialog.c();
        }
    }

    public static void dismissDialog() {
        dismissProgressDialog();
    }
}
