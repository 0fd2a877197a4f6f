package com.torbeto.ezuc.client.util;

/**
 * Helpers for logging where a call came from.
 */
public class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * "Class.method:line" of the method that called the method calling this one (for a log
	 * line telling who asked for something); "" when the stack is too short.
	 */
	public static String getCallingMethod() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// [0] this method, [1] the method asking, [2] its caller
		if (stack.length < 3) {
			return "";
		}
		StackTraceElement e = stack[2];
		String cls = e.getClassName();
		cls = cls.substring(cls.lastIndexOf('.') + 1);
		return cls + "." + e.getMethodName() + ":" + e.getLineNumber();
	}
}
