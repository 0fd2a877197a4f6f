/*
 * Drives WebConnectionImpl against an in-process EchoServer and records each void WebCallBack call
 * in a queue, so each test sends one request and then reads the next callback in order. The server
 * answers every message with the same action and a returnCode from codeFor, which is 0 by default.
 * The reply also carries "info-" plus the action as returnInfo, the request's parameter object
 * echoed back, a fixed returnTimeStamp of 1234, and data from dataFor when one is set. Login
 * replies also carry a result and a sessionId. The tests check the login sent on open, how each
 * reply maps to a callback name and its arguments, pushes routed by event name, and the close
 * reported on a drop or a refused connection.
 */
package com.torbeto.mobile.ezuc.connection.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.mobile.ezuc.callback.WebCallBack;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * WebConnectionImpl against a tiny plain-ws server that answers every request by echoing its
 * parameters with the data and returnCode the test sets per action. The WebCallBack is a proxy
 * that records each call.
 */
class WebConnectionImplTest {

    /**
     * Each entry is one void callback: the method name followed by its arguments. Entries are
     * added from the connection's thread and taken by next.
     */
    private final BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();
    /**
     * Set by a test before it sends; the maps are concurrent because the server's own thread reads
     * them.
     */
    private final Map<String, Object> dataFor = new ConcurrentHashMap<>();
    private final Map<String, Integer> codeFor = new ConcurrentHashMap<>();
    /**
     * Every request the server has parsed, in arrival order, so tests can inspect exactly what the
     * client sent.
     */
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private EchoServer server;
    private WebConnectionImpl conn;
    private String uri;

    private class EchoServer extends WebSocketServer {
        EchoServer() {
            // Port 0 lets the system choose a free port; startServerAndConnect polls getPort until
            // the server has bound it.
            super(new InetSocketAddress("127.0.0.1", 0));
            // Allows the listening address to be bound again right after a previous test's server
            // has stopped.
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket ws, ClientHandshake hs) {
        }

        @Override
        public void onClose(WebSocket ws, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket ws, String message) {
            // getString and getJSONObject throw when a key is missing, so every client request is
            // expected to carry an action and a parameter object.
            JSONObject req = new JSONObject(message);
            received.add(req);
            String action = req.getString("action");
            // Example: a request with action "meetme.lock" and parameter {"roomId":7} gets back
            // returnCode 0, returnInfo "info-meetme.lock" and the same parameter, from which the
            // client takes roomId 7.
            JSONObject reply = new JSONObject().put("action", action)
                    .put("returnCode", codeFor.getOrDefault(action, 0)).put("returnInfo", "info-" + action)
                    .put("parameter", req.getJSONObject("parameter")).put("returnTimeStamp", 1234L);
            if (dataFor.containsKey(action)) {
                reply.put("data", dataFor.get(action));
            }
            // The result and sessionId added here become the fourth and fifth elements of the
            // recorded loginResult call.
            if (action.equals("login")) {
                reply.put("result", "OK").put("sessionId", "s-1");
            }
            ws.send(reply.toString());
        }

        @Override
        public void onError(WebSocket ws, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }

    /**
     * A dynamic proxy answers the getters by name: URI, login ID, password and enterprise number.
     * Any other int getter returns 3, and any other String getter returns "v", except
     * getLoginToken, which returns null. Void methods are recorded, and every other method returns
     * null.
     */
    private WebCallBack recorder() {
        return (WebCallBack) Proxy.newProxyInstance(WebCallBack.class.getClassLoader(),
                new Class<?>[] { WebCallBack.class }, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    switch (method.getName()) {
                    case "getURI": return uri;
                    case "getLoginID": return "alice";
                    case "getLoginPWD": return "pw";
                    case "getEnterpriseNo": return "acme";
                    default:
                    }
                    if (type == int.class) {
                        return 3;
                    }
                    if (type == String.class) {
                        // A null token is why the login request sent on open has no loginToken
                        // key.
                        return method.getName().equals("getLoginToken") ? null : "v";
                    }
                    if (type == void.class) {
                        // args is null for methods with no parameters, so notifyOnOpen is recorded
                        // as the one-element list ["notifyOnOpen"].
                        Object[] values = args == null ? new Object[0] : args;
                        Object[] copy = new Object[values.length + 1];
                        copy[0] = method.getName();
                        System.arraycopy(values, 0, copy, 1, values.length);
                        calls.add(Arrays.asList(copy));
                    }
                    return null;
                });
    }

    private void connect(String to) {
        uri = to;
        conn = new WebConnectionImpl(recorder());
        conn.onStart();
        conn.connect();
    }

