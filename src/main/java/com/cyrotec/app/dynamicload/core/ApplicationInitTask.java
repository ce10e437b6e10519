/*
 * Runnable that creates a plugin's Application by passing the host context from PluginHelper and
 * the stored PluginPackage to PluginLoader.initApplication.
 */
package com.cyrotec.app.dynamicload.core;

import com.cyrotec.app.dynamicload.PluginHelper;

final class ApplicationInitTask implements Runnable {
    final PluginPackage pluginPackage;

    ApplicationInitTask(PluginPackage pp) {
        pluginPackage = pp;
    }

    @Override
    public final void run() {
        PluginLoader.initApplication(PluginHelper.getInstance().getHostContext(), pluginPackage);
    }
}
