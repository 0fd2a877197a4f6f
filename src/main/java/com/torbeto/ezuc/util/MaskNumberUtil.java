package com.torbeto.ezuc.util;

/**
 * Masks phone numbers shown to agents.
 */
public class MaskNumberUtil {

	/** Numbers this short are extensions and stay unmasked under the legacy rule. */
	public static final int LEGACY_UNMASKED_MAX_LENGTH = 4;

	/**
	 * The rule used when the server sent no mask options: extensions (up to 4 characters) are not
	 * masked; longer numbers keep 2 leading and 4 trailing characters with at least 40% masked
	 * by "*", the defaults of the server's options.
	 */
	public static MaskOptions legacyRuleOptions(String number) {
		if (number == null || number.length() <= LEGACY_UNMASKED_MAX_LENGTH)
			return new MaskOptions(LEGACY_UNMASKED_MAX_LENGTH, 0, 0, '*');
		return new MaskOptions(2, 4, 0.4, '*');
	}

	/**
	 * Replaces the middle of the number by the mask character. When keeping preferPrefix and
	 * preferSuffix characters would mask less than minMaskedRatio of the number, the longer kept
	 * end (the suffix on a tie) gives up characters until enough are masked. Null or "" is
	 * returned unchanged.
	 */
	public static String convert(String number, MaskOptions options) {
		if (number == null || number.isEmpty())
			return number;
		int len = number.length();
		int prefix = Math.max(0, Math.min(options.getPreferPrefix(), len));
		int suffix = Math.max(0, Math.min(options.getPreferSuffix(), len - prefix));
		int minMasked = (int) Math.ceil(len * options.getMinMaskedRatio());
		while (len - prefix - suffix < minMasked && prefix + suffix > 0) {
			if (suffix >= prefix)
				suffix--;
			else
				prefix--;
		}
		StringBuilder sb = new StringBuilder(number.substring(0, prefix));
		for (int i = prefix; i < len - suffix; i++)
			sb.append(options.getMaskChar());
		sb.append(number.substring(len - suffix));
		return sb.toString();
	}
}
