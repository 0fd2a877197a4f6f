/*
 * Declares a Swing panel whose chatroom show, close, expiry-update and message-load methods have
 * empty bodies.
 */
package com.torbeto.ezuc.client.contacthistory;

import com.torbeto.ezuc.client.util.simulate.Intent;

import javax.swing.JPanel;

public class ContactDetailView extends JPanel {

	/**
	 * Neither argument is read, so null values cause no error.
	 */
	public void showChatroom(final String roomJID, final Intent intent) {

	}

	public void closeChatroom() {

	}

	public void updateExpireTime() {

	}

	public void loadNewMessage() {

	}
}
