/*
 * Read-only view of one login device: its fields have getters but no setters. loginTime is a
 * primitive long, so it reads 0 until filled.
 */
package com.torbeto.mobile.ezuc.bean;

/**
 * One device where the user is logged in (employee.getLoginDeviceList).
 */
public class LoginDeviceItem {
	private String deviceId;
	private String deviceName;
	private String deviceType;
	private String deviceOS;
	private long loginTime;

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceOS() {
		return deviceOS;
	}

	public long getLoginTime() {
		return loginTime;
	}
}
