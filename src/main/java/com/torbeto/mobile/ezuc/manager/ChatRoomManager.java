package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.FileBean;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MsgBean;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

/**
 * The local chat store: rooms (UCDBChatRoom) and their messages (UCDBMessage), the unread
 * counts, the rows of outgoing messages and of call recordings, recall, and starting a call to a
 * contact or room. Room type is ChatroomType's ordinal: a chat-room jid is MULTI, a conference
 * jid CONFERENCE, a customer jid WECHAT, any other jid SINGLE. A message from others is unread
 * until read; "R" is the status of a recalled message.
 */
public class ChatRoomManager {
	public static final String STATUS_RECALLED = "R";
	/** Message types that belong to the call-record tab rather than the chats. */
	public static final int[] CALL_MSG_TYPES = { 12, 13, 221, 222, 223, 225, 1005, 1006 };
	private static final AtomicLong requestSeq = new AtomicLong();
	private static final String RESOURCE = "desktop_" + UUID.randomUUID().toString().substring(0, 8);

	// ---------------------------------------------------------------- rooms

	/**
	 * This program's resource name, sent with the login and kept for the session.
	 */
	public static String getResource() {
		return RESOURCE;
	}

	/**
	 * A new id for a request whose answer comes back as a chat event (multiChat.createChatRoom).
	 */
	public static String getRequestId(Context ctx) {
		return PreferencesUtil.getUserResource(ctx) + "_" + System.currentTimeMillis() + "_" + requestSeq.incrementAndGet();
	}

	static int roomType(String jid) {
		if (JidUtil.isChatJid(jid)) {
			return ChatroomType.MULTI.ordinal();
		} else if (JidUtil.isConfJid(jid)) {
			return ChatroomType.CONFERENCE.ordinal();
		} else if (JidUtil.isCustomerJid(jid)) {
			return ChatroomType.WECHAT.ordinal();
		}
		return ChatroomType.SINGLE.ordinal();
	}

	/**
	 * Makes sure a room row exists for jid. A new 1:1 room has the other user as its only member;
	 * a new group room is asked for at the server when fetchRoomInfo is set. Returns the room, or
	 * null when jid is blank or the room is missing and create is false.
	 */
	public static ChatRoomInfo checkAndGenerateChatRoomData(Context ctx, String jid, String subject, boolean create,
			boolean fetchRoomInfo) {
		if (TextUtils.isBlank(jid)) {
			return null;
		}
		ChatRoomInfo room = UCDBChatRoom.getChatRoom(ctx, jid);
		if (room == null && create) {
			room = new ChatRoomInfo();
			room.setChatRoomId(jid);
			room.setSubject(subject);
			room.setType(roomType(jid));
			room.setLastMsgTime(System.currentTimeMillis());
			UCDBChatRoom.addChatRoom(ctx, room);
			if (room.getType() == ChatroomType.SINGLE.ordinal() || room.getType() == ChatroomType.WECHAT.ordinal()) {
				UCDBChatRoom.setChatRoomParticipants(ctx, jid, Collections.singletonList(jid));
			} else if (fetchRoomInfo) {
				WebAgent.getInstance().getOneRoomSync(jid);
			}
		} else if (room != null && subject != null && !subject.equals(room.getSubject())) {
			room.setSubject(subject);
			UCDBChatRoom.updateChatRoom(ctx, room);
		}
		return room;
	}

	public static ChatRoomInfo getChatRoom(Context ctx, String jid) {
		return UCDBChatRoom.getChatRoom(ctx, jid);
	}

	/**
	 * The room of a conference just joined (conferenceRoom.joinChatRoom) is created locally and
	 * its members fetched.
	 */
	public static void createRoomForSelfJoin(Context ctx, String chatRoomId, long time, boolean notify) {
		if (TextUtils.isBlank(chatRoomId)) {
			return;
		}
		ChatRoomInfo room = checkAndGenerateChatRoomData(ctx, chatRoomId, null, true, true);
		if (room != null && room.getLastMsgTime() < time) {
			room.setLastMsgTime(time);
			UCDBChatRoom.updateChatRoom(ctx, room);
		}
		BroadcastUtil.sendChatRoomJoinOKEvent(ctx, chatRoomId);
		if (notify) {
			BroadcastUtil.sendContactHistoryChangedEvent(ctx);
		}
	}

	/**
	 * The user is out of the room: its row, members and messages go. With notifyServer the
	 * server is told too (multiChat.exitRoom).
	 */
	public static void selfLeaveConfRoom(Context ctx, String chatRoomJid, boolean notifyServer) {
		if (TextUtils.isBlank(chatRoomJid)) {
			return;
		}
		if (notifyServer) {
			WebAgent.getInstance().exitRoom(chatRoomJid);
		}
		UCDBMessage.deleteMsgByChatRoomId(ctx, chatRoomJid);
		UCDBChatRoom.deleteChatRoom(ctx, chatRoomJid);
		BroadcastUtil.sendChatRoomRemovedEvent(ctx, chatRoomJid);
		BroadcastUtil.sendContactHistoryChangedEvent(ctx);
	}

