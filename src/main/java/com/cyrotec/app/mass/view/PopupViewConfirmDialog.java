/*
 * Confirm dialog that shows an HTML title and message above two buttons, one on the left and one
 * on the right. The constructor only stores its arguments and sizes the window. onCreate, which
 * runs on the first show, inflates one of two layouts and looks up the buttons; the hotline layout
 * adds a row that dials the configured service phone. setLeftButton and setRightButton use those
 * looked-up views, so they work only after show().
 */
package com.cyrotec.app.mass.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.manager.ClientConfigManager;
import com.cyrotec.app.mass.util.CallPhoneUtil;

/**
 * Confirm dialog with an HTML title and message and two buttons (left cancel, right confirm).
 * The hotline variant adds a customer service row that dials the configured service phone.
 */
public class PopupViewConfirmDialog extends BaseDialog {
    private Context context;
    private String title;
    private String message;
    private boolean isHotline;
    private TextView leftButton;
    private TextView rightButton;

    public PopupViewConfirmDialog(Context context, String title, String message, boolean isHotline) {
        super(context, R.style.ymt_dialog_fullscreen);
        this.context = context;
        this.title = title;
        this.message = message;
        this.isHotline = isHotline;

        // The window is centered with a fixed width from R.dimen.px_628, and its height follows
        // the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px_628);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with the application object, not with the dialog's own context.
        setContentView(View.inflate(BaseYMTApp.getApp(), isHotline
                ? R.layout.popup_view_confirm_dialog_with_hotline : R.layout.popup_view_confirm_dialog, null));

        ((TextView) findViewById(R.id.tv_alert_title)).setText(Html.fromHtml(title == null ? "" : title));
        ((TextView) findViewById(R.id.tv_alert_message)).setText(Html.fromHtml(message == null ? "" : message));
        // These fields stay null until onCreate has run, so setting a button before show() fails
        // on a null view.
        leftButton = (TextView) findViewById(R.id.btn_alert_cancel);
        rightButton = (TextView) findViewById(R.id.btn_alert_confirm);

        if (isHotline) {
            final String servicePhone = ClientConfigManager.getService_phone();
            View hotline = findViewById(R.id.ll_call_customer_service);
            // A null or empty service phone hides the hotline row, so no number is shown and no
            // click is wired.
            if (TextUtils.isEmpty(servicePhone)) {
                hotline.setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tv_customer_service_number)).setText(servicePhone);
                hotline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // Dials with the Context passed to the constructor, not with the dialog's
                        // own context.
                        CallPhoneUtil.call(context, servicePhone);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Call after show(). The listener gets DialogInterface.BUTTON_NEGATIVE; without one the button
     * dismisses.
     */
    public void setLeftButton(String text, DialogInterface.OnClickListener listener) {
        setButton(leftButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Call after show(). The listener gets DialogInterface.BUTTON_POSITIVE; without one the button
     * dismisses.
     */
    public void setRightButton(String text, DialogInterface.OnClickListener listener) {
        setButton(rightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Each call replaces the button's earlier listener. When a listener is given, it receives this
     * dialog and which, and the dialog is not dismissed automatically. With no listener, a click
     * simply dismisses.
     */
    private void setButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(Html.fromHtml(text == null ? "" : text));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is wrapped in NBSEventTraceEngine enter and exit calls, the same
                // pattern the hotline row uses.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (listener != null) {
                    listener.onClick(PopupViewConfirmDialog.this, which);
                } else {
                    dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
