package com.torbeto.ezuc.bean.web;

/**
 * One file of a bulletin; index is its position in the bulletin's file list.
 */
public class LiteBulletinAttachment {
	private int index;
	private String fileName;
	private long fileSize;
	private String url;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
