/*
 * Checks a full login cycle of WebAgent and ConnectionAgent against the StandInFixture server,
 * then a reconnect after a drop and a logout. A login is started and the test blocks on the
 * login-done broadcast. It then stops the server, expects the disconnect broadcast, restarts the
 * server on the same port and expects a second login done. StandInFixture holds the state the
 * tests share: the temporary home set once per class, a server started before each test, and the
 * intent actions it listens for, which await reads back.
 */
package com.torbeto.mobile.ezuc.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.server;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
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

    /**
     * The three intent actions the fixture is told to listen for before each test; every await on
     * them is checked with assertNotNull, so a broadcast that never arrives fails the test.
     */
    private static final String DONE = StandInFixture.LOGIN_DONE;
    private static final String DISCONNECTED = "ezuc.intent.action.event.WEB_DISCONNECTED";
    private static final String LOGOUT_DONE = "ezuc.intent.action.event.WEB_LOGOUT_DONE";

    @TempDir
    static Path home;

    @BeforeAll
    static void home() {
        StandInFixture.home(home);
        // the databases as EZCustomer opens them on a first start
        StandInFixture.createDatabase(UCChatClient.context);
        // Raises the user database from the stored version to version 2 before any test runs; the
        // database handle argument is passed as null here.
        UserDatabase.getDB(UCChatClient.context).onUpgrade(null, PreferencesUtil.getUserDatabaseVersion(), 2);
    }

    @AfterAll
    static void restoreHome() {
        StandInFixture.restoreHome();
    }

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server pick a free port; the first test reads that port back with
        // httpsPort so the restart can reuse it.
        StandInFixture.startServer(0, 0);
        StandInFixture.pointAt();
        StandInFixture.listen(DONE, DISCONNECTED, LOGOUT_DONE);
        // Both singletons are created before any test calls login, so they exist when the login
        // runs.
        NetworkService.getInstance();
        ConnectionAgent.getInstance();
    }

    @AfterEach
    void stop() throws Exception {
        // Tests set remain-logged-in after their login, and clearing it here keeps the flag from
        // carrying into the next test's preferences.
        PreferencesUtil.cancelRemainLoggedIn(UCChatClient.context);
        StandInFixture.stop();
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

        // The port is saved before the stop, because the client's reconnect only reaches a server
        // started again on the same host and port.
        int port = server.httpsPort();
        server.stop();
        assertNotNull(await(DISCONNECTED));
        assertFalse(WebAgent.isLogin);
        // No new login call is made here, so a second login done with isLogin true shows that the
        // client retried on its own.
        StandInFixture.startServer(port, 0);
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
        // The reason 2001 passed here must come back in the LOGOUT_DONE intent as LOGOUTREASON.
        WebAgent.getInstance().logout(2001, true);
        Intent done = await(LOGOUT_DONE);
        // the server's reply ends the wait, not the 2 s fallback after the 600 ms delay
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertEquals(2001, done.getIntExtra("LOGOUTREASON", -1));
        assertFalse(WebAgent.isLogin);
        // The logout also clears the remain-logged-in flag that was set right after login.
        assertFalse(PreferencesUtil.isRemainLoggedIn(UCChatClient.context));
    }
}
