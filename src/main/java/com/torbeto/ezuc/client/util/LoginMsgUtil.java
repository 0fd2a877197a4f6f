/*
 * Turns the numeric reason of a logout or failed login into the translated message for the login
 * panel, looking each text up by key through I18NUtil and keeping no state.
 */
package com.torbeto.ezuc.client.util;

import com.torbeto.ezuc.client.resource.I18NUtil;

/**
 * The text shown on the login panel for the reason a session ended or a login failed (the
 * LOGOUTREASON the logout and login-failed events carry).
 */
public class LoginMsgUtil {

	private LoginMsgUtil() {
	}

	/**
	 * Every code not listed, including 0 and negative values, falls to the generic failure text,
	 * so a new server reason still shows a message.
	 */
	public static String getLoginMsg(int reason) {
		switch (reason) {
		case 2001:
			return I18NUtil.getString("login_msg_logout");
		case 2002:
			return I18NUtil.getString("login_msg_exit");
		case 2003:
			return I18NUtil.getString("login_msg_logout_clean");
		case 101:
			return I18NUtil.getString("login_msg_force_logout");
		case 102:
			return I18NUtil.getString("login_msg_force_logout_by_admin");
		case 3:
			return I18NUtil.getString("login_msg_account_disabled");
		case 4:
			return I18NUtil.getString("login_msg_account_locked");
		case 20:
			return I18NUtil.getString("login_msg_login_account_changed");
		case 3001:
			return I18NUtil.getString("login_msg_account_deleted");
		case 3002:
			return I18NUtil.getString("login_msg_password_changed");
		case 5:
			return I18NUtil.getString("login_msg_password_expired");
		case 8:
			return I18NUtil.getString("login_msg_license_lack");
		case 10:
			return I18NUtil.getString("login_msg_license_ng");
		case 91:
			// Here the translated text is a format pattern, filled with the application name as
			// its only argument.
			return String.format(I18NUtil.getString("login_msg_server_version_too_low"), I18NUtil.getAppName());
		default:
			return I18NUtil.getString("login_msg_failed");
		}
	}
}
