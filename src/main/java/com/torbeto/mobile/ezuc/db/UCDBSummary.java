/*
 * Stores contact summaries in a local SQL table and reads them back as SysSummaryItem beans. A
 * summary arrives as a JSONObject, is flattened into ContentValues by createContentValues, and is
 * then inserted or updated by its contact log id. Reads query the columns in selectColumns order,
 * and setSummaryValue copies them by position. Each database method locks on the shared UCDBHelper
 * for its whole body and closes the database in a finally block.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.customer.CustomerNameUtil;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UCDBSummary extends UCDBBase {
	public static final String TABLE_CONTACT_SUMMARY_DOC = "ContactSummary";
	public static final String KEY_CONTACT_LOG_ID = "contactLogId";
	public static final String KEY_UNIQUE_ID = "uniqueId";
	public static final String KEY_CATEGORY_ID = "categoryId";
	public static final String KEY_OUTCOME_ID = "outcomeId";
	public static final String KEY_CATEGORY_IDS = "categoryIds";
	public static final String KEY_OUTCOME_IDS = "outcomeIds";
	public static final String KEY_NOTE = "note";
	public static final String KEY_APP_ID = "appId";
	public static final String KEY_CUSTOMER_ID = "customerId";
	public static final String KEY_CUSTOMER_NAME = "customerName";
	public static final String KEY_CUSTOMER_NO = "customerNo";
	public static final String KEY_CAMPAIGN_TARGET_ID = "campaignTargetId";
	public static final String KEY_CAMPAIGN_TARGET_NAME = "campaignTargetName";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String[] selectColumnsOld = {
		KEY_CONTACT_LOG_ID,
		KEY_UNIQUE_ID, 
		KEY_CATEGORY_ID, 
		KEY_OUTCOME_ID, 
		KEY_CATEGORY_IDS, 
		KEY_OUTCOME_IDS, 
		KEY_NOTE, 
		KEY_CUSTOMER_ID,
		KEY_CUSTOMER_NAME, 
		KEY_CUSTOMER_NO, 
		KEY_CAMPAIGN_TARGET_ID,
		KEY_CAMPAIGN_TARGET_NAME,
		KEY_TIMESTAMP};
	
	/**
	 * Order matters: setSummaryValue reads cursor columns by index in exactly this order, so
	 * adding, removing or moving an entry here needs the same change there.
	 */
	public static final String[] selectColumns = {
		KEY_CONTACT_LOG_ID,
		KEY_UNIQUE_ID, 
		KEY_CATEGORY_IDS, 
		KEY_OUTCOME_IDS, 
		KEY_NOTE,
		KEY_APP_ID,
		KEY_CUSTOMER_ID,
		KEY_CUSTOMER_NAME, 
		KEY_CUSTOMER_NO, 
		KEY_CAMPAIGN_TARGET_ID,
		KEY_CAMPAIGN_TARGET_NAME,
		KEY_TIMESTAMP};
	
	/**
	 * Drops the table before creating it, so calling this on an existing database discards every
	 * stored summary.
	 */
	public static void createSummaryTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT_SUMMARY_DOC);
		// The physical column order differs from selectColumns; that is harmless because reads
		// always name their columns.
		String CREATE_TABLE_SQL = 
				"CREATE TABLE " + TABLE_CONTACT_SUMMARY_DOC + "(" +
						KEY_CONTACT_LOG_ID + " INTEGER PRIMARY KEY IDENTITY, " +
						KEY_UNIQUE_ID + " LONGVARCHAR, " +
						KEY_CATEGORY_IDS + " LONGVARCHAR, " +
						KEY_OUTCOME_IDS + " LONGVARCHAR, " +
						KEY_APP_ID + " INTEGER, " +
						KEY_NOTE + " LONGVARCHAR, " +
						KEY_CUSTOMER_ID + " INTEGER, " +
						KEY_CUSTOMER_NAME + " LONGVARCHAR, " +
						KEY_CUSTOMER_NO +" LONGVARCHAR, " +
						KEY_CAMPAIGN_TARGET_ID +" LONGVARCHAR, " +
						KEY_CAMPAIGN_TARGET_NAME +" LONGVARCHAR, " +
						KEY_TIMESTAMP + " NUMERIC)";

		db.execSQL(CREATE_TABLE_SQL);
	}
	
	public static void addSummary(Context ctx, JSONObject contactSummaryObj) {
		_log(UCDBSummary.class.getSimpleName(), "addSummary");
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		// Locking on the shared helper keeps database opening, writing and closing from
		// interleaving across threads that use the same helper.
		synchronized (helper) {

			SQLiteDatabase db = null;
			try {
				
				db = helper.getWritableDatabase();

				// The row's primary key is taken from the JSON "id" field rather than generated.
				db.insert(TABLE_CONTACT_SUMMARY_DOC, null, createContentValues(contactSummaryObj));

			} catch (Throwable t) {
				// Any failure, including a JSONException from a missing required field, is logged
				// and swallowed, so callers get no signal that the insert did not happen.
				Log.w(UCDBSummary.class.getSimpleName(), "ERROR:"
						+ t.getLocalizedMessage(), t);
			} finally {
				closeDb(db);
			}
		}
	}

	public static void updateSummary(Context ctx, Long contactLogId, JSONObject contactSummaryObj) {
		_log(UCDBRecording.class.getSimpleName(), "updateSummary");
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {

			SQLiteDatabase db = null;
			try {
				
				db = helper.getWritableDatabase();
				
				// The values also set contactLogId from the JSON "id", so if that id differs from
				// the contactLogId argument, the row's key is rewritten.
				db.update(TABLE_CONTACT_SUMMARY_DOC, createContentValues(contactSummaryObj), 
						KEY_CONTACT_LOG_ID + " = ?", 
						new String[]{ String.valueOf(contactLogId) });


			} catch (Throwable t) {
				Log.w(UCDBRecording.class.getSimpleName(), "ERROR:"
						+ t.getLocalizedMessage(), t);
			} finally {
				closeDb(db);
			}
		}
	}
	
	/**
	 * The fields "id", "uniqueId", "summaryNote" and "summaryLastUpdateTime" are read with getters
	 * that throw JSONException when absent. Optional keys that are missing are simply not put, so
	 * an update leaves those columns unchanged.
	 */
	public static ContentValues createContentValues(JSONObject contactSummaryObj) throws JSONException {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTACT_LOG_ID, contactSummaryObj.getLong("id"));
		values.put(KEY_UNIQUE_ID, contactSummaryObj.getString("uniqueId"));
		if (contactSummaryObj.has("summaryCategoryIds")) {
			String ids = contactSummaryObj.getString("summaryCategoryIds");
			// Wrapping the list in commas makes every id comma-delimited on both sides, for
			// example "3,7" becomes ",3,7,". A blank value stores an empty string.
			if (StringUtils.isNotBlank(ids))
				values.put(KEY_CATEGORY_IDS, "," + ids + ",");
			else
				values.put(KEY_CATEGORY_IDS, "");
		}
		else if (contactSummaryObj.has("summaryCategory")) {
			// Fallback for a single numeric category, for example 5 becomes ",5,". It is used only
			// when "summaryCategoryIds" is absent.
			String ids = String.valueOf(contactSummaryObj.getLong("summaryCategory"));
			if (StringUtils.isNotBlank(ids))
				values.put(KEY_CATEGORY_IDS, "," + ids + ",");
			else
				values.put(KEY_CATEGORY_IDS, "");
		}
			
		// Outcomes follow the same rules as categories: the list key wins, then the single
		// "summaryOutcome" value, each stored comma-wrapped.
		if (contactSummaryObj.has("summaryOutcomeIds")) {
			String ids = contactSummaryObj.getString("summaryOutcomeIds");
			if (StringUtils.isNotBlank(ids))
				values.put(KEY_OUTCOME_IDS, "," + ids + ",");
			else
				values.put(KEY_OUTCOME_IDS, "");
		}
		else if (contactSummaryObj.has("summaryOutcome")) {
			String ids = String.valueOf(contactSummaryObj.getLong("summaryOutcome"));
			if (StringUtils.isNotBlank(ids))
				values.put(KEY_OUTCOME_IDS, "," + ids + ",");
			else
				values.put(KEY_OUTCOME_IDS, "");
		}
		values.put(KEY_NOTE, contactSummaryObj.getString("summaryNote"));
		// appId is optional; without it the column is not touched.
		if (contactSummaryObj.has("appId"))
			values.put(KEY_APP_ID, contactSummaryObj.getLong("appId"));

		values.put(KEY_TIMESTAMP, contactSummaryObj.getLong("summaryLastUpdateTime"));
		
		// The customer columns change only when the JSON carries "customerId". If the key is
		// absent, all three customer columns keep their previous values.
		if (contactSummaryObj.has("customerId")) {
			Long  customerId = contactSummaryObj.getLong("customerId");
			String customerName = null; 
			String customerNo = null;
			String customerLastName = null;
			String customerOtherName = null;
			String customerFirstName = null;
			// Only a positive id counts as a customer. Each missing name part stays null before it
			// is passed to getName, and a missing customerNo stores null.
			if (customerId > 0) {
				values.put(KEY_CUSTOMER_ID, customerId);
				if (contactSummaryObj.has("customerLastName")) {
					customerLastName = contactSummaryObj.getString("customerLastName");
				}
				if (contactSummaryObj.has("customerOtherName")) {
					customerOtherName = contactSummaryObj.getString("customerOtherName");
				}
				if (contactSummaryObj.has("customerFirstName")) {
					customerFirstName = contactSummaryObj.getString("customerFirstName");
				}
				if (contactSummaryObj.has("customerNo")) {
					customerNo = contactSummaryObj.getString("customerNo");
				}
				customerName = getName(customerLastName, customerOtherName, customerFirstName);
				values.put(KEY_CUSTOMER_NAME, customerName);
				values.put(KEY_CUSTOMER_NO, customerNo);
			}
			else {
				// no customer: clear the customer columns
				values.put(KEY_CUSTOMER_ID, customerName);
				// customerName and customerNo are still null here, so all three columns, including
				// the id, are written as null.
				values.put(KEY_CUSTOMER_NAME, customerName);
				values.put(KEY_CUSTOMER_NO, customerNo);
			}
		}
		// Campaign target fields are optional and are stored as strings.
		if (contactSummaryObj.has("campaignTargetId"))
			values.put(KEY_CAMPAIGN_TARGET_ID, contactSummaryObj.getString("campaignTargetId"));
		if (contactSummaryObj.has("campaignTargetName"))
			values.put(KEY_CAMPAIGN_TARGET_NAME, contactSummaryObj.getString("campaignTargetName"));
		return values;
	}
	
	/**
	 * Builds the display name by delegating to CustomerNameUtil with a null first argument and
	 * false as the last flag.
	 */
	public static String getName(String lastName, String otherName, String firstName) {
		return CustomerNameUtil.getCustomerName(null, lastName, otherName, firstName, false);
	}

	
	/**
	 * Walks the string by code point, advancing by Character.charCount so that a surrogate pair is
	 * one step. It returns true at the first HAN code point and false for an empty string. A null
	 * input throws NullPointerException.
	 */
	public static boolean containsHanScript(String input) {
		int i = 0;
		while (i < input.length()) {

		    int codePoint = input.codePointAt(i);

		    i += Character.charCount(codePoint);

		    if (Character.UnicodeScript.of(codePoint)
		            == Character.UnicodeScript.HAN) {

		        return true;
		    }
		}
		return false;
	}
	
	/**
	 * Returns the row whose contactLogId matches, or null when there is none. Unlike the write
	 * methods, exceptions are not caught here, so they reach the caller.
	 */
	public static SysSummaryItem getSummaryItemById(Context ctx, Long contactLogId){
		_log(UCDBSummary.class.getSimpleName(), "getSummaryItemById....");
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();

				// A null contactLogId makes toString throw NullPointerException before any query
				// runs.
				c = db.query(TABLE_CONTACT_SUMMARY_DOC,
						selectColumns,
						KEY_CONTACT_LOG_ID + "=?",
						new String[] { contactLogId.toString() }, null, null, null, null);
				// Only the first row is read, since the key is the primary key.
				if (c != null && c.moveToFirst()) {
					SysSummaryItem item1 = new SysSummaryItem();
					setSummaryValue(c, item1);
					return item1;
				}
				else
					return null;

			} finally {
				// The cursor is closed before the database it belongs to.
				closeCursor(c);
				closeDb(db);
			}
		}
	}
	
	/**
	 * Fills the bean by position and expects categoryId and outcomeId to follow uniqueId, as they
	 * do in selectColumnsOld.
	 */
	public static void setSummaryValueOld(Cursor c, SysSummaryItem item1) {
		int col = 0;
		item1.setId(c.getLong(col++));
		item1.setUniqueId(c.getString(col++));
		item1.setSummaryCategory(c.getLong(col++));
		item1.setSummaryOutcome(c.getLong(col++));
		item1.setSummaryCategoryIds(c.getString(col++));
		item1.setSummaryOutcomeIds(c.getString(col++));
		item1.setSummaryNote(c.getString(col++));
		item1.setCustomerId(c.getLong(col++));
		item1.setCustomerName(c.getString(col++));
		item1.setCustomerNo(c.getString(col++));
		item1.setSummaryLastUpdateTime(c.getLong(col++));
		
	}
	
	/**
	 * The index sequence mirrors selectColumns. For example, index 5 is appId and index 11 is the
	 * timestamp.
	 */
	public static void setSummaryValue(Cursor c, SysSummaryItem item1) {
		int col = 0;
		item1.setId(c.getLong(col++));
		item1.setUniqueId(c.getString(col++));
		item1.setSummaryCategoryIds(c.getString(col++));
		item1.setSummaryOutcomeIds(c.getString(col++));
		item1.setSummaryNote(c.getString(col++));
		item1.setAppId(c.getLong(col++));
		item1.setCustomerId(c.getLong(col++));
		item1.setCustomerName(c.getString(col++));
		item1.setCustomerNo(c.getString(col++));
		item1.setCampaignTargetId(c.getString(col++));
		item1.setCampaignTargetName(c.getString(col++));
		item1.setSummaryLastUpdateTime(c.getLong(col++));
		
	}
	
	/**
	 * Empties the table but keeps its structure. Errors propagate to the caller after the database
	 * is closed.
	 */
	public static void deleteAllSummaryItems(Context ctx){
		_log(UCDBSummary.class.getSimpleName(), "deleteAllSummaryItems....");
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// A null where clause deletes every row.
				db.delete(TABLE_CONTACT_SUMMARY_DOC, null, null);
			} finally {
				closeDb(db);
			}
		}
	}
}
