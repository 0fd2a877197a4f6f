package com.torbeto.ezuc.client.util;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.component.ToastPanel;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * Short messages (toasts) shown over the main window for a few seconds. Callable from any
 * thread; the message is shown on the event thread. One message replaces the one still shown.
 */
public class ToastUtil {
	public static final int DURATION_SHORT_MILLIS = 2000;
	public static final int DURATION_LONG_MILLIS = 3500;
	/** The length code the callers pass to show() for a long message; smaller codes are short. */
	private static final int LENGTH_LONG = 20;

	private static ToastPanel toastPanel;

	private ToastUtil() {
	}

	public static void showShort(String message) {
		showMessage(message, DURATION_SHORT_MILLIS);
	}

	public static void showLong(String message) {
		showMessage(message, DURATION_LONG_MILLIS);
	}

	/** A failure message, shown long and written to the log. */
	public static void showErrorLong(String message) {
		Log.w(ToastUtil.class.getSimpleName(), "error shown: " + message);
		showMessage(message, DURATION_LONG_MILLIS);
	}

	/** length: 20 (or more) shows the message long, 10 short. */
	public static void show(Context context, String message, int length) {
		showMessage(message, length >= LENGTH_LONG ? DURATION_LONG_MILLIS : DURATION_SHORT_MILLIS);
	}

	/** Takes the message shown now off the window. */
	public static void hide() {
		SwingUtilities.invokeLater(() -> {
			if (toastPanel != null) {
				toastPanel.setVisible(false);
			}
		});
	}

	private static void showMessage(final String message, final int millis) {
		Log.i(ToastUtil.class.getSimpleName(), "toast: " + message);
		SwingUtilities.invokeLater(() -> {
			UCChatClient frame = UCChatClient.getInstance();
			if (frame == null) {
				return;
			}
			JLayeredPane layeredPane = frame.getLayeredPane();
			if (toastPanel == null || toastPanel.getParent() != layeredPane) {
				toastPanel = new ToastPanel();
				toastPanel.setVisible(false);
				layeredPane.add(toastPanel, JLayeredPane.POPUP_LAYER);
			}
			toastPanel.showMessage(message, millis);
		});
	}
}
