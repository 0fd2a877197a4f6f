/*
 * Three dial types numbered 0 to 2; getId and getValue convert between a constant and its number.
 */
package com.torbeto.mobile.ezuc.bean;

public enum DialType {
	NORMAL(0), CONSULT_TRANSFER(1), CONSULT_INVITE(2);

	private int id;

	private DialType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Numbers outside 0 to 2, such as 3 or -1, fall through the switch and return null.
	 */
	public static DialType getValue(int id) {
		switch (id) {
		case 0:
			return NORMAL;
		case 1:
			return CONSULT_TRANSFER;
		case 2:
			return CONSULT_INVITE;
		}
		return null;
	}
}
