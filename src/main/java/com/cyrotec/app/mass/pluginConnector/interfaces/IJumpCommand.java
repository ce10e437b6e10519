/*
 * Navigation contract: it checks whether an int host and a URL match a native page action, and
 * builds the target Intent for a URL.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * 界面跳转
 */
public interface IJumpCommand {
    boolean matchNativePageAction(int host, String url);

    Intent getTargetIntent(Context context, String url) throws NullReturnException;

    /**
     * Checked exception declared by getTargetIntent, built from either a cause or a detail
     * message.
     */
    @SuppressWarnings("serial")
    public static class NullReturnException extends Exception {

        public NullReturnException(Throwable throwable) {
            super(throwable);
        }

        public NullReturnException(String detailMessage) {
            super(detailMessage);
        }
    }

}
