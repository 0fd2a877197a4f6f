/*
 * Wraps the shared item-picking dialog for contacts. showItems runs it with no preselected items,
 * and when the user confirms, the first picked contact becomes the result. Each row's text comes
 * from ContactDisplay.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.bean.LiteContact;

import java.util.List;

import javax.swing.JFrame;

/**
 * Picks one colleague from the given candidates.
 */
@SuppressWarnings("serial")
public class SelectSingleContactDialog extends SelectItemsDialog<LiteContact> {

    public SelectSingleContactDialog(JFrame owner) {
        super(owner, false);
    }

    /**
     * Blocks until closed; null when cancelled or nothing was picked.
     */
    public LiteContact showDialog(String caption, List<LiteContact> candidateContacts, boolean allowEmptySelection) {
        if (!showItems(caption, candidateContacts, null, allowEmptySelection)) {
            return null;
        }
        List<LiteContact> selected = getSelectedItems();
        // Only the first entry of the selection is used. When allowEmptySelection is true, a
        // confirmed dialog can still return null.
        return selected.isEmpty() ? null : selected.get(0);
    }

    @Override
    protected String getItemText(LiteContact contact) {
        return ContactDisplay.text(contact);
    }
}
