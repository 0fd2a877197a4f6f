package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.manager.ChatEventManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Asks for the next page of the chat history: the events after the last history event applied
 * (ChatEventManager), or after the last chat event id when no page was applied yet.
 */
public class GetOldChatHistoryPageEventIdTask extends UCTask {

	public GetOldChatHistoryPageEventIdTask(Context context) {
		super(context);
	}

	@Override
	protected void doTask() {
		long last = ChatEventManager.getLastHistoryEventId();
		WebAgent.getInstance().getOldChatEventByEventId(last > 0 ? last : PreferencesUtil.getLastChatEventId(context));
	}
}
