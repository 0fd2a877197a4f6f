/*
 * Gives a caller the parent component, a message looked up by packet id, and a way to clear that
 * message's UI.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.mobile.ezuc.bean.Message;

import java.awt.Component;

public interface DeleteService {
    Component getParentPanel();

    void cleanMsgUI(final String packetId);

    Message getMessageByPacketId(String packetId);
    
}
