package com.torbeto.mobile.ezuc.bean;

/**
 * Media an agent logs in to. toString (the constant name) is the wire code, so a set joins to
 * "PHONE,CHAT".
 */
public enum MediaType {
	PHONE, CHAT;

	/**
	 * Matches the exact, case-sensitive code; unknown or null input returns null.
	 */
	public static MediaType getValue(String code) {
		for (MediaType mediaType : MediaType.values()) {
			if (mediaType.name().equals(code))
				return mediaType;
		}
		return null;
	}
}
