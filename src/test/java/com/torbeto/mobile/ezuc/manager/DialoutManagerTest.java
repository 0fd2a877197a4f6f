/*
 * Dials numbers through DialoutManager and checks the CallLine of a PhoneAgent that StandInFixture
 * starts once for the class, using a temporary home. Dialling is asynchronous, so each test takes
 * the agent's current line and uses await until its CallState reaches INCALL, HOLD or IDLE.
 * hangupAll runs after each test so that no call carries over into the next one. The cases cover
 * an outside number versus a colleague's extension, the outbound prefix, a phone that is not
 * registered, hold and mute, a second call, and the filter dialog opened from a screening reply.
 */
package com.torbeto.mobile.ezuc.manager;

import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.window;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.outboundfilter.OutboundFilterDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.callback.WebConnectionListener;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dialling out through DialoutManager, PhoneAgent and the SIP engine stand-in, behind the voice
 * licence check (the phone is started with an account, no licence is granted).
 */
class DialoutManagerTest {

    @TempDir
    static Path home;
    /**
     * Shared by every test, and replaced after the test that stops the phone engine.
     */
    private static PhoneAgent agent;

    @BeforeAll
    static void startPhone() {
        agent = StandInFixture.startPhone(home);
    }

    @AfterEach
    void hangup() {
        StandInFixture.hangupAll(agent);
    }

    private CallLine dialAndWaitInCall(String number) {
        DialoutManager.directDialNumberForPad(UCChatClient.context, number, null);
        // The line is read right after the dial call, and its state is then awaited on that same
        // object.
        CallLine line = agent.getCurrentCallLine();
        await(() -> line.getState() == CallState.INCALL);
        return line;
    }

    @Test
    void dialFromPadGoesInCallAndBackToIdleOnHangup() {
        // The spaces around the number are trimmed before dialling, so the stored number is
        // "0223456789".
        CallLine line = dialAndWaitInCall(" 0223456789 ");
        PhoneLineInfo info = line.getLineInfo();
        assertEquals("0223456789", info.getNumber());
        // Not an extension of anybody: an outside number on a trunk
        assertEquals(8, info.getType());
        assertTrue(info.isTrunkOutbound());
        assertTrue(info.getCallerStartTime() > 0);

        agent.hangupLine(line.getLineId());
        await(() -> line.getState() == CallState.IDLE);
        // After the hangup, the line info and the SIP call id are both cleared.
        assertEquals(null, line.getLineInfo());
        assertEquals(null, line.getSipCallId());
    }

    @Test
    void extensionOfAColleagueDialsTheColleague() {
        LiteContact carol = new LiteContact();
        carol.setJid("carol@demo");
        carol.setId(7L);
        carol.setExt("2001");
        carol.setGivenName("Carol");
        // Storing a contact whose ext is 2001 is what makes the dial of "2001" resolve to Carol,
        // with type 1, her JID and her id 7.
        UCDBContact.addContact(UCChatClient.context, carol);

        PhoneLineInfo info = dialAndWaitInCall("2001").getLineInfo();
        assertEquals(1, info.getType());
        assertEquals("carol@demo", info.getJid());
        assertEquals(7L, info.getEmpId());
        assertFalse(info.isTrunkOutbound());
    }

    @Test
    void callBackFromTheCallRecordsPutsTheOutboundPrefixFirst() {
        // Prefix "0" in front of "0223456789" gives "00223456789". The finally block empties the
        // prefix again so that other tests dial without it.
        PreferencesUtil.setOutboundPrefix(UCChatClient.context, "0");
        try {
            DialoutManager.dialOtherContactNumberWithPrefix(UCChatClient.context, "0223456789");
            CallLine line = agent.getCurrentCallLine();
            await(() -> line.getState() == CallState.INCALL);
            assertEquals("00223456789", line.getLineInfo().getNumber());
        } finally {
            PreferencesUtil.setOutboundPrefix(UCChatClient.context, "");
        }
    }

    @Test
    void nothingIsDialledWhileThePhoneIsNotRegistered() {
        agent.stopPhoneEngine();
        try {
            DialoutManager.directDialNumberForPad(UCChatClient.context, "0911000009", null);
            // An empty line info on the current line shows that no call was placed.
            assertNull(agent.getCurrentCallLine().getLineInfo());
        } finally {
            // A fresh agent replaces the stopped one, so the tests that follow have a running
            // phone.
            agent = StandInFixture.startPhone(home);
        }
    }

    @Test
    void holdAndMuteChangeTheLine() {
        CallLine line = dialAndWaitInCall("0911222333");

        // Each toggle returns true; the second toggleHold resumes the line from HOLD to INCALL.
        assertTrue(agent.toggleHold(line.getLineId()));
        await(() -> line.getState() == CallState.HOLD);
        assertTrue(agent.toggleMute(line.getLineId()));
        await(line::isMute);
        assertTrue(agent.toggleHold(line.getLineId()));
        await(() -> line.getState() == CallState.INCALL);
        // Mute survives the resume
        assertTrue(line.isMute());
        assertTrue(agent.toggleMute(line.getLineId()));
        await(() -> !line.isMute());
    }

    @Test
    void secondDialTakesAnotherLineAndHoldsTheFirst() {
        CallLine first = dialAndWaitInCall("0911000001");
        CallLine second = dialAndWaitInCall("0911000002");

        assertTrue(first.getLineId() != second.getLineId());
        // Starting the second call puts the first line on HOLD and makes the second line the
        // current one.
        await(() -> first.getState() == CallState.HOLD);
        assertEquals(second.getLineId(), agent.getCurrentLineIndex());
    }

    @Test
    void screeningReplyWithBlacklistHitOpensTheFilterDialogThatCanDial() throws Exception {
        // A type 8 line with name "Screened" is sent back as JSON in para, and this is what the
        // dialog's dial button dials.
        PhoneLineInfo info = new PhoneLineInfo();
        info.setType(8);
        info.setNumber("0287654321");
        info.setName1("Screened");
        JSONObject para = new JSONObject().put("phoneNum", "0287654321").put("mySiteId", 1)
                .put("lineInfo", info.convertToJson());
        JSONObject data = new JSONObject().put("phoneNum", "0287654321")
                .put("blackList", new JSONObject().put("reason", "complaint")).put("contactRecordSize", 0);

        // Calling checkRecentCallRecords with code 0 and empty info simulates a screening reply,
        // which opens the OutboundFilterDialog.
        new WebConnectionListener(UCChatClient.context).checkRecentCallRecords(0, "", data, para);

        await(() -> window(OutboundFilterDialog.class) != null);
        OutboundFilterDialog dialog = window(OutboundFilterDialog.class);
        // Already on the list: it cannot be added again
        assertFalse(findButton(dialog, I18NUtil.getString("phone_history_btn_add_to_outbound_black_list")).isEnabled());
        JButton dial = findButton(dialog, I18NUtil.getString("outbound_filter_btn_dial"));
        // The click runs later on the Swing event thread, and the test waits for its effect
        // through await.
        SwingUtilities.invokeLater(dial::doClick);

        // The echoed line info is the one dialled
        await(() -> agent.getCurrentCallLine().getState() == CallState.INCALL);
        assertEquals("Screened", agent.getCurrentCallLine().getLineInfo().getMainDispName());
    }

    private static JButton findButton(Component root, String text) {
        // Matches a component that has the given text and is also a JButton, which is what the
        // cast expects.
        return (JButton) find(root, button(text).and(JButton.class::isInstance));
    }
}
