/*
 * Mutable holder for one bulletin as listed: its subject, type name and publisher name, a start
 * and an end value, the user's read and mark flags, and a read count.
 */
package com.torbeto.ezuc.bean.web;

public class LiteBulletinHeader {
	private long id;
	private String typeName;
	private String subject;
	/**
	 * start and end are 0 until set, and no method checks that start comes before end.
	 */
	private long start;
	private long end;
	/**
	 * read and mark are independent flags. readCount is a separate counter that nothing here keeps
	 * in step with read.
	 */
	private boolean read;
	private boolean mark;
	private int readCount;
	private String publisherName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public String getPublisherName() {
		return publisherName;
	}
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}
}
