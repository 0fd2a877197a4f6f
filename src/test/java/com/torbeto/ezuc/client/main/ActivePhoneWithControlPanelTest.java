package com.torbeto.ezuc.client.main;

import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.connection.web.WebConnectionImpl;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.phone.CallState;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pop-up call window's conference button (SIP engine stand-in, behind the voice licence
 * check), with the requests WebAgent sends kept instead of sent.
 */
class ActivePhoneWithControlPanelTest {

    @TempDir
    static Path home;

    @Test
    void aThreeWayCallFromTheThirdLineSendsEachCallIdInItsLinesSlot() throws Exception {
        PhoneAgent agent = StandInFixture.startPhone(home);
        for (int line = 0; line < 3; line++) {
            DialoutManager.directDialNumberForPad(UCChatClient.context, "091100000" + line, null);
            int dialled = line;
            await(() -> agent.getCallLine(dialled).getState() == CallState.INCALL);
        }
        agent.hangupLine(1);
        await(() -> agent.getCallLine(1).getState() == CallState.IDLE && agent.getCallLine(0).getState() == CallState.HOLD);
        List<String> sent = new CopyOnWriteArrayList<>();
        // The connection is replaced only after the calls are set up, so the list holds just what
        // the click sends; it is copy-on-write because the event thread adds to it while the test
        // thread reads it.
        Field connection = WebAgent.class.getDeclaredField("connectionCurrent");
        connection.setAccessible(true);
        connection.set(WebAgent.getInstance(), new WebConnectionImpl(null) {
            @Override
            public boolean sendTextMessage(String message) {
                sent.add(message);
                return true;
            }
        });

        // invokeAndWait returns only after onClickInvite has run on the event thread, and the
        // first kept message is read straight after that.
        SwingUtilities.invokeAndWait(() -> new ActivePhoneWithControlPanel(2, null).onClickInvite());

        JSONObject request = new JSONObject(sent.get(0));
        assertEquals("phone.makeThreeWayCalling", request.getString("action"));
        JSONObject parameter = request.getJSONObject("parameter");
        assertEquals(agent.getCallLine(0).getSipCallId(), parameter.getString("sipCallId1"));
        assertFalse(parameter.has("sipCallId2"));
        assertEquals(agent.getCallLine(2).getSipCallId(), parameter.getString("sipCallId3"));
        // Leaves the shared PhoneAgent idle for later tests.
        StandInFixture.hangupAll(agent);
    }
}
