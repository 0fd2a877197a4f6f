/*
 * Mutable record pairing a LiteContact with a reader employee id and a read timestamp.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.bean.LiteContact;

public class ContactReadTime {

    /**
     * Starts null, while readerEmpId and readTimestamp start at 0, so an unset id or time reads
     * the same as one set to 0.
     */
    private LiteContact contact;
    private long readerEmpId;
    private long readTimestamp;

    public LiteContact getContact() {
        return contact;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    public void setContact(LiteContact contact) {
        this.contact = contact;
    }

    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    public long getReaderEmpId() {
        return readerEmpId;
    }

    public void setReaderEmpId(long readerEmpId) {
        this.readerEmpId = readerEmpId;
    }
}
