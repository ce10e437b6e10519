/*
 * Models a received push message: its type, content, id and nested arguments. The arguments carry
 * tags, chat tips, chat messages, an action time and webview info. Static helpers convert a tag
 * set to and from a comma-separated string.
 */
package com.cyrotec.app.entity;

import android.text.TextUtils;

import com.cyrotec.app.mass.database.entity.ChatCommonTips;
import com.cyrotec.app.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 用于处理极光接收到数据之后的解析
 */
public class JpushMessage {

    private int Msg_type;
    private String content;
    private Msg_args Msg_args;
    private int Msg_id;

    public int getMsg_type() {
        return Msg_type;
    }

    public String getContent() {
        return content;
    }

    public int getMsg_id() {
        return Msg_id;
    }

    public Msg_args getMsg_args() {
        return Msg_args;
    }

    /**
     * Only message type 1 counts as a new message.
     */
    public boolean isHasNewMessage() {
        return Msg_type == 1;
    }

    public class Msg_args { //对应推送消息的值

        /**
         * 消息聊天标签
         */
        private String[] newtags;

        public ArrayList<ChatCommonTips> chat_tips;

        public ArrayList<YmtConversionWithNewMsg> chat_msgs;

        private long action_time;

        /**
         * 将newtags转换为有序集合，为空时返回null
         */
        public Set<String> getNewtags() {
            // A null or empty array is logged and gives null, not an empty set. LinkedHashSet
            // keeps the order in which tags first appear and drops repeats, so [a, b, a] becomes
            // {a, b}.
            if (this.newtags == null || this.newtags.length == 0) {
                LogUtil.s("接收到的TAG内容为空");
                return null;
            }
            Set<String> filtedTags = new LinkedHashSet<>();
            for (String str : newtags) {
                filtedTags.add(str);
            }
            return filtedTags;
        }

        public long getAction_time() {
            return action_time;
        }

        private WebviewInfo webview;

        public WebviewInfo getWebview() {
            return webview;
        }
    }


    /**
     * Each tag gets a leading comma, and the first comma is then cut off. For example, {a, b}
     * becomes ",a,b" and then "a,b". A null or empty set gives null.
     */
    public static String toString4Tags(Set<String> arrays) {
        String tags = null;
        if (arrays != null && arrays.size() > 0) {
            tags = "";
            for (String tag : arrays) {
                tags += ("," + tag);
            }
            tags = tags.substring(1);
        }
        return tags;
    }

    /**
     * 将逗号分隔的字符串解析成Tag的集合
     *
     * @param json
     */
    public static Set<String> formString2Tags(String json) {
        // A null or empty input gives null. split keeps inner empty strings but drops trailing
        // ones, so "a,,b" gives {a, "", b} and "a,b," gives {a, b}.
        if (TextUtils.isEmpty(json)) return null;
        Set<String> filtedTags = null;
        String[] stringArray = json.split(",");
        filtedTags = new LinkedHashSet<String>();
        for (String str : stringArray) {
            filtedTags.add(str);
        }
        return filtedTags;
    }

    public class WebviewInfo {
        private String msg;
        private String url;

        public WebviewInfo(String msg, String url) {
            this.msg = msg;
            this.url = url;
        }

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }
    }
}
