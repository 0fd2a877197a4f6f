package com.torbeto.ezuc.client.cc;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows an Application by its name in the application combo box of the contact-record dialog.
 */
class ApplicationSelectionRenderer implements ListCellRenderer<Application> {
	private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList<? extends Application> list, Application value, int index,
			boolean isSelected, boolean cellHasFocus) {
		String text = (value != null && value.getName() != null) ? value.getName() : "";
		return renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
