/*
 * Lays out a number field with a blind-transfer button in the first grid row. Below it comes one
 * full-width button for each line PhoneAgent reports as able to take the call, with Park and
 * Cancel in the bottom bar. Blind transfer goes through PhoneAgent.transfer with the line id and
 * the trimmed text. Two-step transfer and parking go through WebAgent, using SIP call ids from
 * PhoneAgent.getCallLine. getDispName is package-visible, and ConferenceDialog also uses it to
 * name lines.
 */
package com.torbeto.ezuc.client.phone;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog to transfer the call on one line: blind to a number typed here (the engine's
 * transfer), two-step to the party on another connected or held line (phone.makeTwoStepTransfer),
 * or park it (phone.parkCall). Each choice closes the dialog.
 */
public class TransferDialog extends GenericDialog {

	private static final long serialVersionUID = 6309824331467214862L;

	/**
	 * Zero-based id of the line being transferred; the line buttons show ids plus one.
	 */
	private final int mLine;
	private JTextField numberField;

	public TransferDialog(JFrame frame, int line) {
		super(frame);
		mLine = line;
		initGUI();
	}

	private void initGUI() {
		setTitle(I18NUtil.getString("phone_bar_btn_transfer"));
		setModal(true);
		JPanel panelContent = new JPanel(new GridBagLayout());
		panelContent.setOpaque(false);
		getContentPane().add(panelContent, BorderLayout.CENTER);
		int y = 0;

		JLabel lblNumber = new JLabel(I18NUtil.getString("transfer_dialog_number"));
		lblNumber.setFont(UIConstants.FONT_14_PLAIN);
		// Row 0 uses three columns: the label, the stretching field and the blind button. The
		// per-line buttons below span all three columns.
		panelContent.add(lblNumber, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 20, 5, 10), 0, 0));
		numberField = new JTextField(15);
		// Enter in the field transfers, as the button does.
		numberField.addActionListener(evt -> blindTransfer());
		panelContent.add(numberField, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 0, 5, 10), 0, 0));
		JButton btnBlind = new JButton(I18NUtil.getString("transfer_dialog_btn_blind"));
		btnBlind.addActionListener(evt -> blindTransfer());
		// y moves on only after the last cell of the row has been placed.
		panelContent.add(btnBlind, new GridBagConstraints(2, y++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(15, 0, 5, 20), 0, 0));

		// One button per other line that can take the call.
		List<CallLine> otherLines = PhoneAgent.getInstance().getOtherLineAbleToTransfer(mLine);
		for (CallLine otherLine : otherLines) {
			JButton btnLine = new JButton(String.format(I18NUtil.getString("transfer_dialog_to_line"),
					otherLine.getLineId() + 1, getDispName(otherLine)));
			// Each button captures its own line, so a click transfers the call to that line's
			// party.
			btnLine.addActionListener(evt -> twoStepTransfer(otherLine));
			panelContent.add(btnLine, new GridBagConstraints(0, y++, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 20, 0, 20), 0, 0));
		}

		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		panelButtons.setOpaque(false);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		JButton btnPark = new JButton(I18NUtil.getString("transfer_dialog_btn_park"));
		btnPark.addActionListener(evt -> parkCall());
		panelButtons.add(btnPark);
		JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
		btnCancel.addActionListener(evt -> dispose());
		panelButtons.add(btnCancel);

		pack();
	}

	/**
	 * Returns an empty string when the line has no info or no main display name, so labels never
	 * show "null".
	 */
	static String getDispName(CallLine callLine) {
		PhoneLineInfo info = callLine.getLineInfo();
		return info != null && info.getMainDispName() != null ? info.getMainDispName() : "";
	}

	/**
	 * A blank number keeps the dialog open.
	 */
	private void blindTransfer() {
		String number = numberField.getText();
		if (TextUtils.isBlank(number)) {
			// Focus goes back to the field so the user can type a number.
			numberField.requestFocus();
			return;
		}
		// Surrounding spaces are trimmed off before sending. An entry made only of spaces was
		// already rejected by the blank test above.
		PhoneAgent.getInstance().transfer(mLine, number.trim());
		dispose();
	}

	private void twoStepTransfer(CallLine otherLine) {
		CallLine callLine = PhoneAgent.getInstance().getCallLine(mLine);
		// The first id is the call being transferred; the second is the call on the target line.
		WebAgent.getInstance().makeTwoStepTransfer(callLine.getSipCallId(), otherLine.getSipCallId());
		dispose();
	}

	private void parkCall() {
		CallLine callLine = PhoneAgent.getInstance().getCallLine(mLine);
		// Parks only the call on this dialog's line, identified by its SIP call id.
		WebAgent.getInstance().parkCall(callLine.getSipCallId());
		dispose();
	}
}
