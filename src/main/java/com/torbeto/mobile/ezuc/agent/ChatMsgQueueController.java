package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.connection.web.ActionObj;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Does the real send of the chat messages WebAgent has stored as local rows. Tasks are sent one
 * at a time, in order, on one worker thread. While the queue is suspended (from logout or a lost
 * connection until the next login) tasks wait. A file task is first uploaded to
 * UCMobileConstants.FILE_UPLOAD_URL; its rows then get the download URL and status "N" before the
 * file message goes out. The server's reply to "chat.sendChatText"/"chat.sendChatFile" reaches
 * WebConnectionListener.getSendMessageSucceed/getSendRoomMessageSucceed/getSendMessageFailed; a
 * message that cannot be handed to the connection or a failed upload marks its rows "E".
 */
public class ChatMsgQueueController {
	public static final String ACTION_SEND_TEXT = "chat.sendChatText";
	public static final String ACTION_SEND_FILE = "chat.sendChatFile";

	private static ChatMsgQueueController instance;
	private static volatile boolean suspended = true;
	private static final Object suspendLock = new Object();

	private final Context context;
	private final LinkedBlockingDeque<ChatMsgTask> queue = new LinkedBlockingDeque<ChatMsgTask>();
	private final Thread worker;
	/** The task being uploaded or sent, for cancelMsg. */
	private volatile ChatMsgTask currentTask;

