package com.cyrotec.app.mass.pluginConnector.interfaces;

import com.cyrotec.app.mass.pluginConnector.PackageHolder;

/**
 * Implemented by activities that host HoldedFragments: they serve resources and classes from the
 * PackageHolder currently set.
 */
public interface IPluginFragmentContext {
    PackageHolder getPackageHolder();

    /**
     * Makes the given holder the current one; HoldedFragment restores the previous one afterwards.
     */
    void overridePackageHolder(PackageHolder packageHolder);
}
