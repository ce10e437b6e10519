/*
 * Chat contract with one operation: marking a dialog read by its int id.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

public interface IYmtChatManager {
    void setDialogRead(int dialog_id);
}
