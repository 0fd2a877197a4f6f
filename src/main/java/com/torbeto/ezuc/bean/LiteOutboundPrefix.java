/*
 * Mutable holder that pairs a dial-out prefix with the id of the site it belongs to. Getters and
 * setters store values unchanged.
 */
package com.torbeto.ezuc.bean;

/**
 * A dial-out prefix of a PBX site (employee.getOutboundPrefixList).
 */
public class LiteOutboundPrefix {
	private Long id;
	private String prefix;
	/**
	 * Boxed like id, so either may be null when not set.
	 */
	private Long siteId;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
