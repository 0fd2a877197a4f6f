/*
 * Builds a Swing tree model of summary types and items, copied from the static lists in
 * SummaryTreeCache and rooted at one type id, and tracks which items are selected. The constructor
 * turns cache entries into SummaryTypeNode and SummaryItemNode objects, marks preselected ids,
 * then calls filterKey so each type node gets a visible child list. filterKey sets show flags
 * recursively and then rebuilds those lists, which getChild, getChildCount and getIndexOfChild
 * read. Selection changes go through valueForPathChanged or swichItemState; in single-selection
 * mode these clear other selections before listeners are notified.
 */
package com.torbeto.ezuc.client.summary;

import com.torbeto.ezuc.client.cc.SummaryItem;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.cc.SummaryType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

public class SummaryTreeModel implements TreeModel {
	private long mRootTypeId;
	private SummaryTypeNode mRoot = null;
	private List<TreeModelListener> treeModelListenerList = new ArrayList<TreeModelListener>();
	/**
	 * When false, selecting an item clears every other selection, and only one preselected id is
	 * used.
	 */
	private boolean mMultiEnabled;

	public SummaryTreeModel(long rootTypeId, ArrayList<Long> itemSelectedList, boolean multiEnabled) {
		mRootTypeId = rootTypeId;
		mMultiEnabled = multiEnabled;

		// In single-selection mode only the first preselected id is kept; for example, [5, 8]
		// becomes [5].
		if (!mMultiEnabled && itemSelectedList.size() > 1) {
			ArrayList<Long> filterList = new ArrayList<Long>();
			filterList.add(itemSelectedList.get(0));
			itemSelectedList = filterList;
		}
		// The root id must be in the map; otherwise osType is null and osType.getId() in
		// convertCacheTypeNode throws NullPointerException.
		SummaryType osType = SummaryTreeCache.iSummaryTypesMap.get(mRootTypeId);
		mRoot = convertCacheTypeNode(osType, null, itemSelectedList);
		// This pass is needed before display. showChildList starts empty, so without it the root
		// would report no children.
		filterKey(null);
	}

	/**
	 * Builds the subtree for osType recursively. Child types are found by scanning the whole type
	 * list for a matching parent id. Non-archived items are added after them, so types come before
	 * items among a node's children. Each level rescans both cache lists in full.
	 */
	private SummaryTypeNode convertCacheTypeNode(SummaryType osType, SummaryTypeNode pType,
			ArrayList<Long> itemSelectedList) {
		SummaryTypeNode typeNode = new SummaryTypeNode();
		typeNode.setId(osType.getId());
		typeNode.setName(osType.getName());
		typeNode.setParent(pType);
		for (int i = 0; i < SummaryTreeCache.iSummaryTypeList.size(); i++) {
			SummaryType ocType = SummaryTreeCache.iSummaryTypeList.get(i);
			// Types whose parent id is null never match here, so they enter the tree only as the
			// starting type.
			if (ocType.getParentId() != null && ocType.getParentId().equals(osType.getId())) {
				typeNode.addChild(convertCacheTypeNode(ocType, typeNode, itemSelectedList));
			}
		}
		for (int i = 0; i < SummaryTreeCache.iSummaryItemList.size(); i++) {
			SummaryItem ocItem = SummaryTreeCache.iSummaryItemList.get(i);
			if (ocItem.getParentId().equals(osType.getId()) && !ocItem.isArchived()) {
				typeNode.addChild(convertCacheItemNode(ocItem, typeNode, itemSelectedList));
			}
		}

		return typeNode;
	}

	private SummaryItemNode convertCacheItemNode(SummaryItem osItem, SummaryTypeNode pType,
			ArrayList<Long> itemSelectedList) {
		SummaryItemNode itemNode = new SummaryItemNode();
		itemNode.setId(osItem.getId());
		itemNode.setName(osItem.getName());
		itemNode.setParent(pType);
		if (itemSelectedList.contains(osItem.getId())) {
			itemNode.setStatus(SummaryItemNode.SummaryStatus.SELECTED);
		}
		return itemNode;
	}

