package com.torbeto.ezuc.client.summary;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Editor of the summary trees: a click on an item node toggles its button and ends the edit at
 * once. The value handed to SummaryTreeModel.valueForPathChanged is a copy of the item carrying
 * the status that {@link #statusAfterClick(boolean)} gives.
 */
public abstract class SummaryNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private final JToggleButton button;
	private SummaryItemNode editingNode;

	protected SummaryNodeEditor(JToggleButton button) {
		this.button = button;
		button.setOpaque(false);
		button.addActionListener(e -> stopCellEditing());
	}

	protected abstract SummaryItemNode.SummaryStatus statusAfterClick(boolean selected);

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
		button.setFont(tree.getFont());
		button.setText(editingNode.getName());
		button.setSelected(editingNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED);
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		SummaryItemNode node = new SummaryItemNode();
		node.setId(editingNode.getId());
		node.setName(editingNode.getName());
		node.setParent(editingNode.getParent());
		node.setShow(editingNode.isShow());
		node.setStatus(statusAfterClick(button.isSelected()));
		return node;
	}
}
