/*
 * Keeps LiteSite beans in one table row each, keyed by the site id, and reads them back.
 * createContentValues fills name and prefix only, so addSite adds the id itself and updateSite
 * uses it only to pick the row. readSite reads by position in selectColumns order. Lookups go by
 * id or by prefix, and the full list comes ordered by id.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * PBX sites, table Site, one row per site id.
 */
public class UCDBSite extends UCDBBase {
	public static final String TABLE_SITE = "Site";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PREFIX = "prefix";

	/**
	 * Order is the one readSite reads by index: 0 id, 1 name, 2 prefix; reordering it breaks every
	 * read.
	 */
	public static final String[] selectColumns = { KEY_ID, KEY_NAME, KEY_PREFIX };

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_SITE,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_NAME + " LONGVARCHAR, " +
				KEY_PREFIX + " LONGVARCHAR", dropFirst);
	}

	/**
	 * The id is left out so these values serve both an insert, which adds it, and an update, which
	 * never rewrites it.
	 */
	private static ContentValues createContentValues(LiteSite site) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, site.getName());
		values.put(KEY_PREFIX, site.getPrefix());
		return values;
	}

	private static LiteSite readSite(Cursor c) {
		LiteSite site = new LiteSite();
		site.setId(c.getLong(0));
		site.setName(c.getString(1));
		site.setPrefix(c.getString(2));
		return site;
	}

	public static boolean existSite(Context ctx, long siteId) {
		return exists(ctx, TABLE_SITE, KEY_ID, KEY_ID + " = ?", args(siteId));
	}

	public static void addSite(Context ctx, LiteSite site) {
		ContentValues values = createContentValues(site);
		values.put(KEY_ID, site.getId());
		insert(ctx, TABLE_SITE, values);
	}

	public static void updateSite(Context ctx, LiteSite site) {
		update(ctx, TABLE_SITE, createContentValues(site), KEY_ID + " = ?", args(site.getId()));
	}

	public static LiteSite getSite(Context ctx, long siteId) {
		return queryFirst(ctx, TABLE_SITE, selectColumns, KEY_ID + " = ?", args(siteId), null, UCDBSite::readSite);
	}

	/**
	 * The site whose extensions start with this prefix, null when there is none.
	 */
	public static LiteSite getSiteByPrefix(Context ctx, String prefix) {
		// Prefix is no key, so several sites may share one; ordering by id picks the lowest, e.g.
		// sites 3 and 7 both with prefix 8 give site 3.
		return queryFirst(ctx, TABLE_SITE, selectColumns, KEY_PREFIX + " = ?", args(prefix), KEY_ID,
				UCDBSite::readSite);
	}

	public static List<LiteSite> getSiteList(Context ctx) {
		return queryList(ctx, TABLE_SITE, selectColumns, null, null, KEY_ID, UCDBSite::readSite);
	}

	public static void deleteSite(Context ctx, long siteId) {
		delete(ctx, TABLE_SITE, KEY_ID + " = ?", args(siteId));
	}
}
