/*
 * Holds a text message's content and its message type, on top of the receivers, quote and duration
 * that ChatMsgTask keeps; title and the coordinates are nullable.
 */
package com.torbeto.mobile.ezuc.agent;

import java.util.List;

/**
 * A text message to send through WebAgent.sendChatText.
 */
public class ChatSendMsgTask extends ChatMsgTask {
	private final String originalContent;
	private final int type;
	private String title;
	/**
	 * Double rather than double, so a message without a location can carry null instead of 0.0.
	 */
	private Double latitude;
	private Double longitude;

	public ChatSendMsgTask(List<ChatReceiver> chatReceiverList, String originalContent, int type) {
		super(chatReceiverList);
		this.originalContent = originalContent;
		this.type = type;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
