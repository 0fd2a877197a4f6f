package com.torbeto.mobile.ezuc.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * What the tests share against the stand-in company server (CompanyServer, started in the test's
 * JVM): the app folder in a temp home, the server, the client pointed at it and logged in, the
 * broadcasts it sends, a second user on a bare WebSocket, waits off the EDT, and the phone started
 * behind the voice licence check (no licence is granted).
 */
public final class StandInFixture {

    public static final String LOGIN_DONE = "ezuc.intent.action.event.WEB_LOGIN_DONE";
    /** How long a broadcast is awaited. */
    public static final long WAIT_MILLIS = 30000;

    public static CompanyServer server;
    /** The broadcasts kept since the last listen. */
    public static final BlockingQueue<Intent> events = new LinkedBlockingQueue<>();
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    private static boolean listening;
    private static final List<Peer> peers = new ArrayList<>();
    private static String originalHome;

    private StandInFixture() {
    }

    /** user.home = home (the app folder is below it) and the preferences read from there. */
    public static void home(Path home) {
        if (originalHome == null) {
            originalHome = System.getProperty("user.home");
        }
        System.setProperty("user.home", home.toString());
        PreferencesUtil.load();
    }

    /** user.home as before home(), so what is written later does not go into a temp dir being deleted. */
    public static void restoreHome() {
        System.setProperty("user.home", originalHome);
    }

    /** The tables, as EZCustomer makes them on a first start (what was stored is dropped). */
    public static void createDatabase(Context ctx) {
        UCDBHelper helper = UCDBHelper.getDB(ctx);
        helper.onCreate(helper.getWritableDatabase());
    }

    /** The server with the project's data on 127.0.0.1 (port 0: any free one), its key trusted. */
    public static CompanyServer startServer(int httpsPort, int httpPort) throws Exception {
        server = CompanyServer.start("127.0.0.1", httpsPort, httpPort, Path.of("stubs/server-data.json"));
        System.setProperty("javax.net.ssl.trustStore", CompanyServer.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        return server;
    }

    /** A first start in home: the preferences and tables of the program's context, and the server on free ports. */
    public static CompanyServer start(Path home) throws Exception {
        home(home);
        createDatabase(UCChatClient.context);
        return startServer(0, 0);
    }

    /**
     * The client pointed at the server: the external host and port are the server's. The office
     * host is the IPv6 loopback, whose office probe (port 8080) finds nothing even while another
     * stand-in serves 127.0.0.1:8080, so the client takes the external host and port.
     */
    public static void pointAt() {
        Context ctx = UCChatClient.context;
        PreferencesUtil.setHost(ctx, "::1");
        PreferencesUtil.setExternalHost(ctx, "127.0.0.1");
        PreferencesUtil.setExternalPort(ctx, server.httpsPort());
    }

    /** Keeps every broadcast of these actions in events (what was kept before is dropped). */
    public static void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        events.clear();
        UCChatClient.context.registerReceiver(receiver, filter);
        listening = true;
    }

    /** The next kept broadcast of this action; the others before it are dropped. */
    public static Intent await(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (Intent i; (i = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action);
    }

    /**
     * Logs the account (password 1234) in as the login page does, with the network service and
     * ConnectionAgent running, and waits for WEB_LOGIN_DONE; broadcasts of the actions given are
     * kept as well.
     */
    public static void logIn(String account, String... actions) throws InterruptedException {
        pointAt();
        String[] kept = Arrays.copyOf(actions, actions.length + 1);
        kept[actions.length] = LOGIN_DONE;
        listen(kept);
        NetworkService.getInstance();
        ConnectionAgent.getInstance();
        PreferencesUtil.setLoginInfo(UCChatClient.context, account, "1234");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        await(LOGIN_DONE);
    }

    /** Connects WebAgent by the external address as the account (password 1234) of "demo"; waits until logged in. */
    public static void connect(String account) {
        Context ctx = UCChatClient.context;
        pointAt();
        PreferencesUtil.setInOfficeFlag(ctx, false);
        PreferencesUtil.setEnterpriseNo(ctx, "demo");
        PreferencesUtil.setLoginInfo(ctx, account, "1234");
        WebAgent.getInstance().connect();
        waitFor("login", () -> WebAgent.isLogin);
    }

    /** Sends the console line "ring " + args until the server rings (the agent must be READY). */
    public static void ring(String args) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (String reply; !(reply = server.command("ring " + args)).startsWith("ringing");) {
            assertTrue(System.currentTimeMillis() < end, reply);
            Thread.sleep(200);
        }
    }

