/*
 * Carries one conversation entry for a chat list: the peer's name, avatar url, uid and type, a
 * summary of the latest message with its time and type, an unread count and a local id. Every
 * field is reached through a plain getter and setter with no checks; isOnline is the only value
 * worked out from a field rather than returned as stored.
 */
package com.cyrotec.app.mass.database.entity;

public class YmtConversation {
    private String peer_icon_url;// 对方头像url
    private String peer_name;// 对方的名称
    private String summary;// 会话摘要，即最近一条消息摘要
    private long action_time;// 时间
    /**
     * The codes line up with the MESSAGE_TYPE constants in YmtMessage, e.g. 2 is MESSAGE_TYPE_IMG
     * and 8 is MESSAGE_TYPE_CARD.
     */
    private int msg_type;// 此时间的类型，1 txt;2 img;3.voice;4.file;5 vedio;6.business prdouct;7.location; 8.card
    private int peer_uid;// 对方的uid
    private int not_read_cnt;// 未读消息数目
    private int peer_type;// 对方的身份
    private int native_id;// 本地id
    /**
     * description and remark start as empty strings, so a fresh object returns "" rather than null
     * from their getters; the setters still accept null.
     */
    private String description="";// 描述
    private String remark="";// 备注
    private int online_status=0;//是否在线(1为在线,其他为离线)

    /**
     * @return 对方的名字
     */
    public String getPeer_name() {
        return peer_name;
    }

    public void setPeer_name(String peerName) {
        peer_name = peerName;
    }

    /**
     * @return 最近消息的摘要
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @return 最后时间的操作
     */
    public long getAction_time() {
        return action_time;
    }

    public void setAction_time(long actionTime) {
        action_time = actionTime;
    }

    /**
     * @return 最后时间的类型
     */
    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msgType) {
        msg_type = msgType;
    }

    /**
     * @return 对方的uid
     */
    public int getPeer_uid() {
        return peer_uid;
    }


    public void setPeer_uid(int peerUid) {
        peer_uid = peerUid;
    }

    public String getPeer_icon_url() {
        return peer_icon_url;
    }

    public void setPeer_icon_url(String peerIconUrl) {
        peer_icon_url = peerIconUrl;
    }


    public int getNot_read_cnt() {
        return not_read_cnt;
    }

    public void setNot_read_cnt(int notReadCnt) {
        not_read_cnt = notReadCnt;
    }

    public int getPeer_type() {
        return peer_type;
    }

    public void setPeer_type(int peerType){
        peer_type = peerType;
    }

    public int getNative_id() {
        return native_id;
    }


    public void setNative_id(int nativeId) {
        native_id = nativeId;
    }

    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Computed from online_status on each call, so it follows setOnline_status at once; e.g. a
     * status of 2 or -1 gives false.
     */
    public boolean isOnline(){
        return (online_status == 1);
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int onlineStatus) {
        this.online_status = onlineStatus;
    }

}
