/*
 * Shows a chat room's messages as an HTML page. The page goes to a JavaFX WebView, or to a Swing
 * editor pane when no FX toolkit can start. messages holds what is shown, and every change calls
 * render, which rebuilds the whole page from messages, progressMap and downloadMap. Link clicks
 * reach onAction on the Swing thread, from FX DOM listeners or from Swing hyperlinks. onAction
 * opens, downloads, plays, recalls or deletes. A file first goes through DownloadFileTask when it
 * is not local. Playback needs the DOM of a loaded page, so a play request waits in pendingPlay
 * until the page shown has loaded.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.dom.UCThreadException;
import com.torbeto.ezuc.client.emoticons.EmoticonUtils;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PopupMsgUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * The message list of an open chat room: a JavaFX WebView page built from the room's messages
 * (texts, files, voice messages, recalled marks, read counts, upload progress). Links on a message
 * (recall, delete, open a file, play a voice message) run RecallMessageAction,
 * DeleteMessageAction, DownloadFileTask and AudioPlayerRequest. The page is rebuilt from the kept
 * messages whenever one changes.
 */
public class MessageArea extends JPanel implements ActionService, DeleteService {
	private static final long serialVersionUID = 1L;

	static {
		// The FX toolkit must stay up when a room (and its JFXPanel) is closed.
		Platform.setImplicitExit(false);
	}

	private final JFXPanel fxPanel;
	private final JEditorPane swingView;
	/**
	 * The engine is set on the FX thread and read from other threads, so it is volatile. It stays
	 * null in Swing mode and until the FX setup runs.
	 */
	private volatile WebEngine engine;
	/**
	 * This is the latest page built. A queued load or setText applies only if its html is still
	 * this same string object.
	 */
	private volatile String pendingHtml;
	/** A play asked for while the page was loading: made once the page shown has loaded (FX thread). */
	private Runnable pendingPlay;

	/** The messages shown, by packet id, oldest first. */
	private final LinkedHashMap<String, Message> messages = new LinkedHashMap<String, Message>();
	/** Upload or download progress (percent) by packet id. */
	private final Map<String, Integer> progressMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Running downloads by packet id. A present, live task blocks a second download of the same
	 * message.
	 */
	private final Map<String, DownloadFileTask> downloadMap = new ConcurrentHashMap<String, DownloadFileTask>();
	/**
	 * The download URL by packet id. hasDownloadUrl searches the values, not the keys.
	 */
	private final Map<String, String> downloadUrlMap = new ConcurrentHashMap<String, String>();

	private AudioPlayerRequest audioPlayer;
	/**
	 * A daemon timer, so an open room never keeps the JVM alive. Each play schedules the request's
	 * animation task on it.
	 */
	private final Timer playTimer = new Timer("MessageAreaPlayTimer", true);

