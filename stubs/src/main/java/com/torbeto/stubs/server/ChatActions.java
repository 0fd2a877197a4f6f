package com.torbeto.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbeto.stubs.server.CommandSocket.Call;
import com.torbeto.stubs.server.CommandSocket.Fail;
import com.torbeto.stubs.server.CommandSocket.Handler;

/**
 * Stands in for the company server's chat service: one-to-one and room messages (text and files)
 * delivered as chat events to every logged-in session of every member, the chat history paged forward
 * by event id, read/played marks with reader counts, recall, delete, room filters and the multiChat
 * rooms. Each chat event is {"id","event","data"}, as the client's ChatEventManager applies it.
 */
final class ChatActions {
	private static final long DAY = 86400000L;

	private ChatActions() {
	}

	static void register(Map<String, Handler> t) {
		t.put("chat.sendChatText", c -> send(c, false));
		t.put("chat.sendChatFile", c -> send(c, true));
		t.put("chat.getChatEventBeginTime", c -> {
			List<JSONObject> mine = visible(c, ev -> true);
			return mine.isEmpty() ? 0L : mine.get(0).getJSONObject("data").getLong("timestamp");
		});
		t.put("employee.calculateOldestChatEventId", c -> {
			long from = c.store.now() - c.num("days", 0) * DAY;
			for (JSONObject ev : visible(c, ev -> c.num("days", 0) > 0 && ev.getJSONObject("data").getLong("timestamp") >= from)) {
				return ev.getLong("id") - 1;
			}
			return lastId(c);
		});
		t.put("employee.updateOldestChatEventId", c -> {
			long id = c.num("oldestChatEventId", 0);
			c.me().put("oldestChatEventId", id == 0 ? lastId(c) : id);
			return c.me().getLong("oldestChatEventId");
		});
		Handler page = c -> {
			long after = c.num("lastChatEventId", 0);
			JSONArray out = new JSONArray();
			visible(c, ev -> ev.getLong("id") > after).stream().limit(c.num("pageSize", 20)).forEach(ev -> out.put(view(c, ev, c.session.empId())));
			return out;
		};
		t.put("chat.getOldChatEvent", page);
		t.put("chat.getOldChatEventLite", page);
		t.put("chat.getChatEventList", c -> views(c, ev -> Store.split(c.str("ids")).contains(ev.get("id").toString())));
		t.put("chat.makeChatEventRead", c -> mark(c, "readBy", "CHAT_EVENT_READ", Store.split(c.str("chatEventIds"))));
		t.put("chat.makeChatEventPlayed", c -> mark(c, "playedBy", "CHAT_EVENT_PLAYED", Store.split(c.str("chatEventIds"))));
		t.put("chat.getUnreadChatEvenIdList", c -> ids(c, ev -> ev.has("packetId") && ev.getLong("senderId") != c.session.empId()
				&& !by(ev, "readBy").has(key(c.session.empId())) && !ev.optBoolean("recalled")));
		t.put("chat.getPlayedChatEvenIdList", c -> ids(c, ev -> by(ev, "playedBy").optLong(key(c.session.empId())) > DirectoryActions.stamp(c)));
		t.put("chat.recallChatMsg", c -> {
			JSONObject ev = null;
			for (JSONObject e : visible(c, e -> c.str("packetId").equals(e.optString("packetId")) && e.getLong("senderId") == c.session.empId())) {
				ev = e;
			}
			if (ev == null) {
				throw new Fail(-1, "no message " + c.str("packetId") + " of yours");
			}
			int minutes = c.store.tenant.optJSONObject("functionInfo", new JSONObject()).optInt("recallDeadline", 0);
			if (minutes > 0 && c.store.now() - ev.getJSONObject("data").getLong("timestamp") > minutes * 60000L) {
				throw new Fail(-2, "the message is older than " + minutes + " minutes");
			}
			ev.put("recalled", true).put("recallTime", c.store.now());
			for (Object m : ev.getJSONArray("members")) {
				c.change(((Number) m).longValue(), "CHAT_MSG_RECALL", "UPD", ev.getString("packetId"), null, null);
			}
			return new JSONObject();
		});
		t.put("chat.getRecallInfoByTimeStamp", c -> {
			JSONArray out = new JSONArray();
			visible(c, ev -> ev.optLong("recallTime") > DirectoryActions.stamp(c))
					.forEach(ev -> out.put(new JSONObject().put("packetId", ev.getString("packetId"))));
			return out;
		});
		t.put("chat.deleteChatEvent", c -> hide(c, ev -> Store.split(c.str("chatEventIds")).contains(ev.get("id").toString())));
		t.put("chat.deleteChatEventByRoomJid", c -> hide(c, ev -> c.str("roomJid").equals(ev.getJSONObject("data").optString("chatRoomJid"))));
		t.put("chat.deleteChatEventByUserJid", c -> hide(c, ev -> !ev.getJSONObject("data").has("chatRoomJid")
				&& (c.str("userJid").equals(ev.getJSONObject("data").optString("toJid"))
						|| c.str("userJid").equals(ev.getJSONObject("data").optString("fromJid")))));
		t.put("chat.getChatMessageReaderInfoByTimeStamp", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject ev : visible(c, ev -> ev.getLong("senderId") == c.session.empId() && ev.optLong("readerChangeTime") > DirectoryActions.stamp(c))) {
				out.put(readers(c, ev));
			}
			return out;
		});
		t.put("chat.getReaderTime", c -> {
			JSONArray out = new JSONArray();
			long after = c.num("readLogId", 0);
			for (JSONObject ev : visible(c, ev -> c.str("packetId").equals(ev.optString("packetId")))) {
				for (Object o : ev.optJSONArray("readLog", new JSONArray())) {
					if (((JSONObject) o).getLong("id") > after && out.length() < c.num("pageSize", 300)) {
						out.put(o);
					}
				}
			}
			return out;
		});
		t.put("chat.getChatRoomFilterList", c -> c.me().optJSONArray("chatRoomFilters", new JSONArray()));

		// rooms
		t.put("multiChat.createChatRoom", c -> {
			Set<Long> members = new LinkedHashSet<>();
			members.add(c.session.empId());
			members.addAll(empIds(c, new JSONArray(c.parameter.optString("participantJids", "[]"))));
			long id = c.store.newId();
			JSONObject room = new JSONObject().put("chatRoomJid", "r" + id + "@conference." + c.store.tenant.getString("domain"))
					.put("subject", c.parameter.optString("subject")).put("ownerJid", c.session.jid()).put("createTime", c.store.now());
			room.put("memberJids", jidsOf(c, members)).put("lastUpdateTime", c.store.now());
			c.store.rooms.put(room.getString("chatRoomJid"), room);
			roomEvent(c, room, members, "notifyRoomUserAdded", "createChatRoomSucceed", jidsOf(c, members), true);
			return room;
		});
		t.put("multiChat.getOneRoomNew", c -> room(c));
		t.put("multiChat.getRoomMembersNew", c -> {
			JSONObject data = new JSONObject(room(c).toString()).put("forSync", c.parameter.opt("forSync"));
			c.pushes.add(new Object[] {c.session, new JSONObject().put("event", "chatEvent").put("data",
					new JSONObject().put("id", 0).put("event", "getRoomMembersSucceedNew").put("data", data))});
			return data;
		});
		t.put("multiChat.getRooms", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject room : c.store.rooms.values()) {
				if (room.getLong("lastUpdateTime") > DirectoryActions.stamp(c) && memberIds(c, room).contains(c.session.empId())) {
					out.put(room.getString("chatRoomJid"));
				}
			}
			return out;
		});
		t.put("multiChat.changeRoomSubject", c -> {
			JSONObject room = room(c);
			room.put("subject", c.str("subject")).put("lastUpdateTime", c.store.now());
			roomEvent(c, room, memberIds(c, room), "notifyRoomSubjectUpdated", "changeRoomSubjectSucceed", new JSONArray(), true);
			return room;
		});
		t.put("multiChat.exitRoom", c -> {
			JSONObject room = c.store.rooms.get(c.str("roomJid"));
			if (room == null || !memberIds(c, room).contains(c.session.empId())) {
				c.pushes.add(new Object[] {c.session, new JSONObject().put("event", "chatEvent").put("data", new JSONObject().put("id", 0)
						.put("event", "exitRoomNotExist").put("data", new JSONObject().put("chatRoomJid", c.str("roomJid"))))});
				throw new Fail(-1, "not a member of " + c.str("roomJid"));
			}
			Set<Long> before = memberIds(c, room);
			Set<Long> after = new LinkedHashSet<>(before);
			after.remove(c.session.empId());
			room.put("memberJids", jidsOf(c, after)).put("lastUpdateTime", c.store.now());
			roomEvent(c, room, before, "notifyRoomParticipantLeft", "exitRoomSucceed", new JSONArray().put(c.session.jid()), true);
			return room;
		});
		t.put("multiChat.inviteRoomParticipants", c -> {
			JSONObject room = room(c);
			Set<Long> before = memberIds(c, room);
			Set<Long> added = new LinkedHashSet<>(empIds(c, new JSONArray(c.parameter.optString("participantJids", "[]"))));
			added.removeAll(before);
			Set<Long> after = new LinkedHashSet<>(before);
			after.addAll(added);
			room.put("memberJids", jidsOf(c, after)).put("lastUpdateTime", c.store.now());
			JSONObject ev = roomEvent(c, room, after, "notifyRoomMemberAdded", "inviteRoomParticipantsSucceed", jidsOf(c, added), false);
			for (long id : added) {
				ev.getJSONObject("names").put(key(id), "notifyRoomUserAdded");
			}
			emit(c, ev);
			return room;
		});
	}

	/** chat.sendChatText / sendChatFile: stores one event and delivers it to every member's sessions. */
	private static Object send(Call c, boolean file) {
		String roomJid = c.parameter.optString("chatRoomJid", null);
		Set<Long> members = new LinkedHashSet<>();
		members.add(c.session.empId());
		String to;
		if (roomJid != null) {
			JSONObject room = room(c, roomJid);
			members.addAll(memberIds(c, room));
			to = roomJid;
		} else {
			to = c.str("receiverJid");
			JSONObject receiver = c.store.employeeByJid(to);
			if (receiver != null) {
				members.add(receiver.getLong("id"));
			} else if (c.store.find("socialCustomers", "account", to) == null) { // a channel customer gets it through the channel
				throw new Fail(-1, "no such receiver " + to);
			}
		}
		String packetId = c.str("packetId");
		for (JSONObject old : visible(c, ev -> packetId.equals(ev.optString("packetId")) && ev.getLong("senderId") == c.session.empId())) {
			return new JSONObject().put("chatEventId", old.getLong("id")); // a resend of a delivered message
		}
		int limit = c.store.tenant.optInt(file ? "fileUploadUpperLimit" : "textUploadUpperLimit", Integer.MAX_VALUE);
		if (file ? c.str("fileUrl").isBlank() || c.num("fileSize", 0) > limit : c.str("text").length() > limit) {
			throw new Fail(-3, file ? "no file URL, or the file is larger than " + limit : "the text is longer than " + limit);
		}
		long id = c.store.newId();
		JSONObject data = new JSONObject(c.parameter.toString());
		data.remove("receiverJid");
		data.put("chatEventId", id).put("fromJid", c.session.jid()).put("fromName", name(c.me())).put("toJid", to)
				.put("msgType", c.parameter.opt("msgType") == null && !file ? 0 : c.parameter.opt("msgType"))
				.put("timestamp", c.store.now());
		String kind = (roomJid != null ? "Room" : "") + (file ? "File" : "Text");
		JSONObject ev = new JSONObject().put("id", id).put("packetId", packetId).put("senderId", c.session.empId())
				.put("members", Store.toArray(new ArrayList<>(members))).put("data", data)
				.put("names", new JSONObject().put("*", "notify" + kind + "MsgReceived").put(key(c.session.empId()), "sync" + kind + "MsgSent"));
		c.store.chatEvents.add(ev);
		for (long m : members) {
			c.push(m, "chatEvent", view(c, ev, m), roomJid != null ? null : c.session); // rooms: the sender's session too (its chatEventId comes so)
		}
		return new JSONObject().put("chatEventId", id);
	}

	/**
	 * The call-log event of a finished call (what the client's call-record tab lists), to the
	 * record's employee only, in the number's room "__NUMBER__<siteId>@@<number>@phonenumber":
	 * msgType 223 answered inbound, 225 missed inbound, 221 outbound; text
	 * "<tag>_@@_<siteId>_@@_<number>_@@_<peer name, else number>"; props {start, answer?, end, contactRecordId}; duration =
	 * talk seconds. Outbound ones come already read.
	 */
	static void callLog(Call c, JSONObject r) {
		JSONObject emp = c.store.employee(r.getLong("employeeId"));
		if (emp == null) {
			return;
		}
		boolean in = !"OUTBOUND".equals(r.optString("direction"));
		boolean answered = r.has("answerTime");
		int type = !in ? 221 : answered ? 223 : 225;
		String tag = !in ? "[PHONE_TALKING_OUT]" : answered ? "[PHONE_TALKING_IN]" : "[PHONE_CANCEL_IN2]";
		String site = String.valueOf(r.optLong("siteId", emp.optLong("siteId", 1)));
		String number = r.optString("peerNumber");
		String name = r.optString("peerName", number).isBlank() ? number : r.optString("peerName", number);
		long id = c.store.newId();
		JSONObject props = new JSONObject().put("start", r.getLong("startTime")).put("end", r.getLong("endTime"))
				.put("contactRecordId", r.getLong("id"));
		if (answered) {
			props.put("answer", r.getLong("answerTime"));
		}
		JSONObject data = new JSONObject().put("chatEventId", id).put("packetId", "calllog-" + r.get("id"))
				.put("fromJid", "__NUMBER__" + site + "@@" + number + "@phonenumber").put("fromName", number)
				.put("toJid", emp.getString("jid")).put("msgType", type).put("text", tag + "_@@_" + site + "_@@_" + number + "_@@_" + name)
				.put("props", props.toString()).put("duration", answered ? (r.getLong("endTime") - r.getLong("answerTime")) / 1000 : 0)
				.put("timestamp", c.store.now());
		JSONObject ev = new JSONObject().put("id", id).put("packetId", data.getString("packetId")).put("senderId", 0)
				.put("members", new JSONArray().put(emp.getLong("id"))).put("data", data)
				.put("names", new JSONObject().put("*", "notifyTextMsgReceived"));
		if (!in) {
			by(ev, "readBy").put(key(emp.getLong("id")), c.store.now());
		}
		c.store.chatEvents.add(ev);
		emit(c, ev);
	}

	/**
	 * Console "customer": a customer of a messaging channel writes a text to the agent. The agent may
	 * answer for a day after it (the customer's expireTime): SOCIAL_CUSTOMER_CHANGED carries the
	 * session, CUSTOMER makes the client fetch the customer (its name) when it has none stored, and
	 * the text comes as a message from the customer's jid, its account.
	 */
	static String customerWrites(Call c, JSONObject emp, JSONObject cu, String text) {
		long empId = emp.getLong("id");
		cu.put("expireTime", c.store.now() + DAY).put("sessionClose", false).put("assigner", name(emp));
		c.store.touch(cu, false);
		JSONObject session = new JSONObject().put("customerAccount", cu.getString("account"));
		for (String k : new String[] {"expireTime", "sessionClose", "sessionId", "assigner", "level", "status", "nickName"}) {
			session.putOpt(k, cu.opt(k));
		}
		c.change(empId, "SOCIAL_CUSTOMER_CHANGED", "UPD", cu.get("id"), session, null);
		c.change(empId, "CUSTOMER", "UPD", cu.getString("account"), null, null);
		long id = c.store.newId();
		JSONObject data = new JSONObject().put("chatEventId", id).put("packetId", "customer-" + id).put("fromJid", cu.getString("account"))
				.put("fromName", cu.optString("nickName")).put("toJid", emp.getString("jid")).put("msgType", 0).put("text", text)
				.put("timestamp", c.store.now());
		JSONObject ev = new JSONObject().put("id", id).put("packetId", data.getString("packetId")).put("senderId", 0)
				.put("members", new JSONArray().put(empId)).put("data", data).put("names", new JSONObject().put("*", "notifyTextMsgReceived"));
		c.store.chatEvents.add(ev);
		emit(c, ev);
		return cu.optString("nickName") + " wrote to " + emp.getString("account") + "; answer until " + new java.util.Date(cu.getLong("expireTime"));
	}

	/** A stored room event (the name mine for the caller, other for the rest), delivered when send. */
	private static JSONObject roomEvent(Call c, JSONObject room, Set<Long> audience, String other, String mine, JSONArray changed,
			boolean send) {
		long id = c.store.newId();
		JSONObject data = new JSONObject(room.toString()).put("chatEventId", id).put("changedJids", changed).put("byJid", c.session.jid())
				.put("timestamp", c.store.now());
		if (c.parameter.has("requestId")) {
			data.put("requestId", c.parameter.get("requestId"));
		}
		JSONObject ev = new JSONObject().put("id", id).put("senderId", c.session.empId()).put("members", Store.toArray(new ArrayList<>(audience)))
				.put("data", data).put("names", new JSONObject().put("*", other).put(key(c.session.empId()), mine));
		c.store.chatEvents.add(ev);
		if (send) {
			emit(c, ev);
		}
		return ev;
	}

	private static void emit(Call c, JSONObject ev) {
		for (Object m : ev.getJSONArray("members")) {
			c.push(((Number) m).longValue(), "chatEvent", view(c, ev, ((Number) m).longValue()), null);
		}
	}

	/** The event as one member sees it: its name for the member, its read/played marks, the sender's reader count. */
	static JSONObject view(Call c, JSONObject ev, long empId) {
		JSONObject names = ev.getJSONObject("names");
		JSONObject data = new JSONObject(ev.getJSONObject("data").toString());
		if (ev.optBoolean("recalled")) {
			data.put("recalled", true);
		}
		if (ev.has("packetId")) {
			data.put("read", by(ev, "readBy").has(key(empId))).put("played", by(ev, "playedBy").has(key(empId)));
			if (ev.getLong("senderId") == empId && by(ev, "readBy").length() > 0) {
				JSONObject r = readers(c, ev);
				data.put("readerCount", r.getInt("readerCount")).put("readerList", r.getString("readerList"));
			}
		}
		return new JSONObject().put("id", ev.getLong("id")).put("event", names.optString(key(empId), names.getString("*"))).put("data", data);
	}

	private static String key(long empId) {
		return String.valueOf(empId);
	}

	/** The caller's events (member, not deleted by the caller) matching the filter, in id order. */
	static List<JSONObject> visible(Call c, Predicate<JSONObject> filter) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject ev : c.store.chatEvents) {
			if (Store.hasId(ev.getJSONArray("members"), c.session.empId()) && !Store.hasId(ev.optJSONArray("deletedFor"), c.session.empId())
					&& filter.test(ev)) {
				out.add(ev);
			}
		}
		return out;
	}

	private static JSONArray views(Call c, Predicate<JSONObject> filter) {
		JSONArray out = new JSONArray();
		visible(c, filter).forEach(ev -> out.put(view(c, ev, c.session.empId())));
		return out;
	}

	private static JSONArray ids(Call c, Predicate<JSONObject> filter) {
		JSONArray out = new JSONArray();
		visible(c, filter).forEach(ev -> out.put(ev.getLong("id")));
		return out;
	}

	private static long lastId(Call c) {
		return c.store.chatEvents.isEmpty() ? 0 : c.store.chatEvents.get(c.store.chatEvents.size() - 1).getLong("id");
	}

	/** {empId: time} of an event's read or played marks. */
	private static JSONObject by(JSONObject ev, String field) {
		if (!ev.has(field)) {
			ev.put(field, new JSONObject());
		}
		return ev.getJSONObject(field);
	}

	/** Read or played marks of the caller on messages of others; the sender learns the reader count. */
	private static Object mark(Call c, String field, String type, List<String> ids) {
		List<String> done = new ArrayList<>();
		for (JSONObject ev : visible(c, ev -> ids.contains(ev.get("id").toString()) && ev.has("packetId"))) {
			if (ev.getLong("senderId") == c.session.empId() || by(ev, field).has(key(c.session.empId()))) {
				continue;
			}
			long now = c.store.now();
			by(ev, field).put(key(c.session.empId()), now);
			done.add(ev.get("id").toString());
			if (field.equals("readBy")) {
				ev.put("readerChangeTime", now);
				ev.put("readLog", ev.optJSONArray("readLog", new JSONArray())
						.put(new JSONObject().put("id", c.store.newId()).put("readerEmployeeId", c.session.empId()).put("readerTime", now)));
				JSONObject r = readers(c, ev);
				c.change(ev.getLong("senderId"), "CHAT_READER_COUNT", "UPD", ev.getString("packetId"),
						new JSONObject().put("readerCount", r.getInt("readerCount")).put("readerList", r.getString("readerList")), null);
			}
		}
		if (!done.isEmpty()) {
			c.change(c.session.empId(), type, "UPD", String.join(",", done), null, null);
		}
		return new JSONObject();
	}

	private static JSONObject readers(Call c, JSONObject ev) {
		JSONArray jids = new JSONArray();
		for (String id : by(ev, "readBy").keySet()) {
			JSONObject e = c.store.employee(Long.parseLong(id));
			jids.put(e == null ? id : e.getString("jid"));
		}
		return new JSONObject().put("packetId", ev.getString("packetId")).put("readerCount", jids.length()).put("readerList", jids.toString());
	}

	/** Deletes events for the caller only; its other sessions get deleteChatEvent for each. */
	private static Object hide(Call c, Predicate<JSONObject> filter) {
		for (JSONObject ev : visible(c, filter)) {
			ev.put("deletedFor", ev.optJSONArray("deletedFor", new JSONArray()).put(c.session.empId()));
			c.push(c.session.empId(), "chatEvent", new JSONObject().put("id", ev.getLong("id")).put("event", "deleteChatEvent")
					.put("data", new JSONObject().put("chatEventId", ev.getLong("id"))), c.session);
		}
		return new JSONObject();
	}

	private static JSONObject room(Call c) {
		return room(c, c.parameter.has("roomJid") ? c.str("roomJid") : c.str("chatRoomJid"));
	}

	/** A room the caller is a member of, or Fail. */
	private static JSONObject room(Call c, String jid) {
		JSONObject room = c.store.rooms.get(jid);
		if (room == null || !memberIds(c, room).contains(c.session.empId())) {
			throw new Fail(-1, "not a member of " + jid);
		}
		return room;
	}

	static Set<Long> memberIds(Call c, JSONObject room) {
		return new LinkedHashSet<>(empIds(c, room.getJSONArray("memberJids")));
	}

	private static List<Long> empIds(Call c, JSONArray jids) {
		List<Long> out = new ArrayList<>();
		for (Object jid : jids) {
			JSONObject e = c.store.employeeByJid(String.valueOf(jid));
			if (e != null) {
				out.add(e.getLong("id"));
			}
		}
		return out;
	}

	private static JSONArray jidsOf(Call c, Set<Long> ids) {
		JSONArray out = new JSONArray();
		for (long id : ids) {
			out.put(c.store.employee(id).getString("jid"));
		}
		return out;
	}

	static String name(JSONObject emp) {
		return (emp.optString("surName") + " " + emp.optString("givenName")).trim();
	}
}
