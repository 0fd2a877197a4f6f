package com.torbeto.ezuc.client.cc;

/**
 * One category/outcome type of the contact summary tree, as SummaryTreeCache reads it from the
 * "types" of contactRecord.getSummaryTree. A type without a parent id is a root.
 */
public class SummaryType {
	private Long id;
	private String name;
	private Long parentId;

	public SummaryType(Long id, String name, Long parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getParentId() {
		return parentId;
	}
}
