/*
 * Builds a Swing split view with the contact history list on the left and at most one open chat
 * room on the right, and keeps that room in sync with broadcast events. A receiver registered on
 * the shared client context sorts incoming intents by action string and hands them to handler
 * methods. Most handlers check whether the event's JID is the open room and then move the UI work
 * onto the event dispatch thread. The field currentView is the single piece of shared state, and
 * it is null while the background placeholder is shown. A daily timer refreshes date labels, and a
 * background thread refreshes the expiry time of an open WeChat room every 30 seconds until
 * release() stops it.
 */
package com.torbeto.ezuc.client.contacthistory;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.chat.IChatroom;
import com.torbeto.ezuc.client.chat.IMultiUserChatroom;
import com.torbeto.ezuc.client.chat.roomimpl.Chatroom;
import com.torbeto.ezuc.client.chat.roomimpl.ConferenceChatroom;
import com.torbeto.ezuc.client.chat.roomimpl.MultiUserChatroom;
import com.torbeto.ezuc.client.chat.roomimpl.WechatChatroom;
import com.torbeto.ezuc.client.component.ChatBackgroundPanel;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Bundle;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The right side always holds exactly one child in BORDER CENTER: either chatBackgroundPanel when
 * currentView is null, or the open room component.
 */
public class ContactHistoryFramePanel extends JPanel {
	private JSplitPane jSplitPane1;
	private ContactHistoryPanel contactHistoryPanel;
	private BroadcastReceiver receiver = null;
	private IntentFilter filter = null;
	/**
	 * Named timer whose only task is the daily date refresh scheduled in the constructor.
	 */
	private Timer contactHistoryFrameTimer = new Timer("ContactHistoryFrameTimer");
	private WechatCountDownThread wechatCountDownThread = null;

	private ChatBackgroundPanel chatBackgroundPanel = null;
	/**
	 * The only open room. isBackgroundPageVisible, getChatroom and isCurrentChatroom all read it,
	 * and showChatroom and closeCurrentRoom are the only methods that change it.
	 */
	private IChatroom currentView = null;
	/**
	 * Passed to every room constructor and swapped between the background panel and a room
	 * component.
	 */
	private JPanel rightPanel = null;

