package com.torbeto.ezuc.client.bean;

/**
 * Plain mutable holder with no validation; every field is a wrapper type, so any value may be null
 * until its setter runs.
 */
public class SysSummaryItem {
	private Long id;
	private String uniqueId;
	private Long summaryCategory;
	private Long summaryOutcome;
	private String summaryNote;
	private Long summaryLastUpdateTime;

	public Long getId() {
		return id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public Long getSummaryCategory() {
		return summaryCategory;
	}

	public Long getSummaryOutcome() {
		return summaryOutcome;
	}

	public String getSummaryNote() {
		return summaryNote;
	}

	public Long getSummaryLastUpdateTime() {
		return summaryLastUpdateTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setSummaryCategory(Long summaryCategory) {
		this.summaryCategory = summaryCategory;
	}

	public void setSummaryOutcome(Long summaryOutcome) {
		this.summaryOutcome = summaryOutcome;
	}

	public void setSummaryNote(String summaryNote) {
		this.summaryNote = summaryNote;
	}

	public void setSummaryLastUpdateTime(Long summaryLastUpdateTime) {
		this.summaryLastUpdateTime = summaryLastUpdateTime;
	}
}
