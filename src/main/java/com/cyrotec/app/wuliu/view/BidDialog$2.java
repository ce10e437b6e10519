package com.cyrotec.app.wuliu.view;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class BidDialog$2 implements View.OnClickListener {
    final BidDialog this$0;

    BidDialog$2(BidDialog bidDialog) {
        this.this$0 = bidDialog;
    }

    @Override
    public void onClick(View view) {
        // Declining only dismisses. The enter and exit calls bracket the handler for
        // NBSEventTraceEngine click tracing.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        this.this$0.dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
