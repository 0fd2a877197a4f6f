package com.torbeto.ezuc.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local date and time texts.
 */
public class DateTimeUtil {

	/**
	 * "yyyy/MM/dd HH:mm", with ":ss" added when showSeconds.
	 */
	public static String getTimeStr(long time, boolean showSeconds) {
		String pattern = showSeconds ? "yyyy/MM/dd HH:mm:ss" : "yyyy/MM/dd HH:mm";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * "yyyyMMdd_HHmmss", fit for a file name.
	 */
	public static String getDateTimeStr(long time) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(time));
	}
}