	public MessageArea() {
		setLayout(new BorderLayout());
		if (!fxAvailable()) {
			// No JavaFX toolkit here (e.g. no GTK 3): the same page in a Swing HTML view.
			fxPanel = null;
			swingView = new JEditorPane();
			swingView.setContentType("text/html");
			swingView.setEditable(false);
			swingView.addHyperlinkListener(e -> {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getDescription() != null) {
					// The split limit of 3 keeps colons inside a packet id: "action:play:a:b"
					// gives play and "a:b".
					String[] parts = e.getDescription().split(":", 3);
					if (parts.length == 3 && "action".equals(parts[0])) {
						// The same two attributes the FX links carry are built here, so onAction
						// handles both views the same way.
						ElementAttrMap attrs = new ElementAttrMap();
						attrs.put("data-action", parts[1]);
						attrs.put("packetId", parts[2]);
						onAction(attrs);
					}
				}
			});
			add(new JScrollPane(swingView), BorderLayout.CENTER);
			return;
		}
		swingView = null;
		fxPanel = new JFXPanel();
		add(fxPanel, BorderLayout.CENTER);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				WebView view = new WebView();
				view.setContextMenuEnabled(false);
				WebEngine we = view.getEngine();
				we.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
					if (newState == Worker.State.SUCCEEDED) {
						onPageLoaded();
					}
				});
				fxPanel.setScene(new Scene(view));
				// The engine is published only after the scene is set. A render queued earlier
				// with the engine still null is covered by loading pendingHtml here.
				engine = we;
				if (pendingHtml != null) {
					we.loadContent(pendingHtml);
				}
			}
		});
	}

	private static Boolean fxAvailable;

	/**
	 * Whether the JavaFX toolkit runs (it is started here when it is not yet).
	 */
	public static synchronized boolean fxAvailable() {
		// The answer is worked out once per JVM and cached. Every later room reuses it.
		if (fxAvailable == null) {
			try {
				// Platform.startup throws IllegalStateException when the toolkit is already
				// running.
				Platform.startup(() -> {
				});
				fxAvailable = true;
			} catch (IllegalStateException alreadyStarted) {
				// started before, by another view: usable only if that start went through
				try {
					// Posting an empty task checks that the running toolkit accepts work.
					Platform.runLater(() -> {
					});
					fxAvailable = true;
				} catch (Throwable t) {
					fxAvailable = false;
				}
			} catch (Throwable t) {
				Log.w(MessageArea.class.getSimpleName(), "no JavaFX toolkit, messages shown in Swing: " + t);
				fxAvailable = false;
			}
		}
		return fxAvailable;
	}

	// ---------------------------------------------------------------- content

	/**
	 * Shows these messages (the room's, oldest first) in place of the ones shown.
	 */
	public synchronized void showMessages(List<Message> list) {
		// The map is keyed by packet id and keeps insertion order. A repeated packet id keeps its
		// first position and its last message.
		messages.clear();
		for (Message m : list) {
			messages.put(m.getPacketId(), m);
		}
		render();
	}

	/**
	 * Reads one message again from the store (status, read count, played mark, recall).
	 */
	public void refreshMessage(String packetId) {
		// The store is read outside the lock. A message that is no longer shown, or is missing
		// from the store, is not added.
		Message msg = UCDBMessage.getMessageByPacketId(UCChatClient.context, packetId);
		synchronized (this) {
			if (msg == null || !messages.containsKey(packetId)) {
				return;
			}
			messages.put(packetId, msg);
		}
		render();
	}

	public void setProgress(String packetId, int percent) {
		progressMap.put(packetId, percent);
		render();
	}

	/**
	 * Rebuilds the page (dates are shown relative to now, so this is also the date refresh).
	 */
	public synchronized void render() {
		// The page is rebuilt in full on every call. A changed date label or progress value
		// therefore shows up even when no message changed.
		String html = buildHtml();
		if (html.equals(pendingHtml)) {
			return; // shown or on its way: a voice message playing keeps its animated icon
		}
		pendingHtml = html;
		if (swingView != null) {
			SwingUtilities.invokeLater(() -> {
				if (html == pendingHtml) {
					// The caret is moved to the end so the pane scrolls to the newest message, as
					// onPageLoaded does in the WebView.
					swingView.setText(html);
					swingView.setCaretPosition(swingView.getDocument().getLength());
				}
			});
			return;
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (engine != null && html == pendingHtml) {
					engine.loadContent(html);
				}
			}
		});
	}

	/**
	 * The method is synchronized because it iterates messages. progressMap and downloadMap are
	 * concurrent maps and are read without the lock.
	 */
	synchronized String buildHtml() {
		String myJid = PreferencesUtil.getUserJid(UCChatClient.context);
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset='utf-8'><style>")
				.append("body{font-family:sans-serif;font-size:13px;margin:8px;background:#f4f5f7}")
				.append(".msg{margin:6px 0;padding:6px 8px;border-radius:6px;max-width:75%;background:#fff;word-wrap:break-word}")
				.append(".mine{margin-left:auto;background:#dcf1ff}.head{color:#777;font-size:11px}")
				.append(".recalled{color:#999;font-style:italic}.acts a{color:#2a6ebb;font-size:11px;margin-right:8px;cursor:pointer}")
				.append(".status{color:#c33;font-size:11px}img.icon{vertical-align:middle;width:16px;height:16px}")
				.append("</style></head><body>");
		for (Message m : messages.values()) {
			// A message is mine when its sender matches the user jid, ignoring case. A null sender
			// is never mine.
			boolean mine = m.getFromJid() != null && m.getFromJid().equalsIgnoreCase(myJid);
			String pid = esc(m.getPacketId());
			sb.append("<div class='msg").append(mine ? " mine" : "").append("' id='msg_").append(pid).append("'>");
			sb.append("<div class='head'>").append(esc(senderName(m, mine))).append(" &middot; ")
					.append(esc(DateTimeUtil.getTimeStr(m.getServerTime(), false))).append("</div>");
			boolean recalled = ChatRoomManager.STATUS_RECALLED.equals(m.getStatus());
			if (recalled) {
				sb.append("<div class='body recalled'>").append(esc(I18NUtil.getString("chat_msg_recalled"))).append("</div>");
			} else if (isAudio(m)) {
				// The icon id prefix records the direction, and fileReady later reads it to choose
				// the play type.
				String iconId = (mine ? "myMess" : "mess") + "AudioIcon_" + pid;
				String durId = "audioDur_" + pid;
				// The href carries the action for the Swing view, while the data-action and
				// packetId attributes carry it for the FX click listeners.
				sb.append("<div class='body'><a href='action:play:").append(pid).append("' data-action='play' packetId='").append(pid).append("' audioInfoIconId='")
						.append(iconId).append("' audioInfoDurationId='").append(durId).append("'><img class='icon' id='")
						.append(iconId).append("' src='")
						.append(mine ? MessageResource.audioSelf3IconURI : MessageResource.audio3IconURI)
						.append("'/> <span id='").append(durId).append("'>")
						.append(esc(CommonUtil.getDurationMilliSeconds(m.getDuration()))).append("</span></a>")
						.append(!mine && !m.isPlayed() ? " &bull;" : "").append("</div>");
			} else if (isFile(m)) {
				sb.append("<div class='body'><img class='icon' src='").append(MessageResource.fileIconURI).append("'/> ")
						.append(esc(m.getFileName())).append(" (").append(m.getFileSize() / 1024).append(" KB)</div>");
			} else {
				sb.append("<div class='body'>").append(esc(EmoticonUtils.getEmotionsTextOnly(m.getContent())).replace("\n", "<br/>"))
						.append("</div>");
			}
			Integer progress = progressMap.get(m.getPacketId());
			// An upload with known progress wins over the failed mark, and the failed mark wins
			// over a running download.
			if ("UPLOADING".equals(m.getStatus()) && progress != null) {
				sb.append("<div class='status'>").append(progress).append("%</div>");
			} else if ("E".equals(m.getStatus())) {
				sb.append("<div class='status'>").append(esc(I18NUtil.getString("chat_msg_send_failed"))).append("</div>");
			} else if (downloadMap.containsKey(m.getPacketId()) && progress != null) {
				sb.append("<div class='status'>").append(progress).append("% <a href='action:cancel:").append(pid).append("' data-action='cancel' packetId='").append(pid)
						.append("'>").append(esc(I18NUtil.getString("common_btn_cancel"))).append("</a></div>");
			}
			sb.append("<div class='acts'>");
			// The read count appears only on my own unrecalled messages that at least one reader
			// has opened.
			if (mine && !recalled && m.getReadCount() > 0) {
				sb.append("<span class='head'>").append(esc(String.format(I18NUtil.getString("chat_msg_read_count"), m.getReadCount())))
						.append("</span> ");
			}
			// Audio messages get the play link instead of an open link.
			if (!recalled && isFile(m) && !isAudio(m)) {
				link(sb, "open", pid, I18NUtil.getString("chat_btn_open_file"));
			}
			if (mine && RecallMessageAction.canRecall(m)) {
				link(sb, "recall", pid, I18NUtil.getString("chat_btn_recall"));
			}
			// Every message gets a delete link, recalled ones included.
			link(sb, "delete", pid, I18NUtil.getString("common_btn_delete"));
			sb.append("</div></div>");
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	private static void link(StringBuilder sb, String action, String pid, String text) {
		sb.append("<a href='action:").append(action).append(":").append(pid).append("' data-action='").append(action)
				.append("' packetId='").append(pid).append("'>").append(esc(text))
				.append("</a> ");
	}

	private static String esc(String s) {
		return s == null ? "" : StringEscapeUtils.escapeHtml4(s);
	}

	private String senderName(Message m, boolean mine) {
		if (mine) {
			return I18NUtil.getString("chat_label_me");
		}
		return PopupMsgUtil.getName(UCChatClient.context, String.valueOf(m.getFromJid()));
	}

	static boolean isAudio(Message m) {
		// Message types 1 and 6 are rendered as voice messages.
		return m.getMsgType() == 1 || m.getMsgType() == 6;
	}

	static boolean isFile(Message m) {
		return m.getFileName() != null && !m.getFileName().isEmpty();
	}

	/**
	 * Hooks the message links of the page just loaded and shows its end.
	 */
	private void onPageLoaded() {
		// loadContent makes a new document, so the click listeners are added again after every
		// load.
		Document doc = engine.getDocument();
		if (doc == null) {
			return;
		}
		NodeList links = doc.getElementsByTagName("a");
		for (int i = 0; i < links.getLength(); i++) {
			final Element a = (Element) links.item(i);
			((EventTarget) a).addEventListener("click", evt -> {
				// Preventing the default keeps the WebView from following the "action:" href. The
				// attributes are copied on the FX thread before the work moves to the Swing
				// thread.
				evt.preventDefault();
				final ElementAttrMap attrs = new ElementAttrMap(a);
				SwingUtilities.invokeLater(() -> onAction(attrs));
			}, false);
		}
		engine.executeScript("window.scrollTo(0, document.body.scrollHeight);");
		// A play that waited for this load runs now, against the document just loaded.
		playPending();
	}

	void onAction(ElementAttrMap attrs) {
		String action = attrs.get("data-action");
		String packetId = attrs.get("packetId");
		if ("recall".equals(action)) {
			new RecallMessageAction(this, packetId).actionPerformed(null);
		} else if ("delete".equals(action)) {
			new DeleteMessageAction(this, packetId).actionPerformed(null);
		} else if ("open".equals(action)) {
			openMessageFile(packetId, null);
		} else if ("play".equals(action)) {
			// Clicking the voice message that is playing stops it instead of starting it again.
			if (isMsgPlayCurrent(packetId)) {
				try {
					stopAudioFile();
				} catch (UCThreadException e) {
					Log.e(MessageArea.class.getSimpleName(), e.getMessage(), e);
				}
			} else {
				openMessageFile(packetId, attrs);
			}
		} else if ("cancel".equals(action)) {
			DownloadFileTask task = downloadMap.get(packetId);
			if (task != null) {
				// The task reports the cancel through its callback, which ends in finishDownload.
				task.cancel();
			}
		}
	}

	/**
	 * The local file of a file message: the file the user sent, else the download cache.
	 */
	File getLocalFile(Message m) {
		if (m.getFileLocalPath() != null && new File(m.getFileLocalPath()).isFile()) {
			return new File(m.getFileLocalPath());
		}
		// The cache name is the packet id plus the base name of the file, so two messages with the
		// same file name do not collide. For example, packet "p1" with "docs/a.pdf" gives
		// "p1_a.pdf".
		return new File(FileUtil.getTempDir(), m.getPacketId() + "_" + new File(String.valueOf(m.getFileName())).getName());
	}

	/**
	 * Opens (or, with audio attributes, plays) the file of a message, downloading it first when it
	 * is not here yet.
	 */
	void openMessageFile(final String packetId, final ElementAttrMap audioAttrs) {
		final Message m = getMessageByPacketId(packetId);
		// The method returns while a download of this message is still running, so repeated clicks
		// start only one task.
		if (m == null || hasDownloadTask(packetId)) {
			return;
		}
		final File file = getLocalFile(m);
		if (file.isFile()) {
			fileReady(m, file, audioAttrs);
			return;
		}
		String url = m.getFileDownloadURL();
		if (url == null || url.isEmpty()) {
			return;
		}
		if (url.startsWith("/")) {
			// A path-only URL is resolved against the company server over https.
			url = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + url;
		}
		registerDownloadUrlMap(packetId, url);
		DownloadFileTask task = new DownloadFileTask(UCChatClient.context, url, file, m.getFileSize(), new DownloadFileTaskCallBack() {
			public void onFileLengthGot(int size) {
			}

			public void onProgressUpdated(int progress) {
				updateFileDownloadProgress(packetId, progress);
			}

			public void onDownloadFileStarted() {
			}

			public void onDownloadFileCompleted() {
				updateFileDownloadCompleted(packetId);
				// Opening or playing happens on the Swing thread after the maps are cleared, so
				// the page no longer shows the progress line.
				SwingUtilities.invokeLater(() -> fileReady(m, file, audioAttrs));
			}

			public void onDownloadFileCancelled() {
				updateFileDownloadCancelled(packetId);
			}

			public void onDownloadFileFailed() {
				updateFileDownloadFailed(packetId);
			}

			public void onDownloadFileNotFound() {
				unregisterDownloadMap(packetId);
				unregisterDownloadUrlMap(packetId);
				ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
			}
		});
		registerDownloadMap(packetId, task);
		task.start();
	}

	private void fileReady(Message m, File file, ElementAttrMap audioAttrs) {
		// Marking the message played changes the page, so the render that follows starts a new
		// load. The play below then waits for that load through pendingPlay.
		if (audioAttrs != null && !m.isPlayed()) {
			// the page shows the played mark before the play request reads it
			ChatRoomManager.markMsgAsPlayed(UCChatClient.context, m);
			refreshMessage(m.getPacketId());
		}
		if (audioAttrs != null && fxPanel != null) {
			// Type 1 is my own voice message and 0 is a received one, matching the icon id prefix
			// built in buildHtml. The Swing view cannot play, so it opens the file instead.
			playAudioFile(audioAttrs, m, file, audioAttrs.get("audioInfoIconId").startsWith("myMess") ? 1 : 0);
		} else {
			openFile(file);
		}
	}

	// ---------------------------------------------------------------- ActionService / DeleteService

	@Override
	public Document getDocument() {
		return engine == null ? null : engine.getDocument();
	}

	@Override
	public Window getWindow() {
		return fxPanel == null || fxPanel.getScene() == null ? null : fxPanel.getScene().getWindow();
	}

	@Override
	public Component getParentPanel() {
		return this;
	}

	@Override
	public synchronized Message getMessageByPacketId(String packetId) {
		return messages.get(packetId);
	}

	@Override
	public synchronized boolean isMsgPlayCurrent(String packetId) {
		return audioPlayer != null && audioPlayer.isCurrentPlaying(packetId);
	}

	/**
	 * Stops what plays, then plays the audio file of message, animating its icon. The request
	 * reads the DOM on the FX thread, on the page shown: while a page loads, once it has loaded.
	 */
	@Override
	public void playAudioFile(final ElementAttrMap elementAttrMap, final Message message, final File audioFile, final int audioPlayType) {
		Platform.runLater(() -> {
			// Only the latest request is kept, so two quick plays during one load end in a single
			// play.
			pendingPlay = () -> play(elementAttrMap, message, audioFile, audioPlayType);
			// When the page is already loaded, the play runs now. Otherwise onPageLoaded runs it.
			if (engine.getLoadWorker().getState() == Worker.State.SUCCEEDED) {
				playPending();
			}
		});
	}

	private void play(ElementAttrMap elementAttrMap, Message message, File audioFile, int audioPlayType) {
		try {
			// Whatever is playing is stopped first, so only one request animates an icon at a
			// time.
			stopAudioFile();
			AudioPlayerRequest request = new AudioPlayerRequest(audioPlayType, message, audioFile, elementAttrMap, getDocument());
			synchronized (this) {
				audioPlayer = request;
			}
			// The animation starts at once and repeats every 300 ms. The same catch also logs
			// failures of the timer or of the request.
			playTimer.schedule(request.getPlayTimerTask(), 0, 300);
			request.play();
		} catch (Throwable t) {
			Log.e(MessageArea.class.getSimpleName(), "play failed: " + t.getMessage(), t);
		}
	}

	private void playPending() {
		// The runnable is cleared before it runs, so each pending play runs at most once.
		Runnable play = pendingPlay;
		pendingPlay = null;
		if (play != null) {
			play.run();
		}
	}

	@Override
	public synchronized void stopAudioFile() throws UCThreadException {
		if (audioPlayer != null) {
			audioPlayer.close();
			audioPlayer = null;
		}
	}

	@Override
	public void cleanMsgUI(String packetId) {
		synchronized (this) {
			// When the packet id is not shown, nothing changes and nothing is rendered.
			if (messages.remove(packetId) == null) {
				return;
			}
		}
		render();
	}

	@Override
	public void openFile(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				// Without desktop open support, or when the open fails, the user sees the file's
				// path instead.
				ToastUtil.showShort(file.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.e(MessageArea.class.getSimpleName(), "open failed: " + file, e);
			ToastUtil.showShort(file.getAbsolutePath());
		}
	}

	@Override
	public boolean hasDownloadTask(String packetId) {
		DownloadFileTask task = downloadMap.get(packetId);
		// A task that has finished but is still in the map does not count as running.
		return task != null && task.isAlive();
	}

	@Override
	public void registerDownloadMap(String packetId, DownloadFileTask downloadTask) {
		downloadMap.put(packetId, downloadTask);
	}

	@Override
	public void unregisterDownloadMap(String packetId) {
		downloadMap.remove(packetId);
	}

	@Override
	public boolean hasDownloadUrl(String actionState) {
		return downloadUrlMap.containsValue(actionState);
	}

	@Override
	public void registerDownloadUrlMap(String packetId, String actionState) {
		downloadUrlMap.put(packetId, actionState);
	}

	@Override
	public void unregisterDownloadUrlMap(String packetId) {
		downloadUrlMap.remove(packetId);
	}

	@Override
	public void updateFileDownloadProgress(String packetId, int progress) {
		setProgress(packetId, progress);
	}

	@Override
	public void updateFileDownloadCompleted(String packetId) {
		finishDownload(packetId);
	}

	@Override
	public void updateFileDownloadCancelled(String packetId) {
		finishDownload(packetId);
	}

	@Override
	public void updateFileDownloadFailed(String packetId) {
		finishDownload(packetId);
		ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
	}

	private void finishDownload(String packetId) {
		// Both maps and the progress are cleared before the render, so the status line and cancel
		// link go away.
		unregisterDownloadMap(packetId);
		unregisterDownloadUrlMap(packetId);
		progressMap.remove(packetId);
		render();
	}

	/**
	 * Stops playback and any download of this room.
	 */
	public void release() {
		try {
			stopAudioFile();
		} catch (UCThreadException e) {
			Log.e(MessageArea.class.getSimpleName(), e.getMessage(), e);
		}
		// Each running download is cancelled, and its callback then clears its entries.
		for (DownloadFileTask task : downloadMap.values()) {
			task.cancel();
		}
		// After cancel the timer takes no more tasks, so the room must not play again after
		// release.
		playTimer.cancel();
	}
}
