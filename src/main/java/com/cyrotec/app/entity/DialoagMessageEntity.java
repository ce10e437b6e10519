/*
 * One entry in the conversation list. Entries sort by last message timestamp, and dialog_id is -1
 * until it is set.
 */
package com.cyrotec.app.entity;

public class DialoagMessageEntity implements Comparable<DialoagMessageEntity> {

    public int dialog_id = -1;
    public String icon_url = "";
    public String name = "";
    public String last_msg = "";

    /**
     * 支持页面栈跳转
     */
    public String ymtpage = "";
    public long last_msg_timestamp;
    public int message_type;
    public int unread_msg_count;

    public static final int MESSAGE_TYPE_NORMAL = 1;
    public static final int MESSAGE_TYPE_QUERY = 2;

    @Override
    public int compareTo(DialoagMessageEntity another) {
        // A null argument compares as smaller. Sorting is ascending, oldest first: with timestamps
        // 5 and 3, the first entry returns 1 and sorts after the second.
        if (another == null || this.last_msg_timestamp > another.last_msg_timestamp) {
            return 1;
        } else if (this.last_msg_timestamp < another.last_msg_timestamp) {
            return -1;
        } else {
            return 0;
        }
    }
}
