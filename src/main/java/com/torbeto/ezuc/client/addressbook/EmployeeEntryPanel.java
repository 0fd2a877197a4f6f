/*
 * Shows one address-book contact, either an employee or a location, as a Swing row: a photo on the
 * left, name over personal status in the middle, chat and call buttons, then a phone-status label.
 * The constructor builds the layout and then fills it from a LiteContact, and later pushes come
 * through the setters. The chat and call buttons appear only while the row is selected, half a
 * second after selection, and hide at once otherwise. Mouse events on the photo are forwarded to
 * the panel, and a left-button release on it opens a popup with contact details.
 */
package com.torbeto.ezuc.client.addressbook;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.component.PersonalPhoto;
import com.torbeto.ezuc.client.component.RoundedCornerLabel;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.tool.CustomBorder;
import com.torbeto.ezuc.client.util.PhoneStatusUtil;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;

/**
 * Address book entry showing a single employee or location contact.
 */
public class EmployeeEntryPanel extends EntryPanel {
	/**
	 * One popup shared by every entry. It is created lazily on the first photo click, and each
	 * click replaces its contact.
	 */
	private static EmployeeInfoPopup employeeInfoPopup;
	
	private PersonalPhoto lblHeadIcon;
	private JLabel lblName;
	private JLabel lblPresence;
	private JLabel lblStatus;
	private RoundedCornerLabel btnChat;
	private RoundedCornerLabel btnCall;
	LiteContact liteContact;
	/**
	 * Copy of the contact's JID, used for the location/employee checks and for the comparison with
	 * the signed-in user's own JID.
	 */
	String liteContactJID;

	public EmployeeEntryPanel(LiteContact contact, String displayName) {
		// initGUI must run first, because setLiteContact writes into the labels and photo that
		// initGUI creates.
		initGUI();
		setLiteContact(contact, displayName);
	}

	/**
	 * Set the contact shown by this entry and refresh its name, phone status and photo.
	 */
	public void setLiteContact(LiteContact contact, String displayName) {
		this.liteContact = contact;
		this.liteContactJID = contact.getJid();
		setDisplayName(displayName);
		Image contactImage = ContactManager.getContactImage(contact, 48, false, true);
		// Location contacts look up their phone status by JID. Other contacts look it up by
		// numeric id turned into a string, so id 42 becomes "42".
		if (JidUtil.isLocationJid(liteContactJID)) {
			setPhoneStatus(ContactManager.getPhoneLocStatus(liteContact.getJid()));
		} else {
			setPhoneStatus(ContactManager.getPhoneEmpStatus("" + liteContact.getId()));
		}
		lblHeadIcon.setImage(contactImage);
	}

