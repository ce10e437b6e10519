/*
 * Describes a popup by a show_type and a nested payload holding priority, texts, content and
 * bottom links. Equality and hashing compare values through all three levels. The outer object
 * also compares createdTime, which its constructor stamps, so two popups with identical data
 * created in different milliseconds are not equal. The nested classes are inner, not static, so
 * each instance needs an enclosing CommonPopupEntity.
 */
package com.cyrotec.app.mass.apiEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器返回的优先级弹窗实体类
 */
public class CommonPopupEntity implements Serializable {
    public int show_type; // 弹窗类型
    public PopPayloadEntity pop_payload;
    /**
     * Assigned only in the constructor and used by both equals and hashCode.
     */
    private long createdTime;

    public CommonPopupEntity() {
        createdTime = System.currentTimeMillis();
    }

    /**
     * Being an inner class, it can only be created through an enclosing CommonPopupEntity
     * instance.
     */
    public class PopPayloadLinkEntity implements Serializable {
        public String text = "";
        public int action;
        public String target_url = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means a subclass instance never
            // equals an instance of this class.
            if (o == null || getClass() != o.getClass()) return false;

            PopPayloadLinkEntity that = (PopPayloadLinkEntity) o;

            if (action != that.action) return false;
            // Null-safe: two null texts count as equal, while a null text and a non-null text
            // never do.
            if (text != null ? !text.equals(that.text) : that.text != null) return false;
            return target_url != null ? target_url.equals(that.target_url) : that.target_url == null;

        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, using the usual 31 multiplier, so
            // equal links hash alike; a null field adds 0.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + action;
            result = 31 * result + (target_url != null ? target_url.hashCode() : 0);
            return result;
        }
    }

    public class PopPayloadEntity implements Serializable {
        public int priority;//优先级
        public String content_url = "";
        public String title = "";
        public String sub_title = "";
        public Object content;//内容详情
        /**
         * Compared with ArrayList.equals, so order matters: the same links in a different order
         * make two payloads unequal.
         */
        public ArrayList<PopPayloadLinkEntity> links;//底部链接
        public boolean cancelable = true;


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PopPayloadEntity that = (PopPayloadEntity) o;

            if (priority != that.priority) return false;
            if (cancelable != that.cancelable) return false;
            if (content_url != null ? !content_url.equals(that.content_url) : that.content_url != null) return false;
            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (sub_title != null ? !sub_title.equals(that.sub_title) : that.sub_title != null) return false;
            // content is a plain Object, so this check relies on whatever equals its runtime type
            // provides.
            if (content != null ? !content.equals(that.content) : that.content != null) return false;
            return links != null ? links.equals(that.links) : that.links == null;

        }

        @Override
        public int hashCode() {
            int result = priority;
            result = 31 * result + (content_url != null ? content_url.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (sub_title != null ? sub_title.hashCode() : 0);
            result = 31 * result + (content != null ? content.hashCode() : 0);
            result = 31 * result + (cancelable ? 1 : 0);
            result = 31 * result + (links != null ? links.hashCode() : 0);
            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommonPopupEntity that = (CommonPopupEntity) o;

        if (show_type != that.show_type) return false;
        if (createdTime != that.createdTime) return false;
        return pop_payload != null ? pop_payload.equals(that.pop_payload) : that.pop_payload == null;

    }

    @Override
    public int hashCode() {
        int result = show_type;
        result = 31 * result + (pop_payload != null ? pop_payload.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves, the same scheme as
        // Long.hashCode.
        result = 31 * result + (int) (createdTime ^ (createdTime >>> 32));
        return result;
    }
}
