/*
 * Stand-in for the Umeng self-update SDK (not served by any registry).
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
