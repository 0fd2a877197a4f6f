package com.torbeto.ezuc.bean.web;

/**
 * A PBX site; prefix is what extension entries "prefix_ext" start with.
 */
public class LiteSite {
	private long id;
	private String name;
	private String prefix;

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

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
