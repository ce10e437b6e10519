/*
 * Shows a full-screen dialog announcing a won freight bid, filled from the WuliuBidResponse given
 * to the constructor. onCreate sets the layout, binds the views and click listeners, then writes
 * the start and end points, goods name, expected mileage and loading time. The accept button opens
 * the response's target_url as a web page or an in-app page and closes the dialog; the decline
 * button only closes it.
 */
package com.cyrotec.app.wuliu.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.app.mass.view.BaseDialog;
import com.cyrotec.app.wuliu.R;
import com.cyrotec.app.wuliu.api.WuliuBidApi;
import com.cyrotec.app.wuliu.util.PluginWorkHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 注释：拼货中标
 */
public class BidDialog extends BaseDialog {
    private TextView goBidView;
    private TextView startLocationView;
    private TextView endLocationView;
    private TextView startTimeView;
    private TextView goodsNameView;
    private TextView mileageView;

    /**
     * May be null; the text views then keep the layout's own content and the accept button just
     * closes the dialog.
     */
    WuliuBidApi.WuliuBidResponse bidResponse;

    public BidDialog(Context context, WuliuBidApi.WuliuBidResponse bidResponse) {
        super(context, R.style.ymt_dialog_fullscreen);
        this.bidResponse = bidResponse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wuliu_bid);
        // Must run before showBidInfo, which writes into the views bound here; in the other order
        // the TextView fields would still be null.
        applyTheme();
        showBidInfo();
    }

    private void applyTheme() {
        goBidView = (TextView) findViewById(R.id.tv_bid_go_bid);
        mileageView = (TextView) findViewById(R.id.tv_bid_mileage);
        startTimeView = (TextView) findViewById(R.id.tv_bid_start_time);
        goodsNameView = (TextView) findViewById(R.id.tv_bid_goods_name);
        endLocationView = (TextView) findViewById(R.id.tv_bid_end_location);
        startLocationView = (TextView) findViewById(R.id.tv_bid_start_location);
        goBidView.setOnClickListener(new GoBidClickListener(this));
        findViewById(R.id.tv_bid_not).setOnClickListener(new DeclineClickListener(this));
    }

    private void showBidInfo() {
        if (bidResponse != null) {
            endLocationView.setText(String.format("%1$s:  %2$s", "终点", bidResponse.end_location));
            startLocationView.setText(String.format("%1$s:  %2$s", "起点", bidResponse.start_location));
            // These three values sit inside an HTML font tag parsed by Html.fromHtml, so they show
            // in the accent color, while the two location lines are plain text.
            goodsNameView.setText(Html.fromHtml(String.format("%1$s:  <font color='#00ac8b'>%2$s</font>", "货物名称", bidResponse.goods_name)));
            mileageView.setText(Html.fromHtml(String.format("%1$s:  <font color='#00ac8b'>%2$s</font>", "预计里程", bidResponse.mileage)));
            startTimeView.setText(Html.fromHtml(String.format("%1$s:  <font color='#00ac8b'>%2$s</font>", "装车时间", bidResponse.start_time)));
        }
    }

    private static class GoBidClickListener implements View.OnClickListener {
        final BidDialog dialog;

        GoBidClickListener(BidDialog bidDialog) {
            this.dialog = bidDialog;
        }

        @Override
        public void onClick(View view) {
            // The enter and exit calls wrap the handler body for the tracing agent, so exit runs
            // after dismiss.
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (this.dialog.bidResponse != null) {
                // Values starting with "http", "https" included, go to the web page opener;
                // anything else is passed to openPage as an in-app route.
                if (this.dialog.bidResponse.target_url.startsWith("http")) {
                    PluginWorkHelper.openWebPageUrl(this.dialog.bidResponse.target_url);
                } else {
                    PluginWorkHelper.openPage(this.dialog.bidResponse.target_url);
                }
            }
            // The dialog closes after the click whether or not a page was opened.
            this.dialog.dismiss();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    private static class DeclineClickListener implements View.OnClickListener {
        final BidDialog dialog;

        DeclineClickListener(BidDialog bidDialog) {
            this.dialog = bidDialog;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            this.dialog.dismiss();
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
