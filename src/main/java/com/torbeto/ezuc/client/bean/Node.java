package com.torbeto.ezuc.client.bean;

/**
 * One number to pick in the phone picker: whose it is, the number and its site.
 */
public class Node {
	private String name;
	private String number;
	private String siteName;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getSiteName() {
		return siteName;
	}
}
