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

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public boolean isPhotoFlag() {
		return photoFlag;
	}

	public long getLastUpdateIcon() {
		return lastUpdateIcon;
	}
}
