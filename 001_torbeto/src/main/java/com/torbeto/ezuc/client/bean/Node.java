package com.torbeto.ezuc.client.bean;

/**
 * One number to pick in the phone picker: whose it is, the number and its site.
 */
public class Node {
	private String name;
	private String number;
	private Long siteId;
	private String siteName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
}
