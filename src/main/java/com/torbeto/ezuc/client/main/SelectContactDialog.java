package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.bean.SelectContactResult;

import java.util.List;

import javax.swing.JFrame;

/**
 * Picks several colleagues from the given candidates, for example to invite to a chat.
 */
@SuppressWarnings("serial")
public class SelectContactDialog extends SelectItemsDialog<LiteContact> {

    public SelectContactDialog(JFrame owner) {
        super(owner, true);
    }

    /**
     * Blocks until closed; the result is confirmed only when OK was pressed.
     */
    public SelectContactResult showDialog(String caption, List<LiteContact> candidateContacts, boolean allowEmptySelection) {
        boolean confirmed = showItems(caption, candidateContacts, null, allowEmptySelection);
        SelectContactResult result = new SelectContactResult();
        result.setConfirmed(confirmed);
        result.setSelectedContacts(getSelectedItems());
        return result;
    }

    @Override
    protected String getItemText(LiteContact contact) {
        return ContactDisplay.text(contact);
    }
}
