package com.torbeto.mobile.ezuc.agent;

import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.phone.CallState;

/**
 * One of PhoneAgent's call lines. The id equals the line's index in PhoneAgent's array and is the
 * KEY_SIP_LINE the engine is addressed with. The other fields describe the call on the line and
 * are reset by PhoneAgent.cleanCallData when it goes idle.
 */
public class CallLine {
	private final int lineId;
	private volatile CallState state = CallState.IDLE;
	private String sipCallId;
	private boolean firstTimeInCall = false;
	private PhoneLineInfo lineInfo;
	private boolean mute = false;
	private boolean recordingFlag = false;
	private boolean aiAssistanceFlag = false;
	/**
	 * Set when the server reports the call bridged to another party (PhoneAgent.onCallBridged).
	 */
	private boolean bridged = false;

	public CallLine(int lineId) {
		this.lineId = lineId;
	}

	public int getLineId() {
		return lineId;
	}

	public CallState getState() {
		return state;
	}

	/**
	 * Going idle also clears the bridged mark of the finished call.
	 */
	public void setState(CallState state) {
		this.state = state;
		if (state == CallState.IDLE) {
			bridged = false;
		}
	}

	public String getSipCallId() {
		return sipCallId;
	}

	public void setSipCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}

	public boolean isFirstTimeInCall() {
		return firstTimeInCall;
	}

	public void setFirstTimeInCall(boolean firstTimeInCall) {
		this.firstTimeInCall = firstTimeInCall;
	}

	public PhoneLineInfo getLineInfo() {
		return lineInfo;
	}

	public void setLineInfo(PhoneLineInfo lineInfo) {
		this.lineInfo = lineInfo;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isRecordingFlag() {
		return recordingFlag;
	}

	public void setRecordingFlag(boolean recordingFlag) {
		this.recordingFlag = recordingFlag;
	}

	public boolean isAIAssistanceFlag() {
		return aiAssistanceFlag;
	}

	public void setAIAssistanceFlag(boolean aiAssistanceFlag) {
		this.aiAssistanceFlag = aiAssistanceFlag;
	}

	public void setBridged(boolean bridged) {
		this.bridged = bridged;
	}
}
