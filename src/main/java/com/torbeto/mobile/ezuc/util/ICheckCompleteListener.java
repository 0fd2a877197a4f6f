package com.torbeto.mobile.ezuc.util;

/**
 * Told the result of a check run in the background (0 means it passed).
 */
public interface ICheckCompleteListener {

	void onCheckCompleted(Object data, int result);
}
