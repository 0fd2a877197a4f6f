/*
 * Builds the rows from the local chat-room store. prepare reads the rooms through rooms(), works
 * out a title, a last-message preview and an unread count for each one, and then refills the list
 * model, highlighting the chosen room again. Broadcasts go through postRefresh, so a burst of them
 * leads to one prepare on the Swing event thread. A selection made by the user opens the room
 * through MainPanel. Selections made by code (prepare, setSelectedContactHistory) raise
 * settingSelection so the listener ignores them. release unregisters the receiver, and prepare
 * registers it again when it finds none.
 */
package com.torbeto.ezuc.client.contacthistory;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.bean.SelectContactResult;
import com.torbeto.ezuc.client.chat.IChatroom;
import com.torbeto.ezuc.client.emoticons.EmoticonUtils;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.sorter.ChatRoomMsgTimeSorter;
import com.torbeto.ezuc.client.util.ChatRoomUtil;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PopupMsgUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The recent chats on the left of the chats tab: every chat room of the local store (call-record
 * rooms of bare numbers excepted), pinned first then newest first (ChatRoomMsgTimeSorter), with
 * the last message and an unread badge. Choosing one opens it (MainPanel.showChatroom). The list is
 * read again on every CONTACT_HISTORY_CHANGED and message broadcast.
 */
