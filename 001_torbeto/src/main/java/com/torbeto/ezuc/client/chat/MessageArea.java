package com.torbeto.ezuc.client.chat;

import javax.swing.JPanel;

/**
 * The message area of an open chat room. Issue 12 (chats tab) writes it; until then only the
 * type exists, which UIConstants and UrlBizPanel use for its class loader and as a log tag.
 */
public class MessageArea extends JPanel {
}
