/*
 * Derives how a phone-call, recording or voicemail message is shown, from its message type, its
 * JSON props string and its "_@@_"-delimited content. Every checked getter calls checkInit, which
 * runs calculatePhoneNum once and then marks the object initialised. That pass fills the start,
 * answer and end times, the backup id and the smask flag from props. It then picks the icon,
 * suffix text, displayed number, number to dial, duration and played flag by message type, and
 * builds a recording file name from the results. The remaining fields are plain holders for
 * summary, customer, campaign and record data set by callers.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for external call messages.
 */
public class ExternalCallMessage extends Message {

    /**
     * Width and height passed to GraphicUtil.getScaledIcon for every icon this class builds; it is
     * static and not final, so a change affects every instance computed afterwards.
     */
    private static int ICON_SIZE = 20;
    
    private String summaryNote;
    private String summaryCategoryIds;
    private String summaryOutcomeIds;
    private Long appId;
    private Long customerId;
    private String customerName;
    private String customerNo;
    private String campaignTargetName;
    private String campaignTargetId;

    private long fileSize;

    private String encodedRecordKey;
    private long recordSiteId;

    /**
     * Set during calculatePhoneNum when props has "smask": only the value 1 makes it true. While
     * true, outbound numbers are never passed through WebAgent.fuzzyNum.
     */
    private boolean smask = false;

    public String getSummaryNote() {
        return summaryNote;
    }

    public void setSummaryNote(String summaryNote) {
        this.summaryNote = summaryNote;
    }

    /**
     * Overrides the Message accessor, so callers reading the size through a Message reference get
     * this field.
     */
    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getEncodedRecordKey() {
        return encodedRecordKey;
    }

    public long getRecordSiteId() {
        return recordSiteId;
    }

    public void setEncodedRecordKey(String encodedRecordKey) {
        this.encodedRecordKey = encodedRecordKey;
    }

    public void setRecordSiteId(long recordSiteId) {
        this.recordSiteId = recordSiteId;
    }

    /**
     * The target fields below are filled lazily by calculatePhoneNum on the first checked getter
     * call. Message types it has no branch for leave most of them null.
     */
    private String targetPhoneNumber;
    private String targetNumberToDial;
    private String targetSuffix;
    private String targetDuration;
    private ImageIcon targetImageIcon;
    private boolean targetPlayed;
    private Long targetCallBackupId;
    private Long targetStartTime;
    private Long targetAnswerTime;
    private Long targetEndTime;
    private String sysRecordingDispName;

    /**
     * Becomes true only when calculatePhoneNum runs to its last statement. An unchecked exception
     * part way through leaves it false, so the next checked getter repeats the whole calculation.
     */
    private boolean init = false;

    /**
     * Falls back to getServerTime when props gave no start time. The result is therefore never
     * null, unlike the end and answer times.
     */
    public long getTargetStartTime() {
        checkInit();

        if (targetStartTime == null) {
            return getServerTime();
        }

        return targetStartTime;
    }

    public Long getTargetEndTime() {
        checkInit();

        return targetEndTime;
    }

    public Long getTargetAnswerTime() {
        checkInit();

        return targetAnswerTime;
    }

    public String getTargetPhoneNumber() {
        checkInit();

        return targetPhoneNumber;
    }

    public String getTargetNumberToDial() {
        checkInit();

        return targetNumberToDial;
    }

    public String getTargetDuration() {
        checkInit();

        return targetDuration;
    }

    public String getTargetSuffix() {
        checkInit();

        return targetSuffix;
    }

    public ImageIcon getTargetImageIcon() {
        checkInit();

        return this.targetImageIcon;
    }

    public boolean getTargetPlayed() {
        checkInit();

        return targetPlayed;
    }

    public Long getTargetCallBackupId() {
        checkInit();

        return this.targetCallBackupId;
    }

    /**
     * Guards every target getter, so the derivation cost is paid once per object and only when a
     * value is first read.
     */
    public void checkInit() {
        if (!init) {
            calculatePhoneNum();
        }
    }

    /**
     * True only for types 221 and 222, the two branches in calculatePhoneNum that may fuzz the
     * displayed number.
     */
    public boolean isOutbound() {
        int msgType = getMsgType();
        return msgType == 221 ||
                msgType == 222;
    }

    /**
     * Covers the four call types handled in calculatePhoneNum. The recording and voicemail types
     * (1006, 13, 1005, 12) are excluded.
     */
    public boolean isSummaryEditable() {
        int msgType = getMsgType();
        return msgType == 221 ||
                msgType == 222 ||
                msgType == 223 ||
                msgType == 225;
    }

