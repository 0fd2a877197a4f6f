package com.torbeto.ezuc.client.component;

import com.torbeto.ezuc.client.UIConstants;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A speech-bubble shaped panel: a dark rounded box with a small arrow at the top left pointing up
 * at the control that opened it. The background colour fills the panel around the bubble, so it
 * should be that of the page the bubble stands on; the bubble's content is drawn in light colours.
 */
public class BubblePanel extends JPanel {
	private static final int ARROW_HEIGHT = 8;
	private static final int ARROW_X = 16;
	private static final int ARC = 10;

	public BubblePanel() {
		setBorder(BorderFactory.createEmptyBorder(ARROW_HEIGHT + 4, 6, 4, 6));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(UIConstants.BACKGROUND_TABAREA);
		g2.fillRoundRect(0, ARROW_HEIGHT, getWidth(), getHeight() - ARROW_HEIGHT, ARC, ARC);
		g2.fillPolygon(new Polygon(new int[] { ARROW_X - ARROW_HEIGHT, ARROW_X, ARROW_X + ARROW_HEIGHT },
				new int[] { ARROW_HEIGHT + 1, 0, ARROW_HEIGHT + 1 }, 3));
		g2.dispose();
	}
}
