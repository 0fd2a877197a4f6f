/*
 * Hands the stock list renderer only the label text, so the combo box keeps the default look with
 * its selection colours and focus border.
 */
package com.torbeto.ezuc.client.customer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a LabelType by its label in a combo box.
 */
class LabelTypeSelectionRenderer implements ListCellRenderer<LabelType> {
    private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

    @Override
    public Component getListCellRendererComponent(JList<? extends LabelType> list, LabelType value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // A null value, as in a combo box with nothing selected, or a null label shows as empty
        // text.
        String text = (value != null && value.getLabel() != null) ? value.getLabel() : "";
        return renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
