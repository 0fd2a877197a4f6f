package com.torbeto.ezuc.client.summary;

import javax.swing.JRadioButton;

/**
 * Editor of the single-choice summary trees: like a radio button, a click always selects (a chosen
 * item stays chosen); SummaryTreeModel.valueForPathChanged clears the other items.
 */
public class RadioBtnNodeEditor extends SummaryNodeEditor {

	public RadioBtnNodeEditor() {
		super(new JRadioButton());
	}

	@Override
	protected SummaryItemNode.SummaryStatus statusAfterClick(boolean selected) {
		return SummaryItemNode.SummaryStatus.SELECTED;
	}
}
