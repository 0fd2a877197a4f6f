package com.torbeto.ezuc.client.component;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints nothing; it keeps the text of menu items without an icon aligned with
 * the items that have one.
 */
public class EmptyIcon implements Icon {
	public static final EmptyIcon SIZE_20 = new EmptyIcon(20, 20);

	private final int width;
	private final int height;

	public EmptyIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
