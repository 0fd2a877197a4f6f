package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.LiteGroup;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The user's own contact groups, table ContactGroup, one row per group id.
 */
public class UCDBGroup extends UCDBBase {
	public static final String TABLE_CONTACT_GROUP = "ContactGroup";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_MEMBERS = "members";

	public static final String[] selectColumns = { KEY_ID, KEY_NAME, KEY_MEMBERS };

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_CONTACT_GROUP,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_MEMBERS + " LONGVARCHAR", dropFirst);
	}

	private static ContentValues createContentValues(LiteGroup group) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, group.getName());
		values.put(KEY_MEMBERS, group.getMembers());
		return values;
	}

	private static LiteGroup readGroup(Cursor c) {
		LiteGroup group = new LiteGroup();
		group.setId(c.getLong(0));
		group.setName(c.getString(1));
		group.setMembers(c.getString(2));
		return group;
	}

	public static boolean existGroup(Context ctx, long groupId) {
		return exists(ctx, TABLE_CONTACT_GROUP, KEY_ID, KEY_ID + " = ?", args(groupId));
	}

	public static void addGroup(Context ctx, LiteGroup group) {
		ContentValues values = createContentValues(group);
		values.put(KEY_ID, group.getId());
		insert(ctx, TABLE_CONTACT_GROUP, values);
	}

	public static void updateGroup(Context ctx, LiteGroup group) {
		update(ctx, TABLE_CONTACT_GROUP, createContentValues(group), KEY_ID + " = ?", args(group.getId()));
	}

	public static LiteGroup getGroup(Context ctx, long groupId) {
		return queryFirst(ctx, TABLE_CONTACT_GROUP, selectColumns, KEY_ID + " = ?", args(groupId), null,
				UCDBGroup::readGroup);
	}

	/**
	 * The first group with this name, null when there is none.
	 */
	public static LiteGroup getGroupByName(Context ctx, String name) {
		return queryFirst(ctx, TABLE_CONTACT_GROUP, selectColumns, KEY_NAME + " = ?", args(name), KEY_ID,
				UCDBGroup::readGroup);
	}

	public static List<LiteGroup> getGroupList(Context ctx) {
		return queryList(ctx, TABLE_CONTACT_GROUP, selectColumns, null, null, KEY_NAME, UCDBGroup::readGroup);
	}

	public static void deleteGroup(Context ctx, long groupId) {
		delete(ctx, TABLE_CONTACT_GROUP, KEY_ID + " = ?", args(groupId));
	}
}
