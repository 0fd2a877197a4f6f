package com.torbeto.ezuc.client.util.simulate;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Runs posted runnables and sent messages, after their delay, one at a time on a background
 * thread of its own that bears the handler's name. Entries due at the same time run in the order
 * they were posted. Messages go to handleMessage.
 */
public class Handler {

	private static class Entry implements Comparable<Entry> {
		final long when;
		final long seq;
		final Runnable callback;
		final Message message;

		Entry(long when, long seq, Runnable callback, Message message) {
			this.when = when;
			this.seq = seq;
			this.callback = callback;
			this.message = message;
		}

		@Override
		public int compareTo(Entry o) {
			int c = Long.compare(when, o.when);
			return c != 0 ? c : Long.compare(seq, o.seq);
		}
	}

	private final String name;
	private final PriorityQueue<Entry> queue = new PriorityQueue<Entry>();
	private long seq;

	public Handler(String name) {
		this.name = name;
		Thread thread = new Thread(this::loop, name);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Subclasses override this to receive sent messages.
	 */
	public void handleMessage(Message msg) {
	}

	public boolean postDelayed(Runnable r, long delayMillis) {
		return enqueue(r, null, delayMillis);
	}

	/**
	 * Drops every pending post of this runnable; a run already started is not stopped.
	 */
	public void removeCallbacks(Runnable r) {
		synchronized (queue) {
			for (Iterator<Entry> it = queue.iterator(); it.hasNext();) {
				if (it.next().callback == r)
					it.remove();
			}
		}
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return sendMessageDelayed(Message.obtain(this, what), delayMillis);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		msg.target = this;
		return enqueue(null, msg, delayMillis);
	}

	private boolean enqueue(Runnable r, Message msg, long delayMillis) {
		long when = now() + Math.max(0, delayMillis);
		synchronized (queue) {
			queue.add(new Entry(when, seq++, r, msg));
			queue.notifyAll();
		}
		return true;
	}

	private static long now() {
		return System.nanoTime() / 1_000_000L;
	}

	private void loop() {
		while (true) {
			Entry entry;
			try {
				entry = next();
			} catch (InterruptedException e) {
				return;
			}
			try {
				if (entry.callback != null)
					entry.callback.run();
				else
					handleMessage(entry.message);
			} catch (Throwable t) {
				Log.e(Handler.class.getSimpleName(), name + " task failed", t);
			}
		}
	}

	private Entry next() throws InterruptedException {
		synchronized (queue) {
			while (true) {
				Entry head = queue.peek();
				if (head == null) {
					queue.wait();
					continue;
				}
				long wait = head.when - now();
				if (wait <= 0)
					return queue.poll();
				queue.wait(wait);
			}
		}
	}
}
