/*
 * Models one record in a voice-search chat, told apart by the integer type constants: a spoken or
 * typed user input, a system feedback line, a search result, a supply/purchase push, or a
 * bid/delegate message. The static factories build each kind by fixing the type and filling only
 * the fields that kind uses, leaving the rest null. User-input factories set
 * isAudioFileUploadFailed to 1 and system-side ones set it to 0. equals, hashCode and toString
 * cover all eight fields.
 */
package com.cyrotec.app.mass.database.entity;

import java.util.Date;

public class Chatting {
	/**
	 * String prefixes paired by name with the search-result, published-notify and bid/recommend
	 * record kinds below.
	 */
	public static final String SYS_INFO_PREFIX_SEARCH_RESULT = "SR:";

	public static final String SYS_INFO_PREFIX_PUBLISHED_NOTIFY = "PN:";

	public static final String SYS_INFO_PREFIX_BID_TO_DELEGATE_OR_RECOMMEND = "BR:";

	/**
	 * Identifier string paired by name with CHAT_RECORD_TYPE_USER_INPUT_TEXT.
	 */
	public static final String USER_INPUT_TEXT_IDENTIFIER = "UIT";

	/**
	 * Values stored in type; the six factories below each write a different one of these, 0
	 * through 5.
	 */
	public static final int CHAT_RECORD_TYPE_USER_INPUT = 0;// 语音语句类型
	public static final int CHAT_RECORD_TYPE_SYSTEM_FEEDBACK = 1;// 系统反馈类型
	public static final int CHAT_RECORD_TYPE_SEARCH_RESULT = 2;// 查询结果类型
	public static final int CHAT_RECORD_TYPE_PUBLISHED_NOTIFY = 3;// 供应求购推送类型
	public static final int CHAT_RECORD_TYPE_BID_TO_DELEGATE_OR_RECOMMEND = 4;// 批量报价和提交给代找属性
	public static final int CHAT_RECORD_TYPE_USER_INPUT_TEXT = 5;


	/**
	 * Boxed Integer fields so a kind that lacks a value can hold null, which the factories rely
	 * on.
	 */
	private Integer voiceSearchChatId;// 每次语音搜索生成的ID
	private Integer pulledMsgId;// 返回消息id
	private Integer type;// 记录类型
	private String text;// 文本内容
	private String voiceRecordDuration;// 语音时长
	private Date recordTime;// 记录时间
	/**
	 * Integer flag rather than boolean; the factories write 1 for user-input records and 0 for
	 * system ones.
	 */
	private Integer isAudioFileUploadFailed;// 语音上传失败
	private String voiceSearchInfo;// 记录搜索资讯

	public Chatting() {
	}

	/**
	 * Parameter order differs from field order: chat id, type, pulled message id, text, duration,
	 * time, upload flag, search info; swapping type and pulledMsgId compiles silently since both
	 * are Integer.
	 */
	public Chatting(Integer voiceSearchChatId, Integer type,
			Integer pulledMsgId, String text, String voiceRecordDuration,
			Date recordTime, Integer isAudioFileUploadFailed, String voiceSearchInfo) {
		this.voiceSearchChatId = voiceSearchChatId;
		this.type = type;
		this.pulledMsgId = pulledMsgId;
		this.text = text;
		this.voiceRecordDuration = voiceRecordDuration;
		this.recordTime = recordTime;
		this.isAudioFileUploadFailed = isAudioFileUploadFailed;
		this.voiceSearchInfo = voiceSearchInfo;
	}

	/**
	 * 语音输入语句记录
	 */
	public static Chatting createVoiceSearchChatUserInput(
			Integer voiceSearchChatId, String voiceRecordDuration,
			Date recordTime, String voiceSearchInfo) {

		// Spoken input carries no text and no pulled message id; the duration holds the recording
		// length and the upload flag starts at 1.
		return new Chatting(voiceSearchChatId,
				CHAT_RECORD_TYPE_USER_INPUT,
				null, null, voiceRecordDuration, recordTime, 1, voiceSearchInfo);
	}
	public static Chatting createVoiceSearchChatUserInputText(Integer voiceSearchChatId , String chatMessage, Date recordTime, String voiceSearchInfo){
		// Typed input stores the message as text, has no duration and also starts with the upload
		// flag at 1.
		return new Chatting(voiceSearchChatId, CHAT_RECORD_TYPE_USER_INPUT_TEXT, null, chatMessage, null, recordTime, 1, voiceSearchInfo);
	}

	/**
	 * 系统消息类
	 */
	public static Chatting createVoiceSearchChatSystemFeedback(Integer voiceSearchChatId,Integer pulledMsgId,String chatMessage, Date recordTime) {

		// System feedback keeps voiceSearchInfo null, unlike the other system-side kinds.
		return new Chatting(voiceSearchChatId,
				CHAT_RECORD_TYPE_SYSTEM_FEEDBACK,
				pulledMsgId, chatMessage, null, recordTime, 0, null);
	}

