/*
 * Declares the message-center store. It inserts several kinds of message, each returning a long,
 * and changes read state by message id, primary id, topic or all at once. It also gives unread and
 * total counts, pages through history, trims the earliest entries, and reads and updates the topic
 * of a message by its id.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import android.database.Cursor;

import com.cyrotec.app.mass.database.entity.PollingMsg;

import java.util.Date;
import java.util.List;

/**
 * 消息中心
 */
public interface IPollingMsgDao {

	/**
	 * 删除最早的N条消息
	 * @param num
	 */
    void deletEarliestOnes(int num);

	/**
	 * 是否存在message_id
	 * @param messageId
     * @return
     */
    boolean hasMessage(String messageId);

	long insertIntentMsg(String messageId, int category, String title, String content, Integer messageCount, String topic, String extra, Date publishDate);

	/**
	 * 设置所有消息已读
	 */
    void setAllRead();

    long insertVoiceMsg(String messageId, int category, Integer messageCount, Date publishDate);
	long insertPushMsg(Integer messageCount);
	/**
	 * Exposes the mapping from a row to an object, and takes an Android Cursor rather than an id.
	 */
	public PollingMsg convertCursor2PulledMsg(Cursor cursor);

	/**
	 * 将message_id对应的消息设为已读
	 * @param messageId
	 */
    void setHasReadByMsgId(String messageId);

	void setHasReadByPrimaryId(Integer id);
	/**
	 * 获取消息中心该topic未读条数
	 * @return
	 */
	int getUnreadMsgNumByTopic(String topic);
	public void setMsgReadByTopic(String topic);
	/**
	 * 获取消息中心未读的消息条数
	 * @return
	 */
	int queryNumMsgCenterNotRead();
	/**
	 * 获取发送的消息
	 * @param start
	 * @param pageSize
	 * @return
	 */
	List<PollingMsg> queryIntentMyMessageHistoryLimitedWith(int start, int pageSize);
	List<PollingMsg> findMsgNotRead();
	/**
	 * 获取所有未读消息条数
	 * @return
	 */
	int queryUnreadChattingMsg();
	/**
	 * 获取消息总条数
	 * @return
	 */
	int countAll();
	PollingMsg getLastMsg();
	void deleteAll();
	void updateTopicByMsgId(String messageId,String topic);
	String getMessageTopicByMessageId(String msdId);

}
