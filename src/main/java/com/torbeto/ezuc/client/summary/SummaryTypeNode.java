/*
 * Holds one summary type in the tree: an id, a name, a parent link, the full ordered list of child
 * types and items, and a separate list of visible children derived from show flags. organize
 * rebuilds the visible list from children whose show flag is true, and leaves it empty when this
 * node is itself hidden.
 */
package com.torbeto.ezuc.client.summary;

import java.util.ArrayList;

public class SummaryTypeNode {
	private Long id;
	private String name;
	private SummaryTypeNode parent;
	/**
	 * Holds SummaryTypeNode and SummaryItemNode objects in insertion order; organize skips any
	 * other type.
	 */
	private ArrayList<Object> childList = new ArrayList<Object>();
	/**
	 * Empty until organize runs, so organize must be called again after any change to show flags
	 * or children.
	 */
	private ArrayList<Object> showChildList = new ArrayList<Object>();
	private boolean show = true;

	public void organize() {
		showChildList.clear();
		if (show) {
			for (Object obj : childList) {
				if (obj instanceof SummaryItemNode) {
					SummaryItemNode itemNode = (SummaryItemNode) obj;
					if (itemNode.isShow()) {
						showChildList.add(itemNode);
					}
				} else if (obj instanceof SummaryTypeNode) {
					SummaryTypeNode typeNode = (SummaryTypeNode) obj;
					if (typeNode.isShow()) {
						showChildList.add(typeNode);
					}
				}
			}
		}

	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SummaryTypeNode getParent() {
		return parent;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(SummaryTypeNode parent) {
		this.parent = parent;
	}

	public ArrayList<Object> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<Object> childList) {
		this.childList = childList;
	}

	public void addChild(Object obj) {
		childList.add(obj);
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public ArrayList<Object> getShowChildList() {
		return showChildList;
	}

	public void setShowChildList(ArrayList<Object> showChildList) {
		this.showChildList = showChildList;
	}

}
