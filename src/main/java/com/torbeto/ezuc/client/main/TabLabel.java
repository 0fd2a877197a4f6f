package com.torbeto.ezuc.client.main;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.torbeto.ezuc.client.UIConstants;

/**
 * One tab of the main window's tab strip: shows iconOn while selected (on the selected-tab
 * background) and iconOff otherwise. The name is the card the tab opens.
 */
public class TabLabel extends JLabel {
	private static final Dimension TAB_SIZE = new Dimension(64, 64);

	private final String tabName;
	private final Icon iconOn;
	private final Icon iconOff;
	private boolean selected;

	public TabLabel(String tabName, Icon iconOn, Icon iconOff, boolean selected) {
		this.tabName = tabName;
		this.iconOn = iconOn;
		this.iconOff = iconOff;
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setPreferredSize(TAB_SIZE);
		setMinimumSize(TAB_SIZE);
		setBackground(UIConstants.BACKGROUND_SELECTED_TAB);
		setSelected(selected);
	}

	public String getTabName() {
		return tabName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		setIcon(selected ? iconOn : iconOff);
		setOpaque(selected);
		repaint();
	}
}
