/*
 * Mutable holder for one external contact, with a plain getter and setter per field.
 */
package com.torbeto.ezuc.bean;

/**
 * One of the user's own external contacts (contact.getMyContactList).
 */
public class LiteMyContact {
	/**
	 * The address book builds its row key from it as "MY_CONTACT-" plus the id, and opens the
	 * editor with it.
	 */
	private Long id;
	private String name;
	private String company;
	/**
	 * Holds all of the contact's numbers in one string; no method here splits them.
	 */
	private String phoneNumbers;
	private boolean photoFlag;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(String phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public boolean isPhotoFlag() {
		return photoFlag;
	}

	public void setPhotoFlag(boolean photoFlag) {
		this.photoFlag = photoFlag;
	}
}
