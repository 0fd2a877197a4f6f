/*
 * Stores fax documents keyed by document id, fed from JSON objects and read back as LiteFaxDoc.
 * createContentValues copies only the keys present, so both addFaxDoc and updateFaxDoc accept
 * partial JSON. addFaxDoc then adds the required id and a default read flag. getFaxDocList lists
 * the newest first, and lastFaxInUnread counts unread incoming faxes from the direction and
 * read-flag columns that the inserts and markFaxDocAsRead keep.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fax documents, table FaxDoc, one row per document id. Direction 0 is an incoming fax.
 */
public class UCDBFaxDoc extends UCDBBase {
	public static final String TABLE_FAX_DOC = "FaxDoc";
	public static final String KEY_ID = "id";
	public static final String KEY_DIRECTION = "direction";
	public static final String KEY_READ_FLAG = "readFlag";
	public static final String KEY_FAX_NUMBER = "faxNumber";
	public static final String KEY_PAGES = "pages";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_FILE_SIZE = "fileSize";
	public static final String KEY_STATUS = "status";
	public static final String KEY_RECEIVE_TIME = "receiveTime";

	/**
	 * Order must match the index reads in readFaxDoc.
	 */
	public static final String[] selectColumns = { KEY_ID, KEY_DIRECTION, KEY_READ_FLAG, KEY_FAX_NUMBER, KEY_PAGES,
			KEY_FILE_NAME, KEY_FILE_SIZE, KEY_STATUS, KEY_RECEIVE_TIME };

	/**
	 * Status is stored as text and read back with getString; receiveTime is the primary sort key
	 * of getFaxDocList.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_FAX_DOC,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_DIRECTION + " INTEGER, " +
				KEY_READ_FLAG + " INTEGER, " +
				KEY_FAX_NUMBER + " LONGVARCHAR, " +
				KEY_PAGES + " INTEGER, " +
				KEY_FILE_NAME + " LONGVARCHAR, " +
				KEY_FILE_SIZE + " BIGINT, " +
				KEY_STATUS + " LONGVARCHAR, " +
				KEY_RECEIVE_TIME + " BIGINT", dropFirst);
	}

	/**
	 * Keys absent from the JSON are left out, so an update keeps those columns as they are.
	 */
	private static ContentValues createContentValues(JSONObject faxDocObj) throws JSONException {
		ContentValues values = new ContentValues();
		// Each key is tested with has before its typed getter, because the getter throws
		// JSONException for a missing key. A present key whose value cannot be read as that type
		// still throws.
		if (faxDocObj.has("direction"))
			values.put(KEY_DIRECTION, faxDocObj.getInt("direction"));
		// readFlag goes through flag so the column holds the same number that readFaxDoc and
		// lastFaxInUnread compare against.
		if (faxDocObj.has("readFlag"))
			values.put(KEY_READ_FLAG, flag(faxDocObj.getBoolean("readFlag")));
		if (faxDocObj.has("faxNumber"))
			values.put(KEY_FAX_NUMBER, faxDocObj.getString("faxNumber"));
		if (faxDocObj.has("pages"))
			values.put(KEY_PAGES, faxDocObj.getInt("pages"));
		if (faxDocObj.has("fileName"))
			values.put(KEY_FILE_NAME, faxDocObj.getString("fileName"));
		if (faxDocObj.has("fileSize"))
			values.put(KEY_FILE_SIZE, faxDocObj.getLong("fileSize"));
		if (faxDocObj.has("status"))
			values.put(KEY_STATUS, faxDocObj.getString("status"));
		if (faxDocObj.has("receiveTime"))
			values.put(KEY_RECEIVE_TIME, faxDocObj.getLong("receiveTime"));
		return values;
	}

	private static LiteFaxDoc readFaxDoc(Cursor c) {
		LiteFaxDoc faxDoc = new LiteFaxDoc();
		faxDoc.setId(c.getLong(0));
		faxDoc.setDirection(c.getInt(1));
		// Only the stored value 1 reads as read.
		faxDoc.setReadFlag(c.getInt(2) == 1);
		faxDoc.setFaxNumber(c.getString(3));
		faxDoc.setPages(c.getInt(4));
		faxDoc.setFileName(c.getString(5));
		faxDoc.setFileSize(c.getLong(6));
		faxDoc.setStatus(c.getString(7));
		faxDoc.setReceiveTime(c.getLong(8));
		return faxDoc;
	}

	public static boolean isFaxDocExist(Context ctx, long docId) {
		return exists(ctx, TABLE_FAX_DOC, KEY_ID, KEY_ID + " = ?", args(docId));
	}

	/**
	 * "id" is required; without it a JSONException is thrown and nothing is written. A document
	 * without "readFlag" is stored as not read.
	 */
	public static void addFaxDoc(Context ctx, JSONObject faxDocObj) throws JSONException {
		ContentValues values = createContentValues(faxDocObj);
		values.put(KEY_ID, faxDocObj.getLong("id"));
		// Without this default the column would stay NULL. lastFaxInUnread matches readFlag = 0,
		// and NULL never equals 0 in SQL, so the new fax would not be counted as unread.
		if (!faxDocObj.has("readFlag"))
			values.put(KEY_READ_FLAG, flag(false));
		insert(ctx, TABLE_FAX_DOC, values);
	}

	public static void updateFaxDoc(Context ctx, long docId, JSONObject faxDocObj) throws JSONException {
		// The row is matched by docId, because createContentValues never copies an id from the
		// JSON. A JSON with none of the known keys yields empty values.
		update(ctx, TABLE_FAX_DOC, createContentValues(faxDocObj), KEY_ID + " = ?", args(docId));
	}

	/**
	 * Null when the document is not stored.
	 */
	public static LiteFaxDoc getFaxDoc(Context ctx, long docId) {
		return queryFirst(ctx, TABLE_FAX_DOC, selectColumns, KEY_ID + " = ?", args(docId), null,
				UCDBFaxDoc::readFaxDoc);
	}

	/**
	 * Every document, the newest first.
	 */
	public static List<LiteFaxDoc> getFaxDocList(Context ctx) {
		// Ties on receiveTime fall back to the higher id first, so the order is fixed even when
		// faxes share a time. For example, (time 5, id 2), (time 5, id 9) and (time 8, id 1) list
		// as ids 1, 9, 2.
		return queryList(ctx, TABLE_FAX_DOC, selectColumns, null, null, KEY_RECEIVE_TIME + " DESC, " + KEY_ID
				+ " DESC", UCDBFaxDoc::readFaxDoc);
	}

	public static void markFaxDocAsRead(Context ctx, long docId) {
		ContentValues values = new ContentValues();
		// Stores the same value that flag(true) gives at insert, so lastFaxInUnread stops counting
		// this document.
		values.put(KEY_READ_FLAG, flag(true));
		update(ctx, TABLE_FAX_DOC, values, KEY_ID + " = ?", args(docId));
	}

	public static void deleteFaxDoc(Context ctx, long docId) {
		delete(ctx, TABLE_FAX_DOC, KEY_ID + " = ?", args(docId));
	}

	/**
	 * Incoming faxes not read yet.
	 */
	public static int lastFaxInUnread(Context ctx) {
		// Binds 0 for both direction, meaning incoming, and readFlag, meaning not read. The long
		// count is narrowed to int.
		return (int) queryLong(ctx, TABLE_FAX_DOC, "COUNT(*)", KEY_DIRECTION + " = ? AND " + KEY_READ_FLAG + " = ?",
				args(0, 0));
	}
}
