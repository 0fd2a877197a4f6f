package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base of the UCDB* classes. Every access locks the shared UCDBHelper, opens the database
 * and closes it again in finally. Writes log their errors and go on; reads let errors through.
 */
public class UCDBBase {

	/**
	 * Reads one row of a cursor into a value.
	 */
	protected interface RowReader<T> {
		T read(Cursor c);
	}

	protected static void _log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void closeDb(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (Throwable t) {
				Log.w(UCDBBase.class.getSimpleName(), "closeDb:" + t.getLocalizedMessage(), t);
			}
		}
	}

	public static void closeCursor(Cursor c) {
		if (c != null) {
			try {
				c.close();
			} catch (Throwable t) {
				Log.w(UCDBBase.class.getSimpleName(), "closeCursor:" + t.getLocalizedMessage(), t);
			}
		}
	}

	/**
	 * With dropFirst the table is dropped when it is there and created again empty; otherwise it is
	 * created only when missing, so its rows stay.
	 */
	protected static void createTable(SQLiteDatabase db, String table, String columns, boolean dropFirst) {
		if (dropFirst) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(" + columns + ")");
	}

	protected static long insert(Context ctx, String table, ContentValues values) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				return db.insert(table, null, values);
			} catch (Throwable t) {
				Log.w(table, "insert ERROR:" + t.getLocalizedMessage(), t);
				return -1;
			} finally {
				closeDb(db);
			}
		}
	}

	/**
	 * Returns the number of rows changed, 0 on error.
	 */
	protected static int update(Context ctx, String table, ContentValues values, String where, String[] args) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				return db.update(table, values, where, args);
			} catch (Throwable t) {
				Log.w(table, "update ERROR:" + t.getLocalizedMessage(), t);
				return 0;
			} finally {
				closeDb(db);
			}
		}
	}

	/**
	 * A null where deletes every row. Returns the number of rows deleted, 0 on error.
	 */
	protected static int delete(Context ctx, String table, String where, String[] args) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				return db.delete(table, where, args);
			} catch (Throwable t) {
				Log.w(table, "delete ERROR:" + t.getLocalizedMessage(), t);
				return 0;
			} finally {
				closeDb(db);
			}
		}
	}

	/**
	 * Every matching row read with the reader, in the given order (null for any order).
	 */
	protected static <T> List<T> queryList(Context ctx, String table, String[] columns, String where, String[] args,
			String orderBy, RowReader<T> reader) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.query(table, columns, where, args, null, null, orderBy, null);
				List<T> list = new ArrayList<T>();
				while (c != null && c.moveToNext()) {
					list.add(reader.read(c));
				}
				return list;
			} finally {
				closeCursor(c);
				closeDb(db);
			}
		}
	}

	/**
	 * The first matching row read with the reader, or null when none matches.
	 */
	protected static <T> T queryFirst(Context ctx, String table, String[] columns, String where, String[] args,
			String orderBy, RowReader<T> reader) {
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.query(table, columns, where, args, null, null, orderBy, "1");
				if (c != null && c.moveToFirst()) {
					return reader.read(c);
				}
				return null;
			} finally {
				closeCursor(c);
				closeDb(db);
			}
		}
	}

	protected static boolean exists(Context ctx, String table, String keyColumn, String where, String[] args) {
		return queryFirst(ctx, table, new String[] { keyColumn }, where, args, null, c -> Boolean.TRUE) != null;
	}

	/**
	 * A single number such as "COUNT(*)" or "MIN(x)"; 0 when the result is NULL.
	 */
	protected static long queryLong(Context ctx, String table, String expression, String where, String[] args) {
		Long value = queryFirst(ctx, table, new String[] { expression }, where, args, null, c -> c.getLong(0));
		return value == null ? 0 : value;
	}

	protected static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = values[i] == null ? null : String.valueOf(values[i]);
		}
		return args;
	}

	protected static long flag(boolean b) {
		return b ? 1L : 0L;
	}
}
