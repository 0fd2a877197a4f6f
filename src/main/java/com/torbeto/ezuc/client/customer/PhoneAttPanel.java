/*
 * Shows a call's attached data as a two-column key/value table. The constructor builds the table
 * first and then loads the rows. initData reads the bean's attach-data map, wraps each entry in an
 * AttItem and hands the whole list to the table model. refresh runs that load again, so the table
 * picks up later changes to the same bean.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.mobile.ezuc.agent.AttachDataBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class PhoneAttPanel extends JPanel {

    /**
     * May be null; initData then shows an empty table instead of reading from the bean.
     */
    private AttachDataBean mCallDataBean;

    private JTable attTable;

    private AttTableModel attTableModel = new AttTableModel();

    public PhoneAttPanel(AttachDataBean callDataBean) {
        mCallDataBean = callDataBean;
        initGUI();
        initData();
    }

    private void initGUI() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        add(mainPanel, BorderLayout.CENTER);

        JPanel treePanel = new JPanel();
        GridBagLayout treeContentLayout = new GridBagLayout();
        treePanel.setLayout(treeContentLayout);
        mainPanel.add(treePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 2, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        attTable = new JTable();
        attTable.setRowHeight(28);
        attTable.setModel(attTableModel);
        attTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // getColumn(0) works here because setModel has just built the column model from
        // attTableModel. The key column is capped at 250 pixels, so the value column gets the rest
        // of the width.
        attTable.getColumnModel().getColumn(0).setPreferredWidth(250);
        attTable.getColumnModel().getColumn(0).setMaxWidth(250);
        treePanel.add(new JScrollPane(attTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JTableHeader th = attTable.getTableHeader();
        // Gives the header a height of 28, the same as the row height set above.
        th.setPreferredSize(new Dimension(0, 28));
    }

    private void initData() {

        // A null bean is treated as an empty map, so the table is loaded with no rows.
        Map<String, String> attMap = mCallDataBean != null ? mCallDataBean.getAttachData() : new HashMap<String, String>();
        List<AttItem> itemList = new ArrayList<AttItem>();
        Iterator<String> iter = attMap.keySet().iterator();
        if (iter != null) {
            // Rows follow the iteration order of the map's key set, not a sorted order of the
            // keys.
            while (iter.hasNext()) {
                String key = iter.next();
                String value = attMap.get(key);
                AttItem item = new AttItem();
                item.setKey(key);
                item.setValue(value);
                itemList.add(item);
            }
        }
        // The list is rebuilt from scratch on each call, so a refresh replaces every row at once.
        attTableModel.setAttItems(itemList);

    }

    /**
     * Reloads from the bean passed to the constructor; this panel cannot be pointed at another
     * bean.
     */
    public void refresh() {
        initData();
    }

}
