package com.torbeto.mobile.ezuc.manager.task;

/**
 * Downloads employee, contact, customer and message-channel photos (ContactManager.refreshPhotoList, MessageChannelManager.refreshPhotoList) one at a time.
 * Suspended while the connection is down (ConnectionAgent), stopped at exit (MainPanel).
 */
public class PhotoTaskController extends TaskQueueController {
	private static PhotoTaskController instance;

	private PhotoTaskController() {
		super("PhotoTaskController");
	}

	public static synchronized PhotoTaskController getInstance() {
		if (instance == null) {
			instance = new PhotoTaskController();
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
