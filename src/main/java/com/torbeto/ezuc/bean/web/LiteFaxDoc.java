/*
 * Mutable holder for one fax document's metadata. Every getter and setter stores and returns its
 * value unchanged.
 */
package com.torbeto.ezuc.bean.web;

/**
 * A fax document; direction 0 is incoming, 1 outgoing.
 */
public class LiteFaxDoc {
	private long id;
	/**
	 * Stored as a plain int, so values other than 0 and 1 are kept as given; nothing here checks
	 * the range.
	 */
	private int direction;
	private boolean readFlag;
	private String faxNumber;
	private int pages;
	private String fileName;
	/**
	 * fileSize is a long, so sizes past the int range fit.
	 */
	private long fileSize;
	/**
	 * status is free text, not a numeric code.
	 */
	private String status;
	/**
	 * receiveTime is 0 until set.
	 */
	private long receiveTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isReadFlag() {
		return readFlag;
	}

	public void setReadFlag(boolean readFlag) {
		this.readFlag = readFlag;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
}
