/*
 * Runs one WebSocket session to the server per connection object and turns its traffic into
 * WebCallBack calls. onStart must run before connect; connect creates a UcrmSocket, makes it the
 * current socket and arms a timer task that gives up on it if it has not opened in time, while
 * onDestroy stops everything until the next onStart. The fields socket, connecting, destroyed and
 * timer are shared between the caller's thread, the timer thread and each socket's thread, hence
 * the volatile fields and synchronized lifecycle methods. Incoming frames pass through
 * onTextFrame, which splits pushes from replies and routes them by name through two switches,
 * using static helpers to coerce data into the shape each handler takes.
 */
package com.torbeto.mobile.ezuc.connection.web;

import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.callback.WebCallBack;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The one WebSocket to the company server (Java-WebSocket client; wss trusts the certificates of
 * the standard javax.net.ssl.trustStore). As soon as the socket opens it reports notifyOnOpen and
 * sends the login request built from the callback's getters. Every text frame is either a reply
 * {"action","returnCode","returnInfo","data","parameter" (the request's parameters echoed),
 * "returnTimeStamp"}, handed to the WebCallBack method for its action, or a push {"event","data"}.
 * Callbacks run on the socket's own thread, never from the constructor, onStart or connect. A
 * socket that a later connect has replaced reports nothing more.
 */
public class WebConnectionImpl {

    /**
     * TCP connect limit, and the time after which an attempt that has not opened is given up with
     * notifyTimeout.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Used only by the timer in connect; at twice the 10 s TCP limit it also catches an attempt
     * whose TCP connect succeeded but whose WebSocket handshake never finished.
     */
    private static final int OPEN_TIMEOUT_MS = 20000;
    /**
     * Seconds between the library's pings; a missing pong closes the socket (code 1006).
     */
    private static final int CONNECTION_LOST_TIMEOUT_SECONDS = 60;

    /**
     * Source of the address and login values, and the target of every notification.
     */
    private final WebCallBack callback;
    /**
     * The attempt whose events count; connect replaces it and onDestroy clears it, and comparing
     * against it is how stale sockets and stale timer tasks recognise themselves.
     */
    private volatile UcrmSocket socket = null;
    /**
     * True from connect until onOpen, onClose, the open timeout or cleanConnection; while set, a
     * second connect is refused.
     */
    private volatile boolean connecting = false;
    /**
     * Set by onDestroy and cleared by onStart; while set, no callback is made and connect refuses
     * to start.
     */
    private volatile boolean destroyed = false;
    /**
     * Created by onStart and cancelled by onDestroy; null here is how connect knows onStart has
     * not run.
     */
    private Timer timer = null;

    /**
     * Nothing starts here; onStart must be called before connect can do anything.
     */
    public WebConnectionImpl(WebCallBack callback) {
        this.callback = callback;
    }

    /**
     * Reuses an existing timer, so repeated onStart calls share one; after onDestroy it builds a
     * fresh one because a cancelled Timer cannot schedule again.
     */
    public synchronized void onStart() {
        destroyed = false;
        if (timer == null) {
            // Daemon thread, so a pending timeout task never keeps the process alive on its own.
            timer = new Timer("WebConnectionImplTimer", true);
        }
    }

    /**
     * Starts one attempt in the background unless one is open or under way. Without an address
     * nothing starts.
     */
    public synchronized void connect() {
        if (destroyed || timer == null) {
            Log.w(WebConnectionImpl.class.getSimpleName(), "connect skipped, connection not started");
            return;
        }
        // An attempt still in progress counts as busy too, so two sockets are never racing to open
        // at once.
        if (isConnected() || connecting) {
            Log.w(WebConnectionImpl.class.getSimpleName(), "connect skipped, connected:" + isConnected() + " connecting:" + connecting);
            return;
        }
        // Read on every attempt, so a changed address takes effect on the next connect.
        String uri = callback.getURI();
        if (uri == null) {
            Log.w(WebConnectionImpl.class.getSimpleName(), "connect skipped, no server address");
            return;
        }
        final UcrmSocket newSocket;
        try {
            newSocket = new UcrmSocket(new URI(uri));
        } catch (Exception e) {
            // A malformed address ends here with connecting still false and the previous socket
            // untouched, and no callback is made.
            Log.e(WebConnectionImpl.class.getSimpleName(), "bad server address " + uri, e);
            return;
        }
        // Set before connect so the ping check is configured before the socket can open.
        newSocket.setConnectionLostTimeout(CONNECTION_LOST_TIMEOUT_SECONDS);
        // Assigned before connect so the new socket's first events already pass current(); any
        // earlier socket stops passing it from here on.
        socket = newSocket;
        connecting = true;
        Log.i(WebConnectionImpl.class.getSimpleName(), "connect " + uri);
        // Returns at once; the library opens the socket on its own thread and reports through the
        // UcrmSocket overrides.
        newSocket.connect();
        // The task captures this attempt's socket, so if another connect has replaced it by the
        // time the task runs, it does nothing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (socket == newSocket && connecting && !newSocket.opened) {
                    Log.w(WebConnectionImpl.class.getSimpleName(), "connect timeout " + uri);
                    connecting = false;
                    // Marked before shut so the error that the forced close raises is not reported
                    // as a second failure; the close itself still reaches notifyOnClose with the
                    // flag for never having opened set to true.
                    newSocket.timedOut = true;
                    // onDestroy may have run between scheduling and now; the socket is still shut,
                    // only the callback is skipped.
                    if (!destroyed) {
                        callback.notifyTimeout();
                    }
                    newSocket.shut();
                }
            }
        }, OPEN_TIMEOUT_MS);
    }

    public boolean isConnected() {
        // The volatile field is read once, so the null check and isOpen apply to the same socket
        // even if connect swaps it meanwhile.
        UcrmSocket current = socket;
        return current != null && current.isOpen();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * False, after notifySendMsgFailed, when the socket is not open or the frame cannot be
     * queued.
     */
    public boolean sendTextMessage(String message) {
        UcrmSocket current = socket;
        if (current != null && current.isOpen()) {
            try {
                // A close that lands between the isOpen check and this call makes send throw; the
                // catch treats that like a closed socket.
                current.send(message);
                return true;
            } catch (Exception e) {
                Log.e(WebConnectionImpl.class.getSimpleName(), "send failed: " + e.getLocalizedMessage(), e);
            }
        }
        // False is still returned after onDestroy; only the notification is dropped.
        if (!destroyed) {
            callback.notifySendMsgFailed();
        }
        return false;
    }

    /**
     * The reply comes back as action "logout" and reaches logoutResult.
     */
    public boolean logout() {
        // Sends {"action":"logout","parameter":{}}, since no parameter is set.
        return sendTextMessage(new ActionObj("logout").toJSONString());
    }

    /**
     * Closes the socket; its close is still reported through notifyOnClose.
     */
    public synchronized void cleanConnection() {
        // Cleared first so a new connect is allowed at once, even before the close completes;
        // socket itself is kept, so its onClose still counts as current and is reported.
        connecting = false;
        UcrmSocket current = socket;
        if (current != null) {
            current.shut();
        }
    }

    /**
     * After this no callback is made any more.
     */
    public synchronized void onDestroy() {
        // Set before the close so the socket's own close and error events already fail current()
        // and are dropped.
        destroyed = true;
        cleanConnection();
        socket = null;
        if (timer != null) {
            // Drops any pending open-timeout task; a later onStart must build a new timer before
            // connect works again.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the socket's thread right after notifyOnOpen; each getter is read at this moment,
     * and org.json's put removes a key whose value is null, so a getter returning null simply
     * leaves that key out of the frame.
     */
    private void sendLogin() {
        ActionObj action = new ActionObj("login");
        action.setValue("loginID", callback.getLoginID());
        action.setValue("loginPWD", callback.getLoginPWD());
        action.setValue("loginToken", callback.getLoginToken());
        action.setValue("enterpriseNo", callback.getEnterpriseNo());
        action.setValue("loginSip", callback.getLoginSip());
        action.setValue("appType", callback.getAppType());
        action.setValue("versionCode", callback.getVersionCode());
        action.setValue("versionName", callback.getVersionName());
        action.setValue("versionDate", callback.getVersionDate());
        action.setValue("deviceName", callback.getDeviceName());
        action.setValue("loginSessionId", callback.getLoginSessionId());
        action.setValue("deviceType", callback.getDeviceType());
        action.setValue("productType", callback.getProductType());
        action.setValue("deviceOS", callback.getDeviceOS());
        action.setValue("deviceId", callback.getDeviceId());
        action.setValue("macAddress", callback.getMacAddress());
        action.setValue("gcmRegistrationId", callback.getGcmRegistrationId());
        UcrmSocket current = socket;
        // Re-checked because the socket can close between onOpen and here; in that case the login
        // is not sent and no failure is reported.
        if (current != null && current.isOpen()) {
            current.send(action.toJSONString());
        }
    }

    /**
     * One text frame from the server. A frame that is not JSON, or a handler that throws, is only
     * logged so the socket keeps reading.
     */
    void onTextFrame(String text) {
        // Declared outside the try so the catch can log which push or reply failed; it stays null
        // when the frame is not JSON at all.
        String name = null;
        try {
            JSONObject frame = new JSONObject(text);
            // The presence of "event" alone decides the path, so a frame carrying both "event" and
            // "action" is treated as a push.
            if (frame.has("event")) {
                name = frame.getString("event");
                dispatchEvent(name, frame.opt("data"));
            } else {
                name = frame.optString("action");
                dispatchReply(frame);
            }
        } catch (Throwable t) {
            // Only the name is logged: echoed parameters may hold passwords.
            Log.e(WebConnectionImpl.class.getSimpleName(), "frame " + name + " failed: " + t.getLocalizedMessage(), t);
        }
    }

    private void dispatchEvent(String event, Object data) {
        // Missing data, an array or a plain value all become an empty object here, so push
        // handlers never receive null.
        JSONObject d = toObject(data);
        switch (event) {
        case "dataChange": callback.dataChange(d); break;
        case "chatEvent": callback.receiveChatEvent(d); break;
        case "gotMessage": callback.gotMessage(d); break;
        case "meetMeJoin": callback.meetMeJoinEvent(d); break;
        case "meetMeLeave": callback.meetMeLeaveEvent(d); break;
        case "meetMeEnd": callback.meetMeEndEvent(d); break;
        case "meetMeTalking": callback.meetMeTalkingEvent(d); break;
        case "meetMeMute": callback.meetMeMuteEvent(d); break;
        case "meetMeLock": callback.meetMeLockEvent(d); break;
        // An unknown push is logged and dropped; no callback is made for it.
        default: Log.w(WebConnectionImpl.class.getSimpleName(), "unknown event " + event);
        }
    }

    /**
     * Calls the WebCallBack method for the reply's action. Scalar arguments come from the echoed
     * parameters or, for the few replies whose data is one number, from data itself.
     */
    private void dispatchReply(JSONObject reply) {
        // The callback is held in a local only to shorten the long switch below.
        WebCallBack cb = callback;
        String action = reply.optString("action", "");
        int rc = reply.optInt("returnCode", 0);
        String ri = reply.optString("returnInfo", "");
        // isNull covers both a missing key and JSON null, so either way data is null; the helpers
        // then give an empty object, an empty array or 0.
        Object data = reply.isNull("data") ? null : reply.opt("data");
        JSONObject p = reply.optJSONObject("parameter");
        // An empty object replaces a missing parameter so every p.opt... below returns its default
        // instead of throwing.
        if (p == null) {
            p = new JSONObject();
        }
        // Falls back to the local clock when the server sends no usable timestamp; tsObj is the
        // same value boxed for handlers taking a Long.
        long ts = reply.optLong("returnTimeStamp", System.currentTimeMillis());
        Long tsObj = Long.valueOf(ts);
        JSONObject d = toObject(data);
        // Both shapes are built for every reply, so a handler always gets a non-null value of its
        // type; for data "[1,2]", a holds two entries while d is empty.
        JSONArray a = toArray(data);
        Log.d(WebConnectionImpl.class.getSimpleName(), "reply " + action + " returnCode:" + rc);
        switch (action) {
        case "login":
            // result and sessionId are read from the top level of the reply, not from data, and
            // are null when absent.
            cb.loginResult(rc, ri, reply.optString("result", null), reply.optString("sessionId", null), d);
            break;
        case "logout": cb.logoutResult(ri); break;
        // employee
        case "employee.getAddressBookScope": cb.changeAddressBookScope(d, tsObj); break;
        case "employee.matchEmployeeByOutgoingPhoneNo":
        // Outgoing and incoming lookups share one handler; the echoed parameters in p are what let
        // it tell them apart.
        case "employee.matchEmployeeByIncomingPhoneNo": cb.matchEmplyeeByPhoneNumber(d, p); break;
        case "employee.getEmployeeListByIds": cb.changeEmployeeListByIds(a, p, tsObj); break;
        case "employee.getEmployeeByJids": cb.changeEmployeeListByJids(d, p); break;
        case "employee.getEmployeeListByPage": cb.changeEmployeeList(a, p, tsObj); break;
        case "employee.getDeletedJidList": cb.deleteJidList(a, ts); break;
        case "employee.getLocation": cb.changeLocationList(a, ts); break;
        case "employee.getAllSiteList": cb.allSiteListResult(a); break;
        case "employee.getOutboundPrefixList": cb.allOutboundPrefixListResult(a); break;
        case "employee.getMySiteList": cb.mySiteListResult(a); break;
        case "employee.getSipAccount": cb.sipAccountResult(d); break;
        case "employee.updatePassword": cb.changePasswordResult(rc, ri); break;
        case "employee.changePersonalPhoto": cb.changePersonalPhotoResult(d); break;
        case "employee.getDeviceInfosAllSite": cb.getDeviceInfoResult(rc, ri, a); break;
        case "employee.getLoginDeviceList": cb.getLoginDeviceListResult(rc, ri, a); break;
        case "employee.removeLoginDeviceList": cb.updateRemoveLoginDeviceResult(rc, ri); break;
        case "employee.updateLoginSite": cb.updateRingSiteResult(rc, ri); break;
        case "employee.updateLoginSip": cb.updateLoginSipResult(rc, ri); break;
        case "employee.getVoiceConfig": cb.getVoiceConfigResult(rc, ri, d); break;
        case "employee.updateVoiceConfigNew": cb.updateVoiceConfigResult(rc, ri); break;
        case "employee.setDNDFlagOn": cb.setDNDFlagResult(rc, ri, true); break;
        case "employee.setDNDFlagOff": cb.setDNDFlagResult(rc, ri, false); break;
        case "employee.getPhoneStatusWithType": cb.getPhoneEmpStatusResult(rc, ri, a); break;
        case "employee.getLocationPhoneStatusWithType": cb.getPhoneLocStatusResult(rc, ri, a); break;
        case "employee.getAllDepartmentList": cb.getAllDepartmentList(rc, ri, a); break;
        case "employee.calculateOldestChatEventId":
            // Zero days means "from now": the sync starts at the server's current event id.
            if (p.optLong("days", 0) == 0) {
                // toLong gives 0 when data is missing or not a number, so the handler cannot tell
                // that case from a real id of 0.
                cb.getCalculateCurrentChatEventId(rc, ri, toLong(data), tsObj);
            } else {
                cb.getCalculateOldestChatEventId(rc, ri, toLong(data), tsObj);
            }
            break;
        // meetme
        case "meetme.listAllStaticConferenceRoom": cb.changeMeetMeList(d); break;
        case "meetme.getOneConferenceRoom": cb.changeOneMeetMe(d); break;
        case "meetme.listUserWs": cb.changeMeetMeListUser(d); break;
        // A missing roomId in the echo arrives as 0.
        case "meetme.lock": cb.meetMeLockResult(rc, p.optLong("roomId")); break;
        case "meetme.unLock": cb.meetMeUnLockResult(rc, p.optLong("roomId")); break;
        // conferenceRoom
        case "conferenceRoom.findDynamicConfRoom": cb.findDynamicConfRoom(rc, ri, d); break;
        // record
        case "record.listVoiceMessageAndPersonalReocrd": cb.listVoiceAndRecordMessageResult(d, ts); break;
        case "record.getDeletedVMAndPRList": cb.listDeletedVoiceAndRecordMessageResult(d, ts); break;
        case "record.deletePersonalRecord": cb.deletePersonalRecordResult(rc, ri, p.optLong("id")); break;
        case "record.deleteVoiceMessage": cb.deleteVoiceMessageResult(rc, ri, p.optLong("id")); break;
        case "record.updateReadStatusForPersonalRecord":
            cb.recordUpdateReadStatusForPersonalRecord(rc, ri, p.optString("ids", null));
            break;
        case "record.updateReadStatusForVoiceMessage":
            cb.recordUpdateReadStatusForVoiceMessage(rc, ri, p.optString("ids", null));
            break;
        // contact / group
        case "contact.addContactInfoNew": cb.addExternalContactResult(rc, ri, d); break;
        case "contact.modifyContactInfoNew": cb.modifyExternalContactResult(rc, ri); break;
        // This handler gets text rather than parsed JSON: data is passed through its toString, and
        // null stays null.
        case "contact.getMyContactList": cb.changeExternalContactList(rc, ri, data == null ? null : data.toString(), ts); break;
        case "contact.deleteContactInfo": cb.deleteExternalContactResult(rc, ri); break;
        case "contact.getDeletedContactList": cb.getDeletedContactListResult(rc, a, ts); break;
        case "group.modifyGroupInfo": cb.modifyGroupResult(rc, ri); break;
        case "group.getMyGroupList": cb.changeGroupList(a, ts); break;
        case "group.getDeletedGroupList": cb.getDeletedGroupListResult(rc, a, ts); break;
        // customer
        case "customer.getCustomerInfo": cb.getCustomerInfoResult(rc, ri, d); break;
        case "customer.getCustomerInfoList": cb.getCustomerInfoListResult(rc, ri, a, tsObj); break;
        case "customer.getServiceCategory": cb.getCustomerServiceCategoryResult(rc, ri, d); break;
        // multiChat
        case "multiChat.getOneRoomNew": cb.receiveOneRoomInfo(d, p); break;
        case "multiChat.getRooms": cb.receiveRoomsUpdate(a, tsObj); break;
        case "multiChat.changeRoomSubject": cb.changeRoomSubjectResult(rc, p.optString("roomJid", null)); break;
        // chat
        case "chat.sendChatText":
        case "chat.sendChatFile":
            // Text and file sends finish the same way, so one routine handles both.
            dispatchSendResult(rc, ri, d, p);
            break;
        case "chat.getChatRoomFilterList": cb.getDisableChatRoomNoticeListResult(rc, a); break;
        case "chat.getChatEventBeginTime": cb.getChatEventBeginTime(rc, ri, toLong(data), tsObj); break;
        case "chat.getOldChatEvent":
        case "chat.getOldChatEventLite": cb.receiveOldChatEventByEventId(a, ts); break;
        case "chat.getChatEventList": cb.receiveChatEventDetailsByEventId(a, ts); break;
        // The fourth argument is always null from this path, here and for the played variant
        // below.
        case "chat.makeChatEventRead": cb.markChatEventRead(rc, ri, p.optString("chatEventIds", null), null); break;
        case "chat.makeChatEventPlayed": cb.markChatEventPlayed(rc, ri, p.optString("chatEventIds", null), null); break;
        case "chat.recallChatMsg": cb.markChatMsgRecalled(rc, ri, p.optString("packetId", null)); break;
        // The default "" gives an empty list; a part that is not a whole number makes Long.valueOf
        // throw, which onTextFrame logs, and then no handler runs.
        case "chat.deleteChatEvent": cb.deleteChatEventByEventIdsResult(rc, ri, toLongList(p.optString("chatEventIds", ""))); break;
        case "chat.deleteChatEventByRoomJid": cb.deleteChatEventByRoomJidResult(rc, ri, p.optString("roomJid", null)); break;
        case "chat.deleteChatEventByUserJid": cb.deleteChatEventByUserJidResult(rc, ri, p.optString("userJid", null)); break;
        case "chat.getChatMessageReaderInfoByTimeStamp": cb.getChatMessageReaderInfoByTimestamp(rc, a, ts); break;
        case "chat.getReaderTime": cb.getReaderTimeListResult(rc, ri, a, p); break;
        case "chat.getUnreadChatEvenIdList": cb.getUnreadChatEventIdList(rc, ri, a); break;
        case "chat.getPlayedChatEvenIdList": cb.getPlayedChatEventIdList(rc, ri, a, tsObj); break;
        case "chat.getRecallInfoByTimeStamp": cb.getRecallInfoByTimestamp(rc, a, ts); break;
        // phone
        case "phone.makeTwoStepTransfer": cb.makeTwoStepTransferResult(rc, ri); break;
        case "phone.makeThreeWayCalling": cb.makeThreeWayCallingResult(rc, ri); break;
        case "phone.makeInviteConference": cb.makeInviteConferenceResult(rc, ri); break;
        case "phone.parkCall": cb.parkCall(rc, ri); break;
        case "phone.addPhoneNumToOutboundBlackList": cb.addPhoneNumToOutboundBlackList(rc, ri, p.optString("phoneNum", null)); break;
        case "phone.checkRecentCallRecords": cb.checkRecentCallRecords(rc, ri, d, p); break;
        // bulletin
        case "bulletin.getPublishBulletinList": cb.getPublishBulletinListResult(rc, ri, a, tsObj); break;
        case "bulletin.getSuppressBulletinList": cb.getSuppressBulletinListResult(rc, ri, a, tsObj); break;
        case "bulletin.getBulletinInfo": cb.getBulletinInfoResult(rc, ri, d, tsObj); break;
        case "bulletin.makeBulletinAsRead": cb.markBulletinAsRead(rc, ri, p.optLong("bulletinId")); break;
        case "bulletin.makeBulletinAsMark":
            // A missing marked flag in the echo is passed on as false.
            cb.markBulletinAsMark(rc, ri, p.optLong("bulletinId"), p.optBoolean("marked", false));
            break;
        case "bulletin.getReadCountList": cb.getBulletinReadCountListResult(rc, ri, a, tsObj); break;
        // apiUser
        case "apiUser.getApiUserList": cb.getApiUserListResult(rc, ri, a, tsObj); break;
        case "apiUser.getDeletedApiUserList": cb.getDeletedApiUserListResult(rc, ri, a, tsObj); break;
        // agent
        case "agent.login": cb.agentLoginResult(rc, ri); break;
        case "agent.logout": cb.agentLogoutResult(rc, ri); break;
        case "agent.changeState": cb.agentChangeStateResult(rc, ri, p); break;
        // fax
        case "fax.listFaxDoc": cb.getFaxDocList(rc, ri, a, tsObj); break;
        case "fax.getDeletedFaxDocList": cb.getFaxDocDeletedList(rc, ri, a, tsObj); break;
        case "fax.updateReadStatus": cb.faxUpdateReadStatus(rc, ri, p.optString("ids", null)); break;
        case "fax.deleteFaxDoc": cb.faxDeleteFaxDoc(rc, ri, p.optString("ids", null)); break;
        case "fax.resendFaxDoc": cb.faxResendFaxDoc(rc, ri, p.optString("ids", null)); break;
        case "fax.cancelFaxDoc": cb.faxCancelFaxDoc(rc, ri, p.optString("ids", null)); break;
        // contactRecord
        case "contactRecord.getEmpContactRecords": cb.getEmpContactRecordsResult(rc, ri, a, p); break;
        case "contactRecord.getEmpContactSummaryList": cb.getEmpContactSummaryListResult(rc, ri, a, p, tsObj); break;
        case "contactRecord.getEmpContactSummaryListByTimestamp":
            cb.getEmpContactSummaryListTimestampResult(rc, ri, a, p, tsObj);
            break;
        case "contactRecord.getSummaryTree": cb.getSummaryTree(rc, ri, d); break;
        case "contactRecord.saveContactSummary": cb.saveContactSummary(rc, ri); break;
        // personalCustomer
        case "personalCustomer.getAppList": cb.getApplicationList(rc, ri, d); break;
        case "personalCustomer.getSchemaList": cb.getSchemaList(rc, ri, d); break;
        case "personalCustomer.getSatisfactionSurveyList": cb.getSatisfactionSurveyList(rc, ri, d); break;
        case "personalCustomer.fetchNewCustomerStrId": cb.fetchNewCustomerStrId(rc, ri, d, p); break;
        case "personalCustomer.saveNew": cb.createNewPersonalCustomer(rc, ri, d, p); break;
        case "personalCustomer.targetCustomer": cb.targetPersonalCustomer(rc, ri, d, p); break;
        case "personalCustomer.modify": cb.modifyPersonalCustomer(rc, ri, d, p); break;
        case "personalCustomer.searchCustomer": cb.searchPersonalCustomer(rc, ri, d, p); break;
        case "personalCustomer.findCustomerContactHistory": cb.findCustomerContactHistory(rc, ri, d, p); break;
        case "personalCustomer.saveCallSummary": cb.saveCallSummary(rc, ri, p); break;
        case "personalCustomer.determineCustomer": cb.determineCustomer(rc, ri, p); break;
        // ai
        case "ai.getAiAgentList": cb.getAiAgentList(rc, ri, d); break;
        case "ai.requestAiAssistance": cb.requestAiAssistanceResult(rc, ri, p); break;
        case "ai.cancelAiAssistance": cb.cancelAiAssistanceResult(rc, ri, p); break;
        // device
        case "device.fetchFreeSeatingList": cb.fetchFreeSeatingList(rc, ri, d, p); break;
        case "device.cancelFreeSeating": cb.cancelFreeSeating(rc, ri); break;
        case "device.requestFreeSeating": cb.requestFreeSeating(rc, ri); break;
        // system
        case "system.getVoiceLanguageList": cb.getLanguageListResult(rc, ri, a); break;
        default:
            // employee.updateOldestChatEventId, employee.hangupCall, meetme.muteUser/unMuteUser/kickUser,
            // the multiChat room changes, chat.sendMsgDisplayedNotification, system.changeLocale and
            // conferenceRoom.modifyConferenceRoomName have no handler; their effects come as pushes.
            if (rc != 0) {
                Log.w(WebConnectionImpl.class.getSimpleName(), "reply " + action + " failed: " + rc + " " + ri);
            }
        }
    }

    /**
     * A sent chat message: the echoed receiverJid marks a one-to-one chat, chatRoomJid a room.
     */
    private void dispatchSendResult(int rc, String ri, JSONObject d, JSONObject p) {
        // optString with a null default gives null for an absent key, so roomJid is null exactly
        // when the echo has no chatRoomJid, which is what picks a one-to-one chat below.
        String packetId = p.optString("packetId", null);
        String roomJid = p.optString("chatRoomJid", null);
        if (rc == 0) {
            // When data is missing, d is empty and the id comes out as 0.
            long chatEventId = d.optLong("chatEventId");
            if (roomJid != null) {
                callback.getSendRoomMessageSucceed(packetId, chatEventId);
            } else {
                callback.getSendMessageSucceed(packetId, chatEventId);
            }
        } else {
            // The failure names the room for a room message and otherwise the receiverJid from the
            // echo.
            callback.getSendMessageFailed(packetId, roomJid != null ? roomJid : p.optString("receiverJid", null), ri);
        }
    }

    /**
     * data as an object; a JSON text is parsed, anything else gives an empty object.
     */
    private static JSONObject toObject(Object data) {
        // Objects already parsed by org.json pass straight through; only JSON text needs parsing.
        Object value = parseText(data);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /**
     * Counterpart of toObject for arrays: missing data, an object or a plain value give an empty
     * array.
     */
    private static JSONArray toArray(Object data) {
        Object value = parseText(data);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    private static Object parseText(Object data) {
        if (data instanceof String) {
            String text = ((String) data).trim();
            // Only text that starts with a brace or bracket after trimming is parsed; "abc" or
            // "42" come back unchanged, so toLong can still read the number.
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    // nextValue reads the first value only, so " {\"a\":1}" becomes a JSONObject;
                    // on a parse failure the original string is returned, and toObject and toArray
                    // turn it into an empty result.
                    return new JSONTokener(text).nextValue();
                } catch (JSONException e) {
                    Log.w(WebConnectionImpl.class.getSimpleName(), "data is not JSON: " + text);
                }
            }
        }
        return data;
    }

    /**
     * data that is one number (or its text); 0 when it is not.
     */
    private static long toLong(Object data) {
        if (data instanceof Number) {
            // Any Number is accepted, so 12.9 becomes 12 because longValue truncates.
            return ((Number) data).longValue();
        }
        if (data instanceof String) {
            try {
                // Trimmed first, so " 42 " gives 42; "4.2" or "abc" fail and fall through to 0.
                return Long.parseLong(((String) data).trim());
            } catch (NumberFormatException e) {
                Log.w(WebConnectionImpl.class.getSimpleName(), "data is not a number: " + data);
            }
        }
        return 0L;
    }

    /**
     * "1,2,3" as a list of ids; blank parts are skipped.
     */
    private static ArrayList<Long> toLongList(String ids) {
        // " 1, ,3," gives [1, 3]: split drops the trailing empty part and the blank middle part is
        // skipped.
        ArrayList<Long> list = new ArrayList<Long>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(Long.valueOf(id.trim()));
            }
        }
        return list;
    }

    /**
     * One attempt's socket. Its events are passed on only while it is the current socket and the
     * connection has not been destroyed.
     */
    private class UcrmSocket extends WebSocketClient {

        /**
         * Set only in onOpen; read by the open timer, by shut and by onClose to tell a socket that
         * never opened.
         */
        volatile boolean opened = false;
        /**
         * Set only by the open timer task, so onError stays quiet after the timeout has already
         * been reported.
         */
        volatile boolean timedOut = false;

        UcrmSocket(URI uri) {
            // Draft_6455 is the standard WebSocket protocol, null means no extra handshake
            // headers, and CONNECT_TIMEOUT_MS limits the TCP connect.
            super(uri, new Draft_6455(), null, CONNECT_TIMEOUT_MS);
        }

        private boolean current() {
            // Reads the outer fields, so it turns false both when a newer connect replaces this
            // socket and when onDestroy runs.
            return socket == this && !destroyed;
        }

        /**
         * Closes without waiting; the underlying socket is closed too, so an attempt stuck before
         * the handshake ends at once.
         */
        void shut() {
            try {
                // close starts the closing handshake without waiting for it.
                close();
                Socket raw = getSocket();
                // Only an attempt that never opened has its raw socket closed, which ends a thread
                // still waiting on the handshake; getSocket can be null before the library has
                // created it.
                if (!opened && raw != null) {
                    raw.close();
                }
            } catch (Exception e) {
                Log.w(WebConnectionImpl.class.getSimpleName(), "close: " + e.getLocalizedMessage());
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // A socket that was replaced or outlived onDestroy closes itself without any callback,
            // so it cannot linger open next to the current one.
            if (!current()) {
                close();
                return;
            }
            // opened is set before connecting is cleared so the open timer, which needs connecting
            // true and opened false, cannot fire in between; notifyOnOpen comes before sendLogin
            // so the callback sees the open state before any login reply arrives.
            opened = true;
            connecting = false;
            Log.i(WebConnectionImpl.class.getSimpleName(), "onOpen " + getURI());
            callback.notifyOnOpen();
            sendLogin();
        }

        @Override
        public void onMessage(String message) {
            if (current()) {
                onTextFrame(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Logged before the current check so closes of stale sockets still show up in the log.
            Log.i(WebConnectionImpl.class.getSimpleName(), "onClose code:" + code + " reason:" + reason + " remote:" + remote + " opened:" + opened);
            if (!current()) {
                return;
            }
            // Cleared so a new connect may start; the last argument is true when the socket closed
            // without ever opening, for example a refused connection.
            connecting = false;
            callback.notifyOnClose(code, reason, !opened);
        }

        @Override
        public void onError(Exception ex) {
            Log.e(WebConnectionImpl.class.getSimpleName(), "onError " + ex, ex);
            // An error from a replaced socket, or one after the open timeout has already called
            // notifyTimeout, is not reported again.
            if (!current() || timedOut) {
                return;
            }
            // A TCP connect that exceeds CONNECT_TIMEOUT_MS ends up here, so both the 10 s and 20
            // s limits reach the same notifyTimeout.
            if (ex instanceof SocketTimeoutException) {
                callback.notifyTimeout();
            } else {
                callback.notifyException(ex.getLocalizedMessage());
            }
        }
    }
}
