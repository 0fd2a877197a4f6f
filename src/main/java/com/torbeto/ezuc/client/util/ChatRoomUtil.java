package com.torbeto.ezuc.client.util;

import java.util.HashMap;
import java.util.List;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Helpers for chat rooms.
 */
public class ChatRoomUtil {
	/** Most member names put into a room title made from its members. */
	private static final int MAX_TITLE_NAMES = 5;
	/** The subject the server gives the room of a three-way call; shown translated. */
	private static final String THREE_WAY_CALLING_SUBJECT = "i18n.three.way.calling";

	private ChatRoomUtil() {
	}

	/**
	 * The title of a room in a list: its subject (the three-way-call subject translated; other
	 * server i18n keys count as no subject), or else the names of its members other than the
	 * user, joined by ", " ("..." after MAX_TITLE_NAMES). Every participant found as a contact
	 * is put into contactsMap (jid to contact) for the caller's later use.
	 */
	public static String getChatRoomTitleForList(Context ctx, ChatRoomInfo roomInfo, List<String> participantJids,
			HashMap<String, LiteContact> contactsMap) {
		String myJid = PreferencesUtil.getUserJid(ctx);
		StringBuilder names = new StringBuilder();
		int named = 0;
		if (participantJids != null) {
			for (String jid : participantJids) {
				LiteContact contact = ContactManager.getContact(ctx, jid);
				if (contact == null) {
					continue;
				}
				if (contactsMap != null) {
					contactsMap.put(jid, contact);
				}
				if (jid.equalsIgnoreCase(myJid)) {
					continue;
				}
				if (named < MAX_TITLE_NAMES) {
					if (named > 0) {
						names.append(", ");
					}
					names.append(ContactManager.getContactFullName(contact));
				} else if (named == MAX_TITLE_NAMES) {
					names.append(", ...");
				}
				named++;
			}
		}
		String subject = roomInfo != null ? roomInfo.getSubject() : null;
		if (THREE_WAY_CALLING_SUBJECT.equalsIgnoreCase(subject)) {
			return I18NUtil.getString("call_type_three_way_calling");
		}
		if (ChatRoomManager.validateName(subject)) {
			return subject;
		}
		if (named == 0) {
			return I18NUtil.getString("chatroom_title_no_member");
		}
		return names.toString();
	}
}
