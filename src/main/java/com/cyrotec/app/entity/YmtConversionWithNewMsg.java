/*
 * Holds one conversation with a peer, identified by a local id and the peer's uid and type, along
 * with its display name, icon link, remark, description and a list of newly arrived messages. Its
 * fields can be read and written directly or through the paired getters and setters.
 */
package com.cyrotec.app.entity;

import com.cyrotec.app.mass.database.entity.YmtMessage;

import java.util.ArrayList;

public class YmtConversionWithNewMsg {
    public int native_id;
    public int peer_uid;
    public int peer_type;
    public String peer_name;
    public String peer_icon_url;
    /**
     * remark and description start as empty strings, while peer_name, peer_icon_url and msg stay
     * null until set.
     */
    private String remark="";
    private String description = "";
    /**
     * Package-visible; the setter stores the given list and the getter returns that same list, not
     * a copy.
     */
    ArrayList<YmtMessage> msg;

    public int getNative_id() {
        return native_id;
    }

    public void setNative_id(int native_id) {
        this.native_id = native_id;
    }

    public int getPeer_uid() {
        return peer_uid;
    }

    public void setPeer_uid(int peer_uid) {
        this.peer_uid = peer_uid;
    }

    public int getPeer_type() {
        return peer_type;
    }

    public void setPeer_type(int peer_type) {
        this.peer_type = peer_type;
    }

    public ArrayList<YmtMessage> getMsg() {
        return msg;
    }

    public void setMsg(ArrayList<YmtMessage> msg) {
        this.msg = msg;
    }

    public String getPeer_name() {
        return peer_name;
    }

    public void setPeer_name(String peer_name) {
        this.peer_name = peer_name;
    }

    public String getPeer_icon_url() {
        return peer_icon_url;
    }

    public void setPeer_icon_url(String peer_icon_url) {
        this.peer_icon_url = peer_icon_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
