/*
 * Keeps departments keyed by numeric id, with name and parent id, in step with LiteDepartment.
 * isDeptExist lets a caller pick between addDept and updateDept. Both share createContentValues,
 * and only addDept puts the id.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.web.LiteDepartment;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Departments, table Department, one row per department id.
 */
public class UCDBDept extends UCDBBase {
	public static final String TABLE_DEPARTMENT = "Department";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PARENT_ID = "parentId";

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_DEPARTMENT,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_PARENT_ID + " BIGINT", dropFirst);
	}

	/**
	 * Leaves out the id so the same values can serve updateDept, which matches the row by a
	 * separately passed id.
	 */
	private static ContentValues createContentValues(LiteDepartment dept) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, dept.getName());
		values.put(KEY_PARENT_ID, dept.getParentId());
		return values;
	}

	/**
	 * The ids of every stored department, in a list the caller may change.
	 */
	public static List<Long> getAllDeptList(Context ctx) {
		// The ids come back in ascending order from the KEY_ID sort.
		return queryList(ctx, TABLE_DEPARTMENT, new String[] { KEY_ID }, null, null, KEY_ID, c -> c.getLong(0));
	}

	public static boolean isDeptExist(Context ctx, long deptId) {
		return exists(ctx, TABLE_DEPARTMENT, KEY_ID, KEY_ID + " = ?", args(deptId));
	}

	public static void addDept(Context ctx, LiteDepartment dept) {
		ContentValues values = createContentValues(dept);
		values.put(KEY_ID, dept.getId());
		insert(ctx, TABLE_DEPARTMENT, values);
	}

	/**
	 * The row is found by deptId, not by dept.getId(), and the id column is never rewritten. An id
	 * inside dept that differs from deptId is ignored.
	 */
	public static void updateDept(Context ctx, long deptId, LiteDepartment dept) {
		update(ctx, TABLE_DEPARTMENT, createContentValues(dept), KEY_ID + " = ?", args(deptId));
	}

	public static void deleteDept(Context ctx, Long deptId) {
		delete(ctx, TABLE_DEPARTMENT, KEY_ID + " = ?", args(deptId));
	}
}
