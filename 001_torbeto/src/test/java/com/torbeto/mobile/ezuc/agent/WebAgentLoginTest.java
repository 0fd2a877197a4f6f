package com.torbeto.mobile.ezuc.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging in through WebAgent and ConnectionAgent against the stand-in company server started in
 * this JVM (wss, trusted through javax.net.ssl.trustStore). The client connects by the external
 * host and port.
 */
class WebAgentLoginTest {

    private static final String DONE = "ezuc.intent.action.event.WEB_LOGIN_DONE";
    private static final String FAILED = "ezuc.intent.action.event.WEB_LOGIN_FAILED";
    private static final String DISCONNECTED = "ezuc.intent.action.event.WEB_DISCONNECTED";
    private static final String LOGOUT_DONE = "ezuc.intent.action.event.WEB_LOGOUT_DONE";

    @TempDir
    static Path home;
    private CompanyServer server;
    private final BlockingQueue<Intent> events = new LinkedBlockingQueue<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };

    @BeforeAll
    static void home() {
        System.setProperty("user.home", home.toString());
        PreferencesUtil.load();
        // the databases as EZCustomer opens them on a first start
        UCDBHelper dbHelper = UCDBHelper.getDB(UCChatClient.context);
        dbHelper.onCreate(dbHelper.getWritableDatabase());
        UserDatabase.getDB(UCChatClient.context).onUpgrade(null, PreferencesUtil.getUserDatabaseVersion(), 2);
    }

    @BeforeEach
    void start() throws Exception {
        server = CompanyServer.start("127.0.0.1", 0, 0, Path.of("stubs/server-data.json"));
        System.setProperty("javax.net.ssl.trustStore", CompanyServer.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Context ctx = UCChatClient.context;
        // The IPv6 loopback as office host: its office probe (port 8080) finds nothing even while
        // another stand-in serves 127.0.0.1:8080, so the client takes the external host and port.
        PreferencesUtil.setHost(ctx, "::1");
        PreferencesUtil.setExternalHost(ctx, "127.0.0.1");
        PreferencesUtil.setExternalPort(ctx, server.httpsPort());
        IntentFilter filter = new IntentFilter();
        filter.addAction(DONE);
        filter.addAction(FAILED);
        filter.addAction(DISCONNECTED);
        filter.addAction(LOGOUT_DONE);
        ctx.registerReceiver(receiver, filter);
        NetworkService.getInstance();
        ConnectionAgent.getInstance();
    }

    @AfterEach
    void stop() {
        PreferencesUtil.cancelRemainLoggedIn(UCChatClient.context);
        UCChatClient.context.unregisterReceiver(receiver);
        ConnectionAgent.stopInstance();
        WebAgent.stopInstance();
        server.stop();
    }

    private Intent await(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (Intent i; (i = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action);
    }

    @Test
    void loginReachesIsLoginAndLoginDoneAndAfterADropItReconnects() throws Exception {
        PreferencesUtil.setLoginInfo(UCChatClient.context, "alice", "1234");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        assertNotNull(await(DONE));
        assertTrue(WebAgent.isLogin);
        assertTrue(WebAgent.getInstance().isConnected());
        // as the main panel does on login done
        PreferencesUtil.setRemainLoggedIn(UCChatClient.context);

        int port = server.httpsPort();
        server.stop();
        assertNotNull(await(DISCONNECTED));
        assertFalse(WebAgent.isLogin);
        server = CompanyServer.start("127.0.0.1", port, 0, Path.of("stubs/server-data.json"));
        assertNotNull(await(DONE));
        assertTrue(WebAgent.isLogin);
    }

    @Test
    void logoutIsAnsweredAndEndsTheSession() throws Exception {
        PreferencesUtil.setLoginInfo(UCChatClient.context, "alice", "1234");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        assertNotNull(await(DONE));
        PreferencesUtil.setRemainLoggedIn(UCChatClient.context);

        long start = System.currentTimeMillis();
        WebAgent.getInstance().logout(2001, true);
        Intent done = await(LOGOUT_DONE);
        // the server's reply ends the wait, not the 2 s fallback after the 600 ms delay
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertEquals(2001, done.getIntExtra("LOGOUTREASON", -1));
        assertFalse(WebAgent.isLogin);
        assertFalse(PreferencesUtil.isRemainLoggedIn(UCChatClient.context));
    }

    @Test
    void wrongPasswordReachesLoginFailedWithTheServersReason() throws Exception {
        PreferencesUtil.setLoginInfo(UCChatClient.context, "alice", "wrong");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        Intent failed = await(FAILED);
        assertEquals(1, failed.getIntExtra("LOGOUTREASON", -1));
        assertTrue(failed.getStringExtra("returnInfo").contains("password"));
        assertFalse(WebAgent.isLogin);
    }
}
