/*
 * Draws a count badge: setUnreadMessageCount sets the text and the visibility, getPreferredSize
 * makes room for a pill at least 16 pixels tall, and paintComponent fills that pill before the
 * label draws the white text on it.
 */
package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.torbeto.ezuc.client.UIConstants;

/**
 * The red badge with the number of unread items on a tab; hidden while the number is 0, and
 * "99+" above 99.
 */
public class UnreadMessageLabel extends JLabel {
	private static final Color BADGE_COLOR = new Color(0xE5, 0x39, 0x35);
	private static final int MAX_SHOWN = 99;

	public UnreadMessageLabel() {
		setForeground(Color.WHITE);
		setFont(UIConstants.FONT_9_BOLD);
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(false);
		setVisible(false);
	}

	public void setUnreadMessageCount(int count) {
		if (count <= 0) {
			setText("");
			setVisible(false);
		} else {
			// E.g. 150 shows "99+" and 7 shows "7".
			setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
			setVisible(true);
		}
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		int h = Math.max(d.height, 16);
		// The width is never less than the height, so a single digit gets a circle; e.g. text 6
		// wide and 14 high gives 16 by 16.
		return new Dimension(Math.max(d.width + 8, h), h);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(BADGE_COLOR);
		// An arc equal to the height makes both ends fully round.
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), getHeight(), getHeight());
		g2.dispose();
		super.paintComponent(g);
	}
}