	private ChatMsgQueueController(Context context) {
		this.context = context;
		worker = new Thread(this::runQueue, "ChatMsgQueueController");
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized ChatMsgQueueController getInstance(Context context) {
		if (instance == null) {
			instance = new ChatMsgQueueController(context);
		}
		return instance;
	}

	/**
	 * true holds every queued task until false is set again (after the next login).
	 */
	public static void suspendInstance(boolean suspend) {
		synchronized (suspendLock) {
			suspended = suspend;
			suspendLock.notifyAll();
		}
	}

	public void addTask(ChatMsgTask task) {
		if (task != null) {
			queue.offer(task);
		}
	}

	/**
	 * Drops every waiting task (logout); their rows are marked "E", so they can be sent again.
	 */
	public void cleanAllTask() {
		List<ChatMsgTask> dropped = new ArrayList<ChatMsgTask>();
		queue.drainTo(dropped);
		for (ChatMsgTask task : dropped) {
			List<ChatReceiver> receivers;
			synchronized (task) {
				receivers = new ArrayList<ChatReceiver>(task.getChatReceiverList());
			}
			for (ChatReceiver receiver : receivers) {
				markFailed(receiver);
			}
		}
	}

	/**
	 * Cancels the upload or send of the row with this packet id. The receiver is taken out of its
	 * task (an upload task with no receiver left is dropped) and the row is marked "E".
	 */
	public void cancelMsg(String packetId) {
		for (ChatMsgTask task : queue.toArray(new ChatMsgTask[0])) {
			if (removeReceiver(task, packetId) && task.getChatReceiverList().isEmpty()) {
				queue.remove(task);
				if (task instanceof ChatUploadSendFileTask) {
					((ChatUploadSendFileTask) task).cancel();
				}
			}
		}
		ChatMsgTask current = currentTask;
		if (current != null && removeReceiver(current, packetId) && current.getChatReceiverList().isEmpty()
				&& current instanceof ChatUploadSendFileTask) {
			((ChatUploadSendFileTask) current).cancel();
		}
		UCDBMessage.updateChatMsgStatus(context, packetId, "E");
		BroadcastUtil.sendMsgStatusChangedEvent(context);
	}

	private boolean removeReceiver(ChatMsgTask task, String packetId) {
		synchronized (task) {
			return task.getChatReceiverList().removeIf(r -> r.getPacketId().equals(packetId));
		}
	}

	private void runQueue() {
		while (true) {
			try {
				waitWhileSuspended();
				ChatMsgTask task = queue.take();
				waitWhileSuspended();
				currentTask = task;
				if (task instanceof ChatUploadSendFileTask) {
					ChatUploadSendFileTask uploadTask = (ChatUploadSendFileTask) task;
					if (upload(uploadTask)) {
						WebAgent.getInstance().sendChatFileAfterUpload(uploadTask);
					}
				} else {
					sendOut(task);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Throwable t) {
				Log.e(ChatMsgQueueController.class.getSimpleName(), "chat send failed: " + t.getLocalizedMessage(), t);
			} finally {
				currentTask = null;
			}
		}
	}

	private void waitWhileSuspended() throws InterruptedException {
		synchronized (suspendLock) {
			while (suspended) {
				suspendLock.wait();
			}
		}
	}

	/**
	 * Sends the file message of an uploaded file (WebAgent.sendChatFileAfterUpload).
	 */
	public void doSendMsgOut(ChatUploadSendFileTask task) {
		sendOut(task);
	}

	/**
	 * One request per receiver. A receiver jid that is a chat or conference room goes out as
	 * "chatRoomJid", any other as "receiverJid".
	 */
	private void sendOut(ChatMsgTask task) {
		List<ChatReceiver> receivers;
		synchronized (task) {
			receivers = new ArrayList<ChatReceiver>(task.getChatReceiverList());
		}
		for (ChatReceiver receiver : receivers) {
			ActionObj action;
			if (task instanceof ChatSendMsgTask) {
				ChatSendMsgTask msgTask = (ChatSendMsgTask) task;
				action = new ActionObj(ACTION_SEND_TEXT);
				action.setValue("text", msgTask.getOriginalContent());
				action.setValue("msgType", msgTask.getType());
			} else {
				ChatSendFileTask fileTask = (ChatSendFileTask) task;
				action = new ActionObj(ACTION_SEND_FILE);
				action.setValue("fileName", fileTask.getFileName());
				action.setValue("fileSize", fileTask.getFileSize());
				action.setValue("fileUrl", fileTask.getFileDownloadUrl());
				action.setValue("msgType", fileTask.getMsgType());
				if (fileTask.getThumbnail() != null) {
					action.setValue("thumbnail", fileTask.getThumbnail());
				}
				if (fileTask.getMimeType() != null) {
					action.setValue("mimeType", fileTask.getMimeType());
				}
			}
			action.setValue("packetId", receiver.getPacketId());
			if (JidUtil.isChatConfJid(receiver.getReceiverJid())) {
				action.setValue("chatRoomJid", receiver.getReceiverJid());
			} else {
				action.setValue("receiverJid", receiver.getReceiverJid());
			}
			if (task.getQuotePackageId() != null) {
				action.setValue("refPacketId", task.getQuotePackageId());
			}
			if (task.getDuration() != null) {
				action.setValue("duration", task.getDuration());
			}
			if (WebAgent.getInstance().isConnected()) {
				WebAgent.getInstance().sendAction(action);
			} else {
				markFailed(receiver);
			}
		}
	}

	private void markFailed(ChatReceiver receiver) {
		UCDBMessage.updateChatMsgStatus(context, receiver.getPacketId(), "E");
		BroadcastUtil.sendMsgStatusChangedEvent(context, receiver.getReceiverJid(), receiver.getPacketId(), "E", null);
	}

	/**
	 * POSTs the file as multipart/form-data (part "file") to https://host:port + FILE_UPLOAD_URL.
	 * The answer is JSON {"returnCode":0,"returnInfo":"","returnData":{"fileUrl","fileName",
	 * "fileSize"}}; fileUrl is what the file message carries and what downloads use. On success every row of the
	 * task gets the URL and status "N"; on failure or cancel the rows are marked "E".
	 */
	private boolean upload(ChatUploadSendFileTask task) {
		String fileUrl = null;
		try {
			if (!task.isCancelled()) {
				fileUrl = postFile(task, new File(task.getFileLocalPath()));
			}
		} catch (Exception e) {
			Log.e(ChatMsgQueueController.class.getSimpleName(), "upload failed: " + task.getFileLocalPath() + " " + e.getLocalizedMessage(), e);
		}
		List<ChatReceiver> receivers;
		synchronized (task) {
			receivers = new ArrayList<ChatReceiver>(task.getChatReceiverList());
		}
		if (fileUrl == null || task.isCancelled()) {
			for (ChatReceiver receiver : receivers) {
				UCDBMessage.updateChatMsgStatus(context, receiver.getPacketId(), "E");
				BroadcastUtil.sendMsgFailedEvent(context, receiver.getReceiverJid(), receiver.getPacketId(),
						task.getFileName(), null);
			}
			return false;
		}
		task.setFileDownloadUrl(fileUrl);
		for (ChatReceiver receiver : receivers) {
			UCDBMessage.updateChatFileUploaded(context, receiver.getPacketId(), fileUrl);
			BroadcastUtil.sendMsgOKStatusEvent(context, receiver.getReceiverJid(), receiver.getPacketId(),
					task.getFileName(), task.getThumbnail(), fileUrl);
		}
		return true;
	}

	/**
	 * Streams the file and announces the progress every 10 percent to each receiver's row.
	 */
	private void copyWithProgress(ChatUploadSendFileTask task, File file, OutputStream out) throws Exception {
		long total = Math.max(1, file.length());
		long sent = 0;
		int lastPercent = 0;
		byte[] buf = new byte[64 * 1024];
		try (InputStream in = Files.newInputStream(file.toPath())) {
			int n;
			while ((n = in.read(buf)) > 0) {
				if (task.isCancelled()) {
					throw new InterruptedException("upload cancelled");
				}
				out.write(buf, 0, n);
				sent += n;
				int percent = (int) (sent * 100 / total);
				if (percent >= lastPercent + 10 || percent == 100) {
					lastPercent = percent;
					for (ChatReceiver receiver : task.getChatReceiverList().toArray(new ChatReceiver[0])) {
						BroadcastUtil.sendMsgProgressingEvent(context, receiver.getReceiverJid(),
								receiver.getPacketId(), task.getFileName(), percent);
					}
				}
			}
		}
	}

	private String postFile(ChatUploadSendFileTask task, File file) throws Exception {
		String boundary = "----ucupload" + UUID.randomUUID().toString().replace("-", "");
		URL url = new URL(UCMobileConstants.UC_PROTOCAL + CommonUtil.getHttpsIpPort(context)
				+ UCMobileConstants.FILE_UPLOAD_URL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(64 * 1024);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = conn.getOutputStream()) {
				String head = "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName().replace("\"", "_") + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.UTF_8));
				copyWithProgress(task, file, out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				Log.e(ChatMsgQueueController.class.getSimpleName(), "upload http status " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(buf);
			}
			JSONObject answer = new JSONObject(buf.toString(StandardCharsets.UTF_8));
			if (answer.optInt("returnCode", -1) != 0) {
				Log.e(ChatMsgQueueController.class.getSimpleName(), "upload refused: " + answer.optString("returnInfo"));
				return null;
			}
			return answer.getJSONObject("returnData").getString("fileUrl");
		} finally {
			conn.disconnect();
		}
	}
}
