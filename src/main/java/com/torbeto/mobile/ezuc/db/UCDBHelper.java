package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.io.File;

/**
 * Opens the local database (HSQLDB files "db/ucdb.*" in the app directory) and creates its tables.
 * There is one helper per context; the UCDB* classes lock on it around every access, and each
 * handle they get is closed again after use.
 */
public class UCDBHelper {

	public static final String DATABASE_NAME = "ucdb";

	private static UCDBHelper instance;

	private final Context context;
	private final File dbFile;

	private UCDBHelper(Context context, File dbFile) {
		this.context = context;
		this.dbFile = dbFile;
	}

	public static synchronized UCDBHelper getDB(Context ctx) {
		if (instance == null || instance.context != ctx) {
			instance = new UCDBHelper(ctx, new File(new File(FileUtil.getAppRootDir(), "db"), DATABASE_NAME));
		}
		return instance;
	}

	public SQLiteDatabase getWritableDatabase() {
		return SQLiteDatabase.openOrCreateDatabase(dbFile);
	}

	public SQLiteDatabase getReadableDatabase() {
		return SQLiteDatabase.openOrCreateDatabase(dbFile);
	}

	/**
	 * Creates every table, dropping any that exists first, so all stored rows are lost. Closes
	 * db when done.
	 */
	public void onCreate(SQLiteDatabase db) {
		Log.i(UCDBHelper.class.getSimpleName(), "onCreate");
		synchronized (this) {
			try {
				createTables(db, true);
			} finally {
				UCDBBase.closeDb(db);
			}
		}
	}

	/**
	 * The schema has a single version, so an upgrade from any older one creates the tables that
	 * are missing and keeps the rows of those already there. Closes db when done.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(UCDBHelper.class.getSimpleName(), "onUpgrade " + oldVersion + " -> " + newVersion);
		synchronized (this) {
			try {
				createTables(db, false);
			} finally {
				UCDBBase.closeDb(db);
			}
		}
	}

	private void createTables(SQLiteDatabase db, boolean dropFirst) {
		UCDBMessage.createTable(db, dropFirst);
		UCDBChatRoom.createTable(db, dropFirst);
		UCDBBulletin.createTable(db, dropFirst);
		UCDBConf.createTable(db, dropFirst);
		UCDBCustomer.createTable(db, dropFirst);
		UCDBDept.createTable(db, dropFirst);
		UCDBContact.createTable(db, dropFirst);
		UCDBSite.createTable(db, dropFirst);
		UCDBOutboundPrefix.createTable(db, dropFirst);
		UCDBExternalContact.createTable(db, dropFirst);
		UCDBFaxDoc.createTable(db, dropFirst);
		UCDBMessageChannel.createTable(db, dropFirst);
		UCDBReaderLog.createTable(db, dropFirst);
		UCDBRecording.createTable(db, dropFirst);
		UCDBRemoteMark.createTable(db, dropFirst);
		UCDBVoiceMsg.createTable(db, dropFirst);
		if (dropFirst || !tableExists(db, UCDBSummary.TABLE_CONTACT_SUMMARY_DOC)) {
			UCDBSummary.createSummaryTable(db);
		}
	}

	private static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor c = null;
		try {
			c = db.query("INFORMATION_SCHEMA.TABLES", new String[] { "TABLE_NAME" }, "TABLE_NAME = ?",
					new String[] { table.toUpperCase() }, null, null, null, null);
			return c.moveToFirst();
		} finally {
			UCDBBase.closeCursor(c);
		}
	}
}
