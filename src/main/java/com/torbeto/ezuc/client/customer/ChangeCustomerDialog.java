/*
 * Modal picker that lets the user search for customers and choose one row, returning the chosen
 * CustomerItem from showDialog. The constructor builds the components, puts the given phone number
 * in the search field and sends a search at once. doSearch only hands the query to WebAgent; the
 * table fills when updateCustomerList is called with a JSON array of results. Selecting a row
 * enables the submit button, and submitting or double-clicking stores that row's item in
 * targetItem and disposes the dialog, which lets the blocked showDialog call return it.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCustomerDialog extends GenericDialog{

    /**
     * Passed unchanged as the last argument of every search request that doSearch sends.
     */
    private String mUuid;
    
    /**
     * Backs customerTable; initGUI's getColumn(0) to getColumn(7) calls assume this model's column
     * order.
     */
    private ChangeCustomerTableModel customerTableModel = new ChangeCustomerTableModel();
    
    private JComboBox<LabelType> searchType;
    private JTextField searchContent;
    private JButton btnSubmit;
    private JTable customerTable;
    /**
     * Set only by handleSubmit; it stays null when the dialog is closed by the close button or the
     * window, so showDialog then returns null.
     */
    private CustomerItem targetItem;
    private String mPhoneNumber;
    
    public ChangeCustomerDialog(JFrame frame, String phoneNumber, String uuid) {
        super(frame);
        this.mUuid = uuid;
        this.mPhoneNumber = phoneNumber;
        this.setTitle(I18NUtil.getString("personalCustomer_search_form_title"));
        this.setModal(true);
        this.setMinimumSize(new Dimension(1100, 650));

        // initGUI must run before the search field is filled and doSearch is called, since both
        // read searchContent and searchType.
        initGUI();
        searchContent.setText(phoneNumber);
        // The phone entry is first in the type list and so is selected by default, so this first
        // search looks up phoneNumber as a phone; a blank phoneNumber shows the empty-search error
        // instead of sending a request.
        doSearch();
    }
    
    /**
     * Replaces all table rows with one CustomerItem per JSON object, in array order; an empty
     * array clears the table. If reading an element throws JSONException, the loop stops there,
     * the error is logged, and the items parsed before it are still shown.
     */
    public void updateCustomerList(final JSONArray customerAry) {
        Log.i(ChangeCustomerDialog.class.getName(), "customerAry: " + customerAry.length());
        ArrayList<CustomerItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < customerAry.length(); i++) {
                JSONObject obj = customerAry.getJSONObject(i);
                CustomerItem item = new CustomerItem();
                item.setDetail(obj);
                list.add(item);
            }
        } catch (JSONException e) {
            Log.e(ModifyCustomerDialog.class.getName(), "ERROR:" + e.getMessage(), e);
        }
        this.customerTableModel.setCustomerItems(list);
    }
    
    /**
     * Sends the current query and returns before the table changes, so results appear only once
     * updateCustomerList runs. Whitespace-only text counts as blank: an error box is shown, focus
     * returns to the field and nothing is sent. Otherwise the selected type's code and the trimmed
     * text go to WebAgent; for example, phone type 2 with "  555 " sends "555".
     */
    private void doSearch() {
        String searchText = searchContent.getText();
        if (StringUtils.isBlank(searchText)) {
            JOptionPane.showMessageDialog(this, I18NUtil.getString("home_biz_message_search_content_empty"),
                    I18NUtil.getString("common_title_error"), JOptionPane.ERROR_MESSAGE);
            searchContent.requestFocus();
            return;
        }
        LabelType item = ((LabelType) searchType.getSelectedItem());
        WebAgent.getInstance().searchCustomer(item.getType(), searchText.trim(), mUuid);
    }
    
    private void initGUI() {
        try {

            JPanel centerPanel = new JPanel();
            centerPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
            centerPanel.setLayout(new BorderLayout());
            centerPanel.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
            getContentPane().add(centerPanel, BorderLayout.CENTER);

            JPanel searchPanel = new JPanel();
            searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            searchPanel.setOpaque(false);
            searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            centerPanel.add(searchPanel, BorderLayout.NORTH);
            

            searchType = new JComboBox<LabelType>();
            DefaultComboBoxModel<LabelType> typeModel = new DefaultComboBoxModel<LabelType>();
            // Each LabelType pairs the code that doSearch sends as the search type with its
            // display label. The first element added becomes the default selection, which is why
            // the phone entry leads the list.
            typeModel.addElement(new LabelType(2, I18NUtil.getString("personalCustomer.message.search.item.phone")));
            typeModel.addElement(new LabelType(10, I18NUtil.getString("personalCustomer.message.search.item.strId")));
            typeModel.addElement(new LabelType(11, I18NUtil.getString("personalCustomer.message.search.item.identity")));
            typeModel.addElement(new LabelType(12, I18NUtil.getString("personalCustomer.message.search.item.passport")));
            typeModel.addElement(new LabelType(1, I18NUtil.getString("personalCustomer.message.search.item.name")));
            typeModel.addElement(new LabelType(4, I18NUtil.getString("personalCustomer.message.search.item.corporation")));
            typeModel.addElement(new LabelType(8, I18NUtil.getString("personalCustomer.message.search.item.remark")));
            searchType.setModel(typeModel);
            searchType.setRenderer(new LabelTypeSelectionRenderer());
            searchPanel.add(searchType);
            searchContent = new JTextField(20);
            searchPanel.add(searchContent);
            // Pressing Enter in the field runs the same search as the search button.
            searchContent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doSearch();
                }
            });
            JButton btnSearch = new JButton();
            btnSearch.setEnabled(true);
            btnSearch.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnSearch.setText(I18NUtil.getString("home_Btn_customer_search"));
            searchPanel.add(btnSearch);
            btnSearch.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    doSearch();
                }

            });
            JPanel tablePanel = new JPanel();
            tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            tablePanel.setLayout(new BorderLayout());
            centerPanel.add(tablePanel, BorderLayout.CENTER);
            JLabel maxLabel = new JLabel();
            maxLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            maxLabel.setText(I18NUtil.getString("home_biz_message_max_items"));
            tablePanel.add(maxLabel, BorderLayout.SOUTH);
            customerTable = new JTable();
            customerTable.setRowHeight(28);
            ListSelectionModel selectionModel = customerTable.getSelectionModel();
            // Keeps btnSubmit in step with the selection: enabled and green while a row is
            // selected, disabled and light grey otherwise.
            selectionModel.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    int[] selectedRow = customerTable.getSelectedRows();
                    if (selectedRow.length > 0) {
                        btnSubmit.setEnabled(true);
                        btnSubmit.setBackground(Color.GREEN);
                    } else {
                        btnSubmit.setEnabled(false);
                        btnSubmit.setBackground(new Color(240, 240, 240));
                    }

                }
            });
            customerTable.setModel(customerTableModel);
            // Single selection means getSelectedRow in handleSubmit refers to exactly one row.
            customerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            customerTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    // A double-click submits whichever row is selected, the same as pressing the
                    // submit button.
                    if (me.getClickCount() == 2) {
                        ChangeCustomerDialog.this.handleSubmit();
                    }
                }
            });
            JTableHeader header = customerTable.getTableHeader();
            header.setDefaultRenderer(new HeaderRenderer(customerTable));
            DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
            centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            // Columns can be fetched by index only after setModel, since the column model is
            // created from customerTableModel. Indices 0 to 7 follow its order: strId, name,
            // gender, level, birthday, identity, passport, phone.
            TableColumn strIdColumn = customerTable.getColumnModel().getColumn(0);
            TableColumn nameColumn = customerTable.getColumnModel().getColumn(1);
            TableColumn genderColumn = customerTable.getColumnModel().getColumn(2);
            TableColumn levelColumn = customerTable.getColumnModel().getColumn(3);
            TableColumn birthdayColumn = customerTable.getColumnModel().getColumn(4);
            TableColumn idNumColumn = customerTable.getColumnModel().getColumn(5);
            TableColumn passNumColumn = customerTable.getColumnModel().getColumn(6);
            TableColumn phoneColumn = customerTable.getColumnModel().getColumn(7);

            // Name and phone keep the default left alignment; the other six columns are centred.
            strIdColumn.setCellRenderer(centerRenderer);
            genderColumn.setCellRenderer(centerRenderer);
            levelColumn.setCellRenderer(centerRenderer);
            birthdayColumn.setCellRenderer(centerRenderer);
            idNumColumn.setCellRenderer(centerRenderer);
            passNumColumn.setCellRenderer(centerRenderer);

            genderColumn.setPreferredWidth(50);
            nameColumn.setPreferredWidth(150);
            phoneColumn.setPreferredWidth(300);

            JTableHeader th = customerTable.getTableHeader();
            // Gives the header the same 28-pixel height as the rows.
            th.setPreferredSize(new Dimension(0, 28));
            tablePanel.add(new JScrollPane(customerTable), BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            centerPanel.add(buttonPanel, BorderLayout.SOUTH);

            btnSubmit = new JButton();
            // Starts disabled because no row is selected yet; the selection listener turns it on.
            btnSubmit.setEnabled(false);
            btnSubmit.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnSubmit.setText(I18NUtil.getString("home_Btn_customer_select"));
            buttonPanel.add(btnSubmit);
            btnSubmit.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ChangeCustomerDialog.this.handleSubmit();
                }

            });
            JButton btnClose = new JButton();
            btnClose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnClose.setText(I18NUtil.getString("home_Btn_customer_close"));
            buttonPanel.add(btnClose);
            btnClose.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Closing leaves targetItem untouched, so showDialog returns null unless a row
                    // was submitted.
                    ChangeCustomerDialog.this.dispose();
                }

            });

        } catch (Exception e) {
            // Any exception while building the components is logged here, and the components after
            // the failing step are not added.
            Log.e(ModifyCustomerDialog.class.getName(), "ERROR:" + e.getMessage(), e);
        }
    }
    
    /**
     * Stores the model item for the selected row and disposes the dialog, which ends the modal
     * setVisible call in showDialog. It expects a selected row: with none, getSelectedRow returns
     * -1, which getItem cannot use as a list index.
     */
    public void handleSubmit() {
        int selectedRow = customerTable.getSelectedRow();
        targetItem = customerTableModel.getItem(selectedRow);
        dispose();
    }
    
    /**
     * Because the dialog is modal, setVisible(true) blocks until handleSubmit or the close button
     * disposes it, and only then is targetItem read and returned.
     */
    public CustomerItem showDialog() {
        setVisible(true);
        return targetItem;
    }

    /**
     * Holds the phone number the dialog was opened with; changing it later neither updates the
     * search field nor reruns the search.
     */
    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

}
