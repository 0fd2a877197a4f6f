package com.torbeto.ezuc.client.bean;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel rounded outline in the component's foreground colour. The radius is limited to
 * half the height, so a large radius gives a pill shape.
 */
public class RoundedBorder extends AbstractBorder {
	private final int radius;

	public RoundedBorder(int radius) {
		this.radius = radius;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(c.getForeground());
		int arc = Math.min(radius, height / 2) * 2;
		g2.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		int h = Math.min(radius, Math.max(c.getHeight(), 0) / 2);
		int side = Math.max(4, h / 2);
		insets.set(2, side, 2, side);
		return insets;
	}
}
