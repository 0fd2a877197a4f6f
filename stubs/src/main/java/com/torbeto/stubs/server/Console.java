package com.torbeto.stubs.server;

import java.util.List;

import org.json.JSONObject;

import com.torbeto.stubs.server.CommandSocket.Session;

/**
 * Stands in for the company server's operator side: lines typed on the server console make the
 * server do what a PBX, an administrator or a customer of a messaging channel would (list sessions, ring,
 * publish a bulletin, change a queue, write to an agent).
 */
final class Console {

	private Console() {
	}

	static String run(CommandSocket socket, Store store, String line) {
		String[] w = line.split("\\s+");
		switch (w[0]) {
		case "help":
			return "sessions | ring <account> <caller number> [dialled number] [campaign words] | hangup <account>"
					+ " | customer <account> <channel customer id> <text words> | bulletin <subject words> | queue <skillId> <waiting> | quit";
		case "sessions": {
			StringBuilder b = new StringBuilder();
			for (Session s : socket.sessions.values()) {
				b.append(s.emp == null ? "(not logged in)" : s.emp.getString("account") + " " + s.login.optString("deviceName")).append('\n');
			}
			return b.length() == 0 ? "no sessions" : b.toString().trim();
		}
		case "bulletin": {
			if (w.length < 2) {
				return "bulletin <subject words>";
			}
			JSONObject b = new JSONObject().put("id", store.newId()).put("subject", line.substring(9).trim()).put("typeName", "Notice")
					.put("start", store.now()).put("publisherName", store.tenant.getString("name")).put("content", line.substring(9).trim());
			socket.inject(null, c -> {
				store.add("bulletins", b);
				c.changeAll("PUBLISH_BULLETIN", "INS", b.get("id"), null);
			});
			return "published bulletin " + b.get("id");
		}
		case "ring":
		case "hangup": {
			JSONObject emp = w.length < 2 ? null : store.find("employees", "account", w[1]);
			if (emp == null || w[0].equals("ring") && w.length < 3) {
				return "ring <account> <caller number> [dialled number] [campaign words] | hangup <account>";
			}
			String[] out = new String[1];
			socket.inject(null, c -> out[0] = w[0].equals("hangup") ? CallActions.hangup(c, emp)
					: CallActions.ring(c, emp, w[2], w.length > 3 ? w[3] : "", w.length > 4 ? String.join(" ", List.of(w).subList(4, w.length)) : ""));
			return out[0];
		}
		case "customer": {
			JSONObject emp = w.length < 4 ? null : store.find("employees", "account", w[1]);
			JSONObject cu = w.length < 4 ? null : store.find("socialCustomers", "id", w[2]);
			if (emp == null || cu == null) {
				return "customer <account> <channel customer id> <text words>";
			}
			String[] out = new String[1];
			socket.inject(null, c -> out[0] = ChatActions.customerWrites(c, emp, cu, String.join(" ", List.of(w).subList(3, w.length))));
			return out[0];
		}
		case "queue": {
			if (w.length < 3) {
				return "queue <skillId> <waiting>";
			}
			JSONObject q = store.find("queues", "skillId", w[1]);
			if (q == null) {
				return "no queue " + w[1];
			}
			socket.inject(null, c -> {
				q.put("waiting", Integer.parseInt(w[2])).put("oldestWaitSeconds", 0);
				for (JSONObject e : store.list("employees")) {
					if (Store.hasId(e.optJSONArray("skillIds"), q.getLong("skillId"))) {
						c.change(e.getLong("id"), "QUEUE_STATE_CHANGED", "UPD", q.get("skillId"), CentreActions.queueStatus(c, q), null);
					}
				}
			});
			return "queue " + w[1] + " now has " + w[2] + " waiting";
		}
		default:
			return "unknown command; type help";
		}
	}
}
