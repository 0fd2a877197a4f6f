/*
 * Draws a toggle button's background itself: paintComponent picks the selected gradient before the
 * rollover one, fills a rounded rectangle with it, and then lets the look and feel paint the icon
 * and text on top. The constructor turns off the look-and-feel fill, border and focus ring, so
 * only this gradient shows.
 */
package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

import com.torbeto.ezuc.client.UIConstants;

/**
 * A flat toggle button that paints a gradient behind its icon: the "entered" gradient while
 * the mouse is on it, the "selected" gradient while it is switched on.
 */
public class HighlightToggleButton extends JToggleButton {
	private final Color enteredFrom;
	private final Color enteredTo;
	private final Color selectedFrom;
	private final Color selectedTo;

	public HighlightToggleButton(Color enteredFrom, Color enteredTo, Color selectedFrom, Color selectedTo) {
		this.enteredFrom = enteredFrom;
		this.enteredTo = enteredTo;
		this.selectedFrom = selectedFrom;
		this.selectedTo = selectedTo;
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		// Without rollover enabled the model never reports isRollover, and the entered gradient
		// would never be drawn.
		setRolloverEnabled(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		ButtonModel model = getModel();
		Color from = null;
		Color to = null;
		// A disabled button gets no gradient at all, whether it is selected or not.
		if (isEnabled() && model.isSelected()) {
			from = selectedFrom;
			to = selectedTo;
		} else if (isEnabled() && model.isRollover()) {
			from = enteredFrom;
			to = enteredTo;
		}
		if (from != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setPaint(new GradientPaint(0, 0, from, 0, getHeight(), to));
			// The arc grows with the smaller side, so a wide button gets the same corner shape as
			// a square one of the same height.
			int arc = (int) (Math.min(getWidth(), getHeight()) * UIConstants.ROUND_CORNER_FACTOR * 2);
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
