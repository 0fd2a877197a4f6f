package com.torbeto.ezuc.client.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A speech-bubble shaped panel: a rounded box in the background colour with a small arrow at
 * the top left pointing up at the control that opened it.
 */
public class BubblePanel extends JPanel {
	private static final int ARROW_HEIGHT = 8;
	private static final int ARROW_X = 16;
	private static final int ARC = 10;
	private static final Color BORDER_COLOR = new Color(0xB0, 0xB0, 0xB0);

	public BubblePanel() {
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(ARROW_HEIGHT + 4, 6, 4, 6));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		Polygon arrow = new Polygon(new int[] { ARROW_X - ARROW_HEIGHT, ARROW_X, ARROW_X + ARROW_HEIGHT },
				new int[] { ARROW_HEIGHT + 1, 0, ARROW_HEIGHT + 1 }, 3);
		g2.setColor(getBackground());
		g2.fillRoundRect(0, ARROW_HEIGHT, w, h - ARROW_HEIGHT, ARC, ARC);
		g2.fillPolygon(arrow);
		g2.setColor(BORDER_COLOR);
		g2.setStroke(new BasicStroke(1f));
		g2.drawRoundRect(0, ARROW_HEIGHT, w, h - ARROW_HEIGHT, ARC, ARC);
		g2.drawLine(ARROW_X - ARROW_HEIGHT, ARROW_HEIGHT, ARROW_X, 0);
		g2.drawLine(ARROW_X, 0, ARROW_X + ARROW_HEIGHT, ARROW_HEIGHT);
		g2.dispose();
		super.paintComponent(g);
	}
}
