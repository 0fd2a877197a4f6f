package com.torbeto.ezuc.bean.web;

/**
 * A static conference (meet-me) room; chatRoomId is the jid of the chat room bound to it.
 */
public class LiteConferenceRoom {
	private long id;
	private String roomNo;
	private String name;
	private String chatRoomId;
	private boolean locked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
