/*
 * Exercises the chats tab as alice against the StandInFixture server. Bob is a bare peer session
 * whose calls drive alice's client and whose received events are checked. Setup waits for the
 * history sync and for bob's contact before the peer connects. Helpers open rooms through the main
 * panel on the EDT, type and send text, and read shown messages from the MessageArea. They also
 * click links inside the room's JavaFX WebView by running a script on the FX thread. Tests cover
 * text and recall both ways with unread badges, file send and download, voice playback, deletion
 * and group rooms, all on one login and one server.
 */
package com.torbeto.ezuc.client.contacthistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.DownloadFileTask;
import com.torbeto.ezuc.client.chat.DownloadFileTaskCallBack;
import com.torbeto.ezuc.client.chat.MessageArea;
import com.torbeto.ezuc.client.chat.MessageInput;
import com.torbeto.ezuc.client.chat.RecallMessageAction;
import com.torbeto.ezuc.client.chat.roomimpl.Chatroom;
import com.torbeto.ezuc.client.chat.roomimpl.MultiUserChatroom;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.StandInFixture.Peer;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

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
	/**
	 * Created by JUnit; the fixture uses it as home, and the file tests write their files here.
	 */
	@TempDir
	static Path home;
	static Peer bob;
	/**
	 * Client context used for every store query and for the broadcast receiver.
	 */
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
		// Carries the room out of the EDT task; invokeAndWait makes sure it is set before get.
		AtomicReference<Chatroom> room = new AtomicReference<Chatroom>();
		SwingUtilities.invokeAndWait(() -> {
			UCChatClient.getInstance().getMainPanel().showChatroom(jid);
			room.set((Chatroom) UCChatClient.getInstance().getMainPanel().getChatroom(jid));
		});
		return room.get();
	}

	static MessageArea area(Chatroom room) {
		// The room's MessageArea, found by type among its components.
		return (MessageArea) find(room, MessageArea.class::isInstance);
	}

	static Message shown(Chatroom room, String packetId) {
		// The message as the area holds it, next to the stored one; the delete test expects null
		// here once the message is removed.
		return area(room).getMessageByPacketId(packetId);
	}

	/** Types the text into the room's input and sends it; returns the message stored for it. */
	static Message send(Chatroom room, String text) throws Exception {
		// Text set and sent in one EDT task, so the input holds it when sendText runs.
		SwingUtilities.invokeAndWait(() -> {
			((MessageInput) find(room, MessageInput.class::isInstance)).setText(text);
			room.sendText();
		});
		// The room's newest stored message; after a blank input that is not sent this is the
		// earlier message.
		return UCDBMessage.getLastChatRoomMessage(ctx, room.getChatroomID());
	}

	static void clickLink(Chatroom room, String action, String packetId) throws Exception {
		// No hold: the FX task just reports true after the click.
		clickLink(room, action, packetId, () -> true);
	}

	/**
	 * Clicks the message's link on the page as loaded (its DOM and click listeners), on the FX
	 * thread, once the page holds it; the FX thread then runs hold before it goes on.
	 */
	static void clickLink(Chatroom room, String action, String packetId, Callable<Boolean> hold) throws Exception {
		JFXPanel panel = (JFXPanel) find(room, JFXPanel.class::isInstance);
		// The script picks the anchor with this data-action and packetid, clicks it if present and
		// returns whether it was found.
		String script = "(function(a){if(a)a.click();return a!=null;})(document.querySelector(\"a[data-action='" + action
				+ "'][packetid='" + packetId + "']\"))";
		// Retries until one FX pass finds the page loaded (SUCCEEDED), the link present and hold
		// returning true; the && chain skips the click while the page is not ready, and hold runs
		// only after a click.
		waitFor(action + " link of " + packetId, () -> {
			CompletableFuture<Boolean> clicked = new CompletableFuture<Boolean>();
			Platform.runLater(() -> {
				WebEngine engine = panel.getScene() == null ? null : ((WebView) panel.getScene().getRoot()).getEngine();
				try {
					clicked.complete(engine != null && engine.getLoadWorker().getState() == Worker.State.SUCCEEDED
							&& Boolean.TRUE.equals(engine.executeScript(script)) && hold.call());
				} catch (Exception e) {
					clicked.completeExceptionally(e);
				}
			});
			// Each attempt waits up to 10 s for the FX thread; an exception thrown there reaches
			// this get through the future.
			return clicked.get(10, TimeUnit.SECONDS);
		});
	}

	/** Bob sends alice, as a file message of this type, the file that she sent him (its server URL). */
	static void sendBack(JSONObject sent, String packetId, int msgType) throws Exception {
		// Bob's file message reuses the name, size, URL and duration alice's upload produced;
		// returnCode 0 is success.
		assertEquals(0, bob.call("chat.sendChatFile", new JSONObject().put("packetId", packetId).put("receiverJid", ALICE)
				.put("fileName", sent.getString("fileName")).put("fileSize", sent.getLong("fileSize"))
				.put("fileUrl", sent.getString("fileUrl")).put("msgType", msgType).put("duration", sent.opt("duration"))).getInt("returnCode"));
	}

	/** The file event bob got for alice's file of this name. */
	static JSONObject fileReceived(String fileName) throws Exception {
		// Skips bob's frames until a chatEvent whose inner data names this file, and returns that
		// inner data object.
		return bob.next(f -> "chatEvent".equals(f.optString("event"))
				&& fileName.equals(f.getJSONObject("data").getJSONObject("data").optString("fileName"))).getJSONObject("data").getJSONObject("data");
	}

	@Test
	void sentTextIsStoredReachesTheOtherUserAndARecallRemovesItOnBothSides() throws Exception {
		Chatroom room = openRoom(BOB);
		// Counted before both sends; only the non-blank text may add a row, hence before + 1.
		int before = UCDBMessage.getChatRoomMessages(ctx, BOB).size();
		send(room, "   ");
		Message mine = send(room, "lunch at noon?");
		assertEquals(before + 1, UCDBMessage.getChatRoomMessages(ctx, BOB).size(), "a blank input is not sent");
		assertEquals("lunch at noon?", mine.getContent());

		JSONObject event = bob.next(f -> "chatEvent".equals(f.optString("event"))
				&& mine.getPacketId().equals(f.getJSONObject("data").getJSONObject("data").optString("packetId"))).getJSONObject("data");
		assertEquals("lunch at noon?", event.getJSONObject("data").getString("text"));
		assertEquals(ALICE, event.getJSONObject("data").getString("fromJid"));
		// A chat event id above zero marks the row as confirmed; the recall later in this test and
		// canRecall in the group test depend on that id.
		waitFor("sent row confirmed", () -> UCDBMessage.getMessageByPacketId(ctx, mine.getPacketId()).getChatEventId() > 0);

		// the recent list shows the room
		waitFor("recent chats", () -> findEntry(BOB) != null);

		// alice recalls: her room shows it recalled, bob is told
		clickLink(room, "recall", mine.getPacketId());
		// The recall reaches bob as a dataChange of type CHAT_MSG_RECALL whose ids hold the packet
		// id.
		JSONObject recall = bob.next(f -> "dataChange".equals(f.optString("event"))
				&& "CHAT_MSG_RECALL".equals(f.getJSONObject("data").optString("type")));
		assertEquals(mine.getPacketId(), recall.getJSONObject("data").getString("ids"));
		waitFor("recalled in the store", () -> ChatRoomManager.STATUS_RECALLED.equals(UCDBMessage.getMessageByPacketId(ctx, mine.getPacketId()).getStatus()));
		waitFor("recalled in the room", () -> ChatRoomManager.STATUS_RECALLED.equals(shown(room, mine.getPacketId()).getStatus()));

		// bob writes while the room is closed: an unread badge, gone once the room is open
		SwingUtilities.invokeAndWait(() -> UCChatClient.getInstance().getMainPanel().closeChatroom(BOB));
		bob.call("chat.sendChatText", new JSONObject().put("packetId", "bob-r1").put("receiverJid", ALICE)
				.put("text", "oops").put("msgType", 0));
		waitFor("unread badge", () -> findEntry(BOB).unread == 1);
		// Collects the chatId of every read-status broadcast; registered before the room reopens
		// so the broadcast that reopening sends is not missed.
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
		waitFor("badge cleared", () -> findEntry(BOB).unread == 0);
		waitFor("the tab badge is told to recount", () -> readChanged.contains(BOB));
		// Unregistered once seen, so later tests get no stray entries.
		ctx.unregisterReceiver(recount);

		// bob recalls: alice's store and open room follow
		assertEquals(0, bob.call("chat.recallChatMsg", new JSONObject().put("packetId", "bob-r1")).getInt("returnCode"));
		waitFor("recalled in alice's store",
				() -> ChatRoomManager.STATUS_RECALLED.equals(UCDBMessage.getMessageByPacketId(ctx, "bob-r1").getStatus()));
		waitFor("recalled in alice's room", () -> ChatRoomManager.STATUS_RECALLED.equals(shown(reopened, "bob-r1").getStatus()));
	}

	@Test
	void fileSentFromTheRoomReachesTheOtherUserAndAReceivedFileOpensDownloaded() throws Exception {
		Chatroom room = openRoom(BOB);
		Path file = home.resolve("offer.txt");
		Files.writeString(file, "price list 2027");
		// sendFile must return true; bob's event for the file then supplies its URL, name and
		// size.
		assertTrue(onEdt(() -> room.sendFile(file.toFile())));
		JSONObject data = fileReceived("offer.txt");

		// bob sends it back; its Open link downloads it into the client's folder
		sendBack(data, "bob-f1", ChatActionUtil.MSG_TYPE_FILE);
		clickLink(room, "open", "bob-f1");
		// The download lands in the client's temp dir as packetId_fileName.
		File got = new File(FileUtil.getTempDir(), "bob-f1_offer.txt");
		waitFor("downloaded", got::isFile);
		assertEquals("price list 2027", Files.readString(got.toPath()));

		// With the URL's k= value altered the server finds no such file: the callback must report
		// started then notFound, and no file may be left.
		List<String> calls = download(data.getString("fileUrl").replace("k=", "k=gone"), home.resolve("none.txt").toFile());
		assertEquals(List.of("started", "notFound"), calls);
		assertFalse(home.resolve("none.txt").toFile().exists());
	}

	@Test
	void receivedVoiceMessagePlaysFromItsLink() throws Exception {
		Chatroom room = openRoom(BOB);
		File wav = home.resolve("memo.wav").toFile();
		// 32000 zero bytes of 16-bit mono at 8000 Hz make 16000 frames, i.e. 2 s, which the
		// message must carry as 2000 ms.
		byte[] pcm = new byte[32000];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), pcm.length / 2),
				AudioFileFormat.Type.WAVE, wav);
		assertTrue(onEdt(() -> room.sendFile(wav)));
		sendBack(fileReceived("memo.wav"), "bob-v1", ChatActionUtil.MSG_TYPE_AUDIO);

		waitFor("received", () -> shown(room, "bob-v1") != null);
		assertEquals(2000, shown(room, "bob-v1").getDuration(), "the 2 s WAV's length, passed on with the message");

		// the first click on a message not yet downloaded: the file comes down, counts as played and
		// plays (the player logs onPlaying; ALSA's null device ends it at once, so PLAYING is too short to poll)
		List<String> log = new CopyOnWriteArrayList<String>();
		// System.out is swapped for a stream that also records each println line; onPlaying is
		// checked through this log, and finally restores the stream.
		PrintStream out = System.out;
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				log.add(line);
				super.println(line);
			}
		});
		File got = new File(FileUtil.getTempDir(), "bob-v1_memo.wav");
		try {
			// the FX thread waits from the click until the shown message counts as played, when the play
			// has been asked for: the page that the end of the download reloads starts loading just before
			long end = System.currentTimeMillis() + 8000;
			clickLink(room, "play", "bob-v1", () -> {
				// Sleeps in 1 ms steps on the FX thread until the shown message counts as played
				// or the deadline passes, then lets the attempt succeed either way.
				while (!shown(room, "bob-v1").isPlayed() && System.currentTimeMillis() < end) {
					Thread.sleep(1);
				}
				return true;
			});
			// The download is complete when the copy's size equals the WAV's.
			waitFor("downloaded", () -> got.length() == wav.length());
			waitFor("played", () -> UCDBMessage.getMessageByPacketId(ctx, "bob-v1").isPlayed());
			waitFor("playing", () -> log.stream().anyMatch(line -> line.endsWith("bob-v1 onPlaying")));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void deleteRemovesTheMessageHereAndAtTheServer() throws Exception {
		Chatroom room = openRoom(BOB);
		String packetId = send(room, "to be deleted").getPacketId();
		waitFor("sent row confirmed", () -> UCDBMessage.getMessageByPacketId(ctx, packetId).getChatEventId() > 0);
		// The event id is kept to check that its remote mark is removed after the delete.
		long eventId = UCDBMessage.getMessageByPacketId(ctx, packetId).getChatEventId();

		clickLink(room, "delete", packetId);
		waitFor("gone from the store", () -> UCDBMessage.getMessageByPacketId(ctx, packetId) == null);
		waitFor("gone from the room", () -> shown(room, packetId) == null);
		// the remote mark goes once the server answered
		waitFor("server answered", () -> !UCDBRemoteMark.getRemoteMarkIds(ctx, 8).contains(String.valueOf(eventId)));
	}

	@Test
	void createdGroupChatOpensWithItsMembersAndAnInviteAddsOne() throws Exception {
		// The room is created off the EDT; its jid is only known through the history frame's
		// current chatroom.
		WebAgent.getInstance().createChatRoom("Team lunch", List.of(BOB));
		waitFor("room opened", () -> UCChatClient.getInstance().getMainPanel().getChatroom(currentJid()) instanceof MultiUserChatroom);
		MultiUserChatroom room = (MultiUserChatroom) UCChatClient.getInstance().getMainPanel().getChatroom(currentJid());
		// The member list is counted on the EDT and must reach two rows after creation, then three
		// after the invite.
		waitFor("two members", () -> onEdt(() -> ((JList<?>) find(room, JList.class::isInstance)).getModel().getSize()) == 2);

		WebAgent.getInstance().inviteRoomParticipants(room.getChatroomID(), List.of("carol@demo.example"));
		waitFor("three members", () -> onEdt(() -> ((JList<?>) find(room, JList.class::isInstance)).getModel().getSize()) == 3);

		String packetId = send(room, "hello all").getPacketId();
		// Waits until the sent room message can be recalled, which comes once it has its event id.
		waitFor("the room message gets its event id, so it can be recalled",
				() -> RecallMessageAction.canRecall(UCDBMessage.getMessageByPacketId(ctx, packetId)));
	}

	static String currentJid() {
		ContactHistoryFramePanel frame = (ContactHistoryFramePanel) find(UCChatClient.getInstance().getMainPanel(), ContactHistoryFramePanel.class::isInstance);
		// Null while no chatroom is current, so the room-opened wait keeps polling.
		return frame.getCurrentChatroom() == null ? null : frame.getCurrentChatroom().getChatroomID();
	}

	static List<String> download(String url, File to) throws Exception {
		List<String> calls = new CopyOnWriteArrayList<String>();
		// The callback records each lifecycle event by name, in order; length and progress calls
		// are ignored.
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
		// The task runs as its own thread; join waits up to 20 s, so a stuck download returns
		// whatever was recorded so far.
		task.start();
		task.join(20000);
		return calls;
	}

	/** Read on the EDT: a refresh there empties the list model before it fills it again. */
	static ContactHistoryPanel.Entry findEntry(String jid) throws Exception {
		// Scans every row for the jid; null when the panel is not there or no row matches.
		return onEdt(() -> {
			Component panel = find(UCChatClient.getInstance().getMainPanel(), ContactHistoryPanel.class::isInstance);
			ListModel<?> rows = panel == null ? null : ((JList<?>) find(panel, JList.class::isInstance)).getModel();
			for (int i = 0; rows != null && i < rows.getSize(); i++) {
				if (((ContactHistoryPanel.Entry) rows.getElementAt(i)).getJid().equals(jid)) {
					return (ContactHistoryPanel.Entry) rows.getElementAt(i);
				}
			}
			return null;
		});
	}
}
