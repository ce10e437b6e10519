/*
 * Observer registered through IHostSupport.addOnUpdateDataWatcher; it receives updates as JSON
 * text.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

public interface IOnUpdateDataWatcher {
    void onUpdate(String json);
}
