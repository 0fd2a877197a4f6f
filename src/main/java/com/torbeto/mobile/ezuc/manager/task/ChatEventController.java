package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.callback.WebConnectionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Orders live chat events and read/played/reader-count changes against the history sync that
 * follows every login. From loginResult (deactive) until the last history page (active) live
 * events and data changes are queued; a history event that equals a queued live event
 * (unqueueChatEvent) takes that event out, so it is not applied twice. active() hands every
 * queued item to WebConnectionListener.processChatEvent / processDataChangedEvent; while active
 * new items go the same way at once, in arrival order, on one worker thread.
 */
public class ChatEventController {
	private static ChatEventController instance;

	private WebConnectionListener listener;
	private boolean active = false;
	/** Items held while inactive: chat events and data-change events, in arrival order. */
	private final List<Object[]> pending = new ArrayList<Object[]>();
	private final LinkedBlockingQueue<Object[]> ready = new LinkedBlockingQueue<Object[]>();
	private static final Boolean CHAT = Boolean.TRUE;
	private static final Boolean DATA = Boolean.FALSE;

	private ChatEventController(WebConnectionListener listener) {
		this.listener = listener;
		Thread worker = new Thread(this::runReady, "ChatEventController");
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized ChatEventController getInstance(WebConnectionListener listener) {
		if (instance == null) {
			instance = new ChatEventController(listener);
		} else if (listener != null) {
			instance.listener = listener;
		}
		return instance;
	}

	public synchronized boolean isActive() {
		return active;
	}

	public synchronized void deactive() {
		active = false;
	}

	/**
	 * Releases every queued item, then lets new items through at once.
	 */
	public synchronized void active() {
		for (Object[] item : pending) {
			ready.offer(item);
		}
		pending.clear();
		active = true;
		notifyAll();
	}

	public synchronized void addChatEvent(JSONObject obj) {
		offer(new Object[] { CHAT, obj });
	}

	public synchronized void queueChatEvent(JSONObject obj) {
		pending.add(new Object[] { CHAT, obj });
	}

	/**
	 * Drops the queued live event that the history event obj repeats (same "id", or the same
	 * text when no id is given).
	 */
	public synchronized void unqueueChatEvent(JSONObject obj) {
		for (Iterator<Object[]> it = pending.iterator(); it.hasNext();) {
			Object[] item = it.next();
			if (item[0] == CHAT && sameEvent((JSONObject) item[1], obj)) {
				it.remove();
			}
		}
	}

	public synchronized void addDataChangedEvent(JSONObject obj) {
		offer(new Object[] { DATA, obj });
	}

	private void offer(Object[] item) {
		if (active) {
			ready.offer(item);
		} else {
			pending.add(item);
		}
	}

	static boolean sameEvent(JSONObject a, JSONObject b) {
		if (a.has("id") && b.has("id")) {
			return a.optLong("id") == b.optLong("id");
		}
		return a.similar(b);
	}

	private void runReady() {
		while (true) {
			try {
				Object[] item = ready.take();
				WebConnectionListener l;
				synchronized (this) {
					l = listener;
				}
				if (l == null) {
					continue;
				}
				if (item[0] == CHAT) {
					l.processChatEvent((JSONObject) item[1]);
				} else {
					l.processDataChangedEvent((JSONObject) item[1]);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Throwable t) {
				Log.e(ChatEventController.class.getSimpleName(), t.getLocalizedMessage(), t);
			}
		}
	}
}
