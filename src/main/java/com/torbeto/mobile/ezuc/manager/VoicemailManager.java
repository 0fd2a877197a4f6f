package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.MsgBean;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.db.UCDBVoiceMsg;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Voice messages (group 0) and personal recordings (group 1) of the server, and the user's local
 * call recordings (group 2, PhoneAgent): the VoiceItem rows (UCDBVoiceMsg), the call-record
 * message of each (msgType 12 voice message, 13 recording; packet id "vm_<id>" / "pr_<id>" for
 * server items), and the audio files (a local recording's own file, else a cache file fetched
 * from the item's url).
 */
public class VoicemailManager {
	public static final int GROUP_VOICE_MESSAGE = 0;
	public static final int GROUP_PERSONAL_RECORD = 1;
	public static final int GROUP_LOCAL_RECORD = 2;

	static String packetIdOf(long id, int group) {
		return (group == GROUP_VOICE_MESSAGE ? "vm_" : "pr_") + id;
	}

	/**
	 * Stores or updates each item of {"voiceMessageList":[..],"personalRecordList":[..]} with its
	 * call-record message.
	 */
	static void updateVoiceList(Context ctx, JSONObject dataObj) {
		saveItems(ctx, dataObj.optJSONArray("voiceMessageList"), GROUP_VOICE_MESSAGE);
		saveItems(ctx, dataObj.optJSONArray("personalRecordList"), GROUP_PERSONAL_RECORD);
	}

	private static void saveItems(Context ctx, JSONArray arr, int group) {
		Gson gson = new Gson();
		String myJid = PreferencesUtil.getUserJid(ctx);
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			try {
				VoiceItem item = gson.fromJson(o.toString(), VoiceItem.class);
				item.setGroup(group);
				// the server's names for the caller and the time
				item.setNumber(o.optString("number", o.optString("callerNumber", o.optString("peerNumber", null))));
				item.setName(o.optString("name", o.optString("callerName", null)));
				item.setBeginTime(o.optLong("beginTime", o.optLong("recordTime", 0)));
				item.setRead(o.optBoolean("read", o.optBoolean("readFlag", false)));
				item.setPlayed(o.optBoolean("played", item.isRead()));
				item.setPacketId(packetIdOf(item.getId(), group));
				if (UCDBVoiceMsg.existVoiceItem(ctx, item.getId())) {
					UCDBVoiceMsg.updateVoiceItem(ctx, item);
				} else {
					UCDBVoiceMsg.addVoiceItem(ctx, item);
				}
				Message msg = UCDBMessage.getMessageByPacketId(ctx, item.getPacketId());
				boolean isNew = msg == null;
				if (isNew) {
					msg = new MsgBean();
					msg.setPacketId(item.getPacketId());
					msg.setChatEventId(-1L);
					msg.setSyncEventId(-1L);
					msg.setStatus("S");
				}
				String roomJid = item.getDBId() != null ? item.getDBId()
						: ChatRoomManager.numberJid(item.getSite(), item.getNumber());
				msg.setChatRoomId(roomJid);
				msg.setFromJid(roomJid);
				msg.setToJid(myJid);
				msg.setMsgType(group == GROUP_VOICE_MESSAGE ? 12 : 13);
				msg.setDuration(item.getDuration());
				msg.setRead(item.isRead());
				msg.setPlayed(item.isPlayed());
				msg.setPhoneNumber(item.getNumber());
				msg.setContent(item.getName());
				msg.setFileSize(item.getFileSize());
				msg.setFileDownloadURL(item.getUrl());
				msg.setServerTime(item.getBeginTime());
				ChatRoomManager.touchRoom(ctx, roomJid, item.getBeginTime());
				if (isNew) {
					UCDBMessage.addMessage(ctx, msg);
				} else {
					UCDBMessage.updateMessage(ctx, msg);
				}
			} catch (Exception e) {
				Log.e(VoicemailManager.class.getSimpleName(), "bad voice item " + o, e);
			}
		}
	}

	/**
	 * Removes the item (group 0 voice message, 1 recording), its message and its files. With
	 * remote the server is told too (and the request is kept until it answers).
	 */
	public static void delete(Context ctx, long id, int group, boolean remote, boolean showResult) {
		VoiceItem item = UCDBVoiceMsg.getVoiceItem(ctx, id);
		if (item != null) {
			File cache = getVoiceItemCacheFile(item);
			if (cache != null) {
				cache.delete();
			}
		}
		UCDBVoiceMsg.deleteVoiceItem(ctx, id);
		UCDBMessage.deleteMsgByPacketId(ctx, packetIdOf(id, group));
		if (remote) {
			if (group == GROUP_VOICE_MESSAGE) {
				UCDBRemoteMark.addRemoteMark(ctx, 11, id);
				WebAgent.getInstance().deleteVoiceMessage(String.valueOf(id));
			} else {
				UCDBRemoteMark.addRemoteMark(ctx, 10, id);
				WebAgent.getInstance().deletePersonalRecord(String.valueOf(id));
			}
		}
		BroadcastUtil.sendVoiceRecordChangedEvent(ctx);
		BroadcastUtil.sendContactHistoryChangedEvent(ctx);
	}

	public static VoiceItem getVoiceItemByMessage(Context ctx, Message msg) {
		if (msg == null || msg.getPacketId() == null) {
			return null;
		}
		return UCDBVoiceMsg.getVoiceItemByPacketId(ctx, msg.getPacketId());
	}

	/**
	 * The file of a local recording (its url is a path), null for a server item.
	 */
	public static File getLocalVoiceItemFile(VoiceItem item) {
		if (item == null || item.getGroup() != GROUP_LOCAL_RECORD || item.getUrl() == null) {
			return null;
		}
		return new File(item.getUrl());
	}

	/**
	 * Where a server item's audio is kept once downloaded.
	 */
	public static File getVoiceItemCacheFile(VoiceItem item) {
		if (item == null || item.getGroup() == GROUP_LOCAL_RECORD) {
			return null;
		}
		String ext = FileUtil.getFileExtension(item.getUrl() != null ? item.getUrl().replaceAll("\\?.*$", "") : "");
		return new File(new File(FileUtil.getAppRootDir(), "voice"),
				packetIdOf(item.getId(), item.getGroup()) + "." + (ext == null || ext.isEmpty() ? "wav" : ext));
	}

	/**
	 * A file name to save the audio under: name or number, then the start time.
	 */
	public static String getVoiceItemDispName(VoiceItem item) {
		String who = item.getName() != null && !item.getName().isEmpty() ? item.getName()
				: (item.getNumber() != null ? item.getNumber() : "voice");
		String ext = FileUtil.getFileExtension(item.getUrl() != null ? item.getUrl().replaceAll("\\?.*$", "") : "");
		return who.replaceAll("[\\\\/:*?\"<>|]", "_") + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(item.getBeginTime())) + "."
				+ (ext == null || ext.isEmpty() ? "wav" : ext);
	}
}
