/*
 * Read-only table model that shows a list of CustomerItem rows in eight fixed columns.
 * setCustomerItems and clear replace the rows and notify the table. getValueAt turns each item
 * into display text: it looks up gender and level names and the birthday pattern in the schema
 * held by ApplicationCache, and joins all present phone numbers into one cell. getItem returns the
 * underlying item for the row the dialog selected.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class ChangeCustomerTableModel extends AbstractTableModel {

    /**
     * Header labels; their order must match the case numbers in getValueAt and the column indices
     * used by the dialog.
     */
    private String[] columns = new String[] {
            I18NUtil.getString("personalCustomer.fields.strId"),
            I18NUtil.getString("personalCustomer.fields.name"),
            I18NUtil.getString("personalCustomer.fields.gender"),
            I18NUtil.getString("personalCustomer.fields.level"),
            I18NUtil.getString("personalCustomer.fields.birthday"),
            I18NUtil.getString("personalCustomer.fields.identityNumber"),
            I18NUtil.getString("personalCustomer.fields.passportNumber"),
            I18NUtil.getString("personalCustomer.fields.phone")
    };

    /**
     * The model keeps its own list: items from callers are copied in, so later changes to a
     * caller's list don't show in the table.
     */
    private List<CustomerItem> customerList = new ArrayList<CustomerItem>();

    public ChangeCustomerTableModel() {
    }
    
    public void clear() {
        this.customerList.clear();
        fireTableDataChanged();
    }

    /**
     * A null list empties the table as clear does; in every case fireTableDataChanged makes the
     * table reload all rows.
     */
    public void setCustomerItems(List<CustomerItem> itemList) {
        this.customerList.clear();
        if (itemList != null) {
            this.customerList.addAll(itemList);
        }
        fireTableDataChanged();
    }

    /**
     * Uses the table row index directly as a list index, so only 0 to getRowCount()-1 are valid;
     * ArrayList throws for any other index, including -1.
     */
    public CustomerItem getItem(int rowIndex) {
        return this.customerList.get(rowIndex);
    }

    @Override
    public int getRowCount() {
        return this.customerList.size();
    }

    @Override
    public int getColumnCount() {
        return this.columns.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columns[columnIndex];
    }

    /**
     * No cell can be edited; the table is only for choosing a row.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        CustomerItem item = this.customerList.get(rowIndex);

        switch (columnIndex) {
            case 0: {
                return item.getStrId();
            }
            case 1: {
                return item.getName();
            }
            case 2:

                // Gender is shown through the CUSTOMER_GENDER enum map from the cached schema, so
                // that field must be present in schameMap. A value with no entry in the map shows
                // as an empty string.
                CustomerField field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_GENDER);
                CustomerFieldItem fieldItem = field.getEnumMap().get(item.getGender());
                if (fieldItem != null) {
                    return fieldItem.getName();
                }
                return "";

            // Level is looked up the same way as gender, so CUSTOMER_LEVEL must be present in
            // schameMap; level values with no entry show as empty text.
            case 3:

                field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_LEVEL);
                fieldItem = field.getEnumMap().get(item.getLevel());
                if (fieldItem != null) {
                    return fieldItem.getName();
                }
                return "";

            // The date pattern is read from the schema's birthday field on each call. A null
            // birthday shows as empty text without reading the schema.
            case 4: {
                if (item.getBirthday() != null) {
                    field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_BIRTHDAY);
                    SimpleDateFormat sdf = new SimpleDateFormat(field.getFormatDesc());
                    return sdf.format(item.getBirthday());
                }
                return "";
            }
            // Null identity and passport numbers are returned as empty strings.
            case 5: {
                if (item.getIdentityNumber() != null) {

                    return item.getIdentityNumber();
                }
                return "";
            }
            case 6: {
                if (item.getPassportNumber() != null) {

                    return item.getPassportNumber();
                }
                return "";
            }
            // Joins each non-null phone as label, colon, number and a space, in the order mobile,
            // office, home, other, assistant. For example, only mobile 123 and home 456 give the
            // mobile label, ":123 ", the home label, ":456 ", so the text ends with a trailing
            // space. With no phones the cell is empty.
            case 7: {
                StringBuffer pBuffer = new StringBuffer();

                if (item.getMobilePhone() != null) {
                    pBuffer.append(I18NUtil.getString("personalCustomer.field.phone.mobile"));
                    pBuffer.append(":");
                    pBuffer.append(item.getMobilePhone());
                    pBuffer.append(" ");
                }
                if (item.getOfficePhone() != null) {
                    pBuffer.append(I18NUtil.getString("personalCustomer.field.phone.office"));
                    pBuffer.append(":");
                    pBuffer.append(item.getOfficePhone());
                    pBuffer.append(" ");
                }
                if (item.getHomePhone() != null) {
                    pBuffer.append(I18NUtil.getString("personalCustomer.field.phone.home"));
                    pBuffer.append(":");
                    pBuffer.append(item.getHomePhone());
                    pBuffer.append(" ");
                }

                if (item.getOtherPhone() != null) {
                    pBuffer.append(I18NUtil.getString("personalCustomer.field.phone.other"));
                    pBuffer.append(":");
                    pBuffer.append(item.getOtherPhone());
                    pBuffer.append(" ");
                }

                if (item.getAssistantPhone() != null) {
                    pBuffer.append(I18NUtil.getString("personalCustomer.field.phone.assistant"));
                    pBuffer.append(":");
                    pBuffer.append(item.getAssistantPhone());
                    pBuffer.append(" ");
                }

                return pBuffer.toString();
            }
            // Not reached for the eight defined columns.
            default:
                return "";
        }
    }

}
