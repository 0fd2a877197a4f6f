package com.torbeto.ezuc.client.component;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import com.torbeto.ezuc.client.UIConstants;

/**
 * Base of the program's dialogs: owned by the main frame, and ESC calls onESCPressed(), which
 * closes the dialog unless a subclass does something else.
 */
public class GenericDialog extends JDialog {
	private static final String ACTION_ESC = "GenericDialog.ESC";

	public GenericDialog(JFrame frame) {
		super(frame);
		getContentPane().setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_ESC);
		getRootPane().getActionMap().put(ACTION_ESC, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onESCPressed();
			}
		});
	}

	protected void onESCPressed() {
		dispose();
	}
}
