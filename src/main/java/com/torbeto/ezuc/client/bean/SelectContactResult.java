package com.torbeto.ezuc.client.bean;

import com.torbeto.ezuc.bean.LiteContact;
import java.util.List;

/**
 * What the contact selection dialog returns: whether it was confirmed and the contacts picked.
 */
public class SelectContactResult {
	private boolean confirmed;
	private List<LiteContact> selectedContacts;

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public List<LiteContact> getSelectedContacts() {
		return selectedContacts;
	}

	public void setSelectedContacts(List<LiteContact> selectedContacts) {
		this.selectedContacts = selectedContacts;
	}
}
