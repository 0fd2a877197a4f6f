/*
 * Keeps address book entries in one table keyed by jid. Employees and locations share the table
 * and are told apart only by "@location." inside the jid, which getAllEmployees and
 * getAllLocations filter with LIKE. createContentValues flattens a contact into columns, turning
 * the extension list into JSON array text and the gender into its enum name. readContact reverses
 * both, so the two must stay in step with selectColumns.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteGenderType;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Employees and locations of the address book, table Employee, one row per jid. The extension
 * list is kept as JSON array text.
 */
public class UCDBContact extends UCDBBase {
	public static final String TABLE_EMPLOYEE = "Employee";
	public static final String KEY_JID = "jid";
	public static final String KEY_ID = "id";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_EXT = "ext";
	public static final String KEY_EXT_LIST = "extList";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_GIVEN_NAME = "givenName";
	public static final String KEY_SUR_NAME = "surName";
	public static final String KEY_OTHER_NAME = "otherName";
	public static final String KEY_DEPARTMENT_NAME_PATH = "departmentNamePath";
	public static final String KEY_PHOTO_FLAG = "photoFlag";

	/**
	 * Order must match the index reads in readContact.
	 */
	public static final String[] selectColumns = { KEY_JID, KEY_ID, KEY_ACCOUNT, KEY_EMAIL, KEY_EXT, KEY_EXT_LIST,
			KEY_GENDER, KEY_GIVEN_NAME, KEY_SUR_NAME, KEY_OTHER_NAME, KEY_DEPARTMENT_NAME_PATH, KEY_PHOTO_FLAG };

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_EMPLOYEE,
				KEY_JID + " VARCHAR(255) PRIMARY KEY, " +
				KEY_ID + " BIGINT, " +
				KEY_ACCOUNT + " LONGVARCHAR, " +
				KEY_EMAIL + " LONGVARCHAR, " +
				KEY_EXT + " LONGVARCHAR, " +
				KEY_EXT_LIST + " LONGVARCHAR, " +
				KEY_GENDER + " LONGVARCHAR, " +
				KEY_GIVEN_NAME + " LONGVARCHAR, " +
				KEY_SUR_NAME + " LONGVARCHAR, " +
				KEY_OTHER_NAME + " LONGVARCHAR, " +
				KEY_DEPARTMENT_NAME_PATH + " LONGVARCHAR, " +
				KEY_PHOTO_FLAG + " INTEGER", dropFirst);
	}

	/**
	 * The jid is left out so that updateContact keeps it as the key. A list of "101" and "102"
	 * becomes the text ["101","102"], and a null list or gender stays NULL rather than empty.
	 */
	private static ContentValues createContentValues(LiteContact contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, contact.getId());
		values.put(KEY_ACCOUNT, contact.getAccount());
		values.put(KEY_EMAIL, contact.getEmail());
		values.put(KEY_EXT, contact.getExt());
		values.put(KEY_EXT_LIST, contact.getExtList() == null ? null : new JSONArray(contact.getExtList()).toString());
		values.put(KEY_GENDER, contact.getGender() == null ? null : contact.getGender().name());
		values.put(KEY_GIVEN_NAME, contact.getGivenName());
		values.put(KEY_SUR_NAME, contact.getSurName());
		values.put(KEY_OTHER_NAME, contact.getOtherName());
		values.put(KEY_DEPARTMENT_NAME_PATH, contact.getDepartmentNamePath());
		values.put(KEY_PHOTO_FLAG, flag(contact.isPhotoFlag()));
		return values;
	}

	private static LiteContact readContact(Cursor c) {
		LiteContact contact = new LiteContact();
		// col walks selectColumns in order, so adding a column means changing selectColumns and
		// these reads together.
		int col = 0;
		contact.setJid(c.getString(col++));
		// The id may be NULL and is then kept as null instead of a number. isNull and getLong
		// share one position, so col advances on its own line after both.
		contact.setId(c.isNull(col) ? null : c.getLong(col));
		col++;
		contact.setAccount(c.getString(col++));
		contact.setEmail(c.getString(col++));
		contact.setExt(c.getString(col++));
		String extList = c.getString(col++);
		if (extList != null) {
			ArrayList<String> list = new ArrayList<String>();
			// Parsed back element by element into strings. Text that is not a JSON array makes the
			// JSONArray constructor throw, and since reads let errors through, the whole query
			// fails.
			JSONArray array = new JSONArray(extList);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			contact.setExtList(list);
		}
		String gender = c.getString(col++);
		// Enum.valueOf throws for a name LiteGenderType does not have, which would also fail the
		// query.
		contact.setGender(gender == null ? null : LiteGenderType.valueOf(gender));
		contact.setGivenName(c.getString(col++));
		contact.setSurName(c.getString(col++));
		contact.setOtherName(c.getString(col++));
		contact.setDepartmentNamePath(c.getString(col++));
		// Only the stored value 1 reads as having a photo.
		contact.setPhotoFlag(c.getInt(col++) == 1);
		return contact;
	}

	public static boolean existContact(Context ctx, String jid) {
		return exists(ctx, TABLE_EMPLOYEE, KEY_JID, KEY_JID + " = ?", args(jid));
	}

	/**
	 * A jid already stored breaks the primary key; insert logs it and returns -1 and the old row
	 * stays. existContact tells which of add or update fits.
	 */
	public static void addContact(Context ctx, LiteContact contact) {
		ContentValues values = createContentValues(contact);
		values.put(KEY_JID, contact.getJid());
		insert(ctx, TABLE_EMPLOYEE, values);
	}

	public static void updateContact(Context ctx, LiteContact contact) {
		update(ctx, TABLE_EMPLOYEE, createContentValues(contact), KEY_JID + " = ?", args(contact.getJid()));
	}

	/**
	 * Null when no contact with this jid is stored.
	 */
	public static LiteContact getContact(Context ctx, String jid) {
		return queryFirst(ctx, TABLE_EMPLOYEE, selectColumns, KEY_JID + " = ?", args(jid), null,
				UCDBContact::readContact);
	}

	/**
	 * Null when no contact with this id is stored.
	 */
	public static LiteContact getContactById(Context ctx, long id) {
		// id is not a key column, so if two jids share an id, the row returned is whichever comes
		// first.
		return queryFirst(ctx, TABLE_EMPLOYEE, selectColumns, KEY_ID + " = ?", args(id), null,
				UCDBContact::readContact);
	}

	public static List<LiteContact> getContactList(Context ctx) {
		return queryList(ctx, TABLE_EMPLOYEE, selectColumns, null, null, KEY_JID, UCDBContact::readContact);
	}

	public static void deleteContact(Context ctx, String jid) {
		delete(ctx, TABLE_EMPLOYEE, KEY_JID + " = ?", args(jid));
	}

	/**
	 * Every stored employee (location jids, which contain "@location.", excluded).
	 */
	public static List<LiteContact> getAllEmployees(Context ctx) {
		return queryList(ctx, TABLE_EMPLOYEE, selectColumns, KEY_JID + " NOT LIKE ?", args("%@location.%"), KEY_JID,
				UCDBContact::readContact);
	}

	public static List<LiteContact> getAllLocations(Context ctx) {
		return queryList(ctx, TABLE_EMPLOYEE, selectColumns, KEY_JID + " LIKE ?", args("%@location.%"), KEY_JID,
				UCDBContact::readContact);
	}
}
