package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conference (meet-me) rooms (UCDBConf) and who is in them now. Rooms come from
 * meetme.listAllStaticConferenceRoom {"conferenceRoomList":[room]} (the whole list),
 * meetme.getOneConferenceRoom and conferenceRoom.findDynamicConfRoom (one room object); room
 * fields are LiteConferenceRoom's. The users of a room come from meetme.listUserWs {"roomId",
 * "userList":[{userNo, name, jid, empId, muted, talking}]} and change with the meetMe
 * join/leave/mute pushes; they are kept in memory only.
 */
public class MeetmeManager {
	private static final Map<Long, Map<String, JSONObject>> roomUsers = new ConcurrentHashMap<Long, Map<String, JSONObject>>();

	public static void updateMeetMeList(Context ctx, JSONObject dataObj) {
		if (dataObj == null) {
			return;
		}
		JSONArray list = dataObj.optJSONArray("conferenceRoomList");
		if (list == null) {
			return;
		}
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < list.length(); i++) {
			LiteConferenceRoom room = saveRoom(ctx, list.getJSONObject(i));
			if (room != null) {
				ids.add(room.getId());
			}
		}
		for (LiteConferenceRoom room : UCDBConf.getConfRoomList(ctx)) {
			if (!ids.contains(room.getId())) {
				UCDBConf.deleteConfRoom(ctx, room.getId());
			}
		}
		BroadcastUtil.sendMeetmeListChangedEvent(ctx);
	}

	public static void updateOneMeetMe(Context ctx, JSONObject roomObj) {
		LiteConferenceRoom room = saveRoom(ctx, roomObj);
		if (room != null) {
			BroadcastUtil.sendMeetmeChangedEvent(ctx, room.getId(), room.getChatRoomId());
		}
	}

	private static LiteConferenceRoom saveRoom(Context ctx, JSONObject obj) {
		if (obj == null || !obj.has("id")) {
			return null;
		}
		try {
			LiteConferenceRoom room = new Gson().fromJson(obj.toString(), LiteConferenceRoom.class);
			if (UCDBConf.existConfRoom(ctx, room.getId())) {
				UCDBConf.updateConfRoom(ctx, room);
			} else {
				UCDBConf.addConfRoom(ctx, room);
			}
			return room;
		} catch (Exception e) {
			Log.e(MeetmeManager.class.getSimpleName(), "bad conference room " + obj, e);
			return null;
		}
	}

	public static LiteConferenceRoom getMeetme(Context ctx, Long roomId) {
		return roomId == null ? null : UCDBConf.getConfRoom(ctx, roomId);
	}

	/**
	 * Removes the room; with a chat room jid its chat room goes too.
	 */
	public static void deleteConfRoomById(Context ctx, long roomId, String chatRoomJid) {
		UCDBConf.deleteConfRoom(ctx, roomId);
		roomUsers.remove(roomId);
		if (chatRoomJid != null) {
			ChatRoomManager.selfLeaveConfRoom(ctx, chatRoomJid, false);
		}
		BroadcastUtil.sendMeetmeListChangedEvent(ctx);
	}

	public static void updateMeetMeUserList(Context ctx, JSONObject dataObj) {
		if (dataObj == null || !dataObj.has("roomId")) {
			return;
		}
		long roomId = dataObj.optLong("roomId");
		Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
		JSONArray list = dataObj.optJSONArray("userList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			users.put(u.optString("userNo"), u);
		}
		roomUsers.put(roomId, users);
		BroadcastUtil.sendMeetmeUserListChangedEvent(ctx, roomId);
	}

	/**
	 * The users now in the room (copies), empty when none are known.
	 */
	public static List<JSONObject> getMeetmeUserList(long roomId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Map<String, JSONObject> users = roomUsers.get(roomId);
		if (users != null) {
			for (JSONObject u : users.values()) {
				list.add(new JSONObject(u.toString()));
			}
		}
		return list;
	}

	/**
	 * A meetMe push {meetMe: room id (text), userNo, ...}: join adds or replaces the user, leave
	 * removes it, mute sets its "muted". Returns the room id, or null for a push without one.
	 */
	public static Long applyUserEvent(JSONObject push, String kind) {
		if (push == null || !push.has("meetMe")) {
			return null;
		}
		long roomId = Long.parseLong(push.getString("meetMe").trim());
		Map<String, JSONObject> users = roomUsers.computeIfAbsent(roomId, k -> new ConcurrentHashMap<String, JSONObject>());
		String userNo = push.optString("userNo");
		if ("join".equals(kind)) {
			users.put(userNo, push);
		} else if ("leave".equals(kind)) {
			users.remove(userNo);
		} else {
			JSONObject u = users.get(userNo);
			if (u == null) {
				users.put(userNo, u = push);
			}
			u.put("muted", push.optBoolean("muted", push.optBoolean("mute", true)));
		}
		return roomId;
	}
}
