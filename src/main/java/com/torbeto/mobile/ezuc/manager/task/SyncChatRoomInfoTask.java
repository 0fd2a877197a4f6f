package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;

/**
 * The full room sync: every stored group or conference room is fetched again
 * (multiChat.getOneRoomNew, skipping those the history sync already fetched), then the rooms
 * changed on the server since the saved time (multiChat.getRooms).
 */
public class SyncChatRoomInfoTask extends UCTask {

	public SyncChatRoomInfoTask(Context context) {
		super(context);
	}

	@Override
	protected void doTask() {
		WebAgent agent = WebAgent.getInstance();
		for (ChatRoomInfo room : UCDBChatRoom.getChatRoomList(context)) {
			if (room.getType() == ChatroomType.MULTI.ordinal() || room.getType() == ChatroomType.CONFERENCE.ordinal()) {
				agent.getOneRoomSync(room.getChatRoomId());
			}
		}
		agent.getRoomsForUpdate();
	}
}