	/**
	 * A room subject worth showing: not blank and not an i18n key of the server.
	 */
	public static boolean validateName(String subject) {
		return TextUtils.isNotBlank(subject) && !subject.trim().startsWith("i18n.");
	}

	static void touchRoom(Context ctx, String roomJid, long time) {
		ChatRoomInfo room = checkAndGenerateChatRoomData(ctx, roomJid, null, true, true);
		if (room != null && time > room.getLastMsgTime()) {
			room.setLastMsgTime(time);
			UCDBChatRoom.updateChatRoom(ctx, room);
		}
	}

	// ---------------------------------------------------------------- outgoing messages

	/**
	 * Stores the row of a text the user sends (status "N" until sent).
	 */
	public static void newOutChatMsg(Context ctx, String roomJid, MsgBean bean) {
		bean.setServerTime(System.currentTimeMillis());
		touchRoom(ctx, roomJid, bean.getServerTime());
		UCDBMessage.addMessage(ctx, bean);
	}

	/**
	 * Stores the row of a file the user sends ("UPLOADING" or "N").
	 */
	public static void newChatFile(Context ctx, String roomJid, FileBean bean) {
		bean.setServerTime(System.currentTimeMillis());
		touchRoom(ctx, roomJid, bean.getServerTime());
		UCDBMessage.addMessage(ctx, bean);
	}

	/**
	 * Messages still "N" or "UPLOADING" from an earlier run can no longer be sent: they are
	 * marked failed at start.
	 */
	public static void markSendinMsgAsError(Context ctx) {
		UCDBMessage.markSendingMsgAsError(ctx);
	}

	/**
	 * The sender took the message back: its text and file are dropped and its status becomes
	 * STATUS_RECALLED. Unknown packet ids are ignored.
	 */
	public static void recallMsg(Context ctx, String packetId) {
		Message msg = UCDBMessage.getMessageByPacketId(ctx, packetId);
		if (msg == null) {
			return;
		}
		msg.setStatus(STATUS_RECALLED);
		msg.setContent(null);
		msg.setFileContent(null);
		msg.setFileDownloadURL(null);
		msg.setRead(true);
		UCDBMessage.updateMessage(ctx, msg);
	}

	public static void markMsgAsPlayed(Context ctx, Message msg) {
		if (msg == null) {
			return;
		}
		msg.setPlayed(true);
		msg.setRead(true);
		UCDBMessage.updateMessage(ctx, msg);
		if (msg.getChatEventId() > 0) {
			WebAgent.getInstance().markChatEventAsPlayed(msg.getChatEventId());
		}
		BroadcastUtil.sendMsgPlayedEvent(ctx, msg.getPacketId());
	}

	// ---------------------------------------------------------------- unread counts

	/**
	 * Unread chat messages from others in every room, call-record messages excepted.
	 */
	public static int getNoReadMsgCount(Context ctx) {
		String myJid = PreferencesUtil.getUserJid(ctx);
		return UCDBMessage.countAllNotReadMsg(ctx, myJid) - getNoReadCallCount(ctx);
	}

	/**
	 * Unread call-record messages (missed calls, voice messages, recordings).
	 */
	public static int getNoReadCallCount(Context ctx) {
		String myJid = PreferencesUtil.getUserJid(ctx);
		return UCDBMessage.countNotReadMsgByTypes(ctx, myJid, CALL_MSG_TYPES);
	}

	// ---------------------------------------------------------------- call recordings

	/**
	 * The jid of the call-record room of a bare number.
	 */
	static String numberJid(String site, String number) {
		return UCMobileConstants.MSG_NUMBER_PREFIX + (site == null ? "" : site) + UCMobileConstants.MSG_NUMBER_SPLITTER
				+ number + UCMobileConstants.PHONE_NUMBER_SUFFIX;
	}

	private static String newRecordMsg(Context ctx, String roomJid, String fromJid, String toJid, long duration,
			String number, long time, boolean read, boolean played, int msgType, JSONObject props, boolean notify) {
		MsgBean msg = new MsgBean();
		msg.setPacketId(UUID.randomUUID().toString().replace("-", ""));
		msg.setChatEventId(-1L);
		msg.setSyncEventId(-1L);
		msg.setChatRoomId(roomJid);
		msg.setStatus("S");
		msg.setFromJid(fromJid);
		msg.setToJid(toJid);
		msg.setMsgType(msgType);
		msg.setDuration(duration);
		msg.setRead(read);
		msg.setPlayed(played);
		msg.setPhoneNumber(number);
		msg.setServerTime(time);
		msg.setProps(props != null ? props.toString() : null);
		touchRoom(ctx, roomJid, time);
		UCDBMessage.addMessage(ctx, msg);
		if (notify) {
			BroadcastUtil.sendContactHistoryChangedEvent(ctx);
			BroadcastUtil.sendMsgChangedEvent(ctx, roomJid);
		}
		return msg.getPacketId();
	}

