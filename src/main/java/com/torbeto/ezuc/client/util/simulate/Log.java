package com.torbeto.ezuc.client.util.simulate;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Desktop imitation of the phone platform's log: every line goes to the console with time,
 * level, thread and tag. It needs nothing loaded first, so it works before the preferences.
 */
public class Log {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public static void d(String tag, String msg) {
		print(System.out, "D", tag, msg, null);
	}

	public static void i(String tag, String msg) {
		print(System.out, "I", tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		print(System.out, "I", tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		print(System.err, "W", tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		print(System.err, "W", tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		print(System.err, "E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		print(System.err, "E", tag, msg, tr);
	}

	private static void print(PrintStream out, String level, String tag, String msg, Throwable tr) {
		String line = new SimpleDateFormat(TIME_FORMAT).format(new Date()) + " " + level + "/" + tag
				+ " [" + Thread.currentThread().getName() + "]: " + msg;
		synchronized (Log.class) {
			out.println(line);
			if (tr != null)
				tr.printStackTrace(out);
		}
	}
}
