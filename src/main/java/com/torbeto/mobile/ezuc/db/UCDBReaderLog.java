/*
 * Records read receipts keyed by log id, each tying a message packet id and a chat event id to the
 * reader's employee id and the time of reading. Entries arrive as MsgReaderTime and go through
 * createContentValues for both add and update, with isLogExist deciding between them.
 * getLastReaderLogId takes the highest log id per packet.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.bean.MsgReaderTime;

/**
 * When who read which chat message, table ReaderLog, one row per log id.
 */
public class UCDBReaderLog extends UCDBBase {
	public static final String TABLE_READER_LOG = "ReaderLog";
	public static final String KEY_ID = "id";
	public static final String KEY_PACKET_ID = "packetId";
	public static final String KEY_CHAT_EVENT_ID = "chatEventId";
	public static final String KEY_READER_EMP_ID = "readerEmpId";
	public static final String KEY_READER_TIMESTAMP = "readerTimestamp";

	/**
	 * Id is the primary key; packetId is text and is the column getLastReaderLogId filters on.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_READER_LOG,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_PACKET_ID + " LONGVARCHAR, " +
				KEY_CHAT_EVENT_ID + " BIGINT, " +
				KEY_READER_EMP_ID + " BIGINT, " +
				KEY_READER_TIMESTAMP + " BIGINT", dropFirst);
	}

	/**
	 * The id is left out so updateReaderLog can match the row by log.getId() and reuse the same
	 * values.
	 */
	private static ContentValues createContentValues(MsgReaderTime log) {
		ContentValues values = new ContentValues();
		values.put(KEY_PACKET_ID, log.getPacketId());
		values.put(KEY_CHAT_EVENT_ID, log.getChatEventId());
		values.put(KEY_READER_EMP_ID, log.getReaderEmpId());
		values.put(KEY_READER_TIMESTAMP, log.getReaderTimestamp());
		return values;
	}

	public static boolean isLogExist(Context ctx, long logId) {
		return exists(ctx, TABLE_READER_LOG, KEY_ID, KEY_ID + " = ?", args(logId));
	}

	public static void addReaderLog(Context ctx, MsgReaderTime log) {
		ContentValues values = createContentValues(log);
		values.put(KEY_ID, log.getId());
		insert(ctx, TABLE_READER_LOG, values);
	}

	public static void updateReaderLog(Context ctx, MsgReaderTime log) {
		update(ctx, TABLE_READER_LOG, createContentValues(log), KEY_ID + " = ?", args(log.getId()));
	}

	/**
	 * The highest log id stored for the message, so the server sends only later ones; 0 when none.
	 */
	public static long getLastReaderLogId(Context ctx, String packetId) {
		// Only rows of this packet are considered. For example, with logs 4, 11 and 7 stored for
		// the packet, MAX gives 11, and a higher log of another packet has no effect.
		return queryLong(ctx, TABLE_READER_LOG, "MAX(" + KEY_ID + ")", KEY_PACKET_ID + " = ?", args(packetId));
	}
}
