package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.bean.SiteInfo;

/**
 * Phone number text.
 */
public class PhoneNoUtil {

	/**
	 * Keeps only what can be dialled: digits, "*", "#", and a "+" at the start. Null gives null.
	 */
	public static String cleanPhoneNo(String number) {
		if (number == null)
			return null;
		String trimmed = number.trim();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if ((c >= '0' && c <= '9') || c == '*' || c == '#' || (c == '+' && i == 0))
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The number as shown for a call through PBX site siteId: "number (site name)" when the
	 * user's site list names that site and lists more than one site, else the number alone.
	 */
	public static String getPhoneNumDisp(Context ctx, String siteId, String number) {
		SiteInfo[] sites = CommonUtil.getJsonDataArray(PreferencesUtil.getSipMyPbxSiteList(ctx));
		if (sites == null || sites.length < 2)
			return number;
		for (SiteInfo site : sites) {
			if (String.valueOf(site.getId()).equals(siteId) && site.getName() != null)
				return number + " (" + site.getName() + ")";
		}
		return number;
	}
}
