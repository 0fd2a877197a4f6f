package com.torbeto.ezuc.client.util;

/**
 * The version of the installed program, as /version.info gives it.
 */
public class PackageInfo {
	private final int versionCode;
	private final String versionName;
	private final String versionDate;

	public PackageInfo(int versionCode, String versionName, String versionDate) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.versionDate = versionDate;
	}

	/** release.version.code: a number that grows with every release. */
	public int getVersionCode() {
		return versionCode;
	}

	/** release.version, for example "3.2.1". */
	public String getVersionName() {
		return versionName;
	}

	/** release.time, the build date. */
	public String getVersionDate() {
		return versionDate;
	}
}
