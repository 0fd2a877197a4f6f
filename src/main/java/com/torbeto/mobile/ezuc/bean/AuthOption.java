/*
 * Four authentication options numbered 0 to 3; getId and getValue convert between a constant and
 * its number.
 */
package com.torbeto.mobile.ezuc.bean;

public enum AuthOption {
	UC_ONLY(0), AD_ONLY(1), UC_AD(2), AD_UC(3);

	private int id;

	private AuthOption(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Any number outside 0 to 3 falls through the switch and returns null.
	 */
	public static AuthOption getValue(int id) {
		switch (id) {
		case 0:
			return UC_ONLY;
		case 1:
			return AD_ONLY;
		case 2:
			return UC_AD;
		case 3:
			return AD_UC;
		}
		return null;
	}
}
