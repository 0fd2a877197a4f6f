package com.torbeto.ezuc.client.tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a call-history row: a separator line along the bottom of the row.
 */
public class PhoneListBorder extends AbstractBorder {
	private static final Color LINE_COLOR = new Color(0xDD, 0xDD, 0xDD);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(LINE_COLOR);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(0, 5, 1, 5);
		return insets;
	}
}
