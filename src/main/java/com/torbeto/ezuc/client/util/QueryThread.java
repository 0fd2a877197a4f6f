package com.torbeto.ezuc.client.util;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * A background thread that runs a query on request: once when it starts, then after each
 * requestRefreshFast(). Requests that arrive while one is waiting or running are merged into
 * one more run, so a burst of events costs at most two queries. The context is the app's
 * context the callers hold; the query itself reaches what it needs.
 */
public class QueryThread extends Thread {
	/** Delay that gathers a burst of requests into one run. */
	private static final long FAST_DELAY_MILLIS = 200;

	public interface QueryListener {
		void performAction();
	}

	private final QueryListener listener;
	private final Object lock = new Object();
	private boolean requested = true;

	public QueryThread(Context context, String name, QueryListener listener) {
		super(name);
		this.listener = listener;
		setDaemon(true);
	}

	/** Asks for one more run of the query soon. */
	public void requestRefreshFast() {
		synchronized (lock) {
			requested = true;
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				synchronized (lock) {
					while (!requested) {
						lock.wait();
					}
				}
				Thread.sleep(FAST_DELAY_MILLIS);
				synchronized (lock) {
					requested = false;
				}
				listener.performAction();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				Log.e(QueryThread.class.getSimpleName(), getName() + ": " + e.getMessage(), e);
			}
		}
	}
}
