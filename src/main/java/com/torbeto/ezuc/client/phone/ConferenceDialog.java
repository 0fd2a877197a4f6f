/*
 * Builds its content once, at construction, from PhoneAgent's view of the lines. Each other line
 * that can join a new conference gets a check box, and these feed makeThreeWayCalling. Each other
 * line already holding a meet-me room gets a button, which feeds inviteToMeetme. lineChecks and
 * checkLines are filled in step, so index i of one always matches index i of the other. The
 * three-way button is enabled only while at least one box is ticked. Either action sends its
 * request through WebAgent and then disposes the dialog; Cancel only disposes it.
 */
package com.torbeto.ezuc.client.phone;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog to bring the call on one line into a conference: with the parties on the chosen
 * other lines as a three-way call (phone.makeThreeWayCalling), or into a meet-me room already on
 * another line (phone.makeInviteConference). Each choice closes the dialog.
 */
public class ConferenceDialog extends GenericDialog {

	private static final long serialVersionUID = -4517693108805227613L;

	/**
	 * Zero-based id of the line whose call is being conferenced. The check-box labels show line
	 * ids plus one.
	 */
	private final int mLine;
	/**
	 * Parallel to checkLines: the box at index i stands for the line at index i, and
	 * makeThreeWayCalling relies on this to map ticks to lines.
	 */
	private final List<JCheckBox> lineChecks = new ArrayList<JCheckBox>();
	private final List<CallLine> checkLines = new ArrayList<CallLine>();
	/**
	 * Stays null when no other line can join a new conference, because it is created only inside
	 * that branch. The check-box listeners that use it exist only in that branch too.
	 */
	private JButton btnThreeWay;

	public ConferenceDialog(JFrame frame, int line) {
		super(frame);
		mLine = line;
		initGUI();
	}

	private void initGUI() {
		setTitle(I18NUtil.getString("phone_bar_btn_conf"));
		// Modal, so the caller's setVisible blocks until an action or Cancel disposes the dialog.
		setModal(true);
		JPanel panelContent = new JPanel(new GridBagLayout());
		panelContent.setOpaque(false);
		getContentPane().add(panelContent, BorderLayout.CENTER);
		int y = 0;

		// When this list is empty, the whole three-way section is left out, including btnThreeWay.
		List<CallLine> otherLines = PhoneAgent.getInstance().getOtherLineAbleToNewConf(mLine);
		if (!otherLines.isEmpty()) {
			JLabel lblLines = new JLabel(I18NUtil.getString("conference_dialog_three_way"));
			lblLines.setFont(UIConstants.FONT_14_PLAIN);
			panelContent.add(lblLines, new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(15, 20, 5, 20), 0, 0));
			for (CallLine otherLine : otherLines) {
				// Shows the one-based line number. For example, line id 1 appears as "2: "
				// followed by the display name, which is empty when the line has no info.
				JCheckBox check = new JCheckBox((otherLine.getLineId() + 1) + ": " + TransferDialog.getDispName(otherLine));
				check.setOpaque(false);
				// Rechecked on every click, so unticking the last box disables the button again.
				check.addActionListener(evt -> btnThreeWay.setEnabled(hasCheckedLine()));
				lineChecks.add(check);
				checkLines.add(otherLine);
				panelContent.add(check, new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 20, 0, 20), 0, 0));
			}
			btnThreeWay = new JButton(I18NUtil.getString("conference_dialog_btn_three_way"));
			// Starts disabled because no box is ticked yet.
			btnThreeWay.setEnabled(false);
			btnThreeWay.addActionListener(evt -> makeThreeWayCalling());
			panelContent.add(btnThreeWay, new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(5, 20, 5, 20), 0, 0));
		}

		// One button per meet-me room already on another line.
		for (CallLine meetmeLine : PhoneAgent.getInstance().getOtherConferenceLine(mLine)) {
			JButton btnInvite = new JButton(String.format(I18NUtil.getString("conference_dialog_invite_to"),
					TransferDialog.getDispName(meetmeLine)));
			// Each button captures its own line, so a click invites the call into that line's
			// room.
			btnInvite.addActionListener(evt -> inviteToMeetme(meetmeLine));
			panelContent.add(btnInvite, new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 20, 0, 20), 0, 0));
		}

		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		panelButtons.setOpaque(false);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
		btnCancel.addActionListener(evt -> dispose());
		panelButtons.add(btnCancel);

		pack();
	}

	/**
	 * Returns true as soon as one box is found ticked; returns false if none are.
	 */
	private boolean hasCheckedLine() {
		for (JCheckBox check : lineChecks) {
			if (check.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * As the phone bar does for one other line: the own jid and each party's jid make the
	 * participant set that finds the three-way chat room, and each SIP call id goes into the slot
	 * of its line (0, 1, 2 give sipCallId1, 2, 3).
	 */
	private void makeThreeWayCalling() {
		// The own line comes first, followed by the ticked lines in the order they are listed.
		List<CallLine> lines = new ArrayList<CallLine>();
		lines.add(PhoneAgent.getInstance().getCallLine(mLine));
		for (int i = 0; i < lineChecks.size(); i++) {
			if (lineChecks.get(i).isSelected()) {
				lines.add(checkLines.get(i));
			}
		}

		// A set, so a jid found on more than one line is counted once. The own jid is always in
		// it.
		HashSet<String> participantJidSet = new HashSet<String>();
		participantJidSet.add(PreferencesUtil.getUserJid(UCChatClient.context));
		String[] sipCallIds = new String[3];
		for (CallLine callLine : lines) {
			if (callLine.getLineId() >= 0 && callLine.getLineId() < sipCallIds.length) {
				sipCallIds[callLine.getLineId()] = callLine.getSipCallId();
			}
			PhoneLineInfo info = callLine.getLineInfo();
			// Lines with no info or with a blank jid add nothing to the participant set.
			if (info != null && TextUtils.isNotBlank(info.getJid())) {
				participantJidSet.add(info.getJid());
			}
		}

		// The room is looked up from the complete participant set, so every party, including the
		// own user, takes part in the match.
		String roomId = UCDBChatRoom.findThreeWayCallingChatRoom(UCChatClient.context, participantJidSet);
		WebAgent.getInstance().makeThreeWayCalling(roomId, participantJidSet, sipCallIds[0], sipCallIds[1], sipCallIds[2]);
		dispose();
	}

	private void inviteToMeetme(CallLine meetmeLine) {
		CallLine callLine = PhoneAgent.getInstance().getCallLine(mLine);
		// The room is named by the jid in the meet-me line's info. The joining call is named by
		// the SIP call id of this dialog's line.
		WebAgent.getInstance().makeInviteConference(meetmeLine.getLineInfo().getJid(), callLine.getSipCallId());
		dispose();
	}
}
