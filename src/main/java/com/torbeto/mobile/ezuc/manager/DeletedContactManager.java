package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;

/**
 * After a "JID_DELETED" push: asks for the jids deleted since the saved timestamp
 * (employee.getDeletedJidList, applied by LoadDeletedJidDataTask).
 */
public class DeletedContactManager {

	public static void getDeletedContact(Context ctx) {
		WebAgent.getInstance().queryDeletedJidList();
	}
}
