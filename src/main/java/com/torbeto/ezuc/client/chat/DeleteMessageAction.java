package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Deletes one message for this user only: the local row goes at once, the server is told
 * (chat.deleteChatEvent) with a remote mark (type 8) that stays until it answers, so a delete made
 * offline is sent again later. An upload still running is cancelled.
 */
public class DeleteMessageAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/** Remote mark type of a chat event to delete on the server (see deleteChatEventByEventIdsResult). */
	static final int REMOTE_MARK_DELETE_CHAT_EVENT = 8;
	private final DeleteService service;
	private final String packetId;

	public DeleteMessageAction(DeleteService service, String packetId) {
		super(I18NUtil.getString("common_btn_delete"));
		this.service = service;
		this.packetId = packetId;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Context ctx = UCChatClient.context;
		Message msg = service.getMessageByPacketId(packetId);
		if (msg == null) {
			return;
		}
		if ("UPLOADING".equals(msg.getStatus())) {
			WebAgent.getInstance().cancelUploading(packetId);
		}
		if (msg.getChatEventId() > 0) {
			UCDBRemoteMark.addRemoteMark(ctx, REMOTE_MARK_DELETE_CHAT_EVENT, msg.getChatEventId());
			WebAgent.getInstance().deleteChatEvent(msg.getChatEventId());
		}
		UCDBMessage.deleteMsgByPacketId(ctx, packetId);
		service.cleanMsgUI(packetId);
		BroadcastUtil.sendContactHistoryChangedEvent(ctx);
	}
}
