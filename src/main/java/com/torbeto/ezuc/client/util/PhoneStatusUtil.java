package com.torbeto.ezuc.client.util;

import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.Color;

/**
 * Text and colour of a colleague's or location's phone presence as the server reports it
 * (EMP_PHONE_STATUS / LOC_PHONE_STATUS): IDLE, RINGING, BUSY (INCALL), DND, OFFLINE. An unknown
 * or missing status has no text and is grey.
 */
public class PhoneStatusUtil {
	private static final Color COLOR_IDLE = new Color(0x2E, 0x9E, 0x44);
	private static final Color COLOR_RINGING = new Color(0xE6, 0x8A, 0x00);
	private static final Color COLOR_BUSY = new Color(0xD9, 0x30, 0x25);
	private static final Color COLOR_OFFLINE = Color.GRAY;

	public static String getPhoneStatusText(String status) {
		String key = getKey(status);
		return key == null ? "" : I18NUtil.getString(key);
	}

	public static Color getPhoneStatusColor(String status) {
		String key = getKey(status);
		if ("phone_status_idle".equals(key)) {
			return COLOR_IDLE;
		} else if ("phone_status_ringing".equals(key)) {
			return COLOR_RINGING;
		} else if ("phone_status_busy".equals(key) || "phone_status_dnd".equals(key)) {
			return COLOR_BUSY;
		}
		return COLOR_OFFLINE;
	}

	private static String getKey(String status) {
		if (status == null) {
			return null;
		}
		switch (status.trim().toUpperCase()) {
		case "IDLE":
			return "phone_status_idle";
		case "RINGING":
			return "phone_status_ringing";
		case "BUSY":
		case "INCALL":
			return "phone_status_busy";
		case "DND":
			return "phone_status_dnd";
		case "OFFLINE":
			return "phone_status_offline";
		default:
			return null;
		}
	}
}
