package com.torbeto.mobile.ezuc.util;

import org.apache.commons.lang3.StringUtils;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;

/**
 * Builds the pop-up text of a stored message.
 */
public class PopupMsgUtil {

	/**
	 * Title: the subject of a chat or conference room, else the name of the customer or contact, else
	 * the jid. In a room the text starts with the sender's name and ": ". The text is the
	 * message's content, or its file name when it has no content. Null when no message with this
	 * packet id is stored.
	 */
	public static PopupMsg convertPopupMsg(Context ctx, String jid, String packetId) {
		Message msg = UCDBMessage.getMessageByPacketId(ctx, packetId);
		if (msg == null)
			return null;
		String content = StringUtils.isNotBlank(msg.getContent()) ? msg.getContent()
				: StringUtils.defaultString(msg.getFileName());
		String title = jid;
		if (JidUtil.isChatConfJid(jid)) {
			ChatRoomInfo room = ChatRoomManager.getChatRoom(ctx, jid);
			if (room != null && StringUtils.isNotBlank(room.getSubject()))
				title = room.getSubject();
			content = getName(ctx, msg.getFromJid()) + ": " + content;
		} else {
			title = getName(ctx, jid);
		}
		return new PopupMsg(title, content);
	}

	/**
	 * The name of a customer (its nickname) or of a contact (the full name), else the jid.
	 */
	public static String getName(Context ctx, String jid) {
		if (JidUtil.isCustomerJid(jid)) {
			LiteCustomer customer = UCDBCustomer.getCustomer(ctx, jid);
			return customer != null && StringUtils.isNotBlank(customer.getNickName()) ? customer.getNickName() : jid;
		}
		LiteContact contact = ContactManager.getContact(ctx, jid);
		if (contact != null) {
			String name = ContactManager.getContactFullName(contact);
			if (StringUtils.isNotBlank(name))
				return name;
		}
		return jid;
	}
}
