package com.torbeto.ezuc.client.util;

/**
 * The operating system the client runs as. The name comes from the system property
 * "ezcustomer.os.name" when set, otherwise from "os.name".
 */
public class SystemUtils {

	private static String osName() {
		String name = System.getProperty("ezcustomer.os.name");
		if (name == null || name.isBlank())
			name = System.getProperty("os.name", "");
		return name;
	}

	public static boolean isWindows() {
		return osName().startsWith("Windows");
	}

	public static boolean isMac() {
		return osName().startsWith("Mac");
	}
}
