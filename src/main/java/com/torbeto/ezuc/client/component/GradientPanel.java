package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel whose background is a gradient from one colour to another, top to bottom
 * (SwingConstants.VERTICAL) or left to right (SwingConstants.HORIZONTAL).
 */
public class GradientPanel extends JPanel {
	private final int orientation;
	private final Color fromColor;
	private final Color toColor;

	public GradientPanel(int orientation, Color fromColor, Color toColor) {
		this.orientation = orientation;
		this.fromColor = fromColor;
		this.toColor = toColor;
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth();
		int h = getHeight();
		GradientPaint paint;
		if (orientation == SwingConstants.VERTICAL) {
			paint = new GradientPaint(0, 0, fromColor, 0, h, toColor);
		} else {
			paint = new GradientPaint(0, 0, fromColor, w, 0, toColor);
		}
		g2.setPaint(paint);
		g2.fillRect(0, 0, w, h);
		g2.dispose();
		super.paintComponent(g);
	}
}
