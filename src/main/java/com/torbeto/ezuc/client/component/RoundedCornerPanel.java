/*
 * Paints its own rounded background beneath its children: the fill and the border line are drawn
 * through one alpha composite, then super.paintComponent runs, which does not clear the area
 * because the panel is not opaque. The shorter constructors chain down to the full one, passing no
 * border and no gradient colours.
 */
package com.torbeto.ezuc.client.component;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A panel with rounded corners: a vertical gradient from fromColor to toColor (a plain
 * background when both are the panel background), an optional border line, drawn with the
 * given opacity (0 to 1).
 */
public class RoundedCornerPanel extends JPanel {
	private static final int DEFAULT_RADIUS = 10;

	private final int radius;
	private final float opacity;
	private final Color borderColor;
	private final int borderWidth;
	/**
	 * Can change after construction through the setters; they do not repaint, so a change appears
	 * on the next paint.
	 */
	private Color fromColor;
	private Color toColor;

	public RoundedCornerPanel() {
		this(DEFAULT_RADIUS);
	}

	public RoundedCornerPanel(int radius) {
		this(radius, 1.0f);
	}

	public RoundedCornerPanel(int radius, float opacity) {
		this(radius, opacity, null, 0, null, null);
	}

	public RoundedCornerPanel(int radius, float opacity, Color borderColor, int borderWidth, Color fromColor, Color toColor) {
		this.radius = radius;
		this.opacity = opacity;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.fromColor = fromColor;
		this.toColor = toColor;
		setOpaque(false);
	}

	public void setFromColor(Color fromColor) {
		this.fromColor = fromColor;
	}

	public void setToColor(Color toColor) {
		this.toColor = toColor;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		int w = getWidth();
		int h = getHeight();
		int arc = radius * 2;
		Color from = fromColor != null ? fromColor : getBackground();
		// Missing colours fall back step by step: no fromColor uses the background, and no toColor
		// repeats from, which gives a flat fill.
		Color to = toColor != null ? toColor : from;
		g2.setPaint(new GradientPaint(0, 0, from, 0, h, to));
		g2.fillRoundRect(0, 0, w, h, arc, arc);
		if (borderColor != null && borderWidth > 0) {
			g2.setColor(borderColor);
			g2.setStroke(new BasicStroke(borderWidth));
			// The stroke is centred on the outline, so it is moved in by half the width and shrunk
			// by the full width to stay inside the panel; e.g. width 4 draws from 2,2 with size
			// w-4 by h-4.
			int half = borderWidth / 2;
			g2.drawRoundRect(half, half, w - borderWidth, h - borderWidth, arc, arc);
		}
		g2.dispose();
		super.paintComponent(g);
	}
}
