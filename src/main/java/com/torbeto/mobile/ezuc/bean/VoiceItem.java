/*
 * Mutable holder for one voice entry, with a getter and setter per field and no checks, so any
 * field a caller never sets keeps its default of 0, false or null.
 */
package com.torbeto.mobile.ezuc.bean;

/**
 * A voicemail or a recording (group 2 is a local recording). DBId is the jid of the other party.
 */
public class VoiceItem {
	private long id;
	/**
	 * Plain int with no range check; only the meaning of 2 is stated here, so other values pass
	 * through untouched.
	 */
	private int group;
	private String type;
	private String DBId;
	private String number;
	private String site;
	private String name;
	private long beginTime;
	private long endTime;
	/**
	 * Stored on its own: nothing here computes it from beginTime and endTime, so a caller must set
	 * all three to keep them consistent.
	 */
	private long duration;
	private long fileSize;
	/**
	 * Independent of played; setting one flag never changes the other, so an item can be read but
	 * not played, or played but not read.
	 */
	private boolean read;
	private boolean played;
	private String url;
	/**
	 * Kept alongside the numeric id as a second, string key for the same entry.
	 */
	private String packetId;
	/**
	 * False by default, so an item built without setOutboundTrunk counts as not going through an
	 * outbound trunk.
	 */
	private boolean outboundTrunk;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDBId() {
		return DBId;
	}

	public void setDBId(String DBId) {
		this.DBId = DBId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public boolean isOutboundTrunk() {
		return outboundTrunk;
	}

	public void setOutboundTrunk(boolean outboundTrunk) {
		this.outboundTrunk = outboundTrunk;
	}
}
