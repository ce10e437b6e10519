/*
 * Bundles an integer purchaseID and the pushed message id into one event object with public,
 * mutable fields.
 */
package com.cyrotec.app.mass.apiEntity;

/**
 * 接收到 push 消息后，向程序外抛出该事件
 */
public class ShowPurchasePopEvent {

    public int purchaseID;
    public String pushedMsgMessageId;

    public ShowPurchasePopEvent(int purchaseID, String pushedMsgMessageId) {
        this.purchaseID = purchaseID;
        this.pushedMsgMessageId = pushedMsgMessageId;
    }
}
