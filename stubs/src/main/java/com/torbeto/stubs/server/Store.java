package com.torbeto.stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the company server's database: the records of the data file (stubs/server-data.json)
 * plus everything the running server changes (chats, rooms, read marks, saves), kept in memory only.
 * Every list record carries "lastUpdateTime" (set at load when the file has none) and "deleted" marks,
 * so the timestamp-driven sync actions can answer "what changed since".
 */
final class Store {
	final JSONObject data;
	final JSONObject tenant;
	private long lastNow;
	private final AtomicLong ids = new AtomicLong(100000);
	/** Chat events in id order; see ChatActions. */
	final List<JSONObject> chatEvents = new ArrayList<>();
	/** Room jid -> room object {chatRoomJid, subject, ownerJid, memberJids, lastUpdateTime}. */
	final Map<String, JSONObject> rooms = new HashMap<>();
	/** Uploaded or changed binary content, by key: {name, type, bytes}. */
	final Map<String, Object[]> files = new HashMap<>();

	Store(Path dataFile) throws IOException {
		data = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
		tenant = data.getJSONObject("tenant");
		long t = now();
		tenant.put("lastUpdateTime", tenant.optLong("lastUpdateTime", t));
		for (String key : data.keySet()) {
			JSONArray list = data.optJSONArray(key);
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null && !o.has("lastUpdateTime")) {
					o.put("lastUpdateTime", t);
				}
			}
		}
		for (JSONObject room : list("chatRooms")) {
			rooms.put(room.getString("chatRoomJid"), room);
		}
	}

	/** Server clock in ms, strictly increasing so "changed after" comparisons never tie. */
	synchronized long now() {
		lastNow = Math.max(lastNow + 1, System.currentTimeMillis());
		return lastNow;
	}

	long newId() {
		return ids.incrementAndGet();
	}

	/** The records of a top-level array of the data file (live objects, changes stick). */
	List<JSONObject> list(String key) {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			data.put(key, a);
		}
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	void add(String key, JSONObject record) {
		list(key);
		record.put("lastUpdateTime", now());
		data.getJSONArray(key).put(record);
	}

	JSONObject find(String key, String field, Object value) {
		for (JSONObject o : list(key)) {
			if (!o.optBoolean("deleted") && String.valueOf(value).equals(String.valueOf(o.opt(field)))) {
				return o;
			}
		}
		return null;
	}

	JSONObject employee(long id) {
		return find("employees", "id", id);
	}

	JSONObject employeeByJid(String jid) {
		return find("employees", "jid", jid);
	}

	/** Marks a record changed now; deleting keeps it as a tombstone for the getDeleted* actions. */
	void touch(JSONObject record, boolean delete) {
		record.put("lastUpdateTime", now());
		if (delete) {
			record.put("deleted", true);
		}
	}

	/** An employee record as the client sees it: without password, SIP account, devices and server state. */
	static JSONObject publicEmployee(JSONObject emp) {
		JSONObject o = new JSONObject(emp.toString());
		for (String k : new String[] {"password", "sip", "devices", "voiceConfig", "deleted", "agent",
				"chatRoomFilters", "oldestChatEventId", "passwordChangedTime", "passwordChangedDaysAgo", "permission", "skillIds"}) {
			o.remove(k);
		}
		return o;
	}

	/** Ids of a comma list such as "1,2,3" (blank items skipped). */
	static List<String> split(String csv) {
		List<String> out = new ArrayList<>();
		for (String s : csv == null ? new String[0] : csv.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
			if (!s.isBlank()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** Whether a JSON array of numbers holds the id. */
	static boolean hasId(JSONArray a, long id) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optLong(i, Long.MIN_VALUE) == id) {
				return true;
			}
		}
		return false;
	}

	static JSONArray toArray(List<?> items) {
		JSONArray a = new JSONArray();
		items.forEach(a::put);
		return a;
	}
}