    /**
     * Parses props first, so that smask is known before the type branches decide whether to fuzz.
     * It then builds the display values for the current message type.
     */
    private void calculatePhoneNum() {
        int msgType = getMsgType();

        String propStr = getProps();

        // With blank props, the times and the backup id stay as they are (null unless set) and
        // smask stays false.
        if (StringUtils.isNotBlank(propStr)) {
            try {
                JSONObject props = new JSONObject(propStr);

                // Only one source is tried for the start time, in this order. If "start" is absent
                // and "record" exists without "startTime", "vm" is never consulted and the start
                // time stays null.
                if (props.has("start")) {
                    targetStartTime = props.getLong("start");
                } else if (props.has("record")) {
                    JSONObject recordObj = props.getJSONObject("record");

                    if (recordObj.has("startTime")) {
                        targetStartTime = recordObj.getLong("startTime");
                    }
                } else if (props.has("vm")) {
                    JSONObject recordObj = props.getJSONObject("vm");

                    if (recordObj.has("startTime")) {
                        targetStartTime = recordObj.getLong("startTime");
                    }
                }

                if (props.has("end")) {
                    targetEndTime = props.getLong("end");
                }

                if (props.has("answer")) {
                    targetAnswerTime = props.getLong("answer");
                }

                if (props.has("contactRecordId")) {
                    targetCallBackupId = props.getLong("contactRecordId");
                }

                if (props.has("smask")) {
                    smask = props.getInt("smask") == 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Stays true for every type except recording and voicemail, which take the message's own
        // played flag.
        boolean isPlayed = true;
        
        // The defaults come from getPhoneNumber, with null turned into "". The content parse below
        // can replace them only when the content starts with "[PHONE_CANCEL_IN2]".
        if (msgType == 225) {
            String phoneIconPath = ChatRoomManager.getPhoneIconPath("[PHONE_CANCEL]");
            targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath, ICON_SIZE, ICON_SIZE);
            targetSuffix = I18NUtil.getString("call_status_miss");
            targetPhoneNumber = getPhoneNumber() == null ? "" :
                    getPhoneNumber();
            targetNumberToDial = targetPhoneNumber;

            if (!"[PHONE_CANCEL_IN]".equals(getContent())
                    && getContent().startsWith("[PHONE_CANCEL_IN2]")) { // Missed call with site
                // Example: "[PHONE_CANCEL_IN2]_@@_7_@@_100" splits into three parts. Site "7" is
                // all digits, so the display comes from PhoneNoUtil.getPhoneNumDisp with "100",
                // while "100" itself is kept for dialling.
                String[] comps = getContent().split("_@@_");

                // With fewer than three parts, the getPhoneNumber values stay in place.
                if (comps.length >= 3) {
                    String siteId = comps[1];

                    // A blank or non-numeric site id skips the site-aware formatting, and the raw
                    // third part is used for both display and dialling.
                    if (TextUtils.isNotBlank(siteId)
                            && TextUtils.isDigitsOnly(siteId)) {
                        targetPhoneNumber = PhoneNoUtil
                                .getPhoneNumDisp(UCChatClient.context, siteId,
                                        comps[2]);
                        targetNumberToDial = comps[2];
                    } else {
                        targetPhoneNumber = comps[2];
                        targetNumberToDial = comps[2];
                    }
                }
            }

            targetDuration = "";
        } else if (msgType == 223) {
            String phoneIconPath = ChatRoomManager.getPhoneIconPath("[PHONE_TALKING]");
            targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath, ICON_SIZE, ICON_SIZE);
            targetSuffix = I18NUtil.getString("call_status_dialin");
            targetPhoneNumber = getPhoneNumber() == null ? "" : getPhoneNumber();
            // Call types format the duration as seconds through getDurationSeconds; a duration of
            // 0 gives an empty string.
            targetDuration = getDuration() == 0l ? "" : CommonUtil
                    .getDurationSeconds(getDuration());
            targetNumberToDial = targetPhoneNumber;

            if (!TextUtils.isBlank(getContent())
                    && (getContent().indexOf("_@@_") != -1)) {
                String[] comps = getContent().split("_@@_");

                // This branch, like the 221 branch, needs at least four parts even though it reads
                // only parts 1 and 2. Content with exactly three parts keeps the getPhoneNumber
                // values.
                if (comps.length >= 4) {
                    String siteId = comps[1];

                    if (TextUtils.isNotBlank(siteId)
                            && TextUtils.isDigitsOnly(siteId)) {
                        targetPhoneNumber = PhoneNoUtil
                                .getPhoneNumDisp(UCChatClient.context, siteId,
                                        comps[2]);
                        targetNumberToDial = comps[2];
                    } else {
                        targetPhoneNumber = comps[2];
                        targetNumberToDial = comps[2];
                    }
                }
            }
        } else if (msgType == 221) {
            String phoneIconPath = ChatRoomManager.getPhoneIconPath("[PHONE_TALKING]");
            targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath, ICON_SIZE, ICON_SIZE);
            targetSuffix = I18NUtil.getString("call_status_dialout");
            targetPhoneNumber = getPhoneNumber() == null ? "" : getPhoneNumber();
            targetDuration = getDuration() == 0l ? "" : CommonUtil
                    .getDurationSeconds(getDuration());
            targetNumberToDial = targetPhoneNumber;

            if (!TextUtils.isBlank(getContent())
                    && (getContent().indexOf("_@@_") != -1)) {
                String[] comps = getContent().split("_@@_");

                if (comps.length >= 4) {
                    String siteId = comps[1];
                    String originalNum = comps[2];

                    String fuzzyNum = originalNum;

                    // Fuzzing applies only to the displayed number, and only when props did not
                    // set smask and the user preference is on.
                    if (!smask && PreferencesUtil.isFuzzyOutboundNumber(UCChatClient.context)) {
                        fuzzyNum = WebAgent.getInstance().fuzzyNum(originalNum);
                    }

                    if (TextUtils.isNotBlank(siteId)
                            && TextUtils.isDigitsOnly(siteId)) {
                        targetPhoneNumber = PhoneNoUtil
                                .getPhoneNumDisp(UCChatClient.context, siteId,
                                        fuzzyNum);
                        // Dialling always uses the unfuzzed number, so a masked display can still
                        // place the call.
                        targetNumberToDial = originalNum;
                    } else {
                        targetPhoneNumber = fuzzyNum;
                        targetNumberToDial = originalNum;
                    }
                }
            }
        } else if (msgType == 222) {
            String phoneIconPath = ChatRoomManager.getPhoneIconPath("[PHONE_CANCEL]");
            targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath, ICON_SIZE, ICON_SIZE);
            targetSuffix = I18NUtil.getString("call_status_cancel");
            targetPhoneNumber = getPhoneNumber() == null ? "" : getPhoneNumber();
            targetNumberToDial = targetPhoneNumber;

            if (!TextUtils.isBlank(getContent())
                    && (getContent().indexOf("_@@_") != -1)) {
                String[] comps = getContent().split("_@@_");

                // Any first part other than "[PHONE_CANCEL_OUT]" uses part 3, where there is one,
                // as the suffix text.
                if ("[PHONE_CANCEL_OUT]".equals(comps[0])) {
                    targetSuffix = I18NUtil.getString("call_status_cancel");
                } else if (comps.length >= 4) {
                    targetSuffix = comps[3];
                }

                // Unlike the 221 and 223 branches, three parts are enough here to take the site
                // and number.
                if (comps.length >= 3) {
                    String siteId = comps[1];
                    String originalNum = comps[2];

                    String fuzzyNum = originalNum;

                    if (!smask && PreferencesUtil.isFuzzyOutboundNumber(UCChatClient.context)) {
                        fuzzyNum = WebAgent.getInstance().fuzzyNum(originalNum);
                    }

                    if (TextUtils.isNotBlank(siteId)
                            && TextUtils.isDigitsOnly(siteId)) {
                        targetPhoneNumber = PhoneNoUtil
                                .getPhoneNumDisp(UCChatClient.context, siteId,
                                        fuzzyNum);
                        targetNumberToDial = originalNum;
                    } else {
                        targetPhoneNumber = fuzzyNum;
                        targetNumberToDial = comps[2];
                    }
                }
            }

            // The dial result is appended to whichever suffix was chosen above, so a suffix from
            // part 3 also gets it.
            targetSuffix = targetSuffix + getDialResult();
            targetDuration = "";
        } else if ((msgType == 1006)
                || (msgType == 13)) {
            String phoneIconPath = ChatRoomManager
                    .getPhoneIconPath("[PHONE_RECORDING]");
            targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath,
                    ICON_SIZE, ICON_SIZE);
            targetSuffix = I18NUtil.getString("chat_msg_type_recording");
            targetPhoneNumber = getPhoneNumber() == null ? "" : getPhoneNumber();
            // Recording and voicemail durations go through getDurationMilliSeconds, not the
            // seconds formatter used for calls.
            targetDuration = getDuration() == 0l ? "" : CommonUtil
                    .getDurationMilliSeconds(getDuration());
            targetNumberToDial = targetPhoneNumber;