public class ContactHistoryPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** One row of the list. */
	public static class Entry {
		/**
		 * The row values are captured once, when prepare builds the row, and nothing updates them
		 * later; a change in the store shows only after the next prepare.
		 */
		final ChatRoomInfo room;
		final String title;
		final String lastText;
		/**
		 * Counted by UCDBMessage.countNotReadMsg against the user's own jid; the renderer shows a
		 * badge only when this is above zero.
		 */
		final int unread;

		Entry(ChatRoomInfo room, String title, String lastText, int unread) {
			this.room = room;
			this.title = title;
			this.lastText = lastText;
			this.unread = unread;
		}

		/**
		 * The room id is the key used to match the selection across reloads and to open the room.
		 */
		public String getJid() {
			return room.getChatRoomId();
		}
	}

	private final DefaultListModel<Entry> model = new DefaultListModel<Entry>();
	private final JList<Entry> list = new JList<Entry>(model);
	private final JScrollPane scrollPane = new JScrollPane(list);
	private final JButton btnNewGroup = new JButton(I18NUtil.getString("chatroom_btn_create"));
	/**
	 * True from the moment a reload is queued until that queued task starts; broadcasts arriving
	 * in between queue nothing more.
	 */
	private final AtomicBoolean refreshPosted = new AtomicBoolean(false);
	/**
	 * The room last opened or marked as chosen. It outlives model reloads so prepare can highlight
	 * it again, and it is null after clearContactHistory.
	 */
	private String selectedJid = null;
	/**
	 * Raised while code changes the selection itself, so the listener below does not call
	 * showChatroom for it.
	 */
	private boolean settingSelection = false;
	/**
	 * Null after release; prepare uses that to register a new receiver.
	 */
	private BroadcastReceiver receiver;

	public ContactHistoryPanel() {
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		top.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		top.add(new JLabel(I18NUtil.getString("contact_history_title")), BorderLayout.CENTER);
		top.add(btnNewGroup, BorderLayout.EAST);
		btnNewGroup.addActionListener(e -> createGroupChat());
		add(top, BorderLayout.NORTH);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new EntryRenderer());
		list.addListSelectionListener(e -> {
			// Skips the intermediate events of a drag and the selection changes made by prepare or
			// setSelectedContactHistory.
			if (e.getValueIsAdjusting() || settingSelection) {
				return;
			}
			Entry entry = list.getSelectedValue();
			// Only a room other than the chosen one is opened, so picking the chosen room again
			// does nothing.
			if (entry != null && !entry.getJid().equals(selectedJid)) {
				selectedJid = entry.getJid();
				// When MainPanel is not available the choice is still recorded in selectedJid, but
				// nothing opens.
				MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
				if (mainPanel != null) {
					mainPanel.showChatroom(entry.getJid());
				}
			}
		});
		// Both press and release are passed on because the popup trigger comes on press on some
		// platforms and on release on others; popup checks which one it is.
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		add(scrollPane, BorderLayout.CENTER);
		initReceiver();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The intent is ignored: any of the actions below causes the same full reload,
				// moved onto the event thread by postRefresh.
				postRefresh();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.CONTACT_HISTORY_CHANGED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_CHANGED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_RECALLED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_DELETED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_READ_STATUS_CHANGED");
		filter.addAction("ezuc.intent.action.event.CHAT_ROOM_INFO_UPDATE");
		filter.addAction("ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED");
		filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_DATA_READY");
		UCChatClient.context.registerReceiver(receiver, filter);
	}

	/**
	 * Many broadcasts in a row give one reload.
	 */
	private void postRefresh() {
		// Only the first broadcast since the last reload started queues a task; for example, five
		// broadcasts before the event thread gets to it give a single prepare.
		if (refreshPosted.compareAndSet(false, true)) {
			SwingUtilities.invokeLater(() -> {
				// The flag is cleared before prepare runs, so a broadcast arriving during prepare
				// queues another reload rather than being dropped.
				refreshPosted.set(false);
				prepare();
			});
		}
	}

	/**
	 * Reads the list again from the store.
	 */
	public void prepare() {
		Context ctx = UCChatClient.context;
		// Registers again after release, so listening resumes with the first prepare after the
		// next login.
		if (receiver == null) {
			initReceiver();
		}
		String myJid = PreferencesUtil.getUserJid(ctx);
		List<Entry> entries = new ArrayList<Entry>();
		// The store is read on the calling thread; when the call comes through postRefresh, that
		// is the event thread.
		for (ChatRoomInfo room : rooms(ctx)) {
			entries.add(new Entry(room, title(ctx, room), lastText(ctx, room.getChatRoomId()),
					UCDBMessage.countNotReadMsg(ctx, room.getChatRoomId(), myJid)));
		}
		settingSelection = true;
		try {
			// Clearing the model also drops the selection. Re-adding and matching by jid lets the
			// highlight follow the room when its position changes; for example, a room moving from
			// row 3 to row 0 after a new message is selected at index 0.
			model.clear();
			for (Entry entry : entries) {
				model.addElement(entry);
				if (entry.getJid().equals(selectedJid)) {
					// The entry just added is the last one, so its index is size minus one.
					list.setSelectedIndex(model.size() - 1);
				}
			}
		} finally {
			// The guard is lowered even if refilling throws; otherwise every later user selection
			// would be ignored.
			settingSelection = false;
		}
	}

	/**
	 * The rooms listed, in their order: every stored room but the call-record rooms of bare
	 * numbers, pinned first then newest first.
	 */
	public static List<ChatRoomInfo> rooms(Context ctx) {
		List<ChatRoomInfo> rooms = new ArrayList<ChatRoomInfo>();
		for (ChatRoomInfo room : UCDBChatRoom.getChatRoomList(ctx)) {
			// Rooms whose id JidUtil treats as a phone number are left out of the list.
			if (!JidUtil.isPhoneNumberJid(room.getChatRoomId())) {
				rooms.add(room);
			}
		}
		// Sorts the new list in place; the list from the store is not reordered.
		rooms.sort(new ChatRoomMsgTimeSorter());
		return rooms;
	}

	/**
	 * The name a room is listed under.
	 */
	public static String title(Context ctx, ChatRoomInfo room) {
		String jid = room.getChatRoomId();
		// A group room is named from its participants; a fresh empty map goes with each call, so
		// nothing is shared between calls.
		if (JidUtil.isChatConfJid(jid)) {
			return ChatRoomUtil.getChatRoomTitleForList(ctx, room, UCDBChatRoom.findChatRoomParticipants(ctx, jid),
					new HashMap<String, LiteContact>());
		}
		// Any other room is named after its one peer through PopupMsgUtil.
		return PopupMsgUtil.getName(ctx, jid);
	}

	static String lastText(Context ctx, String jid) {
		Message m = UCDBMessage.getLastChatRoomMessage(ctx, jid);
		// A room with no message gets an empty preview; the row still shows the time.
		if (m == null) {
			return "";
		}
		// Recall is checked first, so a recalled file message shows the recall text, not its file
		// name.
		if (ChatRoomManager.STATUS_RECALLED.equals(m.getStatus())) {
			return I18NUtil.getString("chat_msg_recalled");
		}
		// A non-empty file name takes the place of the text.
		if (m.getFileName() != null && !m.getFileName().isEmpty()) {
			return m.getFileName();
		}
		// Null content becomes an empty string, so the preview is never null; emoticon tokens such
		// as "[em:smile]" read as "(smile)".
		return EmoticonUtils.getEmotionsTextOnly(m.getContent() == null ? "" : m.getContent());
	}

	public void scrollTop() {
		// Zero is the top of the scroll range.
		scrollPane.getVerticalScrollBar().setValue(0);
	}

	/**
	 * Empties the list (after logout); the store stays.
	 */
	public void clearContactHistory() {
		// Runs on the event thread, in order with any reload already queued there.
		SwingUtilities.invokeLater(() -> {
			// Forgetting the choice keeps the next prepare after login from highlighting a room of
			// the previous session.
			selectedJid = null;
			model.clear();
		});
	}

	/**
	 * The messages of roomJid were deleted: the list and the open room show it.
	 */
	public void deleteAllChatRoomMsgs(final String roomJid) {
		SwingUtilities.invokeLater(() -> {
			// The list is reloaded first. The room view is reloaded only if MainPanel has that
			// room open; getChatroom gives null otherwise.
			prepare();
			MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
			IChatroom room = mainPanel != null ? mainPanel.getChatroom(roomJid) : null;
			if (room != null) {
				room.loadNewMessage(false);
			}
		});
	}

	/**
	 * Marks roomJid as the chosen row without opening it again.
	 */
	public void setSelectedContactHistory(String roomJid, Intent intent) {
		// Recorded even when no row matches yet, so the next prepare highlights the room once it
		// is in the list.
		selectedJid = roomJid;
		settingSelection = true;
		try {
			// Cleared first so that no stale row stays highlighted when roomJid is not in the
			// list.
			list.clearSelection();
			for (int i = 0; i < model.size(); i++) {
				if (model.get(i).getJid().equals(roomJid)) {
					list.setSelectedIndex(i);
					list.ensureIndexIsVisible(i);
					break;
				}
			}
		} finally {
			settingSelection = false;
		}
	}

	/**
	 * At logout: the list empties and stops listening until the next prepare (the panel is used
	 * again after the next login).
	 */
	public void release() {
		// A second release finds the receiver already null and only clears the list.
		if (receiver != null) {
			UCChatClient.context.unregisterReceiver(receiver);
			receiver = null;
		}
		clearContactHistory();
	}

	// ---------------------------------------------------------------- actions

	private void popup(MouseEvent e) {
		// Presses and releases that are not the platform's popup trigger are ignored.
		if (!e.isPopupTrigger()) {
			return;
		}
		// JList gives the nearest row, so a click below the last row picks the last row; it gives
		// -1 only when the list is empty.
		int index = list.locationToIndex(e.getPoint());
		if (index < 0) {
			return;
		}
		// The entry is captured now, so the delete still uses this room's jid if the list reloads
		// while the dialog is open.
		final Entry entry = model.get(index);
		JPopupMenu menu = new JPopupMenu();
		JMenuItem delete = new JMenuItem(I18NUtil.getString("contact_history_delete_messages"));
		delete.addActionListener(ev -> {
			if (JOptionPane.showConfirmDialog(this, I18NUtil.getString("contact_history_delete_messages_confirm"),
					I18NUtil.getString("common_btn_delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				deleteRoomMessages(entry.getJid());
			}
		});
		menu.add(delete);
		menu.show(list, e.getX(), e.getY());
	}

	/**
	 * Deletes every message of a room for this user, here and at the server (remote mark 6 for a
	 * room, 7 for a one-to-one chat, kept until the server answers).
	 */
	public static void deleteRoomMessages(String roomJid) {
		Context ctx = UCChatClient.context;
		// A group room and a one-to-one chat differ both in the remote mark type and in the server
		// call.
		if (JidUtil.isChatConfJid(roomJid)) {
			UCDBRemoteMark.addRemoteMark(ctx, 6, roomJid);
			WebAgent.getInstance().deleteChatEventsByRoomJid(roomJid);
		} else {
			UCDBRemoteMark.addRemoteMark(ctx, 7, roomJid);
			WebAgent.getInstance().deleteChatEventsByUserJid(roomJid);
		}
		// Local messages go at once, without waiting for the server.
		UCDBMessage.deleteMsgByChatRoomId(ctx, roomJid);
		// The first broadcast is for views of the room; the second makes this panel reload through
		// postRefresh.
		BroadcastUtil.sendChatRoomMsgDeletedEvent(ctx, roomJid);
		BroadcastUtil.sendContactHistoryChangedEvent(ctx);
	}

	/**
	 * Asks for the members (and a name), then multiChat.createChatRoom; the room opens when the
	 * server's createChatRoomSucceed arrives (CHAT_ROOM_CREATED_SUCCEED).
	 */
	private void createGroupChat() {
		Context ctx = UCChatClient.context;
		String myJid = PreferencesUtil.getUserJid(ctx);
		List<LiteContact> candidates = new ArrayList<LiteContact>();
		for (LiteContact c : UCDBContact.getAllEmployees(ctx)) {
			// Skips contacts without a jid and the user's own entry, compared without regard to
			// case.
			if (c.getJid() != null && !c.getJid().equalsIgnoreCase(myJid)) {
				candidates.add(c);
			}
		}
		MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
		SelectContactResult result = mainPanel.showSelectContactDialog(I18NUtil.getString("chatroom_btn_create"), candidates);
		// A null result, a cancelled dialog or an empty choice all end here, and no request is
		// sent.
		if (result == null || !result.isConfirmed() || result.getSelectedContacts() == null
				|| result.getSelectedContacts().isEmpty()) {
			return;
		}
		String subject = JOptionPane.showInputDialog(this, I18NUtil.getString("chatroom_label_subject"));
		// Null means the name dialog was cancelled; an empty name is still accepted and sent.
		if (subject == null) {
			return;
		}
		List<String> jids = new ArrayList<String>();
		for (LiteContact c : result.getSelectedContacts()) {
			jids.add(c.getJid());
		}
		Log.i(ContactHistoryPanel.class.getSimpleName(), "create chat room with " + jids);
		WebAgent.getInstance().createChatRoom(subject.trim(), jids);
	}

	private static class EntryRenderer implements ListCellRenderer<Entry> {
		/**
		 * One label is reused for every row, so each call must set its text and background.
		 */
		private final JLabel label = new JLabel();

		EntryRenderer() {
			label.setOpaque(true);
			label.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Entry> list, Entry value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Every piece of text is escaped, so markup characters in titles or messages show as
			// written instead of breaking the HTML.
			StringBuilder sb = new StringBuilder("<html><b>").append(esc(value.title)).append("</b>");
			if (value.unread > 0) {
				sb.append(" <font color='white' bgcolor='#d9534f'>&nbsp;").append(value.unread).append("&nbsp;</font>");
			}
			// Shows the time of the room's last message, then the preview; abbreviate runs before
			// escaping, so the 40-character cut counts raw characters, not entities.
			sb.append("<br/><font color='#777777'>").append(esc(DateTimeUtil.getTimeStr(value.room.getLastMsgTime(), false)))
					.append(" ").append(esc(abbreviate(value.lastText))).append("</font></html>");
			label.setText(sb.toString());
			// The background is visible only because the label was made opaque in the constructor.
			label.setBackground(isSelected ? new Color(0xdc, 0xf1, 0xff) : list.getBackground());
			return label;
		}

		private static String abbreviate(String s) {
			s = s.replace('\n', ' ');
			// Newlines become spaces to keep the preview on one line; for example, a 55-character
			// text shows its first 40 characters plus "...".
			return s.length() > 40 ? s.substring(0, 40) + "..." : s;
		}

		private static String esc(String s) {
			// Null becomes an empty string.
			return s == null ? "" : StringEscapeUtils.escapeHtml4(s);
		}
	}
}
