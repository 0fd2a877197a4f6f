/*
 * Mutable bean for one stored chat message, with a getter and setter per column plus two derived
 * reads: isOutboundRecording parses the props JSON, and toString prints the identifying fields for
 * logs.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.client.util.simulate.Context;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message row: a chat event of a room (chatRoomId is the room or the other person's jid).
 * status is "N" normal, "E" failed to send, "UPLOADING" while its file uploads; a chatEventId of -1
 * means the server has not confirmed it yet. props is the JSON text of the event's extra properties.
 */
public class Message implements ChatDataItem {
	/**
	 * Primitive long fields such as id, chatEventId, syncEventId and serverTime read 0 until set,
	 * so 0 cannot be told apart from unset; the unconfirmed marker -1 must be written explicitly.
	 */
	private long id;
	private String packetId;
	private long chatEventId;
	private long syncEventId;
	private String chatRoomId;
	private String status;
	private String fromJid;
	private String toJid;
	private String content;
	private int msgType;
	private long duration;
	private boolean read;
	private boolean played;
	private int readCount;
	private String readerList;
	private boolean lazy;
	private String title;
	/**
	 * Raw JSON text, parsed again on each isOutboundRecording call rather than cached, so a new
	 * value set here takes effect on the next check.
	 */
	private String props;
	private long serverTime;
	private String phoneNumber;
	private String noPrefixNumber;
	private String dialResult;
	/**
	 * Boxed, unlike the other numeric fields, so it can hold null for no value.
	 */
	private Long contactRecordId;
	/**
	 * For a FileBean this holds the base64 thumbnail; nothing in this bean checks that format.
	 */
	private String fileContent;
	private String fileName;
	private String fileLocalPath;
	private long fileSize;
	private String fileDownloadURL;
	private String mimeType;
	private String extraText;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public long getChatEventId() {
		return chatEventId;
	}

	public void setChatEventId(long chatEventId) {
		this.chatEventId = chatEventId;
	}

	public long getSyncEventId() {
		return syncEventId;
	}

	public void setSyncEventId(long syncEventId) {
		this.syncEventId = syncEventId;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Accepts any string; the N, E and UPLOADING values are not enforced here.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getReaderList() {
		return readerList;
	}

	public void setReaderList(String readerList) {
		this.readerList = readerList;
	}

	public boolean isLazy() {
		return lazy;
	}

	public void setLazy(boolean lazy) {
		this.lazy = lazy;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getNoPrefixNumber() {
		return noPrefixNumber;
	}

	public void setNoPrefixNumber(String noPrefixNumber) {
		this.noPrefixNumber = noPrefixNumber;
	}

	public String getDialResult() {
		return dialResult;
	}

	public void setDialResult(String dialResult) {
		this.dialResult = dialResult;
	}

	public Long getContactRecordId() {
		return contactRecordId;
	}

	public void setContactRecordId(Long contactRecordId) {
		this.contactRecordId = contactRecordId;
	}

	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileDownloadURL() {
		return fileDownloadURL;
	}

	public void setFileDownloadURL(String fileDownloadURL) {
		this.fileDownloadURL = fileDownloadURL;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	/**
	 * A recording counts as outbound when its record properties carry ownerDialOutFlag 1, which is
	 * set for a trunk dial-out. Missing or unreadable properties count as inbound.
	 */
	public boolean isOutboundRecording(Context ctx) {
		// Null or blank props skip parsing and report inbound.
		if (StringUtils.isBlank(props)) {
			return false;
		}
		try {
			// optJSONObject gives null when "record" is missing or is not an object, so
			// {"record":"x"} also counts as inbound.
			JSONObject record = new JSONObject(props).optJSONObject("record");
			// Only a flag of exactly 1 is outbound: {"record":{"ownerDialOutFlag":1}} gives true,
			// while 0, 2 or a missing flag (defaulting to 0) give false.
			return record != null && record.optInt("ownerDialOutFlag", 0) == 1;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		// getSimpleName makes subclasses log as MsgBean or FileBean; message text and file fields
		// are not printed.
		return getClass().getSimpleName() + " [id=" + id + ", packetId=" + packetId + ", chatEventId=" + chatEventId
				+ ", chatRoomId=" + chatRoomId + ", status=" + status + ", msgType=" + msgType + "]";
	}
}
