package com.torbeto.ezuc.client.tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * The border of a list entry: a thin separator line along the bottom. With fullWidth the line
 * spans the whole entry; otherwise it starts after the photo column, as in the address book.
 */
public class CustomBorder extends AbstractBorder {
	private static final Color LINE_COLOR = new Color(0xE0, 0xE0, 0xE0);
	private static final int PHOTO_INDENT = 60;

	private final boolean fullWidth;

	public CustomBorder() {
		this(false);
	}

	public CustomBorder(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int start = fullWidth ? x : x + Math.min(PHOTO_INDENT, width);
		g.setColor(LINE_COLOR);
		g.drawLine(start, y + height - 1, x + width - 1, y + height - 1);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(4, 6, 5, 6);
		return insets;
	}
}
