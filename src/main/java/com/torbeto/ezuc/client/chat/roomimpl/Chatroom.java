/*
 * Builds a one-to-one chat panel and drives it from room events: sendText and sendFile hand
 * outgoing content to the agent layer and then reload the list from the local message store, while
 * the IChatroom callbacks either redraw one message by packet id or reload the whole room. Each
 * reload drops call-type messages, shows the rest in the message area and marks the room read
 * locally and at the server. Subclasses change who receives and whether sending is allowed by
 * overriding receivers and canSend.
 */
package com.torbeto.ezuc.client.chat.roomimpl;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.chat.IChatroom;
import com.torbeto.ezuc.client.chat.MessageArea;
import com.torbeto.ezuc.client.chat.MessageInput;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.PhoneStatusUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.ChatSendMsgTask;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;

/**
 * A one-to-one chat: the other user's name and phone status on top, the messages (MessageArea)
 * in the middle, the input with send, file and call buttons below. The other room kinds extend it.
 */
public class Chatroom extends JPanel implements IChatroom {
	private static final long serialVersionUID = 1L;

	protected final String roomJid;
	protected final JPanel parentPanel;
	protected final JLabel lblTitle = new JLabel();
	protected final JLabel lblStatus = new JLabel();
	protected final JPanel headerPanel = new JPanel(new BorderLayout());
	protected final JPanel headerButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	protected final MessageArea messageArea;
	protected final MessageInput messageInput;
	protected final JButton btnSend = new JButton(I18NUtil.getString("chat_btn_send"));
	protected final JButton btnFile = new JButton(I18NUtil.getString("chat_btn_send_file"));
	protected final JButton btnCall = new JButton(I18NUtil.getString("chat_btn_call"));