            boolean isOutbound = isOutboundRecording(UCChatClient.context);

            // A recording's number is fuzzed only when isOutboundRecording reports it as outbound.
            // Voicemail below never fuzzes.
            if (!smask && isOutbound && PreferencesUtil.isFuzzyOutboundNumber(UCChatClient.context)) {
                targetPhoneNumber = WebAgent.getInstance().fuzzyNum(targetPhoneNumber);
            }

            isPlayed = isPlayed();
        } else if ((msgType == 1005)
                || (msgType == 12)) {
            String phoneIconPath = ChatRoomManager.getPhoneIconPath("[PHONE_VOICEMAIL]");
            targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath, ICON_SIZE, ICON_SIZE);
            targetSuffix = I18NUtil.getString("chat_msg_type_voicemail");
            targetPhoneNumber = getPhoneNumber() == null ? "" : getPhoneNumber();
            targetDuration = getDuration() == 0l ? "" : CommonUtil
                    .getDurationMilliSeconds(getDuration());
            targetNumberToDial = targetPhoneNumber;
            isPlayed = isPlayed();
        }

        targetPlayed = isPlayed;
        // Asterisks become 'x' in the file name. For example, "12**34" with a start time gives
        // "12xx34-" plus the formatted date and ".wav"; without a start time it gives
        // "12xx34.wav".
        if (targetStartTime != null) {
            sysRecordingDispName = targetPhoneNumber.replace("*", "x") + "-"
                    + DateTimeUtil.getDateTimeStr(targetStartTime) + ".wav";
        } else {
            sysRecordingDispName = targetPhoneNumber.replace("*", "x") + ".wav";
        }

        init = true;
    }

    /**
     * Like the other target setters, this does not set init. A value stored before the first
     * checked getter call can be overwritten when calculatePhoneNum runs.
     */
    public void setTargetPhoneNumber(String targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
    }

    public void setTargetNumberToDial(String targetNumberToDial) {
        this.targetNumberToDial = targetNumberToDial;
    }

    public void setTargetSuffix(String targetSuffix) {
        this.targetSuffix = targetSuffix;
    }

    public void setTargetDuration(String targetDuration) {
        this.targetDuration = targetDuration;
    }

    public void setTargetImageIcon(ImageIcon targetImageIcon) {
        this.targetImageIcon = targetImageIcon;
    }

    public void setTargetPlayed(boolean targetPlayed) {
        this.targetPlayed = targetPlayed;
    }

    public void setTargetStartTime(Long targetStartTime) {
        this.targetStartTime = targetStartTime;
    }

    public void setTargetAnswerTime(Long targetAnswerTime) {
        this.targetAnswerTime = targetAnswerTime;
    }

    public void setTargetEndTime(Long targetEndTime) {
        this.targetEndTime = targetEndTime;
    }

    public void setTargetCallBackupId(Long targetCallBackupId) {
        this.targetCallBackupId = targetCallBackupId;
    }

    /**
     * Does not call checkInit, so it returns null until some checked getter has triggered the
     * calculation.
     */
    public String getSysRecordingDispName() {
        return sysRecordingDispName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSummaryCategoryIds() {
        return summaryCategoryIds;
    }

    public String getSummaryOutcomeIds() {
        return summaryOutcomeIds;
    }

    public void setSummaryCategoryIds(String summaryCategoryIds) {
        this.summaryCategoryIds = summaryCategoryIds;
    }

    public void setSummaryOutcomeIds(String summaryOutcomeIds) {
        this.summaryOutcomeIds = summaryOutcomeIds;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getCampaignTargetName() {
        return campaignTargetName;
    }

    public void setCampaignTargetName(String campaignTargetName) {
        this.campaignTargetName = campaignTargetName;
    }

    public String getCampaignTargetId() {
        return campaignTargetId;
    }

    public void setCampaignTargetId(String campaignTargetId) {
        this.campaignTargetId = campaignTargetId;
    }

}
