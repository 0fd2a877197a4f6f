/*
 * Shows alice's call-record view in a frame and waits until its rows carry the expected duration
 * per message type. durations collects one duration per msgType over every row, so the whole map
 * is compared at once.
 */
package com.torbeto.ezuc.client.callRecord;

import static com.torbeto.ezuc.client.SwingFixture.all;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.ezuc.client.SwingFixture.waitFor;

import com.torbeto.mobile.ezuc.agent.StandInFixture;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The call-record tab of alice (the stand-in server started in this JVM): her voice message and
 * her recording are listed with their lengths.
 */
class VoiceMessageRowsTest {
	/**
	 * JUnit creates this directory and the fixture uses it as its home.
	 */
	@TempDir
	static Path home;
	/**
	 * Set in the test on the EDT and disposed in stop.
	 */
	static JFrame frame;

	@BeforeAll
	static void loginAsAlice() throws Exception {
		StandInFixture.start(home);
		StandInFixture.connect("alice");
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	@Test
	void aVoiceMessageAndARecordingShowTheirLength() throws Exception {
		PhoneHistoryView view = onEdt(() -> {
			frame = new JFrame();
			frame.setContentPane(new PhoneHistoryView());
			frame.setSize(1400, 700);
			frame.setVisible(true);
			return (PhoneHistoryView) frame.getContentPane();
		});
		// msgType 12 voice message (4 s), 13 recording (6 s)
		waitFor(() -> Map.of(12, "00:04", 13, "00:06").equals(durations(view)));
	}

	static Map<Integer, String> durations(PhoneHistoryView view) {
		// A TreeMap keyed by type: if two rows share a type, the later row's duration overwrites
		// the earlier one.
		Map<Integer, String> shown = new TreeMap<Integer, String>();
		for (PhoneHistoryEntryPanel entry : all(view, PhoneHistoryEntryPanel.class)) {
			shown.put(entry.getMsg().getMsgType(), entry.getMsg().getTargetDuration());
		}
		return shown;
	}
}