	public Chatroom(String roomJid, JPanel parentPanel) {
		this.roomJid = roomJid;
		this.parentPanel = parentPanel;
		setLayout(new BorderLayout());
		messageArea = new MessageArea();
		// The input gets a method reference, so Enter goes through the same sendText path as the
		// Send button, including any canSend override.
		messageInput = new MessageInput(this::sendText);

		headerPanel.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		JPanel titles = new JPanel(new BorderLayout());
		titles.setOpaque(false);
		titles.add(lblTitle, BorderLayout.CENTER);
		titles.add(lblStatus, BorderLayout.SOUTH);
		headerPanel.add(titles, BorderLayout.CENTER);
		headerPanel.add(headerButtons, BorderLayout.EAST);
		headerButtons.add(btnCall);
		// The call button dials the room jid directly; whether it is shown is decided in
		// updateTitle from the phone-call license.
		btnCall.addActionListener(e -> ChatRoomManager.startDialOut(btnCall, roomJid));
		add(headerPanel, BorderLayout.NORTH);

		add(messageArea, BorderLayout.CENTER);

		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.add(new JScrollPane(messageInput), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
		buttons.add(btnFile);
		buttons.add(btnSend);
		inputPanel.add(buttons, BorderLayout.SOUTH);
		add(inputPanel, BorderLayout.SOUTH);
		btnSend.addActionListener(e -> sendText());
		btnFile.addActionListener(e -> chooseAndSendFile());

		// Called last, once every label and button exists, because updateTitle writes to them and
		// toggles btnCall.
		updateTitle();
	}

	protected Context ctx() {
		return UCChatClient.context;
	}

	/**
	 * The other user's name (or the jid) and phone status.
	 */
	protected void updateTitle() {
		LiteContact contact = ContactManager.getContact(ctx(), roomJid);
		lblTitle.setText(contact != null ? ContactManager.getContactFullName(contact) : roomJid);
		String status = null;
		if (contact != null) {
			// Location jids use their own status lookup keyed by the jid; everyone else is looked
			// up by the contact's numeric id turned into a string.
			status = JidUtil.isLocationJid(roomJid) ? ContactManager.getPhoneLocStatus(roomJid)
					: ContactManager.getPhoneEmpStatus(String.valueOf(contact.getId()));
		}
		lblStatus.setText(status == null ? "" : PhoneStatusUtil.getPhoneStatusText(status));
		// The colour is left as it was when there is no status, so only the text is blanked for
		// unknown contacts.
		if (status != null) {
			lblStatus.setForeground(PhoneStatusUtil.getPhoneStatusColor(status));
		}
		btnCall.setVisible(PreferencesUtil.hasPhoneCallLicense(ctx()));
	}

	/**
	 * A fresh single-receiver list on each call; subclasses for other room kinds override this to
	 * address more targets.
	 */
	protected List<ChatReceiver> receivers() {
		List<ChatReceiver> list = new ArrayList<ChatReceiver>();
		list.add(new ChatReceiver(roomJid));
		return list;
	}

	/**
	 * Whether the user may write here now (a customer chat closes when it expires).
	 */
	protected boolean canSend() {
		// Always true here; subclasses override it, and both sendText and sendFile check it before
		// sending anything.
		return true;
	}

	/**
	 * Sends the input's text (WebAgent.sendChatText, as a plain text, msgType 0). Blank input is
	 * not sent.
	 */
	public void sendText() {
		String text = messageInput.getText();
		if (TextUtils.isBlank(text) || !canSend()) {
			return;
		}
		// Only trailing whitespace is stripped, so "hi \n\n" is sent as "hi" while leading spaces
		// and inner line breaks stay.
		WebAgent.getInstance().sendChatText(new ChatSendMsgTask(receivers(), StringUtils.stripEnd(text, null), 0));
		messageInput.setText("");
		// The list is reloaded from the store right after queueing, so the sent message shows up
		// without waiting for a server event.
		loadNewMessage(true);
	}

	/**
	 * Uploads and sends a local file to this room (ChatActionUtil.uploadFile).
	 */
	public boolean sendFile(File file) {
		if (!canSend()) {
			return false;
		}
		// The list is refreshed only when the upload was queued; a false result leaves the view
		// unchanged and is passed back to the caller.
		boolean queued = ChatActionUtil.uploadFile(receivers(), file, true, null, this);
		if (queued) {
			loadNewMessage(true);
		}
		return queued;
	}

	private void chooseAndSendFile() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			sendFile(chooser.getSelectedFile());
		}
	}

	// ---------------------------------------------------------------- IChatroom

	@Override
	public String getChatroomID() {
		return roomJid;
	}

	@Override
	public ChatroomType getChatroomType() {
		return ChatroomType.SINGLE;
	}

	@Override
	public void onShow(Intent intent) {
		// The room is checked before checkAndGenerateChatRoomData creates it; reversing the order
		// would never see a new room and the contact history event would not fire.
		boolean isNew = ChatRoomManager.getChatRoom(ctx(), roomJid) == null;
		ChatRoomManager.checkAndGenerateChatRoomData(ctx(), roomJid, null, true, true);
		if (isNew) {
			BroadcastUtil.sendContactHistoryChangedEvent(ctx());
		}
		loadNewMessage(false);
		messageInput.requestFocusInWindow();
	}

	@Override
	public void onClose() {
		// Frees the message area's resources when the room is closed; the panel should not be
		// shown again after this.
		messageArea.release();
	}

	/**
	 * The room's chat messages from the store (call records belong to the call-record tab); the
	 * unread ones from others are marked read here and at the server.
	 */
	@Override
	public void loadNewMessage(boolean selfSendOut) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : UCDBMessage.getChatRoomMessages(ctx(), roomJid)) {
			boolean callType = false;
			// A message is dropped if its type matches any of the call message types; for example
			// a type found in CALL_MSG_TYPES never reaches showMessages.
			for (int t : ChatRoomManager.CALL_MSG_TYPES) {
				callType |= m.getMsgType() == t;
			}
			if (!callType) {
				list.add(m);
			}
		}
		messageArea.showMessages(list);
		markRead();
	}

	protected void markRead() {
		String myJid = PreferencesUtil.getUserJid(ctx());
		// The unread ids are read before the local mark, because markChatRoomMsgAsRead would
		// otherwise leave nothing to report to the server.
		List<Long> ids = UCDBMessage.getNotReadChatEventIds(ctx(), roomJid, myJid);
		UCDBMessage.markChatRoomMsgAsRead(ctx(), roomJid);
		if (!ids.isEmpty()) {
			// The ids go to the server as one comma-joined string, for example [12, 15] becomes
			// "12,15"; with no unread ids neither the server call nor the broadcast happens.
			WebAgent.getInstance().markChatEventAsRead(StringUtils.join(ids, ","));
			BroadcastUtil.sendMsgReadStatusChangedEvent(ctx(), roomJid);
		}
	}

	@Override
	public void playMessage(String packetId) {
		messageArea.refreshMessage(packetId);
	}

	@Override
	public void readedByMessage(String packetId) {
		messageArea.refreshMessage(packetId);
	}

	@Override
	public void recallMessage(String packetId) {
		messageArea.refreshMessage(packetId);
	}

	@Override
	public void deleteMessage(String packetId) {
		messageArea.cleanMsgUI(packetId);
	}

	@Override
	public void updateActionMap() {
		messageArea.render();
	}

	@Override
	public void updateFileUploadProgress(Intent intent) {
		// A missing percent extra counts as 0, so the bar for that packet id is reset rather than
		// skipped.
		messageArea.setProgress(intent.getStringExtra("chatPacketId"), intent.getIntExtra("percent", 0));
	}

	@Override
	public void updateMessageStatus(Intent intent) {
		String packetId = intent.getStringExtra("chatPacketId");
		// Without a packet id the change cannot be tied to one message, so the whole room is
		// reloaded and marked read.
		if (packetId == null) {
			loadNewMessage(false);
		} else {
			messageArea.refreshMessage(packetId);
		}
	}

	@Override
	public void updateMessageContent(Intent intent) {
		messageArea.refreshMessage(intent.getStringExtra("chatPacketId"));
	}

	@Override
	public void checkAllDate() {
		messageArea.render();
	}

	@Override
	public void checkAllPhoneData() {
		updateTitle();
	}

	@Override
	public void onPhoneStatusChanged() {
		updateTitle();
	}
}
