/*
 * Swing action that inserts a line break into a MessageInput at the caret.
 */
package com.torbeto.ezuc.client.chat;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

class AppendLineAction extends AbstractAction {
    MessageInput txtMessage;

    public AppendLineAction(MessageInput txtMessage) {
        this.txtMessage = txtMessage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Inserting at the caret leaves any selected text in place rather than replacing it;
            // an invalid offset is only printed.
            txtMessage.getDocument().insertString(txtMessage.getCaretPosition(), "\n", null);
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }
    }


}
