package com.torbeto.mobile.ezuc.manager.task;

/**
 * Fetches employees missing from the local store (ContactManager.updateEmployeeInfo and chat events from unknown senders), one request at a time.
 * Suspended while the connection is down (ConnectionAgent), stopped at exit (MainPanel).
 */
public class FetchEmpTaskController extends TaskQueueController {
	private static FetchEmpTaskController instance;

	private FetchEmpTaskController() {
		super("FetchEmpTaskController");
	}

	public static synchronized FetchEmpTaskController getInstance() {
		if (instance == null) {
			instance = new FetchEmpTaskController();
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
