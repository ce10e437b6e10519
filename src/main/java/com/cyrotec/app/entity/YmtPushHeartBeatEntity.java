/*
 * Pairs a customer id with an app uid, both supplied through the constructor.
 */
package com.cyrotec.app.entity;

public class YmtPushHeartBeatEntity {
    public String customer_id;
    public String app_uid;

    public YmtPushHeartBeatEntity(String customerID, String appUid) {
        this.customer_id = customerID;
        this.app_uid = appUid;
    }
}
