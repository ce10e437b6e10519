/*
 * Bundles a push payload string and the pushed message id into one event object with public,
 * mutable fields.
 */
package com.cyrotec.app.mass.apiEntity;

/**
 * 接收到 push 消息后，向程序外抛出该事件
 */
public class ShowEvaluateDialogEvent {

    public String payload;
    public String pushedMsgMessageId;

    public ShowEvaluateDialogEvent(String payload, String pushedMsgMessageId) {
        this.payload = payload;
        this.pushedMsgMessageId = pushedMsgMessageId;
    }
}
