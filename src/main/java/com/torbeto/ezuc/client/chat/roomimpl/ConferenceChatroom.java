package com.torbeto.ezuc.client.chat.roomimpl;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.ChatRoomItem;
import com.torbeto.ezuc.client.chat.ChatRoomMember;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.main.SelectMeetmeItemResult;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

/**
 * The chat of a meet-me conference room: a room of several users named after the conference
 * room; its members come and go with the conference (no invite or rename here). With the
 * conference licence it also controls the meet-me room: lock / unlock it, mute or unmute its
 * users and kick them (the users on the bridge as MeetmeManager keeps them); the open mute or
 * kick dialog follows the meet-me pushes.
 */
public class ConferenceChatroom extends MultiUserChatroom {
	private static final long serialVersionUID = 1L;

	protected final JButton btnLock = new JButton(I18NUtil.getString("conference_btn_lock"));
	protected final JButton btnMute = new JButton(I18NUtil.getString("phone_bar_btn_mute"));
	protected final JButton btnKick = new JButton(I18NUtil.getString("conference_btn_kick"));
	/**
	 * The meet-me users by userNo; the same objects are handed to the dialogs again, so their
	 * ticks stay when the list changes.
	 */
	private final Map<String, ChatRoomMember> meetmeMembers = new HashMap<String, ChatRoomMember>();
	private final BroadcastReceiver meetmeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LiteConferenceRoom conf = getConfRoom();
			if (conf == null || intent.getLongExtra("roomId", -1) != conf.getId()) {
				return;
			}
			SwingUtilities.invokeLater(() -> {
				if ("ezuc.intent.action.event.MEETME_USER_LIST_CHANGED".equals(intent.getAction())) {
					updateMeetmeDialogs();
				} else {
					updateTitle();
				}
			});
		}
	};

	public ConferenceChatroom(String roomJid, JPanel parentPanel) {
		super(roomJid, parentPanel);
		btnInvite.setVisible(false);
		btnRename.setVisible(false);
		headerButtons.add(btnLock, 0);
		headerButtons.add(btnMute, 1);
		headerButtons.add(btnKick, 2);
		btnLock.addActionListener(e -> lockOrUnlock());
		btnMute.addActionListener(e -> mute());
		btnKick.addActionListener(e -> kick());
		IntentFilter filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.MEETME_USER_LIST_CHANGED");
		filter.addAction("ezuc.intent.action.event.MEET_ME_LOCK");
		filter.addAction("ezuc.intent.action.event.MEET_ME_UNLOCK");
		filter.addAction("ezuc.intent.action.event.MEETME_CHANGED");
		ctx().registerReceiver(meetmeReceiver, filter);
		updateTitle();
	}

	@Override
	public ChatroomType getChatroomType() {
		return ChatroomType.CONFERENCE;
	}

	@Override
	protected void updateTitle() {
		super.updateTitle();
		if (memberModel == null) {
			return;
		}
		LiteConferenceRoom conf = getConfRoom();
		if (conf != null && conf.getName() != null) {
			lblTitle.setText(conf.getName() + (conf.getRoomNo() != null ? " (" + conf.getRoomNo() + ")" : ""));
		}
		if (btnLock == null) {
			// called from the super constructor; the constructor calls it again
			return;
		}
		boolean control = conf != null && PreferencesUtil.hasConferenceLicense(ctx());
		btnLock.setText(I18NUtil.getString(conf != null && conf.isLocked() ? "conference_btn_unlock" : "conference_btn_lock"));
		btnLock.setVisible(control);
		btnMute.setVisible(control);
		btnKick.setVisible(control);
	}

	/**
	 * Asks the server for the users on the bridge (meetme.listUserWs).
	 */
	@Override
	public void onShow(Intent intent) {
		super.onShow(intent);
		LiteConferenceRoom conf = getConfRoom();
		if (conf != null) {
			WebAgent.getInstance().queryMeetMeListUser(conf.getId());
		}
	}

	@Override
	public void onClose() {
		ctx().unregisterReceiver(meetmeReceiver);
		super.onClose();
	}

	protected LiteConferenceRoom getConfRoom() {
		return UCDBConf.getConfRoomByChatRoomId(ctx(), roomJid);
	}

	/**
	 * Locks the room, or unlocks it when it is locked; the meetMeLock push updates the button.
	 */
	protected void lockOrUnlock() {
		LiteConferenceRoom conf = getConfRoom();
		if (conf == null) {
			return;
		}
		if (conf.isLocked()) {
			WebAgent.getInstance().unLock(conf.getId());
		} else {
			WebAgent.getInstance().lock(conf.getId());
		}
	}

	/**
	 * The mute dialog with the muted users ticked; the users ticked now are muted, the ones
	 * unticked unmuted.
	 */
	protected void mute() {
		LiteConferenceRoom conf = getConfRoom();
		if (conf == null) {
			return;
		}
		List<ChatRoomItem> candidates = getMeetmeItems();
		List<ChatRoomItem> muted = new ArrayList<ChatRoomItem>();
		for (ChatRoomItem item : candidates) {
			if (((ChatRoomMember) item).isMeetmeIsMute()) {
				muted.add(item);
			}
		}
		MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
		SelectMeetmeItemResult result = mainPanel.showMuteSelectMeetmeItemDialog(I18NUtil.getString("phone_bar_btn_mute"),
				candidates, muted, true);
		if (result == null || !result.isConfirmed() || result.getSelectedItems() == null) {
			return;
		}
		for (ChatRoomItem item : getMeetmeItems()) {
			ChatRoomMember m = (ChatRoomMember) item;
			boolean selected = result.getSelectedItems().contains(m);
			if (selected && !m.isMeetmeIsMute()) {
				WebAgent.getInstance().muteUser(conf.getId(), m.getMeetmeUserNo());
			} else if (!selected && m.isMeetmeIsMute()) {
				WebAgent.getInstance().unMuteUser(conf.getId(), m.getMeetmeUserNo());
			}
		}
	}

	/**
	 * The kick dialog; the users ticked are kicked from the room.
	 */
	protected void kick() {
		LiteConferenceRoom conf = getConfRoom();
		if (conf == null) {
			return;
		}
		MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
		SelectMeetmeItemResult result = mainPanel.showKickSelectMeetmeItemDialog(I18NUtil.getString("conference_btn_kick"),
				getMeetmeItems());
		if (result == null || !result.isConfirmed() || result.getSelectedItems() == null) {
			return;
		}
		for (ChatRoomItem item : result.getSelectedItems()) {
			WebAgent.getInstance().kickUser(conf.getId(), ((ChatRoomMember) item).getMeetmeUserNo());
		}
	}

	/**
	 * The users on the bridge now, as ChatRoomMembers (meetmeOn, meetmeUserNo, meetmeIsMute).
	 */
	protected List<ChatRoomItem> getMeetmeItems() {
		List<ChatRoomItem> items = new ArrayList<ChatRoomItem>();
		LiteConferenceRoom conf = getConfRoom();
		if (conf == null) {
			return items;
		}
		Map<String, ChatRoomMember> present = new HashMap<String, ChatRoomMember>();
		for (JSONObject u : MeetmeManager.getMeetmeUserList(conf.getId())) {
			String userNo = u.optString("userNo");
			ChatRoomMember m = meetmeMembers.get(userNo);
			if (m == null) {
				m = new ChatRoomMember();
			}
			String jid = u.optString("jid", null);
			LiteContact c = jid != null ? ContactManager.getContact(ctx(), jid) : null;
			m.setJid(jid);
			m.setContact(c);
			m.setTitle(c != null ? ContactManager.getContactFullName(c) : u.optString("name", u.optString("number", userNo)));
			m.setMeetmeOn(true);
			m.setMeetmeUserNo(userNo);
			m.setMeetmeIsMute(u.optBoolean("muted"));
			present.put(userNo, m);
			items.add(m);
		}
		meetmeMembers.clear();
		meetmeMembers.putAll(present);
		return items;
	}

	/**
	 * The room's users changed: the open mute and kick dialogs list them again.
	 */
	private void updateMeetmeDialogs() {
		MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
		if (mainPanel == null) {
			return;
		}
		mainPanel.updateKickSelectMeetmeItemDialog(getMeetmeItems());
		mainPanel.updateMuteSelectMeetmeItemDialog(getMeetmeItems());
	}
}
