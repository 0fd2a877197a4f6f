/*
 * Callbacks fired when a contact-history id is selected or unread messages change.
 */
package com.torbeto.ezuc.client.contacthistory;

import java.util.EventListener;

public interface ContactHistoryListener extends EventListener {	
	
	public void contactHistorySelected(String id);
	
	public void unreadMessageChanged();
}
