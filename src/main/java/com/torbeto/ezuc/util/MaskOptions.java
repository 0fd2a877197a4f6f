package com.torbeto.ezuc.util;

/**
 * How a phone number is masked: at most preferPrefix leading and preferSuffix trailing
 * characters stay visible, at least minMaskedRatio of the characters are replaced by maskChar.
 */
public class MaskOptions {

	private final int preferPrefix;
	private final int preferSuffix;
	private final double minMaskedRatio;
	private final char maskChar;

	public MaskOptions(int preferPrefix, int preferSuffix, double minMaskedRatio, char maskChar) {
		this.preferPrefix = preferPrefix;
		this.preferSuffix = preferSuffix;
		this.minMaskedRatio = minMaskedRatio;
		this.maskChar = maskChar;
	}

	public int getPreferPrefix() {
		return preferPrefix;
	}

	public int getPreferSuffix() {
		return preferSuffix;
	}

	public double getMinMaskedRatio() {
		return minMaskedRatio;
	}

	public char getMaskChar() {
		return maskChar;
	}
}
