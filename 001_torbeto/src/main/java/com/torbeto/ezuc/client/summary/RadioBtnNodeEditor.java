package com.torbeto.ezuc.client.summary;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Editor of the single-choice summary trees: a click on an item node chooses it and ends the
 * edit at once. Like a radio button, a click always selects (a chosen item stays chosen);
 * SummaryTreeModel.valueForPathChanged clears the other items.
 */
public class RadioBtnNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private final JRadioButton radioButton = new JRadioButton();
	private SummaryItemNode editingNode;

	public RadioBtnNodeEditor() {
		radioButton.setOpaque(false);
		radioButton.addActionListener(e -> stopCellEditing());
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		if (event instanceof MouseEvent && event.getSource() instanceof JTree) {
			MouseEvent me = (MouseEvent) event;
			JTree tree = (JTree) event.getSource();
			TreePath path = tree.getPathForLocation(me.getX(), me.getY());
			return path != null && path.getLastPathComponent() instanceof SummaryItemNode;
		}
		return false;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		editingNode = (SummaryItemNode) value;
		radioButton.setFont(tree.getFont());
		radioButton.setText(editingNode.getName());
		radioButton.setSelected(editingNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED);
		return radioButton;
	}

	@Override
	public Object getCellEditorValue() {
		SummaryItemNode node = new SummaryItemNode();
		node.setId(editingNode.getId());
		node.setName(editingNode.getName());
		node.setParent(editingNode.getParent());
		node.setShow(editingNode.isShow());
		node.setStatus(SummaryItemNode.SummaryStatus.SELECTED);
		return node;
	}
}
