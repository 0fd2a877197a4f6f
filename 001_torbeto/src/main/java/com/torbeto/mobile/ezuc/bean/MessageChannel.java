package com.torbeto.mobile.ezuc.bean;

/**
 * A message channel (API user) that can chat with the user.
 */
public class MessageChannel {
	private Long id;
	private String jid;
	private String name;
	private boolean photoFlag;
	private long lastUpdateIcon;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPhotoFlag() {
		return photoFlag;
	}

	public void setPhotoFlag(boolean photoFlag) {
		this.photoFlag = photoFlag;
	}

	public long getLastUpdateIcon() {
		return lastUpdateIcon;
	}

	public void setLastUpdateIcon(long lastUpdateIcon) {
		this.lastUpdateIcon = lastUpdateIcon;
	}
}
