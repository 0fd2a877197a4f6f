/*
 * Draws summary tree rows. Each row starts as the label from the default tree renderer. Rows
 * holding a SummaryItemNode are drawn as a checkbox beside that label, checked when the node's
 * status is SELECTED. One panel, checkbox and label renderer serve every row, so each call
 * overwrites the state left by the previous row.
 */
package com.torbeto.ezuc.client.summary;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxNodeRenderer implements TreeCellRenderer {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    private final JCheckBox checkBox = new JCheckBox();

    public CheckBoxNodeRenderer() {
        panel.setFocusable(false);
        panel.setRequestFocusEnabled(false);
        panel.setOpaque(false);
        panel.add(checkBox, BorderLayout.WEST);
        checkBox.setOpaque(false);
        // Without a leaf icon, the checkbox alone marks item rows.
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

            checkBox.setEnabled(tree.isEnabled());
            checkBox.setFont(tree.getFont());
            // Clearing the icon keeps the look-and-feel's default checkbox indicator.
            checkBox.setIcon(null);
            l.setText(itemNode.getName());
            checkBox.setSelected(itemNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED);
            // An add with no constraint puts the label in BorderLayout's center. Adding the same
            // label again on each call moves it rather than stacking copies.
            panel.add(l);
            return panel;
        }
        // Rows that are not item nodes, such as type nodes, get only the plain label with no
        // checkbox.
        return l;
    }
}
