package com.torbeto.ezuc.client.outboundfilter;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modal dialog shown before an outside number is dialled when the outbound screening
 * (phone.checkRecentCallRecords) found it on the outbound blacklist or found recent contact
 * records with it. It shows the blacklist reason and the records, and lets the user dial anyway,
 * add the number to the blacklist, or cancel. Reply data read: phoneNum, blackList{reason},
 * contactRecordSize, contactRecordList[{startTime, empName, callResult, duration}].
 */
public class OutboundFilterDialog extends GenericDialog {

	private static final long serialVersionUID = -2260153937232475386L;

	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_DIAL = 1;
	public static final int RESULT_ADD_TO_BLACK_LIST = 2;

	private final JSONObject mData;
	private int mResult = RESULT_CANCEL;
	private JButton btnDial;
	private JButton btnAddBlackList;
	private JButton btnCancel;

	public OutboundFilterDialog(JFrame frame, JSONObject dataObj) {
		super(frame);
		mData = dataObj != null ? dataObj : new JSONObject();
		initGUI();
	}

	private void initGUI() {
		setTitle(I18NUtil.getString("outbound_filter_title"));
		// Modal, so setVisible in showDialog blocks until a button disposes the dialog.
		setModal(true);

		JPanel panelContent = new JPanel();
		panelContent.setLayout(new BoxLayout(panelContent, BoxLayout.Y_AXIS));
		panelContent.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
		panelContent.setOpaque(false);
		getContentPane().add(panelContent, BorderLayout.CENTER);

		JLabel lblNumber = new JLabel(mData.optString("phoneNum", ""));
		lblNumber.setFont(UIConstants.FONT_14_BOLD);
		panelContent.add(lblNumber);

		JSONObject blackList = mData.optJSONObject("blackList");
		boolean inBlackList = mData.has("blackList");
		if (inBlackList) {
			String reason = blackList != null ? blackList.optString("reason", "") : "";
			JLabel lblBlackList = new JLabel(String.format(I18NUtil.getString("outbound_filter_in_black_list"), reason));
			lblBlackList.setForeground(Color.RED);
			lblBlackList.setFont(UIConstants.FONT_14_PLAIN);
			panelContent.add(lblBlackList);
		}

		int recordSize = mData.optInt("contactRecordSize", 0);
		if (recordSize > 0) {
			JLabel lblRecords = new JLabel(String.format(I18NUtil.getString("outbound_filter_recent_records"), recordSize));
			lblRecords.setFont(UIConstants.FONT_14_PLAIN);
			panelContent.add(lblRecords);

			JTable table = new JTable(buildRecordModel(mData.optJSONArray("contactRecordList")));
			table.setEnabled(false);
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new Dimension(460, 150));
			scroll.setAlignmentX(LEFT_ALIGNMENT);
			panelContent.add(scroll);
		}

		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		panelButtons.setOpaque(false);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);

		btnDial = new JButton(I18NUtil.getString("outbound_filter_btn_dial"));
		btnDial.addActionListener(evt -> close(RESULT_DIAL));
		panelButtons.add(btnDial);

		btnAddBlackList = new JButton(I18NUtil.getString("phone_history_btn_add_to_outbound_black_list"));
		// A number already on the list cannot be added again.
		btnAddBlackList.setEnabled(!inBlackList);
		btnAddBlackList.addActionListener(evt -> close(RESULT_ADD_TO_BLACK_LIST));
		panelButtons.add(btnAddBlackList);

		btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
		btnCancel.addActionListener(evt -> close(RESULT_CANCEL));
		panelButtons.add(btnCancel);

		pack();
	}

	/**
	 * Columns: start time, employee, call result (CallResultType label), duration in seconds.
	 */
	private DefaultTableModel buildRecordModel(JSONArray records) {
		DefaultTableModel model = new DefaultTableModel(new Object[] {
				I18NUtil.getString("outbound_filter_col_time"), I18NUtil.getString("outbound_filter_col_employee"),
				I18NUtil.getString("outbound_filter_col_result"), I18NUtil.getString("outbound_filter_col_duration") }, 0);
		if (records == null) {
			return model;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.optJSONObject(i);
			if (record == null) {
				continue;
			}
			String time = record.has("startTime") ? format.format(new Date(record.optLong("startTime"))) : "";
			CallResultType result = record.has("callResult") ? CallResultType.getValue(record.optInt("callResult")) : null;
			model.addRow(new Object[] { time, record.optString("empName", ""), result != null ? result.getCallResult() : "",
					record.optString("duration", "") });
		}
		return model;
	}

	private void close(int result) {
		mResult = result;
		dispose();
	}

	@Override
	protected void onESCPressed() {
		close(RESULT_CANCEL);
	}

	/**
	 * Blocks until closed. 1 dial anyway, 2 add the number to the outbound blacklist, 0 cancel.
	 */
	public int showDialog() {
		mResult = RESULT_CANCEL;
		setVisible(true);
		return mResult;
	}
}
