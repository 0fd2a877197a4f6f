package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;

/**
 * Base of the long-lived agents. The constructor registers the subclass's receiver for its filter
 * when both are given (WebAgent gives neither), and onAgentDestroy unregisters it again.
 * createReceiver and createIntentFilter run inside this constructor, before the subclass's own
 * fields are set, so they may only build objects that read those fields later.
 */
public abstract class BaseAgent {

	protected Context context;
	private BroadcastReceiver receiver = null;

	public BaseAgent(Context ctx) {
		this.context = ctx;
		BroadcastReceiver newReceiver = createReceiver();
		IntentFilter filter = createIntentFilter();
		if (newReceiver != null && filter != null) {
			context.registerReceiver(newReceiver, filter);
			receiver = newReceiver;
		}
	}

	public abstract BroadcastReceiver createReceiver();

	public abstract IntentFilter createIntentFilter();

	public void onAgentDestroy() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
