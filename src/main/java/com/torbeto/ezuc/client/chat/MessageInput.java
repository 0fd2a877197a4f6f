/*
 * A wrapping three-row text area whose plain Enter runs the Runnable its owner passes in, while
 * modified Enter and Escape go to separate actions through the focused input map and the action
 * map.
 */
package com.torbeto.ezuc.client.chat;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * The text input of a chat room. Enter sends (the room's send action), Shift+Enter or Ctrl+Enter
 * breaks the line (AppendLineAction), Escape empties it (ClearMessageAction).
 */
public class MessageInput extends JTextArea {
	private static final long serialVersionUID = 1L;

	public MessageInput(final Runnable sendAction) {
		super(3, 20);
		setLineWrap(true);
		setWrapStyleWord(true);
		InputMap im = getInputMap(WHEN_FOCUSED);
		// Binding plain Enter to sendMessage replaces the area's own Enter handling, so line
		// breaks come only from the appendLine keystrokes below.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "sendMessage");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "appendLine");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "appendLine");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "clearMessage");
		getActionMap().put("appendLine", new AppendLineAction(this));
		getActionMap().put("clearMessage", new ClearMessageAction(this));
		getActionMap().put("sendMessage", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The input does not clear itself here; the owner's Runnable decides whether to
				// send and empty it.
				sendAction.run();
			}
		});
	}
}
