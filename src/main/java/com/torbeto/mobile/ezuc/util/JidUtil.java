package com.torbeto.mobile.ezuc.util;

import com.torbeto.mobile.ezuc.UCMobileConstants;

/**
 * Tells the kind of a jid by its form:
 * customer "__customer__..."; chat room "name@conference.domain"; meet-me conference room
 * "name@meetme.domain"; location "id@location.domain"; phone number "number@phonenumber";
 * external contact "id@externalcontact"; the system API user "API000001@domain"; any other
 * "name@domain" is an employee.
 */
public class JidUtil {

	public static final String CHAT_DOMAIN_PREFIX = "@conference.";
	public static final String CONF_DOMAIN_PREFIX = "@meetme.";
	public static final String API000001_USER = "API000001@";

	public static boolean isCustomerJid(String jid) {
		return jid != null && jid.startsWith(UCMobileConstants.SOCIAL_JID_PREFIX);
	}

	public static boolean isChatJid(String jid) {
		return jid != null && jid.contains(CHAT_DOMAIN_PREFIX);
	}

	public static boolean isConfJid(String jid) {
		return jid != null && jid.contains(CONF_DOMAIN_PREFIX);
	}

	/**
	 * A chat room or a conference room.
	 */
	public static boolean isChatConfJid(String jid) {
		return isChatJid(jid) || isConfJid(jid);
	}

	public static boolean isLocationJid(String jid) {
		return jid != null && jid.contains(UCMobileConstants.LOCATION_ID_PART);
	}

	public static boolean isPhoneNumberJid(String jid) {
		return jid != null && jid.endsWith(UCMobileConstants.PHONE_NUMBER_SUFFIX);
	}

	public static boolean isExternalContactJid(String jid) {
		return jid != null && jid.endsWith(UCMobileConstants.MY_CONTACT_SUFFIX);
	}

	public static boolean isAPI000001UserJid(String jid) {
		return jid != null && jid.toUpperCase().startsWith(API000001_USER);
	}

	public static boolean isEmployeeJid(String jid) {
		return jid != null && jid.indexOf('@') > 0 && !isCustomerJid(jid) && !isChatConfJid(jid)
				&& !isLocationJid(jid) && !isPhoneNumberJid(jid) && !isExternalContactJid(jid)
				&& !jid.endsWith(UCMobileConstants.MOBILE_CONTACT_SUFFIX) && !isAPI000001UserJid(jid);
	}

	/**
	 * The contact id of an external contact jid ("12@externalcontact" gives 12); null when the
	 * jid is not one.
	 */
	public static Long trimExternalContactId(String jid) {
		if (!isExternalContactJid(jid))
			return null;
		try {
			return Long.valueOf(jid.substring(0, jid.length() - UCMobileConstants.MY_CONTACT_SUFFIX.length()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