	public List<SummaryItemNode> getSelectedNodeList() {
		List<SummaryItemNode> nodeList = new ArrayList<SummaryItemNode>();
		checkSelected(nodeList, mRoot);
		return nodeList;
	}

	/**
	 * Walks the full child lists depth-first and ignores show flags, so selected items hidden by
	 * the filter are still returned.
	 */
	private void checkSelected(List<SummaryItemNode> nodeList, SummaryTypeNode node) {

		for (Object obj : node.getChildList()) {
			if (obj instanceof SummaryItemNode) {
				SummaryItemNode itemNode = (SummaryItemNode) obj;
				if (itemNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
					nodeList.add(itemNode);
				}
			} else if (obj instanceof SummaryTypeNode) {
				checkSelected(nodeList, (SummaryTypeNode) obj);
			}
		}
	}

	public List<Long> getSelectedIdList() {
		List<Long> nodeList = new ArrayList<Long>();
		checkIdSelected(nodeList, mRoot);
		return nodeList;
	}

	/**
	 * Same walk as checkSelected but collects ids, so filtered-out selections are included here as
	 * well.
	 */
	private void checkIdSelected(List<Long> nodeList, SummaryTypeNode node) {

		for (Object obj : node.getChildList()) {
			if (obj instanceof SummaryItemNode) {
				SummaryItemNode itemNode = (SummaryItemNode) obj;
				if (itemNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
					nodeList.add(itemNode.getId());
				}
			} else if (obj instanceof SummaryTypeNode) {
				checkIdSelected(nodeList, (SummaryTypeNode) obj);
			}
		}
	}

	/**
	 * A null or blank key shows everything. Otherwise the key is trimmed and matched as a
	 * case-insensitive substring of node names.
	 */
	public void filterKey(String filterKey) {
		filterNode(mRoot, filterKey != null ? filterKey.trim() : null, false);

		// Runs after filtering because organize reads the show flags that filterNode has just set.
		organizeShowList(mRoot);
	}

	private void organizeShowList(SummaryTypeNode node) {
		node.organize();
		for (Object obj : node.getChildList()) {
			if (obj instanceof SummaryTypeNode) {
				organizeShowList((SummaryTypeNode) obj);
			}
		}
	}

	/**
	 * The root is always shown. A type shows when the key is blank, its name contains the key, or
	 * an ancestor type matched. An item shows when it is selected, the key is blank, its name
	 * matches, or its type or an ancestor matched. Each shown item marks its ancestors visible.
	 * For example, key "net" on type "Network" with item "Cable": the type matches, so "Cable"
	 * shows too.
	 */
	private void filterNode(SummaryTypeNode typeNode, String filterKey, boolean parentMatchKey) {
		boolean nodeMatchKey = false;
		if (typeNode == mRoot) {
			typeNode.setShow(true);
		} else {
			if (StringUtils.isBlank(filterKey)) {
				typeNode.setShow(true);
			} else if (typeNode.getName().toLowerCase().contains(filterKey.toLowerCase())) {
				typeNode.setShow(true);
				nodeMatchKey = true;
			} else {
				typeNode.setShow(parentMatchKey);
			}
		}

		for (Object obj : typeNode.getChildList()) {
			if (obj instanceof SummaryItemNode) {
				SummaryItemNode itemNode = (SummaryItemNode) obj;
				// Selected items stay visible under any key, so filtering never hides a current
				// selection.
				if (itemNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
					itemNode.setShow(true);
					checkParentShow(itemNode.getParent());
				} else {
					if (StringUtils.isBlank(filterKey)) {
						itemNode.setShow(true);
						checkParentShow(itemNode.getParent());
					} else if (itemNode.getName().toLowerCase().contains(filterKey.toLowerCase())) {
						itemNode.setShow(true);
						checkParentShow(itemNode.getParent());
					} else {
						if (parentMatchKey || nodeMatchKey) {
							itemNode.setShow(true);
							checkParentShow(itemNode.getParent());
						} else {
							itemNode.setShow(false);
						}
					}
				}
			} else if (obj instanceof SummaryTypeNode) {
				// Once any ancestor type matched, true is passed down so the whole subtree stays
				// visible.
				filterNode((SummaryTypeNode) obj, filterKey, parentMatchKey?true:nodeMatchKey);
			}
		}
	}

