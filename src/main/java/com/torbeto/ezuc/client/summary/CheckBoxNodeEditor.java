package com.torbeto.ezuc.client.summary;

import javax.swing.JCheckBox;

/** Editor of the multi-choice summary trees: a click flips the item's checkbox. */
public class CheckBoxNodeEditor extends SummaryNodeEditor {

	public CheckBoxNodeEditor() {
		super(new JCheckBox());
	}

	@Override
	protected SummaryItemNode.SummaryStatus statusAfterClick(boolean selected) {
		return selected ? SummaryItemNode.SummaryStatus.SELECTED : SummaryItemNode.SummaryStatus.DESELECTED;
	}
}
