/*
 * Walks the jid array in order: conference-room jids go through ChatRoomManager.selfLeaveConfRoom,
 * every other jid is deleted from the contact table. Afterwards it stores the server timestamp
 * when one was given, and it always sends the contact-list-changed broadcast.
 */
package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import org.json.JSONArray;

/**
 * Applies employee.getDeletedJidList: deleted employees and locations leave the address book,
 * deleted chat rooms leave the chats. The server time is saved for the next request.
 */
public class LoadDeletedJidDataTask extends UCTask {
	private final JSONArray jids;
	private final Long returnTimeStamp;

	public LoadDeletedJidDataTask(Context context, JSONArray jids, Long returnTimeStamp) {
		super(context);
		this.jids = jids;
		this.returnTimeStamp = returnTimeStamp;
	}

	@Override
	protected void doTask() {
		// A null array skips the loop, but the broadcast below still goes out.
		for (int i = 0; jids != null && i < jids.length(); i++) {
			// Null or JSON-null entries come back as null and are skipped.
			String jid = jids.optString(i, null);
			if (jid == null) {
				continue;
			}
			if (JidUtil.isChatConfJid(jid)) {
				ChatRoomManager.selfLeaveConfRoom(context, jid, false);
			} else {
				UCDBContact.deleteContact(context, jid);
			}
		}
		// A null timestamp leaves the previously saved value unchanged.
		if (returnTimeStamp != null) {
			PreferencesUtil.setTimeStamp(context, PreferencesUtil.KEY_GET_DELETED_JID_LIST_TIMESTAMP, returnTimeStamp);
		}
		BroadcastUtil.sendContactListChangedEvent(context);
	}
}
