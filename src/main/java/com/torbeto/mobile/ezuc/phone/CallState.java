package com.torbeto.mobile.ezuc.phone;

/**
 * State of one call line, as the SIP engine events set it in PhoneAgent. getCode is the short
 * name written to the logs.
 */
public enum CallState {
	IDLE("IDLE"),
	INCOMING_CALL("INCOMING_CALL"),
	OUTGOING_CALL("OUTGOING_CALL"),
	INCALL("INCALL"),
	HOLD("HOLD");

	private final String code;

	private CallState(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
