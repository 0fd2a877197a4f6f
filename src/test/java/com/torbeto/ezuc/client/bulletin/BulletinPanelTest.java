/*
 * Tests the bulletin frame and panel against the client database after StandInFixture logs in,
 * checking both the local flags and what was sent to the server. The server side is judged by
 * polling UCDBRemoteMark: a bulletin's id leaving the pending list of a mark kind shows the mark
 * went out.
 */
package com.torbeto.ezuc.client.bulletin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.all;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bulletins tab as alice against the stand-in server (bulletins 701 with a subject photo and
 * 702, both unread at the start).
 */
class BulletinPanelTest {
	@TempDir
	static Path home;
	static final Context ctx = UCChatClient.context;

	@BeforeAll
	static void loginAsAlice() throws Exception {
		StandInFixture.start(home);
		StandInFixture.connect("alice");
		// Both bulletin headers must be stored before any test runs.
		waitFor("bulletins", () -> UCDBBulletin.getBulletinHeader(ctx, 701) != null
				&& UCDBBulletin.getBulletinHeader(ctx, 702) != null);
	}

	@AfterAll
	static void stop() throws Exception {
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	static List<Long> rowIds(Container root) {
		// Ids of the shown rows, in depth-first order.
		List<Long> ids = new ArrayList<Long>();
		for (BulletinEntryPanel row : all(root, BulletinEntryPanel.class)) {
			ids.add(row.getBulletinId());
		}
		return ids;
	}

	@Test
	void openingAnUnreadBulletinMarksItReadHereAndOnTheServerAndShowsItsDetail() throws Exception {
		BulletinFramePanel frame = onEdt(() -> {
			BulletinFramePanel f = new BulletinFramePanel();
			// refreshData fills the frame on the EDT; it is never shown.
			f.refreshData();
			return f;
		});
		assertFalse(UCDBBulletin.getBulletinHeader(ctx, 701).isRead());
		onEdt(() -> {
			for (BulletinEntryPanel row : all(frame, BulletinEntryPanel.class)) {
				if (row.getBulletinId() == 701) {
					// A left press on the row opens it; the read flag is set within this same EDT
					// task, so it is checked without waiting.
					row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
		assertTrue(UCDBBulletin.getBulletinHeader(ctx, 701).isRead());
		// The read mark leaves the pending list of kind 0 and the server's read count, echoed
		// back, becomes 1.
		waitFor("server read mark", () -> !UCDBRemoteMark.getRemoteMarkIds(ctx, 0).contains("701")
				&& UCDBBulletin.getBulletinHeader(ctx, 701).getReadCount() == 1);
		// The detail body loads later, so the editor pane's text is polled.
		waitFor("detail", () -> onEdt(() -> all(frame, JEditorPane.class).get(0).getText().contains("closed on Friday")));
		assertTrue(onEdt(() -> all(frame, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).startsWith("Administration"))));
		// The subject photo file is also stored after a delay.
		waitFor("subject photo", () -> FileUtil.existBulletinSubjectPhoto(701));
	}

	@Test
	void filtersListOnlyUnreadOrMarkedBulletinsAndAMarkReachesTheServer() throws Exception {
		BulletinPanel panel = onEdt(() -> new BulletinPanel());
		// setBulletinMarked is static and sets the flag at once; the server copy is awaited under
		// kind 4.
		BulletinPanel.setBulletinMarked(702, true);
		assertTrue(UCDBBulletin.getBulletinHeader(ctx, 702).isMark());
		waitFor("server mark", () -> !UCDBRemoteMark.getRemoteMarkIds(ctx, 4).contains("702"));

		// In MARKED mode only 702 is listed, and the mode is saved as its ordinal.
		onEdt(() -> { panel.onSortingModeChanged(BulletinSortingMode.MARKED); return null; });
		assertEquals(List.of(702L), onEdt(() -> rowIds(panel)));
		assertEquals(BulletinSortingMode.MARKED.ordinal(), PreferencesUtil.getBulletinMenuSelection(ctx));

		onEdt(() -> { panel.onSortingModeChanged(BulletinSortingMode.UNREAD); return null; });
		// The unread list is built from the database instead of fixed, since whether 701 is
		// already read depends on test order.
		List<Long> unread = new ArrayList<Long>();
		for (LiteBulletinHeader h : UCDBBulletin.getBulletinHeaderList(ctx)) {
			if (!h.isRead()) {
				unread.add(h.getId());
			}
		}
		assertEquals(unread, onEdt(() -> rowIds(panel)));
	}
}
