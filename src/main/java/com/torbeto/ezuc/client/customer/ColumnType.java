/*
 * Maps each customer column to a fixed numeric id and to a camelCase column name, in both
 * directions. Each constant holds its id, which getId returns. getValue turns an id back into a
 * constant, and getColumnName turns a constant's id into its name, which getColumnNameForSearch
 * then prefixes with "search". Both lookups are explicit switch tables keyed on the id, so a new
 * constant needs a matching case in each, or getValue and getColumnName return null for it. Ids 1
 * to 44 cover the built-in columns and 101 to 130 the numbered extension columns, so no constant
 * has an id from 45 to 100.
 */
package com.torbeto.ezuc.client.customer;

/**
 * Constants are declared in id order, but the ids are not contiguous, so a constant's position
 * (ordinal) differs from its id. For example, CUSTOMER_EXT_1 has ordinal 44 but id 101, so
 * ordinal() and getId() cannot be used in place of each other.
 */
public enum ColumnType {

	/**
	 * Built-in columns: ids run from 1 to 44 with no gaps, one per constant.
	 */
	CUSTOMER_STRID(1),
	CUSTOMER_TITLE(2),
	CUSTOMER_LASTNAME(3),
	CUSTOMER_FIRSTNAME(4),
	CUSTOMER_OTHERTNAME(5),
	CUSTOMER_GENDER(6),
	CUSTOMER_BIRTHDAY(7),
	CUSTOMER_IDENTITY_NUMBER(8),
	CUSTOMER_PASSPORT_NUMBER(9),
	CUSTOMER_CORPORATION(10),
	CUSTOMER_DEPT(11),
	CUSTOMER_BIZ_TITLE(12),
	CUSTOMER_BIZ_DUTY(13),
	CUSTOMER_HOBBY(14),
	CUSTOMER_OFFICEPHONE(15),
	CUSTOMER_HOMEPHONE(16),
	CUSTOMER_MOBILEPHONE(17),
	CUSTOMER_OTHERPHONE(18),
	CUSTOMER_FAX(19),
	CUSTOMER_EMAIL(20),
	CUSTOMER_OTHEREMAIL(21),
	CUSTOMER_ASSISTANT_NAME(22),
	CUSTOMER_ASSISTANT_PHONE(23),
	CUSTOMER_COMMUNICATION_TYPE_1(24),
	CUSTOMER_COMMUNICATION_NUMBER_1(25),
	CUSTOMER_COMMUNICATION_TYPE_2(26),
	CUSTOMER_COMMUNICATION_NUMBER_2(27),
	CUSTOMER_ADDRESS_1(28),
	CUSTOMER_CITY_1(29),
	CUSTOMER_PROVINCE_1(30),
	CUSTOMER_COUNTRY_1(31),
	CUSTOMER_POST_CODE_1(32),
	CUSTOMER_ADDRESS_2(33),
	CUSTOMER_CITY_2(34),
	CUSTOMER_PROVINCE_2(35),
	CUSTOMER_COUNTRY_2(36),
	CUSTOMER_POST_CODE_2(37),
	CUSTOMER_SOURCE(38),
	CUSTOMER_REMARK(39),
	CUSTOMER_LEVEL(40),
	CUSTOMER_AGENT(41),
	CUSTOMER_BLOCK_CALL(42),
	CUSTOMER_BLOCK_EMAIL(43),
	CUSTOMER_BLOCK_MEMO(44),

