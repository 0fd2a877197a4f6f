package com.torbeto.ezuc.client.component;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JWindow;

/**
 * An undecorated pop-up window owned by a frame. It takes the focus when shown and hides itself
 * as soon as it loses it (a click elsewhere).
 */
public class UCPopupWindow extends JWindow {

	public UCPopupWindow(JFrame frame) {
		super(frame);
		setFocusableWindowState(true);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				toFront();
				requestFocus();
			}
		});
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				setVisible(false);
			}
		});
	}
}