	/**
	 * 搜索结果
	 */
	public static Chatting createVoiceSearchChatSearchResult(Integer voiceSearchChatId,Integer pulledMsgId, String chatMessage,
			Date recordTime,String voiceSearchInfo) {

		// This factory and the two below differ only in the type they set; each stores the pulled
		// id, text and search info with the flag at 0.
		return new Chatting(
				voiceSearchChatId,
				CHAT_RECORD_TYPE_SEARCH_RESULT,
				pulledMsgId, chatMessage, null, recordTime, 0, voiceSearchInfo);
	}

	/**
	 * 供应求购推送
	 */
	public static Chatting createVoiceSearchChatPublishedNotification(Integer voiceSearchChatId,Integer pulledMsgId,String chatMessage,
			Date recordTime,String voiceSearchInfo) {

		return new Chatting(voiceSearchChatId,
				CHAT_RECORD_TYPE_PUBLISHED_NOTIFY,
				pulledMsgId, chatMessage, null, recordTime, 0, voiceSearchInfo);
	}

	/**
	 * 批量报价和提交给代找
	 */
	public static Chatting createVoiceSearchChatBidToDelegatedPurchase(Integer voiceSearchChatId, Integer pulledMsgId ,String chatMessage,
			Date recordTime, String voiceSearchInfo) {

		return new Chatting(voiceSearchChatId,
				CHAT_RECORD_TYPE_BID_TO_DELEGATE_OR_RECOMMEND,
				pulledMsgId, chatMessage, null, recordTime, 0, voiceSearchInfo);
	}

	public Integer getVoiceSearchChatId() {
		return voiceSearchChatId;
	}

	public void setVoiceSearchChatId(Integer voiceSearchChatId) {
		this.voiceSearchChatId = voiceSearchChatId;
	}

	public Integer getPulledMsgId() {
		return pulledMsgId;
	}

	public void setPulledMsgId(Integer pulledMsgId) {
		this.pulledMsgId = pulledMsgId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVoiceSearchInfo() {
		return voiceSearchInfo;
	}

	public void setVoiceVoiceSearchInfo(String voiceSearchInfo) {
		this.voiceSearchInfo = voiceSearchInfo;
	}

	public String getVoiceRecordDuration() {
		return voiceRecordDuration;
	}

	public void setVoiceRecordDuration(String voiceRecordDuration) {
		this.voiceRecordDuration = voiceRecordDuration;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public Integer getIsAudioFileUploadFailed() {
		return isAudioFileUploadFailed;
	}

	public void setIsAudioFileUploadFailed(Integer isAudioFileUploadFailed) {
		this.isAudioFileUploadFailed = isAudioFileUploadFailed;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds all eight fields with multiplier 31 starting from 1, a null field adding 0.
		// Records that are equal under equals therefore get the same hash.
		result = prime
				* result
				+ ((isAudioFileUploadFailed == null) ? 0
						: isAudioFileUploadFailed.hashCode());
		result = prime * result
				+ ((pulledMsgId == null) ? 0 : pulledMsgId.hashCode());
		result = prime * result
				+ ((recordTime == null) ? 0 : recordTime.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime
				* result
				+ ((voiceRecordDuration == null) ? 0 : voiceRecordDuration
						.hashCode());
		result = prime
				* result
				+ ((voiceSearchChatId == null) ? 0 : voiceSearchChatId
						.hashCode());
		result = prime * result
				+ ((voiceSearchInfo == null) ? 0 : voiceSearchInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof, so an instance of a subclass never equals a
		// plain Chatting.
		if (getClass() != obj.getClass())
			return false;
		Chatting other = (Chatting) obj;
		// Each field below is compared null-safely: both null matches, exactly one null fails, and
		// otherwise the field's own equals decides.
		if (isAudioFileUploadFailed == null) {
			if (other.isAudioFileUploadFailed != null)
				return false;
		} else if (!isAudioFileUploadFailed
				.equals(other.isAudioFileUploadFailed))
			return false;
		if (pulledMsgId == null) {
			if (other.pulledMsgId != null)
				return false;
		} else if (!pulledMsgId.equals(other.pulledMsgId))
			return false;
		// Date.equals compares the millisecond instant, so two dates built separately for the same
		// moment still match.
		if (recordTime == null) {
			if (other.recordTime != null)
				return false;
		} else if (!recordTime.equals(other.recordTime))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (voiceRecordDuration == null) {
			if (other.voiceRecordDuration != null)
				return false;
		} else if (!voiceRecordDuration.equals(other.voiceRecordDuration))
			return false;
		if (voiceSearchChatId == null) {
			if (other.voiceSearchChatId != null)
				return false;
		} else if (!voiceSearchChatId.equals(other.voiceSearchChatId))
			return false;
		if (voiceSearchInfo == null) {
			if (other.voiceSearchInfo != null)
				return false;
		} else if (!voiceSearchInfo.equals(other.voiceSearchInfo))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Lists every field, including nulls, which helps when logging records built by the
		// factories.
		return "Chatting [voiceSearchChatId=" + voiceSearchChatId
				+ ", pulledMsgId=" + pulledMsgId + ", type=" + type
				+ ", text=" + text + ", voiceRecordDuration="
				+ voiceRecordDuration + ", recordTime=" + recordTime
				+ ", isAudioFileUploadFailed=" + isAudioFileUploadFailed
				+ ", voiceSearchInfo=" + voiceSearchInfo + "]";
	}

}
