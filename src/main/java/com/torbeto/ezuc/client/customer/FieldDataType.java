/*
 * Lists four field data types, each tied to a fixed numeric id. getValue maps an id back to its
 * constant.
 */
package com.torbeto.ezuc.client.customer;

public enum FieldDataType {
    LONG(1),INT(2),STRING(3),DATETIME(4);

    private int id;

    private FieldDataType(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Unknown ids, such as 0 or 5, return null.
     */
    public static FieldDataType getValue(int id) {
        switch (id) {
            case 1:
                return LONG;
            case 2:
                return INT;
            case 3:
                return STRING;
            case 4:
                return DATETIME;
        }
        return null;
    }
}
