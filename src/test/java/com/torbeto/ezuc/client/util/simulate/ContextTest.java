/*
 * Checks how Context delivers broadcasts. A receiver runs later on the event thread, and only for
 * actions in its filter. A throwing receiver does not stop delivery to the others, and a receiver
 * unregistered before delivery gets nothing. Registering a null receiver with a null filter must
 * not throw.
 */
package com.torbeto.ezuc.client.util.simulate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torbeto.mobile.ezuc.util.BroadcastUtil;

class ContextTest {

	@Test
	void deliversLaterOnTheEventThreadByExactActionPastAThrowingReceiverWhileRegistered() throws Exception {
		Context ctx = new Context();
		List<String> got = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.AI_SUBTITLE_CHANGED");
		BroadcastReceiver failing = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				throw new IllegalStateException("receiver fault");
			}
		};
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				assertTrue(EventQueue.isDispatchThread());
				got.add(intent.getAction() + "/" + intent.getStringExtra("msgId"));
			}
		};
		ctx.registerReceiver(failing, filter);
		ctx.registerReceiver(receiver, filter);
		ctx.registerReceiver(null, null);

		// Both sends happen inside one event-thread task, and nothing has arrived when the task
		// ends, so delivery is queued rather than run during the send; the mask broadcast's action
		// is not in the filter.
		EventQueue.invokeAndWait(() -> {
			BroadcastUtil.sendAiSubtitleChanged(ctx, "m1");
			BroadcastUtil.sendMaskChangedEvent(ctx);
			assertEquals(List.of(), got);
		});
		// m2 is sent and the receiver is unregistered in the same task, before the queued delivery
		// can run, so m2 must never arrive.
		EventQueue.invokeAndWait(() -> {
			BroadcastUtil.sendAiSubtitleChanged(ctx, "m2");
			ctx.unregisterReceiver(receiver);
		});
		// An empty task queued last runs after the deliveries queued before it, so the check below
		// sees them all.
		EventQueue.invokeAndWait(() -> {
		});

		// m1 reaches the receiver although another receiver registered for the same action throws
		// on it.
		assertEquals(List.of("ezuc.intent.action.event.AI_SUBTITLE_CHANGED/m1"), got);
	}
}
