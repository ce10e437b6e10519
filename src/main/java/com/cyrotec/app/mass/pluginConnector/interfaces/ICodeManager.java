/*
 * Supplies a code string, a device id and a free-size figure.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

public interface ICodeManager {
    String getCode();
    String getDeviceId();

    long getSDFreeSize();

}
