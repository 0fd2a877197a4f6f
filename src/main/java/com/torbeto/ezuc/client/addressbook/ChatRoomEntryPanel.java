/*
 * Displays one address-book row for a chat room or conference room. The row has a 48px icon, a
 * title, a member count, and Chat and Call buttons that are shown only while the row is selected.
 * setChatRoomInfo fills the row from local stores: it looks up the conference room and participant
 * JIDs, builds the title, composite image and member count, and stores the room id. Both
 * constructors call initGUI first because setChatRoomInfo writes into the components that initGUI
 * creates. The buttons appear after a delay, and only when the phone agent reports that a line is
 * available.
 */
package com.torbeto.ezuc.client.addressbook;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.component.PersonalPhoto;
import com.torbeto.ezuc.client.component.RoundedCornerLabel;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.tool.CustomBorder;
import com.torbeto.ezuc.client.util.ChatRoomUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ChatRoomEntryPanel extends EntryPanel {

	private PersonalPhoto icon;
	private JLabel title;
	private JLabel lblMemberCount;
	private JLabel lblSummary;
	private RoundedCornerLabel btnChat;
	private RoundedCornerLabel btnCall;
	
	String roomJID;

	ChatRoomInfo roomInfo;

	VoiceChatMode mode;
	
	/**
	 * If the lookup yields null, setChatRoomInfo throws, so construction fails.
	 */
	public ChatRoomEntryPanel(String roomJID) {
		initGUI();
		setChatRoomInfo(ChatRoomManager.getChatRoom(UCChatClient.context, roomJID));
	}
	public ChatRoomEntryPanel(ChatRoomInfo roomInfo) {
		initGUI();
		setChatRoomInfo(roomInfo);
	}

	
	public void setChatRoomInfo(ChatRoomInfo roomInfo) {
		// Both checks run before any field changes, so a rejected call leaves the previous room in
		// place. Only types 1 and 2 are accepted.
		if(roomInfo ==null){
			throw new RuntimeException("roomInfo is null!");	
		}
		int type = roomInfo.getType();
		if(type != 2 && type != 1){
			throw new RuntimeException("roomInfo is not conf or chatroom type!");
		}
		this.roomInfo = roomInfo;
		this.roomJID = roomInfo.getChatRoomId();
		// This default icon is shown only until the composite image replaces it further down.
		icon.setImage(UIConstants.ICON_CHATROOM_48.getImage());
		lblSummary.setText("");
		lblMemberCount.setText("");
		
		Context ctx = UCChatClient.context;
		LiteConferenceRoom confRoom = UCDBConf.getConfRoomByChatRoomId(ctx, roomJID);
		
		List<String> participantJidList = UCDBChatRoom.findChatRoomParticipants(ctx, roomJID);
		
		// The same map is passed to both the title helper and the image helper.
		HashMap<String, LiteContact> contactsMap = new HashMap<String, LiteContact>();
		String chatRoomTitle = ChatRoomUtil.getChatRoomTitleForList(ctx, roomInfo, participantJidList, contactsMap);
		
		// update chat title
		String titleStr = chatRoomTitle;
		if (confRoom != null) {
			// The suffix is added only for a conference room. For example, title "Sales", prefix
			// "P" and room number "12" give "Sales (P12)".
			titleStr = chatRoomTitle + " (" + OutboundPrefixManager.getMeetmePrefix(ctx) + confRoom.getRoomNo() + ")";
		}
		title.setText(titleStr);
		
		icon.setImage(GraphicUtil.getChatRoomImage(ctx, participantJidList, contactsMap, false, true));
		// Counts only the participants that ContactManager resolves to a contact. For example, 5
		// JIDs with 2 unknown give a count of 3.
		int count = 0;
		for(int i=0; i<participantJidList.size(); i++){
			LiteContact contact = ContactManager.getContact(UCChatClient.context, participantJidList.get(i));
			if(contact!=null){
				count++;
			}
		}
		lblMemberCount.setText(String.format(I18NUtil.getString("conference_member_count"), count));
	}

	
	/**
	 * Any exception while building is printed and swallowed rather than passed to the constructor.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			setLayout(thisLayout);
			setPreferredSize(EntryPanel.ENTRY_SIZE);
			setBorder(new CustomBorder());
			setBackground(EntryPanel.ENTRY_BACKGROUND);
			setOpaque(false);
			
			{
				icon = new PersonalPhoto();
				// Grid layout: the icon is in column 0 across two rows, the title and summary are
				// in column 1, the buttons are in column 2, and the member count is in column 5.
				add(icon, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				icon.setPreferredSize(new Dimension(48, 48));
				icon.setMinimumSize(new Dimension(48, 48));
			}
			{
				title = new JLabel();
				add(title, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, new Insets(2, 10, 0, 0), 0, 0));
				title.setFont(UIConstants.FONT_14_PLAIN);
				title.setText("");
			}
			{
				//add call btn and chat btn
				JPanel panelCall = new JPanel();
				add(panelCall, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, 	GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				FlowLayout panelFunctionLayout = new FlowLayout();
				panelFunctionLayout.setHgap(4);
				panelFunctionLayout.setVgap(0);
				panelCall.setLayout(panelFunctionLayout);
				panelCall.setOpaque(false);
				
				btnChat = new RoundedCornerLabel(I18NUtil.getString("abook_popup_btn_chat"), null,
						UIConstants.BACKGROUND_CALL_NORMAL,
						UIConstants.BACKGROUND_CALL_OVER,
						UIConstants.BACKGROUND_CALL_PRESSED);
				panelCall.add(btnChat);
				btnChat.setForeground(Color.WHITE);
				btnChat.setCursor(UIConstants.CURSOR_HAND);
				
				btnChat.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent evt) {
						// Reacts only to the left mouse button and only while the button is
						// enabled.
						if(btnChat.isEnabled() && evt.getButton() == MouseEvent.BUTTON1){
							MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
							mainPanel.showChatroom(getChatId());
						}
					}
				});
				btnCall = new RoundedCornerLabel(I18NUtil.getString("call_btn_callout"),
						UIConstants.ICON_DIAL,
						UIConstants.BACKGROUND_CALL_NORMAL,
						UIConstants.BACKGROUND_CALL_OVER,
						UIConstants.BACKGROUND_CALL_PRESSED);
				panelCall.add(btnCall);
				btnCall.setForeground(Color.WHITE);
				btnCall.setCursor(UIConstants.CURSOR_HAND);
				btnCall.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent evt) {
						if(btnCall.isEnabled() && evt.getButton() == MouseEvent.BUTTON1){
							
							// The dial-out starts first, and then the chat room view opens for the
							// same room.
							startDialOut();
							MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
							mainPanel.showChatroom(getChatId());

						}
					}
				});
				// The buttons start hidden; setSelected shows them.
				setCallBtnVisible(false);
			}
			
			{
				lblMemberCount = new JLabel();
				add(lblMemberCount, new GridBagConstraints(5, 0, 1, 3, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				lblMemberCount.setFont(UIConstants.FONT_12_PLAIN);
				lblMemberCount.setForeground(UIConstants.COLOR_LIGHT_GRAY);
			}
			
			{
				lblSummary = new JLabel();
				add(lblSummary, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
				lblSummary.setFont(UIConstants.FONT_12_PLAIN);
				lblSummary.setForeground(UIConstants.COLOR_LIGHT_GRAY);
				lblSummary.setText("");
				// The summary stays hidden and is reset to empty by setChatRoomInfo.
				lblSummary.setVisible(false);
			}
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	public void startDialOut(){
		// Repeats the enabled check, so calling this directly while Call is disabled does nothing.
		if(btnCall.isEnabled()){
			ChatRoomManager.startDialOut(btnCall, roomJID);
		}
	}
	
	@Override
	public Type getType() {
		return EntryPanel.Type.CHAT_ROOM;
	}

	@Override
	public String getEntryId() {
		// Prefixes the type name so that ids from different entry types cannot collide, for
		// example "CHAT_ROOM-" followed by the room JID.
		return Type.CHAT_ROOM.name() + "-" + roomJID;
	}

	@Override
	public String getValueId() {
		return roomJID;
	}

	@Override
	public String getChatId() {
		return roomJID;
	}

	@Override
	public String getPhoneNumber() {
		return null;
	}
	@Override
	public String getDisplayName() {
		// Returns the shown title, including any conference-number suffix.
		return title.getText();
	}
	@Override
	public String getSummary() {
		return lblSummary.getText();
	}

	public VoiceChatMode getVoiceChatMode() {
		return mode;
	}


	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);
		// Reads the inherited selected flag after super updates it. Buttons are shown only when
		// the agent reports a line type other than NONE.
		if (selected == false) {
			setCallBtnVisible(false);
		} else {
			PhoneAgent.LineAvailableType ableToCall = PhoneAgent.getInstance().isAvailableToCall();
			setCallBtnVisible(ableToCall != PhoneAgent.LineAvailableType.NONE);
		}
	}

	Timer timer1 = null;
	/**
	 * Any pending timer is stopped first. Without this, a deselect soon after a select would still
	 * re-show the buttons when the old timer fired. Showing waits 500 ms in a one-shot timer;
	 * hiding is immediate.
	 */
	private synchronized void setCallBtnVisible(boolean btnVisible){
		if (timer1 != null) {
			timer1.stop();
			timer1 = null;
		}
		
		if (btnVisible == true) {
			timer1 = new Timer(500, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					btnCall.setVisible(btnVisible);
					btnChat.setVisible(btnVisible);
				}
			});
			timer1.setRepeats(false);
			timer1.start();
		} else {
			btnCall.setVisible(btnVisible);
			btnChat.setVisible(btnVisible);
		}
	}

	public String getRoomJID() {
		return roomJID;
	}

}
