/*
 * Models one chat message as stored locally: ids, peer, type code, time, send status, whether it
 * is the user's own, and a free-form meta string alongside the older content field. The type code
 * decides how meta is read: getMetaObj picks one of the nested meta classes for msg_type and
 * decodes meta as JSON into it. Status and type values are the int constants declared further
 * down, and is_mine is kept as 1 or 0 behind a boolean getter and setter.
 */
package com.cyrotec.app.mass.database.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

public class YmtMessage{

    private int native_id;
    /**
     * Declared long, but setPeer_uid takes an int, so values written through it are limited to the
     * int range; the same holds for id and setId.
     */
    private long peer_uid;
    private int peer_type;
    private long id;
    private String sequence;

    /**
     * 1txt;2img;3.voice;4.file;5
     * vedio;6.business prdouct;7.location;
     * 8.card
     */
    private int msg_type;
    private long action_time;
    /**
     * These codes match the MESSAGE_STATUS constants below; 100 for unread sits apart from the 0
     * to 3 send states.
     */
    private int status;// 0发送中， 1 发送成功 2、本地已删除 ３发送失败 100 未读
    private int is_mine;
    /**
     * Holds the JSON that getMetaObj decodes; the class it is decoded into depends on msg_type, so
     * meta and msg_type must be set to agree with each other.
     */
    private String meta;
    //请注意，在做新开发的时候请把content放到meta 字段里
    private String content;

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public long getAction_time() {
        return action_time;
    }

    public void setAction_time(long actionTime) {
        action_time = actionTime;
    }

    /**
     * Only a stored 1 reads as true; 0, the default, reads as false.
     */
    public boolean isIs_mine() {
        return (is_mine == 1 ? true : false);
    }

    public void setIs_mine(boolean flag) {
        if (flag) {
            is_mine = 1;
        } else {
            is_mine = 0;
        }
    }

    /**
     * A new Gson is made on every call. Text (1), file (4) and any unknown type return null, as
     * does any listed type whose meta is null or empty, so callers must check for null and cast to
     * the subclass that matches msg_type; e.g. msg_type 7 with a non-empty meta returns a
     * LocationMsgMeta built from that JSON.
     */
    public YmtMessageMeta getMetaObj() {

        Gson gson = new Gson();

        switch (msg_type) {
            case YmtMessage.MESSAGE_TYPE_IMG:
                return !TextUtils.isEmpty(meta) ? NBSGsonInstrumentation.fromJson(gson, meta, ImgMsgMeta.class) : null;
            case YmtMessage.MESSAGE_TYPE_VIDEO:
                return !TextUtils.isEmpty(meta) ? NBSGsonInstrumentation.fromJson(gson, meta, VideoMsgMeta.class) : null;
            case YmtMessage.MESSAGE_TYPE_LOCATION:
                return !TextUtils.isEmpty(meta) ? NBSGsonInstrumentation.fromJson(gson, meta, LocationMsgMeta.class) : null;
            case YmtMessage.MESSAGE_TYPE_VOICE:
                return !TextUtils.isEmpty(meta) ? NBSGsonInstrumentation.fromJson(gson, meta, VoiceMsgMeta.class) : null;
            case YmtMessage.MESSAGE_TYPE_PRODUCT:
                return !TextUtils.isEmpty(meta) ? NBSGsonInstrumentation.fromJson(gson, meta, ProductMsgMeta.class) : null;
            case YmtMessage.MESSAGE_TYPE_CARD:
                return !TextUtils.isEmpty(meta) ? NBSGsonInstrumentation.fromJson(gson, meta, CardMsgMeta.class) : null;
            default:
                return null;
        }

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msgType) {
        msg_type = msgType;
    }


    public int getNative_id() {
        return native_id;
    }

    public void setNative_id(int nativeId) {
        native_id = nativeId;
    }


    public long getPeer_uid() {
        return peer_uid;
    }

    public void setPeer_uid(int peerUid) {
        peer_uid = peerUid;
    }

    public int getPeer_type() {
        return peer_type;
    }

    public void setPeer_type(int peerType) {
        peer_type = peerType;
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }


    public static final int MESSAGE_STATUS_SENDING = 0;
    public static final int MESSAGE_STATUS_SUCC = 1;
    public static final int MESSAGE_STATUS_DEL = 2;
    public static final int MESSAGE_STATUS_FAIL = 3;
    public static final int MESSAGE_STATUS_UNREAD = 100;

    public static final int MESSAGE_TYPE_TXT = 1;
    public static final int MESSAGE_TYPE_IMG = 2;
    public static final int MESSAGE_TYPE_VOICE = 3;
    public static final int MESSAGE_TYPE_FILE = 4;
    public static final int MESSAGE_TYPE_VIDEO = 5;
    public static final int MESSAGE_TYPE_PRODUCT = 6;
    public static final int MESSAGE_TYPE_LOCATION = 7;
    public static final int MESSAGE_TYPE_CARD = 8;

    /**
     * Empty base type that lets getMetaObj return any of the meta classes below; it has no fields
     * of its own.
     */
    public static class YmtMessageMeta {
    }

    public static class ImgMsgMeta extends YmtMessageMeta{
        public int img_width;
        public int img_height;
        public String img_url;
    }

    public static class LocationMsgMeta extends YmtMessageMeta{
        public String address;
        public double lat;  //纬度
        public double lon;  //经度
    }

    public static class VoiceMsgMeta extends YmtMessageMeta{
        //voice url
        public String voice_url;

        // voice 时长
        public int duration;

        // voice 消息的时间戳
        public String timestamp;

        public String local_path;
    }

    public static class VideoMsgMeta extends YmtMessageMeta{

        // 上传完成后的acitiy获得的视频的本地地址
        public String preview_url_uploaded;
        // 录制完成后的activity获得的视频的预览图的本地地址
        public String preview_url_recorded;
        // 视频地址
        public String video_url;
        // 时长
        public String duration;
        // 预览图的宽
        public int preview_width;
        // 预览图的高
        public int preview_height;
    }

    public static class ProductMsgMeta extends YmtMessageMeta{
        public long product_id ;

        public long supply_id  ;

        public String product_img ;

        public String product_name ;

        public String  product_spec ;

        public final int version = 1 ; // 最近最新版本为1， 如果新增字段只添加字段， 切记不可以删除字段或者修改字段名字

        public double price;

        // 产品的价格单位
        public int price_unit;

        // 产品的价格类型
        public int price_type;
    }

    public static class CardMsgMeta extends YmtMessageMeta {

        public String title; //标题

        public String sub_title;// 子标题

        public String img;  //图像

        public String content;  //内容

        public String tail; //尾部

        public String url;  //需要打开的网页链接
    }

}
