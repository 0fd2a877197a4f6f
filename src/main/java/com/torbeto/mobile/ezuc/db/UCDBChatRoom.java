/*
 * Stores chat rooms keyed by room id and their member jids, one row per room and jid, and keeps an
 * in-memory copy of each room's member list. findChatRoomParticipants serves that copy and fills
 * it from the member table on a miss. setChatRoomParticipants, deleteChatRoom and createTable drop
 * copies so that the next read goes back to the table, and checkCache drops any copy older than
 * CACHE_TIME. Member rewrites and the cache fill both run under the helper lock, so a fill cannot
 * interleave with a rewrite of the rows it reads.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat rooms (table ChatRoom) and who takes part in each (table ChatRoomMember, one row per room
 * and member jid). Participant lists are cached in memory; a cached list lives until the room's
 * members change or checkCache finds it older than CACHE_TIME.
 */
public class UCDBChatRoom extends UCDBBase {
	public static final String TABLE_CHAT_ROOM = "ChatRoom";
	public static final String TABLE_CHAT_ROOM_MEMBER = "ChatRoomMember";
	public static final String KEY_CHAT_ROOM_ID = "chatRoomId";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_SUBJECT_OWNER_ID = "subjectOwnerId";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LAST_MSG_TIME = "lastMsgTime";
	public static final String KEY_ON_TOP = "onTop";
	public static final String KEY_MEMBER_TIMESTAMP = "memberTimestamp";
	public static final String KEY_MEMBER_JID = "memberJid";

	/**
	 * Milliseconds: checkCache still keeps a copy made at time 0 at time 60000 and drops it from
	 * 60001 on, since the test is strictly greater.
	 */
	public static final long CACHE_TIME = 60000;

	/**
	 * Order must match the index reads in readChatRoom.
	 */
	public static final String[] selectColumns = { KEY_CHAT_ROOM_ID, KEY_SUBJECT, KEY_SUBJECT_OWNER_ID, KEY_TYPE,
			KEY_LAST_MSG_TIME, KEY_ON_TOP };

	/**
	 * A concurrent map, because findChatRoomParticipants reads it without the lock and checkCache
	 * removes entries through its iterator while other threads may write.
	 */
	private static final Map<String, CachedParticipants> participantCache = new ConcurrentHashMap<String, CachedParticipants>();

	private static class CachedParticipants {
		final List<String> jids;
		/**
		 * Stamped when the copy is built, which is when its rows were read.
		 */
		final long time = System.currentTimeMillis();

