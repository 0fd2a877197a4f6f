/*
 * Keeps one static, process-wide snapshot of a summary tree parsed from JSON. The snapshot holds
 * the inbound and outbound category and outcome ids, four multi-choose flags, two search id
 * arrays, and the types and items, each both indexed by id and kept in order. setSummaryTree fills
 * fresh maps and lists locally and swaps them into the static fields only at the end, so readers
 * see either the whole old set or the whole new set of collections. The readers take no lock.
 * getTreePath climbs from an item through its parent types with handleType, then reverses the
 * chain into a root-first TreePath.
 */
package com.torbeto.ezuc.client.cc;

import com.torbeto.ezuc.client.util.simulate.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryTreeCache {

	/**
	 * Only setSummaryTree holds this lock, so it keeps two updates from interleaving but does not
	 * guard the readers.
	 */
	private static Object lock = new Object();

	/**
	 * Maps item id to item name, filled in the same loop as iSummaryItemsMap so both always hold
	 * the same keys after an update.
	 */
	public static HashMap<Long, String> iSummaryItemsNameMap = new HashMap<Long, String>();

	public static HashMap<Long, SummaryItem> iSummaryItemsMap = new HashMap<Long, SummaryItem>();
	public static HashMap<Long, SummaryType> iSummaryTypesMap = new HashMap<Long, SummaryType>();

	public static ArrayList<SummaryItem> iSummaryItemList = new ArrayList<SummaryItem>();
	public static ArrayList<SummaryType> iSummaryTypeList = new ArrayList<SummaryType>();

	public static Long iInboundCategoryId;
	public static Long iInboundOutcomeId;
	public static Long iOutboundCategoryId;
	public static Long iOutboundOutcomeId;

	public static boolean inboundCategoryMultiChooseEnabed;
	public static boolean inboundOutcomeMultiChooseEnabed;
	public static boolean outboundCategoryMultiChooseEnabed;
	public static boolean outboundOutcomeMultiChooseEnabed;

	/**
	 * Parsed from comma-separated id strings; null when the JSON has no such key.
	 */
	public static Long[] iCategorySearch;
	public static Long[] iOutcomeSearch;

	/**
	 * Every key is optional, and a missing one resets its field to null or false rather than
	 * keeping the earlier value. A failure partway through (a bad number, or an item without
	 * parentId) is only logged. Fields assigned before the failure keep their new values, while
	 * the collections keep the old ones, because those are swapped only after both loops finish.
	 */
	public static void setSummaryTree(final JSONObject summaryTree) {
		synchronized (lock) {

			try {

				if (summaryTree.has("inboundCategoryId")) {
					iInboundCategoryId = summaryTree.getLong("inboundCategoryId");
				} else {
					iInboundCategoryId = null;
				}

				if (summaryTree.has("inboundOutcomeId")) {
					iInboundOutcomeId = summaryTree.getLong("inboundOutcomeId");
				} else {
					iInboundOutcomeId = null;
				}

				if (summaryTree.has("outboundCategoryId")) {
					iOutboundCategoryId = summaryTree.getLong("outboundCategoryId");
				} else {
					iOutboundCategoryId = null;
				}

				if (summaryTree.has("outboundOutcomeId")) {
					iOutboundOutcomeId = summaryTree.getLong("outboundOutcomeId");
				} else {
					iOutboundOutcomeId = null;
				}

				if (summaryTree.has("inboundCategoryMultiChooseEnabed")) {
					inboundCategoryMultiChooseEnabed = summaryTree.getBoolean("inboundCategoryMultiChooseEnabed");
				} else {
					inboundCategoryMultiChooseEnabed = false;
				}

				if (summaryTree.has("inboundOutcomeMultiChooseEnabed")) {
					inboundOutcomeMultiChooseEnabed = summaryTree.getBoolean("inboundOutcomeMultiChooseEnabed");
				} else {
					inboundOutcomeMultiChooseEnabed = false;
				}

				if (summaryTree.has("outboundCategoryMultiChooseEnabed")) {
					outboundCategoryMultiChooseEnabed = summaryTree.getBoolean("outboundCategoryMultiChooseEnabed");
				} else {
					outboundCategoryMultiChooseEnabed = false;
				}

				if (summaryTree.has("outboundOutcomeMultiChooseEnabed")) {
					outboundOutcomeMultiChooseEnabed = summaryTree.getBoolean("outboundOutcomeMultiChooseEnabed");
				} else {
					outboundOutcomeMultiChooseEnabed = false;
				}

				Long[] categorySearch = null;
				if (summaryTree.has("categorySearch")) {
					// For example "3,7,12" becomes [3, 7, 12]. A trailing comma yields no extra
					// entry because split drops trailing empty strings, but "3,,7" gives an empty
					// piece that makes parseLong throw and aborts the update.
					String searchIds = summaryTree.getString("categorySearch");
					String[] xxIds = searchIds.split(",");
					if (xxIds != null) {
						categorySearch = new Long[xxIds.length];
						for (int i = 0; i < xxIds.length; i++) {
							categorySearch[i] = Long.parseLong(xxIds[i]);
						}
					}
				}
				iCategorySearch = categorySearch;

				Long[] outcomeSearch = null;
				if (summaryTree.has("outcomeSearch")) {
					String searchIds = summaryTree.getString("outcomeSearch");
					String[] xxIds = searchIds.split(",");
					if (xxIds != null) {
						outcomeSearch = new Long[xxIds.length];
						for (int i = 0; i < xxIds.length; i++) {
							outcomeSearch[i] = Long.parseLong(xxIds[i]);
						}
					}
				}
				iOutcomeSearch = outcomeSearch;

				// These collections are built locally and published together further down, so a
				// reader never sees a half-filled map.
				HashMap<Long, String> summaryItemNamesMap = new HashMap<Long, String>();
				HashMap<Long, SummaryItem> summaryItemsMap = new HashMap<Long, SummaryItem>();
				HashMap<Long, SummaryType> summaryTypesMap = new HashMap<Long, SummaryType>();

				ArrayList<SummaryItem> summaryItemList = new ArrayList<SummaryItem>();
				ArrayList<SummaryType> summaryTypeList = new ArrayList<SummaryType>();

				if (summaryTree.has("types")) {
					JSONArray ary = summaryTree.getJSONArray("types");
					for (int i = 0; i < ary.length(); i++) {

						JSONObject typeObj = ary.getJSONObject(i);
						Long typeId = typeObj.getLong("id");
						String name = typeObj.getString("name");
						// parentId is optional for types, and a type without one is a root of the
						// tree.
						Long parentId = null;
						if (typeObj.has("parentId")) {
							parentId = typeObj.getLong("parentId");
						}
						SummaryType type = new SummaryType(typeId, name, parentId);
						summaryTypesMap.put(typeId, type);
						summaryTypeList.add(type);
					}
				}

				if (summaryTree.has("items")) {
					JSONArray ary = summaryTree.getJSONArray("items");
					for (int i = 0; i < ary.length(); i++) {
						JSONObject itemObj = ary.getJSONObject(i);
						Long itemId = itemObj.getLong("id");
						String name = itemObj.getString("name");
						// Unlike types, items must carry parentId and archived; getLong and
						// getBoolean throw when either is missing.
						Long parentId = itemObj.getLong("parentId");
						boolean archived = itemObj.getBoolean("archived");
						SummaryItem item = new SummaryItem(itemId, name, parentId, archived);
						summaryItemNamesMap.put(itemId, name);
						summaryItemsMap.put(itemId, item);
						summaryItemList.add(item);
					}
				}

				// Each field gets a new object rather than being cleared and refilled, so a reader
				// already iterating an old map is not disturbed.
				iSummaryTypesMap = summaryTypesMap;
				iSummaryItemsMap = summaryItemsMap;
				iSummaryItemsNameMap = summaryItemNamesMap;
				iSummaryItemList = summaryItemList;
				iSummaryTypeList = summaryTypeList;

			} catch (Throwable t) {
				// Logged and swallowed, so callers never learn that an update failed.
				Log.e(SummaryTreeCache.class.getName(), "ERROR:" + t.getMessage(), t);
			}
		}

	}

	/**
	 * Returns the item's name, or null for an unknown or null id.
	 */
	public static String getSummaryItem(final Long summaryItemId) {
		return iSummaryItemsNameMap.get(summaryItemId);
	}

	/**
	 * Matches item names by case-insensitive substring, so "ref" finds "Refund". A blank search
	 * returns null, while no match returns an empty list. Order follows HashMap iteration, not the
	 * items list. An item that throws, for example one with a null name, is skipped.
	 */
	public static List<Long> matchSummaryItemList(String searchSummary) {
		if (StringUtils.isBlank(searchSummary)) {
			return null;
		}
		ArrayList<Long> idList = new ArrayList<>();
		SummaryItem itemObj = null;
		for (Map.Entry<Long, SummaryItem> item : iSummaryItemsMap.entrySet()) {
			try {
				itemObj = item.getValue();
				if (itemObj.getName().toLowerCase().contains(searchSummary.toLowerCase())) {
					idList.add(itemObj.getId());
				}
			} catch (Throwable e) {
			}
		}
		return idList;
	}

	/**
	 * Example: item 5 has parent type 2, and type 2 has parent type 1, which has no parent. The
	 * list grows as [item5, type2, type1] and is reversed to the path type1 → type2 → item5. An
	 * unknown item id returns null.
	 */
	public static TreePath getTreePath(final Long summaryItemId) {

		ArrayList<Object> list = new ArrayList<>();

		SummaryItem item = iSummaryItemsMap.get(summaryItemId);

		if (item == null) {
			return null;
		}

		list.add(item);
		handleType(list, item.getParentId());
		Collections.reverse(list);
		return new TreePath(list.toArray(new Object[list.size()]));

	}

	/**
	 * Follows parentId links, adding each type found, and stops at a null id or at an id absent
	 * from iSummaryTypesMap; the path then starts at the last type found.
	 */
	private static void handleType(final ArrayList<Object> list, final Long parentId) {
		if (parentId == null) {
			return;
		}
		SummaryType type = iSummaryTypesMap.get(parentId);
		if (type != null) {
			list.add(type);
			handleType(list, type.getParentId());
		}
	}

}
