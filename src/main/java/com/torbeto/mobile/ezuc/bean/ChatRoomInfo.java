/*
 * Mutable description of one chat room: its id, subject and subject owner, a numeric type, an
 * error message, the time of its last message, and an on-top flag.
 */
package com.torbeto.mobile.ezuc.bean;

public class ChatRoomInfo {
	private String chatRoomId;
	private String subject;
	private String subjectOwnerId;
	/**
	 * Plain int with no allowed values defined in this class; it defaults to 0 until setType is
	 * called.
	 */
	private int type;
	private String errorMsg;

	/**
	 * Defaults to 0 until set; no unit is fixed here.
	 */
	private long lastMsgTime;

	private boolean isOnTop;

	public boolean isOnTop() {
		return isOnTop;
	}

	/**
	 * The boolean field is named isOnTop, so its accessors are isOnTop and setOnTop.
	 */
	public void setOnTop(boolean isOnTop) {
		this.isOnTop = isOnTop;
	}

	public String getSubjectOwnerId() {
		return subjectOwnerId;
	}

	public void setSubjectOwnerId(String subjectOwnerId) {
		this.subjectOwnerId = subjectOwnerId;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	@Override
	public String toString() {
		// The on-top flag is left out of this text, so two rooms that differ only in that flag
		// print the same string.
		return "ChatRoomInfo [chatRoomId=" + chatRoomId + ", subject=" + subject + ", subjectOwnerId=" + subjectOwnerId
				+ ", type=" + type + ", errorMsg=" + errorMsg + ", lastMsgTime=" + lastMsgTime + "]";
	}

}
