package com.torbeto.ezuc.client.customer;

/**
 * One choice of a combo box in the customer dialogs: the numeric type sent to the server (search
 * type or enum key) and the text shown for it.
 */
class LabelType {
    private final int type;
    private final String label;

    LabelType(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