	/**
	 * Marks every ancestor shown up to the root, stopping at the root's null parent, so a visible
	 * item is never inside a hidden type.
	 */
	private void checkParentShow(SummaryTypeNode node) {
		if (node == null) {
			return;
		}
		node.setShow(true);
		checkParentShow(node.getParent());
	}

	@Override
	public Object getRoot() {
		return mRoot;
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof SummaryTypeNode) {
			SummaryTypeNode t = (SummaryTypeNode) parent;
			// Indexes into the visible list, so an index is only valid for the state left by the
			// last filterKey call.
			return t.getShowChildList().get(index);
		}
		return null;
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof SummaryTypeNode) {
			SummaryTypeNode t = (SummaryTypeNode) parent;
			return t.getShowChildList().size();
		}
		return 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Type nodes are never leaves, even when they have no visible children.
		if (node instanceof SummaryTypeNode) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Searches only the visible list, so a child that is filtered out yields -1.
		SummaryTypeNode p = (SummaryTypeNode) parent;
		List<Object> childList = p.getShowChildList();
		for (int i = 0; i < childList.size(); i++) {
			Object obj = childList.get(i);
			if (obj.equals(child)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// Expects the item node at the path and a SummaryItemNode carrying the new status; only
		// that status is copied onto the existing node.
		SummaryItemNode aNode = (SummaryItemNode) path.getLastPathComponent();
		SummaryItemNode newNode = (SummaryItemNode) newValue;
		// In single-selection mode, a new selection first clears every other item, and then the
		// status is applied to this node.
		if (!mMultiEnabled && newNode.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
			uncheckAll();
		}
		aNode.setStatus(newNode.getStatus());
		TreePath parentPath = path.getParentPath();
		// The event names the parent path and the node's current index in the visible list.
		TreeModelEvent event = new TreeModelEvent(this, parentPath,
				new int[] { getIndexOfChild(parentPath.getLastPathComponent(), aNode) }, new Object[] { aNode });
		for (TreeModelListener listener : treeModelListenerList) {
			listener.treeNodesChanged(event);
		}
	}

	private void uncheckAll() {
		uncheckNode(mRoot);
	}

	/**
	 * Covers all children, including hidden ones, so selections that are filtered out are cleared
	 * too.
	 */
	private void uncheckNode(SummaryTypeNode type) {
		for (Object obj : type.getChildList()) {
			if (obj instanceof SummaryTypeNode) {
				uncheckNode((SummaryTypeNode) obj);
			} else if (obj instanceof SummaryItemNode) {
				SummaryItemNode item = (SummaryItemNode) obj;
				if (item.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
					item.setStatus(SummaryItemNode.SummaryStatus.DESELECTED);
				}
			}
		}
	}

	/**
	 * Toggles an item between SELECTED and DESELECTED. In single-selection mode a selected item
	 * cannot be turned off here, and selecting one clears all the others first.
	 */
	public void swichItemState(SummaryItemNode n) {
		if (!mMultiEnabled && n.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
			return;
		}
		if (!mMultiEnabled && n.getStatus() == SummaryItemNode.SummaryStatus.DESELECTED) {
			uncheckAll();
		}
		if (n.getStatus() == SummaryItemNode.SummaryStatus.SELECTED) {
			n.setStatus(SummaryItemNode.SummaryStatus.DESELECTED);
		} else {
			n.setStatus(SummaryItemNode.SummaryStatus.SELECTED);
		}
		for (TreeModelListener listener : treeModelListenerList) {
			// Listeners receive null instead of an event, so any listener added here must accept a
			// null argument.
			listener.treeNodesChanged(null);
		}
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListenerList.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListenerList.remove(l);
	}

}
