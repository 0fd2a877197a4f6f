package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;

/**
 * Asks for the details of every stored bulletin that has none yet (bulletin.getBulletinInfo).
 */
public class SyncBulletinDetailsTask extends UCTask {

	public SyncBulletinDetailsTask(Context context) {
		super(context);
	}

	@Override
	protected void doTask() {
		for (Long id : UCDBBulletin.getNoDetailBulletinIds(context)) {
			WebAgent.getInstance().getBulletinInfo(id);
		}
	}
}
