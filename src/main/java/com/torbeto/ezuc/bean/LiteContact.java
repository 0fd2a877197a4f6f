/*
 * Mutable holder for one employee record. Each field has a plain getter and setter that store and
 * return the value as given, with no checks, copies or defaults. A field the source leaves out
 * stays null, or false for photoFlag.
 */
package com.torbeto.ezuc.bean;

import java.util.ArrayList;

/**
 * An employee as the server sends it (login "userProfile", employee lists). Filled by Gson, so the
 * field names are the JSON keys.
 */
public class LiteContact {
	/**
	 * Boxed, so it stays null when no id is given. The address book turns it into a string key for
	 * employee phone status lookups.
	 */
	private Long id;
	/**
	 * The address book compares it case-insensitively with the user's own jid and tests it for a
	 * location jid, so it must be non-null there.
	 */
	private String jid;
	private String account;
	private String email;
	/**
	 * The address book shows it as the entry's personal status when it is not blank.
	 */
	private String ext;
	/**
	 * The setter keeps the list object it is given and the getter returns that same object, so
	 * changes made through either reach this contact.
	 */
	private ArrayList<String> extList;
	private LiteGenderType gender;
	private String givenName;
	private String surName;
	private String otherName;
	/**
	 * In department sorting a null path joins the empty path, under the no-department group.
	 */
	private String departmentNamePath;
	private boolean photoFlag;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public ArrayList<String> getExtList() {
		return extList;
	}

	public void setExtList(ArrayList<String> extList) {
		this.extList = extList;
	}

	public LiteGenderType getGender() {
		return gender;
	}

	public void setGender(LiteGenderType gender) {
		this.gender = gender;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getDepartmentNamePath() {
		return departmentNamePath;
	}

	public void setDepartmentNamePath(String departmentNamePath) {
		this.departmentNamePath = departmentNamePath;
	}

	public boolean isPhotoFlag() {
		return photoFlag;
	}

	public void setPhotoFlag(boolean photoFlag) {
		this.photoFlag = photoFlag;
	}
}
