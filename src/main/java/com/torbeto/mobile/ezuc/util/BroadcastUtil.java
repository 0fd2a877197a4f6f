/*
 * Publishes application events as broadcasts through the given Context. Each static method builds
 * an Intent with a fixed action string, attaches named extras, and calls context.sendBroadcast, so
 * the action string and the extra keys are the whole contract between sender and receiver. The
 * class keeps no state of its own and needs no call order. The notification-popup methods do more
 * work first: they resolve the message through PopupMsgUtil, read mention and unread counts from
 * UCDBMessage, and build localized text with I18NUtil. Several actions are shared by overloads
 * that set different extras, so a receiver has to treat most extras as optional.
 */
package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.client.emoticons.EmoticonUtils;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.PhotoType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static broadcast helpers; every method needs a Context that can deliver the
 * Intent, and an action string changed here must also be changed in every receiver that matches on
 * it.
 */
public class BroadcastUtil {

	/**
	 * Broadcasts a notification popup for the given message, including the unread count.
	 * 
	 * @param context
	 * @param jid
	 * @param packetId
	 */
	public static void sendNotificationPopupEvent(Context context, String jid, String packetId) {
		// Defaults unreadCountApply to true, so when several messages are unread the popup text
		// gets the unread-count prefix.
		sendNotificationPopupEvent(context, jid, packetId, true);
	}

	/**
	 * Builds the popup for one message in chat jid and broadcasts it on the NOTIFICATION_POPUP
	 * action. The text shown depends on the user database's show-content setting. When
	 * unreadCountApply is false, the unread-count prefix is left out even when more than one
	 * message is unread.
	 */
	public static void sendNotificationPopupEvent(Context context, String jid, String packetId,
			boolean unreadCountApply) {
		// A null result from the conversion means there is nothing to show for this packet, so the
		// method returns before any database query or broadcast.
		PopupMsg popupMsg = PopupMsgUtil.convertPopupMsg(context, jid, packetId);
		if (popupMsg==null)
			return;
		// The current user's jid is passed to both count queries, so the counts are taken from
		// this user's point of view.
		String from = PreferencesUtil.getUserJid(context);
		// The mention-count query takes a set of room ids and returns a map keyed by room id, so a
		// one-element set is built around the single jid here.
		Set<String> userIds = new HashSet<String>();
		userIds.add(jid);
		Map<String, Integer> hasMeCountMap = UCDBMessage.hasMeCountForAllRooms(context, userIds, from);
		// The value is an Integer and can be null when the map has no entry for this jid; it is
		// passed on as-is in the hasMeCount extra.
		Integer hasMeCount = hasMeCountMap.get(jid);
		// Adds a bracketed localized label only when the user has at least one mention in this
		// chat. Example: count 2 gives a prefix of "[", the label, "] ", and a null or zero count
		// gives an empty prefix, so the content is left unchanged.
		String hasMePrefix=(hasMeCount!=null&&hasMeCount>0) ? "["+I18NUtil.getString("chat_label_at_by_others")+"] ":"";
		UserDatabase userDb = UserDatabase.getDB(context);
		// With show-content on, the popup carries the message text. Otherwise it carries only a
		// generic unread notice, so the message body is kept out of the popup.
		if (userDb.isShowContent()) {
			String finalDisp=null;
			// Sticker content is replaced by a bracketed localized sticker label instead of being
			// shown raw.
			if (EmoticonUtils.isStickerContent(popupMsg.getContent())) {
				finalDisp="["+I18NUtil.getString("chat_msg_type_sticker")+"]";
			} else {
				// Converts emoticon markup to plain text. A null result falls back to the original
				// content, so the popup always has text when the message has any.
				String newStr = EmoticonUtils.getEmotionsTextOnly(popupMsg.getContent());
				if (newStr==null) {
					finalDisp=popupMsg.getContent();
				} else {
					finalDisp=newStr;
				}
			}
			if (unreadCountApply) {
				// The unread count is read only when it will be used.
				int notReadSize = UCDBMessage.countNotReadMsg(context, jid, from);
				// A single unread message gets no prefix. Example: with 3 unread, the localized
				// template is formatted with 3 and put before the text, separated by one space.
				if (notReadSize > 1) {
					// The template must hold exactly one integer placeholder for String.format; a
					// different placeholder type would throw at format time.
					String title = I18NUtil.getString("notification_chat_unread_content");
					finalDisp = String.format(title, notReadSize) + " " + finalDisp;
				}
			}

			Intent intent = new Intent("ezuc.intent.action.event.NOTIFICATION_POPUP");
			intent.putExtra("jid", jid);
			intent.putExtra("title", popupMsg.getTitle());
			// Order of the shown text: mention prefix, then unread-count prefix, then message
			// text.
			intent.putExtra("content", hasMePrefix+finalDisp);
			// Passed even when null, so a receiver reading it must allow for a missing count.
			intent.putExtra("hasMeCount", hasMeCount);

			// Keeps the raw message content, without prefixes or sticker and emoticon conversion,
			// for receivers that need the original.
			intent.putExtra("orgContent", popupMsg.getContent());
			context.sendBroadcast(intent);
		} else {
			// Reads the stored product type, falling back to 3 when none is stored, and turns it
			// into a display name for the title.
			int productType = PreferencesUtil.getInt(context, "PRODUCTTYPE", 3);
			String appTypeName = I18NUtil.getProductName(productType);
			// Uses the same action as the show-content branch but sets no jid extra, so a receiver
			// cannot tell which chat triggered this notice.
			Intent intent = new Intent("ezuc.intent.action.event.NOTIFICATION_POPUP");
			intent.putExtra("title", String.format(I18NUtil.getString("notification_unread_title"), appTypeName));
			String content = I18NUtil.getString("notification_chat_unread_amount");
			// The content is a fixed localized unread notice, with only the mention prefix
			// varying.
			intent.putExtra("content", hasMePrefix+content);
			intent.putExtra("hasMeCount", hasMeCount);

			// Here orgContent is the generic notice itself, not the message content, so receivers
			// never get the message body through this branch.
			intent.putExtra("orgContent", content);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 即時傳真 FAX_INCOMING
	 * 
	 * @param context
	 * @param count
	 */
	public static void sendNewFaxNoticeEvent(Context context, int count) {
		// The count is passed through as given; this method applies no range check.
		Intent intent = new Intent("ezuc.intent.action.event.FAX_INCOMING_NOTICE");
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Broadcasts with no extras: receivers learn only that agent state changed and must re-read it
	 * from wherever they keep it.
	 */
	public static void sendAgentStateChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.AGENT_STATE_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendAgentRoleChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.AGENT_ROLE_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendQueueStateChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.QUEUE_STATE_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * The notice carries no extras, so any reconnect details come from the receiver's own state.
	 */
	public static void sendWakeupReconnectEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.WAKEUP_RECONNECT_EVENT");
		context.sendBroadcast(intent);
	}

	/**
	 * This and the UCRM connection methods below send only an action, with no extras.
	 */
	public static void sendUcrmLoginRequestEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UCRM_LOGIN_REQUEST");
		context.sendBroadcast(intent);
	}

	public static void sendUcrmConnectionRequestEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UCRM_CONNECTION_REQUEST");
		context.sendBroadcast(intent);
	}

