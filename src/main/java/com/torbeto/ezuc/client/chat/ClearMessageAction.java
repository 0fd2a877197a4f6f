/*
 * Swing action that empties a MessageInput and gives it focus again, so typing can resume at once.
 */
package com.torbeto.ezuc.client.chat;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearMessageAction extends AbstractAction {
    MessageInput txtMessage;

    public ClearMessageAction(MessageInput txtMessage) {
        this.txtMessage = txtMessage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        txtMessage.setText("");
        txtMessage.requestFocus();
    }


}
