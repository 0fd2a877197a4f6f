package com.torbeto.ezuc.util;

/**
 * Compares dotted version texts part by part as numbers ("8.0.9" is before "8.0.23"); a missing
 * part counts as 0, and the leading digits of a part count ("23-rc1" is 23).
 */
public class VersionCompare {

	/**
	 * Negative when a is before b, 0 when equal, positive when after.
	 */
	public static int compare(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = Long.compare(part(pa, i), part(pb, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		if (i >= parts.length)
			return 0;
		String p = parts[i].trim();
		int end = 0;
		while (end < p.length() && Character.isDigit(p.charAt(end)))
			end++;
		return end == 0 ? 0 : Long.parseLong(p.substring(0, end));
	}
}