		CachedParticipants(List<String> jids) {
			this.jids = jids;
		}
	}

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_CHAT_ROOM,
				KEY_CHAT_ROOM_ID + " VARCHAR(255) PRIMARY KEY, " +
				KEY_SUBJECT + " LONGVARCHAR, " +
				KEY_SUBJECT_OWNER_ID + " LONGVARCHAR, " +
				KEY_TYPE + " INTEGER, " +
				KEY_LAST_MSG_TIME + " BIGINT, " +
				KEY_ON_TOP + " INTEGER, " +
				KEY_MEMBER_TIMESTAMP + " BIGINT", dropFirst);
		createTable(db, TABLE_CHAT_ROOM_MEMBER,
				KEY_CHAT_ROOM_ID + " VARCHAR(255), " +
				KEY_MEMBER_JID + " VARCHAR(255), " +
				"PRIMARY KEY (" + KEY_CHAT_ROOM_ID + ", " + KEY_MEMBER_JID + ")", dropFirst);
		// The tables may just have been dropped, so every cached list is discarded.
		participantCache.clear();
	}

	/**
	 * Leaves out the id and memberTimestamp, so updateChatRoom keeps a stored member timestamp.
	 */
	private static ContentValues createContentValues(ChatRoomInfo room) {
		ContentValues values = new ContentValues();
		values.put(KEY_SUBJECT, room.getSubject());
		values.put(KEY_SUBJECT_OWNER_ID, room.getSubjectOwnerId());
		values.put(KEY_TYPE, room.getType());
		values.put(KEY_LAST_MSG_TIME, room.getLastMsgTime());
		values.put(KEY_ON_TOP, flag(room.isOnTop()));
		return values;
	}

	private static ChatRoomInfo readChatRoom(Cursor c) {
		ChatRoomInfo room = new ChatRoomInfo();
		room.setChatRoomId(c.getString(0));
		room.setSubject(c.getString(1));
		room.setSubjectOwnerId(c.getString(2));
		room.setType(c.getInt(3));
		room.setLastMsgTime(c.getLong(4));
		room.setOnTop(c.getInt(5) == 1);
		return room;
	}

	public static void addChatRoom(Context ctx, ChatRoomInfo room) {
		ContentValues values = createContentValues(room);
		values.put(KEY_CHAT_ROOM_ID, room.getChatRoomId());
		insert(ctx, TABLE_CHAT_ROOM, values);
	}

	public static void updateChatRoom(Context ctx, ChatRoomInfo room) {
		update(ctx, TABLE_CHAT_ROOM, createContentValues(room), KEY_CHAT_ROOM_ID + " = ?",
				args(room.getChatRoomId()));
	}

	/**
	 * Null when the room is not stored.
	 */
	public static ChatRoomInfo getChatRoom(Context ctx, String chatRoomId) {
		return queryFirst(ctx, TABLE_CHAT_ROOM, selectColumns, KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId), null,
				UCDBChatRoom::readChatRoom);
	}

	/**
	 * Every room, pinned ones first, then the most recent message first.
	 */
	public static List<ChatRoomInfo> getChatRoomList(Context ctx) {
		// onTop is stored as 1 or 0, so DESC brings pinned rooms first.
		return queryList(ctx, TABLE_CHAT_ROOM, selectColumns, null, null,
				KEY_ON_TOP + " DESC, " + KEY_LAST_MSG_TIME + " DESC", UCDBChatRoom::readChatRoom);
	}

	public static void deleteChatRoom(Context ctx, String chatRoomId) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			delete(ctx, TABLE_CHAT_ROOM_MEMBER, KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId));
			delete(ctx, TABLE_CHAT_ROOM, KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId));
			// The cache entry goes last, inside the lock, so a look-up waiting for the lock reads
			// the already emptied member table.
			participantCache.remove(chatRoomId);
		}
	}

	/**
	 * Replaces the room's member list with the given jids.
	 */
	public static void setChatRoomParticipants(Context ctx, String chatRoomId, Collection<String> memberJids) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			participantCache.remove(chatRoomId);
			delete(ctx, TABLE_CHAT_ROOM_MEMBER, KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId));
			// The HashSet drops repeated jids, which would otherwise clash on the (room, jid) key.
			// A null collection throws here, after the old members are already deleted.
			for (String jid : new HashSet<String>(memberJids)) {
				ContentValues values = new ContentValues();
				values.put(KEY_CHAT_ROOM_ID, chatRoomId);
				values.put(KEY_MEMBER_JID, jid);
				insert(ctx, TABLE_CHAT_ROOM_MEMBER, values);
			}
		}
	}

	/**
	 * The member jids of the room, empty when none are stored. The list is the caller's own copy.
	 */
	public static List<String> findChatRoomParticipants(Context ctx, String chatRoomId) {
		// Checked without the lock. When two threads miss at once, each reads the table and the
		// later put wins.
		CachedParticipants cached = participantCache.get(chatRoomId);
		if (cached == null) {
			UCDBHelper helper = UCDBHelper.getDB(ctx);
			synchronized (helper) {
				cached = new CachedParticipants(queryList(ctx, TABLE_CHAT_ROOM_MEMBER, new String[] { KEY_MEMBER_JID },
						KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId), KEY_MEMBER_JID, c -> c.getString(0)));
				participantCache.put(chatRoomId, cached);
			}
		}
		// Copied so that callers changing their list leave the cached one untouched.
		return new ArrayList<String>(cached.jids);
	}

	/**
	 * The room whose members other than me are exactly the given jids, or null when there is none.
	 */
	public static String findThreeWayCallingChatRoom(Context ctx, Set<String> participantJids) {
		if (participantJids == null || participantJids.isEmpty()) {
			return null;
		}
		String myJid = PreferencesUtil.getUserJid(ctx);
		// Any member of a matching room must appear in that room's member rows, so one jid is
		// enough to narrow the candidates. Example: looking for {b, c} with my jid a, the rooms
		// holding b are read; a room with a, b, c gives others {b, c} and matches, while one with
		// a, b, c, d does not.
		String anyJid = participantJids.iterator().next();
		List<String> candidates = queryList(ctx, TABLE_CHAT_ROOM_MEMBER, new String[] { KEY_CHAT_ROOM_ID },
				KEY_MEMBER_JID + " = ?", args(anyJid), KEY_CHAT_ROOM_ID, c -> c.getString(0));
		// Candidates are tried in room id order, and the first match is returned.
		for (String roomJid : candidates) {
			Set<String> others = new HashSet<String>(findChatRoomParticipants(ctx, roomJid));
			others.remove(myJid);
			if (others.equals(participantJids)) {
				return roomJid;
			}
		}
		return null;
	}

	public static void setMemberTimestamp(Context ctx, String chatRoomId, Long timestamp) {
		ContentValues values = new ContentValues();
		values.put(KEY_MEMBER_TIMESTAMP, timestamp);
		update(ctx, TABLE_CHAT_ROOM, values, KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId));
	}

	/**
	 * Drops the cached participant lists older than CACHE_TIME, so the next look-up reads them
	 * again.
	 */
	public static void checkCache() {
		// Every entry is judged against this single now, read once at the start.
		long now = System.currentTimeMillis();
		for (Iterator<CachedParticipants> it = participantCache.values().iterator(); it.hasNext();) {
			if (now - it.next().time > CACHE_TIME) {
				it.remove();
			}
		}
	}
}
