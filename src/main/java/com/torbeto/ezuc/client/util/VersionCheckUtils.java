package com.torbeto.ezuc.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * The version of the running program, read once from the class-path file /version.info
 * (release.time, release.version, release.version.code).
 */
public class VersionCheckUtils {
	private static final String VERSION_FILE = "/version.info";

	private static PackageInfo versionInfo;

	private VersionCheckUtils() {
	}

	/**
	 * The version from /version.info. A missing or unreadable file is logged and gives code -1
	 * and empty name and date.
	 */
	public static synchronized PackageInfo getVersionInfo(Context context) {
		if (versionInfo == null) {
			versionInfo = readVersionInfo();
		}
		return versionInfo;
	}

	private static PackageInfo readVersionInfo() {
		Properties prop = new Properties();
		try (InputStream in = VersionCheckUtils.class.getResourceAsStream(VERSION_FILE)) {
			if (in == null) {
				throw new IOException(VERSION_FILE + " not found");
			}
			prop.load(in);
			return new PackageInfo(Integer.parseInt(prop.getProperty("release.version.code", "-1").trim()),
					prop.getProperty("release.version", ""), prop.getProperty("release.time", ""));
		} catch (IOException | NumberFormatException e) {
			Log.e(VersionCheckUtils.class.getSimpleName(), "cannot read " + VERSION_FILE + ": " + e.getMessage(), e);
			return new PackageInfo(-1, "", "");
		}
	}
}
