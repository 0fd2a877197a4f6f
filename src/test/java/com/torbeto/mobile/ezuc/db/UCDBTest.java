/*
 * Exercises the UCDB table helpers and UserDatabase on a database that StandInFixture creates
 * again before each test, inside a temporary home set once for the class. Each test writes rows
 * through one helper's add methods and reads them back through its queries. The checks cover
 * unread and mention counts, read marks, duplicate handling, and which rows survive an upgrade and
 * which are dropped by a create. The exact counts asserted rely on every test starting from a
 * freshly created database.
 */
package com.torbeto.mobile.ezuc.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UCDBTest {

	@TempDir
	static Path home;
	/**
	 * One plain Context serves the class setup and every test.
	 */
	static final Context ctx = new Context();

	@BeforeAll
	static void useTempHome() {
		StandInFixture.home(home);
	}

	/** What EZCustomer.main does when no database version is stored. */
	@AfterAll
	static void restoreHome() {
		StandInFixture.restoreHome();
	}

	@BeforeEach
	void createDatabase() {
		StandInFixture.createDatabase(ctx);
	}

	private static JSONObject summary(long id) {
		// The categories are given as "3,17" and read back as ",3,17,". customerId 5 and
		// customerNo "C9" fill the customer columns that the update test later clears.
		return new JSONObject().put("id", id).put("uniqueId", "u" + id).put("summaryCategoryIds", "3,17")
				.put("summaryNote", "note").put("summaryLastUpdateTime", 1000L).put("appId", 7L)
				.put("customerId", 5L).put("customerNo", "C9");
	}

	@Test
	void startupCreatesTheSummaryTableAndASummaryRoundTrips() {
		UCDBSummary.addSummary(ctx, summary(42));
		SysSummaryItem item = UCDBSummary.getSummaryItemById(ctx, 42L);
		assertEquals(",3,17,", item.getSummaryCategoryIds());
		assertEquals(7L, item.getAppId());
		assertEquals(5L, item.getCustomerId());
		assertEquals("C9", item.getCustomerNo());
		assertEquals(1000L, item.getSummaryLastUpdateTime());

		// customerId 0 means no customer: the customer columns are cleared
		UCDBSummary.updateSummary(ctx, 42L, summary(42).put("customerId", 0L));
		item = UCDBSummary.getSummaryItemById(ctx, 42L);
		assertEquals(0L, item.getCustomerId());
		assertNull(item.getCustomerNo());
		// An id that was never added reads back as null rather than as an empty item.
		assertNull(UCDBSummary.getSummaryItemById(ctx, 43L));
	}

	@Test
	void upgradeKeepsStoredRowsWhileCreateDropsThem() {
		UCDBSummary.addSummary(ctx, summary(1));
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		// An upgrade from 100 to 169 keeps the stored row u1, while the onCreate call after it
		// drops the row.
		helper.onUpgrade(helper.getWritableDatabase(), 100, 169);
		assertEquals("u1", UCDBSummary.getSummaryItemById(ctx, 1L).getUniqueId());
		helper.onCreate(helper.getWritableDatabase());
		assertNull(UCDBSummary.getSummaryItemById(ctx, 1L));
	}

	private static void message(String packetId, String room, String from, boolean read, long eventId, String props) {
		Message msg = new Message();
		msg.setPacketId(packetId);
		msg.setChatRoomId(room);
		msg.setFromJid(from);
		msg.setRead(read);
		msg.setChatEventId(eventId);
		msg.setProps(props);
		UCDBMessage.addMessage(ctx, msg);
	}

	@Test
	void unreadAndMentionCountsOfChatMessages() {
		message("p1", "roomA", "bob", false, 11, null);
		// A props JSON whose atList holds "me" marks the message as mentioning that user.
		message("p2", "roomA", "bob", false, 12, "{\"atList\":[\"me\"]}");
		message("p3", "roomA", "me", false, 13, "{\"atList\":[\"me\"]}");
		message("p4", "roomA", "bob", true, 14, null);
		message("p5", "roomB", "bob", false, 15, null);

		// Worked count for roomA: p1, p2 and p3 are unread, p3 is sent by "me" and so not counted,
		// and p4 is read, which gives 2. roomB is excluded because only roomA is asked for.
		assertEquals(2, UCDBMessage.countNotReadMsg(ctx, "roomA", "me"));
		// Only p2 counts as a mention, since p3 comes from "me". roomB has no mention and is left
		// out of the map rather than given 0.
		assertEquals(Map.of("roomA", 1), UCDBMessage.hasMeCountForAllRooms(ctx, Set.of("roomA", "roomB"), "me"));
		// The oldest event id is taken across all rooms, here 11.
		assertEquals(11L, UCDBMessage.getOldestEventId(ctx));

		// Marking event 12 read removes p2 from both counts, leaving p1 as the only unread message
		// and no mentions at all.
		UCDBMessage.updateChatRoomMsgReadStatusByChatEventId(ctx, 12);
		assertEquals(1, UCDBMessage.countNotReadMsg(ctx, "roomA", "me"));
		assertTrue(UCDBMessage.hasMeCountForAllRooms(ctx, Set.of("roomA"), "me").isEmpty());
		assertEquals("p2", UCDBMessage.findMsgByEventId(ctx, 12).getPacketId());
	}

	private static LiteBulletinHeader bulletin(long id, boolean read) {
		LiteBulletinHeader header = new LiteBulletinHeader();
		header.setId(id);
		header.setSubject("s" + id);
		header.setRead(read);
		return header;
	}

	@Test
	void bulletinUnreadCountFollowsReadMarks() {
		UCDBBulletin.addBulletinHeader(ctx, bulletin(1, false));
		UCDBBulletin.addBulletinHeader(ctx, bulletin(2, true));
		// Header 1 is unread and header 2 is read, giving 1.
		assertEquals(1, UCDBBulletin.countBulletinUnread(ctx));
		UCDBBulletin.markBulletinAsReaded(ctx, 1);
		assertEquals(0, UCDBBulletin.countBulletinUnread(ctx));
		// a header not fetched in detail yet still has a detail, so a suppressed one can be deleted
		assertEquals(0, UCDBBulletin.getBulletinDetail(ctx, 2L).getFiles().size());
		UCDBBulletin.deleteBulletin(ctx, 2L);
		assertFalse(UCDBBulletin.existBulletinById(ctx, 2));
	}

	@Test
	void faxUnreadCountsIncomingOnly() throws Exception {
		// Only fax 1 counts: it has direction 0 and no readFlag, which reads back as unread. Fax 2
		// has direction 1, and fax 3 is already read.
		UCDBFaxDoc.addFaxDoc(ctx, new JSONObject().put("id", 1).put("direction", 0));
		UCDBFaxDoc.addFaxDoc(ctx, new JSONObject().put("id", 2).put("direction", 1).put("readFlag", false));
		UCDBFaxDoc.addFaxDoc(ctx, new JSONObject().put("id", 3).put("direction", 0).put("readFlag", true));
		assertEquals(1, UCDBFaxDoc.lastFaxInUnread(ctx));
		assertFalse(UCDBFaxDoc.getFaxDoc(ctx, 1).isReadFlag());
		// An update that carries only readFlag leaves the stored direction at 0, as the last
		// assertion checks.
		UCDBFaxDoc.updateFaxDoc(ctx, 1, new JSONObject().put("readFlag", true));
		assertEquals(0, UCDBFaxDoc.lastFaxInUnread(ctx));
		assertEquals(0, UCDBFaxDoc.getFaxDoc(ctx, 1).getDirection());
	}

	@Test
	void remoteMarksAreKeptOncePerTypeAndIdUntilDeleted() {
		UCDBRemoteMark.addRemoteMark(ctx, 0, 5);
		// The repeated add of type 0 with id 5 is stored once; the same id under type 3 is kept in
		// a separate list.
		UCDBRemoteMark.addRemoteMark(ctx, 0, 5);
		UCDBRemoteMark.addRemoteMark(ctx, 3, 5);
		UCDBRemoteMark.addSyncChatRoomRemoteMark(ctx, "room@x");
		// Ids come back as strings, so the long 5 reads as "5".
		assertEquals(List.of("5"), UCDBRemoteMark.getRemoteMarkIds(ctx, 0));

		UCDBRemoteMark.deleteRemoteMark(ctx, 0, 5);
		assertTrue(UCDBRemoteMark.getRemoteMarkIds(ctx, 0).isEmpty());
		assertEquals(List.of("5"), UCDBRemoteMark.getRemoteMarkIds(ctx, 3));
		// Deleting type 12 with the room JID removes the mark that addSyncChatRoomRemoteMark
		// stored, so those marks are kept under type 12.
		UCDBRemoteMark.deleteRemoteMark(ctx, 12, "room@x");
		assertTrue(UCDBRemoteMark.getRemoteMarkIds(ctx, 12).isEmpty());
	}

	@Test
	void customerUpdateChangesTheProfileAndKeepsTheSession() {
		LiteCustomer customer = new LiteCustomer();
		customer.setId(9L);
		customer.setAccount("acc");
		customer.setPersonalPhotoTime(100L);
		UCDBCustomer.addCustomer(ctx, customer);
		// This stores session "s1" on the customer, which the later profile update must not
		// overwrite.
		UCDBCustomer.updateCustomerStatusInfo(ctx, "acc", 500L, "s1", true, false, "agent", 2, 1, "nick");

		LiteCustomer fromServer = new LiteCustomer();
		fromServer.setId(9L);
		fromServer.setAccount("acc");
		fromServer.setLevel(3);
		fromServer.setPersonalPhotoTime(200L);
		// The server copy changes level to 3 and photo time from 100 to 200, while the session
		// fields keep their stored values.
		UCDBCustomer.updateCustomer(ctx, fromServer);

		LiteCustomer stored = UCDBCustomer.getCustomer(ctx, "acc");
		assertEquals(3, stored.getLevel());
		assertEquals(200L, stored.getPersonalPhotoTime());
		assertEquals("s1", stored.getSessionId());
		assertFalse(stored.isSessionClose());
		// A value of 1 reads back as a closed session.
		UCDBCustomer.updateCustomerSessionClose(ctx, "acc", 1);
		assertTrue(UCDBCustomer.getCustomer(ctx, "acc").isSessionClose());
		assertEquals(Set.of(9L), UCDBCustomer.getCustomerIds(ctx));
		assertNull(UCDBCustomer.getCustomer(ctx, "other"));
	}

	@Test
	void roomNotificationsOffUntilEnabledOrCleared() {
		UserDatabase db = UserDatabase.getDB(ctx);
		// The upgrade from -1 creates the user tables; the clear before the check makes sure no
		// rooms are stored yet.
		db.onUpgrade(null, -1, 2);
		db.clearDisableNotificationData();
		assertTrue(db.isNotifyMessageOn());
		db.disableNotification("r1");
		db.disableNotification("r2");
		// The helper sorts by room JID, so the expected lists are in that order.
		assertEquals(List.of("r1", "r2"), disabledRooms());
		db.enableNotification("r1");
		assertEquals(List.of("r2"), disabledRooms());
		db.clearDisableNotificationData();
		assertTrue(disabledRooms().isEmpty());
	}

	/** The rooms stored with notifications off, read from the user database's own table. */
	private static List<String> disabledRooms() {
		// Opens the same database file under the app root's db folder, and closes it in finally
		// whether or not the query succeeds.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(new File(FileUtil.getAppRootDir(), "db"), UserDatabase.DATABASE_NAME));
		try {
			Cursor c = db.query(UserDatabase.TABLE_DISABLE_NOTIFICATION, new String[] { UserDatabase.KEY_ROOM_JID }, null, null,
					null, null, UserDatabase.KEY_ROOM_JID, null);
			List<String> rooms = new ArrayList<>();
			while (c.moveToNext()) {
				rooms.add(c.getString(0));
			}
			return rooms;
		} finally {
			db.close();
		}
	}
}
