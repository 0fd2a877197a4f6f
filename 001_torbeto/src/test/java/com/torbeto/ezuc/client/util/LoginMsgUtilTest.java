package com.torbeto.ezuc.client.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class LoginMsgUtilTest {

	/**
	 * Every logout reason the code sends (WebAgent.logout callers, the login-failed codes and -1
	 * for "no reason") gets a text from the bundle, never the bare key.
	 */
	@Test
	void everyLogoutReasonHasAText() {
		int[] reasons = { 2001, 2002, 2003, 101, 102, 3, 4, 5, 8, 10, 20, 91, 3001, 3002, -1, 12345 };
		for (int reason : reasons) {
			String msg = LoginMsgUtil.getLoginMsg(reason);
			assertFalse(msg == null || msg.isBlank() || msg.startsWith("login_msg_") || msg.contains("%"),
					reason + " -> " + msg);
		}
	}
}
