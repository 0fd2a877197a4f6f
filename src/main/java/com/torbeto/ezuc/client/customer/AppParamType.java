/*
 * Gives each parameter source kind a fixed integer code: user defined, employee fields, attached
 * data and call record fields. getId turns a constant into its code, and getValue turns a stored
 * code back into the constant.
 */
package com.torbeto.ezuc.client.customer;

public enum AppParamType {

	NONE(-1),
	USER_DEFINED(0),

	// - Employee Data
	EMP_ID(11),
	EMP_STAFF_ID(12), 
	EMP_LOGIN_ACCOUNT(13),
	EMP_EMAIL(14), 
	EMP_CNAME(15), 
	EMP_GIVEN_NAME(16), 
	EMP_SUR_NAME(17), 

	// Attached Data
	ANI(20), 
	DNIS(21), 

	// CDR
	CALL_ID(30),
    INBOUND_RULE_INFO(31),
    LINK_ID(32);

	private int id;

	private AppParamType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Reverse of getId. Codes not listed here, such as 18 or 33, return null instead of throwing,
	 * so callers must check the result.
	 */
	public static AppParamType getValue(int id) {
		switch (id) {
		case -1:
			return AppParamType.NONE;
		case 0:
			return AppParamType.USER_DEFINED;

		// Employee Data
		case 11:
			return AppParamType.EMP_ID;
		case 12:
			return AppParamType.EMP_STAFF_ID;
		case 13:
			return AppParamType.EMP_LOGIN_ACCOUNT;
		case 14:
			return AppParamType.EMP_EMAIL;
		case 15:
			return AppParamType.EMP_CNAME;
		case 16:
			return AppParamType.EMP_GIVEN_NAME;
		case 17:
			return AppParamType.EMP_SUR_NAME;

		// Attached Data
		case 20:
			return AppParamType.ANI;
		case 21:
			return AppParamType.DNIS;

		// CDR
		case 30:
			return AppParamType.CALL_ID;
                case 31:
                        return AppParamType.INBOUND_RULE_INFO;
                case 32:
                        return AppParamType.LINK_ID;

		}

		return null;
	}
	
}
