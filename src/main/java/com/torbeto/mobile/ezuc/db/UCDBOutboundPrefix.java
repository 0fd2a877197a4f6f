/*
 * Stores dial-out prefixes keyed by prefix id, each with the prefix text, an optional site id and
 * a name, mapped to LiteOutboundPrefix. Writes share createContentValues, with addOutboundPrefix
 * adding the id. existOutboundPrefix lets a caller choose between adding and updating.
 * getOutboundPrefixList reads every row by position through readPrefix.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.LiteOutboundPrefix;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Dial-out prefixes, table OutboundPrefix, one row per prefix id.
 */
public class UCDBOutboundPrefix extends UCDBBase {
	public static final String TABLE_OUTBOUND_PREFIX = "OutboundPrefix";
	public static final String KEY_ID = "id";
	public static final String KEY_PREFIX = "prefix";
	public static final String KEY_SITE_ID = "siteId";
	public static final String KEY_NAME = "name";

	/**
	 * Order must match the positional reads in readPrefix: id, prefix, site id, name.
	 */
	public static final String[] selectColumns = { KEY_ID, KEY_PREFIX, KEY_SITE_ID, KEY_NAME };

	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_OUTBOUND_PREFIX,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_PREFIX + " LONGVARCHAR, " +
				KEY_SITE_ID + " BIGINT, " +
				KEY_NAME + " LONGVARCHAR", dropFirst);
	}

	/**
	 * The id is left out so updateOutboundPrefix can reuse these values and key the row by
	 * prefix.getId().
	 */
	private static ContentValues createContentValues(LiteOutboundPrefix prefix) {
		ContentValues values = new ContentValues();
		values.put(KEY_PREFIX, prefix.getPrefix());
		values.put(KEY_SITE_ID, prefix.getSiteId());
		values.put(KEY_NAME, prefix.getName());
		return values;
	}

	private static LiteOutboundPrefix readPrefix(Cursor c) {
		LiteOutboundPrefix prefix = new LiteOutboundPrefix();
		prefix.setId(c.getLong(0));
		prefix.setPrefix(c.getString(1));
		// A NULL siteId comes back as a null Long, not 0, so a prefix without a site stays
		// distinguishable from site 0.
		prefix.setSiteId(c.isNull(2) ? null : c.getLong(2));
		prefix.setName(c.getString(3));
		return prefix;
	}

	public static boolean existOutboundPrefix(Context ctx, long prefixId) {
		return exists(ctx, TABLE_OUTBOUND_PREFIX, KEY_ID, KEY_ID + " = ?", args(prefixId));
	}

	public static void addOutboundPrefix(Context ctx, LiteOutboundPrefix prefix) {
		ContentValues values = createContentValues(prefix);
		values.put(KEY_ID, prefix.getId());
		insert(ctx, TABLE_OUTBOUND_PREFIX, values);
	}

	public static void updateOutboundPrefix(Context ctx, LiteOutboundPrefix prefix) {
		update(ctx, TABLE_OUTBOUND_PREFIX, createContentValues(prefix), KEY_ID + " = ?", args(prefix.getId()));
	}

	public static List<LiteOutboundPrefix> getOutboundPrefixList(Context ctx) {
		// Rows come back in ascending id order.
		return queryList(ctx, TABLE_OUTBOUND_PREFIX, selectColumns, null, null, KEY_ID, UCDBOutboundPrefix::readPrefix);
	}

	public static void deleteOutboundPrefix(Context ctx, long prefixId) {
		delete(ctx, TABLE_OUTBOUND_PREFIX, KEY_ID + " = ?", args(prefixId));
	}
}
