package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Dials a chat room's conference (meet-me) room. The room's number is known locally once the
 * server has given the chat room a conference room; otherwise conferenceRoom.findDynamicConfRoom
 * asks for one, and the FIND_DYNC_CONF_ROOM event that follows its reply triggers the dial. A
 * helper dials at most once; destroy stops a wait that is still running.
 */
public class MultiDialDirectHelper {
	private static final String EVENT_ROOM_FOUND = "ezuc.intent.action.event.FIND_DYNC_CONF_ROOM";

	private final Context context;
	private final String roomJid;
	private final PhoneLineInfo lineInfo;
	private BroadcastReceiver receiver;
	private boolean done = false;

	public MultiDialDirectHelper(Context context, String roomJid, PhoneLineInfo lineInfo) {
		this.context = context;
		this.roomJid = roomJid;
		this.lineInfo = lineInfo;
	}

	public void doDial() {
		if (dialIfRoomKnown()) {
			return;
		}
		synchronized (this) {
			if (done) {
				return;
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					dialIfRoomKnown();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(EVENT_ROOM_FOUND);
			context.registerReceiver(receiver, filter);
		}
		WebAgent.getInstance().findDyncConfRoom(PreferencesUtil.getSipUsePbxSite(context), roomJid, lineInfo.getName1());
	}

	public void destroy() {
		synchronized (this) {
			done = true;
			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		}
	}

	private boolean dialIfRoomKnown() {
		LiteConferenceRoom room = UCDBConf.getConfRoomByChatRoomId(context, roomJid);
		if (room == null || TextUtils.isBlank(room.getRoomNo())) {
			return false;
		}
		synchronized (this) {
			if (done) {
				return true;
			}
		}
		destroy();

		String number = OutboundPrefixManager.getMeetmePrefix(context) + room.getRoomNo();
		lineInfo.setType(4);
		lineInfo.setJid(roomJid);
		lineInfo.setNumber(number);
		lineInfo.setMeetme(true);
		if (TextUtils.isBlank(lineInfo.getName1())) {
			lineInfo.setName1(room.getName());
		}
		Log.i(MultiDialDirectHelper.class.getSimpleName(), "dial chat room " + roomJid + " at " + number);
		PhoneAgent.getInstance().callChatRoomDir(number, lineInfo);
		return true;
	}
}
