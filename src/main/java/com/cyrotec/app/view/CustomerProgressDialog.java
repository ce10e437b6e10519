/*
 * Shows a dialog with an indeterminate progress layout and a text message, and it cannot be
 * cancelled by touching outside it. When it is built with backPressEnabled true and an Activity
 * context, the first back key press is forwarded to that Activity's onBackPressed. After that, the
 * dialog's default back key handling still runs. The one-argument constructor leaves
 * backPressEnabled false, so no back press is forwarded.
 */
package com.cyrotec.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.app.R;
import com.cyrotec.app.util.LogUtil;

/**
 * 平台统一式样的
 */

public class CustomerProgressDialog extends Dialog {

    /**
     * This context is kept both to inflate the layout and to forward back presses when it is an
     * Activity.
     */
    protected Context context;
    private boolean backPressEnabled;
    protected TextView messageView;
    private View contentView;


    public CustomerProgressDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initView();
    }

    public CustomerProgressDialog(Context context, boolean backPressEnabled) {
        super(context, R.style.Dialog);
        this.context = context;
        this.backPressEnabled = backPressEnabled;
        initView();
    }

    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_progress_indeterminate, null);

        // This may be null if the layout has no tv_msg view, which is why setMessage checks it.
        messageView = (TextView) contentView.findViewById(R.id.tv_msg);

        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    public void setMessage(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.s("--CustomerProgressDialog----onKeyDown--");
        // 4 = KEYCODE_BACK
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            if (backPressEnabled && context instanceof Activity) {
                LogUtil.s("--CustomerProgressDialog----KEYCODE_BACK--");
                ((Activity) context).onBackPressed();
            }
        }
        // The default handling runs even after forwarding, so the dialog may also be cancelled by
        // the same press.
        return super.onKeyDown(keyCode, event);
    }


}
