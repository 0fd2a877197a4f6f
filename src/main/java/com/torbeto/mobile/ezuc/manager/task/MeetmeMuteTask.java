package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import org.json.JSONObject;

/**
 * Applies a meetMeMute push ({meetMe: room id, userNo, name, jid, empId, muted}) to the room's
 * user list and announces it.
 */
public class MeetmeMuteTask extends UCTask {
	private final JSONObject dataObj;

	public MeetmeMuteTask(Context context, JSONObject dataObj) {
		super(context);
		this.dataObj = dataObj;
	}

	@Override
	protected void doTask() {
		Long roomId = MeetmeManager.applyUserEvent(dataObj, "mute");
		if (roomId != null) {
			if (dataObj.optBoolean("muted", dataObj.optBoolean("mute", true))) {
				BroadcastUtil.sendMeetmeMuteEvent(context, roomId);
			} else {
				BroadcastUtil.sendMeetmeUnmuteEvent(context, roomId);
			}
			BroadcastUtil.sendMeetmeUserListChangedEvent(context, roomId);
		}
	}
}
