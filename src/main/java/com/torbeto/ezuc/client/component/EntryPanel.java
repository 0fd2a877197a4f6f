package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * One row of a list (an employee, a chat room, an application ...). Rows are transparent and
 * paint their background only while selected.
 */
public abstract class EntryPanel extends JPanel {
	public static final Dimension ENTRY_SIZE = new Dimension(305, 60);
	/** Background of a selected row. */
	public static final Color ENTRY_BACKGROUND = new Color(0xD6, 0xEB, 0xFA);
	/** Background of a row whose context menu is open. */
	public static final Color ENTRY_MENU_DISPLAYED_BACKGROUND = new Color(0xE8, 0xE8, 0xE8);
	public static final Border ENTRY_BORDER = BorderFactory.createCompoundBorder(
			new CustomLineBorder(new Color(0xE0, 0xE0, 0xE0), 0, 0, 1, 0),
			BorderFactory.createEmptyBorder(4, 8, 4, 8));

	public enum Type {
		EMPLOYEE, CHAT_ROOM, APPLICATION
	}

	protected boolean selected = false;

	public abstract Type getType();

	/** Unique key of the row in its list. */
	public abstract String getEntryId();

	/** Id of the thing the row shows. */
	public abstract String getValueId();

	public abstract String getChatId();

	public abstract String getPhoneNumber();

	public abstract String getDisplayName();

	public abstract String getSummary();

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		setBackground(ENTRY_BACKGROUND);
		setOpaque(selected);
		revalidate();
		repaint();
	}
}
