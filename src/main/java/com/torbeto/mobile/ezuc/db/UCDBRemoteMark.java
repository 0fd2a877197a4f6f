package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Marks the server has not confirmed yet, table RemoteMark, one row per type and id; they are
 * sent again until the server's answer deletes them. Types: 0 bulletin read, 1 personal record
 * read, 2 voicemail read, 3 chat read, 4 / 5 bulletin mark / unmark, 6 delete chats of a room
 * jid, 7 delete chats of a user jid, 8 delete chat events, 9 chat played, 10 delete personal
 * record, 11 delete voicemail, 12 sync chat room (room jid), 13 fax read, 14 fax delete.
 */
public class UCDBRemoteMark extends UCDBBase {
	public static final String TABLE_REMOTE_MARK = "RemoteMark";
	public static final String KEY_TYPE = "markType";
	public static final String KEY_MARK_ID = "markId";

	public static final int TYPE_SYNC_CHAT_ROOM = 12;

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_REMOTE_MARK,
				KEY_TYPE + " INTEGER, " +
				KEY_MARK_ID + " VARCHAR(255), " +
				"PRIMARY KEY (" + KEY_TYPE + ", " + KEY_MARK_ID + ")", dropFirst);
	}

	public static void addRemoteMark(Context ctx, int type, long id) {
		addRemoteMark(ctx, type, String.valueOf(id));
	}

	/**
	 * A mark already there is kept once.
	 */
	public static void addRemoteMark(Context ctx, int type, String id) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			if (!exists(ctx, TABLE_REMOTE_MARK, KEY_MARK_ID, KEY_TYPE + " = ? AND " + KEY_MARK_ID + " = ?",
					args(type, id))) {
				ContentValues values = new ContentValues();
				values.put(KEY_TYPE, type);
				values.put(KEY_MARK_ID, id);
				insert(ctx, TABLE_REMOTE_MARK, values);
			}
		}
	}

	public static void addSyncChatRoomRemoteMark(Context ctx, String roomJid) {
		addRemoteMark(ctx, TYPE_SYNC_CHAT_ROOM, roomJid);
	}

	public static void deleteRemoteMark(Context ctx, int type, long id) {
		deleteRemoteMark(ctx, type, String.valueOf(id));
	}

	public static void deleteRemoteMark(Context ctx, int type, String id) {
		delete(ctx, TABLE_REMOTE_MARK, KEY_TYPE + " = ? AND " + KEY_MARK_ID + " = ?", args(type, id));
	}

	/**
	 * The ids of the marks of one type still waiting.
	 */
	public static List<String> getRemoteMarkIds(Context ctx, int type) {
		return queryList(ctx, TABLE_REMOTE_MARK, new String[] { KEY_MARK_ID }, KEY_TYPE + " = ?", args(type), null,
				c -> c.getString(0));
	}
}