	/**
	 * Recording of an incoming call from a bare number; returns the new row's packet id.
	 */
	public static String newInboundNumRecordMsg(Context ctx, long duration, String number, String site, long time,
			boolean read, boolean played, int msgType, JSONObject props, boolean notify) {
		String roomJid = numberJid(site, number);
		return newRecordMsg(ctx, roomJid, roomJid, PreferencesUtil.getUserJid(ctx), duration, number, time, read,
				played, msgType, props, notify);
	}

	/**
	 * Recording of an incoming call from a contact (jid), stored in the contact's room.
	 */
	public static String newInboundRecordMsg(Context ctx, long duration, String number, String name, String jid,
			String roomJid, long time, boolean read, boolean played, int msgType, JSONObject props, boolean notify) {
		return newRecordMsg(ctx, roomJid, jid, PreferencesUtil.getUserJid(ctx), duration, number, time, read, played,
				msgType, props, notify);
	}

	/**
	 * Recording of a call the user made to a bare number.
	 */
	public static String newOutboundNumRecordMsg(Context ctx, long duration, String site, String number,
			boolean outboundTrunk, long time, boolean played, int msgType, JSONObject props, boolean notify) {
		String roomJid = numberJid(site, number);
		return newRecordMsg(ctx, roomJid, PreferencesUtil.getUserJid(ctx), roomJid, duration, number, time, true,
				played, msgType, props, notify);
	}

	/**
	 * Recording of a call the user made to a contact (jid).
	 */
	public static String newOutboundRecordMsg(Context ctx, long duration, String number, String name, String jid,
			String roomJid, long time, boolean played, int msgType, JSONObject props, boolean notify) {
		return newRecordMsg(ctx, roomJid, PreferencesUtil.getUserJid(ctx), jid, duration, number, time, true, played,
				msgType, props, notify);
	}

	/**
	 * The icon file of a call-record tag such as "[PHONE_TALKING]".
	 */
	public static String getPhoneIconPath(String tag) {
		String name = tag == null ? "" : tag.replace("[", "").replace("]", "").toLowerCase();
		return "/images/" + name + ".png";
	}

	// ---------------------------------------------------------------- dial out

	/**
	 * Calls the contact or room of jid. A room's number is found by PhoneAgent; an employee with
	 * several extensions gets a menu at the anchor to choose one. Nothing happens without the
	 * phone licence or when the contact has no extension.
	 */
	public static void startDialOut(final JComponent anchor, final String jid) {
		final Context ctx = UCChatClient.context;
		if (TextUtils.isBlank(jid) || !PreferencesUtil.hasPhoneCallLicense(ctx)) {
			return;
		}
		final PhoneLineInfo info = new PhoneLineInfo();
		info.setJid(jid);
		if (JidUtil.isChatConfJid(jid)) {
			ChatRoomInfo room = getChatRoom(ctx, jid);
			info.setType(JidUtil.isConfJid(jid) ? 5 : 4);
			info.setName1(room != null && validateName(room.getSubject()) ? room.getSubject()
					: I18NUtil.getString("chatroom_label"));
			PhoneAgent.getInstance().findChatRoomNumThenDial(info, jid);
			return;
		}
		LiteContact contact = ContactManager.getContact(ctx, jid);
		if (contact == null) {
			Log.w(ChatRoomManager.class.getSimpleName(), "startDialOut: unknown jid " + jid);
			return;
		}
		info.setType(JidUtil.isLocationJid(jid) ? 2 : 1);
		info.setEmpId(contact.getId());
		info.setName1(ContactManager.getNonEnglishName(contact));
		info.setName2(ContactManager.getFullEnglishName(contact));
		final List<String> numbers = new ArrayList<String>();
		if (contact.getExtList() != null) {
			numbers.addAll(contact.getExtList());
		}
		if (numbers.isEmpty() && TextUtils.isNotBlank(contact.getExt())) {
			numbers.add(contact.getExt());
		}
		if (numbers.isEmpty()) {
			return;
		}
		if (numbers.size() == 1 || anchor == null) {
			dial(numbers.get(0), info);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JPopupMenu menu = new JPopupMenu();
			for (final String number : numbers) {
				JMenuItem item = new JMenuItem(number);
				item.addActionListener(e -> dial(number, info));
				menu.add(item);
			}
			menu.show(anchor, 0, anchor.getHeight());
		});
	}

	private static void dial(String number, PhoneLineInfo info) {
		info.setNumber(number);
		PhoneAgent.getInstance().call(number, info);
	}
}
