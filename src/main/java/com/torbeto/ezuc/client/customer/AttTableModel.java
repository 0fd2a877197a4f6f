/*
 * Keeps its own copy of the attach-data rows and shows them as two fixed columns, key and value,
 * with headers read from I18NUtil when the model is built.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.resource.I18NUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of a call's attach data: key, value.
 */
class AttTableModel extends AbstractTableModel {

    /**
     * The headers are looked up once, when the model is built; a later change of language does not
     * update them.
     */
    private String[] columns = new String[]{
            I18NUtil.getString("home_biz_att_key"),
            I18NUtil.getString("home_biz_att_value")};

    private List<AttItem> attList = new ArrayList<>();

    /**
     * A null list empties the table. The caller's list is copied, not kept.
     */
    public void setAttItems(List<AttItem> itemList) {
        // Clears then copies, and fires a full data change so the table redraws every row,
        // including after it shrinks.
        this.attList.clear();
        if (itemList != null) {
            this.attList.addAll(itemList);
        }
        this.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return attList.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AttItem item = attList.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return item.getKey();
            case 1:
                return item.getValue();
            // Any column past the two known ones gives an empty string.
            default:
                return "";
        }
    }
}
