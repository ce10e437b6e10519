/*
 * Plain holder of one message's fields, each with a getter and setter. The fields line up with the
 * message_id, action, text, arg1, payload, topic and title columns that PollingMsgDao stores.
 */
package com.cyrotec.app.entity;

/**
 * A polled push message, before it is stored or shown.
 */
public class InsertMsgEntity {
    /**
     * This is a String here, while PollingMsgDao's insert methods take an Integer id, so a caller
     * has to convert it before storing.
     */
    private String message_id;
    private int action;
    private String text;
    private String arg1;
    private String payload;
    private String topic;
    private String title;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
