/*
 * Mutable holder pairing a dialog id, a customer id and a peer type with a list of
 * ChatSysTipsEntity messages. getMsg and setMsg hand the same list reference in and out, so
 * changes made through either are shared.
 */
package com.cyrotec.app.mass.database.entity;

import java.util.ArrayList;

public class ChatCommonTips {
	private String peer_type;
	private long customer_id;
	private ArrayList<ChatSysTipsEntity> msg;
	private int dialog_id;

	public String getPeer_type() {
		return peer_type;
	}

	public void setPeer_type(String peer_type) {
		this.peer_type = peer_type;
	}

	public long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public ArrayList<ChatSysTipsEntity> getMsg() {
		return msg;
	}

	public void setMsg(ArrayList<ChatSysTipsEntity> msg) {
		this.msg = msg;
	}

	public int getDialog_id() {
		return dialog_id;
	}

	public void setDialog_id(int dialog_id) {
		this.dialog_id = dialog_id;
	}

}
