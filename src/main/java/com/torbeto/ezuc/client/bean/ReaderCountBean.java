package com.torbeto.ezuc.client.bean;

/**
 * Read count and reader list of one chat message, gathered while chat history is synced.
 */
public class ReaderCountBean {
	private String packetId;
	private int readCount;
	private String readerList;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getReaderList() {
		return readerList;
	}

	public void setReaderList(String readerList) {
		this.readerList = readerList;
	}
}
