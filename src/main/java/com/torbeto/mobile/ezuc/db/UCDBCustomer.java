/*
 * Stores chat customers keyed by account and converts rows to and from LiteCustomer. Writes come
 * in three widths. addCustomer fills every column, and updateCustomer rewrites only the four
 * profile columns built by createProfileValues. The narrow update methods touch the level, the
 * session-close flag, or the session block with level, status and nick name. Reads go through
 * selectColumns and readCustomer, whose positional reads must stay in step with that array. Every
 * update and lookup matches the row by account.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Chat customers, table Customer, one row per account. The profile columns come from the
 * customer info replies; the session columns (expire time, session id, transferred, closed,
 * assigner, status) only from the customer status changes.
 */
public class UCDBCustomer extends UCDBBase {
	public static final String TABLE_CUSTOMER = "Customer";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ID = "id";
	public static final String KEY_NICK_NAME = "nickName";
	public static final String KEY_LEVEL = "customerLevel";
	public static final String KEY_PERSONAL_PHOTO_TIME = "personalPhotoTime";
	public static final String KEY_EXPIRE_TIME = "expireTime";
	public static final String KEY_SESSION_ID = "sessionId";
	public static final String KEY_TRANSFERRED = "transferred";
	public static final String KEY_SESSION_CLOSE = "sessionClose";
	public static final String KEY_ASSIGNER = "assigner";
	public static final String KEY_STATUS = "status";

	/**
	 * Order must match the index reads in readCustomer.
	 */
	public static final String[] selectColumns = { KEY_ACCOUNT, KEY_ID, KEY_NICK_NAME, KEY_LEVEL,
			KEY_PERSONAL_PHOTO_TIME, KEY_EXPIRE_TIME, KEY_SESSION_ID, KEY_TRANSFERRED, KEY_SESSION_CLOSE, KEY_ASSIGNER,
			KEY_STATUS };

