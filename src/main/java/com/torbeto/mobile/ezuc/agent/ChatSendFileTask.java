package com.torbeto.mobile.ezuc.agent;

import java.util.List;

/**
 * A file message whose file is already on the server (a forward): sent through
 * WebAgent.sendChatFile with the given download URL.
 */
public class ChatSendFileTask extends ChatMsgTask {
	private final String fileName;
	private final long fileSize;
	private String fileDownloadUrl;
	private final int msgType;
	private String thumbnail;
	private String mimeType;
	private String fileExtraInfo;

	public ChatSendFileTask(List<ChatReceiver> chatReceiverList, String fileName, long fileSize,
			String fileDownloadUrl, int msgType) {
		super(chatReceiverList);
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileDownloadUrl = fileDownloadUrl;
		this.msgType = msgType;
	}

	/**
	 * Base64 thumbnail of an image or video, or null.
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileDownloadUrl() {
		return fileDownloadUrl;
	}

	void setFileDownloadUrl(String fileDownloadUrl) {
		this.fileDownloadUrl = fileDownloadUrl;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getFileExtraInfo() {
		return fileExtraInfo;
	}
}
