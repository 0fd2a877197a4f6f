/*
 * Mutable bean for one read receipt: the message is identified by packetId and/or chatEventId,
 * plus the reader's employee id and read time.
 */
package com.torbeto.mobile.ezuc.bean;

/**
 * When one reader read one chat message; chatEventId is -1 when only the packetId is known.
 */
public class MsgReaderTime {
	private long id;
	private String packetId;
	/**
	 * Must be set to -1 explicitly when unknown; left unset, this primitive reads 0, not -1.
	 */
	private long chatEventId;
	private long readerEmpId;
	private long readerTimestamp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public long getChatEventId() {
		return chatEventId;
	}

	public void setChatEventId(long chatEventId) {
		this.chatEventId = chatEventId;
	}

	public long getReaderEmpId() {
		return readerEmpId;
	}

	public void setReaderEmpId(long readerEmpId) {
		this.readerEmpId = readerEmpId;
	}

	public long getReaderTimestamp() {
		return readerTimestamp;
	}

	public void setReaderTimestamp(long readerTimestamp) {
		this.readerTimestamp = readerTimestamp;
	}
}
