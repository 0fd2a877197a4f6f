package com.torbeto.ezuc.client.customer;

/**
 * One attach-data entry of a call (key and value), a row of AttTableModel.
 */
class AttItem {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
