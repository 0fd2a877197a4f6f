package com.torbeto.ezuc.client.chat.roomimpl;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.mobile.ezuc.db.UCDBConf;

import javax.swing.JPanel;

/**
 * The chat of a meet-me conference room: a room of several users named after the conference
 * room; its members come and go with the conference (no invite or rename here).
 */
public class ConferenceChatroom extends MultiUserChatroom {
	private static final long serialVersionUID = 1L;

	public ConferenceChatroom(String roomJid, JPanel parentPanel) {
		super(roomJid, parentPanel);
		btnInvite.setVisible(false);
		btnRename.setVisible(false);
	}

	@Override
	public ChatroomType getChatroomType() {
		return ChatroomType.CONFERENCE;
	}

	@Override
	protected void updateTitle() {
		super.updateTitle();
		if (memberModel == null) {
			return;
		}
		LiteConferenceRoom conf = UCDBConf.getConfRoomByChatRoomId(ctx(), roomJid);
		if (conf != null && conf.getName() != null) {
			lblTitle.setText(conf.getName() + (conf.getRoomNo() != null ? " (" + conf.getRoomNo() + ")" : ""));
		}
	}
}
