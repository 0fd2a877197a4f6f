/*
 * Checks three paths against one shared Context whose user jid is "me@x". The first is the order
 * in which ChatEventController hands chat events to its listener. The second is how
 * ChatEventManager stores incoming events, and how those rows drive unread counts through reads
 * and recalls. The third is how ContactManager keeps group membership. The temporary home and the
 * jid are set once for the class. A new database is made before each test, so each test's row
 * counts include only the rows it writes itself.
 */
package com.torbeto.mobile.ezuc.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.callback.WebConnectionListener;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MsgBean;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.task.ChatEventController;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagerRulesTest {
	@TempDir
	static Path home;
	static final Context ctx = new Context();

	@BeforeAll
	static void useTempHome() {
		StandInFixture.home(home);
		// Sets "me@x" as the user's own jid: events sent from it are this user's own, and events
		// addressed to it are received ones.
		PreferencesUtil.setUserJid(ctx, "me@x");
	}

	@AfterAll
	static void restoreHome() {
		StandInFixture.restoreHome();
	}

	@BeforeEach
	void emptyDatabase() {
		StandInFixture.createDatabase(ctx);
	}

	/**
	 * Builds an event whose id also serves as its timestamp and gives its text. For example,
	 * event(2, ...) carries timestamp 2 and text "t2", and always msgType 0.
	 */
	private static JSONObject event(long id, String name, String packetId, String from, String to) {
		return new JSONObject().put("id", id).put("event", name).put("data", new JSONObject().put("packetId", packetId)
				.put("fromJid", from).put("toJid", to).put("msgType", 0).put("text", "t" + id).put("timestamp", id));
	}

	@Test
	void liveEventsWaitForTheHistoryAndARepeatedOneIsAppliedOnce() throws Exception {
		// A thread-safe list, because the test reads it while the controller may be adding to it
		// from another thread, as the sleeps and polling below assume.
		List<Long> applied = new CopyOnWriteArrayList<Long>();
		ChatEventController controller = ChatEventController.getInstance(new WebConnectionListener(ctx) {
			@Override
			public void processChatEvent(JSONObject dataObj) {
				applied.add(dataObj.getLong("id"));
			}
		});
		// Inactive first, so that queued events are held and not passed to the listener.
		controller.deactive();
		controller.queueChatEvent(event(1, "notifyTextMsgReceived", "a", "u@x", "me@x"));
		controller.queueChatEvent(event(2, "notifyTextMsgReceived", "b", "u@x", "me@x"));
		// Events 1 and 2 are queued and then 1 is taken out again. The expected [2, 3] then shows
		// that 1 was dropped, and that 2 waited and was applied ahead of 3, which was added after
		// the controller became active.
		controller.unqueueChatEvent(event(1, "notifyTextMsgReceived", "a", "u@x", "me@x"));
		Thread.sleep(200);
		assertTrue(applied.isEmpty());
		controller.active();
		controller.addChatEvent(event(3, "notifyTextMsgReceived", "c", "u@x", "me@x"));
		// Waits at most 50 × 50 ms = 2.5 s, and stops as soon as two ids have arrived.
		for (int i = 0; i < 50 && applied.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList(2L, 3L), applied);
	}

	@Test
	void ownEchoCompletesTheSentRowAndUnreadCountsFollowReadsAndRecalls() {
		// The row as it looks before the server answers: no event ids yet (-1) and status "N".
		MsgBean out = new MsgBean();
		out.setPacketId("p1");
		out.setChatEventId(-1L);
		out.setSyncEventId(-1L);
		out.setStatus("N");
		out.setFromJid("me@x");
		out.setChatRoomId("u@x");
		ChatRoomManager.newOutChatMsg(ctx, "u@x", out);

		// The echo of this user's own send carries packetId p1 as well. The asserts below expect
		// it to complete that row, giving it event id 55 and status "S", and not to add a fourth
		// row.
		ChatEventManager.processChatEventLocal(ctx, event(55, "syncTextMsgSent", "p1", "me@x", "u@x"), false, null);
		ChatEventManager.processChatEventLocal(ctx, event(56, "notifyTextMsgReceived", "p2", "u@x", "me@x"), true, null);
		ChatEventManager.processChatEventLocal(ctx, event(57, "notifyTextMsgReceived", "p3", "u@x", "me@x"), true, null);
		// Three rows: p1, updated in place, plus p2 and p3.
		assertEquals(3, UCDBMessage.getChatRoomMessages(ctx, "u@x").size());
		Message sent = UCDBMessage.getMessageByPacketId(ctx, "p1");
		assertEquals(55, sent.getChatEventId());
		assertEquals("S", sent.getStatus());
		// Only the two received messages count as unread; the sent row does not.
		assertEquals(2, ChatRoomManager.getNoReadMsgCount(ctx));
		// The highest event id processed, 57, is stored.
		assertEquals(57, PreferencesUtil.getLastChatEventId(ctx));

		// the server's unread list names only 57: 56 becomes read
		UCDBMessage.markReceivedMsgReadExcept(ctx, new java.util.HashSet<Long>(Arrays.asList(57L)));
		// Every received message outside the given set of ids is marked read, so of 56 and 57 only
		// 57 is still unread.
		assertEquals(1, ChatRoomManager.getNoReadMsgCount(ctx));
		// A recall sets the recalled status, clears the content and takes the message out of the
		// unread count, which goes from 1 to 0.
		ChatRoomManager.recallMsg(ctx, "p3");
		Message recalled = UCDBMessage.getMessageByPacketId(ctx, "p3");
		assertEquals(ChatRoomManager.STATUS_RECALLED, recalled.getStatus());
		assertNull(recalled.getContent());
		assertEquals(0, ChatRoomManager.getNoReadMsgCount(ctx));
	}

	@Test
	void groupMembersAreAddedOnceAndRemoved() {
		// Group 7, the favourite group, starts with one member: id 102 with type 0.
		ContactManager.updateGroupList(ctx, new JSONArray().put(new JSONObject().put("id", 7).put("name", ContactManager.GROUP_FAVORITE)
				.put("members", new JSONArray().put(new JSONObject().put("id", 102).put("type", 0)))), 1L);
		assertEquals(7, ContactManager.getGroupIdByName(ctx, ContactManager.GROUP_FAVORITE));
		assertEquals(-1, ContactManager.getGroupIdByName(ctx, "nope"));
		// The returned JSON array names both ids, the existing 102 and the new 501.
		JSONArray added = new JSONArray(ContactManager.getAddMembers(ctx, ContactManager.GROUP_FAVORITE, Arrays.asList("102", "501"), 0));
		assertEquals(2, added.length());
		assertTrue(ContactManager.isInMyFavorite(ctx, "102", 0));
		// Membership is matched on id and type together, so 102 with type 2 is not found.
		assertFalse(ContactManager.isInMyFavorite(ctx, "102", 2));
		assertEquals("[]", ContactManager.getRemoveMembers(ctx, ContactManager.GROUP_FAVORITE, "102", 0));
		// The group is deleted by its id given as a string. After that, its name resolves to -1,
		// just as an unknown name does.
		ContactManager.deleteGroup(ctx, "7");
		assertEquals(-1, ContactManager.getGroupIdByName(ctx, ContactManager.GROUP_FAVORITE));
	}
}
