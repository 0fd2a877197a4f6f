/*
 * Shows a customer's call history as a single-selection table and, below it, a detail panel for
 * the selected call. Callers push a JSON array into the shared table model through
 * updateContactHistoryList. The selection listener reads the record at the selected row back from
 * that same model and hands it to the detail panel. Clearing the selection empties and hides the
 * detail panel. The column setup in initView needs the model to expose at least eight columns at
 * the moment it is installed.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCustomerHistoryPanel extends JPanel {

	/**
	 * Holds the JSON history records shown as rows; the table and the selection listener both read
	 * from this one instance.
	 */
	private CallHistoryTableModel callHistoryTableModel = new CallHistoryTableModel();
	private JTable callHistoryTable;
	private CustomerHistoryDetailPanel detailPanel;

	public PhoneCustomerHistoryPanel() {
		initView();
	}

	/**
	 * Replaces the rows shown; a later selection fetches its detail record from this data.
	 */
	public void updateContactHistoryList(JSONArray historyAry){
		callHistoryTableModel.setCustomerItems(historyAry);
	}


	public void initView() {
		this.setBorder(BorderFactory.createEmptyBorder(6, 8, 6,
				8));
		setLayout(new BorderLayout());

		JPanel tablePanel=new JPanel();
		tablePanel.setLayout(new BorderLayout());
		add(tablePanel,BorderLayout.CENTER);

		JPanel group=new JPanel();
		group.setLayout(new GridBagLayout());
		tablePanel.add(group, BorderLayout.SOUTH);

		// Starts hidden so that only the table and the limit note show until a row is picked.
		detailPanel=new CustomerHistoryDetailPanel();
		detailPanel.setVisible(false);
		group.add(detailPanel,new GridBagConstraints(0,0, 1, 1, 1d, 1d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
				0, 0));
		// Note under the table, placed in grid row 1 below the detail panel in row 0.
		JLabel maxLabel= new JLabel();
		maxLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		maxLabel.setText(I18NUtil.getString("home_biz_message_max_history_items"));
		group.add(maxLabel, new GridBagConstraints(0,
				1, 1, 1, 1d, 1d,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
				0, 0));
		callHistoryTable = new JTable();
		callHistoryTable.setRowHeight(28);
		ListSelectionModel selectionModel = callHistoryTable.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {

				// No row sorter is installed here, so the selected view row index is also the
				// model index passed to getItem.
				int[] selectedRow = callHistoryTable.getSelectedRows();
				if (selectedRow.length > 0) {
					int selectedRowIndex = callHistoryTable.getSelectedRow();
					JSONObject obj=callHistoryTableModel.getItem(selectedRowIndex);
					detailPanel.setData(obj);
					detailPanel.setVisible(true);
				} else {
					detailPanel.clearData();
					detailPanel.setVisible(false);
				}
			}
		});
		// The model is installed before the columns are looked up, because getColumn(0..7) below
		// reads the columns the model creates. Fewer than eight columns would throw an index
		// exception.
		callHistoryTable.setModel(callHistoryTableModel);
		// With single selection, getSelectedRow returns the only selected row.
		callHistoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JTableHeader header = callHistoryTable.getTableHeader();

		header.setDefaultRenderer(new HeaderRenderer(callHistoryTable));

		// One centered renderer instance is shared by all eight columns.
		DefaultTableCellRenderer r=new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumn dirColumn = callHistoryTable.getColumnModel().getColumn(0);
		TableColumn agentColumn = callHistoryTable.getColumnModel().getColumn(1);

		TableColumn phoneNumColumn = callHistoryTable.getColumnModel().getColumn(2);
		TableColumn startDateColumn = callHistoryTable.getColumnModel().getColumn(3);
		TableColumn startTimeColumn= callHistoryTable.getColumnModel().getColumn(4);
		TableColumn answerTimeColumn = callHistoryTable.getColumnModel().getColumn(5);
		TableColumn durationColumn = callHistoryTable.getColumnModel().getColumn(6);
		TableColumn resultColumn = callHistoryTable.getColumnModel().getColumn(7);

		dirColumn.setCellRenderer(r);
		agentColumn.setCellRenderer(r);
		phoneNumColumn.setCellRenderer(r);
		startDateColumn.setCellRenderer(r);
		startTimeColumn.setCellRenderer(r);
		answerTimeColumn.setCellRenderer(r);
		durationColumn.setCellRenderer(r);
		resultColumn.setCellRenderer(r);

		// Each preferred width equals its maximum so columns cannot grow past it. The maximums add
		// up to 80+180+120+80*4+150 = 850 pixels.
		dirColumn.setPreferredWidth(80);
		dirColumn.setMaxWidth(80);

		agentColumn.setPreferredWidth(180);
		agentColumn.setMaxWidth(180);

		phoneNumColumn.setPreferredWidth(120);
		phoneNumColumn.setMaxWidth(120);

		startDateColumn.setPreferredWidth(80);
		startDateColumn.setMaxWidth(80);
		startTimeColumn.setPreferredWidth(80);
		startTimeColumn.setMaxWidth(80);

		answerTimeColumn.setPreferredWidth(80);
		answerTimeColumn.setMaxWidth(80);

		durationColumn.setPreferredWidth(80);
		durationColumn.setMaxWidth(80);

		resultColumn.setPreferredWidth(150);
		resultColumn.setMaxWidth(150);
		JTableHeader tableHeader = callHistoryTable.getTableHeader();
		// Header height matches the 28-pixel row height; a width of 0 leaves the width to the
		// layout.
		tableHeader.setPreferredSize(new Dimension(0, 28));

		tablePanel.add(new JScrollPane(callHistoryTable), BorderLayout.CENTER);



	}



}
