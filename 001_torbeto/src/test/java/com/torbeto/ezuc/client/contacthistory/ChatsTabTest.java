package com.torbeto.ezuc.client.contacthistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.DeleteMessageAction;
import com.torbeto.ezuc.client.chat.DownloadFileTask;
import com.torbeto.ezuc.client.chat.DownloadFileTaskCallBack;
import com.torbeto.ezuc.client.chat.RecallMessageAction;
import com.torbeto.ezuc.client.chat.roomimpl.Chatroom;
import com.torbeto.ezuc.client.chat.roomimpl.MultiUserChatroom;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.StandInFixture.Peer;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chats tab as alice (the program's main window, its chats tab and the room it opens) against
 * the stand-in server; bob is a bare WebSocket session on the same server.
 */
class ChatsTabTest {
	private static final String ALICE = "alice@demo.example";
	private static final String BOB = "bob@demo.example";
	@TempDir
	static Path home;
	static Peer bob;
	static final Context ctx = UCChatClient.context;

	@BeforeAll
	static void loginAsAliceAndBob() throws Exception {
		StandInFixture.start(home);
		StandInFixture.connect("alice");
		waitFor("history sync", () -> PreferencesUtil.isSyncOldChatEventDone(ctx));
		waitFor("employees", () -> UCDBContact.getContact(ctx, BOB) != null);
		bob = StandInFixture.peer("bob");
	}

	@AfterAll
	static void stop() throws Exception {
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	static Chatroom openRoom(String jid) throws Exception {
		AtomicReference<Chatroom> room = new AtomicReference<Chatroom>();
		SwingUtilities.invokeAndWait(() -> {
			UCChatClient.getInstance().getMainPanel().showChatroom(jid);
			room.set((Chatroom) UCChatClient.getInstance().getMainPanel().getChatroom(jid));
		});
		return room.get();
	}

	static Message shown(Chatroom room, String packetId) {
		return room.getMessageArea().getMessageByPacketId(packetId);
	}

	@Test
	void sentTextIsStoredReachesTheOtherUserAndARecallRemovesItOnBothSides() throws Exception {
		Chatroom room = openRoom(BOB);
		int before = room.getMessageArea().getMessages().size();
		SwingUtilities.invokeAndWait(() -> {
			room.getMessageInput().setText("   ");
			room.sendText();
			room.getMessageInput().setText("lunch at noon?");
			room.sendText();
		});
		assertEquals(before + 1, room.getMessageArea().getMessages().size(), "a blank input is not sent");
		Message mine = room.getMessageArea().getMessages().get(before);
		assertEquals("lunch at noon?", UCDBMessage.getMessageByPacketId(ctx, mine.getPacketId()).getContent());

		JSONObject event = bob.next(f -> "chatEvent".equals(f.optString("event"))
				&& mine.getPacketId().equals(f.getJSONObject("data").getJSONObject("data").optString("packetId"))).getJSONObject("data");
		assertEquals("lunch at noon?", event.getJSONObject("data").getString("text"));
		assertEquals(ALICE, event.getJSONObject("data").getString("fromJid"));
		waitFor("sent row confirmed", () -> UCDBMessage.getMessageByPacketId(ctx, mine.getPacketId()).getChatEventId() > 0);

		// the recent list shows the room
		waitFor("recent chats", () -> findEntry(BOB) != null);

		// alice recalls: her room shows it recalled, bob is told
		SwingUtilities.invokeAndWait(() -> new RecallMessageAction(room.getMessageArea(), mine.getPacketId()).actionPerformed(null));
		JSONObject recall = bob.next(f -> "dataChange".equals(f.optString("event"))
				&& "CHAT_MSG_RECALL".equals(f.getJSONObject("data").optString("type")));
		assertEquals(mine.getPacketId(), recall.getJSONObject("data").getString("ids"));
		assertEquals(ChatRoomManager.STATUS_RECALLED, UCDBMessage.getMessageByPacketId(ctx, mine.getPacketId()).getStatus());
		waitFor("recalled in the room", () -> ChatRoomManager.STATUS_RECALLED.equals(shown(room, mine.getPacketId()).getStatus()));

		// bob writes while the room is closed: an unread badge, gone once the room is open
		SwingUtilities.invokeAndWait(() -> UCChatClient.getInstance().getMainPanel().closeChatroom(BOB));
		bob.call("chat.sendChatText", new JSONObject().put("packetId", "bob-r1").put("receiverJid", ALICE)
				.put("text", "oops").put("msgType", 0));
		waitFor("unread badge", () -> findEntry(BOB).getUnread() == 1);
		List<String> readChanged = new CopyOnWriteArrayList<String>();
		BroadcastReceiver recount = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				readChanged.add(intent.getStringExtra("chatId"));
			}
		};
		IntentFilter readFilter = new IntentFilter();
		readFilter.addAction("ezuc.intent.action.event.CHAT_MSG_READ_STATUS_CHANGED");
		ctx.registerReceiver(recount, readFilter);
		Chatroom reopened = openRoom(BOB);
		assertEquals("oops", shown(reopened, "bob-r1").getContent());
		waitFor("badge cleared", () -> findEntry(BOB).getUnread() == 0);
		waitFor("the tab badge is told to recount", () -> readChanged.contains(BOB));
		ctx.unregisterReceiver(recount);

		// bob recalls: alice's store and open room follow
		assertEquals(0, bob.call("chat.recallChatMsg", new JSONObject().put("packetId", "bob-r1")).getInt("returnCode"));
		waitFor("recalled in alice's store",
				() -> ChatRoomManager.STATUS_RECALLED.equals(UCDBMessage.getMessageByPacketId(ctx, "bob-r1").getStatus()));
		waitFor("recalled in alice's room", () -> ChatRoomManager.STATUS_RECALLED.equals(shown(reopened, "bob-r1").getStatus()));
	}

	@Test
	void fileSentFromTheRoomReachesTheOtherUserAndDownloadsWhole() throws Exception {
		Chatroom room = openRoom(BOB);
		Path file = home.resolve("offer.txt");
		Files.writeString(file, "price list 2027");
		assertTrue(onEdt(() -> room.sendFile(file.toFile())));
		JSONObject data = bob.next(f -> "chatEvent".equals(f.optString("event"))
				&& "offer.txt".equals(f.getJSONObject("data").getJSONObject("data").optString("fileName"))).getJSONObject("data").getJSONObject("data");
		assertEquals("offer.txt", data.getString("fileName"));

		File got = home.resolve("got.txt").toFile();
		List<String> calls = download(data.getString("fileUrl"), got);
		assertEquals("completed", calls.get(calls.size() - 1));
		assertEquals("price list 2027", Files.readString(got.toPath()));

		calls = download(data.getString("fileUrl").replace("k=", "k=gone"), home.resolve("none.txt").toFile());
		assertEquals(List.of("started", "notFound"), calls);
		assertFalse(home.resolve("none.txt").toFile().exists());
	}

	@Test
	void deleteRemovesTheMessageHereAndAtTheServer() throws Exception {
		Chatroom room = openRoom(BOB);
		SwingUtilities.invokeAndWait(() -> {
			room.getMessageInput().setText("to be deleted");
			room.sendText();
		});
		List<Message> shownNow = room.getMessageArea().getMessages();
		String packetId = shownNow.get(shownNow.size() - 1).getPacketId();
		waitFor("sent row confirmed", () -> UCDBMessage.getMessageByPacketId(ctx, packetId).getChatEventId() > 0);
		long eventId = UCDBMessage.getMessageByPacketId(ctx, packetId).getChatEventId();

		SwingUtilities.invokeAndWait(() -> new DeleteMessageAction(room.getMessageArea(), packetId).actionPerformed(null));
		assertNull(UCDBMessage.getMessageByPacketId(ctx, packetId));
		assertNull(shown(room, packetId));
		// the remote mark goes once the server answered
		waitFor("server answered", () -> !UCDBRemoteMark.getRemoteMarkIds(ctx, 8).contains(String.valueOf(eventId)));
	}

	@Test
	void createdGroupChatOpensWithItsMembersAndAnInviteAddsOne() throws Exception {
		WebAgent.getInstance().createChatRoom("Team lunch", List.of(BOB));
		waitFor("room opened", () -> UCChatClient.getInstance().getMainPanel().getChatroom(currentJid()) instanceof MultiUserChatroom);
		MultiUserChatroom room = (MultiUserChatroom) UCChatClient.getInstance().getMainPanel().getChatroom(currentJid());
		waitFor("two members", () -> onEdt(() -> room.getMembers().size()) == 2);

		WebAgent.getInstance().inviteRoomParticipants(room.getChatroomID(), List.of("carol@demo.example"));
		waitFor("three members", () -> onEdt(() -> room.getMembers().size()) == 3);

		SwingUtilities.invokeAndWait(() -> {
			room.getMessageInput().setText("hello all");
			room.sendText();
		});
		List<Message> sent = room.getMessageArea().getMessages();
		String packetId = sent.get(sent.size() - 1).getPacketId();
		waitFor("the room message gets its event id, so it can be recalled",
				() -> RecallMessageAction.canRecall(UCDBMessage.getMessageByPacketId(ctx, packetId)));
	}

	static String currentJid() {
		ContactHistoryFramePanel frame = (ContactHistoryFramePanel) find(UCChatClient.getInstance().getMainPanel(), ContactHistoryFramePanel.class::isInstance);
		return frame.getCurrentChatroom() == null ? null : frame.getCurrentChatroom().getChatroomID();
	}

	static List<String> download(String url, File to) throws Exception {
		List<String> calls = new CopyOnWriteArrayList<String>();
		DownloadFileTask task = new DownloadFileTask(ctx, url, to, 0, new DownloadFileTaskCallBack() {
			public void onFileLengthGot(int size) {
			}

			public void onProgressUpdated(int progress) {
			}

			public void onDownloadFileStarted() {
				calls.add("started");
			}

			public void onDownloadFileCompleted() {
				calls.add("completed");
			}

			public void onDownloadFileCancelled() {
				calls.add("cancelled");
			}

			public void onDownloadFileFailed() {
				calls.add("failed");
			}

			public void onDownloadFileNotFound() {
				calls.add("notFound");
			}
		});
		task.start();
		task.join(20000);
		return calls;
	}

	/** Read on the EDT: a refresh there empties the list model before it fills it again. */
	static ContactHistoryPanel.Entry findEntry(String jid) throws Exception {
		return onEdt(() -> {
			ContactHistoryPanel panel = (ContactHistoryPanel) find(UCChatClient.getInstance().getMainPanel(), ContactHistoryPanel.class::isInstance);
			if (panel == null) {
				return null;
			}
			for (ContactHistoryPanel.Entry e : panel.getEntries()) {
				if (e.getJid().equals(jid)) {
					return e;
				}
			}
			return null;
		});
	}
}
