/*
 * Declares storage of chat messages: bulk or single inserts, full or offset-and-limit reads by
 * dialog id, status and action-time updates, a listing of message ids, deletion by dialog, and an
 * onLogout hook.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.YmtMessage;

import java.util.ArrayList;
import java.util.List;

public interface IMessageOp {

	void updateActionTime(YmtMessage message, long action_time);
	
	void insertMessages(List<YmtMessage> messages);
	
	void insertMessagesOnly(List<YmtMessage> messages);
	
	boolean insertMessage(YmtMessage message);
	
	ArrayList<YmtMessage> queryMessages(int dialogId);
	
	ArrayList<YmtMessage> queryMessages(int dialogId,int offset,int limit);

	/**
	 * 设置消息发送状态
	 * @param message
	 */
	void setStatus(YmtMessage message, int status);
	
	ArrayList<Long> queryMessagesId();

	void delMessages(int dialogId);
	
	void onLogout();
	
}
