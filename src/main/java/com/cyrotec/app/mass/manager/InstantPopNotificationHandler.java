/*
 * Turns a pushed pop notification into a UI action chosen by its type. Type 401 posts a
 * purchase-pop event, 402 posts an evaluation-dialog event, and any other type shows the common
 * popup with the payload as text. The constructor stores the type, payload and source, and
 * popNotification does the dispatch; both events carry the source along.
 */
package com.cyrotec.app.mass.manager;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.ShowEvaluateDialogEvent;
import com.cyrotec.app.mass.apiEntity.ShowPurchasePopEvent;
import com.cyrotec.app.mass.pluginConnector.EventsManager;

import org.json.JSONObject;

public class InstantPopNotificationHandler {
    private int type;
    private JSONObject data;
    private String source;

    public InstantPopNotificationHandler(int type, JSONObject data, String source) {
        this.type = type;
        this.data = data;
        this.source = source;
    }

    /**
     * 根据类型进行弹框处理
     */
    public void popNotification() {
        switch (type) {
            case 401:
                handlePurchasePop(data);
                break;
            case 402:
                handleEvaluateDialog(data);
                break;
            default:
                BaseYMTApp.getApp().showCommonPopup(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject)data) : data.toString());
        }
    }

    /**
     * 显示购买弹框
     */
    private void handlePurchasePop(JSONObject data) {
        try {
            // optString returns an empty string for a missing arg2, which Integer.parseInt
            // rejects. That case, like any non-numeric value, ends in the catch and no event is
            // posted.
            String paidType = data.optString("arg2");
            EventsManager.getInstance().post(new ShowPurchasePopEvent(Integer.parseInt(paidType), source));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * 显示评价弹框
     */
    private void handleEvaluateDialog(JSONObject data) {
        // The whole payload is passed on as a JSON string, together with the source.
        EventsManager.getInstance().post(new ShowEvaluateDialogEvent(data instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject)data) : data.toString(), source));
    }
}
