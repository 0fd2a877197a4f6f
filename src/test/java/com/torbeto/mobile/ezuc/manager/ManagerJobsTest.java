/*
 * Logs in once as alice through the full client against the StandInFixture server, waits for the
 * old chat-event sync, and opens bob as a second session on the same server. Each test acts
 * through bob or the post-login sync and checks the result in alice's local database. All tests
 * share this single login and database, so each one waits with waitFor for its own effect instead
 * of relying on test order. The unread count is compared before and after the change rather than
 * as an absolute number.
 */
package com.torbeto.mobile.ezuc.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.StandInFixture.Peer;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.nio.file.Path;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client as alice (WebAgent, WebConnectionListener, the managers and tasks) against the
 * stand-in server; bob is a bare WebSocket session on the same server.
 */
class ManagerJobsTest {
	@TempDir
	static Path home;
	static Peer bob;
	/**
	 * This is the context the client itself uses, so database reads here see what the client has
	 * stored.
	 */
	static final Context ctx = UCChatClient.context;

	@BeforeAll
	static void loginAsAlice() throws Exception {
		StandInFixture.start(home);
		StandInFixture.connect("alice");
		// The tests begin only after the old chat-event sync has finished.
		waitFor("history sync", () -> PreferencesUtil.isSyncOldChatEventDone(ctx));
		bob = StandInFixture.peer("bob");
	}

	@AfterAll
	static void stop() throws Exception {
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	@Test
	void dataSyncAfterLoginFillsEmployeesAndBulletins() throws Exception {
		waitFor("employees", () -> UCDBContact.getContact(ctx, "bob@demo.example") != null);
		assertEquals("Lin", ContactManager.getContact(ctx, "alice@demo.example").getSurName());
		assertTrue(PreferencesUtil.isAddressBookSyncDone(ctx));
		waitFor("bulletins", () -> UCDBBulletin.getBulletinHeaderList(ctx).size() > 0);
		waitFor("bulletin details", () -> UCDBBulletin.getNoDetailBulletinIds(ctx).isEmpty());
	}

	@Test
	void chatTextReachesTheOtherUserAndCountsAsUnread() throws Exception {
		// The count is taken first because sync and other tests may already have left unread
		// messages.
		int before = ChatRoomManager.getNoReadMsgCount(ctx);
		bob.call("chat.sendChatText", new JSONObject().put("packetId", "bob-1").put("receiverJid", "alice@demo.example")
				.put("text", "hi alice").put("msgType", 0));
		waitFor("message stored", () -> UCDBMessage.getMessageByPacketId(ctx, "bob-1") != null);
		Message got = UCDBMessage.getMessageByPacketId(ctx, "bob-1");
		assertEquals("hi alice", got.getContent());
		// For a direct message, the chat room id is the sender's JID.
		assertEquals("bob@demo.example", got.getChatRoomId());
		assertEquals(before + 1, ChatRoomManager.getNoReadMsgCount(ctx));
	}

	@Test
	void employeeUpdatePushChangesTheStoredContact() throws Exception {
		// Waits here because this test may run before the address book sync has finished.
		waitFor("address book", () -> PreferencesUtil.isAddressBookSyncDone(ctx));
		LiteContact old = UCDBContact.getContact(ctx, "bob@demo.example");
		assertNotNull(old);
		// A short base64 photo string; only the change in the contact's photo flag is checked.
		String png = Base64.getEncoder().encodeToString(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		bob.call("employee.changePersonalPhoto", new JSONObject().put("employeeAccount", "bob").put("photoString", png));
		// the EMP push is applied 3 s later by refetching the employee
		waitFor("contact updated", () -> UCDBContact.getContact(ctx, "bob@demo.example").isPhotoFlag() != old.isPhotoFlag());
	}
}
