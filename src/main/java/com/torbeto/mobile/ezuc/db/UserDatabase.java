package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.File;

/**
 * Notification settings of each user, in their own database (HSQLDB files "db/userdb.*" in the
 * app directory): whether popups show the message text, whether new messages notify at all, and
 * the chat rooms whose notifications are off. Rows belong to the logged-in user's jid. Both flags
 * are on until set otherwise.
 */
public class UserDatabase {
	public static final String DATABASE_NAME = "userdb";
	public static final String TABLE_USER_SETTING = "UserSetting";
	public static final String TABLE_DISABLE_NOTIFICATION = "DisableNotification";
	public static final String KEY_USER_JID = "userJid";
	public static final String KEY_SHOW_CONTENT = "showContent";
	public static final String KEY_NOTIFY_MESSAGE = "notifyMessage";
	public static final String KEY_ROOM_JID = "roomJid";

	private static UserDatabase instance;

	private final Context context;
	private final File dbFile;

	private UserDatabase(Context context, File dbFile) {
		this.context = context;
		this.dbFile = dbFile;
	}

	public static synchronized UserDatabase getDB(Context ctx) {
		if (instance == null || instance.context != ctx) {
			instance = new UserDatabase(ctx, new File(new File(FileUtil.getAppRootDir(), "db"), DATABASE_NAME));
		}
		return instance;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile);
		createTables(db);
		return db;
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_SETTING + "(" +
				KEY_USER_JID + " VARCHAR(255) PRIMARY KEY, " +
				KEY_SHOW_CONTENT + " INTEGER, " +
				KEY_NOTIFY_MESSAGE + " INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DISABLE_NOTIFICATION + "(" +
				KEY_USER_JID + " VARCHAR(255), " +
				KEY_ROOM_JID + " VARCHAR(255), " +
				"PRIMARY KEY (" + KEY_USER_JID + ", " + KEY_ROOM_JID + "))");
	}

	/**
	 * The store has one schema version: any older one gets the missing tables and keeps its rows.
	 * A null db means this database's own store.
	 */
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(UserDatabase.class.getSimpleName(), "onUpgrade " + oldVersion + " -> " + newVersion);
		SQLiteDatabase target = db != null ? db : SQLiteDatabase.openOrCreateDatabase(dbFile);
		try {
			createTables(target);
		} finally {
			if (db == null) {
				UCDBBase.closeDb(target);
			}
		}
	}

	private String userJid() {
		String jid = PreferencesUtil.getUserJid(context);
		return jid == null ? "" : jid;
	}

	public boolean isShowContent() {
		return readFlag(KEY_SHOW_CONTENT);
	}

	public boolean isNotifyMessageOn() {
		return readFlag(KEY_NOTIFY_MESSAGE);
	}

	/**
	 * On when the user has no stored value.
	 */
	private synchronized boolean readFlag(String column) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = open();
			c = db.query(TABLE_USER_SETTING, new String[] { column }, KEY_USER_JID + " = ?",
					new String[] { userJid() }, null, null, null, null);
			return !c.moveToFirst() || c.isNull(0) || c.getInt(0) == 1;
		} finally {
			UCDBBase.closeCursor(c);
			UCDBBase.closeDb(db);
		}
	}

	/**
	 * Turns the chat room's notifications off.
	 */
	public synchronized void disableNotification(String roomJid) {
		SQLiteDatabase db = null;
		try {
			db = open();
			db.delete(TABLE_DISABLE_NOTIFICATION, KEY_USER_JID + " = ? AND " + KEY_ROOM_JID + " = ?",
					new String[] { userJid(), roomJid });
			ContentValues values = new ContentValues();
			values.put(KEY_USER_JID, userJid());
			values.put(KEY_ROOM_JID, roomJid);
			db.insert(TABLE_DISABLE_NOTIFICATION, null, values);
		} catch (Throwable t) {
			Log.w(UserDatabase.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
		} finally {
			UCDBBase.closeDb(db);
		}
	}

	/**
	 * Turns the chat room's notifications on again.
	 */
	public synchronized void enableNotification(String roomJid) {
		SQLiteDatabase db = null;
		try {
			db = open();
			db.delete(TABLE_DISABLE_NOTIFICATION, KEY_USER_JID + " = ? AND " + KEY_ROOM_JID + " = ?",
					new String[] { userJid(), roomJid });
		} catch (Throwable t) {
			Log.w(UserDatabase.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
		} finally {
			UCDBBase.closeDb(db);
		}
	}

	/**
	 * Turns notifications on again for every chat room of the user.
	 */
	public synchronized void clearDisableNotificationData() {
		SQLiteDatabase db = null;
		try {
			db = open();
			db.delete(TABLE_DISABLE_NOTIFICATION, KEY_USER_JID + " = ?", new String[] { userJid() });
		} catch (Throwable t) {
			Log.w(UserDatabase.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
		} finally {
			UCDBBase.closeDb(db);
		}
	}
}
