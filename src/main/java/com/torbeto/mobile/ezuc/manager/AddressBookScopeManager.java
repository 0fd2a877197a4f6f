package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Which employees the user's address book shows: "scopeType" 0 (or "wholeCompany" true, or
 * neither given) for everybody, else the employee ids of "scopeEmpIds", plus "extraEmpIds" (added
 * one by one through addExtraAddressBookByJids).
 */
public class AddressBookScopeManager {

	public static void changeScope(Context ctx, JSONObject scope) {
		if (scope == null) {
			return;
		}
		PreferencesUtil.setAddressBookScopeWholeCompany(ctx, scope.optBoolean("wholeCompany", scope.optInt("scopeType", 0) == 0));
		PreferencesUtil.setAddressBookScopeEmpList(ctx, ids(scope.optJSONArray("scopeEmpIds")));
		PreferencesUtil.setAddressBookExtraEmpList(ctx, ids(scope.optJSONArray("extraEmpIds")));
		PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_ADDRESSBOOK_SCOPE_SAVED_TIMESTAMP, System.currentTimeMillis());
		BroadcastUtil.sendContactListChangedEvent(ctx);
	}

	private static Set<Long> ids(JSONArray arr) {
		Set<Long> set = new HashSet<Long>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			set.add(arr.getLong(i));
		}
		return set;
	}
}
