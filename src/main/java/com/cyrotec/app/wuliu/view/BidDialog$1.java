package com.cyrotec.app.wuliu.view;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cyrotec.app.wuliu.util.PluginWorkHelper;

class BidDialog$1 implements View.OnClickListener {
    final BidDialog this$0;

    BidDialog$1(BidDialog bidDialog) {
        this.this$0 = bidDialog;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (this.this$0.bidResponse != null) {
            // Any URL starting with "http", including "https", opens as a web page. Every other
            // value goes to the app URL handler.
            if (this.this$0.bidResponse.target_url.startsWith("http")) {
                PluginWorkHelper.openWebPageUrl(this.this$0.bidResponse.target_url);
            } else {
                PluginWorkHelper.openPage(this.this$0.bidResponse.target_url);
            }
        }
        // The dialog closes whether or not bidResponse is null.
        this.this$0.dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
