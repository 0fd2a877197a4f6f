/*
 * Carries one record's values between callers: identifiers, a summary category and outcome with a
 * note and update time, and customer and campaign target details. Each field is reached only
 * through its own getter and setter pair. No method reads a field other than its own, and no call
 * order is required.
 */
package com.torbeto.ezuc.client.bean;

/**
 * Plain mutable holder with no validation; every field is a wrapper type, so any value may be null
 * until its setter runs.
 */
public class SysSummaryItem {
	/**
	 * id and uniqueId are stored independently, and nothing here ties one to the other.
	 */
	private Long id;
	private String uniqueId;
	private Long summaryCategory;
	private Long summaryOutcome;
	private String summaryNote;
	/**
	 * Kept as a raw Long, with no unit or conversion applied here.
	 */
	private Long summaryLastUpdateTime;
	/**
	 * Held as free text, separate from the single Long summaryCategory; setting either leaves the
	 * other unchanged.
	 */
	private String summaryCategoryIds;
	/**
	 * Likewise, the code keeps no link between this and summaryOutcome.
	 */
	private String summaryOutcomeIds;
	private Long appId;
	private Long customerId;
	private String customerName;
	private String customerNo;
	/**
	 * Typed as String, unlike the Long customerId, so the two kinds of identifier are not
	 * interchangeable without conversion.
	 */
	private String campaignTargetId;
	private String campaignTargetName;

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

	/**
	 * Each setter assigns its argument as given, null included, replacing any earlier value.
	 */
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

	public String getSummaryCategoryIds() {
		return summaryCategoryIds;
	}

	public void setSummaryCategoryIds(String summaryCategoryIds) {
		this.summaryCategoryIds = summaryCategoryIds;
	}

	public String getSummaryOutcomeIds() {
		return summaryOutcomeIds;
	}

	public void setSummaryOutcomeIds(String summaryOutcomeIds) {
		this.summaryOutcomeIds = summaryOutcomeIds;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getCampaignTargetId() {
		return campaignTargetId;
	}

	public void setCampaignTargetId(String campaignTargetId) {
		this.campaignTargetId = campaignTargetId;
	}

	public String getCampaignTargetName() {
		return campaignTargetName;
	}

	public void setCampaignTargetName(String campaignTargetName) {
		this.campaignTargetName = campaignTargetName;
	}
}
