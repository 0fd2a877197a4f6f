/*
 * Keeps two server JSON arrays in the preferences and reads one of them back.
 * updateLoginDeviceList and updateDeviceInfoList store the array's text, writing "[]" for a null
 * array. getLoginDeviceItemList parses the stored login-device text back into LoginDeviceItem
 * objects with Gson.
 */
package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.bean.LoginDeviceItem;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The devices logged in with the user's account (employee.getLoginDeviceList; LoginDeviceItem
 * fields) and the user's phone devices per site (employee.getDeviceInfosAllSite), both kept as
 * the server's JSON in the preferences.
 */
public class DeviceManager {

	public static void updateLoginDeviceList(Context ctx, JSONArray dataArray) {
		PreferencesUtil.putString(ctx, PreferencesUtil.LOGIN_DEVICES, dataArray == null ? "[]" : dataArray.toString());
	}

	public static List<LoginDeviceItem> getLoginDeviceItemList(Context ctx) {
		List<LoginDeviceItem> list = new ArrayList<LoginDeviceItem>();
		String json = PreferencesUtil.getString(ctx, PreferencesUtil.LOGIN_DEVICES, null);
		// When nothing has been stored yet, the result is an empty list, never null.
		if (json == null || json.isEmpty()) {
			return list;
		}
		try {
			JSONArray arr = new JSONArray(json);
			Gson gson = new Gson();
			for (int i = 0; i < arr.length(); i++) {
				list.add(gson.fromJson(arr.getJSONObject(i).toString(), LoginDeviceItem.class));
			}
		} catch (Exception e) {
			Log.e(DeviceManager.class.getSimpleName(), "bad login device list: " + json, e);
		}
		return list;
	}

	public static void updateDeviceInfoList(Context ctx, JSONArray dataArray) {
		PreferencesUtil.setDeviceInfo(ctx, dataArray == null ? "[]" : dataArray.toString());
	}
}
