package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.connection.web.ActionObj;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Dialling out on the softphone. A number is first described as a PhoneLineInfo (a colleague or
 * location when it is one of their extensions, otherwise an outside number that goes out on a
 * trunk). An outside number is screened by the server first when
 * PreferencesUtil.isRemoteCheckOutboundNumber says so (phone.checkRecentCallRecords); its reply
 * comes back to doDialOut, or to the outbound filter dialog. Everything else is dialled at once.
 */
public class DialoutManager {

	/**
	 * The number typed on the keypad or in the phone bar. lineInfo may be null; it is then built
	 * from the number.
	 */
	public static void directDialNumberForPad(Context ctx, String number, PhoneLineInfo lineInfo) {
		String phoneNum = PhoneNoUtil.cleanPhoneNo(number);
		if (TextUtils.isBlank(phoneNum)) {
			return;
		}
		if (!isPhoneRegistered(ctx)) {
			return;
		}
		if (PhoneAgent.getInstance().isAvailableToCall() == PhoneAgent.LineAvailableType.NONE) {
			Log.w(DialoutManager.class.getSimpleName(), "no line available to dial " + phoneNum);
			ToastUtil.show(ctx, I18NUtil.getString("call_notice_no_line_available"), 10);
			return;
		}
		if (lineInfo == null) {
			lineInfo = prepareOutgoingInfo(ctx, phoneNum);
		}

		if (lineInfo.getType() == 8 && PreferencesUtil.isRemoteCheckOutboundNumber(ctx)) {
			Log.i(DialoutManager.class.getSimpleName(), "check outbound number " + phoneNum);
			WebAgent.getInstance().checkRecentCallRecords(phoneNum, lineInfo);
			return;
		}
		dial(ctx, phoneNum, lineInfo);
	}

	/**
	 * The number of an outside party (a call record, a customer): the default outbound prefix
	 * goes in front, as the PBX needs it to reach a trunk.
	 */
	public static void dialOtherContactNumberWithPrefix(Context ctx, String number) {
		if (TextUtils.isBlank(number)) {
			return;
		}
		String prefix = PreferencesUtil.getOutboundPrefix(ctx);
		String phoneNum = PhoneNoUtil.cleanPhoneNo(number);
		if (TextUtils.isNotBlank(prefix) && TextUtils.isNotBlank(phoneNum)) {
			phoneNum = prefix.trim() + phoneNum;
		}
		directDialNumberForPad(ctx, phoneNum, null);
	}

	/**
	 * Dials the number phone.checkRecentCallRecords was asked about: its echoed parameters carry
	 * phoneNum and the line info.
	 */
	public static void doDialOut(Context ctx, JSONObject paraObj) {
		String phoneNum = paraObj.optString("phoneNum", null);
		if (TextUtils.isBlank(phoneNum)) {
			return;
		}
		JSONObject infoObj = paraObj.optJSONObject(ActionObj.LINE_INFO);
		PhoneLineInfo lineInfo = infoObj != null ? PhoneLineInfo.fromJson(infoObj) : prepareOutgoingInfo(ctx, phoneNum);
		dial(ctx, phoneNum, lineInfo);
	}

	/**
	 * Without a registered phone (no voice licence, no account, engine down) nothing is dialled.
	 */
	private static boolean isPhoneRegistered(Context ctx) {
		if (PhoneAgent.isRegistered != PhoneAgent.STAT_REGISTERED) {
			Log.w(DialoutManager.class.getSimpleName(), "phone not registered, nothing dialled");
			ToastUtil.show(ctx, I18NUtil.getString("call_notice_phone_not_registered"), 10);
			return false;
		}
		return true;
	}

	private static void dial(Context ctx, String phoneNum, PhoneLineInfo lineInfo) {
		if (!isPhoneRegistered(ctx)) {
			return;
		}
		int line = PhoneAgent.getInstance().call(phoneNum, lineInfo);
		if (line < 0) {
			Log.w(DialoutManager.class.getSimpleName(), "all lines busy, " + phoneNum + " not dialled");
			ToastUtil.show(ctx, I18NUtil.getString("call_notice_no_line_available"), 10);
		}
	}

	/**
	 * An extension of a colleague or a location gives type 1 or 2 with its name. Any other number
	 * is an outside number (type 8) on a trunk; the server is asked which colleague it belongs
	 * to, and PhoneAgent.onContactLoaded renames the line with the answer.
	 */
	static PhoneLineInfo prepareOutgoingInfo(Context ctx, String phoneNum) {
		PhoneLineInfo info = new PhoneLineInfo();
		info.setIncomingCall(false);
		info.setNumber(phoneNum);
		long siteId = PreferencesUtil.getSipUsePbxSite(ctx);

		LiteContact contact = findByExt(UCDBContact.getAllEmployees(ctx), phoneNum);
		if (contact != null) {
			info.setType(1);
			info.setJid(contact.getJid());
			info.setEmpId(contact.getId());
			info.setSiteId(siteId);
			info.setName1(ContactManager.getNonEnglishName(contact));
			info.setName2(ContactManager.getFullEnglishName(contact));
			return info;
		}
		LiteContact location = findByExt(UCDBContact.getAllLocations(ctx), phoneNum);
		if (location != null) {
			info.setType(2);
			info.setJid(location.getJid());
			info.setSiteId(siteId);
			info.setName1(ContactManager.getNonEnglishName(location));
			return info;
		}

		info.setType(8);
		info.setTrunkOutbound(true);
		info.setSiteId(siteId);
		String token = UUID.randomUUID().toString();
		info.setToken(token);
		WebAgent.getInstance().matchEmployeeByOutgoingPhoneNo(token, siteId, phoneNum);
		return info;
	}

	private static LiteContact findByExt(Iterable<LiteContact> contacts, String phoneNum) {
		if (contacts == null) {
			return null;
		}
		for (LiteContact contact : contacts) {
			if (phoneNum.equals(contact.getExt())) {
				return contact;
			}
		}
		return null;
	}
}
