/*
 * Keeps a JTree's picture in step with its model: each of the four TreeModelListener callbacks
 * ignores the event's paths and repaints the whole tree.
 */
package com.torbeto.ezuc.client.summary;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Repaints the tree when SummaryTreeModel reports a change, after an item's status changed.
 */
public class SummaryTreeModelListener implements TreeModelListener {
	private final JTree tree;

	public SummaryTreeModelListener(JTree tree) {
		this.tree = tree;
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		// A full repaint also redraws other items whose status changed in the same update, such as
		// radio items cleared by the model.
		tree.repaint();
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		tree.repaint();
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		tree.repaint();
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		tree.repaint();
	}
}
