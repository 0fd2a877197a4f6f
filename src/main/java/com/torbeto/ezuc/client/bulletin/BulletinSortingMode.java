package com.torbeto.ezuc.client.bulletin;

/**
 * Filters of the bulletin list. The ordinal is what PreferencesUtil.setBulletinMenuSelection
 * stores, so the order must stay.
 */
public enum BulletinSortingMode {
	/** Every bulletin, newest first. */
	ALL,

	/** Unread bulletins only. */
	UNREAD,

	/** Marked bulletins only. */
	MARKED;
}
