package com.torbeto.mobile.ezuc.agent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * What ChatSendMsgTask, ChatSendFileTask and ChatUploadSendFileTask share: the receivers, the
 * quoted packet id and the media duration. ChatMsgQueueController queues tasks of this type.
 */
public abstract class ChatMsgTask {
	private final List<ChatReceiver> chatReceiverList;
	private String quotePackageId;
	private Number duration;

	protected ChatMsgTask(List<ChatReceiver> chatReceiverList) {
		this.chatReceiverList = chatReceiverList != null ? new ArrayList<ChatReceiver>(chatReceiverList)
				: new ArrayList<ChatReceiver>();
	}

	public List<ChatReceiver> getChatReceiverList() {
		return chatReceiverList;
	}

	/**
	 * The receivers' jids, as the chat-changed broadcast carries them.
	 */
	public JSONArray getReceiverJidList() {
		JSONArray list = new JSONArray();
		for (ChatReceiver receiver : chatReceiverList) {
			list.put(receiver.getReceiverJid());
		}
		return list;
	}

	/**
	 * The packet id of the message this one quotes, or null.
	 */
	public String getQuotePackageId() {
		return quotePackageId;
	}

	public void setQuotePackageId(String quotePackageId) {
		this.quotePackageId = quotePackageId;
	}

	/**
	 * Length of an audio or video message, or null.
	 */
	public Number getDuration() {
		return duration;
	}

	public void setDuration(Number duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + chatReceiverList;
	}
}
