package com.torbeto.mobile.ezuc.util;

/**
 * What the notification pop-up shows for a received message: a title (the room or the sender)
 * and the message text.
 */
public class PopupMsg {

	private final String title;
	private final String content;

	public PopupMsg(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
