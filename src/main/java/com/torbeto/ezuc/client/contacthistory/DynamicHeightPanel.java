/*
 * Vertical BoxLayout panel whose preferred height counts only its visible children.
 */
package com.torbeto.ezuc.client.contacthistory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DynamicHeightPanel extends JPanel{

	public DynamicHeightPanel() {
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	/**
	 * Keeps the superclass preferred width but sets the height to the sum of visible children's
	 * heights, so hidden rows take no space; with none visible it is 0.
	 */
	@Override
	public Dimension getPreferredSize() {

		Dimension size = super.getPreferredSize();

		int height = 0;

		for (Component comp : this.getComponents())
		{
			if (comp.isVisible()) {

				Dimension d = comp.getPreferredSize();
				height += d.height;
			}
		}

		size.height = height;

		return size;
	}
}
