package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import org.json.JSONObject;

/**
 * Applies a meetMeLeave push ({meetMe: room id, userNo, name, jid, empId}) to the room's
 * user list and announces it.
 */
public class MeetmeLeaveTask extends UCTask {
	private final JSONObject dataObj;

	public MeetmeLeaveTask(Context context, JSONObject dataObj) {
		super(context);
		this.dataObj = dataObj;
	}

	@Override
	protected void doTask() {
		Long roomId = MeetmeManager.applyUserEvent(dataObj, "leave");
		if (roomId != null) {
			BroadcastUtil.sendMeetmeUserListChangedEvent(context, roomId);
		}
	}
}
