package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Fills a line's PhoneLineInfo with who is calling, from the BL info the PBX puts on an incoming
 * call (BL_CALLER_TYPE, BL_CALLER_EXT, BL_CALLER_SITE, BL_CALLER_DBID, BL_CALLER_NAME) or from a
 * server event that re-targets the line. A caller not known locally is named from the BL info
 * first and looked up on the server under a token; PhoneAgent.onContactLoaded renames the line
 * when the answer comes.
 */
public class IncomingDataHelper {

	/**
	 * Type 1. The employee is found by BL_CALLER_DBID in the local contacts; otherwise the server
	 * is asked for it.
	 */
	public static void prepareEmployeeInfo(Context ctx, PhoneLineInfo info, HashMap<String, Object> blInfoMap) {
		info.setType(1);
		info.setMeetme(false);
		info.setNumber(getString(blInfoMap, "BL_CALLER_EXT"));
		info.setSiteId(getLong(blInfoMap, "BL_CALLER_SITE"));
		info.setName1(getString(blInfoMap, "BL_CALLER_NAME"));
		info.setName2(null);

		Long empId = getLong(blInfoMap, "BL_CALLER_DBID");
		info.setEmpId(empId);
		if (empId == null) {
			return;
		}
		LiteContact contact = UCDBContact.getContactById(ctx, empId);
		if (contact != null) {
			info.setJid(contact.getJid());
			info.setName1(ContactManager.getNonEnglishName(contact));
			info.setName2(ContactManager.getFullEnglishName(contact));
		} else {
			String token = UUID.randomUUID().toString();
			info.setToken(token);
			HashSet<Long> ids = new HashSet<Long>();
			ids.add(empId);
			WebAgent.getInstance().queryEmployeeListByIds(token, ids);
		}
	}

	/**
	 * Type 2: a location (public phone) by its extension.
	 */
	public static void prepareLocationInfo(Context ctx, PhoneLineInfo info, HashMap<String, Object> blInfoMap) {
		info.setType(2);
		info.setMeetme(false);
		String ext = getString(blInfoMap, "BL_CALLER_EXT");
		info.setNumber(ext);
		info.setSiteId(getLong(blInfoMap, "BL_CALLER_SITE"));
		info.setName1(getString(blInfoMap, "BL_CALLER_NAME"));
		info.setName2(null);
		if (ext == null) {
			return;
		}
		for (LiteContact location : UCDBContact.getAllLocations(ctx)) {
			if (ext.equals(location.getExt())) {
				info.setJid(location.getJid());
				if (TextUtils.isBlank(info.getName1())) {
					info.setName1(ContactManager.getNonEnglishName(location));
				}
				break;
			}
		}
	}

	/**
	 * Type 8: an outside number. The number is BL_CALLER_EXT, or the user part of the SIP caller
	 * ("\"Name\" <sip:0223456789@pbx>" gives 0223456789); the name is BL_CALLER_NAME or the
	 * caller's display name. The inbound rule the PBX matched, when it sent one, is shown as the
	 * second line. The server is asked which employee owns the number.
	 */
	public static void prepareInboundInfo(Context ctx, PhoneLineInfo info, HashMap<String, Object> blInfoMap,
			String sipCaller, String ruleInfo, String rulePattern) {
		info.setType(8);
		info.setMeetme(false);
		info.setJid(null);
		info.setEmpId(null);

		String number = getString(blInfoMap, "BL_CALLER_EXT");
		if (TextUtils.isBlank(number)) {
			number = getCallerNumber(sipCaller);
		}
		info.setNumber(number);

		String name = getString(blInfoMap, "BL_CALLER_NAME");
		if (TextUtils.isBlank(name)) {
			name = PhoneAgent.getInstance().getCallerName(sipCaller);
		}
		info.setName1(TextUtils.isBlank(name) ? null : name);

		String rule = TextUtils.isNotBlank(ruleInfo) ? ruleInfo : null;
		if (rule != null && TextUtils.isNotBlank(rulePattern)) {
			rule = rule + " (" + rulePattern + ")";
		}
		info.setName2(rule);

		long siteId = PreferencesUtil.getSipUsePbxSite(ctx);
		info.setSiteId(siteId);
		if (TextUtils.isNotBlank(number)) {
			String token = UUID.randomUUID().toString();
			info.setToken(token);
			WebAgent.getInstance().matchEmployeeByIncomingPhoneNo(token, siteId, number);
		}
	}

	/**
	 * The line now talks to a meet-me room: type 4 for a chat-room conference, type 5 for a
	 * conference room. The number is the meet-me prefix plus the room number, which is how
	 * PhoneAgent finds the line again.
	 */
	public static void prepareInviteJoinConfInfo(Context ctx, PhoneLineInfo info, String roomId, String roomName,
			String roomNo, String chatRoomJid) {
		info.setMeetme(true);
		info.setEmpId(null);
		info.setContactId(null);
		info.setToken(null);
		if (TextUtils.isNotBlank(chatRoomJid)) {
			info.setType(4);
			info.setJid(chatRoomJid);
		} else {
			info.setType(5);
			info.setJid(roomId);
		}
		info.setNumber(OutboundPrefixManager.getMeetmePrefix(ctx) + roomNo);
		if (UCMobileConstants.THREE_WAY_CALLING_NAME.equalsIgnoreCase(roomName)) {
			info.setName1(I18NUtil.getString("call_type_three_way_calling"));
		} else if (UCMobileConstants.DYNAMIC_CONFERENCE_NAME.equalsIgnoreCase(roomName) || TextUtils.isBlank(roomName)) {
			info.setName1(I18NUtil.getString("chatroom_label"));
		} else {
			info.setName1(roomName);
		}
		info.setName2(null);
		Log.d(IncomingDataHelper.class.getSimpleName(), "invite join conf " + roomId + " " + info.getNumber());
	}

	/**
	 * "\"Front Desk\" <sip:100@pbx>" and "sip:100@pbx" both give "100"; null gives null.
	 */
	static String getCallerNumber(String sipCaller) {
		if (sipCaller == null) {
			return null;
		}
		String s = sipCaller;
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			s = gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
		}
		if (s.startsWith("sip:") || s.startsWith("sips:")) {
			s = s.substring(s.indexOf(':') + 1);
		}
		int at = s.indexOf('@');
		if (at >= 0) {
			s = s.substring(0, at);
		}
		s = s.trim();
		return s.isEmpty() ? null : s;
	}

	private static String getString(HashMap<String, Object> map, String key) {
		Object value = map.get(key);
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		return s.isEmpty() ? null : s;
	}

	private static Long getLong(HashMap<String, Object> map, String key) {
		String s = getString(map, key);
		if (s == null) {
			return null;
		}
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