	/**
	 * Extension columns: CUSTOMER_EXT_n has id 100 + n, so CUSTOMER_EXT_7 is 107, and
	 * getColumnName gives it "extend7".
	 */
	CUSTOMER_EXT_1(101),
	CUSTOMER_EXT_2(102),
	CUSTOMER_EXT_3(103),
	CUSTOMER_EXT_4(104),
	CUSTOMER_EXT_5(105),
	CUSTOMER_EXT_6(106),
	CUSTOMER_EXT_7(107),
	CUSTOMER_EXT_8(108),
	CUSTOMER_EXT_9(109),
	CUSTOMER_EXT_10(110),
	CUSTOMER_EXT_11(111),
	CUSTOMER_EXT_12(112),
	CUSTOMER_EXT_13(113),
	CUSTOMER_EXT_14(114),
	CUSTOMER_EXT_15(115),
	CUSTOMER_EXT_16(116),
	CUSTOMER_EXT_17(117),
	CUSTOMER_EXT_18(118),
	CUSTOMER_EXT_19(119),
	CUSTOMER_EXT_20(120),
	CUSTOMER_EXT_21(121),
	CUSTOMER_EXT_22(122),
	CUSTOMER_EXT_23(123),
	CUSTOMER_EXT_24(124),
	CUSTOMER_EXT_25(125),
	CUSTOMER_EXT_26(126),
	CUSTOMER_EXT_27(127),
	CUSTOMER_EXT_28(128),
	CUSTOMER_EXT_29(129),
	CUSTOMER_EXT_30(130);

	/**
	 * Assigned once by the constructor, which every constant calls with a nonzero id, so the
	 * initial 0 never survives.
	 */
	private int id = 0;

	ColumnType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Reverse of getId. Any id without a case, for example 0, 45, 100 or 131, leaves type at null,
	 * so the method returns null rather than throwing and callers must check the result. Example:
	 * getValue(112) returns CUSTOMER_EXT_12, and calling getId() on that returns 112 again.
	 */
	public static ColumnType getValue(int _id) {
		ColumnType type = null;
		switch (_id) {
			case 1:
				type = CUSTOMER_STRID;
				break;
			case 2:
				type = CUSTOMER_TITLE;
				break;
			case 3:
				type = CUSTOMER_LASTNAME;
				break;
			case 4:
				type = CUSTOMER_FIRSTNAME;
				break;
			case 5:
				type = CUSTOMER_OTHERTNAME;
				break;
			case 6:
				type = CUSTOMER_GENDER;
				break;
			case 7:
				type = CUSTOMER_BIRTHDAY;
				break;
			case 8:
				type = CUSTOMER_IDENTITY_NUMBER;
				break;
			case 9:
				type = CUSTOMER_PASSPORT_NUMBER;
				break;
			case 10:
				type = CUSTOMER_CORPORATION;
				break;
			case 11:
				type = CUSTOMER_DEPT;
				break;
			case 12:
				type = CUSTOMER_BIZ_TITLE;
				break;
			case 13:
				type = CUSTOMER_BIZ_DUTY;
				break;
			case 14:
				type = CUSTOMER_HOBBY;
				break;
			case 15:
				type = CUSTOMER_OFFICEPHONE;
				break;
			case 16:
				type = CUSTOMER_HOMEPHONE;
				break;
			case 17:
				type = CUSTOMER_MOBILEPHONE;
				break;
			case 18:
				type = CUSTOMER_OTHERPHONE;
				break;
			case 19:
				type = CUSTOMER_FAX;
				break;
			case 20:
				type = CUSTOMER_EMAIL;
				break;
			case 21:
				type = CUSTOMER_OTHEREMAIL;
				break;
			case 22:
				type = CUSTOMER_ASSISTANT_NAME;
				break;
			case 23:
				type = CUSTOMER_ASSISTANT_PHONE;
				break;
			case 24:
				type = CUSTOMER_COMMUNICATION_TYPE_1;
				break;
			case 25:
				type = CUSTOMER_COMMUNICATION_NUMBER_1;
				break;
			case 26:
				type = CUSTOMER_COMMUNICATION_TYPE_2;
				break;
			case 27:
				type = CUSTOMER_COMMUNICATION_NUMBER_2;
				break;
			case 28:
				type = CUSTOMER_ADDRESS_1;
				break;
			case 29:
				type = CUSTOMER_CITY_1;
				break;
			case 30:
				type = CUSTOMER_PROVINCE_1;
				break;
			case 31:
				type = CUSTOMER_COUNTRY_1;
				break;
			case 32:
				type = CUSTOMER_POST_CODE_1;
				break;
			case 33:
				type = CUSTOMER_ADDRESS_2;
				break;
			case 34:
				type = CUSTOMER_CITY_2;
				break;
			case 35:
				type = CUSTOMER_PROVINCE_2;
				break;
			case 36:
				type = CUSTOMER_COUNTRY_2;
				break;
			case 37:
				type = CUSTOMER_POST_CODE_2;
				break;
			case 38:
				type = CUSTOMER_SOURCE;
				break;
			case 39:
				type = CUSTOMER_REMARK;
				break;
			case 40:
				type = CUSTOMER_LEVEL;
				break;
			case 41:
				type = CUSTOMER_AGENT;
				break;
			case 42:
				type = CUSTOMER_BLOCK_CALL;
				break;
			case 43:
				type = CUSTOMER_BLOCK_EMAIL;
				break;
			case 44:
				type = CUSTOMER_BLOCK_MEMO;
				break;
			case 101:
				type = CUSTOMER_EXT_1;
				break;
			case 102:
				type = CUSTOMER_EXT_2;
				break;
			case 103:
				type = CUSTOMER_EXT_3;
				break;
			case 104:
				type = CUSTOMER_EXT_4;
				break;
			case 105:
				type = CUSTOMER_EXT_5;
				break;
			case 106:
				type = CUSTOMER_EXT_6;
				break;
			case 107:
				type = CUSTOMER_EXT_7;
				break;
			case 108:
				type = CUSTOMER_EXT_8;
				break;
			case 109:
				type = CUSTOMER_EXT_9;
				break;
			case 110:
				type = CUSTOMER_EXT_10;
				break;
			case 111:
				type = CUSTOMER_EXT_11;
				break;
			case 112:
				type = CUSTOMER_EXT_12;
				break;
			case 113:
				type = CUSTOMER_EXT_13;
				break;
			case 114:
				type = CUSTOMER_EXT_14;
				break;
			case 115:
				type = CUSTOMER_EXT_15;
				break;
			case 116:
				type = CUSTOMER_EXT_16;
				break;
			case 117:
				type = CUSTOMER_EXT_17;
				break;
			case 118:
				type = CUSTOMER_EXT_18;
				break;
			case 119:
				type = CUSTOMER_EXT_19;
				break;
			case 120:
				type = CUSTOMER_EXT_20;
				break;
			case 121:
				type = CUSTOMER_EXT_21;
				break;
			case 122:
				type = CUSTOMER_EXT_22;
				break;
			case 123:
				type = CUSTOMER_EXT_23;
				break;
			case 124:
				type = CUSTOMER_EXT_24;
				break;
			case 125:
				type = CUSTOMER_EXT_25;
				break;
			case 126:
				type = CUSTOMER_EXT_26;
				break;
			case 127:
				type = CUSTOMER_EXT_27;
				break;
			case 128:
				type = CUSTOMER_EXT_28;
				break;
			case 129:
				type = CUSTOMER_EXT_29;
				break;
			case 130:
				type = CUSTOMER_EXT_30;
				break;
		}
		return type;
	}

