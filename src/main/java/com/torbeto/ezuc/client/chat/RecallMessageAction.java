package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Takes back a message the user sent (chat.recallChatMsg). The server tells the other members
 * (dataChange CHAT_MSG_RECALL) but not this session, so the message is marked recalled here as
 * soon as the request is out; a refusal of the server only shows a toast.
 */
public class RecallMessageAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private final DeleteService service;
	private final String packetId;

	public RecallMessageAction(DeleteService service, String packetId) {
		super(I18NUtil.getString("chat_btn_recall"));
		this.service = service;
		this.packetId = packetId;
	}

	/**
	 * Only the user's own sent message, not yet recalled, within the recall deadline (minutes,
	 * PreferencesUtil.getMsgRecallDeadline, as the server's functionInfo.recallDeadline; 0 or less =
	 * no limit).
	 */
	public static boolean canRecall(Message msg) {
		Context ctx = UCChatClient.context;
		if (msg == null || msg.getChatEventId() <= 0 || ChatRoomManager.STATUS_RECALLED.equals(msg.getStatus())) {
			return false;
		}
		if (msg.getFromJid() == null || !msg.getFromJid().equalsIgnoreCase(PreferencesUtil.getUserJid(ctx))) {
			return false;
		}
		int deadline = PreferencesUtil.getMsgRecallDeadline(ctx);
		return deadline <= 0 || System.currentTimeMillis() - msg.getServerTime() <= deadline * 60000L;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Context ctx = UCChatClient.context;
		Message msg = service.getMessageByPacketId(packetId);
		if (!canRecall(msg)) {
			ToastUtil.show(ctx, I18NUtil.getString("recall_msg_failed"), 20);
			return;
		}
		if (!WebAgent.getInstance().recallChatMessage(packetId)) {
			ToastUtil.show(ctx, I18NUtil.getString("recall_msg_failed"), 20);
			return;
		}
		ChatRoomManager.recallMsg(ctx, packetId);
		BroadcastUtil.sendMsgRecalledEvent(ctx, packetId);
		BroadcastUtil.sendContactHistoryChangedEvent(ctx);
	}
}
