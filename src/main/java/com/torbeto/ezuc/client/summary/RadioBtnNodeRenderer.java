/*
 * Draws summary tree rows the same way as the checkbox renderer but with a radio button. Every row
 * gets the default tree renderer's label. A SummaryItemNode row places that label beside a radio
 * button that is on when the node's status is SELECTED. The panel, button and label renderer are
 * shared across rows, so each call overwrites the previous row's state.
 */
package com.torbeto.ezuc.client.summary;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class RadioBtnNodeRenderer implements TreeCellRenderer {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    private final JRadioButton radioButton = new JRadioButton();

    public RadioBtnNodeRenderer() {
        panel.setFocusable(false);
        panel.setRequestFocusEnabled(false);
        panel.setOpaque(false);
        panel.add(radioButton, BorderLayout.WEST);
        radioButton.setOpaque(false);
        // Without a leaf icon, the radio button alone marks item rows.
        renderer.setLeafIcon(null);
    }

    @Override
    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        JLabel l = (JLabel) renderer.getTreeCellRendererComponent(
                tree, value, selected, expanded, leaf, row, hasFocus);

        l.setFont(tree.getFont());

        if (value instanceof SummaryItemNode) {
            SummaryItemNode itemNode = (SummaryItemNode) value;

            radioButton.setEnabled(tree.isEnabled());
            radioButton.setFont(tree.getFont());
            // Clearing the icon keeps the look-and-feel's default radio indicator.
            radioButton.setIcon(null);
            l.setText(itemNode.getName());
            radioButton.setSelected(itemNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED);
            // With no constraint, the label goes into BorderLayout's center. Re-adding the same
            // label on each call moves it rather than adding a second copy.
            panel.add(l);
            return panel;
        }
        return l;
    }
}