	/**
	 * Builds the search property name from getColumnName by upper-casing its first character and
	 * prefixing "search". For example, CUSTOMER_LASTNAME gives "lastName" and then
	 * "searchLastName", and CUSTOMER_EXT_3 gives "searchExtend3".
	 */
	public String getColumnNameForSearch() {
		String columnName = getColumnName();

		// getColumnName returns null when the id has no case; returning early here avoids calling
		// substring on null.
		if (columnName == null) {
			return null;
		}

		// substring(0, 1) needs at least one character, and every name in getColumnName's table is
		// non-empty.
		return "search" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1);
	}

	/**
	 * Switches on this constant's id, not its enum name, so the returned name need not resemble
	 * the constant. For example, CUSTOMER_DEPT gives "department", CUSTOMER_BIZ_TITLE gives
	 * "businessTitle", CUSTOMER_AGENT gives "agentId" and CUSTOMER_COMMUNICATION_TYPE_1 gives
	 * "communicateType1". An id with no case leaves columnName null.
	 */
	public String getColumnName() {
		String columnName = null;
		switch (id) {
			case 1:
				columnName = "strId";
				break;
			case 2:
				columnName = "title";
				break;
			case 3:
				columnName = "lastName";
				break;
			case 4:
				columnName = "firstName";
				break;
			case 5:
				columnName = "otherName";
				break;
			case 6:
				columnName = "gender";
				break;
			case 7:
				columnName = "birthday";
				break;
			case 8:
				columnName = "identityNumber";
				break;
			case 9:
				columnName = "passportNumber";
				break;
			case 10:
				columnName = "corporation";
				break;
			case 11:
				columnName = "department";
				break;
			case 12:
				columnName = "businessTitle";
				break;
			case 13:
				columnName = "businessDuty";
				break;
			case 14:
				columnName = "hobby";
				break;
			case 15:
				columnName = "officePhone";
				break;
			case 16:
				columnName = "homePhone";
				break;
			case 17:
				columnName = "mobilePhone";
				break;
			case 18:
				columnName = "otherPhone";
				break;
			case 19:
				columnName = "fax";
				break;
			case 20:
				columnName = "email";
				break;
			case 21:
				columnName = "otherEmail";
				break;
			case 22:
				columnName = "assistantName";
				break;
			case 23:
				columnName = "assistantPhone";
				break;
			case 24:
				columnName = "communicateType1";
				break;
			case 25:
				columnName = "communicateNumber1";
				break;
			case 26:
				columnName = "communicateType2";
				break;
			case 27:
				columnName = "communicateNumber2";
				break;
			case 28:
				columnName = "address1";
				break;
			case 29:
				columnName = "city1";
				break;
			case 30:
				columnName = "province1";
				break;
			case 31:
				columnName = "country1";
				break;
			case 32:
				columnName = "postCode1";
				break;
			case 33:
				columnName = "address2";
				break;
			case 34:
				columnName = "city2";
				break;
			case 35:
				columnName = "province2";
				break;
			case 36:
				columnName = "country2";
				break;
			case 37:
				columnName = "postCode2";
				break;
			case 38:
				columnName = "source";
				break;
			case 39:
				columnName = "remark";
				break;
			case 40:
				columnName = "level";
				break;
			case 41:
				columnName = "agentId";
				break;
			case 42:
				columnName = "blockCall";
				break;
			case 43:
				columnName = "blockEmail";
				break;
			case 44:
				columnName = "blockMemo";
				break;
			case 45:
				columnName = "lastContactNumber";
				break;
			// Extension ids map to "extend" followed by the id minus 100, so 101 gives "extend1"
			// and 130 gives "extend30".
			case 101:
				columnName = "extend1";
				break;
			case 102:
				columnName = "extend2";
				break;
			case 103:
				columnName = "extend3";
				break;
			case 104:
				columnName = "extend4";
				break;
			case 105:
				columnName = "extend5";
				break;
			case 106:
				columnName = "extend6";
				break;
			case 107:
				columnName = "extend7";
				break;
			case 108:
				columnName = "extend8";
				break;
			case 109:
				columnName = "extend9";
				break;
			case 110:
				columnName = "extend10";
				break;
			case 111:
				columnName = "extend11";
				break;
			case 112:
				columnName = "extend12";
				break;
			case 113:
				columnName = "extend13";
				break;
			case 114:
				columnName = "extend14";
				break;
			case 115:
				columnName = "extend15";
				break;
			case 116:
				columnName = "extend16";
				break;
			case 117:
				columnName = "extend17";
				break;
			case 118:
				columnName = "extend18";
				break;
			case 119:
				columnName = "extend19";
				break;
			case 120:
				columnName = "extend20";
				break;
			case 121:
				columnName = "extend21";
				break;
			case 122:
				columnName = "extend22";
				break;
			case 123:
				columnName = "extend23";
				break;
			case 124:
				columnName = "extend24";
				break;
			case 125:
				columnName = "extend25";
				break;
			case 126:
				columnName = "extend26";
				break;
			case 127:
				columnName = "extend27";
				break;
			case 128:
				columnName = "extend28";
				break;
			case 129:
				columnName = "extend29";
				break;
			case 130:
				columnName = "extend30";
				break;
		}

		return columnName;
	}
}
