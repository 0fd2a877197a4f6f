/*
 * Stores system recordings of contact records keyed by contact log id, filled from JSON and read
 * back as SysRecordingItem. createContentValues copies only the keys present, so updateRecording
 * can change part of a row. addRecording adds the required contact log id.
 * getRecordingInfoByContactLogId reads the columns by position in selectColumns order.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.bean.SysRecordingItem;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System recordings of contact records, table SysRecording, one row per contact log id.
 */
public class UCDBRecording extends UCDBBase {
	public static final String TABLE_SYS_RECORDING = "SysRecording";
	public static final String KEY_CONTACT_LOG_ID = "contactLogId";
	/**
	 * Filled from the JSON key recordKey, not from a key of the same name as the column.
	 */
	public static final String KEY_ENCODED_RECORD_KEY = "encodedRecordKey";
	public static final String KEY_SITE_ID = "siteId";
	public static final String KEY_FILE_SIZE = "fileSize";
	public static final String KEY_START_TIME = "startTime";
	public static final String KEY_END_TIME = "endTime";

	/**
	 * Order must match the index reads in getRecordingInfoByContactLogId.
	 */
	public static final String[] selectColumns = { KEY_CONTACT_LOG_ID, KEY_ENCODED_RECORD_KEY, KEY_SITE_ID,
			KEY_FILE_SIZE, KEY_START_TIME, KEY_END_TIME };

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_SYS_RECORDING,
				KEY_CONTACT_LOG_ID + " BIGINT PRIMARY KEY, " +
				KEY_ENCODED_RECORD_KEY + " LONGVARCHAR, " +
				KEY_SITE_ID + " BIGINT, " +
				KEY_FILE_SIZE + " BIGINT, " +
				KEY_START_TIME + " BIGINT, " +
				KEY_END_TIME + " BIGINT", dropFirst);
	}

	/**
	 * Keys absent from the JSON are left out, so an update keeps those columns as they are.
	 */
	private static ContentValues createContentValues(JSONObject recordObj) throws JSONException {
		ContentValues values = new ContentValues();
		// Each key is copied only if present. A JSON holding just endTime therefore updates that
		// one column, and an empty JSON yields no values.
		if (recordObj.has("recordKey"))
			values.put(KEY_ENCODED_RECORD_KEY, recordObj.getString("recordKey"));
		if (recordObj.has("siteId"))
			values.put(KEY_SITE_ID, recordObj.getLong("siteId"));
		if (recordObj.has("fileSize"))
			values.put(KEY_FILE_SIZE, recordObj.getLong("fileSize"));
		if (recordObj.has("startTime"))
			values.put(KEY_START_TIME, recordObj.getLong("startTime"));
		if (recordObj.has("endTime"))
			values.put(KEY_END_TIME, recordObj.getLong("endTime"));
		return values;
	}

	/**
	 * Null when no recording of this contact record is stored.
	 */
	public static SysRecordingItem getRecordingInfoByContactLogId(Context ctx, Long contactLogId) {
		// contactLogId is the primary key, so at most one row can match.
		return queryFirst(ctx, TABLE_SYS_RECORDING, selectColumns, KEY_CONTACT_LOG_ID + " = ?", args(contactLogId),
				null, c -> {
					SysRecordingItem item = new SysRecordingItem();
					item.setContactLogId(c.getLong(0));
					item.setEncodedRecordKey(c.getString(1));
					item.setSiteId(c.getLong(2));
					item.setFileSize(c.getLong(3));
					item.setStartTime(c.getLong(4));
					item.setEndTime(c.getLong(5));
					return item;
				});
	}

	/**
	 * "contactLogId" is required; without it a JSONException is thrown and nothing is written.
	 */
	public static void addRecording(Context ctx, JSONObject recordObj) throws JSONException {
		ContentValues values = createContentValues(recordObj);
		// The key is added here rather than in createContentValues, so updateRecording never
		// rewrites it.
		values.put(KEY_CONTACT_LOG_ID, recordObj.getLong("contactLogId"));
		insert(ctx, TABLE_SYS_RECORDING, values);
	}

	public static void updateRecording(Context ctx, Long contactLogId, JSONObject recordObj) throws JSONException {
		// The row is chosen by the contactLogId argument; any contactLogId inside recordObj is
		// ignored, since createContentValues does not read it.
		update(ctx, TABLE_SYS_RECORDING, createContentValues(recordObj), KEY_CONTACT_LOG_ID + " = ?",
				args(contactLogId));
	}
}
