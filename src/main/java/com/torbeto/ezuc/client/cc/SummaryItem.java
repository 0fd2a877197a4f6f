package com.torbeto.ezuc.client.cc;

/**
 * One selectable summary item (category or outcome) under a SummaryType, as SummaryTreeCache
 * reads it from the "items" of contactRecord.getSummaryTree. Archived items stay known by name
 * (for old records) but are not offered in the trees.
 */
public class SummaryItem {
	private Long id;
	private String name;
	private Long parentId;
	private boolean archived;

	public SummaryItem(Long id, String name, Long parentId, boolean archived) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
		this.archived = archived;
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

	public boolean isArchived() {
		return archived;
	}
}
