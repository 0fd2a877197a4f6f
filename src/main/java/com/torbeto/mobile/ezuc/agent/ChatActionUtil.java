package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

/**
 * Chat actions started from screens other than a chat room, e.g. forwarding a recording.
 */
public class ChatActionUtil {
	/** Message types of uploaded files, chosen by extension. */
	public static final int MSG_TYPE_FILE = 2;
	public static final int MSG_TYPE_IMAGE = 3;
	public static final int MSG_TYPE_VIDEO = 4;
	public static final int MSG_TYPE_AUDIO = 6;

	/**
	 * Queues a local file for upload and send to every receiver (WebAgent.uploadChatFile). A file
	 * above the upload limit is refused; with showNotice the refusal is shown over parent.
	 * Returns whether the file was queued.
	 */
	public static boolean uploadFile(List<ChatReceiver> receivers, File file, boolean showNotice,
			String quotePacketId, Component parent) {
		if (receivers == null || receivers.isEmpty() || file == null || !file.isFile()) {
			return false;
		}
		long limit = PreferencesUtil.getFileUploadUpperLimit(UCChatClient.context);
		if (limit > 0 && file.length() > limit) {
			if (showNotice) {
				JOptionPane.showMessageDialog(parent, I18NUtil.getString("chat_notice_file_too_large"),
						I18NUtil.getString("common_message"), JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}
		ChatUploadSendFileTask task = new ChatUploadSendFileTask(receivers, file, getMsgType(file.getName()));
		task.setQuotePackageId(quotePacketId);
		if (task.getMsgType() == MSG_TYPE_AUDIO) {
			task.setDuration(getAudioLength(file));
		}
		WebAgent.getInstance().uploadChatFile(task);
		return true;
	}

	/**
	 * The length in ms of an audio file Java Sound reads (e.g. a WAV), else null.
	 */
	static Long getAudioLength(File file) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			float frameRate = format.getFormat().getFrameRate();
			if (format.getFrameLength() > 0 && frameRate > 0) {
				return Math.round(format.getFrameLength() * 1000.0 / frameRate);
			}
		} catch (UnsupportedAudioFileException | IOException e) {
			// not a format Java Sound reads: no length
		}
		return null;
	}

	static int getMsgType(String fileName) {
		String ext = FileUtil.getFileExtension(fileName);
		ext = ext == null ? "" : ext.toLowerCase();
		switch (ext) {
		case "jpg": case "jpeg": case "png": case "gif": case "bmp":
			return MSG_TYPE_IMAGE;
		case "mp4": case "mov": case "avi": case "3gp":
			return MSG_TYPE_VIDEO;
		case "wav": case "mp3": case "m4a": case "aac": case "amr": case "ogg":
			return MSG_TYPE_AUDIO;
		default:
			return MSG_TYPE_FILE;
		}
	}
}
