package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.util.simulate.Intent;

/**
 * One open chat room view on the right of the chats tab. ContactHistoryFramePanel routes the
 * CHAT_MSG_* broadcasts of the open room to these methods.
 */
public interface IChatroom {
	String getChatroomID();

	ChatroomType getChatroomType();

	/**
	 * Shows the room (intent carries ROOM_INIT on the first show); loads its messages.
	 */
	void onShow(Intent intent);

	void onClose();

	/**
	 * Reloads the messages from the local store and marks the received ones read.
	 */
	void loadNewMessage(boolean selfSendOut);

	void playMessage(String packetId);

	void readedByMessage(String packetId);

	void recallMessage(String packetId);

	void deleteMessage(String packetId);

	void updateActionMap();

	void updateFileUploadProgress(Intent intent);

	void updateMessageStatus(Intent intent);

	void updateMessageContent(Intent intent);

	void checkAllDate();

	void checkAllPhoneData();

	void onPhoneStatusChanged();
}
