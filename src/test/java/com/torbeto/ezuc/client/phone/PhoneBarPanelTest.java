/*
 * Checks that PhoneBarPanel's conference flag and status labels follow PhoneAgent's line states.
 * Each test starts the phone through StandInFixture and places calls with DialoutManager. It then
 * builds the panel on the event thread and calls onPhoneRegisterSuccess and onPhoneStateChanged.
 * Before reading the panel's private fields by reflection, it lets the event queue drain. After
 * each test, every line of the shared PhoneAgent is hung up so the next test starts idle.
 */
package com.torbeto.ezuc.client.phone;

import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.SwingFixture;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.phone.CallState;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The phone bar's buttons follow the line states of PhoneAgent (engine stand-in, behind the voice
 * licence check).
 */
class PhoneBarPanelTest {

    @TempDir
    static Path home;

    @AfterEach
    void hangup() {
        StandInFixture.hangupAll(PhoneAgent.getInstance());
    }

    @Test
    void conferenceIsOfferedOnAConnectedLineButNotOnAnIdleOne() throws Exception {
        PhoneAgent agent = StandInFixture.startPhone(home);
        DialoutManager.directDialNumberForPad(UCChatClient.context, "0911000001", null);
        await(() -> agent.getCallLine(0).getState() == CallState.INCALL);
        DialoutManager.directDialNumberForPad(UCChatClient.context, "0911000002", null);
        await(() -> agent.getCallLine(1).getState() == CallState.INCALL
                && agent.getCallLine(0).getState() == CallState.HOLD);

        AtomicReference<PhoneBarPanel> bar = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> bar.set(new PhoneBarPanel(new SwingFixture.NoKeyboard())));
        bar.get().onPhoneRegisterSuccess();
        bar.get().onPhoneStateChanged();
        // An empty task queued after the state change runs only once the tasks queued before it
        // have run, so any update the panel queued is applied before the flag is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(conferenceEnabled(bar.get()));

        agent.switchCurrentLine(2);
        bar.get().onPhoneStateChanged();
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(conferenceEnabled(bar.get()));
    }

    @Test
    void theStatusShowsRecordingAndTheCallTimeRunsAgainAfterAnIdleLineWasShown() throws Exception {
        PhoneAgent agent = StandInFixture.startPhone(home);
        DialoutManager.directDialNumberForPad(UCChatClient.context, "0911000001", null);
        await(() -> agent.getCallLine(0).getState() == CallState.INCALL);
        agent.onRecording(0, true);
        AtomicReference<PhoneBarPanel> bar = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> bar.set(new PhoneBarPanel(new SwingFixture.NoKeyboard())));
        bar.get().onPhoneRegisterSuccess();
        bar.get().onPhoneStateChanged();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(label(bar.get(), "callInfoLabel").endsWith("(" + I18NUtil.getString("call_notice_call_recording_on") + ")"));

        agent.switchCurrentLine(1);
        bar.get().onPhoneStateChanged();
        Thread.sleep(1200);
        agent.switchCurrentLine(0);
        bar.get().onPhoneStateChanged();
        SwingUtilities.invokeAndWait(() -> { });
        String shown = label(bar.get(), "callTimeLabel");
        // Waits up to 10 s for the time label to differ from the text captured after switching
        // back.
        await(() -> !label(bar.get(), "callTimeLabel").equals(shown));
    }

    /**
     * Reads the text of a private JLabel field by name; if the field is renamed, getDeclaredField
     * throws NoSuchFieldException.
     */
    private static String label(PhoneBarPanel bar, String name) throws Exception {
        Field f = PhoneBarPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((JLabel) f.get(bar)).getText();
    }

    /**
     * Reads the panel's private conferenceEnabled boolean; getBoolean needs the field to be a
     * primitive boolean.
     */
    private static boolean conferenceEnabled(PhoneBarPanel bar) throws Exception {
        Field f = PhoneBarPanel.class.getDeclaredField("conferenceEnabled");
        f.setAccessible(true);
        return f.getBoolean(bar);
    }
}