    /** A second user of the server on a bare WebSocket: keeps every frame it gets. */
    public static final class Peer extends WebSocketClient {
        public final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

        private Peer() throws Exception {
            super(new URI("wss://127.0.0.1:" + server.httpsPort() + "/ucrm/cmd.ws"));
        }

        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String message) {
            frames.add(new JSONObject(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /** Sends the request; returns its reply. */
        public JSONObject call(String action, JSONObject parameter) throws InterruptedException {
            send(new JSONObject().put("action", action).put("parameter", parameter).toString());
            return next(f -> action.equals(f.optString("action")));
        }

        /** The next frame wanted within 10 s; the others before it are dropped. */
        public JSONObject next(Predicate<JSONObject> wanted) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            JSONObject f;
            while ((f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (wanted.test(f)) {
                    return f;
                }
            }
            throw new AssertionError("no frame came");
        }
    }

    /** The account (password 1234) logged in on a bare WebSocket session of its own. */
    public static Peer peer(String account) throws Exception {
        Peer peer = new Peer();
        peers.add(peer);
        assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));
        assertEquals(0, peer.call("login", new JSONObject().put("loginID", account).put("loginPWD", "1234")
                .put("enterpriseNo", "demo").put("deviceId", account + "-test").put("deviceType", 1)).getInt("returnCode"));
        return peer;
    }

    /** Closes the peers, stops listening, the agents and the server. */
    public static void stop() throws InterruptedException {
        for (Peer peer : peers) {
            peer.closeBlocking();
        }
        peers.clear();
        if (listening) {
            UCChatClient.context.unregisterReceiver(receiver);
            listening = false;
        }
        ConnectionAgent.stopInstance();
        WebAgent.stopInstance();
        if (server != null) {
            server.stop();
        }
        // what the broadcasts and tasks started until now still write to the app folder
        try {
            SwingUtilities.invokeAndWait(() -> { });
            for (String before = "", now; !before.equals(now = appFolderState()); before = now) {
                Thread.sleep(300);
            }
        } catch (InvocationTargetException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name, size and time of every file in the app folder (user.home/ezcustomer). */
    private static String appFolderState() throws IOException {
        Path folder = Path.of(System.getProperty("user.home"), "ezcustomer");
        if (!Files.isDirectory(folder)) {
            return "";
        }
        try (Stream<Path> files = Files.walk(folder)) {
            return files.map(f -> f + " " + f.toFile().length() + " " + f.toFile().lastModified()).sorted().toList().toString();
        } catch (UncheckedIOException e) {
            return e.toString(); // a file went while it was listed: look again
        }
    }

    /** Checks the condition off the EDT every 100 ms until it holds; fails with what after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        poll(what, 20000, 100, condition);
    }

    /** Checks the condition off the EDT every 50 ms for at most 10 s, as long as the phone engine may take. */
    public static void await(Callable<Boolean> condition) {
        poll("timed out", 10000, 50, condition);
    }

    private static void poll(String what, long millis, long every, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                assertTrue(System.currentTimeMillis() < end, what);
                Thread.sleep(every);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the phone behind the voice licence check: the SIP account is stored as
     * WebConnectionListener.sipAccountResult stores it, and PhoneAgent starts its engine (the
     * stand-in) and registers.
     */
    public static PhoneAgent startPhone(Path home) {
        home(home);
        Context ctx = UCChatClient.context;
        createDatabase(ctx);
        PreferencesUtil.setHost(ctx, "127.0.0.1");
        PreferencesUtil.setSipPhoneInfo(ctx, "1001", "secret", "127.0.0.1", "127.0.0.1", "5060", "5061", null);
        await(() -> {
            PhoneAgent.getInstance().startPhoneEngine();
            return PhoneAgent.isRegistered == PhoneAgent.STAT_REGISTERED;
        });
        return PhoneAgent.getInstance();
    }

    /** Hangs up every line and waits until all are idle. */
    public static void hangupAll(PhoneAgent agent) {
        for (CallLine line : agent.getCallLineAry()) {
            agent.hangupLine(line.getLineId());
        }
        await(agent::isCallIdle);
    }
}
