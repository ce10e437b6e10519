/*
 * Declares the storage calls made on Chatting records: adding one, counting them, listing all or
 * one page, and fetching the last.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.Chatting;

import java.util.List;

/**
 * The voice search chat history.
 */
public interface IChattingDao {
	void insert(Chatting chatting);

	Integer getNumberOfAllChattingHistory();

	List<Chatting> queryAllVoiceSearchChatHistory();

	Chatting getLastMsg();

	/**
	 * Takes the page size first, then the number of records to skip.
	 */
	List<Chatting> queryVoiceSearchChatHistoryLimitedWith(int queryLimit, int offset);

	void setIsAudioFileUploadStatusByTimeStamp(String timestamp, int isUploadSucceed);
}
