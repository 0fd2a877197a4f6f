/*
 * Lays out a member list on the east side and adds invite, rename and leave buttons after any
 * header buttons the base class placed, then fills title and list through updateRoom. updateRoom
 * and updateTitle re-read the room and its participant jids from the local store on each call, so
 * no member data is kept between refreshes apart from the list model. Invite and rename only send
 * requests through WebAgent, and their result shows once updateRoom runs again, for example from
 * onShow. Leave removes the room locally and closes its tab.
 */
package com.torbeto.ezuc.client.chat.roomimpl;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.bean.SelectContactResult;
import com.torbeto.ezuc.client.chat.ChatRoomMember;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.chat.IMultiUserChatroom;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.sorter.ChatRoomMemberListSorter;
import com.torbeto.ezuc.client.util.ChatRoomUtil;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A chat room of several users: its subject, its members (by ChatRoomMemberListSorter, the owner
 * first) on the right, and buttons to invite members, rename the room and leave it.
 */
public class MultiUserChatroom extends Chatroom implements IMultiUserChatroom {
	private static final long serialVersionUID = 1L;

	/**
	 * Field initialisers run only after Chatroom's constructor returns, so an override called from
	 * that constructor finds this null; updateTitle relies on that.
	 */
	protected final DefaultListModel<ChatRoomMember> memberModel = new DefaultListModel<ChatRoomMember>();
	protected final JList<ChatRoomMember> memberList = new JList<ChatRoomMember>(memberModel);
	protected final JButton btnInvite = new JButton(I18NUtil.getString("chatroom_btn_invite"));
	protected final JButton btnRename = new JButton(I18NUtil.getString("chatroom_btn_rename"));
	protected final JButton btnLeave = new JButton(I18NUtil.getString("chatroom_btn_leave"));

	public MultiUserChatroom(String roomJid, JPanel parentPanel) {
		super(roomJid, parentPanel);
		// A new label is built for every cell and the selected and focus flags are ignored, so a
		// selected row looks like any other; the trailing " *" marks the member flagged admin in
		// updateRoom.
		memberList.setCellRenderer((list, value, index, selected, focus) -> {
			javax.swing.JLabel l = new javax.swing.JLabel(value.getTitle() + (value.isAdmin() ? " *" : ""));
			l.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 6, 2, 6));
			return l;
		});
		JScrollPane sp = new JScrollPane(memberList);
		// Under BorderLayout.EAST only the 160 px width holds; the height follows the panel.
		sp.setPreferredSize(new Dimension(160, 100));
		JPanel east = new JPanel(new BorderLayout());
		east.add(sp, BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
		headerButtons.add(btnInvite);
		headerButtons.add(btnRename);
		headerButtons.add(btnLeave);
		btnInvite.addActionListener(e -> invite());
		btnRename.addActionListener(e -> rename());
		btnLeave.addActionListener(e -> leave());
		// Needed here because the updateTitle call made during the super constructor returned
		// early.
		updateRoom();
	}

	@Override
	public ChatroomType getChatroomType() {
		return ChatroomType.MULTI;
	}

	@Override
	protected void updateTitle() {
		if (memberModel == null) {
			// called from the super constructor; updateRoom follows
			return;
		}
		ChatRoomInfo room = ChatRoomManager.getChatRoom(ctx(), roomJid);
		List<String> jids = UCDBChatRoom.findChatRoomParticipants(ctx(), roomJid);
		// The empty map is a fresh contact cache for this one call.
		lblTitle.setText(ChatRoomUtil.getChatRoomTitleForList(ctx(), room, jids, new HashMap<String, LiteContact>()));
		// The count is of the stored participant jids, the same list updateRoom shows.
		lblStatus.setText(String.format(I18NUtil.getString("chatroom_label_member_count"), jids.size()));
	}

	@Override
	public void onShow(Intent intent) {
		super.onShow(intent);
		updateRoom();
	}

	/**
	 * Subject and members again from the store.
	 */
	@Override
	public void updateRoom() {
		updateTitle();
		ChatRoomInfo room = ChatRoomManager.getChatRoom(ctx(), roomJid);
		// With no stored room the owner is null, equalsIgnoreCase(null) is false, and no member is
		// flagged admin.
		String owner = room != null ? room.getSubjectOwnerId() : null;
		List<ChatRoomMember> members = new ArrayList<ChatRoomMember>();
		for (String jid : UCDBChatRoom.findChatRoomParticipants(ctx(), roomJid)) {
			ChatRoomMember m = new ChatRoomMember();
			m.setJid(jid);
			LiteContact c = ContactManager.getContact(ctx(), jid);
			m.setContact(c);
			// A jid without a contact is shown as the raw jid.
			m.setTitle(c != null ? ContactManager.getContactFullName(c) : jid);
			m.setAdmin(jid.equalsIgnoreCase(owner));
			members.add(m);
		}
		members.sort(new ChatRoomMemberListSorter());
		// The model is cleared and refilled in full, so members who left disappear and no row
		// appears twice.
		memberModel.clear();
		for (ChatRoomMember m : members) {
			memberModel.addElement(m);
		}
	}

	/**
	 * Asks the server to add the chosen employees (multiChat.inviteRoomParticipants).
	 */
	protected void invite() {
		Set<String> present = new HashSet<String>(UCDBChatRoom.findChatRoomParticipants(ctx(), roomJid));
		List<LiteContact> candidates = new ArrayList<LiteContact>();
		for (LiteContact c : UCDBContact.getAllEmployees(ctx())) {
			// Contacts with no jid, or whose jid is already a participant, are not offered.
			if (c.getJid() != null && !present.contains(c.getJid())) {
				candidates.add(c);
			}
		}
		MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
		SelectContactResult result = mainPanel.showSelectContactDialog(I18NUtil.getString("chatroom_btn_invite"), candidates);
		// Cancelling or confirming an empty choice sends no request.
		if (result == null || !result.isConfirmed() || result.getSelectedContacts() == null
				|| result.getSelectedContacts().isEmpty()) {
			return;
		}
		List<String> jids = new ArrayList<String>();
		for (LiteContact c : result.getSelectedContacts()) {
			jids.add(c.getJid());
		}
		WebAgent.getInstance().inviteRoomParticipants(roomJid, jids);
	}

	protected void rename() {
		ChatRoomInfo room = ChatRoomManager.getChatRoom(ctx(), roomJid);
		String subject = (String) JOptionPane.showInputDialog(this, I18NUtil.getString("chatroom_btn_rename"),
				I18NUtil.getString("chatroom_label"), JOptionPane.PLAIN_MESSAGE, null, null,
				room != null && ChatRoomManager.validateName(room.getSubject()) ? room.getSubject() : "");
		// showInputDialog returns null on cancel; validateName sees the untrimmed text, and only
		// the trimmed subject is sent.
		if (subject != null && ChatRoomManager.validateName(subject)) {
			WebAgent.getInstance().changeRoomSubject(roomJid, subject.trim());
		}
	}

	/**
	 * Leaves the room after a confirmation: the server is told and the room's row, members and
	 * messages go (ChatRoomManager.selfLeaveConfRoom).
	 */
	protected void leave() {
		if (JOptionPane.showConfirmDialog(this, I18NUtil.getString("chatroom_confirm_leave"), I18NUtil.getString("chatroom_label"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		ChatRoomManager.selfLeaveConfRoom(ctx(), roomJid, true);
		// The tab is closed after the local data is gone, so it is not left open on a removed
		// room.
		UCChatClient.getInstance().getMainPanel().closeChatroom(roomJid);
	}
}
