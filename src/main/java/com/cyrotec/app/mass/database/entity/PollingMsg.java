/*
 * A plain mutable bean with no behaviour. The type field takes one of three constants. The
 * nullable wrapper fields let a row leave its keys and action unset, unlike the primitive type and
 * read fields.
 */
package com.cyrotec.app.mass.database.entity;

import java.util.Date;

/**
 * A row of pulled_msg: a message received by polling or push. The type tells a chat (voice)
 * message, a message-center (intent) message, and a bare push id kept only for de-duplication.
 */
public class PollingMsg {
	/**
	 * These are the values for type. The int field starts at 0, which matches none of them, so
	 * every new instance needs setType before it can be told apart.
	 */
	public static final int TYPE_VOICE = 1;
	public static final int TYPE_INTENT = 2;
	public static final int TYPE_PUSH = 3;

	private Integer pulledMsgId;// 本地主键
	private Integer messageId;// 服务器消息id
	private int type;
	/**
	 * This is an Integer rather than an int, so null means no action, not 0.
	 */
	private Integer action;
	private String text;
	private String topic;
	private String title;
	private String payload;
	/**
	 * For push actions that NativePageJumpManager.matchNativePageAction accepts, this may hold the
	 * page link that getTargetIntent routes.
	 */
	private String arg1;
	/**
	 * The getter and setter hand over this same mutable Date object without copying it, so
	 * changing it outside changes this message.
	 */
	private Date publishDate;
	/**
	 * Because this is a primitive, a new instance starts as unread (false).
	 */
	private boolean read;

	public Integer getPulledMsgId() {
		return pulledMsgId;
	}

	public void setPulledMsgId(Integer pulledMsgId) {
		this.pulledMsgId = pulledMsgId;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
