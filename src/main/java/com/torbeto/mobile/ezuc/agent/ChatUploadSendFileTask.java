package com.torbeto.mobile.ezuc.agent;

import java.io.File;
import java.util.List;

/**
 * A local file to upload to UCMobileConstants.FILE_UPLOAD_URL and then send as a file message
 * (WebAgent.uploadChatFile). The download URL is known only after the upload.
 */
public class ChatUploadSendFileTask extends ChatSendFileTask {
	private final String fileLocalPath;
	private volatile boolean cancelled;

	public ChatUploadSendFileTask(List<ChatReceiver> chatReceiverList, File file, int msgType) {
		super(chatReceiverList, file.getName(), file.length(), null, msgType);
		this.fileLocalPath = file.getAbsolutePath();
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	boolean isCancelled() {
		return cancelled;
	}

	void cancel() {
		cancelled = true;
	}
}
