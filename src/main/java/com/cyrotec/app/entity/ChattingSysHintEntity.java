/*
 * Describes a system hint shown in chat. Two static factories build the phone-number hint (type 1)
 * and the bank-card hint (type 2) with fixed names and texts. The string fields start as empty
 * strings, so a hint without a button has "" for btn_text and btn_action, not null.
 */
package com.cyrotec.app.entity;

import java.io.Serializable;

public class ChattingSysHintEntity implements Serializable {

    public int type_id;
    public String name = "";
    public String text = "";
    public String btn_text = "";
    public String btn_action = "";

    /**
     * 组织电话号码提示对象
     */
    public static ChattingSysHintEntity getPhoneNumberHindEntity() {
        ChattingSysHintEntity entity = new ChattingSysHintEntity();
        entity.type_id = 1;
        entity.name = "phone_number";
        entity.text = "点击号码，可直接拨打电话。建议使用青禾平台下单交易，线下交易请务必核实对方身份，谨防诈骗。";
        return entity;
    }

    /**
     * 组织银行卡提示
     */
    public static ChattingSysHintEntity getBankCardHindEntity() {
        ChattingSysHintEntity entity = new ChattingSysHintEntity();
        entity.type_id = 2;
        entity.name = "bank_card";
        entity.text = "系统自动识别可能有银行卡号。请务必核实对方身份，建议使用青禾平台发布供应、下单交易，谨防诈骗。";
        entity.btn_text = "去发布供应";
        // The button action is an in-app page URI that opens the supply publishing page.
        entity.btn_action = "ymtpage://com.cyrotec.app.mass/publish_supply";
        return entity;
    }
}
