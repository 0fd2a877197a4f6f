/*
 * Lets an agent look up a customer for a call and pick one from a table. The constructor builds
 * the Swing form, then uses the call's attached data to preselect a search type, fill in the query
 * and start a search through the web agent. Results arrive separately through updateCustomerList,
 * which refills the shared table model. Choosing a row and pressing the select button, or
 * double-clicking a row, broadcasts that customer's detail with the call's uuid and closes the
 * dialog. The uuid given at construction goes with every search and with the final selection.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCustomerDialog extends GenericDialog {
    /**
     * Each index is a position in the combo model filled in initGUI, not a search type code: 0 is
     * phone (type 2), 1 customer number (10), 2 identity (11) and 7 server match (13). Reordering
     * or inserting combo entries shifts these positions and makes the automatic search in the
     * constructor pick the wrong type.
     */
    private static final int ITEM_PID_INDEX = 7;
    private static final int ITEM_CNO_INDEX = 1;
    private static final int ITEM_ID_INDEX = 2;
    private static final int ITEM_PHONE_INDEX = 0;

    /**
     * Call uuid sent with every search request and with the selection broadcast, so the outcome is
     * tied to this call.
     */
    private String mUuid;
    private AttachDataBean mCallDataBean;
    /**
     * One model is shared by the table and updateCustomerList, and replacing its items is what
     * refreshes the visible rows.
     */
    private CustomerTableModel customerTableModel = new CustomerTableModel();

    private JComboBox<LabelType> searchType;
    private JTextField searchContent;
    private JButton btnSubmit;
    private JTable customerTable;

    public SearchCustomerDialog(JFrame frame, AttachDataBean callDataBean, String uuid) {
        super(frame);
        mCallDataBean = callDataBean;
        mUuid = uuid;
        setTitle(I18NUtil.getString("personalCustomer_search_form_title"));
        setModal(false); // 非阻塞對話框
        setMinimumSize(new Dimension(1100, 650));
        // initGUI must run before the automatic search below, because the combo box and text field
        // that search uses are created there.
        initGUI();

        // Only the first matching rule starts a search: server-side pids come first, then the
        // match type, then the call direction. Selecting an index fires the combo listener, so for
        // pids the text field is hidden and doSearch sends the pids instead of typed text. A rule
        // whose value is blank does nothing, which leaves the dialog empty for a manual search.
        if (StringUtils.isNotBlank(mCallDataBean.getPids())) {
            searchType.setSelectedIndex(ITEM_PID_INDEX);
            doSearch();
        } else if ("CNO".equals(mCallDataBean.getMatchType())) {
            String strId = mCallDataBean.getCustomerStrId();
            if (StringUtils.isNotBlank(strId)) {
                searchType.setSelectedIndex(ITEM_CNO_INDEX);
                searchContent.setText(strId);
                doSearch();
            }
        } else if ("IDENTITY".equals(mCallDataBean.getMatchType())) {
            String identity = mCallDataBean.getIdentity();
            if (StringUtils.isNotBlank(identity)) {
                searchType.setSelectedIndex(ITEM_ID_INDEX);
                searchContent.setText(identity);
                doSearch();
            }
        } else if ("ANI".equals(mCallDataBean.getMatchType())) {
            String orgNumber = mCallDataBean.getOrgInboundNum();
            // The set drops a duplicate when the original inbound number equals the ANI, so the
            // query holds one or two numbers. Example: both equal to A gives "A"; A and B give
            // both joined by a comma, in the set's iteration order rather than insertion order.
            HashSet<String> numberSet = new HashSet<>();
            String number = mCallDataBean.getAni();

            if (StringUtils.isNotBlank(orgNumber)) {
                numberSet.add(orgNumber);
            }

            if (StringUtils.isNotBlank(number)) {
                numberSet.add(number);
            }

            if (numberSet.size() > 0) {
                searchType.setSelectedIndex(ITEM_PHONE_INDEX);
                searchContent.setText(String.join(",", numberSet));
                doSearch();
            }
        } else if ("DNIS".equals(mCallDataBean.getMatchType())) {
            String number = mCallDataBean.getDnis();

            if (StringUtils.isNotBlank(number)) {
                searchType.setSelectedIndex(ITEM_PHONE_INDEX);
                searchContent.setText(number);
                doSearch();
            }

        } else if ("INBOUND".equals(mCallDataBean.getDirection())) {
            // Direction is checked only when none of the match types above applied: inbound calls
            // search by the caller's number, outbound calls by the dialed number.
            String number = mCallDataBean.getAni();
            if (StringUtils.isNotBlank(number)) {
                searchType.setSelectedIndex(ITEM_PHONE_INDEX);
                searchContent.setText(number);
                doSearch();
            }

        } else if ("OUTBOUND".equals(mCallDataBean.getDirection())) {
            String number = mCallDataBean.getDnis();
            if (StringUtils.isNotBlank(number)) {
                searchType.setSelectedIndex(ITEM_PHONE_INDEX);
                searchContent.setText(number);
                doSearch();
            }
        }

    }

    /**
     * Turns each JSON object into a CustomerItem that holds it as its detail, then replaces the
     * whole table content. A malformed entry stops the loop, but the items parsed before it are
     * still shown; an empty array clears the table.
     */
    public void updateCustomerList(JSONArray customerAry) {
        Log.i(SearchCustomerDialog.class.getName(), "customerAry: " + customerAry.length());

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
        customerTableModel.setCustomerItems(list);
    }

    /**
     * Reads the search type code from the selected combo entry. For server match (13) the text
     * field is ignored and the call's pids are sent as the query, so no blank check applies. Every
     * other type needs non-blank text, which is trimmed before sending. Example: "  A " with phone
     * selected sends type 2 and "A".
     */
    private void doSearch() {
        LabelType item = (LabelType) searchType.getSelectedItem();
        int type = item.getType();
        if (type != 13) {
            String searchText = searchContent.getText();
            if (StringUtils.isBlank(searchText)) {
                // Blank input shows an error, moves focus back to the field and sends nothing.
                JOptionPane.showMessageDialog(this, I18NUtil.getString("home_biz_message_search_content_empty"), I18NUtil.getString("common_title_error"), JOptionPane.ERROR_MESSAGE);
                searchContent.requestFocus();
                return;
            }
            WebAgent.getInstance().searchCustomer(type, searchText.trim(), mUuid);
        } else {
            WebAgent.getInstance().searchCustomer(type, mCallDataBean.getPids(), mUuid);
        }
    }

    private void initGUI() {
        // Any exception while building the form is logged and not rethrown.
        try {
            // dialogPanel
            JPanel centerPanel = new JPanel();
            centerPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
            centerPanel.setLayout(new BorderLayout());
            centerPanel.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
            getContentPane().add(centerPanel, BorderLayout.CENTER);

            // dialogPanel-searchPanel
            JPanel searchPanel = new JPanel();
            searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            searchPanel.setOpaque(false);
            searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            centerPanel.add(searchPanel, BorderLayout.NORTH);

            // searchPanel-searchType
            searchType = new JComboBox<>();

            // Each entry pairs the search type code sent to the server with its label, and the
            // order here defines the ITEM_*_INDEX positions.
            DefaultComboBoxModel<LabelType> model = new DefaultComboBoxModel<>();
            model.addElement(new LabelType(2, I18NUtil.getString("personalCustomer.message.search.item.phone")));

            model.addElement(new LabelType(10, I18NUtil.getString("personalCustomer.message.search.item.strId")));
            model.addElement(new LabelType(11, I18NUtil.getString("personalCustomer.message.search.item.identity")));
            model.addElement(new LabelType(12, I18NUtil.getString("personalCustomer.message.search.item.passport")));

            model.addElement(new LabelType(1, I18NUtil.getString("personalCustomer.message.search.item.name")));
            model.addElement(new LabelType(4, I18NUtil.getString("personalCustomer.message.search.item.corporation")));
            model.addElement(new LabelType(8, I18NUtil.getString("personalCustomer.message.search.item.remark")));
            model.addElement(new LabelType(13, I18NUtil.getString("personalCustomer.message.search.item.serverMatch")));

            searchType.setModel(model);
            searchType.setRenderer(new LabelTypeSelectionRenderer());
            // Hides the text field when server match is chosen, since that search takes no typed
            // input, and shows it again for any other type. Revalidating the parent lets the flow
            // layout close or reopen the gap. The listener is added after setModel, so filling the
            // model fires no event here.
            searchType.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    LabelType selected = (LabelType) searchType.getSelectedItem();
                    if (selected != null && selected.getType() == 13) {
                        searchContent.setVisible(false);
                    } else {
                        searchContent.setVisible(true);
                    }
                    searchContent.getParent().revalidate();
                    searchContent.getParent().repaint();
                }
            });
            searchPanel.add(searchType);

            // searchPanel-searchContent
            searchContent = new JTextField(20);
            searchPanel.add(searchContent);
            // 按Enter可以執行搜尋
            searchContent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doSearch();
                }
            });
            // searchPanel-btnSearch
            JButton btnSearch = new JButton();
            btnSearch.setEnabled(true);
            btnSearch.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnSearch.setText(I18NUtil.getString("home_Btn_customer_search"));
            searchPanel.add(btnSearch);
            btnSearch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    doSearch();
                }
            });

            // dialogPanel-tablePanel
            JPanel tablePanel = new JPanel();
            tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            tablePanel.setLayout(new BorderLayout());
            centerPanel.add(tablePanel, BorderLayout.CENTER);

            // tablePanel-note
            JLabel maxLabel = new JLabel();
            maxLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
            // Note shown under the table about a maximum number of listed items.
            maxLabel.setText(I18NUtil.getString("home_biz_message_max_items"));
            tablePanel.add(maxLabel, BorderLayout.SOUTH);

            // tablePanel-table
            customerTable = new JTable();
            customerTable.setRowHeight(28);
            ListSelectionModel selectionModel = customerTable.getSelectionModel();
            // Keeps the select button in step with the selection: enabled and green while a row is
            // selected, disabled and light gray otherwise.
            selectionModel.addListSelectionListener(new ListSelectionListener() {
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

            // The model is set before the column lookups below, which need it to supply at least
            // eight columns in this order.
            customerTable.setModel(customerTableModel);
            customerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            customerTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent me) {
                    // The first click of a double-click already selects the row under the cursor,
                    // so handleSubmit finds a selection.
                    if (me.getClickCount() == 2) {
                        // 雙點時呼叫確定按鈕的處理
                        handleSubmit();
                    }
                }
            });
            JTableHeader header = customerTable.getTableHeader();
            header.setDefaultRenderer(new HeaderRenderer(customerTable));

            DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
            centerRenderer.setHorizontalAlignment(JLabel.CENTER);

            TableColumn strIdColumn = customerTable.getColumnModel().getColumn(0);
            TableColumn nameColumn = customerTable.getColumnModel().getColumn(1);
            TableColumn genderColumn = customerTable.getColumnModel().getColumn(2);
            TableColumn levelColumn = customerTable.getColumnModel().getColumn(3);
            TableColumn birthdayColumn = customerTable.getColumnModel().getColumn(4);
            TableColumn idNumColumn = customerTable.getColumnModel().getColumn(5);
            TableColumn passNumColumn = customerTable.getColumnModel().getColumn(6);
            TableColumn phoneColumn = customerTable.getColumnModel().getColumn(7);

            // Name and phone columns keep the default left alignment, and the others listed here
            // are centered.
            strIdColumn.setCellRenderer(centerRenderer);
            genderColumn.setCellRenderer(centerRenderer);
            levelColumn.setCellRenderer(centerRenderer);
            birthdayColumn.setCellRenderer(centerRenderer);
            idNumColumn.setCellRenderer(centerRenderer);
            passNumColumn.setCellRenderer(centerRenderer);

            // These are only preferred widths; the table's auto-resize still shares out the
            // remaining space.
            genderColumn.setPreferredWidth(50);
            nameColumn.setPreferredWidth(150);
            phoneColumn.setPreferredWidth(300);

            JTableHeader th = customerTable.getTableHeader();
            // Header height matches the 28-pixel row height set above.
            th.setPreferredSize(new Dimension(0, 28));
            tablePanel.add(new JScrollPane(customerTable), BorderLayout.CENTER);

            // dialogPanel-btnPanel
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            centerPanel.add(buttonPanel, BorderLayout.SOUTH);

            // dialogPanel-btnPanel-btnSubmit
            btnSubmit = new JButton();
            // Starts disabled until the selection listener sees a selected row.
            btnSubmit.setEnabled(false);
            btnSubmit.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnSubmit.setText(I18NUtil.getString("home_Btn_customer_select"));
            buttonPanel.add(btnSubmit);
            btnSubmit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    handleSubmit();
                }
            });

            // dialogPanel-btnPanel-btnClose
            JButton btnClose = new JButton();
            btnClose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnClose.setText(I18NUtil.getString("home_Btn_customer_close"));
            buttonPanel.add(btnClose);
            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Closing discards the dialog without broadcasting any selection.
                    dispose();
                }
            });

        } catch (Exception e) {
            Log.e(ModifyCustomerDialog.class.getName(), "ERROR:" + e.getMessage(), e);
        }
    }

    /**
     * Uses the selected view row directly as a model index, which holds because no sorter or
     * filter is installed on the table. Broadcasts the row's JSON detail with the call uuid
     * through the application context, then disposes the dialog, so one dialog yields at most one
     * selection.
     */
    public void handleSubmit() {
        int selectedRow = customerTable.getSelectedRow();
        CustomerItem item = customerTableModel.getItem(selectedRow);
        BroadcastUtil.sendDetermineCustomerEvent(UCChatClient.context, mUuid, item.getDetail());
        dispose();
    }

    /**
     * The dialog is non-modal, so this returns right away and the caller keeps running.
     */
    public void showDialog() {
        setVisible(true);
    }
}
