package com.torbeto.ezuc.client.chat.roomimpl;

import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;

import javax.swing.JPanel;

/**
 * A chat with a customer of a messaging channel. The channel lets the agent answer only until the
 * customer's expiry time; updateExpireTime (every 30 s from ContactHistoryFramePanel) shows the
 * time left and closes the input when it has passed.
 */
public class WechatChatroom extends Chatroom {
	private static final long serialVersionUID = 1L;

	public WechatChatroom(String roomJid, JPanel parentPanel) {
		super(roomJid, parentPanel);
		btnCall.setVisible(false);
		updateExpireTime();
	}

	@Override
	public ChatroomType getChatroomType() {
		return ChatroomType.WECHAT;
	}

	@Override
	protected void updateTitle() {
		LiteCustomer customer = UCDBCustomer.getCustomer(ctx(), roomJid);
		lblTitle.setText(customer != null && customer.getNickName() != null ? customer.getNickName() : roomJid);
		btnCall.setVisible(false);
	}

	/**
	 * Milliseconds left to answer; 0 when expired, -1 when the customer has no expiry time.
	 */
	public long getTimeLeft() {
		LiteCustomer customer = UCDBCustomer.getCustomer(ctx(), roomJid);
		if (customer == null || customer.getExpireTime() <= 0) {
			return -1;
		}
		return Math.max(0, customer.getExpireTime() - System.currentTimeMillis());
	}

	@Override
	protected boolean canSend() {
		return getTimeLeft() != 0;
	}

	public void updateExpireTime() {
		long left = getTimeLeft();
		if (left < 0) {
			lblStatus.setText("");
		} else if (left == 0) {
			lblStatus.setText(I18NUtil.getString("wechat_label_expired"));
		} else {
			long minutes = (left + 59999) / 60000;
			lblStatus.setText(String.format(I18NUtil.getString("wechat_label_expire_in"), minutes / 60, minutes % 60));
		}
		boolean open = left != 0;
		messageInput.setEnabled(open);
		btnSend.setEnabled(open);
		btnFile.setEnabled(open);
	}
}
