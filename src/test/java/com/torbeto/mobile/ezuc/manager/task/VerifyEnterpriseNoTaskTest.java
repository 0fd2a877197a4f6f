/*
 * Runs VerifyEnterpriseNoTask against a local CompanyServer whose HTTPS address is passed to the
 * task through a system property. The task's callback gives a data and result pair. A known number
 * gives result 0, and the server's host and port are stored in PreferencesUtil. An unknown number
 * gives result 1 with INPUTERROR.
 */
package com.torbeto.mobile.ezuc.manager.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The enterprise-number check against the stand-in server over HTTPS (trusted through
 * javax.net.ssl.trustStore).
 */
class VerifyEnterpriseNoTaskTest {

    private static final Context CTX = new Context();
    @TempDir
    static Path home;
    private static CompanyServer server;

    @BeforeAll
    static void startServer() throws Exception {
        StandInFixture.home(home);
        // The HTTPS port actually in use is read back with httpsPort() wherever it is needed.
        server = StandInFixture.startServer(0, 0);
        System.setProperty(VerifyEnterpriseNoTask.UCDS_HOST_PROPERTY, "127.0.0.1:" + server.httpsPort());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        // Cleared because system properties are global to the JVM, and later test classes must not
        // reach this server.
        System.clearProperty(VerifyEnterpriseNoTask.UCDS_HOST_PROPERTY);
        StandInFixture.restoreHome();
    }

    private Object[] verify(String no) throws InterruptedException {
        // The callback may run on another thread, so a queue hands its data and result pair back
        // to the test thread.
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        new VerifyEnterpriseNoTask(CTX, no, (data, result) -> results.add(new Object[] {data, result})).execute();
        // Waits at most 20 s; a null here means the callback never ran.
        Object[] r = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(r, "the check never finished");
        return r;
    }

    @Test
    void knownNumberStoresTheServerAddressAndAnUnknownOneIsAnInputError() throws Exception {
        // The known number is read from stubs/server-data.json, not written here.
        String no = new JSONObject(java.nio.file.Files.readString(Path.of("stubs/server-data.json")))
                .getJSONObject("tenant").getString("no");
        // Padded with spaces and upper-cased. The asserts expect it to be found anyway, and the
        // returned "no" to match the file's form exactly.
        Object[] ok = verify(" " + no.toUpperCase() + " ");
        assertEquals(0, ok[1]);
        assertEquals(no, new JSONObject((String) ok[0]).getString("no"));
        assertEquals("127.0.0.1", PreferencesUtil.getHost(CTX));
        assertEquals("127.0.0.1", PreferencesUtil.getExternalHost(CTX));
        assertEquals(server.httpsPort(), PreferencesUtil.getExternalPort(CTX));

        // A number with no matching company gives result 1, with the INPUTERROR constant as data
        // in place of a JSON string.
        Object[] unknown = verify("no-such-company");
        assertEquals(UCMobileConstants.UCDS.INPUTERROR, unknown[0]);
        assertEquals(1, unknown[1]);
    }
}
