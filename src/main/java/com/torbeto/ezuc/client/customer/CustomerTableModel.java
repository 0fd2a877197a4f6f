/*
 * Backs a read-only Swing table of customers from a private list of CustomerItem. The list is
 * replaced through setCustomerItems or emptied through clear, and each call fires a full
 * data-changed event so an attached JTable redraws. getValueAt turns each item into display text
 * for eight columns. Gender and level are mapped to names through the schema fields held in
 * ApplicationCache, the birthday is formatted with the birthday field's pattern, and the phone
 * numbers are joined into one string.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class CustomerTableModel extends AbstractTableModel {

    /**
     * Headers are resolved through I18NUtil once, when the model is built. Their order must match
     * the case numbers in getValueAt.
     */
    private String[] columns = new String[]{
            I18NUtil.getString("personalCustomer.fields.strId"),
            I18NUtil.getString("personalCustomer.fields.name"),
            I18NUtil.getString("personalCustomer.fields.gender"),
            I18NUtil.getString("personalCustomer.fields.level"),
            I18NUtil.getString("personalCustomer.fields.birthday"),
            I18NUtil.getString("personalCustomer.fields.identityNumber"),
            I18NUtil.getString("personalCustomer.fields.passportNumber"),
            I18NUtil.getString("personalCustomer.fields.phone")};

    /**
     * Owned by the model. setCustomerItems copies the elements in and does not keep the caller's
     * list, so later changes to that list do not show until it is set again.
     */
    private List<CustomerItem> customerList = new ArrayList<>();

    public void clear(){
        this.customerList.clear();
        this.fireTableDataChanged();
    }

    /**
     * A null list acts like clear: the table is left empty and still gets a change event.
     */
    public void setCustomerItems(List<CustomerItem> itemList) {
        this.customerList.clear();
        if (itemList!=null) {
            this.customerList.addAll(itemList);
        }
        this.fireTableDataChanged();
    }

    /**
     * Returns the item at a model row index. An index outside 0..size-1 throws, as ArrayList.get
     * does.
     */
    public CustomerItem getItem(int rowIndex){
        return customerList.get(rowIndex);
    }

    @Override
    public int getRowCount() {
        return this.customerList.size();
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
        // Every cell is read-only.
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        CustomerItem item = this.customerList.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return item.getStrId();
            case 1:
                return item.getName();
            // The stored gender value is looked up in the enum map of the CUSTOMER_GENDER schema
            // field; a value with no entry shows as "".
            case 2: {
                CustomerField field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_GENDER);
                CustomerFieldItem fieldItem = field.getEnumMap().get(item.getGender());
                if (fieldItem != null) {
                    return fieldItem.getName();
                }
                return "";
            }
            // Level is resolved the same way as gender, using the CUSTOMER_LEVEL schema field.
            case 3: {
                CustomerField field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_LEVEL);
                CustomerFieldItem fieldItem = field.getEnumMap().get(item.getLevel());
                if (fieldItem != null) {
                    return fieldItem.getName();
                }
                return "";
            }
            // Builds a new SimpleDateFormat on each call from the CUSTOMER_BIRTHDAY field's format
            // description. A null birthday shows as "".
            case 4: {
                if (item.getBirthday() != null) {
                    CustomerField field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_BIRTHDAY);
                    SimpleDateFormat sdf = new SimpleDateFormat(field.getFormatDesc());
                    return sdf.format(item.getBirthday());
                }
                return "";
            }
            case 5:
                // Null identity or passport numbers show as an empty cell rather than null.
                if (item.getIdentityNumber() != null) {
                    return item.getIdentityNumber();
                }
                return "";
            case 6:
                if (item.getPassportNumber() != null) {
                    return item.getPassportNumber();
                }
                return "";
            // Each non-null number is added as "label:number ". For example, mobile 123 and home
            // 456 give "Mobile:123 Home:456 ", with a trailing space. With no numbers the cell is
            // "".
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
        }
        // Any column index outside 0..7 falls through to "".
        return "";
    }

}
