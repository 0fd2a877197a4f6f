/*
 * Holds the data attached to one call: setAttachData(JSONObject) turns a JSON object into a string
 * map, copies the recognised keys into fields and puts every key not consumed by handleData into
 * mExtraData. updateCustomer, determineCustomer and cleanCustomer then keep the customer fields
 * and the "CID" and "CSIZE" entries of that same map in step. getCallIdSet and isCallId decide
 * whether a call id belongs to this call. attachData stays null until one of the setAttachData
 * overloads runs, so those customer methods need it called first.
 */
package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.util.simulate.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachDataBean {

	/**
	 * Possible cmatchType values; a new bean starts with ANI.
	 */
	public static final String MATCH_TYPE_ANI = "ANI";
	public static final String MATCH_TYPE_DNIS = "DNIS";
	public static final String MATCH_TYPE_IDENTITY = "IDENTITY";
	public static final String MATCH_TYPE_CNO = "CNO";

	private Long startTime;
	private String callId;
	private String cancelCallId;
	private String skillGroupCancelCallId;
	private String linkId;
	private String ani;
	private String dnis;
	private String identity;
	private String direction;
	private String inboundRuleInfo;
	private String menuRuleInfo;
	private String sipCallId;
	/**
	 * Set to true by handleData when any key it handles is present, and never set back to false by
	 * setAttachData.
	 */
	private boolean hasAttData;
	/**
	 * Read from "CSIZE" only in setAttachData; the customer methods write "CSIZE" into attachData
	 * but leave this field unchanged.
	 */
	private int csize;
	private String pids;
	private String orgInboundNum;
	private String cmatchType = MATCH_TYPE_ANI;
	/**
	 * Attributes not consumed by handleData; the map is created once in the constructor and never
	 * cleared, so repeated setAttachData calls add to it.
	 */
	private Map<String, String> mExtraData;
	private Map<String, String> attachData;
	/**
	 * Added to getCallIdSet only when cancelCallId is not blank.
	 */
	private Set<String> callGroupSet;
	private String groupId;
	private int submitCount;

	// Agent summary
	private List<Long> summaryCategoryIds;
	private List<Long> summaryOutcomeIds;
	private String summaryNote;
	private JSONObject customerDetail;
	private String agentName;
	private Long customerId;

	// Campaign request
	private String campReqName;
	private String campReqId;
	private String campReqInfo1;
	private String campReqInfo2;
	private String campReqInfo3;

	public Map<String, String> getAttachData() {
		return attachData;
	}

	public Set<String> getCallGroupSet() {
		return callGroupSet;
	}

	public void setAttachData(Map<String, String> attachData) {
		this.attachData = attachData;
	}

	public void setCallGroupSet(Set<String> callGroupSet) {
		this.callGroupSet = callGroupSet;
	}

	public AttachDataBean() {
		mExtraData = new HashMap<String, String>();
	}

	/**
	 * Each handled field passes its current value as the default, so a key missing from the new
	 * object leaves the earlier value in place.
	 */
	public void setAttachData(JSONObject obj) {

		try {
			attachData = convert(obj);
			HashSet<String> ignoreSet = new HashSet<String>();
			// A non-numeric STARTTIME throws NumberFormatException out of this method, because
			// only JSONException is caught. A bad CSIZE or CID below is swallowed and leaves its
			// field as it was.
			String startTimeStr = handleData(attachData, "STARTTIME", ignoreSet, null);
			if (StringUtils.isNotBlank(startTimeStr)) {
				startTime = Long.parseLong(startTimeStr);
			}
			// CSIZE, PIDS, ORG_INBOUND_NUM, CMATCH_TYPE and CID are read directly, not through
			// handleData, so they do not set hasAttData and they also end up in mExtraData.
			if (attachData.containsKey("CSIZE")) {
				String cSize = attachData.get("CSIZE");
				try {
					csize = Integer.parseInt(cSize);
				} catch (Throwable e) {
				}
			}
			if (attachData.containsKey("PIDS")) {
				pids = attachData.get("PIDS");
			}
			if (attachData.containsKey("ORG_INBOUND_NUM")) {
				orgInboundNum = attachData.get("ORG_INBOUND_NUM");
			}
			direction = handleData(attachData, "DIRECTION", ignoreSet, direction);
			// An explicit CMATCH_TYPE wins; otherwise DIRECTION INBOUND gives ANI and OUTBOUND
			// gives DNIS. For example, {"DIRECTION":"OUTBOUND"} gives DNIS, while an unknown
			// direction keeps the previous value.
			if (attachData.containsKey("CMATCH_TYPE")) {
				cmatchType = attachData.get("CMATCH_TYPE");
			} else if ("INBOUND".equals(direction)) {
				cmatchType = MATCH_TYPE_ANI;
			} else if ("OUTBOUND".equals(direction)) {
				cmatchType = MATCH_TYPE_DNIS;
			}
			if (attachData.containsKey("CID")) {
				String cidStr = attachData.get("CID");
				try {
					customerId = Long.parseLong(cidStr);
				} catch (Throwable e) {
				}
			}
			dnis = handleData(attachData, "DNIS", ignoreSet, dnis);
			ani = handleData(attachData, "ANI", ignoreSet, ani);
			identity = handleData(attachData, "IDENTITY", ignoreSet, identity);
			inboundRuleInfo = handleData(attachData, "INBOUND_RULE_INFO", ignoreSet, inboundRuleInfo);
			menuRuleInfo = handleData(attachData, "MENU_RULE_INFO", ignoreSet, menuRuleInfo);
			linkId = handleData(attachData, "LINK_ID", ignoreSet, linkId);
			callId = handleData(attachData, "CALL_ID", ignoreSet, callId);
			cancelCallId = handleData(attachData, "CANCEL_CALL_ID", ignoreSet, cancelCallId);
			skillGroupCancelCallId = handleData(attachData, "GROUP_CANCEL_CALL_ID", ignoreSet, skillGroupCancelCallId);
			sipCallId = handleData(attachData, "SIP_CALL_ID", ignoreSet, sipCallId);
			// Copies every key not added to ignoreSet by handleData into mExtraData, overwriting
			// any earlier value under the same key.
			Iterator<String> iter = attachData.keySet().iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					String key = iter.next();
					if (!ignoreSet.contains(key)) {
						String value = attachData.get(key);
						mExtraData.put(key, value);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(AttachDataBean.class.getName(), "ERROR:" + e.getMessage(), e);
		}
	}

	/**
	 * Leaves the map with "CSIZE" set to "0" and no "CID", and resets the match type to ANI;
	 * attachData must already be set.
	 */
	public void cleanCustomer() {
		agentName = null;
		customerDetail = null;
		customerId = null;
		attachData.remove("CID");
		attachData.put("CSIZE", String.valueOf(0));
		cmatchType = MATCH_TYPE_ANI;
	}

	/**
	 * Example: callId "a", cancelCallId "b" and callGroupSet {"c"} give {"a","b","c"}. If
	 * cancelCallId is blank, callGroupSet is skipped and the result is "a" plus any non-blank
	 * skill group id. A null callId is still added.
	 */
	public Set<String> getCallIdSet() {
		HashSet<String> callSet = new HashSet<String>();
		callSet.add(callId);
		if (StringUtils.isNotBlank(skillGroupCancelCallId)) {
			callSet.add(skillGroupCancelCallId);
		}
		if (StringUtils.isNotBlank(cancelCallId)) {
			callSet.add(cancelCallId);
			if(callGroupSet != null){
				callSet.addAll(callGroupSet);
			}
		}
		return callSet;
	}

	/**
	 * Rebuilds the whole set on every call, then checks membership.
	 */
	public boolean isCallId(String callId) {
		return getCallIdSet().contains(callId);
	}

	/**
	 * Reads the keys CAGENT_NAME, CDETAIL and CID. Any key that is absent clears its field, the
	 * method always clears pids, and it marks "CSIZE" as "1" for a single matched customer.
	 */
	public void updateCustomer(JSONObject customerObj) {
		try {
			if (customerObj.has("CAGENT_NAME")) {
				agentName = customerObj.getString("CAGENT_NAME");
			} else {
				agentName = null;
			}
			if (customerObj.has("CDETAIL")) {
				customerDetail = customerObj.getJSONObject("CDETAIL");
			} else {
				customerDetail = null;
			}
			if (customerObj.has("CID")) {
				attachData.put("CID", String.valueOf(customerObj.getLong("CID")));
				customerId = customerObj.getLong("CID");
			} else {
				attachData.remove("CID");
				customerId = null;
			}
			pids = null;
			attachData.put("CSIZE", String.valueOf(1));
		} catch (JSONException e) {
			Log.e(AttachDataBean.class.getName(), "ERROR:" + e.getMessage(), e);
		}
	}

	/**
	 * Changes only these two fields; attachData and customerId are left as they are.
	 */
	public void updateCustomerInfo(String agentName, JSONObject customerDetail) {
		this.agentName = agentName;
		this.customerDetail = customerDetail;
	}

	/**
	 * Uses the lowercase keys "agentName" and "id" and keeps the whole object as customerDetail.
	 * Unlike updateCustomer, it leaves pids unchanged.
	 */
	public void determineCustomer(JSONObject customerObj) {
		try {
			if (customerObj.has("agentName")) {
				agentName = customerObj.getString("agentName");
			} else {
				agentName = null;
			}
			customerDetail = customerObj;
			if (customerObj.has("id")) {
				attachData.put("CID", String.valueOf(customerObj.getLong("id")));
				customerId = customerObj.getLong("id");
			} else {
				attachData.remove("CID");
				customerId = null;
			}
			attachData.put("CSIZE", String.valueOf(1));
		} catch (JSONException e) {
			Log.e(AttachDataBean.class.getName(), "ERROR:" + e.getMessage(), e);
		}
	}

	/**
	 * When the key is present, it records it in ignoreSet so that it is kept out of mExtraData,
	 * and it returns the mapped value even if that value is null.
	 */
	private String handleData(Map<String, String> data, String key, HashSet<String> ignoreSet, String defaultData)
			throws JSONException {
		if (data.containsKey(key)) {
			hasAttData = true;
			ignoreSet.add(key);
			return data.get(key);
		}
		return defaultData;

	}

	/**
	 * A null object gives an empty map, and every value is stored as the string returned by
	 * getString.
	 */
	private Map<String, String> convert(JSONObject attObj) throws JSONException {
		HashMap<String, String> attributes = new HashMap<String, String>();
		if (attObj != null) {
			Iterator<String> nameItr = attObj.keys();
			while (nameItr.hasNext()) {
				String name = nameItr.next();
				attributes.put(name, attObj.getString(name));
			}
		}
		return attributes;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getSubmitCount() {
		return submitCount;
	}

	public void setSubmitCount(int submitCount) {
		this.submitCount = submitCount;
	}

	/**
	 * Adds one to the count kept in submitCount, with no upper bound.
	 */
	public void addSubmitCount() {
		this.submitCount++;
	}

	public String getSummaryNote() {
		return summaryNote;
	}

	public void setSummaryNote(String summaryNote) {
		this.summaryNote = summaryNote;
	}

	public JSONObject getCustomerDetail() {
		return customerDetail;
	}

	public void setCustomerDetail(JSONObject customerDetail) {
		this.customerDetail = customerDetail;
	}

	public Long getStartTime() {
		return startTime;
	}

	public String getCallId() {
		return callId;
	}

	public String getCancelCallId() {
		return cancelCallId;
	}

	public String getLinkId() {
		return linkId;
	}

	public String getAni() {
		return ani;
	}

	public String getDnis() {
		return dnis;
	}

	public String getDirection() {
		return direction;
	}

	public String getInboundRuleInfo() {
		return inboundRuleInfo;
	}

	public String getMenuRuleInfo() {
		return menuRuleInfo;
	}

	public String getSipCallId() {
		return sipCallId;
	}

	public boolean isHasAttData() {
		return hasAttData;
	}

	public int getCsize() {
		return csize;
	}

	/**
	 * Returns the live map, so changes made by a caller also change this bean.
	 */
	public Map<String, String> getmExtraData() {
		return mExtraData;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setCancelCallId(String cancelCallId) {
		this.cancelCallId = cancelCallId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public void setAni(String ani) {
		this.ani = ani;
	}

	public void setDnis(String dnis) {
		this.dnis = dnis;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setInboundRuleInfo(String inboundRuleInfo) {
		this.inboundRuleInfo = inboundRuleInfo;
	}

	public void setMenuRuleInfo(String menuRuleInfo) {
		this.menuRuleInfo = menuRuleInfo;
	}

	public void setSipCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}

	public void setHasAttData(boolean hasAttData) {
		this.hasAttData = hasAttData;
	}

	public void setCsize(int csize) {
		this.csize = csize;
	}

	public void setmExtraData(Map<String, String> mExtraData) {
		this.mExtraData = mExtraData;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public List<Long> getSummaryCategoryIds() {
		return summaryCategoryIds;
	}

	public List<Long> getSummaryOutcomeIds() {
		return summaryOutcomeIds;
	}

	public void setSummaryCategoryIds(List<Long> summaryCategoryIds) {
		this.summaryCategoryIds = summaryCategoryIds;
	}

	public void setSummaryOutcomeIds(List<Long> summaryOutcomeIds) {
		this.summaryOutcomeIds = summaryOutcomeIds;
	}

	public String getMatchType() {
		return cmatchType;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getOrgInboundNum() {
		return orgInboundNum;
	}

	public void setOrgInboundNum(String orgInboundNum) {
		this.orgInboundNum = orgInboundNum;
	}

	/**
	 * Returns "" when there is no customerDetail or it has no "strId".
	 */
	public String getCustomerStrId() {
		try {
			return customerDetail == null ? "" : customerDetail.getString("strId");
		} catch (JSONException e) {
			return "";
		}
	}

	public String getPids() {
		return pids;
	}

	public void setPids(String pids) {
		this.pids = pids;
	}

	public String getCampReqName() {
		return campReqName;
	}

	public void setCampReqName(String campReqName) {
		this.campReqName = campReqName;
	}

	public String getCampReqId() {
		return campReqId;
	}

	public void setCampReqId(String campReqId) {
		this.campReqId = campReqId;
	}

	public String getCampReqInfo1() {
		return campReqInfo1;
	}

	public void setCampReqInfo1(String campReqInfo1) {
		this.campReqInfo1 = campReqInfo1;
	}

	public String getCampReqInfo2() {
		return campReqInfo2;
	}

	public void setCampReqInfo2(String campReqInfo2) {
		this.campReqInfo2 = campReqInfo2;
	}

	public String getCampReqInfo3() {
		return campReqInfo3;
	}

	public void setCampReqInfo3(String campReqInfo3) {
		this.campReqInfo3 = campReqInfo3;
	}
}
