package com.torbeto.mobile.ezuc.agent;

import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.SwingFixture;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.sip.SipPhoneService;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Incoming calls on PhoneAgent, from the SIP engine stand-in playing the far end, behind the voice
 * licence check.
 */
class PhoneAgentTest {

    @TempDir
    static Path home;
    private static PhoneAgent agent;

    @BeforeAll
    static void startPhone() {
        agent = StandInFixture.startPhone(home);
    }

    @AfterEach
    void hangup() {
        WebAgent.isLogin = false;
        StandInFixture.hangupAll(agent);
    }

    @Test
    void incomingEmployeeCallRingsAndIsAnswered() throws Exception {
        WebAgent.isLogin = true;
        int line = SipPhoneService.getRunning().receiveCall("\"Carol\" <sip:2001@127.0.0.1>",
                "BL_CALLER_TYPE=EMPLOYEE&BL_CALLER_EXT=2001&BL_CALLER_SITE=1&BL_CALLER_NAME=Carol Lin&BL_CALLER_DBID=7",
                null, null);
        CallLine callLine = agent.getCallLine(line);
        // read on the event thread, after the engine's broadcast has reached PhoneAgent there
        assertEquals(CallState.INCOMING_CALL, SwingFixture.onEdt(callLine::getState));
        PhoneLineInfo info = callLine.getLineInfo();
        assertEquals(1, info.getType());
        assertEquals("2001", info.getNumber());
        assertEquals("Carol Lin", info.getMainDispName());
        assertEquals(7L, info.getEmpId());

        agent.answerLine(line);
        await(() -> callLine.getState() == CallState.INCALL);
    }

    @Test
    void incomingCallWhileNotLoggedInIsRejected() throws Exception {
        WebAgent.isLogin = false;
        int line = SipPhoneService.getRunning().receiveCall("\"Bob\" <sip:0912345678@127.0.0.1>", null, null, null);
        CallLine callLine = agent.getCallLine(line);
        // read on the event thread as well, before the reject 200 ms later
        // Without BL info the caller is an outside number, taken from the SIP caller
        PhoneLineInfo info = SwingFixture.onEdt(callLine::getLineInfo);
        assertEquals(8, info.getType());
        assertEquals("0912345678", info.getNumber());
        assertEquals("Bob", info.getName1());

        await(() -> callLine.getState() == CallState.IDLE);
    }

    @Test
    void stoppedRecordingIsKeptAsMp3() throws Exception {
        PhoneLineInfo info = new PhoneLineInfo();
        info.setType(8);
        info.setNumber("0911333444");
        int line = agent.call("0911333444", info);
        CallLine callLine = agent.getCallLine(line);
        await(() -> callLine.getState() == CallState.INCALL);
        long start = System.currentTimeMillis();

        agent.toggleRecording(line);
        await(callLine::isRecordingFlag);
        Thread.sleep(300);
        agent.toggleRecording(line);
        await(() -> !callLine.isRecordingFlag());

        // The engine hands over a WAV; PhoneAgent keeps it as MP3 beside it and drops the WAV
        File dir = new File(System.getProperty("java.io.tmpdir"), "sip-recordings");
        File[] mp3 = new File[1];
        await(() -> {
            for (File f : dir.listFiles()) {
                if (f.getName().startsWith("line" + line + "_") && f.getName().endsWith(".mp3") && f.lastModified() >= start - 1000) {
                    mp3[0] = f;
                }
            }
            return mp3[0] != null && !new File(mp3[0].getPath().replace(".mp3", ".wav")).exists();
        });
        assertTrue(mp3[0].length() > 0);
    }
}
