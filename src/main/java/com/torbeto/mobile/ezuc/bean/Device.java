/*
 * Mutable description of one device: ring-out, ring-in and registration flags, an id, a type code,
 * a description and a site id.
 */
package com.torbeto.mobile.ezuc.bean;

public class Device {

	/**
	 * Allowed values for mDeviceType; setDeviceType does not check against them, so any int is
	 * stored as given.
	 */
	public static final int TYPE_HARDPHONE = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_COMPUTER = 2;
	
	private boolean mRingOut;//true，該device可接受通話
		  
	private boolean mRingIn;//true. 該device可撥打電話
		  
	private boolean mRegistered;//    true, 表示使用者僅有該註冊該device
		  
	private String mDeviceId;
		  
	/**
	 * Defaults to 0, so a Device whose type was never set reads as TYPE_HARDPHONE.
	 */
	private int mDeviceType;//, (0:Hard Phone, 1:Mobile, 2:Computer)
	
	private String mDescr;
		    
	/**
	 * Starts at -1 rather than 0, so a site id that was never set can be told apart from a site id
	 * of 0.
	 */
	private long mSiteId = -1;

	public String getDescr() {
		return mDescr;
	}

	public void setDescr(String descr) {
		mDescr = descr;
	}

	public boolean isRingOut() {
		return mRingOut;
	}

	public void setRingOut(boolean ringOut) {
		mRingOut = ringOut;
	}

	public boolean isRingIn() {
		return mRingIn;
	}

	public void setRingIn(boolean ringIn) {
		mRingIn = ringIn;
	}

	public boolean isRegistered() {
		return mRegistered;
	}

	public void setRegistered(boolean registered) {
		mRegistered = registered;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public long getSiteId() {
		return mSiteId;
	}

	public void setSiteId(long siteId) {
		mSiteId = siteId;
	}

	@Override
	public String toString() {
		// Prints every field, including the raw type number rather than its constant name, so a
		// mobile device shows mDeviceType=1.
		return "Device [mRingOut=" + mRingOut + ", mRingIn=" + mRingIn + ", mRegistered=" + mRegistered
				+ ", mDeviceId=" + mDeviceId + ", mDeviceType=" + mDeviceType + ", mDescr=" + mDescr + ", mSiteId="
				+ mSiteId + "]";
	}
}
