package com.torbeto.stubs.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * Stands in for the company server's command socket /ucrm/cmd.ws: one WebSocket per client session,
 * carrying requests {"action","parameter"} (as the client's ActionObj writes them), replies {"action",
 * "returnCode","returnInfo","data","parameter","returnTimeStamp"} and pushes {"event","data"} (as the
 * client's WebConnectionImpl reads them). It listens in plain text on a loopback port; TlsFront puts TLS
 * in front of it. Requests are handled one at a time under the Store lock; the pushes a request causes go
 * out after its reply.
 */
final class CommandSocket extends WebSocketServer {

	/** A handler: returns the reply's data (JSONObject, JSONArray, scalar or null) or throws Fail. */
	interface Handler {
		Object run(Call c) throws Exception;
	}

	/** A failing reply: returnCode and returnInfo. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String info) {
			super(info);
			this.code = code;
		}
	}

	/** One connected client. emp is null until login succeeds. */
	static final class Session {
		final WebSocket conn;
		JSONObject emp;
		String sessionId;
		JSONObject login = new JSONObject();
		long loginTime;
		final Map<String, Object> values = new HashMap<>();

		Session(WebSocket conn) {
			this.conn = conn;
		}

		long empId() {
			return emp.getLong("id");
		}

		String jid() {
			return emp.getString("jid");
		}
	}

	/** One request being handled: its session, parameters, the store, and the pushes it causes. */
	final class Call {
		final Session session;
		final JSONObject parameter;
		final Store store = CommandSocket.this.store;
		final List<Object[]> pushes = new ArrayList<>();
		final JSONObject replyExtra = new JSONObject();

		Call(Session session, JSONObject parameter) {
			this.session = session;
			this.parameter = parameter;
		}

		CommandSocket server() {
			return CommandSocket.this;
		}

		JSONObject me() {
			return session.emp;
		}

		String str(String key) {
			if (!parameter.has(key) || parameter.isNull(key)) {
				throw new Fail(-2, "missing parameter " + key);
			}
			return String.valueOf(parameter.get(key));
		}

		long num(String key, long def) {
			try {
				return parameter.has(key) ? Long.parseLong(String.valueOf(parameter.get(key)).trim()) : def;
			} catch (NumberFormatException e) {
				throw new Fail(-2, "bad parameter " + key);
			}
		}

		/** Queues {"event":event,"data":data} for every logged-in session of the employee, but skip. */
		void push(long empId, String event, JSONObject data, Session skip) {
			for (Session t : sessions.values()) {
				if (t != skip && t.emp != null && t.empId() == empId) {
					pushes.add(new Object[] {t, new JSONObject().put("event", event).put("data", data)});
				}
			}
		}

		/** Queues a dataChange push {type, reason, ids, extra} to the employee's sessions but skip. */
		void change(long empId, String type, String reason, Object ids, JSONObject extra, Session skip) {
			push(empId, "dataChange", dataChange(type, reason, ids, extra), skip);
		}

		/** The same dataChange to one session only. */
		void changeOne(Session to, String type, String reason, Object ids, JSONObject extra) {
			pushes.add(new Object[] {to, new JSONObject().put("event", "dataChange").put("data", dataChange(type, reason, ids, extra))});
		}

		private JSONObject dataChange(String type, String reason, Object ids, JSONObject extra) {
			return new JSONObject().put("type", type).put("reason", reason).put("ids", String.valueOf(ids))
					.put("extra", extra == null ? new JSONObject() : extra);
		}

		/** The same dataChange to every logged-in employee. */
		void changeAll(String type, String reason, Object ids, JSONObject extra) {
			for (JSONObject e : store.list("employees")) {
				change(e.getLong("id"), type, reason, ids, extra, null);
			}
		}

		List<Session> sessionsOf(long empId) {
			List<Session> out = new ArrayList<>();
			for (Session t : sessions.values()) {
				if (t.emp != null && t.empId() == empId) {
					out.add(t);
				}
			}
			return out;
		}
	}

	private final Store store;
	private final Map<String, Handler> table = new HashMap<>();
	final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
	private final CountDownLatch started = new CountDownLatch(1);
	/** Runs the server's own later pushes (AI assistance script). */
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in-timer");
		t.setDaemon(true);
		return t;
	});

	CommandSocket(Store store) {
		super(new InetSocketAddress("127.0.0.1", 0));
		this.store = store;
		setReuseAddr(true);
		setConnectionLostTimeout(60);
		LoginActions.register(table);
		DirectoryActions.register(table);
		ChatActions.register(table);
		CentreActions.register(table);
		CallActions.register(table);
	}

	void startAndWait() throws InterruptedException {
		start();
		started.await();
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!handshake.getResourceDescriptor().startsWith("/ucrm/cmd.ws")) {
			conn.close(1008, "no such path: " + handshake.getResourceDescriptor());
			return;
		}
		sessions.put(conn, new Session(conn));
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Session s = sessions.remove(conn);
		if (s != null && s.emp != null) {
			inject(s, c -> LoginActions.sessionEnded(c, s, s.emp));
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.err.println("stand-in server: " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Session s = sessions.get(conn);
		if (s == null) {
			return;
		}
		JSONObject req = new JSONObject(message);
		String action = req.optString("action");
		JSONObject para = req.optJSONObject("parameter");
		Call c = new Call(s, para == null ? new JSONObject() : para);
		JSONObject reply = new JSONObject().put("action", action);
		synchronized (store) {
			try {
				Handler h = table.get(action);
				if (h == null) {
					throw new Fail(-404, "unknown action " + action);
				}
				if (s.emp == null && !"login".equals(action)) {
					throw new Fail(-401, "not logged in");
				}
				Object data = h.run(c);
				reply.put("returnCode", 0).put("returnInfo", "").put("data", data == null ? JSONObject.NULL : data);
			} catch (Fail f) {
				reply.put("returnCode", f.code).put("returnInfo", f.getMessage()).put("data", JSONObject.NULL);
			} catch (Exception e) {
				reply.put("returnCode", -500).put("returnInfo", String.valueOf(e)).put("data", JSONObject.NULL);
			}
			JSONObject echo = new JSONObject(c.parameter.toString());
			if (echo.optInt("paraNoReturn") == 1) {
				echo.remove("photoString");
			}
			reply.put("parameter", echo).put("returnTimeStamp", store.now());
			for (String k : c.replyExtra.keySet()) {
				reply.put(k, c.replyExtra.get(k));
			}
		}
		send(conn, reply);
		for (Object[] push : c.pushes) {
			send(((Session) push[0]).conn, (JSONObject) push[1]);
		}
	}

	private static void send(WebSocket conn, JSONObject frame) {
		if (conn.isOpen()) {
			conn.send(frame.toString());
		}
	}

	/** Runs a server-side event (console line, timer) as if a request of the session had caused it. */
	void inject(Session s, java.util.function.Consumer<Call> work) {
		Call c = new Call(s, new JSONObject());
		synchronized (store) {
			work.accept(c);
		}
		for (Object[] push : c.pushes) {
			send(((Session) push[0]).conn, (JSONObject) push[1]);
		}
	}
}
