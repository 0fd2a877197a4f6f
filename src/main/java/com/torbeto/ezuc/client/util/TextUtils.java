package com.torbeto.ezuc.client.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Text checks with the phone platform's names.
 */
public class TextUtils {

	/**
	 * True for null, "" and whitespace only.
	 */
	public static boolean isBlank(CharSequence str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(CharSequence str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(CharSequence str) {
		return StringUtils.isEmpty(str);
	}

	/**
	 * True when every character is a digit; true for "" too, as on the phone platform.
	 */
	public static boolean isDigitsOnly(CharSequence str) {
		return str.isEmpty() || StringUtils.isNumeric(str);
	}
}
