package com.torbeto.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbeto.stubs.server.CommandSocket.Call;
import com.torbeto.stubs.server.CommandSocket.Fail;
import com.torbeto.stubs.server.CommandSocket.Handler;
import com.torbeto.stubs.server.CommandSocket.Session;

/**
 * Stands in for the company server's PBX side: server call features (blacklists, recent-call check,
 * two-step transfer, three-way calling, conference invitation, park), meet-me and conference rooms
 * with their meetMe* pushes, the SIP account, free seating, and AI assistance,
 * whose subtitles and summary are a scripted stand-in for a speech service: the data file's aiScript
 * and aiSummary, pushed while it is on for a line.
 * Calls exist only as the server knows them: rung from the console (ring).
 */
final class CallActions {

	private CallActions() {
	}

	static void register(Map<String, Handler> t) {
		t.put("phone.addPhoneNumToOutboundBlackList", CallActions::blackList);
		t.put("phone.checkRecentCallRecords", c -> {
			String number = digits(c.str("phoneNum"));
			if (number.isEmpty()) {
				throw new Fail(-2, "the number is empty");
			}
			JSONObject d = new JSONObject();
			for (JSONObject b : c.store.list("blackList")) {
				if (b.optBoolean("outbound") && digits(b.optString("phoneNum")).equals(number)) {
					d.put("blackList", b);
				}
			}
			JSONArray recent = new JSONArray();
			long since = c.store.now() - c.store.tenant.optLong("recentCallDays", 30) * 86400000L;
			for (JSONObject r : c.store.list("contactRecords")) {
				if (digits(r.optString("peerNumber")).equals(number) && r.optLong("startTime") >= since) {
					JSONObject agent = c.store.employee(r.optLong("employeeId"));
					long answered = r.optLong("answerTime", 0);
					recent.put(new JSONObject().put("startTime", r.optLong("startTime")).put("empName", agent == null ? "" : ChatActions.name(agent))
							.put("callResult", r.optInt("result")).put("duration", answered > 0 && r.has("endTime")
									? String.valueOf((r.getLong("endTime") - answered) / 1000) : "0"));
				}
			}
			return d.put("contactRecordSize", recent.length()).put("contactRecordList", recent);
		});
		t.put("phone.makeTwoStepTransfer", c -> {
			JSONObject one = call(c, c.str("sipCallId1"));
			JSONObject two = call(c, c.str("sipCallId2"));
			if (c.str("sipCallId1").equals(c.str("sipCallId2"))) {
				throw new Fail(-2, "the two calls are the same");
			}
			endCall(c, one);
			endCall(c, two);
			return new JSONObject();
		});
		t.put("phone.makeThreeWayCalling", c -> {
			List<JSONObject> invited = new ArrayList<>();
			for (String jid : Store.split(c.str("jids"))) {
				JSONObject e = c.store.employeeByJid(jid);
				if (e != null && e.getLong("id") != c.session.empId()) {
					invited.add(e);
				}
			}
			if (invited.isEmpty()) {
				throw new Fail(-2, "nobody to call");
			}
			String chat = c.parameter.optString("chatRoomId", "");
			JSONObject room = dynamicRoom(c, chat.isEmpty() ? "r" + c.store.newId() + "@conference." + c.store.tenant.getString("domain") : chat,
					c.parameter.optString("name", "Three-way call"));
			for (JSONObject e : invited) {
				c.change(e.getLong("id"), "THREE_WAY_CALLING", "INS", room.get("id"), roomInfo(c, room), null);
			}
			return new JSONObject();
		});
		t.put("phone.makeInviteConference", c -> {
			JSONObject chat = c.store.rooms.get(c.str("chatRoomId"));
			if (chat == null || !ChatActions.memberIds(c, chat).contains(c.session.empId())) {
				throw new Fail(-1, "not a member of " + c.str("chatRoomId"));
			}
			JSONObject room = dynamicRoom(c, c.str("chatRoomId"), chat.optString("subject"));
			for (long id : ChatActions.memberIds(c, chat)) {
				if (id != c.session.empId()) {
					c.change(id, "INVITE_CONFERENCE", "INS", room.get("id"), roomInfo(c, room), null);
				}
			}
			return new JSONObject();
		});
		t.put("phone.parkCall", c -> {
			String sipCallId = c.str("sipCallId1");
			JSONObject call = call(c, sipCallId);
			int space = 700 + (int) (c.store.newId() % 20);
			c.change(c.session.empId(), "CALL_PARKED", "INS", sipCallId, new JSONObject()
					.put("deviceId", c.session.values.getOrDefault("loginSip", c.me().optJSONObject("sip", new JSONObject()).optString("userName")))
					.put("callerIdNum", call == null ? "" : call.optString("peerNumber")).put("callerIdName", call == null ? "" : call.optString("peerName"))
					.put("parkingSpace", String.valueOf(space)), null);
			endCall(c, call);
			return new JSONObject().put("parkingSpace", String.valueOf(space));
		});

		// the softphone account
		t.put("employee.getSipAccount", c -> { // the account at the PBX of the site asked for, one of the employee's
			long siteId = c.num("siteId", -1);
			JSONObject site = Store.hasId(c.me().optJSONArray("siteIds"), siteId) ? c.store.find("sites", "id", siteId) : null;
			if (site == null) {
				throw new Fail(-2, "site " + c.parameter.opt("siteId") + " is not yours");
			}
			JSONObject sip = c.me().optJSONObject("sip");
			if (sip == null) {
				throw new Fail(-1, "no SIP account");
			}
			return new JSONObject(sip.toString()).put("server", site.optString("serverIp", sip.optString("server")))
					.put("externalIp", site.optString("externalIp", sip.optString("externalIp")));
		});

		// meet-me rooms
		t.put("meetme.listAllStaticConferenceRoom", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject r : c.store.list("conferenceRooms")) {
				if (r.optBoolean("static") && !r.optBoolean("deleted")) {
					out.put(roomView(r));
				}
			}
			return new JSONObject().put("conferenceRoomList", out);
		});
		t.put("meetme.getOneConferenceRoom", c -> roomView(room(c)));
		t.put("meetme.listUserWs", c -> new JSONObject().put("roomId", room(c).get("id")).put("userList", users(room(c))));
		t.put("meetme.lock", c -> lock(c, true));
		t.put("meetme.unLock", c -> lock(c, false));
		t.put("meetme.muteUser", c -> mute(c, c.str("userNo"), true));
		t.put("meetme.unMuteUser", c -> mute(c, c.str("userNo"), false));
		t.put("meetme.kickUser", c -> kick(c, room(c), c.str("userNo")));
		t.put("conferenceRoom.findDynamicConfRoom", c -> new JSONObject().put("conferenceRoom",
				roomView(dynamicRoom(c, c.str("chatRoomId"), c.parameter.optString("name")))));
		t.put("conferenceRoom.joinConference", c -> {
			JSONObject room = dynamicRoom(c, c.str("chatRoomId"), c.parameter.optString("name"));
			if (room.optBoolean("locked")) {
				throw new Fail(-1, "the room is locked");
			}
			JSONObject user = new JSONObject().put("userNo", String.valueOf(c.store.newId())).put("employeeId", c.session.empId())
					.put("jid", c.session.jid()).put("name", ChatActions.name(c.me())).put("number", c.me().optString("ext"))
					.put("role", c.parameter.optString("role")).put("muted", false).put("joinTime", c.store.now());
			room.put("users", users(room).put(user));
			meetMe(c, "meetMeJoin", new JSONObject(user.toString()).put("meetMe", room.get("id").toString()));
			return new JSONObject();
		});

		// free seating
		t.put("device.fetchFreeSeatingList", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject seat : c.store.list("freeSeats")) {
				JSONObject by = c.store.employee(seat.optLong("occupiedBy", -1));
				out.put(new JSONObject().put("deviceId", seat.optString("ext")).put("name", seat.optString("name"))
						.put("ext", seat.optString("ext")).put("siteId", seat.optLong("siteId")).put("occupied", by != null)
						.put("occupiedByName", by == null ? "" : ChatActions.name(by)).put("mine", by != null && by.getLong("id") == c.session.empId()));
			}
			return new JSONObject().put("freeSeatingList", out);
		});
		t.put("device.requestFreeSeating", c -> {
			JSONObject seat = c.store.find("freeSeats", "ext", c.str("deviceId"));
			if (seat == null) {
				throw new Fail(-2, "no free seat " + c.str("deviceId"));
			}
			if (seat.has("occupiedBy") && seat.getLong("occupiedBy") != c.session.empId()) {
				throw new Fail(-1, "the seat is taken");
			}
			release(c);
			seat.put("occupiedBy", c.session.empId());
			c.change(c.session.empId(), "DEVICE_INFO", "UPD", c.session.empId(), null, null);
			return new JSONObject();
		});
		t.put("device.cancelFreeSeating", c -> {
			if (!release(c)) {
				throw new Fail(-1, "no seat taken");
			}
			c.change(c.session.empId(), "DEVICE_INFO", "UPD", c.session.empId(), null, null);
			return new JSONObject();
		});

		// AI assistance for a line
		t.put("ai.requestAiAssistance", c -> {
			if (c.store.find("aiAgents", "id", c.num("aiAgentId", -1)) == null) {
				throw new Fail(-1, "no AI agent " + c.parameter.opt("aiAgentId"));
			}
			String key = "ai-line-" + c.num("line", 0);
			if (c.session.values.containsKey(key)) {
				throw new Fail(-2, "AI assistance is already on for line " + c.num("line", 0));
			}
			c.session.values.put(key, aiScript(c, c.num("line", 0)));
			return new JSONObject();
		});
		t.put("ai.cancelAiAssistance", c -> {
			Object job = c.session.values.remove("ai-line-" + c.num("line", 0));
			if (job == null) {
				throw new Fail(-1, "AI assistance is off for line " + c.num("line", 0));
			}
			((ScheduledFuture<?>) job).cancel(false);
			return new JSONObject();
		});
	}

	/**
	 * A call for an agent (console "ring"): the agent goes to RING with the customer found by the
	 * caller's number, and gets the call's attributes (AGENT_RINGING_ATTRIBUTE_CHANGED).
	 */
	static String ring(Call c, JSONObject emp, String ani, String dnis, String campaign) {
		JSONObject a = CentreActions.agentOf(emp);
		if (!"READY".equals(a.getString("agentState"))) {
			return emp.getString("account") + " is " + a.getString("agentState") + ", not READY";
		}
		JSONObject call = newCall(c, emp, ani, "", "INBOUND");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject cu : c.store.list("customers")) {
			if (!cu.optBoolean("deleted") && CentreActions.matches(cu, 2, ani)) {
				found.add(cu);
			}
		}
		List<String> pids = new ArrayList<>();
		found.forEach(cu -> pids.add(cu.get("id").toString()));
		JSONObject att = new JSONObject().put("SIP_CALL_ID", call.getString("sipCallId")).put("CALL_ID", call.getString("callId"))
				.put("ANI", ani).put("DNIS", dnis).put("DIRECTION", "INBOUND").put("STARTTIME", String.valueOf(call.getLong("startTime")))
				.put("LINK_ID", call.getString("callId")).put("CMATCH_TYPE", "ANI").put("CSIZE", String.valueOf(found.size()))
				.put("PIDS", String.join(",", pids)).put("INBOUND_RULE_INFO", dnis);
		JSONObject extra = new JSONObject().put("CAGENT_NAME", ChatActions.name(emp));
		if (found.size() == 1) {
			att.put("CID", pids.get(0));
			extra.put("CDETAIL", CentreActions.detail(found.get(0)));
		}
		if (!campaign.isBlank()) {
			extra.put("CAMP_REQ_ID", "camp-" + call.getString("callId")).put("CAMP_REQ_NAME", campaign).put("CAMP_REQ_INFO_1", campaign);
		}
		CentreActions.setState(c, emp, "RING", null, null);
		c.change(emp.getLong("id"), "AGENT_RINGING_ATTRIBUTE_CHANGED", "UPD", emp.getLong("id"), extra, null);
		for (Object[] push : c.pushes) {
			JSONObject d = ((JSONObject) push[1]).getJSONObject("data");
			if ("AGENT_RINGING_ATTRIBUTE_CHANGED".equals(d.optString("type"))) {
				d.put("attributes", att);
			}
		}
		return "ringing " + emp.getString("account") + ": " + call.getString("sipCallId") + ", " + found.size() + " customer(s) match " + ani;
	}

	/** Console "hangup": the agent's last call ends and the agent goes to ACW. */
	static String hangup(Call c, JSONObject emp) {
		JSONObject last = null;
		for (JSONObject call : c.store.list("calls")) {
			if (!call.optBoolean("deleted") && call.getLong("employeeId") == emp.getLong("id")) {
				last = call;
			}
		}
		if (last == null) {
			return emp.getString("account") + " has no call";
		}
		JSONObject r = c.store.find("contactRecords", "uniqueId", last.getString("callId"));
		if (r != null && !r.has("answerTime")) { // the agent talked on it (it goes to ACW): answered when it rang
			r.put("answerTime", r.getLong("startTime"));
		}
		endCall(c, last);
		CentreActions.setState(c, emp, "ACW", null, null);
		return "hung up " + last.getString("sipCallId");
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9*#+]", "");
	}

	private static Object blackList(Call c) {
		String number = digits(c.parameter.optString("phoneNum"));
		String reason = c.parameter.optString("reason").trim();
		if (number.isEmpty()) {
			throw new Fail(-2, "the number is empty");
		}
		if (reason.isEmpty()) {
			throw new Fail(-3, "the reason is empty");
		}
		if (reason.length() > 100) {
			throw new Fail(-4, "the reason is longer than 100");
		}
		for (JSONObject b : c.store.list("blackList")) {
			if (b.optBoolean("outbound") && digits(b.optString("phoneNum")).equals(number)) {
				throw new Fail(-5, number + " is on the list already");
			}
		}
		c.store.add("blackList", new JSONObject().put("phoneNum", number).put("reason", reason).put("outbound", true)
				.put("addedBy", c.session.empId()));
		return new JSONObject();
	}

	/** A known call by SIP call id, or null; Fail when the id is blank. */
	private static JSONObject call(Call c, String sipCallId) {
		if (sipCallId.isBlank()) {
			throw new Fail(-2, "no SIP call id");
		}
		return c.store.find("calls", "sipCallId", sipCallId);
	}

	static JSONObject newCall(Call c, JSONObject emp, String number, String name, String direction) {
		long id = c.store.newId();
		JSONObject call = new JSONObject().put("sipCallId", "sip-" + id + "@" + c.store.tenant.getString("domain")).put("callId", "call-" + id)
				.put("employeeId", emp.getLong("id")).put("peerNumber", number).put("peerName", name).put("direction", direction)
				.put("startTime", c.store.now());
		c.store.add("calls", call);
		c.store.add("contactRecords", new JSONObject().put("id", id).put("employeeId", emp.getLong("id")).put("uniqueId", "call-" + id)
				.put("direction", direction).put("peerNumber", number).put("startTime", call.getLong("startTime")).put("result", 0)
				.put("siteId", emp.optLong("siteId", 1)));
		return call;
	}

	private static void endCall(Call c, JSONObject call) {
		if (call != null && !call.optBoolean("deleted")) {
			c.store.touch(call, true);
			JSONObject r = c.store.find("contactRecords", "uniqueId", call.getString("callId"));
			if (r != null) {
				r.put("endTime", c.store.now());
				if (r.has("answerTime")) { // every answered call is recorded: the recording sync (SYSTEM_RECORDING) brings its key
					r.put("recordKey", r.optString("recordKey", "cr-" + r.get("id")));
					c.change(r.getLong("employeeId"), "SYSTEM_RECORDING", "INS", r.get("id"), null, null);
				}
				ChatActions.callLog(c, r);
			}
		}
	}

	private static JSONObject room(Call c) {
		JSONObject room = c.store.find("conferenceRooms", "id", c.str("roomId"));
		if (room == null) {
			throw new Fail(-1, "no conference room " + c.str("roomId"));
		}
		return room;
	}

	/** The conference room of a chat room, made on first use (number = meetme prefix + id). */
	private static JSONObject dynamicRoom(Call c, String chatRoomId, String name) {
		JSONObject room = c.store.find("conferenceRooms", "chatRoomId", chatRoomId);
		if (room == null) {
			long id = c.store.newId();
			room = new JSONObject().put("id", id)
					.put("roomNo", new JSONArray(c.store.tenant.optString("meetmePrefix", "[{}]")).getJSONObject(0).optString("meetmePrefix") + id)
					.put("name", name == null || name.isBlank() ? "Conference " + id : name).put("chatRoomId", chatRoomId)
					.put("siteId", c.me().optLong("siteId", 1)).put("locked", false).put("static", false);
			c.store.add("conferenceRooms", room);
		}
		return room;
	}

	private static JSONObject roomInfo(Call c, JSONObject room) {
		return new JSONObject().put("sipCallId", c.parameter.optString("sipCallId1")).put("roomId", room.get("id").toString())
				.put("roomName", room.getString("name")).put("roomNo", room.getString("roomNo")).put("chatRoomId", room.getString("chatRoomId"));
	}

	private static JSONObject roomView(JSONObject room) {
		JSONObject o = new JSONObject(room.toString());
		o.remove("pinCode");
		o.remove("users");
		o.put("hasPinCode", room.has("pinCode")).put("userCount", users(room).length());
		return o;
	}

	private static JSONArray users(JSONObject room) {
		if (!room.has("users")) {
			room.put("users", new JSONArray());
		}
		return room.getJSONArray("users");
	}

	/** A meetMe* push to every logged-in employee. */
	private static void meetMe(Call c, String event, JSONObject data) {
		for (JSONObject e : c.store.list("employees")) {
			c.push(e.getLong("id"), event, data, null);
		}
	}

	private static Object lock(Call c, boolean lock) {
		JSONObject room = room(c);
		room.put("locked", lock);
		meetMe(c, "meetMeLock", new JSONObject().put("meetMe", room.get("id").toString()).put("status", lock));
		return new JSONObject();
	}

	private static Object mute(Call c, String userNo, boolean mute) {
		JSONObject room = room(c);
		boolean found = false;
		for (Object o : users(room)) {
			JSONObject u = (JSONObject) o;
			if (userNo.equals(u.getString("userNo"))) {
				u.put("muted", mute);
				found = true;
				meetMe(c, "meetMeMute", new JSONObject(u.toString()).put("meetMe", room.get("id").toString()).put("status", mute));
			}
		}
		if (!found) {
			throw new Fail(-1, "no user " + userNo + " in room " + room.get("id"));
		}
		return new JSONObject();
	}

	private static Object kick(Call c, JSONObject room, String userNo) {
		JSONArray stay = new JSONArray();
		for (Object o : users(room)) {
			JSONObject u = (JSONObject) o;
			if (userNo.equals(u.getString("userNo"))) {
				meetMe(c, "meetMeLeave", new JSONObject(u.toString()).put("meetMe", room.get("id").toString()));
			} else {
				stay.put(u);
			}
		}
		if (stay.length() == users(room).length()) {
			throw new Fail(-1, "no user " + userNo + " in room " + room.get("id"));
		}
		room.put("users", stay);
		if (stay.isEmpty()) {
			meetMe(c, "meetMeEnd", new JSONObject().put("meetMe", room.get("id").toString()));
		}
		return new JSONObject();
	}

	private static boolean release(Call c) {
		boolean had = false;
		for (JSONObject seat : c.store.list("freeSeats")) {
			if (seat.optLong("occupiedBy", -1) == c.session.empId()) {
				seat.remove("occupiedBy");
				had = true;
			}
		}
		return had;
	}

	/**
	 * A scripted stand-in for the speech service that would transcribe and summarise the call: pushes
	 * the data's aiScript as subtitles, one line every 1.5 s, then the data's aiSummary.
	 */
	private static ScheduledFuture<?> aiScript(Call c, long line) {
		CommandSocket server = c.server();
		Session s = c.session;
		Store store = c.store;
		long start = store.now();
		int[] step = {0};
		ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
		self[0] = server.timer.scheduleAtFixedRate(() -> server.inject(s, p -> {
			List<JSONObject> script = store.list("aiScript");
			if (s.emp == null || s.values.get("ai-line-" + line) != self[0] || step[0] > script.size()) {
				self[0].cancel(false);
				return;
			}
			String msgId = "ai-" + line + "-" + start + "-" + Math.min(step[0], script.size() - 1);
			if (step[0] < script.size()) {
				JSONObject say = script.get(step[0]);
				p.change(s.empId(), "AI_ASSISTANCE_SUBTITLE2_CHANGED", "UPD", line, new JSONObject().put("callStartTime", start)
						.put("analysisReceivedTime", store.now()).put("msg", new JSONObject().put("msgId", msgId)
								.put("role", say.optInt("role")).put("text", say.optString("text")).put("finish", true)), null);
			} else {
				JSONObject summary = new JSONObject(store.data.optJSONObject("aiSummary", new JSONObject()).toString()).put("dataId", msgId);
				p.change(s.empId(), "AI_ASSISTANCE_SUMMARY_CHANGED", "UPD", line, new JSONObject().put("summary", summary)
						.put("callStartTime", start).put("analysisReceivedTime", store.now()).put("lastCustomerTime", store.now()), null);
			}
			step[0]++;
		}), 1500, 1500, TimeUnit.MILLISECONDS);
		return self[0];
	}
}
