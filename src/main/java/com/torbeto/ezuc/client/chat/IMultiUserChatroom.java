package com.torbeto.ezuc.client.chat;

/**
 * A room with several members (chat room or conference room): its subject and members can change.
 */
public interface IMultiUserChatroom extends IChatroom {
	/**
	 * Reads the room's subject and members again from the local store.
	 */
	void updateRoom();
}
