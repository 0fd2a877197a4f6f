/*
 * Plain data holder, visible within its package, pairing a message id with the offset, length and
 * attributes of its text range.
 */
package com.torbeto.ezuc.client.customer;

import javax.swing.text.SimpleAttributeSet;

public class MessageRecord {

    String msgId;
    int offset;
    int length;
    SimpleAttributeSet attr;

    public MessageRecord(String msgId, int offset, int length, SimpleAttributeSet attr) {
        this.msgId = msgId;
        this.offset = offset;
        this.length = length;
        this.attr = attr;
    }
}
