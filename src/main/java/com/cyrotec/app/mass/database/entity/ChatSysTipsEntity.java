package com.cyrotec.app.mass.database.entity;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

/**
 * One system tip of a chat dialog, as pushed (chat_tips) and as stored in sys_tips.
 */
public class ChatSysTipsEntity {
	private int message_id;
	private String content;
	private String type;
	private String position;
	private CardViewEntity card;

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public CardViewEntity getCard() {
		return card;
	}

	/**
	 * Parses the card JSON stored in sys_tips; null or the text "null" gives no card.
	 */
	public void setCard(String json) {
		Gson gson = new Gson();
		this.card = NBSGsonInstrumentation.fromJson(gson, json, CardViewEntity.class);
	}
}
