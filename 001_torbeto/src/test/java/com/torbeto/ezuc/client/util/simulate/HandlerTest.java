package com.torbeto.ezuc.client.util.simulate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HandlerTest {

	@Test
	void runsByDelayAndDropsRemovedCallbacks() throws Exception {
		List<String> order = new CopyOnWriteArrayList<String>();
		CountDownLatch done = new CountDownLatch(1);
		Handler handler = new Handler("HandlerTest") {
			@Override
			public void handleMessage(Message msg) {
				order.add("msg" + msg.what + ":" + msg.getData().getInt("line", 0));
				done.countDown();
			}
		};
		Runnable removed = () -> order.add("removed");
		handler.postDelayed(() -> order.add("late"), 150);
		handler.postDelayed(removed, 50);
		handler.postDelayed(removed, 60);
		handler.postDelayed(() -> order.add("first:" + Thread.currentThread().getName()), 0);
		handler.postDelayed(() -> order.add("middle"), 80);
		handler.removeCallbacks(removed);
		Message msg = Message.obtain(handler, 7);
		Bundle data = new Bundle();
		data.putInt("line", 2);
		msg.setData(data);
		handler.sendMessageDelayed(msg, 250);

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("first:HandlerTest", "middle", "late", "msg7:2"), order);
	}
}
