package com.torbeto.mobile.ezuc.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.bean.SiteInfo;

/**
 * Small conversions shared by the agents and screens.
 */
public class CommonUtil {

	/**
	 * A duration as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String getDurationMilliSeconds(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0)
			return String.format("%d:%02d:%02d", h, m, s);
		return String.format("%02d:%02d", m, s);
	}

	/**
	 * A duration given in seconds, formatted as getDurationMilliSeconds does.
	 */
	public static String getDurationSeconds(long seconds) {
		return getDurationMilliSeconds(seconds * 1000);
	}

	/**
	 * "host:port" of the company server's HTTPS side, as the WebSocket address is chosen: the
	 * office host on port 8443 when in office, otherwise the external host and port. An IPv6
	 * address is put in brackets.
	 */
	public static String getHttpsIpPort(Context ctx) {
		String host;
		int port;
		if (PreferencesUtil.isInOffice(ctx)) {
			host = PreferencesUtil.getHost(ctx);
			port = 8443;
		} else {
			host = PreferencesUtil.getExternalHost(ctx);
			port = PreferencesUtil.getExternalPort(ctx);
		}
		if (host != null && InetAddressValidator.getInstance().isValidInet6Address(host))
			host = "[" + host + "]";
		return host + ":" + port;
	}

	/**
	 * The values as a JSON array text, e.g. ["a","b"].
	 */
	public static String getJSONArrayString(Collection<?> values) {
		return new JSONArray(values).toString();
	}

	/**
	 * The values joined with commas, e.g. "1,2,3".
	 */
	public static String longSetToString(Collection<Long> values) {
		return StringUtils.join(values, ",");
	}

	public static String strSetToString(Collection<String> values) {
		return StringUtils.join(values, ",");
	}

	/**
	 * The field key of every object in a JSON array text, as strings; null when the text is blank
	 * or no JSON array.
	 */
	public static String[] getJsonDataArray(String json, String key) {
		if (StringUtils.isBlank(json))
			return null;
		try {
			JSONArray arr = new JSONArray(json);
			String[] result = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++)
				result[i] = arr.getJSONObject(i).optString(key, null);
			return result;
		} catch (JSONException e) {
			Log.e(CommonUtil.class.getSimpleName(), "getJsonDataArray: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The PBX sites of a site-list JSON array text; null when the text is blank or no JSON array.
	 */
	public static SiteInfo[] getJsonDataArray(String json) {
		if (StringUtils.isBlank(json))
			return null;
		try {
			return new Gson().fromJson(json, SiteInfo[].class);
		} catch (JsonParseException e) {
			Log.e(CommonUtil.class.getSimpleName(), "getJsonDataArray: " + e.getMessage(), e);
			return null;
		}
	}
}
