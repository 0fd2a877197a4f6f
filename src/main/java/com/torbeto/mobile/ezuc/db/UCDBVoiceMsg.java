/*
 * Maps VoiceItem beans to and from one table row each, keyed by the item id, and finds them by id
 * or by the packet id of their chat message. createContentValues and readVoiceItem are the two
 * halves of the mapping and must agree with selectColumns. Callers choose between addVoiceItem and
 * updateVoiceItem, for instance through existVoiceItem, since an update changes no row for an id
 * not yet stored.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.bean.VoiceItem;

/**
 * Voicemails and recordings, table VoiceMsg, one row per item id. packetId is the chat message
 * that shows the item in the history.
 */
public class UCDBVoiceMsg extends UCDBBase {
	public static final String TABLE_VOICE_MSG = "VoiceMsg";
	public static final String KEY_ID = "id";
	public static final String KEY_GROUP = "itemGroup";
	public static final String KEY_TYPE = "itemType";
	public static final String KEY_DB_ID = "dbId";
	public static final String KEY_NUMBER = "number";
	public static final String KEY_SITE = "site";
	public static final String KEY_NAME = "name";
	public static final String KEY_BEGIN_TIME = "beginTime";
	public static final String KEY_END_TIME = "endTime";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_FILE_SIZE = "fileSize";
	public static final String KEY_READ = "readFlag";
	public static final String KEY_PLAYED = "playedFlag";
	public static final String KEY_URL = "url";
	public static final String KEY_PACKET_ID = "packetId";
	public static final String KEY_OUTBOUND_TRUNK = "outboundTrunk";

	/**
	 * Order must match the index reads in readVoiceItem.
	 */
	public static final String[] selectColumns = { KEY_ID, KEY_GROUP, KEY_TYPE, KEY_DB_ID, KEY_NUMBER, KEY_SITE,
			KEY_NAME, KEY_BEGIN_TIME, KEY_END_TIME, KEY_DURATION, KEY_FILE_SIZE, KEY_READ, KEY_PLAYED, KEY_URL,
			KEY_PACKET_ID, KEY_OUTBOUND_TRUNK };

	/**
	 * Columns here must stay in step with selectColumns, createContentValues and readVoiceItem; a
	 * new column needs a put there and a read at the same position.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_VOICE_MSG,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_GROUP + " INTEGER, " +
				KEY_TYPE + " LONGVARCHAR, " +
				KEY_DB_ID + " LONGVARCHAR, " +
				KEY_NUMBER + " LONGVARCHAR, " +
				KEY_SITE + " LONGVARCHAR, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_BEGIN_TIME + " BIGINT, " +
				KEY_END_TIME + " BIGINT, " +
				KEY_DURATION + " BIGINT, " +
				KEY_FILE_SIZE + " BIGINT, " +
				KEY_READ + " INTEGER, " +
				KEY_PLAYED + " INTEGER, " +
				KEY_URL + " LONGVARCHAR, " +
				KEY_PACKET_ID + " LONGVARCHAR, " +
				KEY_OUTBOUND_TRUNK + " INTEGER", dropFirst);
	}

	/**
	 * Every column but the id: addVoiceItem adds it and updateVoiceItem uses it only in the where
	 * clause, so an item's id is never rewritten.
	 */
	private static ContentValues createContentValues(VoiceItem item) {
		ContentValues values = new ContentValues();
		values.put(KEY_GROUP, item.getGroup());
		values.put(KEY_TYPE, item.getType());
		values.put(KEY_DB_ID, item.getDBId());
		values.put(KEY_NUMBER, item.getNumber());
		values.put(KEY_SITE, item.getSite());
		values.put(KEY_NAME, item.getName());
		values.put(KEY_BEGIN_TIME, item.getBeginTime());
		values.put(KEY_END_TIME, item.getEndTime());
		values.put(KEY_DURATION, item.getDuration());
		values.put(KEY_FILE_SIZE, item.getFileSize());
		// Booleans go in as integer flags; readVoiceItem counts only 1 as true, so flag must store
		// 1 for true or the value is lost on reading.
		values.put(KEY_READ, flag(item.isRead()));
		values.put(KEY_PLAYED, flag(item.isPlayed()));
		values.put(KEY_URL, item.getUrl());
		values.put(KEY_PACKET_ID, item.getPacketId());
		values.put(KEY_OUTBOUND_TRUNK, flag(item.isOutboundTrunk()));
		return values;
	}

	private static VoiceItem readVoiceItem(Cursor c) {
		VoiceItem item = new VoiceItem();
		// col moves one step per read, so each getter takes the next position of selectColumns: id
		// at 0, readFlag at 11, outboundTrunk at 15.
		int col = 0;
		item.setId(c.getLong(col++));
		item.setGroup(c.getInt(col++));
		item.setType(c.getString(col++));
		item.setDBId(c.getString(col++));
		item.setNumber(c.getString(col++));
		item.setSite(c.getString(col++));
		item.setName(c.getString(col++));
		item.setBeginTime(c.getLong(col++));
		item.setEndTime(c.getLong(col++));
		item.setDuration(c.getLong(col++));
		item.setFileSize(c.getLong(col++));
		item.setRead(c.getInt(col++) == 1);
		item.setPlayed(c.getInt(col++) == 1);
		item.setUrl(c.getString(col++));
		item.setPacketId(c.getString(col++));
		item.setOutboundTrunk(c.getInt(col++) == 1);
		return item;
	}

	public static boolean existVoiceItem(Context ctx, long id) {
		return exists(ctx, TABLE_VOICE_MSG, KEY_ID, KEY_ID + " = ?", args(id));
	}

	public static void addVoiceItem(Context ctx, VoiceItem item) {
		ContentValues values = createContentValues(item);
		// The id is the primary key, so inserting an id already stored breaks the key rather than
		// adding a second row.
		values.put(KEY_ID, item.getId());
		insert(ctx, TABLE_VOICE_MSG, values);
	}

	public static void updateVoiceItem(Context ctx, VoiceItem item) {
		update(ctx, TABLE_VOICE_MSG, createContentValues(item), KEY_ID + " = ?", args(item.getId()));
	}

	/**
	 * Null when the item is not stored.
	 */
	public static VoiceItem getVoiceItem(Context ctx, long id) {
		return queryFirst(ctx, TABLE_VOICE_MSG, selectColumns, KEY_ID + " = ?", args(id), null,
				UCDBVoiceMsg::readVoiceItem);
	}

	/**
	 * The item shown by the chat message with this packet id, null when there is none.
	 */
	public static VoiceItem getVoiceItemByPacketId(Context ctx, String packetId) {
		// packetId has no unique constraint and no order is given, so if several rows share one,
		// whichever row the query yields first is returned.
		return queryFirst(ctx, TABLE_VOICE_MSG, selectColumns, KEY_PACKET_ID + " = ?", args(packetId), null,
				UCDBVoiceMsg::readVoiceItem);
	}

	public static void deleteVoiceItem(Context ctx, long id) {
		// Only this table's row goes; the chat message named by its packetId is left as it is.
		delete(ctx, TABLE_VOICE_MSG, KEY_ID + " = ?", args(id));
	}
}
