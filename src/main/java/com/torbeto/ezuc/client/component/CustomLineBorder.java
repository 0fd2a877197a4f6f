package com.torbeto.ezuc.client.component;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A line border drawn only on the chosen sides, each with its own thickness in pixels.
 */
public class CustomLineBorder extends MatteBorder {

	public CustomLineBorder(Color color, int top, int left, int bottom, int right) {
		super(top, left, bottom, right, color);
	}
}
