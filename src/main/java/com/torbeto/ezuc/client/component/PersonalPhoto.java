/*
 * Draws the image given to setImage over the label's normal painting, scaled by the smaller of the
 * width and height ratios, so the whole image fits without distortion.
 */
package com.torbeto.ezuc.client.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Shows a photo scaled into the label, keeping its proportions and centred.
 */
public class PersonalPhoto extends JLabel {
	private Image image;

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}
		int iw = image.getWidth(this);
		int ih = image.getHeight(this);
		// AWT reports -1 for sizes not yet known; nothing is drawn then, and with the label as
		// observer it is repainted as loading goes on.
		if (iw <= 0 || ih <= 0) {
			return;
		}
		// E.g. a 200x100 image in a 50x50 label gives scale 0.25, a 50x25 image drawn at y =
		// (50-25)/2 = 12.
		double scale = Math.min((double) getWidth() / iw, (double) getHeight() / ih);
		int w = (int) Math.round(iw * scale);
		int h = (int) Math.round(ih * scale);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
		g2.dispose();
	}
}
