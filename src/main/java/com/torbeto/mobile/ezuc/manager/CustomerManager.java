package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;

import org.json.JSONObject;

/**
 * Server pushes about social-media customers ("CUSTOMER" data change): the changed customers are
 * fetched again (customer.getCustomerInfo, applied by getCustomerInfoResult); "DEL" asks for the
 * whole known list again.
 */
public class CustomerManager {

	public static void onCustomerDataChange(Context ctx, JSONObject dataObj) {
		String reason = dataObj.optString("reason");
		String ids = dataObj.optString("ids");
		if ("DEL".equals(reason) || ids.isEmpty()) {
			WebAgent.getInstance().getCustomerInfoList();
			return;
		}
		for (String account : ContactManager.splitIds(ids)) {
			WebAgent.getInstance().getCustomerInfo(account);
		}
	}
}