	/**
	 * Called from UCDBHelper.createTables, with dropFirst true when the database is created and
	 * false on upgrade. Account is the primary key, so at most one row per account can exist.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_CUSTOMER,
				KEY_ACCOUNT + " VARCHAR(255) PRIMARY KEY, " +
				KEY_ID + " BIGINT, " +
				KEY_NICK_NAME + " LONGVARCHAR, " +
				KEY_LEVEL + " INTEGER, " +
				KEY_PERSONAL_PHOTO_TIME + " BIGINT, " +
				KEY_EXPIRE_TIME + " BIGINT, " +
				KEY_SESSION_ID + " LONGVARCHAR, " +
				KEY_TRANSFERRED + " INTEGER, " +
				KEY_SESSION_CLOSE + " INTEGER, " +
				KEY_ASSIGNER + " LONGVARCHAR, " +
				KEY_STATUS + " INTEGER", dropFirst);
	}

	/**
	 * Builds only the profile columns, and updateCustomer writes just these, which is why a
	 * profile refresh leaves the session columns intact. Account is left out so the same values
	 * can serve an update that matches rows by account.
	 */
	private static ContentValues createProfileValues(LiteCustomer customer) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, customer.getId());
		values.put(KEY_NICK_NAME, customer.getNickName());
		values.put(KEY_LEVEL, customer.getLevel());
		values.put(KEY_PERSONAL_PHOTO_TIME, customer.getPersonalPhotoTime());
		return values;
	}

	private static LiteCustomer readCustomer(Cursor c) {
		LiteCustomer customer = new LiteCustomer();
		customer.setAccount(c.getString(0));
		// Id is the one value read with a null check. A NULL id becomes a null Long rather than 0,
		// in line with getCustomerIds, which skips rows without an id.
		customer.setId(c.isNull(1) ? null : c.getLong(1));
		customer.setNickName(c.getString(2));
		customer.setLevel(c.getInt(3));
		customer.setPersonalPhotoTime(c.getLong(4));
		customer.setExpireTime(c.getLong(5));
		customer.setSessionId(c.getString(6));
		// Both flag columns read as true only for the stored value 1; 0 or any other number reads
		// as false.
		customer.setTransferred(c.getInt(7) == 1);
		customer.setSessionClose(c.getInt(8) == 1);
		customer.setAssigner(c.getString(9));
		customer.setStatus(c.getInt(10));
		return customer;
	}

	/**
	 * Ids of every stored customer that has one.
	 */
	public static Set<Long> getCustomerIds(Context ctx) {
		// The LinkedHashSet keeps the ascending order of the KEY_ID sort while dropping repeated
		// ids, since id is not a unique column. For example, stored ids 7, 3, 7 give the set [3,
		// 7].
		return new LinkedHashSet<Long>(queryList(ctx, TABLE_CUSTOMER, new String[] { KEY_ID }, KEY_ID
				+ " IS NOT NULL", null, KEY_ID, c -> c.getLong(0)));
	}

	/**
	 * Null when no customer with this account is stored.
	 */
	public static LiteCustomer getCustomer(Context ctx, String account) {
		// Account is the primary key, so at most one row can match, and no order is needed.
		return queryFirst(ctx, TABLE_CUSTOMER, selectColumns, KEY_ACCOUNT + " = ?", args(account), null,
				UCDBCustomer::readCustomer);
	}

	/**
	 * Fills every column: the profile part from createProfileValues, then the key and the session
	 * columns. The booleans go in through flag so that readCustomer can compare them with 1.
	 */
	public static void addCustomer(Context ctx, LiteCustomer customer) {
		ContentValues values = createProfileValues(customer);
		values.put(KEY_ACCOUNT, customer.getAccount());
		values.put(KEY_EXPIRE_TIME, customer.getExpireTime());
		values.put(KEY_SESSION_ID, customer.getSessionId());
		values.put(KEY_TRANSFERRED, flag(customer.isTransferred()));
		values.put(KEY_SESSION_CLOSE, flag(customer.isSessionClose()));
		values.put(KEY_ASSIGNER, customer.getAssigner());
		values.put(KEY_STATUS, customer.getStatus());
		insert(ctx, TABLE_CUSTOMER, values);
	}

	/**
	 * Rewrites the profile columns of the customer with this account; the session columns stay.
	 */
	public static void updateCustomer(Context ctx, LiteCustomer customer) {
		update(ctx, TABLE_CUSTOMER, createProfileValues(customer), KEY_ACCOUNT + " = ?",
				args(customer.getAccount()));
	}

	/**
	 * Changes the level alone; the other profile columns and all session columns keep their
	 * values.
	 */
	public static void updateCustomerLevel(Context ctx, String account, int level) {
		ContentValues values = new ContentValues();
		values.put(KEY_LEVEL, level);
		update(ctx, TABLE_CUSTOMER, values, KEY_ACCOUNT + " = ?", args(account));
	}

	/**
	 * sessionClose 1 closes the customer's session, 0 opens it.
	 */
	public static void updateCustomerSessionClose(Context ctx, String account, int sessionClose) {
		// The int is stored as given rather than through flag. readCustomer counts only 1 as
		// closed, so a value such as 2 would read back as open.
		ContentValues values = new ContentValues();
		values.put(KEY_SESSION_CLOSE, sessionClose);
		update(ctx, TABLE_CUSTOMER, values, KEY_ACCOUNT + " = ?", args(account));
	}

	/**
	 * One update rewrites the whole session block plus level, status and nick name, so a status
	 * change also refreshes those three. The id and the photo time stay as they are.
	 */
	public static void updateCustomerStatusInfo(Context ctx, String account, long expireTime, String sessionId,
			boolean transferred, boolean sessionClose, String assigner, int level, int status, String nickName) {
		ContentValues values = new ContentValues();
		values.put(KEY_EXPIRE_TIME, expireTime);
		values.put(KEY_SESSION_ID, sessionId);
		values.put(KEY_TRANSFERRED, flag(transferred));
		values.put(KEY_SESSION_CLOSE, flag(sessionClose));
		values.put(KEY_ASSIGNER, assigner);
		values.put(KEY_LEVEL, level);
		values.put(KEY_STATUS, status);
		values.put(KEY_NICK_NAME, nickName);
		update(ctx, TABLE_CUSTOMER, values, KEY_ACCOUNT + " = ?", args(account));
	}
}
