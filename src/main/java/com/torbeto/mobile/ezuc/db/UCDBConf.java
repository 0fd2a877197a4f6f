/*
 * Keeps conference rooms in one table keyed by numeric room id, each room optionally linked to a
 * chat room by chatRoomId. Rows are written by addConfRoom or updateConfRoom from the same column
 * values and read back through readConfRoom in selectColumns order.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Conference (meet-me) rooms, table ConfRoom, one row per room id.
 */
public class UCDBConf extends UCDBBase {
	public static final String TABLE_CONF_ROOM = "ConfRoom";
	public static final String KEY_ID = "id";
	public static final String KEY_ROOM_NO = "roomNo";
	public static final String KEY_NAME = "name";
	public static final String KEY_CHAT_ROOM_ID = "chatRoomId";
	public static final String KEY_LOCKED = "locked";

	/**
	 * Order must match the index reads in readConfRoom.
	 */
	public static final String[] selectColumns = { KEY_ID, KEY_ROOM_NO, KEY_NAME, KEY_CHAT_ROOM_ID, KEY_LOCKED };

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_CONF_ROOM,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_ROOM_NO + " LONGVARCHAR, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_CHAT_ROOM_ID + " LONGVARCHAR, " +
				KEY_LOCKED + " INTEGER", dropFirst);
	}

	/**
	 * The id is left out so that updateConfRoom never changes a key; addConfRoom puts it in. The
	 * locked flag goes in as 1 or 0.
	 */
	private static ContentValues createContentValues(LiteConferenceRoom room) {
		ContentValues values = new ContentValues();
		values.put(KEY_ROOM_NO, room.getRoomNo());
		values.put(KEY_NAME, room.getName());
		values.put(KEY_CHAT_ROOM_ID, room.getChatRoomId());
		values.put(KEY_LOCKED, flag(room.isLocked()));
		return values;
	}

	private static LiteConferenceRoom readConfRoom(Cursor c) {
		LiteConferenceRoom room = new LiteConferenceRoom();
		room.setId(c.getLong(0));
		room.setRoomNo(c.getString(1));
		room.setName(c.getString(2));
		room.setChatRoomId(c.getString(3));
		// Only the stored value 1 reads as locked.
		room.setLocked(c.getInt(4) == 1);
		return room;
	}

	public static boolean existConfRoom(Context ctx, long roomId) {
		return exists(ctx, TABLE_CONF_ROOM, KEY_ID, KEY_ID + " = ?", args(roomId));
	}

	/**
	 * An id already stored breaks the primary key; insert logs it and returns -1, leaving the
	 * existing row. existConfRoom tells which of add or update applies.
	 */
	public static void addConfRoom(Context ctx, LiteConferenceRoom room) {
		ContentValues values = createContentValues(room);
		values.put(KEY_ID, room.getId());
		insert(ctx, TABLE_CONF_ROOM, values);
	}

	public static void updateConfRoom(Context ctx, LiteConferenceRoom room) {
		update(ctx, TABLE_CONF_ROOM, createContentValues(room), KEY_ID + " = ?", args(room.getId()));
	}

	/**
	 * Changes only the locked column and leaves the rest of the row as stored.
	 */
	public static void updateConfRoomLockState(Context ctx, long roomId, boolean locked) {
		ContentValues values = new ContentValues();
		values.put(KEY_LOCKED, flag(locked));
		update(ctx, TABLE_CONF_ROOM, values, KEY_ID + " = ?", args(roomId));
	}

	/**
	 * Null when the room is not stored.
	 */
	public static LiteConferenceRoom getConfRoom(Context ctx, long roomId) {
		return queryFirst(ctx, TABLE_CONF_ROOM, selectColumns, KEY_ID + " = ?", args(roomId), null,
				UCDBConf::readConfRoom);
	}

	/**
	 * The conference room bound to the chat room, null when there is none.
	 */
	public static LiteConferenceRoom getConfRoomByChatRoomId(Context ctx, String chatRoomId) {
		// chatRoomId is not a key, so when several rooms share it, the one returned is whichever
		// the query yields first, since no order is given.
		return queryFirst(ctx, TABLE_CONF_ROOM, selectColumns, KEY_CHAT_ROOM_ID + " = ?", args(chatRoomId), null,
				UCDBConf::readConfRoom);
	}

	public static List<LiteConferenceRoom> getConfRoomList(Context ctx) {
		return queryList(ctx, TABLE_CONF_ROOM, selectColumns, null, null, KEY_ROOM_NO, UCDBConf::readConfRoom);
	}

	public static void deleteConfRoom(Context ctx, long roomId) {
		// A missing id deletes nothing; the 0 that delete returns is dropped.
		delete(ctx, TABLE_CONF_ROOM, KEY_ID + " = ?", args(roomId));
	}
}
