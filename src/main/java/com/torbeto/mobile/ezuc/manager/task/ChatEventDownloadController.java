package com.torbeto.mobile.ezuc.manager.task;

/**
 * Downloads the files of received chat events (thumbnails, voice messages) in the background, one at a time.
 * Suspended while the connection is down (ConnectionAgent), stopped at exit (MainPanel).
 */
public class ChatEventDownloadController extends TaskQueueController {
	private static ChatEventDownloadController instance;

	private ChatEventDownloadController() {
		super("ChatEventDownloadController");
	}

	public static synchronized ChatEventDownloadController getInstance() {
		if (instance == null) {
			instance = new ChatEventDownloadController();
		}
		return instance;
	}

	public static void suspendInstance(boolean suspend) {
		getInstance().setSuspended(suspend);
	}

	public static synchronized void stopInstance() {
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}
}
