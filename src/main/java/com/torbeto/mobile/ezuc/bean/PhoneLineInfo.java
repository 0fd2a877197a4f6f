/*
 * Mutable description of the party on one phone line, filled by helpers such as IncomingDataHelper
 * and carried in intents through Java serialization. convertToJson and fromJson move it into and
 * out of JSON and must stay paired: a field added to one and not the other is lost on a round
 * trip. confirmed and autoAnswered have only setters and are neither written to nor read from
 * JSON. linkId has no setter and is filled only by fromJson.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.mobile.ezuc.util.CommonUtil;
import java.io.Serializable;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who is on a phone line. type: 1 employee, 2 location, 4 chat room, 5 conference, 6 external
 * contact, 8 phone number, 10 number of a customer. Sent inside intents, so it is Serializable.
 */
public class PhoneLineInfo implements Serializable {
	/**
	 * Kept at 1 so serialized instances stay readable after compatible field additions; an
	 * incompatible change to the fields needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 means unset: a new instance has it, and so does fromJson when "type" is missing.
	 */
	private int type;
	private String jid;
	private String number;
	private Long empId;
	private Long contactId;
	private String linkId;
	private Long siteId;
	private String name1;
	private String name2;
	private String token;
	private boolean incomingCall;
	private long callerStartTime;
	private boolean confirmed;
	private boolean autoAnswered;
	private boolean meetme;
	private boolean trunkOutbound;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

	public Long getContactId() {
		return contactId;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public String getLinkId() {
		return linkId;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isIncomingCall() {
		return incomingCall;
	}

	public void setIncomingCall(boolean incomingCall) {
		this.incomingCall = incomingCall;
	}

	public long getCallerStartTime() {
		return callerStartTime;
	}

	public void setCallerStartTime(long callerStartTime) {
		this.callerStartTime = callerStartTime;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setAutoAnswered(boolean autoAnswered) {
		this.autoAnswered = autoAnswered;
	}

	public boolean isMeetme() {
		return meetme;
	}

	public void setMeetme(boolean meetme) {
		this.meetme = meetme;
	}

	public boolean isTrunkOutbound() {
		return trunkOutbound;
	}

	public void setTrunkOutbound(boolean trunkOutbound) {
		this.trunkOutbound = trunkOutbound;
	}

	/**
	 * The name when there is one, otherwise the number.
	 */
	public String getMainDispName() {
		// A blank name1 such as " " falls back to number, which may itself be null.
		return StringUtils.isNotBlank(name1) ? name1 : number;
	}

	/**
	 * Time since the call started, as the call lists show durations; "" before it started.
	 */
	public String getCallDuration() {
		// A start time of zero or less means the call has not started, so this returns "" rather
		// than a duration.
		if (callerStartTime <= 0) {
			return "";
		}
		// Elapsed milliseconds are floored to whole seconds, so 61500 ms gives 61. Math.max clamps
		// a start time that lies in the future to 0 seconds.
		return CommonUtil.getDurationSeconds(Math.max(0, System.currentTimeMillis() - callerStartTime) / 1000);
	}

	public JSONObject convertToJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("type", type);
		obj.put("jid", jid);
		obj.put("number", number);
		// In org.json, put with a null value leaves the key out, so a null empId, contactId or
		// siteId is absent; fromJson reads that back as null through its has checks.
		obj.put("empId", empId);
		obj.put("contactId", contactId);
		obj.put("linkId", linkId);
		obj.put("siteId", siteId);
		obj.put("name1", name1);
		obj.put("name2", name2);
		obj.put("token", token);
		obj.put("incomingCall", incomingCall);
		obj.put("callerStartTime", callerStartTime);
		obj.put("meetme", meetme);
		obj.put("trunkOutbound", trunkOutbound);
		return obj;
	}

	/**
	 * The inverse of convertToJson, for line info that went to the server and came back in the
	 * echoed parameters of phone.checkRecentCallRecords.
	 */
	public static PhoneLineInfo fromJson(JSONObject obj) {
		PhoneLineInfo info = new PhoneLineInfo();
		info.type = obj.optInt("type");
		// The null default keeps an absent string as null; optString without a default would
		// return "".
		info.jid = obj.optString("jid", null);
		info.number = obj.optString("number", null);
		// has tells a missing key apart from 0, so a missing empId stays null; an explicit JSON
		// null passes has, and optLong then gives 0.
		info.empId = obj.has("empId") ? obj.optLong("empId") : null;
		info.contactId = obj.has("contactId") ? obj.optLong("contactId") : null;
		info.linkId = obj.optString("linkId", null);
		info.siteId = obj.has("siteId") ? obj.optLong("siteId") : null;
		info.name1 = obj.optString("name1", null);
		info.name2 = obj.optString("name2", null);
		info.token = obj.optString("token", null);
		// A missing boolean reads false. A missing callerStartTime reads 0, which getCallDuration
		// treats as not started.
		info.incomingCall = obj.optBoolean("incomingCall");
		info.callerStartTime = obj.optLong("callerStartTime");
		info.meetme = obj.optBoolean("meetme");
		info.trunkOutbound = obj.optBoolean("trunkOutbound");
		return info;
	}
}
