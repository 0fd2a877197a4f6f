package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.manager.ChatEventManager;

import org.json.JSONObject;

/**
 * Applies multiChat.getOneRoomNew: the room object {chatRoomJid, subject, ownerJid, memberJids}
 * updates the room and its members (a room the user is no longer in is removed). The pending
 * room refetch mark is cleared.
 */
public class UpdateSingleChatRoomInfoTask extends UCTask {
	private final JSONObject dataObj;
	private final JSONObject paraObj;

	public UpdateSingleChatRoomInfoTask(Context context, JSONObject dataObj, JSONObject paraObj) {
		super(context);
		this.dataObj = dataObj;
		this.paraObj = paraObj;
	}

	@Override
	protected void doTask() {
		String roomJid = paraObj != null ? paraObj.optString("roomJid", null) : null;
		if (dataObj != null && dataObj.has("chatRoomJid")) {
			ChatEventManager.applyRoomInfo(context, dataObj);
			roomJid = dataObj.getString("chatRoomJid");
		}
		if (roomJid != null) {
			UCDBRemoteMark.deleteRemoteMark(context, UCDBRemoteMark.TYPE_SYNC_CHAT_ROOM, roomJid);
		}
	}
}
