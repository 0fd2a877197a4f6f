/*
 * Holds one system recording of a contact record as mutable fields with plain getters and setters:
 * the contact-log id, an encoded record key, the site, the file size, and the start and end times.
 */
package com.torbeto.ezuc.client.bean;

/**
 * A system recording of one contact record (record.getEmpContactRecords).
 */
public class SysRecordingItem {
	/**
	 * This field is a boxed Long, so unlike the primitive fields it reads null until it is set;
	 * the long fields read 0 instead.
	 */
	private Long contactLogId;
	private String encodedRecordKey;
	private long siteId;
	private long fileSize;
	private long startTime;
	private long endTime;

	public Long getContactLogId() {
		return contactLogId;
	}

	public void setContactLogId(Long contactLogId) {
		this.contactLogId = contactLogId;
	}

	public String getEncodedRecordKey() {
		return encodedRecordKey;
	}

	public void setEncodedRecordKey(String encodedRecordKey) {
		this.encodedRecordKey = encodedRecordKey;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
