/*
 * Stores the user's external contacts keyed by contact id and converts rows to and from
 * LiteMyContact. Inserts and updates share createContentValues, with addExternalContact adding the
 * id. existExternalContact lets a caller choose between adding and updating. Reads use
 * selectColumns with readContact, which reads by position, either for one id or for the whole
 * table sorted by name.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The user's own external contacts, table ExternalContact, one row per contact id.
 */
public class UCDBExternalContact extends UCDBBase {
	public static final String TABLE_EXTERNAL_CONTACT = "ExternalContact";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_PHONE_NUMBERS = "phoneNumbers";
	public static final String KEY_PHOTO_FLAG = "photoFlag";

	/**
	 * Order must match the index reads in readContact.
	 */
	public static final String[] selectColumns = { KEY_ID, KEY_NAME, KEY_COMPANY, KEY_PHONE_NUMBERS, KEY_PHOTO_FLAG };

	/**
	 * Id is the primary key, so a contact is stored at most once; the table is created with the
	 * others in UCDBHelper.createTables.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_EXTERNAL_CONTACT,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_COMPANY + " LONGVARCHAR, " +
				KEY_PHONE_NUMBERS + " LONGVARCHAR, " +
				KEY_PHOTO_FLAG + " INTEGER", dropFirst);
	}

	/**
	 * Omits the id so updateExternalContact can reuse the values while matching the row by
	 * contact.getId(). The photo flag goes in through flag, and readContact compares it with 1.
	 */
	private static ContentValues createContentValues(LiteMyContact contact) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, contact.getName());
		values.put(KEY_COMPANY, contact.getCompany());
		values.put(KEY_PHONE_NUMBERS, contact.getPhoneNumbers());
		values.put(KEY_PHOTO_FLAG, flag(contact.isPhotoFlag()));
		return values;
	}

	private static LiteMyContact readContact(Cursor c) {
		LiteMyContact contact = new LiteMyContact();
		contact.setId(c.getLong(0));
		contact.setName(c.getString(1));
		contact.setCompany(c.getString(2));
		contact.setPhoneNumbers(c.getString(3));
		// Only the stored value 1 reads as having a photo.
		contact.setPhotoFlag(c.getInt(4) == 1);
		return contact;
	}

	public static boolean existExternalContact(Context ctx, Long id) {
		return exists(ctx, TABLE_EXTERNAL_CONTACT, KEY_ID, KEY_ID + " = ?", args(id));
	}

	public static void addExternalContact(Context ctx, LiteMyContact contact) {
		ContentValues values = createContentValues(contact);
		values.put(KEY_ID, contact.getId());
		insert(ctx, TABLE_EXTERNAL_CONTACT, values);
	}

	public static void updateExternalContact(Context ctx, LiteMyContact contact) {
		update(ctx, TABLE_EXTERNAL_CONTACT, createContentValues(contact), KEY_ID + " = ?", args(contact.getId()));
	}

	/**
	 * Null when id is null or no such contact is stored.
	 */
	public static LiteMyContact getExternalContactById(Context ctx, Long id) {
		// The early return keeps a null id from ever being bound as a query argument.
		if (id == null) {
			return null;
		}
		return queryFirst(ctx, TABLE_EXTERNAL_CONTACT, selectColumns, KEY_ID + " = ?", args(id), null,
				UCDBExternalContact::readContact);
	}

	public static List<LiteMyContact> getExternalContactList(Context ctx) {
		// Sorted by name rather than id, so the list order follows the contacts' names.
		return queryList(ctx, TABLE_EXTERNAL_CONTACT, selectColumns, null, null, KEY_NAME,
				UCDBExternalContact::readContact);
	}

	public static void deleteExternalContact(Context ctx, Long id) {
		delete(ctx, TABLE_EXTERNAL_CONTACT, KEY_ID + " = ?", args(id));
	}
}
