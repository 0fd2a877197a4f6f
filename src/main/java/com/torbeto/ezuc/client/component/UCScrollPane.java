package com.torbeto.ezuc.client.component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * A borderless scroll pane whose mouse wheel and arrows move by the given number of pixels
 * (usually the height of one list entry).
 */
public class UCScrollPane extends JScrollPane {

	public UCScrollPane(int unitIncrement) {
		super();
		setBorder(BorderFactory.createEmptyBorder());
		getVerticalScrollBar().setUnitIncrement(unitIncrement);
		getHorizontalScrollBar().setUnitIncrement(unitIncrement);
	}
}
