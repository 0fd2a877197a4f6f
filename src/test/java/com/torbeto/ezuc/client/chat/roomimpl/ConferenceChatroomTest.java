/*
 * Checks that a meet-me participant picked in the kick dialog of the conference room view is
 * removed at the server. Setup connects alice, waits until this room is stored and opens a second
 * session for bob. The test has bob join and builds the ConferenceChatroom on the EDT. It calls
 * kick, selects the only list entry in the dialog and confirms. It then waits for bob's
 * meetMeLeave event carrying his userNo and for the participant list of 1501 to empty, then closes
 * the room.
 */
package com.torbeto.ezuc.client.chat.roomimpl;

import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.ezuc.client.SwingFixture.press;
import static com.torbeto.ezuc.client.SwingFixture.window;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.main.SelectMeetmeItemDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.StandInFixture.Peer;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Meet-me room control of the conference room view as alice, started behind the conference
 * licence check (the stand-in grants none, so the view shows no control buttons); bob is in the
 * meet-me room on a bare WebSocket session.
 */
class ConferenceChatroomTest {
	/**
	 * The room is looked up by this jid in the local store and joined by it in bob's call.
	 */
	private static final String ROOM_JID = "r1501@conference.demo.example";
	@TempDir
	static Path home;
	static Peer bob;
	static final Context ctx = UCChatClient.context;

	@BeforeAll
	static void loginAsAliceAndBob() throws Exception {
		// loaded before any window shows: its first use on the EDT can deadlock with the X toolkit thread
		Class.forName(MouseEvent.class.getName());
		StandInFixture.start(home);
		StandInFixture.connect("alice");
		// The room must be in the local store before bob joins and the view is built.
		waitFor("conference rooms", () -> UCDBConf.getConfRoomByChatRoomId(ctx, ROOM_JID) != null);
		bob = StandInFixture.peer("bob");
	}

	@AfterAll
	static void stop() throws Exception {
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	@Test
	void kickOfAUserPickedInTheDialogReachesTheServer() throws Exception {
		// returnCode 0 marks the join as accepted.
		assertEquals(0, bob.call("conferenceRoom.joinConference", new JSONObject().put("chatRoomId", ROOM_JID)).getInt("returnCode"));
		waitFor("bob on the bridge", () -> MeetmeManager.getMeetmeUserList(1501).size() == 1);
		// Bob's userNo is kept to match it against the leave event.
		String bobUserNo = MeetmeManager.getMeetmeUserList(1501).get(0).getString("userNo");

		ConferenceChatroom room = onEdt(() -> new ConferenceChatroom(ROOM_JID, new JPanel()));
		// The kick button is hidden, so kick() is called directly to reach the dialog.
		assertFalse(room.btnKick.isVisible(), "no conference licence, no control");
		// Queued so the test thread stays free to poll for the dialog.
		SwingUtilities.invokeLater(room::kick);
		waitFor("kick dialog", () -> onEdt(() -> window(SelectMeetmeItemDialog.class) != null));
		onEdt(() -> {
			SelectMeetmeItemDialog dialog = window(SelectMeetmeItemDialog.class);
			JList<?> list = (JList<?>) find(dialog, c -> c instanceof JList);
			assertEquals(1, list.getModel().getSize());
			// Clicks 5 px inside the first cell's bounds to select it before OK is pressed.
			Rectangle r = list.getCellBounds(0, 0);
			press(list, MouseEvent.MOUSE_CLICKED, r.x + 5, r.y + 5, MouseEvent.BUTTON1);
			((JButton) find(dialog, button(I18NUtil.getString("common_btn_ok")))).doClick();
			return null;
		});

		// Blocks until bob's session receives a meetMeLeave event, then reads its data.
		JSONObject leave = bob.next(f -> "meetMeLeave".equals(f.optString("event"))).getJSONObject("data");
		assertEquals(bobUserNo, leave.getString("userNo"));
		waitFor("bob off the bridge", () -> MeetmeManager.getMeetmeUserList(1501).isEmpty());
		// The room is closed on the EDT at the end.
		onEdt(() -> { room.onClose(); return null; });
	}
}