	public ContactHistoryFramePanel() {
		setLayout(new BorderLayout());
		// Views must exist before the receiver is registered, because handlers use
		// contactHistoryPanel and rightPanel right away.
		initView();
		initReceiver();
		// Re-check date labels a few seconds after every midnight
		Calendar nextMidnight = Calendar.getInstance();
		nextMidnight.set(Calendar.HOUR_OF_DAY, 0);
		nextMidnight.set(Calendar.MINUTE, 0);
		nextMidnight.set(Calendar.SECOND, 5);
		// Example: built at 14:30:12.400, the time becomes 00:00:05.400 today and then the same
		// time tomorrow. The millisecond field is kept from the current time, so the first run can
		// be up to 999 ms past the fifth second.
		nextMidnight.add(Calendar.DAY_OF_MONTH, 1);
		contactHistoryFrameTimer.schedule(new UCTimerTask() {
			@Override
			public void doRun() {
				reloadAllTime();
			}
		}, nextMidnight.getTime(), TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));
		wechatCountDownThread = new WechatCountDownThread();
		// Runs until release() calls stopCountDown.
		wechatCountDownThread.start();
	}

	private void initView() {
		jSplitPane1 = new JSplitPane();
		this.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.setBorder(BorderFactory.createEmptyBorder());
		this.configureDivider();
		jSplitPane1.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent changeEvent) {
				JSplitPane sourceSplitPane = (JSplitPane) changeEvent
						.getSource();
				String propertyName = changeEvent.getPropertyName();
				if (propertyName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
					int xdividerLocation = sourceSplitPane.getDividerLocation();
					// A location of 0 is not saved, so a fully collapsed divider is not restored
					// on the next start.
					if (xdividerLocation != 0)
						PreferencesUtil.putInt(UCChatClient.context,
								"DIVIDER_LOCATION_HISTORY", xdividerLocation);
				} else if (propertyName
						.equals(JSplitPane.DIVIDER_SIZE_PROPERTY)) {
					int xdividerSize = jSplitPane1.getDividerSize();
					if (xdividerSize != 0)
						PreferencesUtil.putInt(UCChatClient.context,
								"DIVIDER_SIZE_HISTORY", xdividerSize);
				}
			}
		});

		chatBackgroundPanel = new ChatBackgroundPanel();
		contactHistoryPanel = new ContactHistoryPanel();
		contactHistoryPanel.setBorder(new CustomLineBorder(
				GroupPanel.TITLE_BORDER_COLOR, 0, 0, 0, 1));
		// JSplitPane honours minimum sizes while dragging, so the divider cannot shrink the list
		// below 340 px.
		contactHistoryPanel.setMinimumSize(new Dimension(340, 200));
		jSplitPane1.add(contactHistoryPanel, JSplitPane.LEFT);

		rightPanel = new JPanel();
		rightPanel.setOpaque(false);
		rightPanel.setLayout(new BorderLayout());
		jSplitPane1.add(rightPanel, JSplitPane.RIGHT);

		// The placeholder goes in first because currentView starts as null.
		rightPanel.add(chatBackgroundPanel, BorderLayout.CENTER);
	}

	private void configureDivider() {
		// The default location is 320. The default size of -1 means the divider size stays at
		// JSplitPane's own default until a size has been saved.
		int location = PreferencesUtil.getInt(UCChatClient.context,
				"DIVIDER_LOCATION_HISTORY", 320);
		int size = PreferencesUtil.getInt(UCChatClient.context,
				"DIVIDER_SIZE_HISTORY", -1);
		// Values of zero or below leave the split pane's current settings alone.
		if (location > 0) {
			jSplitPane1.setDividerLocation(location);
		}
		if (size > 0) {
			jSplitPane1.setDividerSize(size);
		}
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The listed actions are handled on the thread that delivers the broadcast.
				// Handlers that touch the open room either defer to the event thread or call the
				// room straight away.
				try {
					String action= intent.getAction();
					Bundle bundle = intent.getExtras();
					if("ezuc.intent.action.event.WEB_LOGOUT_DONE".equals(action)){
						contactHistoryPanel.clearContactHistory();
					}else if("ezuc.intent.action.event.WEB_LOGIN_FAILED".equals(action)){
						contactHistoryPanel.clearContactHistory();
					}else if("ezuc.intent.action.event.EXE_CHATROOM_JOIN_DONE".equals(action)){
						// The join, removal and created events carry the JID under "chatId", while
						// deletion, info-update and exit-failure events use "roomJID".
						String roomJID = bundle.getString("chatId");
						web_addChatroomEvent(roomJID);
					}else if("ezuc.intent.action.event.CHAT_ROOM_MSG_DELETED".equals(action)){
						String roomJID = bundle.getString("roomJID");
						contactHistoryPanel.deleteAllChatRoomMsgs(roomJID);
					}else if("ezuc.intent.action.event.CHAT_REMOVE_FROM_CHATROOM".equals(action)){
						String roomJID = bundle.getString("chatId");
						chat_removeFromChatroom(roomJID);
					}else if("ezuc.intent.action.event.CHAT_MSG_CHANGED".equals(action)){
						chat_msgChanged(intent);								
					}else if("ezuc.intent.action.event.CHAT_MSG_DELETED".equals(action)){						
						chat_msgDeleted(intent);						
					}else if("ezuc.intent.action.event.CHAT_MSG_RECALLED".equals(action)){						
						chat_msgRecalled(intent);				
					}else if("ezuc.intent.action.event.UPDATE_ACTION_MAP".equals(action)){
						updateActionMap();
					}else if("ezuc.intent.action.event.CHAT_MSG_PLAYED".equals(action)){						
						chat_msgPlayed(intent);						
					}else if("ezuc.intent.action.event.CHAT_MSG_READED_BY".equals(action)){						
						chat_msgReadedBy(intent);						
					}else if("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED".equals(action)){
						chat_msgStatusChanged(intent);		
					}else if("ezuc.intent.action.event.CHAT_MSG_CONTENT_CHANGED".equals(action)){
						chat_msgContentChanged(intent);				
					}else if("ezuc.intent.action.event.CHAT_ROOM_CREATED_SUCCEED".equals(action)){
						chat_roomCreatedSucceed(intent);					
					}else if("ezuc.intent.action.event.CHAT_ROOM_CREATED_FAILED".equals(action)){
						chat_roomCreatedFailed(intent);					
					}else if("ezuc.intent.action.event.FILE_UPLOAD_PROGRESSING".equals(action)){
						fileUpload_progressing(intent);									
					}else if("ezuc.intent.action.event.CHAT_ROOM_INFO_UPDATE".equals(action)){
						chat_roomInfoUpdated(intent);
					}else if("ezuc.intent.action.event.CHAT_ROOM_EXITED_FAILED".equals(action)){
						chat_exitRoomFailed(intent);				
					}else if("ezuc.intent.action.event.CURRENT_SITE_CHANGED".equals(action)){
						reloadAllPhoneData();				
					}					
				} catch (Throwable t) {
					// Any exception thrown by a handler is logged here and stops there, so one bad
					// intent does not affect the broadcaster.
					Log.e(ContactHistoryFramePanel.class.getSimpleName(),"ERROR:" + t.getMessage(), t);
				}
			}
		};

		// Only actions added here reach onReceive, so a new branch above needs a matching
		// addAction.
		filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.WEB_LOGOUT_DONE");
		filter.addAction("ezuc.intent.action.event.WEB_LOGIN_FAILED");
		filter.addAction("ezuc.intent.action.event.EXE_CHATROOM_JOIN_DONE");
		filter.addAction("ezuc.intent.action.event.CHAT_ROOM_MSG_DELETED");
		filter.addAction("ezuc.intent.action.event.CHAT_REMOVE_FROM_CHATROOM");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_CHANGED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_DELETED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_RECALLED");
		filter.addAction("ezuc.intent.action.event.UPDATE_ACTION_MAP");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_PLAYED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_READED_BY");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED");
		filter.addAction("ezuc.intent.action.event.CHAT_MSG_CONTENT_CHANGED");
		filter.addAction("ezuc.intent.action.event.CHAT_ROOM_CREATED_SUCCEED");
		filter.addAction("ezuc.intent.action.event.CHAT_ROOM_CREATED_FAILED");
		filter.addAction("ezuc.intent.action.event.FILE_UPLOAD_PROGRESSING");
		filter.addAction("ezuc.intent.action.event.CHAT_ROOM_INFO_UPDATE");
		filter.addAction("ezuc.intent.action.event.CHAT_ROOM_EXITED_FAILED");	
		filter.addAction("ezuc.intent.action.event.CURRENT_SITE_CHANGED");
		UCChatClient.context.registerReceiver(receiver, filter);
	}

	public void refreshData() {
		contactHistoryPanel.prepare();
	}

	private boolean tabSelected = false;

	/**
	 * When twice is true the tab was selected again while already active, and the list then
	 * scrolls to its top.
	 */
	public void onTabSelected(boolean twice) {
		tabSelected = true;
		checkAllRoomForFocus();
		if (twice) {
			contactHistoryPanel.scrollTop();
		}
	}

	public void onTabUnselected() {
		// Clearing this flag stops reloadRoom from doing anything, but reloadAll does not check
		// it.
		tabSelected = false;
	}

	public void onFocusGainEvent() {
		checkAllRoomForFocus();
	}

	private void checkAllRoomForFocus() {
		IChatroom chatroom = getCurrentChatroom();
		if (chatroom != null) {
			// Passing false means these reloads are never treated as messages sent by this user.
			chatroom.loadNewMessage(false);
		}
	}

	/**
	 * Opens a joined room only when no room is open yet, so a join never replaces a conversation
	 * the user is reading. JIDs that are neither chat nor conference JIDs are ignored.
	 */
	private void web_addChatroomEvent(final String roomJID) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (isBackgroundPageVisible() == false) {
					return;
				}
				if (JidUtil.isChatJid(roomJID)) {
					showChatroom(roomJID);
				}else if(JidUtil.isConfJid(roomJID)){
					showChatroom(roomJID);
				}
			}
		});
	}
	/**
	 * For a chat JID that is the open MultiUserChatroom, the room is refreshed and then closed.
	 * For an open conference room, it is refreshed and stays open, and new messages load only when
	 * the main panel's focus flag is 1. getChatroom returns null for any JID that is not open, so
	 * removals from other rooms change nothing here.
	 */
	private void chat_removeFromChatroom(final String roomJID) {
		Log.i(ContactHistoryFramePanel.class.getSimpleName(),"chat removeFromChatroom "+roomJID);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(JidUtil.isChatJid(roomJID)){	
					IChatroom room = getChatroom(roomJID);
					if (room != null && room instanceof MultiUserChatroom) {
						MultiUserChatroom mucRoom = (MultiUserChatroom) room;
						if (mucRoom != null) {
							mucRoom.updateRoom();
						}
						closeChatroom(roomJID);
					}
				}
				else if(JidUtil.isConfJid(roomJID)){
					IChatroom room = getChatroom(roomJID);
					if (room != null && room instanceof ConferenceChatroom) {
						ConferenceChatroom confRoom = (ConferenceChatroom) room;
						if (confRoom != null) {
							confRoom.updateRoom();
							MainPanel mainPanel=UCChatClient.getInstance().getMainPanel();
							if(mainPanel.getGainFocusFlag()==1){
								confRoom.loadNewMessage(false);
							}
						}
					}					
				}
			}
		});
	}
	/**
	 * The packet id goes to whichever room is open. The room checks whether the packet belongs to
	 * it.
	 */
	private void chat_msgPlayed(final Intent intent) {
		String packetId=intent.getStringExtra("chatPacketId");
		IChatroom chatroom = this.getCurrentChatroom();
		if (chatroom != null) {
			chatroom.playMessage(packetId);
		}	
	}
	private void chat_msgReadedBy(final Intent intent) {
		String packetId=intent.getStringExtra("chatPacketId");
		IChatroom chatroom = this.getCurrentChatroom();
		if (chatroom != null) {
			chatroom.readedByMessage(packetId);
		}	
	}
	private void chat_msgRecalled(Intent intent) {		
		String packetId=intent.getStringExtra("chatPacketId");
		IChatroom chatroom = this.getCurrentChatroom();
		if (chatroom != null) {
			chatroom.recallMessage(packetId);
		}		
	}
	private void chat_msgDeleted(Intent intent) {		
		String packetId=intent.getStringExtra("chatPacketId");
		IChatroom chatroom = this.getCurrentChatroom();
		if (chatroom != null) {
			chatroom.deleteMessage(packetId);
		}		
	}
	private void updateActionMap() {		
		IChatroom chatroom = this.getCurrentChatroom();
		if (chatroom != null) {
			chatroom.updateActionMap();
		}		
	}
	/**
	 * JIDs come from the "chatAry" array first, then "chatId", then "key". With none of these, the
	 * open room reloads. Example: ["a","b"] calls reloadRoom twice, and an unreadable entry is
	 * logged while the loop goes on.
	 */
	private void chat_msgChanged(Intent intent) {	
			boolean selfSendOut = intent.getBooleanExtra("selfSendOut", false);
			JSONArray list = intent.getJSONArrayExtra("chatAry");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					try {
						String jid = list.getString(i);
						reloadRoom(jid, selfSendOut);
					} catch (JSONException e) {
						Log.e(ContactHistoryFramePanel.class.getSimpleName(),e.getLocalizedMessage(), e);
					}
				}
			} else {
				String jid = intent.getStringExtra("chatId");
				if (jid == null) {
					jid = intent.getStringExtra("key");
				}
				if (jid != null) {
					reloadRoom(jid, selfSendOut);
				} else {				
					reloadAll(selfSendOut);
				}
			}
	}
	/**
	 * The JID is read on the calling thread, the room lookup runs on the event thread, and the
	 * whole intent is passed on for the room to read its progress values.
	 */
	private void fileUpload_progressing(final Intent intent) {
		String chatId=intent.getStringExtra("chatId");		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				IChatroom room = getChatroom(chatId);
				if (room != null) {
					room.updateFileUploadProgress(intent);
				}
			}
		});	
	}
	/**
	 * Three gates must all pass: the focus flag equals 1, this tab is selected, and the JID is the
	 * open room. The lookup is repeated on the event thread because currentView may change before
	 * the task runs.
	 */
	private void reloadRoom(final String roomJid, final boolean selfSendOut) {
		MainPanel mainPanel=UCChatClient.getInstance().getMainPanel();
		if(mainPanel.getGainFocusFlag()!=1){
			return;
		}		
		if (tabSelected == false)
			return;
		if (isCurrentChatroom(roomJid)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IChatroom room = getChatroom(roomJid);
					if (room != null) {
						room.loadNewMessage(selfSendOut);
					}
				}
			});
		}
	}
	/**
	 * Checks only the focus flag, not tabSelected, unlike reloadRoom.
	 */
	private void reloadAll(final boolean selfSendOut) {
		MainPanel mainPanel=UCChatClient.getInstance().getMainPanel();
		if(mainPanel.getGainFocusFlag()!=1){
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				IChatroom chatroom = getCurrentChatroom();
				if (chatroom != null) {
					chatroom.loadNewMessage(selfSendOut);
				}
			}
		});
	}
	/**
	 * Called from the timer thread, so the date check is posted to the event thread.
	 */
	private void reloadAllTime() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				IChatroom chatroom = getCurrentChatroom();
				if (chatroom != null) {
					chatroom.checkAllDate();
				}
			}
		});
	}
	/**
	 * Runs after a site-change broadcast so the open room rechecks its phone data.
	 */
	private void reloadAllPhoneData() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				IChatroom chatroom = getCurrentChatroom();
				if (chatroom != null) {
					chatroom.checkAllPhoneData();
				}
			}
		});
	}
	/**
	 * Checks the JID here and again inside the task, because the open room can change before the
	 * task runs.
	 */
	private void chat_msgStatusChanged(final Intent intent) {
		final String chatId=intent.getStringExtra("chatId");
		if (isCurrentChatroom(chatId)) {			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IChatroom room = getChatroom(chatId);
					if (room != null) {
						room.updateMessageStatus(intent);
					}
				}
			});			
		}
	}
	
	private void chat_msgContentChanged(final Intent intent) {
		final String chatId=intent.getStringExtra("chatId");
		if (isCurrentChatroom(chatId)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IChatroom room = getChatroom(chatId);
					if (room != null) {
						room.updateMessageContent(intent);
					}
				}
			});
		}
	}
	/**
	 * Accepts chat or conference JIDs. Unlike web_addChatroomEvent, it replaces any room that is
	 * already open.
	 */
	private void chat_roomCreatedSucceed(Intent intent) {
		final String chatId=intent.getStringExtra("chatId");		
		if (JidUtil.isChatConfJid(chatId)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showChatroom(chatId);
				}
			});
		} 
	}
	private void chat_roomCreatedFailed(Intent intent) {
		final String chatId=intent.getStringExtra("chatId");		
		if (JidUtil.isChatJid(chatId)) {
			// The chat-room format receives the JID and an empty string as its two arguments.
			ToastUtil.showErrorLong(String.format(I18NUtil.getString("chatroom_notice_create_failed"), chatId, ""));
		} else if (JidUtil.isConfJid(chatId)) {
			ToastUtil.showErrorLong(String.format(I18NUtil.getString("conference_notice_create_failed"), chatId, ""));
		}
	}
	private void chat_roomInfoUpdated(Intent intent) {
		final String roomJID=intent.getStringExtra("roomJID");		
		if (isCurrentChatroom(roomJID)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IChatroom room = getChatroom(roomJID);
					if (room != null && room instanceof IMultiUserChatroom) {
						IMultiUserChatroom rr = (IMultiUserChatroom) room;
						rr.updateRoom();
					}
				}
			});
		}
	}
	private void chat_exitRoomFailed(Intent intent) {
		final String roomJID=intent.getStringExtra("roomJID");
		final String errorMsg=intent.getStringExtra("errorMsg");
		if (JidUtil.isChatJid(roomJID)) {
			ToastUtil.showErrorLong(String.format(
					I18NUtil.getString("chatroom_notice_exit_failed"),
					roomJID, errorMsg));
		} else if (JidUtil.isConfJid(roomJID)) {
			// The conference format receives only the error message, while the chat format gets
			// the JID and then the message.
			ToastUtil.showErrorLong(String.format(
					I18NUtil.getString("conference_notice_exit_failed"),
					errorMsg));
		}
	}
	public void onPhoneStatusChanged() {
		IChatroom chatroom = this.getCurrentChatroom();
		if (chatroom != null) {
			chatroom.onPhoneStatusChanged();
		}
	}
	public boolean isBackgroundPageVisible() {
		return currentView == null;
	}
	public void showChatroom(String roomJID) {
		showChatroom(roomJID, new Intent());
	}
	/**
	 * Synchronized together with closeChatroom, so a show and a close on this panel cannot
	 * interleave. If the room is already open, it is shown again unless the intent sets
	 * NO_RELOAD_IF_OPEN. Otherwise the list selection moves, ROOM_INIT is set, and a room class is
	 * chosen from the JID.
	 */
	public synchronized void showChatroom(String roomJID, Intent intent) {
		if (isCurrentChatroom(roomJID)) {
			if (intent != null && intent.getBooleanExtra("NO_RELOAD_IF_OPEN", false))
				return;

			currentView.onShow(intent);
			return;
		}

		contactHistoryPanel.setSelectedContactHistory(roomJID, intent);

		IChatroom newRoom = null;
		if (intent != null) {
			intent.putExtra("ROOM_INIT", true);
		}
		// The checks run in order, customer then chat then conference, and any other JID gets a
		// plain Chatroom. A JID matching several tests gets the first match.
		if(JidUtil.isCustomerJid(roomJID)) {
			newRoom = new WechatChatroom(roomJID, rightPanel);
		} else if (JidUtil.isChatJid(roomJID)) {
			newRoom = new MultiUserChatroom(roomJID, rightPanel);
		} else if (JidUtil.isConfJid(roomJID)) {
			newRoom = new ConferenceChatroom(roomJID, rightPanel);
		} else {
			newRoom = new Chatroom(roomJID, rightPanel);
		}
		// The outgoing room is removed and closed, or the placeholder is removed if nothing was
		// open, so CENTER holds only the new room.
		if (currentView != null) {
			rightPanel.remove((Component) currentView);
			currentView.onClose();
		} else {
			rightPanel.remove(chatBackgroundPanel);
		}
		// onShow runs before the component is added, and the new room becomes currentView only
		// after it is in the panel.
		newRoom.onShow(intent);
		rightPanel.add((Component) newRoom, BorderLayout.CENTER);
		currentView = newRoom;
		// After children are swapped, revalidate and repaint make the layout and screen show the
		// change.
		rightPanel.revalidate();
		rightPanel.repaint();
	}

	/**
	 * Stops the countdown thread if it is running, releases the list, and returns the right side
	 * to the placeholder.
	 */
	public void release() {
		if (wechatCountDownThread != null && wechatCountDownThread.isAlive()) {
			wechatCountDownThread.stopCountDown();
		}
		
		contactHistoryPanel.release();
		closeCurrentRoom();
	}
	
	/**
	 * Returns false when nothing is open or the JID is null. Otherwise it compares the JID with
	 * the open room's getChatroomID.
	 */
	public boolean isCurrentChatroom(String roomJID) {
		if(currentView == null){
			return false;
		}
		if(roomJID == null){
			return false;			
		}
		return currentView.getChatroomID().equals(roomJID);
	}

	/**
	 * Returns the open room only when its id equals expectJid, and null for any other JID.
	 */
	public IChatroom getChatroom(String expectJid) {
		if (isCurrentChatroom(expectJid)) {
			return currentView;
		}
		return null;
	}

	public IChatroom getCurrentChatroom() {
		return this.currentView;
	}

	public synchronized void closeChatroom(String roomJID) {
		if (!isCurrentChatroom(roomJID)) {
			return;
		}
		this.closeCurrentRoom();
	}

	/**
	 * Also works when nothing is open, in which case it only puts the placeholder back in CENTER
	 * and refreshes the layout.
	 */
	private void closeCurrentRoom() {
		if (currentView != null) {
			rightPanel.remove((Component) currentView);
			currentView.onClose();
		}
		rightPanel.add(chatBackgroundPanel, BorderLayout.CENTER);
		currentView = null;
		rightPanel.revalidate();
		rightPanel.repaint();
	}

	/**
	 * Every 30 seconds, posts a task that refreshes the expiry time of the open room if it is a
	 * WeChat room.
	 */
	class WechatCountDownThread extends Thread {
		boolean goon = true;

		public WechatCountDownThread() {
			super();
			setName("UC-WechatCountDownThread");
		}

		public void stopCountDown() {
			// Clearing the flag ends the loop, and interrupt wakes a sleep that is in progress so
			// the loop can see the flag.
			goon = false;
			interrupt();
		}

		@Override
		public void run() {
			while (goon) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						IChatroom room = getCurrentChatroom();
						// The type check guards the cast, so rooms of other types are left alone.
						if (room != null && room.getChatroomType() == ChatroomType.WECHAT) {
							WechatChatroom wechatRoomComp = (WechatChatroom)room;
							wechatRoomComp.updateExpireTime();
						}
					}
				});
				
				try {
					// 30 * 1000 = 30,000 ms between refreshes. An interrupt ends the sleep early
					// and the loop checks goon again.
					sleep(30 * 1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
}