	/**
	 * Build and initialize this component.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			this.setLayout(thisLayout);
			this.setPreferredSize(EntryPanel.ENTRY_SIZE);
			this.setBorder(new CustomBorder());
			this.setBackground(EntryPanel.ENTRY_BACKGROUND);
			this.setOpaque(false);
			{
				lblHeadIcon = new PersonalPhoto();
				// The photo spans both rows of column 0. The name sits in row 0 and the status in
				// row 1 of column 1, the buttons are in column 2 and the presence label is in
				// column 3.
				this.add(lblHeadIcon,
						new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lblHeadIcon.setPreferredSize(new Dimension(48, 48));
				lblHeadIcon.setMinimumSize(new Dimension(48, 48));
				lblHeadIcon.setCursor(UIConstants.CURSOR_HAND);
				// AWT delivers mouse events to the deepest component that has a mouse listener, so
				// the photo would swallow them. Each handler converts the event into panel
				// coordinates and redispatches it, so the panel's own listeners still see it.
				lblHeadIcon.addMouseListener(new java.awt.event.MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent evt) {
						MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblHeadIcon, evt, EmployeeEntryPanel.this);
						EmployeeEntryPanel.this.dispatchEvent(newEvt);
					}

					@Override
					public void mouseReleased(MouseEvent evt) {
						// The popup opens on a left-button release, before the release is
						// forwarded to the panel.
						if (evt.getButton() == MouseEvent.BUTTON1) {
							showPersonalInfo();
						}
						MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblHeadIcon, evt, EmployeeEntryPanel.this);
						EmployeeEntryPanel.this.dispatchEvent(newEvt);
					}

					@Override
					public void mouseExited(MouseEvent evt) {					
						MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblHeadIcon, evt, EmployeeEntryPanel.this);
						EmployeeEntryPanel.this.dispatchEvent(newEvt);
					}

					@Override
					public void mouseEntered(MouseEvent evt) {
						MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblHeadIcon, evt, EmployeeEntryPanel.this);
						EmployeeEntryPanel.this.dispatchEvent(newEvt);
					}

					@Override
					public void mouseClicked(MouseEvent evt) {
						MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblHeadIcon, evt, EmployeeEntryPanel.this);
						EmployeeEntryPanel.this.dispatchEvent(newEvt);
					}
				});
			}
			{
				lblName = new JLabel();
				this.add(lblName, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 10, 0, 0), 0, 0));
				lblName.setFont(UIConstants.FONT_14_PLAIN);
			}
			{
				JPanel panelCall = new JPanel();
				this.add(panelCall, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				FlowLayout panelFunctionLayout = new FlowLayout();
				panelFunctionLayout.setHgap(4);
				panelFunctionLayout.setVgap(0);
				panelCall.setLayout(panelFunctionLayout);
				panelCall.setOpaque(false);
				{
					btnChat = new RoundedCornerLabel(I18NUtil.getString("abook_popup_btn_chat"), null, 
							UIConstants.BACKGROUND_CALL_NORMAL, UIConstants.BACKGROUND_CALL_OVER,
							UIConstants.BACKGROUND_CALL_PRESSED);
					panelCall.add(btnChat);
					btnChat.setForeground(Color.WHITE);
					btnChat.setCursor(UIConstants.CURSOR_HAND);
					btnChat.addMouseListener(new MouseAdapter() {
						public void mousePressed(MouseEvent evt) {
							// Only a left-button press on an enabled button opens the chat room,
							// keyed by the contact's JID.
							if (btnChat.isEnabled() && evt.getButton() == MouseEvent.BUTTON1) {
								MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
								mainPanel.showChatroom(getChatId());
							}
						}
					});
				}
				{
					btnCall = new RoundedCornerLabel(I18NUtil.getString("call_btn_callout"), UIConstants.ICON_DIAL, 
							UIConstants.BACKGROUND_CALL_NORMAL, UIConstants.BACKGROUND_CALL_OVER,
							UIConstants.BACKGROUND_CALL_PRESSED);
					panelCall.add(btnCall);
					btnCall.setForeground(Color.WHITE);
					btnCall.setCursor(UIConstants.CURSOR_HAND);
					btnCall.addMouseListener(new MouseAdapter() {
						public void mousePressed(MouseEvent evt) {
							if (btnCall.isEnabled() && evt.getButton() == MouseEvent.BUTTON1) {
								// Calling starts the dial-out and then opens the same chat room
								// that the chat button opens.
								startDialOut();
								MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
								mainPanel.showChatroom(getChatId());
							}
						}
					});
				}
				
				// Both buttons start hidden. From here on, only setSelected makes them visible.
				setCallBtnVisible(false);
				
			}
			
			{				
				lblPresence = new JLabel();
				this.add(lblPresence, new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				lblPresence.setFont(UIConstants.FONT_12_PLAIN);
			}
			{
				lblStatus = new JLabel();
				this.add(lblStatus, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
				lblStatus.setFont(UIConstants.FONT_12_PLAIN);
				lblStatus.setForeground(UIConstants.COLOR_LIGHT_GRAY);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPersonalInfo() {
		if (employeeInfoPopup == null) {
			employeeInfoPopup = new EmployeeInfoPopup(UCChatClient.getInstance());
		}
		
		employeeInfoPopup.setContact(ContactManager.getContact(UCChatClient.context, liteContact.getJid()));
		// The popup is anchored to the photo, 3 pixels below its bottom edge.
		employeeInfoPopup.show(lblHeadIcon, 0, 3 + lblHeadIcon.getHeight());
	}
	public void startDialOut() {
		// This checks the enabled state again because the method is public and can be called
		// without the button's listener.
		if (btnCall.isEnabled()) {
			ChatRoomManager.startDialOut(btnCall, liteContact.getJid());
		}
	}

	@Override
	public Type getType() {
		return Type.EMPLOYEE;
	}

	@Override
	public String getEntryId() {
		// The type part is always EMPLOYEE, even for location contacts, so contact id 42 gives
		// "EMPLOYEE-42".
		return Type.EMPLOYEE.name() + "-" + liteContact.getId();
	}

	@Override
	public String getValueId() {
		return String.valueOf(liteContact.getId());
	}

	@Override
	public String getChatId() {
		return liteContact.getJid();
	}

	@Override
	public String getPhoneNumber() {
		return liteContact.getExt();
	}

	@Override
	public String getDisplayName() {
		// The name is read back from the label, so it reflects the last setDisplayName call.
		return lblName.getText();
	}

	@Override
	public String getSummary() {
		// The summary is whatever setPersonalStatus last put on the status label.
		return lblStatus.getText();
	}
	
	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);
				
		// Deselecting hides the buttons at once and also cancels any pending delayed show.
		if (!this.selected) {
			setCallBtnVisible(false);
			return;
		}
		
		String myJid = PreferencesUtil.getUserJid(UCChatClient.context);
		// The user's own entry never shows the buttons. The JID comparison ignores case.
		if (myJid.equalsIgnoreCase(liteContactJID)) {
			setCallBtnVisible(false);
			return;
		}
		
		PhoneAgent.LineAvailableType ableToCall = PhoneAgent.getInstance().isAvailableToCall();
		// The buttons show whenever PhoneAgent reports any free line, and the call label names
		// that line.
		handleCallBtnText(ableToCall != PhoneAgent.LineAvailableType.NONE, ableToCall);
	}

	/**
	 * When the buttons are hidden, the label goes back to the generic call text. LINE_ONE to
	 * LINE_THREE select numbered texts, and any other value falls back to the generic text.
	 */
	private void handleCallBtnText(boolean btnVisible, PhoneAgent.LineAvailableType ableToCall) {
		setCallBtnVisible(btnVisible);
		if (!btnVisible) {
			btnCall.setText(I18NUtil.getString("call_btn_callout"));
		} else if (ableToCall == PhoneAgent.LineAvailableType.LINE_ONE) {
			btnCall.setText(I18NUtil.getString("call_btn_callout_line1"));
		} else if (ableToCall == PhoneAgent.LineAvailableType.LINE_TWO) {
			btnCall.setText(I18NUtil.getString("call_btn_callout_line2"));
		} else if (ableToCall == PhoneAgent.LineAvailableType.LINE_THREE) {
			btnCall.setText(I18NUtil.getString("call_btn_callout_line3"));
		} else {
			btnCall.setText(I18NUtil.getString("call_btn_callout"));
		}
	}
	
