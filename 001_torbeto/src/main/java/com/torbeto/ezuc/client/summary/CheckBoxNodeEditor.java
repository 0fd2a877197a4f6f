package com.torbeto.ezuc.client.summary;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Editor of the multi-choice summary trees: a click on an item node flips its checkbox and ends
 * the edit at once. The value handed to SummaryTreeModel.valueForPathChanged is a copy of the
 * item carrying the new status.
 */
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private final JCheckBox checkBox = new JCheckBox();
	private SummaryItemNode editingNode;

	public CheckBoxNodeEditor() {
		checkBox.setOpaque(false);
		checkBox.addActionListener(e -> stopCellEditing());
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
		checkBox.setFont(tree.getFont());
		checkBox.setText(editingNode.getName());
		checkBox.setSelected(editingNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED);
		return checkBox;
	}

	@Override
	public Object getCellEditorValue() {
		SummaryItemNode node = new SummaryItemNode();
		node.setId(editingNode.getId());
		node.setName(editingNode.getName());
		node.setParent(editingNode.getParent());
		node.setShow(editingNode.isShow());
		node.setStatus(checkBox.isSelected() ? SummaryItemNode.SummaryStatus.SELECTED
				: SummaryItemNode.SummaryStatus.DESELECTED);
		return node;
	}
}
