/*
 * Stand-in for the Umeng self-update SDK (not served by any registry): the update answer.
 */
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    public String path;
    /**
     * The dialog button the user presses on a forced update (stand-in only).
     */
    public int button = 5;
}
