package com.torbeto.ezuc.client.component;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel whose background is an image stretched to the panel in nine parts: the corners
 * (capWidth by capHeight pixels) keep their size, the edges stretch along one side and the
 * middle along both.
 */
public class BackgroundImagePanel extends JPanel {
	private final Image image;
	private final int capWidth;
	private final int capHeight;

	public BackgroundImagePanel(Image image, int capWidth, int capHeight) {
		this.image = image;
		this.capWidth = capWidth;
		this.capHeight = capHeight;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int iw = image.getWidth(this);
		int ih = image.getHeight(this);
		if (iw <= 0 || ih <= 0) {
			return;
		}
		int cw = Math.min(capWidth, iw / 2);
		int ch = Math.min(capHeight, ih / 2);
		int w = getWidth();
		int h = getHeight();
		int[] dx = { 0, cw, w - cw, w };
		int[] dy = { 0, ch, h - ch, h };
		int[] sx = { 0, cw, iw - cw, iw };
		int[] sy = { 0, ch, ih - ch, ih };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				g.drawImage(image, dx[col], dy[row], dx[col + 1], dy[row + 1],
						sx[col], sy[row], sx[col + 1], sy[row + 1], this);
			}
		}
	}
}
