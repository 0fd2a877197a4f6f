/*
 * Mutable holder for one forwarded item: file name, content, size, download URL, message type and
 * position. Its fields start as null, 0, 2 and -1 until callers set them.
 */
package com.torbeto.mobile.ezuc.bean;

public class ForwardData {
	private String fileName = null;
	private String fileContent = null;
	private long fileSize = 0l;
	private String fileDownloadURL = null;
	/**
	 * Defaults to 2 unless setMsgType replaces it.
	 */
	private int msgType = 2;

	/**
	 * Stays -1 until setIndex is called, so a caller can tell an index that was never assigned
	 * from a real position of 0.
	 */
	private int index = -1;

	public String getFileName() {
		return fileName;
	}

	public String getFileContent() {
		return fileContent;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileDownloadURL() {
		return fileDownloadURL;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileDownloadURL(String fileDownloadURL) {
		this.fileDownloadURL = fileDownloadURL;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