    private void startServerAndConnect() throws Exception {
        server = new EchoServer();
        server.start();
        // Waits up to 100 × 20 ms, about 2 s, while getPort still reports 0, that is, until the
        // server has bound its port.
        for (int i = 0; i < 100 && server.getPort() == 0; i++) {
            Thread.sleep(20);
        }
        connect("ws://127.0.0.1:" + server.getPort() + "/ucrm/cmd.ws");
    }

    private void startServerAndLogIn() throws Exception {
        startServerAndConnect();
        // The automatic login must finish before a test runs; clearing received drops the login
        // request, so the next poll sees the test's own request.
        assertEquals("notifyOnOpen", next().get(0));
        assertEquals("loginResult", next().get(0));
        received.clear();
    }

    private List<Object> next() throws InterruptedException {
        // A 5 s timeout turns a missing callback into a failure with a message instead of an
        // endless wait.
        List<Object> call = calls.poll(5, TimeUnit.SECONDS);
        assertNotNull(call, "no callback came");
        return call;
    }

    private List<Object> send(ActionObj action) throws InterruptedException {
        // Assumes each reply produces exactly one callback, which is then the next one in the
        // queue.
        assertTrue(conn.sendTextMessage(action.toJSONString()));
        return next();
    }

    @AfterEach
    void tearDown() throws Exception {
        if (conn != null) {
            // The client is torn down first and only if connect ran; the server then gets up to
            // 1000 ms to stop.
            conn.onDestroy();
        }
        if (server != null) {
            server.stop(1000);
        }
    }

    @Test
    void logsInOnOpenWithTheCallbackValuesAndHandsTheReplyToLoginResult() throws Exception {
        dataFor.put("login", new JSONObject().put("companyName", "Acme"));
        startServerAndConnect();
        // Either state is accepted, because the handshake may already have finished by the time of
        // this check.
        assertTrue(conn.isConnecting() || conn.isConnected());
        assertEquals(List.of("notifyOnOpen"), next());
        JSONObject login = received.poll(5, TimeUnit.SECONDS);
        assertEquals("login", login.getString("action"));
        JSONObject p = login.getJSONObject("parameter");
        assertEquals("alice", p.getString("loginID"));
        assertEquals("pw", p.getString("loginPWD"));
        assertEquals("acme", p.getString("enterpriseNo"));
        assertFalse(p.has("loginToken"));
        List<Object> result = next();
        // loginResult receives the returnCode 0, the returnInfo, the result "OK" and the sessionId
        // "s-1", followed by the data object as the sixth element.
        assertEquals(Arrays.asList("loginResult", 0, "info-login", "OK", "s-1"), result.subList(0, 5));
        assertEquals("Acme", ((JSONObject) result.get(5)).getString("companyName"));
        assertTrue(conn.isConnected());
        assertFalse(conn.isConnecting());
    }

    @Test
    void replyReachesTheHandlerOfItsActionWithScalarsFromTheEchoedParameters() throws Exception {
        startServerAndLogIn();
        ActionObj lock = new ActionObj("meetme.lock");
        lock.setValue("roomId", 7L);
        // meetMeLockResult gets the returnCode and the roomId, which is read back as the long 7
        // from the echoed parameter.
        assertEquals(Arrays.asList("meetMeLockResult", 0, 7L), send(lock));

        // A negative code still reaches the handler, with the returnInfo and both echoed
        // parameters after it.
        codeFor.put("bulletin.makeBulletinAsMark", -2);
        ActionObj mark = new ActionObj("bulletin.makeBulletinAsMark");
        mark.setValue("bulletinId", 9L);
        mark.setValue("marked", true);
        assertEquals(Arrays.asList("markBulletinAsMark", -2, "info-bulletin.makeBulletinAsMark", 9L, true), send(mark));

        // The request carries an empty parameter, yet the callback's last argument is false.
        assertEquals(Arrays.asList("setDNDFlagResult", 0, "info-employee.setDNDFlagOff", false),
                send(new ActionObj("employee.setDNDFlagOff")));

        ActionObj delete = new ActionObj("chat.deleteChatEvent");
        delete.setValue("chatEventIds", "4,5");
        // The comma-separated "4,5" arrives as the list [4, 5] of longs, as the fourth element of
        // the callback.
        assertEquals(Arrays.asList(4L, 5L), send(delete).get(3));
    }

