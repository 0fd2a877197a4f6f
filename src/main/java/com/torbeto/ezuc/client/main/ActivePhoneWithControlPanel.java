/*
 * Shows one phone line's call as a compact row: contact photo, status text, call timer, selectable
 * name and a strip of call-control buttons. updateCurrentPhoneInfo reads the CallLine for the
 * stored line index from the PhoneAgent singleton, sets every control's visibility, enabled and
 * selected state from the CallState, then fills name, status and photo from the line's
 * PhoneLineInfo. Clicks and Alt shortcuts go to onClick handlers that call PhoneAgent or WebAgent,
 * and some handlers open transfer, conference or agent-state dialogs centered on the main window.
 * The panel keeps references to open dialogs so that dispose can close them.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.component.HighlightToggleButton;
import com.torbeto.ezuc.client.component.PersonalPhoto;
import com.torbeto.ezuc.client.component.RoundedCornerLabel;
import com.torbeto.ezuc.client.phone.ConferenceDialog;
import com.torbeto.ezuc.client.phone.TransferDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.PhotoType;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.KeyUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class ActivePhoneWithControlPanel extends JPanel {

	private static final long serialVersionUID = 1174848037430478462L;

	/**
	 * Photo in grid column 0, spanning both rows; every change to it goes through
	 * setImageWithPhoneState.
	 */
	private PersonalPhoto lblHeadIcon;
	private JLabel callTimer;
	/**
	 * A read-only, borderless, transparent text field instead of a label, so the user can select
	 * the name and copy it through the popup menu.
	 */
	private JTextField lblName;
	private JLabel lblStatus;

	private JPanel panelCall;
	private JLabel phoneHangup;
	private JLabel phoneTransfer;
	private JLabel phoneMeeting;
	private HighlightToggleButton phoneMute;
	private HighlightToggleButton phoneHold;
	private HighlightToggleButton phoneRecording;
	private HighlightToggleButton phoneAi;
	private RoundedCornerLabel lblRefuseCall;
	private RoundedCornerLabel lblAnswerCall;

	/**
	 * Passed to PhoneAgent.getCallLine on every query; the panel keeps no CallLine of its own, so
	 * each handler and update reads the line's current object and state.
	 */
	private int mPhoneLineIndex;
	/**
	 * Decides opacity in setSelected and stops setMenuDisplayed from changing the background while
	 * true.
	 */
	private boolean selected;

	/**
	 * Used only by onClickRecording; onClickAI shows its message through ToastUtil instead.
	 */
	private ToastInterface mToastUtil;
	private JPopupMenu popupMenu;

	/**
	 * Each dialog field holds the dialog that its handler last opened; the handler disposes any
	 * earlier one before creating a new one and clears the field once setVisible returns.
	 */
	private TransferDialog transferDialog;
	private ConferenceDialog conferenceDialog;
	private AgentStateDialog agentStateDialog;

	/**
	 * Create the panel
	 */
	public ActivePhoneWithControlPanel(int phoneLineIndex, ToastInterface toastUtil) {
		// The widgets are built before the index and toast helper are stored; initGUI and
		// initPopupMenu do not read them, only the handlers that run later do.
		super();
		initGUI();
		initPopupMenu();

		mPhoneLineIndex = phoneLineIndex;
		mToastUtil = toastUtil;

		// Starting view: empty name and the default person icon, as for an idle line.
		lblName.setText("");
		setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), CallState.IDLE);
	}
	
	/**
	 * Builds the right-click menu for lblName; it holds a single Copy item.
	 */
	private void initPopupMenu() {
		JMenuItem miCopy = new JMenuItem();
		miCopy.setText(I18NUtil.getString("common_btn_copy"));
		miCopy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (lblName != null) {
					// Copies only the selected part of the name; the right-click handler shows
					// this menu only when that selection is not blank.
					String selection = lblName.getSelectedText();
					StringSelection stringSelection = new StringSelection(selection);
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(stringSelection, null);
				}
			}
		});
		
		popupMenu = new JPopupMenu();
		popupMenu.add(miCopy);
	}

	/**
	 * Shows the duration only when the line has info and a start time above 0. Without info, or
	 * with a start time of 0 or less, the timer is cleared and hidden, so a line with no start yet
	 * shows no timer.
	 */
	public void updateTimer() {
		CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
		PhoneLineInfo info = callLine.getLineInfo();
		if (info != null && info.getCallerStartTime() > 0) {
			String dislTime = info.getCallDuration();
			callTimer.setText(dislTime);
			callTimer.setVisible(true);
		} else {
			callTimer.setText("");
			callTimer.setVisible(false);
		}
	}

	/**
	 * Hides the timer without reading the line, unlike updateTimer.
	 */
	public void cancelTimer() {
		callTimer.setText("");
		callTimer.setVisible(false);
	}

	/**
	 * Looks the line up again on each call instead of caching it.
	 */
	public CallLine getCallLine() {
		return PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
	}

	/**
	 * Brings the whole panel in line with the current line: buttons first, then the call strip,
	 * then text and photo. A state outside the five handled ones leaves the four toggle buttons as
	 * they were.
	 */
	public void updateCurrentPhoneInfo() {
		Context ctx = UCChatClient.context;

		CallLine callLine = getCallLine();
		CallState lineState = callLine.getState();

		PhoneLineInfo lineInfo = callLine.getLineInfo();

		// Hold, recording, mute and AI button states
		if (lineState == CallState.IDLE) {
			// Arguments are (visible, enabled, selected). While idle, mute is enabled but hidden;
			// all four toggles are hidden.
			setHold(false, false, false);
			setRecording(false, false, false);
			setMute(false, true, false);
			setAi(false, false, false);
		} else if (lineState == CallState.INCOMING_CALL) {
			setHold(false, false, false);
			setRecording(false, false, false);
			setMute(false, true, callLine.isMute());
			setAi(false, false, false);
		} else if (lineState == CallState.OUTGOING_CALL) {
			// While dialing, hold and recording are shown but disabled. Mute is shown, usable and
			// selected from the line's mute flag.
			setHold(true, false, false);
			setRecording(true, false, false);
			setMute(true, true, callLine.isMute());
			setAi(false, false, false);
		} else if (lineState == CallState.INCALL) {
			setHold(true, true, false);
			setRecording(true, true, callLine.isRecordingFlag());
			setMute(true, true, callLine.isMute());
			setAi(true, true, callLine.isAIAssistanceFlag());
		} else if (lineState == CallState.HOLD) {
			// Only the HOLD branch selects the hold button. It differs from INCALL in that single
			// argument.
			setHold(true, true, true);
			setRecording(true, true, callLine.isRecordingFlag());
			setMute(true, true, callLine.isMute());
			setAi(true, true, callLine.isAIAssistanceFlag());
		}

		// Both availability checks are made per line. Visibility and enabled follow the same flag,
		// so an unavailable action is hidden rather than greyed out.
		boolean transferAvailable = PhoneAgent.getInstance().checkTransferFuncAvailable(mPhoneLineIndex);
		boolean conferenceAvailable = PhoneAgent.getInstance().checkConferenceferFuncAvailable(mPhoneLineIndex);

		phoneTransfer.setEnabled(transferAvailable);
		phoneTransfer.setVisible(transferAvailable);
		phoneMeeting.setEnabled(conferenceAvailable);
		phoneMeeting.setVisible(conferenceAvailable);

		// IDLE hides the whole call strip. INCOMING_CALL shows reject and answer and hides
		// hang-up. Every other state, including dialing, talking and hold, shows hang-up only.
		if (lineState == CallState.IDLE) {
			phoneHangup.setEnabled(false);
			phoneHangup.setVisible(false);

			lblRefuseCall.setVisible(false);
			lblRefuseCall.setEnabled(false);
			lblAnswerCall.setVisible(false);
			lblAnswerCall.setEnabled(false);

			panelCall.setVisible(false);

		} else if (lineState == CallState.INCOMING_CALL) {
			lblRefuseCall.setVisible(true);
			lblRefuseCall.setEnabled(true);
			lblAnswerCall.setVisible(true);
			lblAnswerCall.setEnabled(true);

			phoneHangup.setEnabled(false);
			phoneHangup.setVisible(false);
			
			panelCall.setVisible(true);

		} else {
			lblRefuseCall.setVisible(false);
			lblRefuseCall.setEnabled(false);
			lblAnswerCall.setVisible(false);
			lblAnswerCall.setEnabled(false);

			phoneHangup.setEnabled(true);
			phoneHangup.setVisible(true);

			panelCall.setVisible(true);
		}

		// A line with no info clears the name and status and falls back to the default photo.
		if (lineInfo == null) {
			lblName.setText("");
			lblStatus.setIcon(null);
			lblStatus.setText("");
			setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
		} else {
			String name = lineInfo.getMainDispName();

			// Status text and icon stay empty for a state not listed below, such as IDLE with line
			// info present.
			String status = "";
			Icon icon = null;
			if (lineState == CallState.INCOMING_CALL) {
				icon = UIConstants.ICON_LIGHT_RED;
				status = I18NUtil.getString("phone_notification_ringing");
			} else if (lineState == CallState.OUTGOING_CALL) {
				icon = UIConstants.ICON_LIGHT_RED;
				status = I18NUtil.getString("phone_notification_dialing");
			} else if (lineState == CallState.INCALL) {
				icon = UIConstants.ICON_LIGHT_RED;
				status = I18NUtil.getString("phone_notification_talking");
			} else if (lineState == CallState.HOLD) {
				icon = UIConstants.ICON_LIGHT_YELLOW;
				status = I18NUtil.getString("phone_notification_hold");
			}

			lblName.setText(name);
			lblStatus.setIcon(icon);
			lblStatus.setText(status);
			// head icon depends on the line type
			if (lineInfo.getType() == 1) {
				// Type 1 looks up a contact by the line's jid and loads its photo. Type 6 trims
				// the jid to an external contact id and loads that contact's photo from the
				// external contact table.
				LiteContact contact = ContactManager.getContact(ctx, lineInfo.getJid());
				fetchPhoto(contact, lineState);
			} else if (lineInfo.getType() == 2) {
				setImageWithPhoneState(UIConstants.ICON_PHONE_PUBLIC_PHONE48.getImage(), lineState);
			} else if (lineInfo.getType() == 6) {
				LiteMyContact myContact = UCDBExternalContact.getExternalContactById(UCChatClient.context, JidUtil.trimExternalContactId(lineInfo.getJid()));
				fetchPhoto(myContact, lineState);
			} else if (lineInfo.getType() == 8) {
				setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
			} else if (lineInfo.getType() == 4) {
				// Type 4 builds a composite image from the chat room's participant jids. Types 2
				// and 5 get fixed icons. Type 8 and any unlisted type get the default person icon.
				List<String> participantJidList = UCDBChatRoom.findChatRoomParticipants(ctx, lineInfo.getJid());
				setImageWithPhoneState(GraphicUtil.getChatRoomImage(ctx, participantJidList, null, false, true), lineState);
			} else if (lineInfo.getType() == 5) {
				setImageWithPhoneState(UIConstants.ICON_PHONE_CONFERENCE.getImage(), lineState);
			} else {
				setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
			}
		}
	}

	private void setImageWithPhoneState(Image image, CallState phoneState) {
		lblHeadIcon.setImage(image);
		// TODO: 更新背景顏色?
	}

	/**
	 * Loads a contact's photo only when the contact exists and its photo flag is set. The photo is
	 * keyed by KeyUtil.genEmpKey and redrawn at 32 by 32 through getPresencedPersonalPhoto. A
	 * missing contact, an unset flag or a null image all fall back to the default person icon.
	 */
	protected void fetchPhoto(LiteContact contact, CallState lineState) {
		if (contact != null && contact.isPhotoFlag()) {
			Image img = ContactManager.getPhotoWithRefresh(UCChatClient.context, PhotoType.SMALL, KeyUtil.genEmpKey(contact), true);

			if (img != null) {
				img = GraphicUtil.getPresencedPersonalPhoto(32, 32, img, null, true);
				setImageWithPhoneState(img, lineState);
			} else {
				setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
			}
		} else {
			setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
		}
	}

	/**
	 * Same flow as the overload above, but for an external contact: the photo is keyed by the
	 * contact's id and read through getExternalPhotoWithRefresh.
	 */
	private void fetchPhoto(LiteMyContact contact, CallState lineState) {
		if (contact != null && contact.isPhotoFlag()) {
			Image img = ContactManager.getExternalPhotoWithRefresh(UCChatClient.context, PhotoType.SMALL, contact.getId(), true);

			if (img != null) {
				img = GraphicUtil.getPresencedPersonalPhoto(32, 32, img, null, true);
				setImageWithPhoneState(img, lineState);
			} else {
				setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
			}
		} else {
			setImageWithPhoneState(UIConstants.ICON_PERSON48.getImage(), lineState);
		}
	}

	/**
	 * Lays out a grid. Column 0 holds the photo across both rows. Row 0 holds status and timer in
	 * columns 1 and 2. Row 1 holds the name across columns 1 and 2. The call strip sits in column
	 * 2 across both rows, anchored east. Any exception is only printed, so a failure part way
	 * leaves the later fields unset.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			setLayout(thisLayout);
			setBorder(EntryPanel.ENTRY_BORDER);
			setPreferredSize(new Dimension(305, 60));
			setMinimumSize(new Dimension(200, 60));
			setOpaque(false);
			
			{
				lblHeadIcon = new PersonalPhoto();
				add(lblHeadIcon, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
				lblHeadIcon.setPreferredSize(new Dimension(48, 48));
				lblHeadIcon.setMinimumSize(new Dimension(48, 48));
			}
			{
				lblStatus = new JLabel();
				add(lblStatus, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
				lblStatus.setForeground(Color.WHITE);
				lblStatus.setFont(UIConstants.FONT_14_PLAIN);
			}
			{
				callTimer = new JLabel();
				add(callTimer, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
				callTimer.setFont(UIConstants.FONT_12_BOLD);
				callTimer.setForeground(Color.WHITE);
				// Placeholder text; the label starts hidden, and updateTimer replaces the text
				// before showing it.
				callTimer.setText("00:00");
				callTimer.setVisible(false);
			}
			{
				lblName = new JTextField();
				add(lblName, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
				lblName.setFont(UIConstants.FONT_14_PLAIN);
				lblName.setForeground(Color.WHITE);
				lblName.setBorder(null);
				lblName.setOpaque(false);
				lblName.setEditable(false);
				lblName.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						// Right-click and double-click are checked separately on the same event.
						// Double-click selects the whole name so a following right-click can copy
						// it.
						if (SwingUtilities.isRightMouseButton(evt)) {
							String selection = lblName.getSelectedText();
							if (StringUtils.isNotBlank(selection)) {
								popupMenu.show(lblName, evt.getX(), evt.getY());
							}
						}

						if (evt.getClickCount() == 2) {
							lblName.selectAll();
						}
					}
				});
			}

			{
				panelCall = new JPanel();
				// Hidden until updateCurrentPhoneInfo sees a state other than IDLE.
				panelCall.setVisible(false);
				add(panelCall, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				FlowLayout panelCallLayout = new FlowLayout();
				panelCallLayout.setHgap(1);
				panelCallLayout.setVgap(0);
				panelCall.setLayout(panelCallLayout);
				panelCall.setOpaque(false);

				// 拒接
				lblRefuseCall = new RoundedCornerLabel(I18NUtil.getString("call_btn_reject"), UIConstants.ICON_HANGUP, UIConstants.BACKGROUND_HANGUP_NORMAL, UIConstants.BACKGROUND_HANGUP_OVER, UIConstants.BACKGROUND_HANGUP_PRESSED);
				panelCall.add(lblRefuseCall);
				lblRefuseCall.setForeground(Color.WHITE);
				lblRefuseCall.setFont(UIConstants.FONT_14_BOLD);

				// Reject and answer act on mouse press rather than on a full click; the handlers
				// check that the line is still ringing.
				lblRefuseCall.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent evt) {
						onClickReject();
					}
				});
				
				panelCall.add(Box.createHorizontalStrut(6));

				// 接聽
				lblAnswerCall = new RoundedCornerLabel(I18NUtil.getString("call_btn_answer"), UIConstants.ICON_DIAL, UIConstants.BACKGROUND_CALL_NORMAL, UIConstants.BACKGROUND_CALL_OVER, UIConstants.BACKGROUND_CALL_PRESSED);
				panelCall.add(lblAnswerCall);
				lblAnswerCall.setForeground(Color.WHITE);
				lblAnswerCall.setFont(UIConstants.FONT_14_BOLD);

				lblAnswerCall.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent evt) {
						onClickAnswer();
					}
				});

				// For each toggle, the normal and selected icons are the same; only the disabled
				// icon differs.
				phoneMute = new HighlightToggleButton(UIConstants.COLOR_ENTERED_ITEM_FROM, UIConstants.COLOR_ENTERED_ITEM_TO, UIConstants.COLOR_SELECTED_ITEM_FROM, UIConstants.COLOR_SELECTED_ITEM_TO);
				panelCall.add(phoneMute);
				phoneMute.setIcon(UIConstants.ICON_MUTE_ON_SMALL);
				phoneMute.setSelectedIcon(UIConstants.ICON_MUTE_ON_SMALL);
				phoneMute.setDisabledIcon(UIConstants.ICON_MUTE_OFF_SMALL);
				phoneMute.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneMute.setHorizontalAlignment(SwingConstants.CENTER);
				phoneMute.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneMute.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneMute.setPreferredSize(new Dimension(30, 30));
				phoneMute.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneMute.setToolTipText(I18NUtil.getString("phone_bar_btn_mute"));

				phoneMute.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						onClickMuteButton();
					}
				});

				// The Alt+M binding is registered for the whole focused window and calls the same
				// handler as a click. The shortcut does not flip the button itself.
				phoneMute.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK), "Alt+M");
				phoneMute.getActionMap().put("Alt+M", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						onClickMuteButton();
					}
				});

				phoneRecording = new HighlightToggleButton(UIConstants.COLOR_ENTERED_ITEM_FROM, UIConstants.COLOR_ENTERED_ITEM_TO, UIConstants.COLOR_SELECTED_ITEM_FROM, UIConstants.COLOR_SELECTED_ITEM_TO);
				panelCall.add(phoneRecording);
				phoneRecording.setIcon(UIConstants.ICON_RECORDING_ON_SMALL);
				phoneRecording.setSelectedIcon(UIConstants.ICON_RECORDING_ON_SMALL);
				phoneRecording.setDisabledIcon(UIConstants.ICON_RECORDING_OFF_SMALL);
				phoneRecording.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneRecording.setHorizontalAlignment(SwingConstants.CENTER);
				phoneRecording.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneRecording.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneRecording.setPreferredSize(new Dimension(30, 30));
				phoneRecording.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneRecording.setToolTipText(I18NUtil.getString("phone_bar_btn_rec"));

				phoneRecording.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						onClickRecording();
					}
				});

				phoneRecording.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK), "Alt+R");
				phoneRecording.getActionMap().put("Alt+R", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						onClickRecording();
					}
				});

				phoneAi = new HighlightToggleButton(UIConstants.COLOR_ENTERED_ITEM_FROM, UIConstants.COLOR_ENTERED_ITEM_TO, UIConstants.COLOR_SELECTED_ITEM_FROM, UIConstants.COLOR_SELECTED_ITEM_TO);
				panelCall.add(phoneAi);
				phoneAi.setIcon(UIConstants.ICON_AI_ON_SMALL);
				phoneAi.setSelectedIcon(UIConstants.ICON_AI_ON_SMALL);
				phoneAi.setDisabledIcon(UIConstants.ICON_AI_OFF_SMALL);
				phoneAi.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneAi.setHorizontalAlignment(SwingConstants.CENTER);
				phoneAi.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneAi.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneAi.setPreferredSize(new Dimension(30, 30));
				phoneAi.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneAi.setToolTipText(I18NUtil.getString("phone_bar_btn_ai_assistant"));

				// Visibility is set once from the AI preference here; setAi checks the preference
				// again on every update.
				if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
					phoneAi.setVisible(true);
				} else {
					phoneAi.setVisible(false);
				}

				phoneAi.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						onClickAI();
					}
				});

				phoneAi.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK), "Alt+A");
				phoneAi.getActionMap().put("Alt+A", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						onClickAI();
					}
				});

				phoneHold = new HighlightToggleButton(UIConstants.COLOR_ENTERED_ITEM_FROM, UIConstants.COLOR_ENTERED_ITEM_TO, UIConstants.COLOR_SELECTED_ITEM_FROM, UIConstants.COLOR_SELECTED_ITEM_TO);
				panelCall.add(phoneHold);
				phoneHold.setIcon(UIConstants.ICON_HOLD_ON_SMALL);
				phoneHold.setSelectedIcon(UIConstants.ICON_HOLD_ON_SMALL);
				phoneHold.setDisabledIcon(UIConstants.ICON_HOLD_OFF_SMALL);
				phoneHold.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneHold.setHorizontalAlignment(SwingConstants.CENTER);
				phoneHold.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneHold.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneHold.setPreferredSize(new Dimension(30, 30));
				phoneHold.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneHold.setToolTipText(I18NUtil.getString("phone_bar_btn_hold"));

				phoneHold.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						onClickHoldButton();
					}
				});

				phoneHold.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK), "Alt+H");
				phoneHold.getActionMap().put("Alt+H", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						onClickHoldButton();
					}
				});

				// Hang-up, transfer and conference are plain labels driven by mouse listeners.
				// Their isEnabled checks keep both the icon changes and the action inert while a
				// label is disabled.
				phoneHangup = new JLabel();
				panelCall.add(phoneHangup);
				phoneHangup.setIcon(UIConstants.ICON_ENDCALL_NORMAL_SMALL);
				phoneHangup.setDisabledIcon(UIConstants.ICON_ENDCALL_NORMAL_SMALL);
				phoneHangup.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneHangup.setHorizontalAlignment(SwingConstants.CENTER);
				phoneHangup.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneHangup.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneHangup.setPreferredSize(new Dimension(30, 30));
				phoneHangup.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneHangup.setToolTipText(I18NUtil.getString("phone_bar_btn_hangup"));

				phoneHangup.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent evt) {
						if (phoneHangup.isEnabled()) {
							phoneHangup.setIcon(UIConstants.ICON_ENDCALL_OVER_SMALL);
						}
					}

					@Override
					public void mouseExited(MouseEvent evt) {
						if (phoneHangup.isEnabled()) {
							phoneHangup.setIcon(UIConstants.ICON_ENDCALL_NORMAL_SMALL);
						}
					}

					@Override
					public void mousePressed(MouseEvent evt) {
						if (phoneHangup.isEnabled()) {
							// The pressed icon stays until the pointer leaves, when mouseExited
							// restores the normal icon.
							phoneHangup.setIcon(UIConstants.ICON_ENDCALL_CLICK_SMALL);
							onClickHangup();
						}
					}
				});

				phoneTransfer = new JLabel();
				panelCall.add(phoneTransfer);
				phoneTransfer.setIcon(UIConstants.ICON_TRANSFER_NORMAL_SMALL);
				phoneTransfer.setDisabledIcon(UIConstants.ICON_TRANSFER_NORMAL_SMALL);
				phoneTransfer.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneTransfer.setHorizontalAlignment(SwingConstants.CENTER);
				phoneTransfer.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneTransfer.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneTransfer.setPreferredSize(new Dimension(30, 30));
				phoneTransfer.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneTransfer.setToolTipText(I18NUtil.getString("phone_bar_btn_transfer"));

				phoneTransfer.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent evt) {
						if (phoneTransfer.isEnabled()) {
							phoneTransfer.setIcon(UIConstants.ICON_TRANSFER_OVER_SMALL);
						}
					}

					@Override
					public void mouseExited(MouseEvent evt) {
						if (phoneTransfer.isEnabled()) {
							phoneTransfer.setIcon(UIConstants.ICON_TRANSFER_NORMAL_SMALL);
						}
					}

					@Override
					public void mousePressed(MouseEvent evt) {
						if (phoneTransfer.isEnabled()) {
							phoneTransfer.setIcon(UIConstants.ICON_TRANSFER_CLICK_SMALL);
							onClickTransfer();
						}
					}
				});

				phoneMeeting = new JLabel();
				panelCall.add(phoneMeeting);
				phoneMeeting.setIcon(UIConstants.ICON_MEETING_NORMAL_SMALL);
				phoneMeeting.setDisabledIcon(UIConstants.ICON_MEETING_NORMAL_SMALL);
				phoneMeeting.setForeground(UIConstants.COLOR_ITEM_FOREGROUND);
				phoneMeeting.setHorizontalAlignment(SwingConstants.CENTER);
				phoneMeeting.setHorizontalTextPosition(SwingConstants.CENTER);
				phoneMeeting.setVerticalTextPosition(SwingConstants.BOTTOM);
				phoneMeeting.setPreferredSize(new Dimension(30, 30));
				phoneMeeting.setCursor(new Cursor(Cursor.HAND_CURSOR));
				phoneMeeting.setToolTipText(I18NUtil.getString("phone_bar_btn_conf"));

				phoneMeeting.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent evt) {
						if (phoneMeeting.isEnabled()) {
							phoneMeeting.setIcon(UIConstants.ICON_MEETING_OVER_SMALL);
						}
					}

					@Override
					public void mouseExited(MouseEvent evt) {
						if (phoneMeeting.isEnabled()) {
							phoneMeeting.setIcon(UIConstants.ICON_MEETING_NORMAL_SMALL);
						}
					}

					@Override
					public void mousePressed(MouseEvent evt) {
						if (phoneMeeting.isEnabled()) {
							phoneMeeting.setIcon(UIConstants.ICON_MEETING_CLICK_SMALL);
							onClickInvite();
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers only if the line is still ringing, so a press after the call changed state does
	 * nothing.
	 */
	private void onClickAnswer() {
		CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
		if (callLine.getState() == CallState.INCOMING_CALL) {
			PhoneAgent.getInstance().answerLine(mPhoneLineIndex);
		}
	}

	private void onClickReject() {
		CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
		if (callLine.getState() == CallState.INCOMING_CALL) {
			PhoneAgent.getInstance().rejectLine(mPhoneLineIndex);
		}
	}

	/**
	 * Hanging up a conference jid first asks for confirmation. Only OK hangs up; Cancel or closing
	 * the dialog leaves the call running.
	 */
	private void onClickHangup() {
		if (phoneHangup.isEnabled()) {
			CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
			PhoneLineInfo lineInfo = callLine.getLineInfo();

			if (JidUtil.isChatConfJid(lineInfo.getJid())) {
				int result = JOptionPane.showConfirmDialog(this, I18NUtil.getString("call_title_meetme_hangup_confirm"), I18NUtil.getString("common_title_warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				if (result == JOptionPane.OK_OPTION) {
					PhoneAgent.getInstance().hangupLine(mPhoneLineIndex);
				}
			} else {
				PhoneAgent.getInstance().hangupLine(mPhoneLineIndex);
			}
		}
	}

	/**
	 * With the no-popup preference on and exactly one other line that can take the transfer, this
	 * line's call and that line's call go straight to a two-step transfer with no dialog. With
	 * zero or several candidates, or with the preference off, the dialog opens.
	 */
	private void onClickTransfer() {
		if (PreferencesUtil.isNoPopupTransferEnabled()) {
			List<CallLine> lineList = PhoneAgent.getInstance().getOtherLineAbleToTransfer(mPhoneLineIndex);
			if (lineList != null && lineList.size() == 1) {
				CallLine callLine1 = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
				CallLine callLine2 = lineList.get(0);
				WebAgent.getInstance().makeTwoStepTransfer(callLine1.getSipCallId(), callLine2.getSipCallId());
				return;
			}
		}
		
		if (transferDialog != null) {
			transferDialog.dispose();
			transferDialog = null;
		}
		
		transferDialog = new TransferDialog(UCChatClient.getInstance(), mPhoneLineIndex);
		
		Dimension d = transferDialog.getSize();
		// Centers the dialog on the main window, for example window x 100 and width 800 with a
		// 400-wide dialog gives 100 + (800 - 400) / 2 = 300.
		int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int) d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int) d.getHeight()) / 2;
		transferDialog.setLocation(x, y);
		transferDialog.setVisible(true);
		// Cleared after setVisible returns, so dispose only finds a transfer dialog whose
		// setVisible call is still running.
		transferDialog = null;
	}

	/**
	 * Works from PhoneAgent's current line, not from this panel's index. One other plain line and
	 * no conference line starts a three-way call. One conference line and no plain line invites
	 * the current call into it. Any other mix opens the conference dialog.
	 */
	public void onClickInvite() {
		int currentLineIndex = PhoneAgent.getInstance().getCurrentLineIndex();
		List<CallLine> lineList = PhoneAgent.getInstance().getOtherLineAbleToNewConf(currentLineIndex);
		List<CallLine> meetmeLineList = PhoneAgent.getInstance().getOtherConferenceLine(currentLineIndex);

		if (meetmeLineList.size() == 0 && lineList.size() == 1) {
			// 二方 + 二方
			HashSet<String> participantJidSet = new HashSet<String>();
			// The participant set starts with the user's own jid. The HashSet drops repeated jids,
			// and blank jids are skipped below.
			participantJidSet.add(PreferencesUtil.getUserJid(UCChatClient.context));

			String sipCallId1 = null;
			String sipCallId2 = null;
			String sipCallId3 = null;

			// line 1
			CallLine currentLine = PhoneAgent.getInstance().getCallLine(currentLineIndex);

			// Call ids go into slots by line number, lines 0, 1 and 2 to the first, second and
			// third, so the order follows the lines and not which one is current. The slot of the
			// line not taking part stays null.
			if (currentLineIndex == 0) {
				sipCallId1 = currentLine.getSipCallId();
			} else if (currentLineIndex == 1) {
				sipCallId2 = currentLine.getSipCallId();
			} else if (currentLineIndex == 2) {
				sipCallId3 = currentLine.getSipCallId();
			}

			PhoneLineInfo lineInfo = currentLine.getLineInfo();
			if (TextUtils.isNotBlank(lineInfo.getJid())) {
				participantJidSet.add(lineInfo.getJid());
			}

			// line 2
			CallLine otherLine = lineList.get(0);

			// The other line fills its slot by line id in the same way. For example, current index
			// 2 with another line of id 0 fills the third and first slots and leaves the second
			// null.
			if (otherLine.getLineId() == 0) {
				sipCallId1 = otherLine.getSipCallId();
			} else if (otherLine.getLineId() == 1) {
				sipCallId2 = otherLine.getSipCallId();
			} else if (otherLine.getLineId() == 2) {
				sipCallId3 = otherLine.getSipCallId();
			}

			PhoneLineInfo otherLineInfo = otherLine.getLineInfo();
			if (TextUtils.isNotBlank(otherLineInfo.getJid())) {
				participantJidSet.add(otherLineInfo.getJid());
			}

			// The chat room is looked up from the participant set and then passed along with the
			// set and all three slots.
			String roomId = UCDBChatRoom.findThreeWayCallingChatRoom(UCChatClient.context, participantJidSet);
			WebAgent.getInstance().makeThreeWayCalling(roomId, participantJidSet, sipCallId1, sipCallId2, sipCallId3);

		} else {
			if (meetmeLineList.size() == 1 && lineList.size() == 0) {
				// 二方 + 會議
				CallLine currentLine = PhoneAgent.getInstance().getCallLine(currentLineIndex);
				CallLine meetmeLine = meetmeLineList.get(0);
				// The invite names the conference by its line's jid and the caller by the current
				// line's SIP call id.
				WebAgent.getInstance().makeInviteConference(meetmeLine.getLineInfo().getJid(), currentLine.getSipCallId());

			} else {
				if (conferenceDialog != null) {
					conferenceDialog.dispose();
					conferenceDialog = null;
				}
				
				conferenceDialog = new ConferenceDialog(UCChatClient.getInstance(), currentLineIndex);
				
				Dimension d = conferenceDialog.getSize();
				int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int) d.getWidth()) / 2;
		        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int) d.getHeight()) / 2;
				conferenceDialog.setLocation(x, y);
				conferenceDialog.setVisible(true);
				conferenceDialog = null;
			}
		}
	}

	/**
	 * A mouse click has already flipped the toggle, but the Alt shortcut has not. If toggleMute
	 * returns false, the button is reset from the line's mute flag so it matches the line. Errors
	 * are only logged.
	 */
	public void onClickMuteButton() {
		try {
			if (! PhoneAgent.getInstance().toggleMute(mPhoneLineIndex)) {
				CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
				if (callLine.isMute()) {
					phoneMute.setSelected(true);
				} else {
					phoneMute.setSelected(false);
				}
			}

		} catch (Throwable t) {
			Log.e(ActivePhoneWithControlPanel.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
		}
	}
	
	public void onClickAI() {
		// Without the AI preference, the handler shows a notice and stops, whatever the button
		// shows.
		if (! PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			ToastUtil.show(UCChatClient.context, I18NUtil.getString("permission_no_ai_license"), 10);
			return;
		}

		// With no AI agent stored yet, the agent-state dialog is offered first and the preference
		// is read again after it. The toggle happens only if an agent is now stored. For
		// non-agents no dialog opens, so the value read again is still blank and nothing toggles.
		String savedAgent = PreferencesUtil.getAiAgentSelected(UCChatClient.context);
		if (StringUtils.isBlank(savedAgent)) {
			miAgentStateActionPerformed();
			
			String savedAgent2 = PreferencesUtil.getAiAgentSelected(UCChatClient.context);  // check again
			if (StringUtils.isNotBlank(savedAgent2)) {
				WebAgent.getInstance().toggleAiAssistance();
			}
			return;
		}

		WebAgent.getInstance().toggleAiAssistance();
	}

	public void onClickRecording() {
		// Without a recording license, the handler unticks the button and shows a notice.
		if (! PreferencesUtil.hasRecordingLicense(UCChatClient.context)) {
			phoneRecording.setSelected(false);
			mToastUtil.showToastPanel(I18NUtil.getString("permission_no_rec_license"), 3500);
			return;
		}

		try {
			CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
			// Recording cannot be started while the call is on hold. Stopping an active recording
			// during hold is still allowed, because the recording flag is then true.
			if (callLine.getState() == CallState.HOLD && ! callLine.isRecordingFlag()) {
				mToastUtil.showToastPanel(I18NUtil.getString("call_record_not_allow_while_hold"), 3500);
				phoneRecording.setSelected(false);
				return;
			}

			// If toggleRecording returns false, the button is reset from the line's recording
			// flag.
			if (! PhoneAgent.getInstance().toggleRecording(mPhoneLineIndex)) {
				if (callLine.isRecordingFlag()) {
					phoneRecording.setSelected(true);
				} else {
					phoneRecording.setSelected(false);
				}
			}

		} catch (Throwable t) {
			Log.e(ActivePhoneWithControlPanel.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
		}
	}

	public void onClickHoldButton() {
		try {
			// If toggleHold returns false, the button is reset from whether the line's state is
			// HOLD.
			if (! PhoneAgent.getInstance().toggleHold(mPhoneLineIndex)) {
				CallLine callLine = PhoneAgent.getInstance().getCallLine(mPhoneLineIndex);
				if (callLine.getState() == CallState.HOLD) {
					phoneHold.setSelected(true);
				} else {
					phoneHold.setSelected(false);
				}
			}

		} catch (Throwable t) {
			Log.e(ActivePhoneWithControlPanel.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
		}
	}

	/**
	 * Sets mute visibility, enabled state and selection together. The tooltip offers the opposite
	 * action: unmute when selected, mute otherwise.
	 */
	public void setMute(boolean visible, boolean isEnabled, boolean isSelected) {
		phoneMute.setVisible(visible);
		phoneMute.setEnabled(isEnabled);
		
		phoneMute.setSelected(isSelected);
		if (isSelected) {
			phoneMute.setToolTipText(I18NUtil.getString("phone_bar_btn_unmute"));
		} else {
			phoneMute.setToolTipText(I18NUtil.getString("phone_bar_btn_mute"));
		}
		
	}

	/**
	 * Same pattern as setMute for the recording button and its tooltips.
	 */
	public void setRecording(boolean visible, boolean isEnabled, boolean isSelected) {
		phoneRecording.setVisible(visible);
		phoneRecording.setEnabled(isEnabled);
		
		phoneRecording.setSelected(isSelected);
		if (isSelected) {
			phoneRecording.setToolTipText(I18NUtil.getString("phone_bar_btn_unrec"));
		} else {
			phoneRecording.setToolTipText(I18NUtil.getString("phone_bar_btn_rec"));
		}
	}

	/**
	 * When the AI preference is off, the arguments are ignored and the button is forced hidden,
	 * disabled and unselected.
	 */
	public void setAi(boolean visible, boolean isEnabled, boolean isSelected) {
		if (! PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			phoneAi.setVisible(false);
			phoneAi.setEnabled(false);
			phoneAi.setSelected(false);
			phoneAi.setToolTipText(I18NUtil.getString("phone_bar_btn_ai_assistant"));
		} else {
			phoneAi.setVisible(visible);
			phoneAi.setEnabled(isEnabled);
			
			phoneAi.setSelected(isSelected);
			if (isSelected) {
				phoneAi.setToolTipText(I18NUtil.getString("phone_bar_btn_un_ai_assistant"));
			} else {
				phoneAi.setToolTipText(I18NUtil.getString("phone_bar_btn_ai_assistant"));
			}
		}
	}

	/**
	 * Same pattern as setMute for the hold button; updateCurrentPhoneInfo selects it only for
	 * HOLD.
	 */
	public void setHold(boolean visible, boolean isEnabled, boolean isSelected) {
		phoneHold.setVisible(visible);
		phoneHold.setEnabled(isEnabled);

		phoneHold.setSelected(isSelected);
		if (isSelected) {
			phoneHold.setToolTipText(I18NUtil.getString("phone_bar_btn_unhold"));
		} else {
			phoneHold.setToolTipText(I18NUtil.getString("phone_bar_btn_hold"));
		}
	}

	/**
	 * Closes any earlier agent-state dialog before checking the agent flag, so a non-agent call
	 * still closes an open one. Only agents get a new dialog, centered like the others.
	 */
	public void miAgentStateActionPerformed() {
		if (agentStateDialog != null) {
			agentStateDialog.dispose();
			agentStateDialog = null;
		}
		
		if (! PreferencesUtil.isAgent()) {
			return;
		}
		
		agentStateDialog = new AgentStateDialog(UCChatClient.getInstance());
		
		Dimension d = agentStateDialog.getSize();
		int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int) d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int) d.getHeight()) / 2;
        agentStateDialog.setLocation(x, y);
        agentStateDialog.setVisible(true);
		agentStateDialog = null;
	}
	
	public boolean isSelected() {
		return selected;
	}

	/**
	 * A selected panel becomes opaque with the entry background; an unselected one turns
	 * transparent.
	 */
	public void setSelected(boolean value) {
		selected = value;

		setBackground(EntryPanel.ENTRY_BACKGROUND);
		setOpaque(selected);
		revalidate();
		repaint();
	}

	/**
	 * Changes the background only when the panel is not selected, so a selected panel keeps the
	 * entry background. It still revalidates and repaints either way.
	 */
	public void setMenuDisplayed(boolean menuDisplayed) {
		if (!selected) {
			setBackground(EntryPanel.ENTRY_MENU_DISPLAYED_BACKGROUND);
			setOpaque(menuDisplayed);
		}

		revalidate();
		repaint();
	}
	
	/**
	 * Closes each dialog still referenced. The handlers clear each reference once setVisible
	 * returns, so a dialog is found here only while that call has not returned.
	 */
	public void dispose() {
		if (transferDialog != null) {
			transferDialog.dispose();
			transferDialog = null;
		}
		
		if (conferenceDialog != null) {
			conferenceDialog.dispose();
			conferenceDialog = null;
		}
		
		if (agentStateDialog != null) {
			agentStateDialog.dispose();
			agentStateDialog = null;
		}
	}
	
}
