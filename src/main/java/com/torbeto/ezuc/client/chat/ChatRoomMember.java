/*
 * Plain mutable holder for one chat room participant: jid, admin status, conference-bridge
 * presence, user number and mute state, an action resource id, kick and mute flags, a linked
 * contact and a title. Setters store values as given, with no checks.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.bean.LiteContact;

public class ChatRoomMember implements ChatRoomItem {

	private String jid;
	private boolean isAdmin = false;// 表示是否是管理员
	private boolean isMeetmeOn = false;// 表示是否是在会议桥上。
	private String meetmeUserNo;// 会议桥上的userNo;
	private boolean meetmeIsMute = false;// 表示在Meetme上面的是否被静音。

	/**
	 * Stays -1 until setActionResId is called.
	 */
	private int actionResId = -1;
	/**
	 * These two flags start false and are only changed through their setters.
	 */
	private boolean kickFlag;
	private boolean muteFlag;

	/**
	 * Stored as set and may be null until setContact is called.
	 */
	private LiteContact contact;
	private String title;

	public String getJid() {
		return jid;
	}

	public void setJid(String _jid) {
		this.jid = _jid;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean _isAdmin) {
		this.isAdmin = _isAdmin;
	}

	public boolean isMeetmeOn() {
		return isMeetmeOn;
	}

	public void setMeetmeOn(boolean _isMeetmeOn) {
		this.isMeetmeOn = _isMeetmeOn;
	}

	public String getMeetmeUserNo() {
		return meetmeUserNo;
	}

	public void setMeetmeUserNo(String _meetmeUserNo) {
		this.meetmeUserNo = _meetmeUserNo;
	}

	public boolean isMeetmeIsMute() {
		return meetmeIsMute;
	}

	public void setMeetmeIsMute(boolean _meetmeIsMute) {
		this.meetmeIsMute = _meetmeIsMute;
	}

	public int getActionResId() {
		return actionResId;
	}

	public void setActionResId(int actionResId) {
		this.actionResId = actionResId;
	}

	public boolean isKickFlag() {
		return kickFlag;
	}

	public void setKickFlag(boolean kickFlag) {
		this.kickFlag = kickFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMuteFlag() {
		return muteFlag;
	}

	public void setMuteFlag(boolean muteFlag) {
		this.muteFlag = muteFlag;
	}

	public LiteContact getContact() {
		return contact;
	}

	public void setContact(LiteContact contact) {
		this.contact = contact;
	}

}
