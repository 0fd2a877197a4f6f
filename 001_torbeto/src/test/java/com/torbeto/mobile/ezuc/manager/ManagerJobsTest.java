package com.torbeto.mobile.ezuc.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendMsgTask;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.net.URI;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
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
	static String oldHome;
	static CompanyServer server;
	static Bob bob;
	static final Context ctx = UCChatClient.context;

	/** A second user: logs in and keeps what the server sends. */
	static class Bob extends WebSocketClient {
		final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();

		Bob(int port) throws Exception {
			super(new URI("wss://127.0.0.1:" + port + "/ucrm/cmd.ws"));
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onMessage(String message) {
			frames.add(new JSONObject(message));
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}

		JSONObject call(String action, JSONObject parameter) throws InterruptedException {
			send(new JSONObject().put("action", action).put("parameter", parameter).toString());
			return next(f -> action.equals(f.optString("action")));
		}

		JSONObject next(java.util.function.Predicate<JSONObject> wanted) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			JSONObject f;
			while ((f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				if (wanted.test(f)) {
					return f;
				}
			}
			throw new AssertionError("no frame came");
		}
	}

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
		waitFor("history sync", () -> PreferencesUtil.isSyncOldChatEventDone(ctx));

		bob = new Bob(server.httpsPort());
		assertTrue(bob.connectBlocking(10, TimeUnit.SECONDS));
		JSONObject login = bob.call("login", new JSONObject().put("loginID", "bob").put("loginPWD", "1234")
				.put("enterpriseNo", "demo").put("deviceId", "bob-test").put("deviceType", 1));
		assertEquals(0, login.getInt("returnCode"));
	}

	@AfterAll
	static void stop() throws Exception {
		if (bob != null) {
			bob.closeBlocking();
		}
		WebAgent.getInstance().cleanConnection();
		WebAgent.stopInstance();
		if (server != null) {
			server.stop();
		}
		System.setProperty("user.home", oldHome);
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
		int before = ChatRoomManager.getNoReadMsgCount(ctx);
		bob.call("chat.sendChatText", new JSONObject().put("packetId", "bob-1").put("receiverJid", "alice@demo.example")
				.put("text", "hi alice").put("msgType", 0));
		waitFor("message stored", () -> UCDBMessage.getMessageByPacketId(ctx, "bob-1") != null);
		Message got = UCDBMessage.getMessageByPacketId(ctx, "bob-1");
		assertEquals("hi alice", got.getContent());
		assertEquals("bob@demo.example", got.getChatRoomId());
		assertEquals(before + 1, ChatRoomManager.getNoReadMsgCount(ctx));

		// and back: alice's queued text reaches bob, and her row gets its chat event id
		ChatReceiver toBob = new ChatReceiver("bob@demo.example");
		WebAgent.getInstance().sendChatText(new ChatSendMsgTask(Collections.singletonList(toBob), "hi bob", 0));
		JSONObject event = bob.next(f -> "chatEvent".equals(f.optString("event")));
		assertEquals("hi bob", event.getJSONObject("data").getJSONObject("data").getString("text"));
		waitFor("sent row confirmed", () -> UCDBMessage.getMessageByPacketId(ctx, toBob.getPacketId()).getChatEventId() > 0);
		assertEquals(before + 1, ChatRoomManager.getNoReadMsgCount(ctx));
	}

	@Test
	void fileIsUploadedThenSentAndItsRowGetsTheDownloadUrl() throws Exception {
		Path file = home.resolve("note.txt");
		java.nio.file.Files.writeString(file, "price list");
		ChatReceiver toBob = new ChatReceiver("bob@demo.example");
		assertTrue(ChatActionUtil.uploadFile(Collections.singletonList(toBob), file.toFile(), false, null, null));
		JSONObject data = bob.next(f -> "chatEvent".equals(f.optString("event"))).getJSONObject("data").getJSONObject("data");
		assertEquals("note.txt", data.getString("fileName"));
		waitFor("sent row confirmed", () -> UCDBMessage.getMessageByPacketId(ctx, toBob.getPacketId()).getChatEventId() > 0);
		assertEquals(data.getString("fileUrl"), UCDBMessage.getMessageByPacketId(ctx, toBob.getPacketId()).getFileDownloadURL());
	}

	@Test
	void employeeUpdatePushChangesTheStoredContact() throws Exception {
		waitFor("address book", () -> PreferencesUtil.isAddressBookSyncDone(ctx));
		LiteContact old = UCDBContact.getContact(ctx, "bob@demo.example");
		assertNotNull(old);
		String png = Base64.getEncoder().encodeToString(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		bob.call("employee.changePersonalPhoto", new JSONObject().put("employeeAccount", "bob").put("photoString", png));
		// the EMP push is applied 3 s later by refetching the employee
		waitFor("contact updated", () -> UCDBContact.getContact(ctx, "bob@demo.example").isPhotoFlag() != old.isPhotoFlag());
	}
}
