/*
 * Holds the tenant's settings for four numbered phone columns, filled only through its setters;
 * column n's flag and its three names all end in n, so a change to one column must touch the four
 * members with that number.
 */
package com.torbeto.mobile.ezuc.util;

/**
 * The tenant's four extra employee phone columns: whether each is shown and its name in
 * simplified Chinese, traditional Chinese and English.
 */
public class EmpExtendedSysPhoneConfig {

	/**
	 * Until its setter runs, each flag is false (the Java default), so a column whose flag is
	 * never set reads as not shown.
	 */
	private boolean empExtendedSystemPhoneFlag1;
	private boolean empExtendedSystemPhoneFlag2;
	private boolean empExtendedSystemPhoneFlag3;
	private boolean empExtendedSystemPhoneFlag4;
	/**
	 * Each name field stays null until its setter runs.
	 */
	private String empExtendedSystemPhoneColumnNameCn1;
	private String empExtendedSystemPhoneColumnNameCn2;
	private String empExtendedSystemPhoneColumnNameCn3;
	private String empExtendedSystemPhoneColumnNameCn4;
	/**
	 * The Tw names use the same numbering as the flags, so TwN belongs with FlagN and CnN.
	 */
	private String empExtendedSystemPhoneColumnNameTw1;
	private String empExtendedSystemPhoneColumnNameTw2;
	private String empExtendedSystemPhoneColumnNameTw3;
	private String empExtendedSystemPhoneColumnNameTw4;
	/**
	 * The En names follow the same numbering: EnN is the English name of column N.
	 */
	private String empExtendedSystemPhoneColumnNameEn1;
	private String empExtendedSystemPhoneColumnNameEn2;
	private String empExtendedSystemPhoneColumnNameEn3;
	private String empExtendedSystemPhoneColumnNameEn4;

	/**
	 * The setters return void, so calls cannot be chained; each flag and name is set with its own
	 * call.
	 */
	public void setEmpExtendedSystemPhoneFlag1(boolean flag) {
		this.empExtendedSystemPhoneFlag1 = flag;
	}

	public void setEmpExtendedSystemPhoneFlag2(boolean flag) {
		this.empExtendedSystemPhoneFlag2 = flag;
	}

	public void setEmpExtendedSystemPhoneFlag3(boolean flag) {
		this.empExtendedSystemPhoneFlag3 = flag;
	}

	public void setEmpExtendedSystemPhoneFlag4(boolean flag) {
		this.empExtendedSystemPhoneFlag4 = flag;
	}

	/**
	 * The name setters store the given text as it is, with no check, so null or blank text is kept
	 * as given.
	 */
	public void setEmpExtendedSystemPhoneColumnNameCn1(String name) {
		this.empExtendedSystemPhoneColumnNameCn1 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameCn2(String name) {
		this.empExtendedSystemPhoneColumnNameCn2 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameCn3(String name) {
		this.empExtendedSystemPhoneColumnNameCn3 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameCn4(String name) {
		this.empExtendedSystemPhoneColumnNameCn4 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameTw1(String name) {
		this.empExtendedSystemPhoneColumnNameTw1 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameTw2(String name) {
		this.empExtendedSystemPhoneColumnNameTw2 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameTw3(String name) {
		this.empExtendedSystemPhoneColumnNameTw3 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameTw4(String name) {
		this.empExtendedSystemPhoneColumnNameTw4 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameEn1(String name) {
		this.empExtendedSystemPhoneColumnNameEn1 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameEn2(String name) {
		this.empExtendedSystemPhoneColumnNameEn2 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameEn3(String name) {
		this.empExtendedSystemPhoneColumnNameEn3 = name;
	}

	public void setEmpExtendedSystemPhoneColumnNameEn4(String name) {
		this.empExtendedSystemPhoneColumnNameEn4 = name;
	}
}
