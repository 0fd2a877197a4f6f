package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.bean.ReaderCountBean;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.ChatEventConsts;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.task.ChatEventDownloadController;
import com.torbeto.mobile.ezuc.manager.task.FetchEmpTaskController;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies chat events (live pushes and history pages) to the local store. An event is
 * {"id": chatEventId, "event": ChatEventConsts name, "data": {packetId, fromJid, toJid,
 * chatRoomJid (rooms), msgType, text | fileName, fileSize, fileUrl, thumbnail, timestamp, ...}}.
 * Messages of others are stored unread (unless data.read says otherwise); the user's own messages
 * (sync*Sent, also from other sessions) are stored read, or complete the row already written when
 * it was sent here. Room events keep the room row and its members. The newest event id applied
 * is kept as the last chat event id, where the next login's catch-up starts; the next history
 * page starts after the last history event applied.
 * Live events announce themselves; history events are announced once at the end of the sync.
 * A history event without text or file (the lite event log) is stored lazy; its details are
 * asked for on ChatEventDownloadController and applied by processChatEventDetails.
 */
public class ChatEventManager {
	/** data.msgType of a plain text in the server's events. */
	public static final int MSG_TYPE_TEXT = 0;
	/** Id of the last history event applied: the next history page starts after it. */
	private static volatile long lastHistoryEventId = -1;

	public static long getLastHistoryEventId() {
		return lastHistoryEventId;
	}

	/** Lazy rows whose details (chat.getChatEventList) are still to be asked for. */
	private static final Set<Long> pendingDetails = ConcurrentHashMap.newKeySet();

	private static void requestDetails() {
		Set<Long> ids = new HashSet<Long>(pendingDetails);
		pendingDetails.removeAll(ids);
		if (!ids.isEmpty()) {
			WebAgent.getInstance().getOldChatEventDetailsByEventIds(ids);
		}
	}

	public static void processChatEventLocal(Context ctx, JSONObject eventObj, boolean isHistory,
			Map<String, ReaderCountBean> readerCountMap) {
		apply(ctx, eventObj, isHistory, readerCountMap, isHistory);
	}