	public static void sendStatusBarUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UPDATE_STATUS_BAR");
		context.sendBroadcast(intent);
	}

	public static void sendStatusButtonUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UPDATE_STATUS_BUTTON");
		context.sendBroadcast(intent);
	}

	public static void sendUcrmConnectionLostEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UCRM_CONNECTION_LOST");
		context.sendBroadcast(intent);
	}

	public static void sendUcrmConnectionOpenEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UCRM_CONNECTION_OPEN");
		context.sendBroadcast(intent);
	}

	public static void sendUcrmConnectionTimeoutEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UCRM_CONNECTION_TIMEOUT");
		context.sendBroadcast(intent);
	}

	public static void sendUcrmConnectionExceptionEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UCRM_CONNECTION_EXCEPTION");
		context.sendBroadcast(intent);
	}

	public static void sendPhoneServiceBoundedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_SERVICE_BOUNDED");
		context.sendBroadcast(intent);

	}

	/**
	 * The PLACE extra names the calling site as a free-form string and is sent unchanged; the
	 * stop, restart and reload requests below use the same key.
	 */
	public static void sendStartPhoneAfterWebLoginRequestEvent(Context context, String place) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_SERVICE_START_AFTER_LOGIN");
		intent.putExtra("PLACE", place);
		context.sendBroadcast(intent);
	}

	public static void sendStopPhoneServiceRequestEvent(Context context, String place) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_SERVICE_STOP_REQUEST");
		intent.putExtra("PLACE", place);
		context.sendBroadcast(intent);
	}

	public static void sendRestartPhoneServiceRequestEvent(Context context, String place) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_SERVICE_RESTART_REQUEST");
		intent.putExtra("PLACE", place);
		context.sendBroadcast(intent);
	}

	public static void sendReloadPhoneServiceRequestEvent(Context context, String place) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_SERVICE_RELOAD_REQUEST");
		intent.putExtra("PLACE", place);
		context.sendBroadcast(intent);
	}

	/**
	 * Unlike the start, stop, restart and reload requests, this one carries no PLACE extra.
	 */
	public static void sendPhoneRegistrationRequestEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_SERVICE_REGISTRATION_REQUEST");
		context.sendBroadcast(intent);
	}

	public static void sendPersonalInfoChanged(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PERSONAL_INFO_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * Passes the device count as given in deviceCount; no check is made against zero or negative
	 * values.
	 */
	public static void sendMultiLoginDeviceFlashEvent(Context context, int deviceCount) {
		Intent intent = new Intent("ezuc.intent.action.event.WEB_MULTI_LOGIN_FLASH");
		intent.putExtra("deviceCount", deviceCount);
		context.sendBroadcast(intent);
	}

	/**
	 * Shares its action with the overload below, which adds chatId; receivers must handle a
	 * missing chatId as a change not tied to one room.
	 */
	public static void sendParticipantChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendUpgradeRequiredEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UPGRADE_REQUIRED");
		context.sendBroadcast(intent);
	}

	/**
	 * Same action as the no-argument overload, with the room jid under chatId.
	 */
	public static void sendParticipantChangedEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		context.sendBroadcast(intent);
	}

	/**
	 * The participant jid is sent under the chatId key, the same key other chat events use for a
	 * room jid.
	 */
	public static void sendMsgReadStatusChangedEvent(Context context, String participantJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_READ_STATUS_CHANGED");
		intent.putExtra("chatId", participantJid);
		context.sendBroadcast(intent);
	}

	/**
	 * Message-level events in this group identify the message by packet id under chatPacketId.
	 */
	public static void sendMsgRecalledEvent(Context context, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_RECALLED");
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);
	}

	/**
	 * Carries room, packet, file name and percent; the percent is passed as given, so its range is
	 * set by the caller.
	 */
	public static void sendMsgProgressingEvent(Context context, String chatRoomJid, String packetId, String fileName, int percent) {
		Intent intent = new Intent("ezuc.intent.action.event.FILE_UPLOAD_PROGRESSING");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("chatPacketId", packetId);
		intent.putExtra("chatFileName", fileName);
		intent.putExtra("percent", percent);
		context.sendBroadcast(intent);
	}

	/**
	 * Widest of the three CHAT_MSG_CHANGED forms: a JSON array of room jids under chatAry plus
	 * selfSendOut, which the caller sets for messages it sent out itself.
	 */
	public static void sendMsgChangedEvent(Context context, JSONArray chatRoomJidAry, boolean sendOutChat) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_CHANGED");
		intent.putExtra("chatAry", chatRoomJidAry);
		intent.putExtra("selfSendOut", sendOutChat);
		context.sendBroadcast(intent);
	}

	/**
	 * Narrows the change to one room through chatId; the no-extra overload below signals an
	 * unscoped change on the same action.
	 */
	public static void sendMsgChangedEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		context.sendBroadcast(intent);
	}

	public static void sendMsgChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * Uses action CHAT_MSG_READED_BY, which differs from the read-status action above, keyed by
	 * packet id rather than chat id.
	 */
	public static void sendMsgReadedEvent(Context context, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_READED_BY");
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);
	}

	public static void sendMsgDeletedEvent(Context context, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_DELETED");
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);
	}

	public static void sendUpdateActionMapEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UPDATE_ACTION_MAP");
		context.sendBroadcast(intent);
	}

	public static void sendMsgPlayedEvent(Context context, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_PLAYED");
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);
	}

	/**
	 * Uses its own action, CHAT_MSG_CONTENT_CHANGED, so listeners for CHAT_MSG_CHANGED do not
	 * receive it.
	 */
	public static void sendMsgChangedEventByPacketId(Context context, String chatRoomJid, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_CONTENT_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);

	}

	public static void sendContactHistoryChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CONTACT_HISTORY_CHANGED");
		context.sendBroadcast(intent);

	}

	/**
	 * Room events in this group use the key roomJID, unlike the chat events above that use chatId.
	 */
	public static void sendChatRoomMsgDeletedEvent(Context context, String roomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_ROOM_MSG_DELETED");
		intent.putExtra("roomJID", roomJid);
		context.sendBroadcast(intent);

	}

	public static void sendChatRoomInfoUpdateEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_ROOM_INFO_UPDATE");
		intent.putExtra("roomJID", chatRoomJid);
		context.sendBroadcast(intent);

	}

	/**
	 * The four data-download events carry no extras; progress is only a signal, with no amount
	 * attached.
	 */
	public static void sendDataDownloadDataReadyEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_DATA_READY");
		context.sendBroadcast(intent);
	}

	public static void sendDataDownloadStartEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_START");
		context.sendBroadcast(intent);
	}

	public static void sendDataDownloadProgressEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_PROGRESS");
		context.sendBroadcast(intent);
	}

	public static void sendDataDownloadEndEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_END");
		context.sendBroadcast(intent);
	}

	/**
	 * The key is passed as a Long and may be null; the type extra is always the SMALL photo type.
	 */
	public static void sendExternalPhotoChangedEvent(Context context, Long empKey) {
		Intent intent = new Intent("ezuc.intent.action.event.EXTERNAL_PHOTO_CHANGED");
		intent.putExtra("id", empKey);
		intent.putExtra("type", PhotoType.SMALL.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Identifies the contact by jid rather than by numeric key, and also fixes the type to SMALL.
	 */
	public static void sendContactPhotoChangedEvent(Context context, String empJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CONTACT_PHOTO_CHANGED");
		intent.putExtra("jid", empJid);
		intent.putExtra("type", PhotoType.SMALL.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Forwards the server's return code and info unchanged; the code is not interpreted here.
	 */
	public static void sendJoinConfDoneEvent(Context context, int returnCode, String returnInfo) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_JOIN_CONFERENCE_DONE");
		intent.putExtra("returnCode", returnCode);
		intent.putExtra("returnInfo", returnInfo);
		context.sendBroadcast(intent);
	}

	public static void sendDyncConfRoomFoundEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.FIND_DYNC_CONF_ROOM");
		context.sendBroadcast(intent);
	}

	/**
	 * Reads roomId from paraObj with getLong before broadcasting. A missing or non-numeric roomId
	 * throws JSONException out of this method and nothing is sent.
	 */
	public static void sendVerifyPinCodeResultEvent(Context context, int returnCode, String returnInfo,
			JSONObject dataObj, JSONObject paraObj) throws JSONException {
		Intent intent = new Intent("ezuc.intent.action.event.VERIFY_CONFERENCE_PIN_CODE_RESULT");
		intent.putExtra("returnCode", returnCode);
		intent.putExtra("returnInfo", returnInfo);
		intent.putExtra("roomId", paraObj.getLong("roomId"));
		// The data object travels as its JSON text under jsonData, so receivers must parse it
		// back.
		intent.putExtra("jsonData", dataObj.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Same pattern as the PIN result: roomId comes from paraObj, and the member array is sent as
	 * JSON text under jsonData.
	 */
	public static void sendFetchConfRoomMemberListEvent(Context context, int returnCode, String returnInfo,
			JSONArray dataArray, JSONObject paraObj) throws JSONException {
		Intent intent = new Intent("ezuc.intent.action.event.FETCH_CONFERENCE_ROOM_MEMBER_LIST");
		intent.putExtra("returnCode", returnCode);
		intent.putExtra("returnInfo", returnInfo);
		intent.putExtra("roomId", paraObj.getLong("roomId"));
		intent.putExtra("jsonData", dataArray.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * Mute, unmute, lock and unlock each send only the room id on their own action.
	 */
	public static void sendMeetmeMuteEvent(Context context, Long roomId) {
		Intent intent = new Intent("ezuc.intent.action.event.MEET_ME_MUTE");
		intent.putExtra("roomId", roomId);
		context.sendBroadcast(intent);

	}

	public static void sendMeetmeUnmuteEvent(Context context, Long roomId) {
		Intent intent = new Intent("ezuc.intent.action.event.MEET_ME_UNMUTE");
		intent.putExtra("roomId", roomId);
		context.sendBroadcast(intent);
	}

	public static void sendMeetmeListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.MEETME_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendMeetmeUserListChangedEvent(Context context, Long roomId) {
		Intent intent = new Intent("ezuc.intent.action.event.MEETME_USER_LIST_CHANGED");
		intent.putExtra("roomId", roomId);
		context.sendBroadcast(intent);
	}

	/**
	 * roomJID is added only when non-null, so receivers must allow for its absence while roomId is
	 * always present.
	 */
	public static void sendMeetmeChangedEvent(Context context, Long roomId, String roomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.MEETME_CHANGED");
		intent.putExtra("roomId", roomId);
		if (roomJid != null) {
			intent.putExtra("roomJID", roomJid);
		}
		context.sendBroadcast(intent);
	}

	public static void sendMeetmeLockEvent(Context context, Long roomId) {
		Intent intent = new Intent("ezuc.intent.action.event.MEET_ME_LOCK");
		intent.putExtra("roomId", roomId);
		context.sendBroadcast(intent);

	}

	public static void sendMeetmeUnlockEvent(Context context, Long roomId) {
		Intent intent = new Intent("ezuc.intent.action.event.MEET_ME_UNLOCK");
		intent.putExtra("roomId", roomId);
		context.sendBroadcast(intent);
	}

	public static void sendMeetmePrefixChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.MEETME_PHONE_PREFIX_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * Carries no extras; receivers reload voice and recording data themselves.
	 */
	public static void sendVoiceRecordChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.VOICE_AND_RECORD_MESSAGE_CHANGE ");
		context.sendBroadcast(intent);
	}

	public static void sendCompanyLogoChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.COMPANY_LOGO_CHANGE");
		context.sendBroadcast(intent);
	}

	public static void sendCompanyNameChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.COMPANY_NAME_CHANGE");
		context.sendBroadcast(intent);
	}

	public static void sendGroupListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.GROUP_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendExternalContactListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXTERNAL_CONTACT_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * The added contact travels as JSON text under jsonData.
	 */
	public static void sendExternalContactAddDoneEvent(Context context, JSONObject dataObj) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_EXTERNAL_CONTACT_ADD_DONE");
		intent.putExtra("jsonData", dataObj.toString());
		context.sendBroadcast(intent);

	}

	public static void sendCustomerLevelUpdateFailedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_CUSTOMER_LEVEL_UPDATE_FAILED");
		context.sendBroadcast(intent);

	}

	public static void sendCustomerStatusChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CUSTOMER_STATUS_CHANGED");
		context.sendBroadcast(intent);

	}

	/**
	 * The array is put on the Intent as a JSONArray object under DATA, not as text, alongside the
	 * SESSION_ID key.
	 */
	public static void sendFetchCustomerHistoryLogEvent(Context context, String sessionId, JSONArray dataAry) {
		Intent intent = new Intent("ezuc.intent.action.event.FETCH_CUSTOMER_HISTORY_LOG");
		intent.putExtra("SESSION_ID", sessionId);
		intent.putExtra("DATA", dataAry);
		context.sendBroadcast(intent);
	}

	/**
	 * Shares CONTACT_LIST_CHANGED with the no-argument overload below; a missing type extra means
	 * the change is not narrowed to one list type.
	 */
	public static void sendContactListChangedEvent(Context context, int type) {
		Intent intent = new Intent("ezuc.intent.action.event.CONTACT_LIST_CHANGED");
		intent.putExtra("type", type);
		context.sendBroadcast(intent);

	}

	public static void sendContactListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CONTACT_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendChatRoomRemovedEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_REMOVE_FROM_CHATROOM");
		intent.putExtra("chatId", chatRoomJid);
		context.sendBroadcast(intent);
	}

	/**
	 * requestId lets the requester match this success to its own create call.
	 */
	public static void sendChatRoomCreateSucceedEvent(Context context, String chatRoomJid, String requestId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_ROOM_CREATED_SUCCEED");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("requestId", requestId);
		context.sendBroadcast(intent);
	}

	/**
	 * The failure event sends only the room jid under chatId, without a requestId, so it cannot be
	 * matched to a request the way the success event can.
	 */
	public static void sendChatRoomCreateFailedEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_ROOM_CREATED_FAILED");
		intent.putExtra("chatId", chatRoomJid);
		context.sendBroadcast(intent);
	}

	public static void sendChatRoomJoinOKEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_CHATROOM_JOIN_DONE");
		intent.putExtra("chatId", chatRoomJid);
		context.sendBroadcast(intent);
	}

	/**
	 * The list is put as an ArrayList of strings under employeeIdList.
	 */
	public static void sendEmpPhoneStatusChangedEvent(Context context, ArrayList<String> phoneStatusList) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_EMP_STATUS_CHANGED");
		intent.putExtra("employeeIdList", phoneStatusList);
		context.sendBroadcast(intent);

	}

	/**
	 * Same form as the employee status event, under locationJidList.
	 */
	public static void sendLocPhoneStatusChangedEvent(Context context, ArrayList<String> locPhoneStatusList) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_LOC_STATUS_CHANGED");
		intent.putExtra("locationJidList", locPhoneStatusList);
		context.sendBroadcast(intent);

	}

	/**
	 * Two PHONE_INFO_CHANGED forms: with a line number, or without one meaning the change is not
	 * tied to a line.
	 */
	public static void sendPhoneInfoChanged(Context context, int line) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_INFO_CHANGED");
		intent.putExtra("line", line);
		context.sendBroadcast(intent);
	}

	public static void sendPhoneInfoChanged(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_INFO_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * The line number is passed as given, with no range check.
	 */
	public static void sendPhoneStateChangedEvent(Context context, int line) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_STATE_CHANGED");
		intent.putExtra("line", line);
		context.sendBroadcast(intent);

	}

	public static void sendPhoneRegistrationOKEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS");
		context.sendBroadcast(intent);
	}

	/**
	 * The result string is forwarded unchanged for receivers to show or log.
	 */
	public static void sendPhoneRegistrationFailedEvent(Context context, String result) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_FAIL");
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}

	public static void sendPhoneUnregistrationDoneEvent(Context context, String result) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_STATE_SIP_UNREGISTER_DONE");
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}

	public static void sendPhoneConnectionFailedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_STATE_SIP_CONNECTION_FAIL");
		context.sendBroadcast(intent);
	}

	public static void sendPhoneCallBridgedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_CALL_BRIDGED");
		context.sendBroadcast(intent);
	}

	public static void sendPhoneTwoStepTransferEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_TWO_STEP_TRANSFER");
		context.sendBroadcast(intent);

	}

	public static void sendPhoneInviteJoinMeetmeEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_INVITE_JOIN_MEETME");
		context.sendBroadcast(intent);
	}

	public static void sendPhoneTwoLineOperFailedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PHONE_TWO_LINE_OPER_FAILED");
		context.sendBroadcast(intent);
	}

	public static void sendLoginOKEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.WEB_LOGIN_DONE");
		context.sendBroadcast(intent);
	}

	/**
	 * Code and reason are both forwarded as given; the try-connect failure below uses the same
	 * keys on a different action.
	 */
	public static void sendWebDisconnectdEvent(Context context, int code, String reason) {
		Intent intent = new Intent("ezuc.intent.action.event.WEB_DISCONNECTED");
		intent.putExtra("code", code);
		intent.putExtra("reason", reason);
		context.sendBroadcast(intent);
	}

	public static void sendWebTryConnectFailedEvent(Context context, int code, String reason) {
		Intent intent = new Intent("ezuc.intent.action.event.WEB_TRY_CONNECT_FAILED");
		intent.putExtra("code", code);
		intent.putExtra("reason", reason);
		context.sendBroadcast(intent);
	}

	/**
	 * Both password events use the PASSWORD_EXPIRED action and differ only in which boolean extra
	 * is set to true: expireindays here, expirednow in the next method.
	 */
	public static void sendPasswordExpiredEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PASSWORD_EXPIRED");
		intent.putExtra("expireindays", true);
		context.sendBroadcast(intent);

	}

	public static void sendPasswordExpiredNowEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.PASSWORD_EXPIRED");
		intent.putExtra("expirednow", true);
		context.sendBroadcast(intent);
	}

	/**
	 * These fetch and update notices carry no extras; the fetched data must be read from where it
	 * was stored.
	 */
	public static void sendFetchVoiceConfigOKEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.FETCH_VOICE_CONFIG");
		context.sendBroadcast(intent);
	}

	public static void sendFetchVoiceConfigUpdateDoneEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_VOICE_CONFIG_UPDATE_DONE");
		context.sendBroadcast(intent);

	}

	public static void sendFetchLoginDeviceOKEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.FETCH_LOGIN_DEVICE");
		context.sendBroadcast(intent);
	}

	public static void sendFetchDeviceInfoOKEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.FETCH_DEVICE_INFO");
		context.sendBroadcast(intent);
	}

	public static void sendDeviceInfoUpdateDoneEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_DEVICE_UPDATE_DONE");
		context.sendBroadcast(intent);
	}

	public static void sendDeviceDeleteDoneEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_DEVICE_DELETE_DONE");
		context.sendBroadcast(intent);
	}

	public static void sendChangePasswordDoneEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_CHANGE_PASSWORD_DONE");
		context.sendBroadcast(intent);

	}

	public static void sendChangePasswordFailedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_CHANGE_PASSWORD_FAIL");
		context.sendBroadcast(intent);
	}

	public static void sendPersonalPhonesUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_PERSONAL_PHONES_UPDATE");
		context.sendBroadcast(intent);
	}

	public static void sendFetchLanguageListEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.FETCH_LANGUAGE_LIST");
		context.sendBroadcast(intent);
	}

	public static void sendCallEmployeeDoneEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_CALL_EMPLOYEE_DONE");
		context.sendBroadcast(intent);
	}

	public static void sendCallEmployeeFailedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EXE_CALL_EMPLOYEE_FAIL");
		context.sendBroadcast(intent);
	}

	/**
	 * Room-level settings events use the roomJID key.
	 */
	public static void sendChatRoomNotificationUpdateEvent(Context context, String chatRoomJid) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_ROOM_NOTIFICATION_UPDATE");
		intent.putExtra("roomJID", chatRoomJid);
		context.sendBroadcast(intent);
	}

	/**
	 * errorMsg is put even when null, unlike the status events below that skip a null error
	 * message.
	 */
	public static void sendChatRoomExitFailedEvent(Context context, String chatRoomJid, String errorMsg) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_ROOM_EXITED_FAILED");
		intent.putExtra("roomJID", chatRoomJid);
		intent.putExtra("errorMsg", errorMsg);
		context.sendBroadcast(intent);
	}

	/**
	 * The message is already a string and goes under jsonData as-is, with no parsing here.
	 */
	public static void sendMsgGotEvent(Context context, String msg) {
		Intent intent = new Intent("ezuc.intent.action.event.GET_MESSAGE");
		intent.putExtra("jsonData", msg);
		context.sendBroadcast(intent);
	}

	public static void sendNewUcrmConfigEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.NEW_UCRM_CONFIG");
		context.sendBroadcast(intent);
	}

	/**
	 * Connect and change events carry a type code under the same key; the disconnect event carries
	 * none.
	 */
	public static void sendNetworkConnectEvent(Context context, int type) {
		Intent intent = new Intent("ezuc.intent.action.event.UC_NETWORK_CONNECTED");
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	public static void sendNetworkChangedEvent(Context context, int type) {
		Intent intent = new Intent("ezuc.intent.action.event.UC_NETWORK_CHANGED");
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	public static void sendNetworkDisconnectEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.UC_NETWORK_DISCONNECTED");
		context.sendBroadcast(intent);
	}

	/**
	 * The clean flag and reason are always present; returnInfo is added only for a non-null
	 * result.
	 */
	public static void sendLogoutEvent(Context context, int reason, boolean cleanFlagRequired, String result) {
		Intent intent = new Intent("ezuc.intent.action.event.WEB_LOGOUT_DONE");
		intent.putExtra("LOGOUTCLEANFLAG", cleanFlagRequired);
		intent.putExtra("LOGOUTREASON", reason);
		if (result != null) {
			intent.putExtra("returnInfo", result);
		}
		context.sendBroadcast(intent);

	}

	/**
	 * Uses the key LOGOUTREASON for a login failure as well, so receivers read the reason from the
	 * same key for both events.
	 */
	public static void sendLoginFailedEvent(Context context, int reason, String result) {
		Intent intent = new Intent("ezuc.intent.action.event.WEB_LOGIN_FAILED");
		intent.putExtra("LOGOUTREASON", reason);
		if (result != null) {
			intent.putExtra("returnInfo", result);
		}
		context.sendBroadcast(intent);

	}

	public static void sendSipUnregStateEvent(Context context, String reason) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_UNREG_STATE");
		intent.putExtra("KEY_SIP_REASON", reason);
		context.sendBroadcast(intent);
	}

	/**
	 * Adds the SIP status code alongside the reason; the unregister event above carries only the
	 * reason.
	 */
	public static void sendSipRegStateEvent(Context context, String reason, int statusCode) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_REG_STATE");
		intent.putExtra("KEY_SIP_REASON", reason);
		intent.putExtra("KEY_SIP_STATUS_CODE", statusCode);
		context.sendBroadcast(intent);
	}

	public static void sendSipConnectionFailedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_CONNECTION_FAILED");
		context.sendBroadcast(intent);
	}

	/**
	 * The recording flag travels with the line, so one event type covers both start and stop.
	 */
	public static void sendSipRecordingEvent(Context context, int line, boolean isRecording) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_RECORDING");
		intent.putExtra("KEY_SIP_LINE", line);
		intent.putExtra("KEY_SIP_IS_RECORDING", isRecording);
		context.sendBroadcast(intent);
	}

	/**
	 * Caller, reason and line all go out on the IDLE action as given.
	 */
	public static void sendSipIdleEvent(Context context, String caller, String reason, int myLine) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_IDLE");
		intent.putExtra("KEY_SIP_CALLER", caller);
		intent.putExtra("KEY_SIP_REASON", reason);
		intent.putExtra("KEY_SIP_LINE", myLine);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 撥出電話<br>
	 * 
	 * @param context
	 * @param caller
	 * @param line
	 * @param sipCallId
	 */
	public static void sendSipOutgoingEvent(Context context, String caller, int line, String sipCallId) {
		// The SIP call id lets receivers link this outgoing call with other events that carry the
		// same id.
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_OUTGOING_CALL");
		intent.putExtra("KEY_SIP_CALLER", caller);
		intent.putExtra("KEY_SIP_LINE", line);
		intent.putExtra("KEY_SIP_CALL_ID", sipCallId);

		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 送出電話對方是否有說話<br>
	 * 
	 * @param context
	 * @param line
	 */
	public static void sendSipNotifyTalkEvent(Context context, int line) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_NOTIFY_TALK");
		intent.putExtra("KEY_SIP_LINE", line);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 送出電話對方目前為保留狀態（hold）<br>
	 * 
	 * @param context
	 * @param line
	 */
	public static void sendSipNotifyHoldEvent(Context context, int line) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_NOTIFY_HOLD");
		intent.putExtra("KEY_SIP_LINE", line);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 有來電<br>
	 * 
	 * @param context
	 * @param caller
	 * @param line
	 * @param blinfo
	 * @param ruleInfo
	 * @param rulePattern
	 * @param sipCallId
	 */
	public static void sendSipIncomingEvent(Context context, String caller, int line, String blinfo, String ruleInfo,
			String rulePattern, String sipCallId) {
		// Caller, line, blinfo and call id are always set. The rule info and pattern are added
		// only when not blank, so null, empty or whitespace-only values leave those keys out.
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_INCOMING_CALL");
		intent.putExtra("KEY_SIP_CALLER", caller);
		intent.putExtra("KEY_SIP_LINE", line);
		intent.putExtra("KEY_SIP_BL_INFO", blinfo);
		if (StringUtils.isNotBlank(ruleInfo)) {
			intent.putExtra("KEY_SIP_BL_RULE_INFO", ruleInfo);
		}
		if (StringUtils.isNotBlank(rulePattern)) {
			intent.putExtra("KEY_SIP_BL_PATTERN", rulePattern);
		}
		intent.putExtra("KEY_SIP_CALL_ID", sipCallId);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 已接通<br>
	 * 
	 * @param context
	 * @param caller
	 * @param line
	 */
	public static void sendSipIncallEvent(Context context, String caller, int line) {
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_INCALL");
		intent.putExtra("KEY_SIP_CALLER", caller);
		intent.putExtra("KEY_SIP_LINE", line);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 已保留<br>
	 * 
	 * @param context
	 * @param caller
	 * @param line
	 */
	public static void sendSipOnHoldEvent(Context context, String caller, int line) {
		// Carries the same two extras as the in-call event, on the HOLD action.
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_HOLD");
		intent.putExtra("KEY_SIP_CALLER", caller);
		intent.putExtra("KEY_SIP_LINE", line);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 靜音狀態<br>
	 * 
	 * @param context
	 * @param line
	 * @param isMute
	 */
	public static void sendSipMuteEvent(Context context, int line, boolean isMute) {
		// A single action reports both mute and unmute, told apart by the boolean extra.
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_MUTE");
		intent.putExtra("KEY_SIP_LINE", line);
		intent.putExtra("KEY_SIP_IS_MUTE", isMute);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- 錄音檔已備妥<br>
	 * 
	 * @param context
	 * @param caller
	 * @param line
	 * @param reason
	 * @param recStartTime
	 * @param recStopTime
	 * @param recordingFile
	 * @param sipLineInfo
	 */
	public static void sendSipRecordingReadyEvent(Context context, String caller, int line, String reason,
			long recStartTime, long recStopTime, File recordingFile, PhoneLineInfo sipLineInfo) {
		// Calls getAbsoluteFile on recordingFile, so a null file throws NullPointerException
		// before anything is broadcast.
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_RECORDING_READY");
		intent.putExtra("KEY_SIP_CALLER", caller);
		intent.putExtra("KEY_SIP_LINE", line);
		intent.putExtra("KEY_SIP_REASON", reason);
		// Both times are passed as longs as given; this method does not check that stop comes
		// after start.
		intent.putExtra("KEY_REC_START_TIME", recStartTime);
		intent.putExtra("KEY_REC_END_TIME", recStopTime);
		// Sends the absolute File object under a key named for a path, and the phone line info
		// object under its own key.
		intent.putExtra("KEY_RECORDING_FILE_PATH", recordingFile.getAbsoluteFile());
		intent.putExtra("KEY_SIP_LINE_INFO", sipLineInfo);
		context.sendBroadcast(intent);
	}

	/**
	 * SIP 狀態 -- [通話失敗]<br>
	 * 
	 * @param context
	 * @param line
	 * @param result
	 */
	public static void sendSipCallFailedEvent(Context context, int line, int result) {
		// The failure result is an int code passed under its own key and not interpreted here.
		Intent intent = new Intent("ezuc.intent.action.event.SIP_EVENT_CALL_FAILED");
		intent.putExtra("KEY_SIP_LINE", line);
		intent.putExtra("KEY_SIP_CALL_FAILED_RESULT", result);
		context.sendBroadcast(intent);
	}

	public static void sendBulletinListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.BULLETIN_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * Unlike the plain list-changed event, this one reports how many items were added.
	 */
	public static void sendBulletinListAddEvent(Context context, int count) {
		Intent intent = new Intent("ezuc.intent.action.event.BULLETIN_LIST_ADDED");
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}

	public static void sendApiListListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.MESSAGE_CHANNEL_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * The channel id is a Long and may be null; it is sent under id, the key the external photo
	 * event also uses.
	 */
	public static void sendApiPhotoChangedEvent(Context context, Long channelId) {
		Intent intent = new Intent("ezuc.intent.action.event.MESSAGE_CHANNEL_PHOTO_CHANGED");
		intent.putExtra("id", channelId);
		context.sendBroadcast(intent);
	}

	/**
	 * Bulletin events identify the bulletin by a primitive long under bulletinId.
	 */
	public static void sendBulletinDetailReadyEvent(Context context, long bulletinId) {
		Intent intent = new Intent("ezuc.intent.action.event.BULLETIN_DETAIL_READY");
		intent.putExtra("bulletinId", bulletinId);
		context.sendBroadcast(intent);

	}

	public static void sendBulletinStatusChangedEvent(Context context, long bulletinId) {
		Intent intent = new Intent("ezuc.intent.action.event.BULLETIN_STATUS_CHANGED");
		intent.putExtra("bulletinId", bulletinId);
		context.sendBroadcast(intent);

	}

	public static void sendBulletinSubjectPhotoReadyEvent(Context context, long bulletinId) {
		Intent intent = new Intent("ezuc.intent.action.event.BULLETIN_SUBJECT_PHOTO_READY");
		intent.putExtra("bulletinId", bulletinId);
		context.sendBroadcast(intent);

	}

	public static void sendNewVersionReadyFlashEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.SETTING_NEW_VERSION_FLASH");
		context.sendBroadcast(intent);
	}

	public static void sendLoginUserSiteChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.LOGIN_USER_SITE_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendCurrentSiteChanged(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CURRENT_SITE_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendOutboundPrefixListChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.OUTBOUND_REFIX_LIST_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendChatMsgReaderListChanged(Context context, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_READER_LIST_CHANGED");
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);
	}

	public static void sendEmpExtendedSysModeChanged(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.EMP_EXTENDED_SYS_MODE_CHANGE");
		context.sendBroadcast(intent);
	}

	public static void sendAuthOptionChanged(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.AUTH_OPTION_CHANGE");
		context.sendBroadcast(intent);
	}

	public static void sendChatSyncAfterwork(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_SYNC_AFTERWORK");
		context.sendBroadcast(intent);
	}

	/**
	 * Three overloads share CHAT_MSG_STATUS_CHANGED, and sendMsgOKStatusEvent and
	 * sendMsgFailedEvent use it too, so receivers tell them apart by which extras are present.
	 */
	public static void sendMsgStatusChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED");
		context.sendBroadcast(intent);
	}

	/**
	 * Scopes the status change to one room and packet without giving the new status.
	 */
	public static void sendMsgStatusChangedEvent(Context context, String chatRoomJid, String packetId) {
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("chatPacketId", packetId);
		context.sendBroadcast(intent);
	}

	/**
	 * [狀態變更通知]<br>
	 * 
	 * @param context
	 * @param chatRoomJid
	 * @param packetId
	 * @param status
	 * @param errorMsg
	 */
	public static void sendMsgStatusChangedEvent(Context context, String chatRoomJid, String packetId, String status,
			String errorMsg) {
		// The status is sent as the caller's string; errorMsg is added only when non-null.
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("chatPacketId", packetId);
		intent.putExtra("chatMsgStatus", status);
		if (errorMsg != null) {
			intent.putExtra("errorMsg", errorMsg);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * [狀態變更通知] 狀態為:成功後
	 * 
	 * @param context
	 * @param chatRoomJid
	 * @param packetId
	 * @param fileName
	 * @param fileContent
	 * @param fileDownloadURL
	 */
	public static void sendMsgOKStatusEvent(Context context, String chatRoomJid, String packetId, String fileName,
			String fileContent, String fileDownloadURL) {
		// The status is fixed to UPLOAD_SUCCEED, and the file name, content and download URL are
		// added for the receiver to update the message.
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("chatPacketId", packetId);
		intent.putExtra("chatMsgStatus", "UPLOAD_SUCCEED");
		intent.putExtra("chatFileName", fileName);
		intent.putExtra("chatFileContent", fileContent);
		intent.putExtra("chatFileDownloadURL", fileDownloadURL);

		context.sendBroadcast(intent);
	}

	/**
	 * 
	 * 檔案上傳失敗<br>
	 * 
	 * 
	 * @param context
	 * @param chatRoomJid
	 * @param packetId
	 * @param fileName
	 * @param errorMsg
	 */
	public static void sendMsgFailedEvent(Context context, String chatRoomJid, String packetId, String fileName,
			String errorMsg) {
		// The status is fixed to UPLOAD_FAILED; errorMsg is added only when non-null, so receivers
		// must allow for it missing.
		Intent intent = new Intent("ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED");
		intent.putExtra("chatId", chatRoomJid);
		intent.putExtra("chatPacketId", packetId);
		intent.putExtra("chatMsgStatus", "UPLOAD_FAILED");
		intent.putExtra("chatFileName", fileName);
		if (errorMsg != null) {
			intent.putExtra("errorMsg", errorMsg);
		}
		context.sendBroadcast(intent);
	}

	public static void sendSatisfactionSurveyListUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.SATISFACTION_SURVEY_LIST_UPDATE");
		context.sendBroadcast(intent);
	}

	public static void sendAiAgentListUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.AI_AGENT_LIST_UPDATE");
		context.sendBroadcast(intent);
	}

	/**
	 * Cancel and request free-seating results each forward only the return code.
	 */
	public static void sendCancelFreeSeatingResult(Context context, int returnCode) {
		Intent intent = new Intent("ezuc.intent.action.event.CANCEL_FREE_SEATING_RESULT");
		intent.putExtra("returnCode", returnCode);
		context.sendBroadcast(intent);

	}

	public static void sendRequestFreeSeatingResult(Context context, int returnCode) {
		Intent intent = new Intent("ezuc.intent.action.event.REQUEST_FREE_SEATING_RESULT");
		intent.putExtra("returnCode", returnCode);
		context.sendBroadcast(intent);

	}

	public static void sendSummaryTreeUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CONTACT_SUMMARY_TREE_UPDATE");
		context.sendBroadcast(intent);
	}

	public static void sendApplicationListUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.APPLICATION_LIST_UPDATE");
		context.sendBroadcast(intent);
	}

	public static void sendCustomerSchemaListUpdateEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CUSTOMER_SCHEMA_LIST_UPDATE");
		context.sendBroadcast(intent);
	}

	/**
	 * Links the fetched string id to the request's uuid so the requester can match the answer.
	 */
	public static void sendCustomerStrIdFetchedEvent(Context context, String uuid, String strId) {
		Intent intent = new Intent("ezuc.intent.action.event.CUSTOMER_STR_ID_FETCHED");
		intent.putExtra("strId", strId);
		intent.putExtra("uuid", uuid);
		context.sendBroadcast(intent);

	}

	/**
	 * In this customer group the uuid is added only when non-null. The customer JSONObject is put
	 * as an object, not as text, along with the fill flag.
	 */
	public static void submitSaveCustomerDoneEvent(Context context, String uuid, boolean fill, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.SAVE_CUSTOMER_DONE");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("fill", fill);
		intent.putExtra("customer", data);
		context.sendBroadcast(intent);

	}

	public static void submitTargetCustomerDoneEvent(Context context, String uuid, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.TARGET_CUSTOMER_DONE");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("customer", data);
		context.sendBroadcast(intent);

	}

	/**
	 * Failure events carry the return code and info next to the optional uuid.
	 */
	public static void submitSaveCustomerFailedEvent(Context context, String uuid, int returnCode, String returnInfo) {
		Intent intent = new Intent("ezuc.intent.action.event.SAVE_CUSTOMER_FAILED");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("returnCode", returnCode);
		intent.putExtra("returnInfo", returnInfo);
		context.sendBroadcast(intent);

	}

	public static void submitModifyCustomerDoneEvent(Context context, String uuid, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.MODIFY_CUSTOMER_DONE");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("customer", data);
		context.sendBroadcast(intent);

	}

	public static void submitModifyCustomerFailedEvent(Context context, String uuid, int returnCode, String returnInfo) {
		Intent intent = new Intent("ezuc.intent.action.event.MODIFY_CUSTOMER_FAILED");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("returnCode", returnCode);
		intent.putExtra("returnInfo", returnInfo);
		context.sendBroadcast(intent);

	}

	/**
	 * Search and contact-history results use the key result rather than customer for their
	 * JSONObject.
	 */
	public static void searchCustomerResultEvent(Context context, String uuid, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.SEARCH_CUSTOMER_RESULT");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("result", data);
		context.sendBroadcast(intent);

	}

	public static void sendDetermineCustomerEvent(Context context, String uuid, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.DETERMINE_CUSTOMER");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("customer", data);
		context.sendBroadcast(intent);

	}

	public static void findCustomerContactHistoryResultEvent(Context context, String uuid, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT");
		if (uuid != null) {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("result", data);
		context.sendBroadcast(intent);

	}

	/**
	 * The call list travels as a string array under callList.
	 */
	public static void sendCallSummarySavedEvent(Context context, String[] callList) {
		Intent intent = new Intent("ezuc.intent.action.event.CALL_SUMMARY_UPDATE");
		intent.putExtra("callList", callList);
		context.sendBroadcast(intent);

	}

	public static void sendFaxChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.FAX_CHANGED");
		context.sendBroadcast(intent);
	}

	public static void sendCallRecordChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CALL_RECORD_CHANGED");
		context.sendBroadcast(intent);
	}
	
	public static void sendCustomerServiceChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.CUSTOMER_SERVICE_TAB_CHANGED");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Carries the agent name with the customer object on CUSTOMER_INFO_CHANGED.
	 */
	public static void onCustomerInfoChanged(Context context, String agentName, JSONObject data) {
		Intent intent = new Intent("ezuc.intent.action.event.CUSTOMER_INFO_CHANGED");
		intent.putExtra("agentName", agentName);
		intent.putExtra("customer", data);
		context.sendBroadcast(intent);
	}

	public static void onContactRecordChanged(Context context, JSONObject recordObject) {
		Intent intent = new Intent("ezuc.intent.action.event.CONTACT_RECORD_CHANGED");
		intent.putExtra("contactRecord", recordObject);
		context.sendBroadcast(intent);

	}

	/**
	 * Both agent-attribute methods use one action, but each sets a different key: matchSipCallId
	 * here, eventSipCallId in the next method. Receivers read whichever key is present.
	 */
	public static void sendAgentAttributedReceivedEvent(Context context, String matchSipCallId) {
		Intent intent = new Intent("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED");
		intent.putExtra("matchSipCallId", matchSipCallId);
		context.sendBroadcast(intent);

	}

	public static void sendAgentAttributedReceivedEventWithEventSipCallId(Context context, String eventSipCallId) {
		Intent intent = new Intent("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED");
		intent.putExtra("eventSipCallId", eventSipCallId);
		context.sendBroadcast(intent);

	}

	/**
	 * Identifies the changed subtitle by message id; the summary event below uses dataId.
	 */
	public static void sendAiSubtitleChanged(Context context, String msgId) {
		Intent intent = new Intent("ezuc.intent.action.event.AI_SUBTITLE_CHANGED");
		intent.putExtra("msgId", msgId);
		context.sendBroadcast(intent);

	}

	public static void sendAiRedraw(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.AI_REDRAW");
		context.sendBroadcast(intent);

	}

	public static void sendAiSummaryChanged(Context context, String dataId) {
		Intent intent = new Intent("ezuc.intent.action.event.AI_SUMMARY_CHANGED");
		intent.putExtra("dataId", dataId);
		context.sendBroadcast(intent);

	}

	public static void sendAiAssistanceOnEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.AI_ASSISTANCE_ENABLED");
		context.sendBroadcast(intent);

	}

	/**
	 * The level is passed as given, with no clamping, so its range depends on the caller.
	 */
	public static void sendMicLevel(Context context, int level) {
		Intent intent = new Intent("ezuc.intent.action.event.MIC_LEVEL_CHANGED");
		intent.putExtra("level", level);
		context.sendBroadcast(intent);

	}

	/**
	 * Carries no extras; receivers re-read the mask setting themselves.
	 */
	public static void sendMaskChangedEvent(Context context) {
		Intent intent = new Intent("ezuc.intent.action.event.MASK_NUM_CHANGED");
		context.sendBroadcast(intent);
	}
}
