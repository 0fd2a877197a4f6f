package com.torbeto.ezuc.client.bulletin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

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
	static String oldHome;
	static CompanyServer server;
	static final Context ctx = UCChatClient.context;

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean(), what);
	}

	@BeforeAll
	static void loginAsAlice() throws Exception {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		server = CompanyServer.start("127.0.0.1", 0, 0, Path.of("stubs/server-data.json"));
		System.setProperty("javax.net.ssl.trustStore", CompanyServer.trustStore().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		PreferencesUtil.load();
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		helper.onCreate(helper.getWritableDatabase());
		PreferencesUtil.setHost(ctx, "127.0.0.1");
		PreferencesUtil.setInOfficeFlag(ctx, false);
		PreferencesUtil.setExternalHost(ctx, "127.0.0.1");
		PreferencesUtil.setExternalPort(ctx, server.httpsPort());
		PreferencesUtil.setEnterpriseNo(ctx, "demo");
		PreferencesUtil.setLoginInfo(ctx, "alice", "1234");
		WebAgent.getInstance().connect();
		waitFor("login", () -> WebAgent.isLogin);
		waitFor("bulletins", () -> UCDBBulletin.getBulletinHeader(ctx, 701) != null
				&& UCDBBulletin.getBulletinHeader(ctx, 702) != null);
	}

	@AfterAll
	static void stop() {
		WebAgent.getInstance().cleanConnection();
		WebAgent.stopInstance();
		if (server != null) {
			server.stop();
		}
		System.setProperty("user.home", oldHome);
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	static List<Long> rowIds(Container root) {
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
			f.refreshData();
			return f;
		});
		assertFalse(UCDBBulletin.getBulletinHeader(ctx, 701).isRead());
		onEdt(() -> {
			for (BulletinEntryPanel row : all(frame, BulletinEntryPanel.class)) {
				if (row.getBulletinId() == 701) {
					row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
		assertTrue(UCDBBulletin.getBulletinHeader(ctx, 701).isRead());
		waitFor("server read mark", () -> !UCDBRemoteMark.getRemoteMarkIds(ctx, 0).contains("701")
				&& UCDBBulletin.getBulletinHeader(ctx, 701).getReadCount() == 1);
		waitFor("detail", () -> {
			try {
				return onEdt(() -> all(frame, JEditorPane.class).get(0).getText().contains("closed on Friday"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(onEdt(() -> all(frame, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).startsWith("Administration"))));
		waitFor("subject photo", () -> FileUtil.existBulletinSubjectPhoto(701));
	}

	@Test
	void filtersListOnlyUnreadOrMarkedBulletinsAndAMarkReachesTheServer() throws Exception {
		BulletinPanel panel = onEdt(() -> new BulletinPanel());
		BulletinPanel.setBulletinMarked(702, true);
		assertTrue(UCDBBulletin.getBulletinHeader(ctx, 702).isMark());
		waitFor("server mark", () -> !UCDBRemoteMark.getRemoteMarkIds(ctx, 4).contains("702"));

		onEdt(() -> { panel.onSortingModeChanged(BulletinSortingMode.MARKED); return null; });
		assertEquals(List.of(702L), onEdt(() -> rowIds(panel)));
		assertEquals(BulletinSortingMode.MARKED.ordinal(), PreferencesUtil.getBulletinMenuSelection(ctx));

		onEdt(() -> { panel.onSortingModeChanged(BulletinSortingMode.UNREAD); return null; });
		List<Long> unread = new ArrayList<Long>();
		for (LiteBulletinHeader h : UCDBBulletin.getBulletinHeaderList(ctx)) {
			if (!h.isRead()) {
				unread.add(h.getId());
			}
		}
		assertEquals(unread, onEdt(() -> rowIds(panel)));
	}
}