	private static void apply(Context ctx, JSONObject eventObj, boolean isHistory,
			Map<String, ReaderCountBean> readerCountMap, boolean historyPage) {
		if (eventObj == null) {
			return;
		}
		try {
			String event = eventObj.optString("event");
			JSONObject data = eventObj.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
			}
			long eventId = eventObj.optLong("id", data.optLong("chatEventId", -1));
			switch (event) {
			case ChatEventConsts.NOTIFY_MSG_RECEIVED:
			case ChatEventConsts.NOTIFY_FILE_RECEIVED:
				receiveMessage(ctx, eventId, data, data.optString("fromJid"), false, isHistory, readerCountMap);
				break;
			case ChatEventConsts.NOTIFY_ROOM_TEXT_MSG_RECEIVED:
			case ChatEventConsts.NOTIFY_ROOM_FILE_MSG_RECEIVED:
				receiveMessage(ctx, eventId, data, data.optString("chatRoomJid"), false, isHistory, readerCountMap);
				break;
			case ChatEventConsts.SYNC_TEXT_MSG_SENT:
			case ChatEventConsts.SYNC_FILE_MSG_SENT:
				receiveMessage(ctx, eventId, data, data.optString("toJid"), true, isHistory, readerCountMap);
				break;
			case ChatEventConsts.SYNC_ROOM_TEXT_MSG_SENT:
			case ChatEventConsts.SYNC_ROOM_FILE_MSG_SENT:
				receiveMessage(ctx, eventId, data, data.optString("chatRoomJid"), true, isHistory, readerCountMap);
				break;
			case ChatEventConsts.CREATE_CHATROOM_SUCCEED:
			case ChatEventConsts.NOTIFY_ROOM_USER_ADDED:
			case ChatEventConsts.NOTIFY_ROOM_MEMBER_ADDED:
			case ChatEventConsts.INVITE_ROOM_PARTICIPANTS_SUCCEED:
			case ChatEventConsts.REMOVE_ROOM_MEMBERS_SUCCEED:
			case ChatEventConsts.NOTIFY_ROOM_MEMBERS_REMOVED:
			case ChatEventConsts.NOTIFY_ROOM_USER_REMOVED:
			case ChatEventConsts.NOTIFY_ROOM_PARTICIPANT_JOINED:
			case ChatEventConsts.NOTIFY_ROOM_PARTICIPANT_LEFT:
			case ChatEventConsts.NOTIFY_ROOM_SUBJECT_UPDATED:
			case ChatEventConsts.CHANGE_ROOM_SUBJECT_SUCCESS:
			case ChatEventConsts.GET_ROOM_MEMBERS_SUCCEED_NEW:
				roomChanged(ctx, event, data, isHistory);
				break;
			case ChatEventConsts.EXIT_ROOM_SUCCEED:
			case ChatEventConsts.EXIT_ROOM_NOT_EXIST:
				ChatRoomManager.selfLeaveConfRoom(ctx, data.optString("chatRoomJid"), false);
				break;
			case ChatEventConsts.CREATE_CHATROOM_FAILED:
				BroadcastUtil.sendChatRoomCreateFailedEvent(ctx, data.optString("chatRoomJid", null));
				break;
			case ChatEventConsts.EXIT_CHATROOM_FAILED:
				BroadcastUtil.sendChatRoomExitFailedEvent(ctx, data.optString("chatRoomJid", null),
						data.optString("errorMsg", null));
				break;
			case ChatEventConsts.DELETE_CHAT_EVENT:
				UCDBMessage.deleteMsgByChatEventId(ctx, eventId);
				if (!isHistory) {
					BroadcastUtil.sendMsgChangedEvent(ctx);
				}
				break;
			default:
				Log.d(ChatEventManager.class.getSimpleName(), "chat event not applied: " + event);
			}
			if (historyPage && eventId > 0) {
				lastHistoryEventId = eventId;
			}
			if (eventId > PreferencesUtil.getLastChatEventId(ctx)) {
				PreferencesUtil.setLastChatEventId(ctx, eventId);
			}
		} catch (Exception e) {
			Log.e(ChatEventManager.class.getSimpleName(), "bad chat event " + eventObj + ": " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * An event of chat.getChatEventList: the full form of a message stored lazily (or not yet).
	 */
	public static void processChatEventDetails(Context ctx, JSONObject eventObj) {
		apply(ctx, eventObj, true, null, false);
		JSONObject data = eventObj.optJSONObject("data");
		if (data != null && data.has("packetId")) {
			BroadcastUtil.sendMsgChangedEventByPacketId(ctx, roomOf(eventObj.optString("event"), data),
					data.getString("packetId"));
		}
	}

	private static String roomOf(String event, JSONObject data) {
		if (data.has("chatRoomJid")) {
			return data.optString("chatRoomJid");
		}
		return event.startsWith("sync") ? data.optString("toJid") : data.optString("fromJid");
	}

	private static void receiveMessage(Context ctx, long eventId, JSONObject data, String roomJid, boolean mine,
			boolean isHistory, Map<String, ReaderCountBean> readerCountMap) {
		String packetId = data.optString("packetId", null);
		if (TextUtils.isBlank(roomJid) || packetId == null) {
			return;
		}
		long time = data.optLong("timestamp", System.currentTimeMillis());
		Message msg = UCDBMessage.getMessageByPacketId(ctx, packetId);
		boolean isNew = msg == null;
		if (isNew) {
			msg = new Message();
			msg.setPacketId(packetId);
			msg.setChatRoomId(roomJid);
			msg.setRead(mine || data.optBoolean("read", false));
			msg.setPlayed(mine || data.optBoolean("played", false));
		}
		msg.setChatEventId(eventId);
		msg.setSyncEventId(eventId);
		msg.setStatus("S");
		msg.setFromJid(data.optString("fromJid", mine ? PreferencesUtil.getUserJid(ctx) : null));
		msg.setToJid(data.optString("toJid", roomJid));
		Object type = data.opt("msgType");
		msg.setMsgType(type instanceof Number ? ((Number) type).intValue() : MSG_TYPE_TEXT);
		msg.setServerTime(time);
		// a lite history event carries no text or file: its details are fetched in the background
		boolean lite = isHistory && !data.has("text") && !data.has("fileName");
		msg.setLazy(lite && (isNew || msg.isLazy()));
		if (msg.isLazy()) {
			pendingDetails.add(eventId);
			ChatEventDownloadController.getInstance().addJob(ChatEventManager::requestDetails);
		}
		if (data.has("text")) {
			msg.setContent(data.optString("text"));
		}
		if (data.has("duration")) {
			msg.setDuration(data.optLong("duration"));
		}
		if (data.has("title")) {
			msg.setTitle(data.optString("title"));
		}
		if (data.has("props")) {
			msg.setProps(String.valueOf(data.get("props")));
		}
		if (data.has("fileName")) {
			msg.setFileName(data.optString("fileName"));
			msg.setFileSize(data.optLong("fileSize"));
			msg.setFileDownloadURL(data.optString("fileUrl", null));
			msg.setFileContent(data.optString("thumbnail", msg.getFileContent()));
			msg.setMimeType(data.optString("mimeType", msg.getMimeType()));
		}
		if (data.has("readerCount")) {
			ReaderCountBean bean = new ReaderCountBean();
			bean.setPacketId(packetId);
			bean.setReadCount(data.optInt("readerCount"));
			bean.setReaderList(data.optString("readerList", null));
			if (readerCountMap != null) {
				readerCountMap.put(packetId, bean);
			}
			msg.setReadCount(bean.getReadCount());
			msg.setReaderList(bean.getReaderList());
		}
		ChatRoomManager.touchRoom(ctx, roomJid, time);
		if (isNew) {
			UCDBMessage.addMessage(ctx, msg);
		} else {
			UCDBMessage.updateMessage(ctx, msg);
		}
		if (!mine && msg.getFromJid() != null && ContactManager.getContact(ctx, msg.getFromJid()) == null
				&& !isHistory) {
			final String fromJid = msg.getFromJid();
			FetchEmpTaskController.getInstance().addJob(
					() -> WebAgent.getInstance().queryEmployeeListByJids(Collections.singleton(fromJid)));
		}
		if (!isHistory) {
			BroadcastUtil.sendMsgChangedEvent(ctx, roomJid);
			BroadcastUtil.sendContactHistoryChangedEvent(ctx);
			if (mine) {
				BroadcastUtil.sendMsgStatusChangedEvent(ctx, roomJid, packetId, "S", null);
			} else if (isNew && !msg.isRead()) {
				BroadcastUtil.sendNotificationPopupEvent(ctx, roomJid, packetId);
				BroadcastUtil.sendStatusBarUpdateEvent(ctx);
			}
		}
	}

	/**
	 * A room object of multiChat.getOneRoomNew: room row and members as for a room event.
	 */
	public static void applyRoomInfo(Context ctx, JSONObject room) {
		roomChanged(ctx, ChatEventConsts.GET_ROOM_MEMBERS_SUCCEED_NEW, room, false);
	}

	private static void roomChanged(Context ctx, String event, JSONObject data, boolean isHistory) {
		String roomJid = data.optString("chatRoomJid", null);
		if (roomJid == null) {
			return;
		}
		String myJid = PreferencesUtil.getUserJid(ctx);
		JSONArray members = data.optJSONArray("memberJids");
		if (members != null) {
			List<String> jids = new ArrayList<String>();
			for (int i = 0; i < members.length(); i++) {
				jids.add(members.getString(i));
			}
			if (myJid != null && !jids.contains(myJid)) {
				// the user is no longer a member
				ChatRoomManager.selfLeaveConfRoom(ctx, roomJid, false);
				return;
			}
			ChatRoomManager.checkAndGenerateChatRoomData(ctx, roomJid, null, true, false);
			UCDBChatRoom.setChatRoomParticipants(ctx, roomJid, jids);
		} else {
			ChatRoomManager.checkAndGenerateChatRoomData(ctx, roomJid, null, true, false);
		}
		ChatRoomInfo room = UCDBChatRoom.getChatRoom(ctx, roomJid);
		if (room != null) {
			if (data.has("subject")) {
				room.setSubject(data.optString("subject", null));
			}
			if (data.has("ownerJid")) {
				room.setSubjectOwnerId(data.optString("ownerJid", null));
			}
			room.setLastMsgTime(Math.max(room.getLastMsgTime(), data.optLong("timestamp", 0)));
			UCDBChatRoom.updateChatRoom(ctx, room);
		}
		WebAgent.getInstance().reportOneRoomInfoGot(roomJid);
		if (isHistory) {
			return;
		}
		if (ChatEventConsts.CREATE_CHATROOM_SUCCEED.equals(event)) {
			BroadcastUtil.sendChatRoomCreateSucceedEvent(ctx, roomJid, data.optString("requestId", null));
		}
		BroadcastUtil.sendParticipantChangedEvent(ctx, roomJid);
		BroadcastUtil.sendChatRoomInfoUpdateEvent(ctx, roomJid);
		BroadcastUtil.sendContactHistoryChangedEvent(ctx);
	}
}