	/**
	 * The pending delayed show of the buttons. At most one exists at a time.
	 */
	Timer timer1 = null;
	/**
	 * Hide the buttons at once, or show them after a short delay.
	 */
	private synchronized void setCallBtnVisible(final boolean btnVisible) {
		// Stopping the earlier timer makes the latest call win. For example, if the row is
		// selected and then deselected within 500 ms, the deselect stops the timer and the buttons
		// never appear.
		if (timer1 != null) {
			timer1.stop();
			timer1 = null;
		}
		if (btnVisible) {
			timer1 = new Timer(500, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btnCall.setVisible(btnVisible);
					btnChat.setVisible(btnVisible);

				}
			});
			
			// This is a one-shot timer, so the buttons are shown once and the timer does not fire
			// again.
			timer1.setRepeats(false);
			timer1.start();
		} else {
			btnCall.setVisible(btnVisible);
			btnChat.setVisible(btnVisible);
		}
	}

	/**
	 * Set the phone status of this contact.
	 */
	public void setPhoneStatus(String status) {
		// Only location or employee JIDs update the presence label. For any other JID the call
		// does nothing.
		if (JidUtil.isLocationJid(liteContactJID) || JidUtil.isEmployeeJid(liteContactJID)) {

			lblPresence.setText(PhoneStatusUtil.getPhoneStatusText(status));
			lblPresence.setForeground(PhoneStatusUtil.getPhoneStatusColor(status));
			String statusText = PhoneStatusUtil.getPhoneStatusText(status);
			// The tooltip changes only for non-blank text. A blank status leaves the previous
			// tooltip in place.
			if (StringUtils.isNotBlank(statusText)) {
				setToolTipText(statusText);
			}
		}
	}

	/**
	 * Set the displayedName of this employee.
	 */
	public void setDisplayName(String displayName) {
		this.lblName.setText(displayName);
	}

	/**
	 * Set the status of this employee
	 */
	public void setPersonalStatus(String status) {
		this.lblStatus.setText(status);
	}

	/**
	 * Set the head photo of this employee.
	 */
	public void setPersonalPhoto(Image photo) {
		// Image.getWidth and getHeight return -1 while the size is still unknown. So a null,
		// unloaded or zero-sized image falls back to the default 48-pixel person icon.
		if (photo != null && photo.getWidth(this) > 0 && photo.getHeight(this) > 0) {
			this.lblHeadIcon.setImage(photo);
		} else {
			this.lblHeadIcon.setImage(UIConstants.ICON_PERSON48.getImage());
		}
	}
}
