/*
 * Read-only client configuration values, each exposed as a string getter.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

public interface IClientConfig {
    public String getYMT_TEL();

    public String getShare_app_icon();

    public String getQupaiConfigs();

    String getLogisticsHelperUrl();
}
