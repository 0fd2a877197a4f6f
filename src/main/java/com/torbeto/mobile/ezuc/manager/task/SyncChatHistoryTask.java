package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Imports the chat history of the last daysAgo days: employee.calculateOldestChatEventId gives
 * the id to page forward from (getCalculateOldestChatEventId), the pages arrive in
 * receiveOldChatEventByEventId, and its last page turns ChatEventController active. The task
 * waits for that (at most WAIT_MS), then marks the old-event sync done and sends the download-end
 * event, which closes the progress display.
 */
public class SyncChatHistoryTask extends UCTask {
	static long WAIT_MS = 30 * 60 * 1000L;
	private final long daysAgo;

	public SyncChatHistoryTask(Context context, long daysAgo) {
		super(context);
		this.daysAgo = daysAgo;
	}

	@Override
	protected void doTask() throws InterruptedException {
		ChatEventController controller = ChatEventController.getInstance(null);
		controller.deactive();
		WebAgent.getInstance().calculateOldestChatEventId(daysAgo);
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!controller.isActive() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		if (!controller.isActive()) {
			Log.w(SyncChatHistoryTask.class.getSimpleName(), "history import did not finish in time");
			controller.active();
		}
		PreferencesUtil.setSyncOldChatEventDone(context, true);
		PreferencesUtil.setSyncDataFlag(context, false);
		BroadcastUtil.sendDataDownloadEndEvent(context);
	}
}
