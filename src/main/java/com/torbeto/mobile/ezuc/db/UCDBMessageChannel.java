/*
 * Stores message channels keyed by channel id, written from MessageChannel through
 * createContentValues. existChannelById lets a caller pick addMessageChannel or
 * updateMessageChannel. getPhotoTimestamp reads back the lastUpdateIcon column alone for one
 * channel.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.bean.MessageChannel;

/**
 * Message channels (API users), table MessageChannel, one row per channel id.
 */
public class UCDBMessageChannel extends UCDBBase {
	public static final String TABLE_MESSAGE_CHANNEL = "MessageChannel";
	public static final String KEY_ID = "id";
	public static final String KEY_JID = "jid";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHOTO_FLAG = "photoFlag";
	public static final String KEY_LAST_UPDATE_ICON = "lastUpdateIcon";

	/**
	 * Channel id is the primary key; the table is created with the others in
	 * UCDBHelper.createTables.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_MESSAGE_CHANNEL,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_JID + " LONGVARCHAR, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_PHOTO_FLAG + " INTEGER, " +
				KEY_LAST_UPDATE_ICON + " BIGINT", dropFirst);
	}

	/**
	 * Leaves out the id so updateMessageChannel can reuse the values while matching the row by
	 * channel.getId(). The photo flag is stored through flag as a number.
	 */
	private static ContentValues createContentValues(MessageChannel channel) {
		ContentValues values = new ContentValues();
		values.put(KEY_JID, channel.getJid());
		values.put(KEY_NAME, channel.getName());
		values.put(KEY_PHOTO_FLAG, flag(channel.isPhotoFlag()));
		values.put(KEY_LAST_UPDATE_ICON, channel.getLastUpdateIcon());
		return values;
	}

	public static boolean existChannelById(Context ctx, Long channelId) {
		return exists(ctx, TABLE_MESSAGE_CHANNEL, KEY_ID, KEY_ID + " = ?", args(channelId));
	}

	public static void addMessageChannel(Context ctx, MessageChannel channel) {
		ContentValues values = createContentValues(channel);
		values.put(KEY_ID, channel.getId());
		insert(ctx, TABLE_MESSAGE_CHANNEL, values);
	}

	public static void updateMessageChannel(Context ctx, MessageChannel channel) {
		update(ctx, TABLE_MESSAGE_CHANNEL, createContentValues(channel), KEY_ID + " = ?", args(channel.getId()));
	}

	/**
	 * When the stored channel's photo last changed, 0 when the channel is not stored.
	 */
	public static long getPhotoTimestamp(Context ctx, Long channelId) {
		// Reads the single lastUpdateIcon column of the row whose id matches, as a long.
		return queryLong(ctx, TABLE_MESSAGE_CHANNEL, KEY_LAST_UPDATE_ICON, KEY_ID + " = ?", args(channelId));
	}

	public static void deleteMessageChannel(Context ctx, Long channelId) {
		delete(ctx, TABLE_MESSAGE_CHANNEL, KEY_ID + " = ?", args(channelId));
	}
}
