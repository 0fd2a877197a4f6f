package com.torbeto.ezuc.client.main;

/**
 * A window that can show a short message (toast) for a number of milliseconds.
 */
public interface ToastInterface {
	void showToastPanel(String message, int duration);
}
