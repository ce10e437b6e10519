/*
 * Shows a centered dialog with an HTML title, an optional row of description and action text, and
 * a bottom button. The constructor copies the window attributes and sets a fixed width from a
 * dimension resource. onCreate inflates the layout, fills the texts and keeps references to the
 * link row and the button. setListener attaches click handlers to those two views, so it must be
 * called after onCreate has run, which happens on the first show. Before that, both references are
 * null.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cyrotec.app.R;
import com.cyrotec.app.applicaiton.BaseYMTApp;

public class PopupViewLinkDialog extends BaseDialog {
    private Context context;
    private String title;
    private String description;
    private String actionText;
    private String bottomText;
    private RelativeLayout linkLayout;
    private Button bottomButton;

    public PopupViewLinkDialog(Context context, String title, String description, String actionText, String bottomText) {
        super(context, R.style.ymt_dialog_fullscreen);
        this.context = context;
        this.title = title;
        this.description = description;
        this.actionText = actionText;
        this.bottomText = bottomText;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px_628);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the constructor's width with MATCH_PARENT; the height stays wrap-content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(View.inflate(BaseYMTApp.getApp(),
                R.layout.popup_view_link_dialog, null));

        ((TextView) findViewById(R.id.tv_popup_link_type_title))
                .setText(Html.fromHtml(title));


        // Kept in a field so setListener can attach its handler to the whole row, not only to its
        // text views.
        linkLayout = ((RelativeLayout) findViewById(R.id.rl_popup_link_style_link));

        // The row is hidden only when both texts are empty. If just one is set, the missing one is
        // passed to Html.fromHtml as an empty string.
        if (TextUtils.isEmpty(description) && TextUtils.isEmpty(actionText)) {//如果链接文案为空，则隐藏链接
            linkLayout.setVisibility(View.GONE);
        } else {
            linkLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_popup_link_type_desc))
                    .setText(Html.fromHtml(description == null ? "" : description));
            ((TextView) findViewById(R.id.tv_popup_link_type_action))
                    .setText(Html.fromHtml(actionText == null ? "" : actionText));
        }

        // Kept in a field so setListener can attach the bottom handler later.
        bottomButton = ((Button) findViewById(R.id.btn_popup_link_type_bottom));
        bottomButton.setText(Html.fromHtml(bottomText));

    }

    /**
     * Each listener is attached only when it is non-null. A null one leaves that view's current
     * click behavior unchanged, and calling this again replaces the handler on the same view.
     */
    public void setListener(final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener bottomListener) {

        if (listener != null) {
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The listener gets the dialog and the row's view id. The dialog does not
                    // dismiss itself on this click, so the listener must do it if needed.
                    listener.onClick(PopupViewLinkDialog.this, view.getId());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        if (bottomListener != null) {
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // As with the link row, nothing is dismissed here; the bottom listener
                    // decides.
                    bottomListener.onClick(PopupViewLinkDialog.this, view.getId());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
