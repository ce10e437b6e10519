/*
 * Shows an evaluation dialog for an order on the current page and reports a Boolean through the
 * callback.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import com.cyrotec.app.mass.pluginConnector.SimpleEventCallback;

public interface ITradingEvaluationManager {
    void showEvaluateDialogOnCurrentPage(String orderId, String content, SimpleEventCallback<Boolean> callback);
}
