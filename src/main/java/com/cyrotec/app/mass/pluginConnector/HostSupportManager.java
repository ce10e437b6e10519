package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.mass.pluginConnector.interfaces.IHostSupport;

/**
 * Holds the host's IHostSupport for plugin code; the host sets it, PluginApp reads it.
 */
public class HostSupportManager {
    private static volatile IHostSupport hostSupport;

    public static void setHostSupport(IHostSupport support) {
        hostSupport = support;
    }

    public static IHostSupport getHostSupport() {
        return hostSupport;
    }
}
