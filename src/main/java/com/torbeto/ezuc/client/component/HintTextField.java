/*
 * Paints a placeholder over an empty text field. Both focus listeners only repaint, because
 * paintComponent decides anew on each paint from the text and the focus whether the hint is shown.
 */
package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A text field that shows a grey hint while it is empty and has no focus. The hint is only
 * painted, so getText() stays empty.
 */
public class HintTextField extends JTextField {
	public static final Color HINT_COLOR = new Color(0xA0, 0xA0, 0xA0);

	private final String hint;

	public HintTextField(String hint, Font font) {
		this.hint = hint;
		setFont(font);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The hint is skipped when there is no hint, when any text is typed, or when this field
		// has the focus, so it disappears as soon as the user clicks in.
		if (hint == null || !getText().isEmpty() || isFocusOwner()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(HINT_COLOR);
		g2.setFont(getFont());
		Insets in = getInsets();
		FontMetrics fm = g2.getFontMetrics();
		// Centres the line inside the insets and adds the ascent, because drawString takes the
		// baseline rather than the top of the text.
		int y = in.top + (getHeight() - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent();
		g2.drawString(hint, in.left, y);
		g2.dispose();
	}
}
