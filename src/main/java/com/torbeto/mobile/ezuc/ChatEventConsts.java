/*
 * Holds the string names of chat events: one-to-one and room text and file messages, their send
 * results and received, processed, delivered and displayed notices, room membership and subject
 * changes, room create, enter and exit results, presence changes and prompt messages. The class
 * has only public static final String constants and no behaviour, so any code comparing event
 * names depends on these exact string values, not on the constant names.
 */
package com.torbeto.mobile.ezuc;

public class ChatEventConsts {
	public static final String DELETE_CHAT_EVENT = "deleteChatEvent";
	public static final String GET_ROOM_MEMBERS_SUCCEED_NEW = "getRoomMembersSucceedNew";
	public static final String GET_ROOM_MEMBERS_FAILED_NEW = "getRoomMembersFailedNew";
	/**
	 * The value reads "changeRoomSubjectFailed" while the constant name ends in FAIL, so search by
	 * the value when tracing where this event is raised.
	 */
	public static final String CHANGE_ROOM_SUBJECT_FAIL = "changeRoomSubjectFailed";
	public static final String CHANGE_ROOM_SUBJECT_SUCCESS = "changeRoomSubjectSucceed";
	public static final String NOTIFY_ROOM_SUBJECT_UPDATED = "notifyRoomSubjectUpdated";

	public static final String SEND_TEXT_MSG_SUCCEED = "sendTextMsgSucceed";
	public static final String SEND_TEXT_MSG_FAILED = "sendTextMsgFailed";

	public static final String SEND_ROOM_TEXT_MSG_SUCCEED = "sendRoomTextMsgSucceed";
	public static final String SEND_ROOM_TEXT_MSG_FAILED = "sendRoomTextMsgFailed";

	public static final String SEND_ROOM_FILE_MSG_SUCCEED = "sendRoomFileMsgSucceed";
	/**
	 * The value is "sendRoomFMsgFailed", which does not spell out File the way
	 * SEND_ROOM_FILE_MSG_SUCCEED does; anything matching this event must use this exact string.
	 */
	public static final String SEND_ROOM_FILE_MSG_FAILED = "sendRoomFMsgFailed";
	

	public static final String SEND_FILE_SUCCEED = "sendFileMsgSucceed";
	public static final String SEND_FILE_FAILED = "sendFileMsgFailed";
	
	public static final String NOTIFY_MSG_PROCESSED = "notifyMsgProcessed";
	public static final String NOTIFY_MSG_DELIVERED = "notifyMsgDelivered";
	public static final String NOTIFY_MSG_DISPLAYED = "notifyMsgDisplayed";
	/**
	 * The value contains Text ("notifyTextMsgReceived") although the constant name does not, which
	 * keeps it parallel to NOTIFY_FILE_RECEIVED below.
	 */
	public static final String NOTIFY_MSG_RECEIVED = "notifyTextMsgReceived";
	public static final String NOTIFY_FILE_RECEIVED = "notifyFileMsgReceived";
	public static final String SYNC_TEXT_MSG_SENT = "syncTextMsgSent";
	public static final String SYNC_FILE_MSG_SENT = "syncFileMsgSent";

	public static final String NOTIFY_ROOM_TEXT_MSG_RECEIVED = "notifyRoomTextMsgReceived";

	public static final String NOTIFY_ROOM_FILE_MSG_RECEIVED = "notifyRoomFileMsgReceived";
	public static final String SYNC_ROOM_TEXT_MSG_SENT = "syncRoomTextMsgSent";
	public static final String SYNC_ROOM_FILE_MSG_SENT = "syncRoomFileMsgSent";
	
	public static final String NOTIFY_ROOM_MSG_PROCESSED = "notifyRoomMsgProcessed";
	
	public static final String NOTIFY_ROOM_PARTICIPANT_JOINED = "notifyRoomParticipantJoined";
	public static final String NOTIFY_ROOM_PARTICIPANT_LEFT = "notifyRoomParticipantLeft";
	public static final String NOTIFY_ROOM_USER_ADDED = "notifyRoomUserAdded";
	public static final String NOTIFY_ROOM_MEMBER_ADDED = "notifyRoomMemberAdded";
	public static final String NOTIFY_ROOM_USER_REMOVED = "notifyRoomUserRemoved";
	/**
	 * The constant name is plural but the value is singular ("notifyRoomMemberRemoved"), which
	 * sets it apart from REMOVE_ROOM_MEMBERS_SUCCEED.
	 */
	public static final String NOTIFY_ROOM_MEMBERS_REMOVED = "notifyRoomMemberRemoved";
	
	public static final String REMOVE_ROOM_MEMBERS_SUCCEED = "removeRoomMembersSucceed";
	public static final String REMOVE_ROOM_MEMBERS_FAILED = "removeRoomMembersFailed";
	
	public static final String INVITE_ROOM_PARTICIPANTS_SUCCEED = "inviteRoomParticipantsSucceed";
	public static final String INVITE_ROOM_PARTICIPANTS_FAILED = "inviteRoomParticipantsFailed";
	
	public static final String EXIT_ROOM_SUCCEED = "exitRoomSucceed";
	/**
	 * Exiting a room has three outcomes here, succeed, room not existing and failed, while create
	 * and enter have only two each.
	 */
	public static final String EXIT_ROOM_NOT_EXIST = "exitRoomNotExist";
	public static final String EXIT_CHATROOM_FAILED = "exitChatRoomFailed";
	
	public static final String CREATE_CHATROOM_SUCCEED = "createChatRoomSucceed";
	public static final String CREATE_CHATROOM_FAILED = "createChatRoomFailed";
	
	public static final String ENTER_ROOM_SUCCEED = "enterRoomSucceed";
	public static final String ENTER_ROOM_FAILED = "enterRoomFailed";
	
	public static final String PRESENCE_CHANGE_SUCCESS = "changePresenceSucceed";
	
	public static final String NOTIFY_PROMPT_MSG_RECEIVED = "notifyPromptMessageReceived";
}
