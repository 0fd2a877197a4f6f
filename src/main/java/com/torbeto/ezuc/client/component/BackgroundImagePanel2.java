package com.torbeto.ezuc.client.component;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel whose background is an image stretched over the whole panel.
 */
public class BackgroundImagePanel2 extends JPanel {
	private final Image image;

	public BackgroundImagePanel2(Image image) {
		this.image = image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
