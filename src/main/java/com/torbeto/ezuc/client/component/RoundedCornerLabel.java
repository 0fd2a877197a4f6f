/*
 * Paints a rounded fill behind a label's icon and text, choosing the colour from two flags kept by
 * a mouse listener: over while the pointer is inside, pressed while a mouse button is held.
 * Disabled takes precedence over pressed and pressed over over. The fill is drawn first and the
 * super call afterwards, so the label's content lands on top of it.
 */
package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.torbeto.ezuc.client.UIConstants;

/**
 * A label drawn as a rounded button: its background takes the normal colour, the "over"
 * colour while the mouse is on it and the "pressed" colour while a button is held down. A
 * disabled label is drawn grey.
 */
public class RoundedCornerLabel extends JLabel {
	private final Color normalColor;
	private final Color overColor;
	private final Color pressedColor;
	private boolean over = false;
	private boolean pressed = false;

	public RoundedCornerLabel(String text, Icon icon, Color normalColor, Color overColor, Color pressedColor) {
		super(text, icon, SwingConstants.CENTER);
		this.normalColor = normalColor;
		this.overColor = overColor;
		this.pressedColor = pressedColor;
		// Not opaque, so the label's own painting leaves the area outside the rounded corners
		// showing the parent.
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				over = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				over = false;
				// Leaving also clears pressed, so dragging out with the button held does not leave
				// the pressed colour on the label.
				pressed = false;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				pressed = true;
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				pressed = false;
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		Color color;
		if (!isEnabled()) {
			color = Color.LIGHT_GRAY;
		} else if (pressed) {
			color = pressedColor;
		} else if (over) {
			color = overColor;
		} else {
			color = normalColor;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		int arc = (int) (Math.min(getWidth(), getHeight()) * UIConstants.ROUND_CORNER_FACTOR * 2);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
		g2.dispose();
		super.paintComponent(g);
	}
}
