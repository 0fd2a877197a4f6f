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

	public String getName() {
		return name;
	}
}
