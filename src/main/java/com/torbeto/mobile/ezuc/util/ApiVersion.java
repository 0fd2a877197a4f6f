/*
 * Answers whether the platform API level saved in preferences is at least a given number. Each
 * isApiNLater wrapper passes its fixed threshold to isApiLater, which reads the stored level again
 * on every call, so nothing is cached here.
 */
package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.client.UCChatClient;

public class ApiVersion {
	public static boolean isApi1Later() {
		return isApiLater(1);
	}
	
	public static boolean isApi3Later() {
		return isApiLater(3);
	}
	
	public static boolean isApi4Later() {
		return isApiLater(4);
	}
	
	public static boolean isApi5Later() {
		return isApiLater(5);
	}

	public static boolean isApi7Later() {
		return isApiLater(7);
	}

	public static boolean isApi11Later() {
		return isApiLater(11);
	}

	public static boolean isApi14Later() {
		return isApiLater(14);
	}
	
	public static boolean isApi17Later() {
		return isApiLater(17);
	}
	
	public static boolean isApi20Later() {
		return isApiLater(20);
	}

	public static boolean isApi24Later() {
		return isApiLater(24);
	}
	
	public static boolean isApi25Later() {
		return isApiLater(25);
	}
	public static boolean isApi26Later() {
		return isApiLater(26);
	}
	
	public static boolean isApi27Later() {
		return isApiLater(27);
	}

	public static boolean isApi28Later() {
		return isApiLater(28);
	}

	public static boolean isApi29Later() {
		return isApiLater(29);
	}
	
	public static boolean isApi30Later() {
		return isApiLater(30);
	}
	
	public static boolean isApi31Later() {
		return isApiLater(31);
	}
	
	public static boolean isApi34Later() {
		return isApiLater(34);
	}
	
	/**
	 * The comparison is inclusive: with a stored level of 29, isApi29Later returns true and
	 * isApi30Later returns false. The read uses whatever context the static UCChatClient.context
	 * field holds at call time.
	 */
	public static boolean isApiLater(int versionToCheck) {
		final int apiVersion = PreferencesUtil.getApi(UCChatClient.context);
		if (apiVersion>=versionToCheck) {
			return true;
		}
		
		return false;
	}
}
