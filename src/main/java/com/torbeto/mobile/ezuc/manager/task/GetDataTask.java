package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * The data sync after every login. It asks for the address book (departments, employees by page,
 * deleted jids, locations, groups, my contacts and what was deleted since the saved timestamps),
 * conference rooms, voice messages and recordings, phone states, muted rooms, bulletins, message
 * channels, fax documents and known customers. Each reply is applied by its WebConnectionListener
 * handler, which also asks for the following pages. The chat history comes last: on the first
 * sync chat.getChatEventBeginTime starts the import (getChatEventBeginTime decides how many days),
 * on later logins the events after the newest stored one are fetched. The history's last page
 * ends in the data-ready broadcasts (receiveOldChatEventByEventId).
 */
public class GetDataTask extends UCTask {

	public GetDataTask(Context context) {
		super(context);
	}

	@Override
	protected void doTask() {
		WebAgent agent = WebAgent.getInstance();
		Log.i(GetDataTask.class.getSimpleName(), "data sync start");
		agent.getAllDepartmentList();
		long empTimestamp = PreferencesUtil.getTimeStamp(context, PreferencesUtil.KEY_GET_EMPLOYEE_LIST_TIMESTAMP);
		agent.getDirtyEmployeeListByPage(empTimestamp, 0);
		agent.queryDeletedJidList();
		agent.queryLocation();
		agent.queryGroupList();
		agent.queryExternalContactList();
		agent.getDeletedGroupList();
		agent.getDeletedContactList();
		agent.queryMeetMeList();
		agent.listVoiceAndRecord();
		agent.queryPhoneEmpStatusList();
		agent.queryPhoneLocStatusList();
		agent.getDisableChatRoomNoticeList();
		agent.getPublishBulletinList();
		agent.getApiUserList();
		if (PreferencesUtil.isFaxEnabled(context)) {
			agent.getFaxDocList();
		}
		agent.getCustomerInfoList();

		if (!PreferencesUtil.isSyncOldChatEventDone(context)) {
			agent.getChatEventBeginTime();
		} else {
			agent.getOldChatEventByEventId(PreferencesUtil.getLastChatEventId(context));
		}
	}
}