    @Test
    void chatSendResultGoesToTheRoomOrDirectSucceedOrToFailed() throws Exception {
        startServerAndLogIn();
        dataFor.put("chat.sendChatText", new JSONObject().put("chatEventId", 55L));
        ActionObj room = new ActionObj("chat.sendChatText");
        room.setValue("packetId", "p1");
        room.setValue("chatRoomJid", "room@conf");
        room.setValue("text", "hi");
        // A chatRoomJid in the parameter routes the reply to the room callback, with the packetId
        // and the chatEventId 55 taken from data.
        assertEquals(Arrays.asList("getSendRoomMessageSucceed", "p1", 55L), send(room));

        ActionObj direct = new ActionObj("chat.sendChatText");
        direct.setValue("packetId", "p2");
        direct.setValue("receiverJid", "bob@chat");
        // With receiverJid instead of chatRoomJid, the direct-message callback is used.
        assertEquals(Arrays.asList("getSendMessageSucceed", "p2", 55L), send(direct));

        // A negative code selects the failed callback, with the packetId, the receiverJid and the
        // returnInfo.
        codeFor.put("chat.sendChatFile", -1);
        ActionObj file = new ActionObj("chat.sendChatFile");
        file.setValue("packetId", "p3");
        file.setValue("receiverJid", "bob@chat");
        assertEquals(Arrays.asList("getSendMessageFailed", "p3", "bob@chat", "info-chat.sendChatFile"), send(file));
    }

    @Test
    void zeroDaysStartsFromTheCurrentEventIdAndUpdateOldestHasNoHandler() throws Exception {
        startServerAndLogIn();
        // Here data is a bare number rather than an object, and the client passes it on as 321.
        dataFor.put("employee.calculateOldestChatEventId", 321L);
        ActionObj now = new ActionObj("employee.calculateOldestChatEventId");
        now.setValue("days", 0L);
        // With days 0 the current-event callback gets the code, the info, the data 321 and the
        // reply's returnTimeStamp 1234.
        assertEquals(Arrays.asList("getCalculateCurrentChatEventId", 0, "info-employee.calculateOldestChatEventId", 321L, 1234L),
                send(now));
        ActionObj days = new ActionObj("employee.calculateOldestChatEventId");
        days.setValue("days", 3L);
        assertEquals("getCalculateOldestChatEventId", send(days).get(0));

        ActionObj update = new ActionObj("employee.updateOldestChatEventId");
        update.setValue("oldestChatEventId", 0);
        // Clearing received first means the poll below sees only this request. No callback within
        // 500 ms shows that the reply reached no handler.
        received.clear();
        assertTrue(conn.sendTextMessage(update.toJSONString()));
        assertEquals("employee.updateOldestChatEventId", received.poll(5, TimeUnit.SECONDS).getString("action"));
        assertNull(calls.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void pushesGoToTheirEventMethods() throws Exception {
        startServerAndLogIn();
        // Pushes carry an event key instead of an action; chatEvent reaches receiveChatEvent with
        // its data object.
        server.broadcast(new JSONObject().put("event", "chatEvent").put("data", new JSONObject().put("id", 1)).toString());
        List<Object> chat = next();
        assertEquals("receiveChatEvent", chat.get(0));
        assertEquals(1, ((JSONObject) chat.get(1)).getInt("id"));
        server.broadcast(new JSONObject().put("event", "meetMeLock").put("data", new JSONObject()).toString());
        assertEquals("meetMeLockEvent", next().get(0));
    }

    @Test
    void serverDropReportsCloseAndLaterSendsFail() throws Exception {
        startServerAndLogIn();
        for (WebSocket ws : server.getConnections()) {
            ws.close(1001, "going away");
        }
        // The recorded close carries the server's code 1001, its reason, and false as the last
        // argument.
        assertEquals(Arrays.asList("notifyOnClose", 1001, "going away", false), next());
        assertFalse(conn.isConnected());
        // Once closed, sendTextMessage returns false and notifySendMsgFailed is recorded as well.
        assertFalse(conn.sendTextMessage(new ActionObj("employee.getMySiteList").toJSONString()));
        assertEquals(List.of("notifySendMsgFailed"), next());
    }

    @Test
    void refusedConnectionReportsExceptionAndATryConnectFailClose() throws Exception {
        int port;
        // The socket is bound to get a port that was free a moment ago, then closed, so nothing
        // listens there when connect runs.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        connect("ws://127.0.0.1:" + port + "/ucrm/cmd.ws");
        assertEquals("notifyException", next().get(0));
        List<Object> close = next();
        assertEquals("notifyOnClose", close.get(0));
        // A refused connection is reported first as an exception, then as a close whose fourth
        // element is true.
        assertEquals(true, close.get(3));
        assertFalse(conn.isConnecting());
    }
}
