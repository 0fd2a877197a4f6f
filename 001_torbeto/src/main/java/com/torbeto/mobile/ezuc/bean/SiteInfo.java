package com.torbeto.mobile.ezuc.bean;

/**
 * One entry of the stored PBX site list JSON ({"id","name"}).
 */
public class SiteInfo {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
