package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies phone-status lists and pushes and the unread chat-event list on one worker thread, in
 * arrival order, so a burst of status pushes does not hold up the connection thread. Types:
 * 4 employee phone-status list [{id, status}], 5 EMP_PHONE_STATUS push (ids = employee ids,
 * reason = status), 6 unread chat-event id list [id,...], 7 location phone-status list
 * [{jid, status}], 8 LOC_PHONE_STATUS push (ids = location jids, reason = status).
 */
public class EventController {
	public static final int TYPE_EMP_PHONE_STATUS_LIST = 4;
	public static final int TYPE_EMP_PHONE_STATUS = 5;
	public static final int TYPE_UNREAD_CHAT_EVENT_LIST = 6;
	public static final int TYPE_LOC_PHONE_STATUS_LIST = 7;
	public static final int TYPE_LOC_PHONE_STATUS = 8;

	private static EventController instance;
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private final Thread worker;

	private EventController() {
		worker = new Thread(this::runEvents, "EventController");
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized EventController getInstance() {
		if (instance == null) {
			instance = new EventController();
		}
		return instance;
	}

	public void addEvent(Context context, Object data, int type) {
		if (data != null) {
			events.offer(new Object[] { context, data, type });
		}
	}

	/**
	 * Drops the waiting events and ends the worker; the next getInstance starts a new one.
	 */
	public void terminate() {
		synchronized (EventController.class) {
			if (instance == this) {
				instance = null;
			}
		}
		events.clear();
		worker.interrupt();
	}

	private void runEvents() {
		while (true) {
			try {
				Object[] e = events.take();
				handle((Context) e[0], e[1], (Integer) e[2]);
			} catch (InterruptedException ie) {
				return;
			} catch (Throwable t) {
				Log.e(EventController.class.getSimpleName(), t.getLocalizedMessage(), t);
			}
		}
	}

	void handle(Context context, Object data, int type) {
		switch (type) {
		case TYPE_EMP_PHONE_STATUS_LIST: {
			JSONArray arr = (JSONArray) data;
			ArrayList<String> changed = new ArrayList<String>();
			ContactManager.clearPhoneEmpStatusCache();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				String id = String.valueOf(o.get("id"));
				ContactManager.setPhoneEmpStatus(id, o.optString("status", null));
				changed.add(id);
			}
			BroadcastUtil.sendEmpPhoneStatusChangedEvent(context, changed);
			break;
		}
		case TYPE_EMP_PHONE_STATUS: {
			JSONObject o = (JSONObject) data;
			ArrayList<String> changed = new ArrayList<String>();
			for (String id : o.getString("ids").split(",")) {
				if (!id.trim().isEmpty()) {
					ContactManager.setPhoneEmpStatus(id.trim(), o.getString("reason"));
					changed.add(id.trim());
				}
			}
			BroadcastUtil.sendEmpPhoneStatusChangedEvent(context, changed);
			break;
		}
		case TYPE_LOC_PHONE_STATUS_LIST: {
			JSONArray arr = (JSONArray) data;
			ArrayList<String> changed = new ArrayList<String>();
			ContactManager.clearPhoneLocStatusCache();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				String jid = o.getString("jid");
				ContactManager.setPhoneLocStatus(jid, o.optString("status", null));
				changed.add(jid);
			}
			BroadcastUtil.sendLocPhoneStatusChangedEvent(context, changed);
			break;
		}
		case TYPE_LOC_PHONE_STATUS: {
			JSONObject o = (JSONObject) data;
			ArrayList<String> changed = new ArrayList<String>();
			for (String jid : o.getString("ids").split(",")) {
				if (!jid.trim().isEmpty()) {
					ContactManager.setPhoneLocStatus(jid.trim(), o.getString("reason"));
					changed.add(jid.trim());
				}
			}
			BroadcastUtil.sendLocPhoneStatusChangedEvent(context, changed);
			break;
		}
		case TYPE_UNREAD_CHAT_EVENT_LIST: {
			// The server's list is the whole set of this user's unread events: every other
			// received message is read.
			JSONArray arr = (JSONArray) data;
			Set<Long> unread = new HashSet<Long>();
			for (int i = 0; i < arr.length(); i++) {
				unread.add(arr.getLong(i));
			}
			UCDBMessage.markReceivedMsgReadExcept(context, unread);
			BroadcastUtil.sendMsgChangedEvent(context);
			BroadcastUtil.sendContactHistoryChangedEvent(context);
			BroadcastUtil.sendStatusBarUpdateEvent(context);
			break;
		}
		default:
			Log.w(EventController.class.getSimpleName(), "unknown event type " + type);
		}
	}
}
