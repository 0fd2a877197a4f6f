/*
 * Builds client requests for the UC server and keeps the agent, login and call state that
 * surrounds them. Call attach data comes in through handleCallAttribute, which stores it in a
 * static map of at most ten beans keyed by SIP call id. The lookup methods read that map back
 * during a call, and lastAttachData after it. Logout clears the phone side at once, runs its
 * server steps on checkLocalTimer, and finishes in logoutResultOK. The waitForLogoutResponse flag
 * lets logoutResultOK run only once per logout. Separately, a Handler-driven Runnable keeps asking
 * for a SIP account until haveSipAccountReady is set, a precondition fails or it is stopped.
 */
package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.customer.ColumnType;
import com.torbeto.ezuc.client.customer.CustomerField;
import com.torbeto.ezuc.client.util.ClassUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Handler;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.util.MaskNumberUtil;
import com.torbeto.ezuc.util.MaskOptions;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.FileBean;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.bean.MsgBean;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.QueueStatus;
import com.torbeto.mobile.ezuc.callback.WebConnectionListener;
import com.torbeto.mobile.ezuc.connection.web.ActionObj;
import com.torbeto.mobile.ezuc.connection.web.WebConnectionImpl;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;
import com.torbeto.mobile.ezuc.db.UCDBReaderLog;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.task.EventController;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds one WebConnectionImpl and turns each request into an ActionObj named
 * "module.method". Most methods then send its JSON text through sendAction, which drops the send
 * result, so nothing here waits for a reply. Login flags, agent state and call attach data live in
 * static fields, so they outlive stopInstance and onDestroy.
 */
public class WebAgent extends BaseAgent {
    public static final String PARAMETER = "parameter";
    /**
     * Values for mLoginRequestType. login stores whatever int it is given, so other values can
     * appear there too. Only these two are named in this class.
     */
    public static final int LOGIN_REQUEST_TYPE_UNKNOWN = 0;
    public static final int LOGIN_REQUEST_TYPE_LOGINPAGE = 1;
    /**
     * CALL_ID is the id that linked beans collect in each other's call group sets. Attach data
     * without it makes handleCallAttribute throw.
     */
    public static final String KEY_CALL_ID = "CALL_ID";
    public static final String KEY_CENCEL_CALL_ID = "CANCEL_CALL_ID";
    public static final String KEY_GROUP_CANCEL_CALL_ID = "GROUP_CANCEL_CALL_ID";
    // attach data key start
    public static final String KEY_LINK_ID = "LINK_ID";
    /**
     * Of this key and the others down to CID, this class reads only SIP_CALL_ID and CHANNEL_NAME.
     * The rest are public names for fields of the same attach data JSON that a stored bean
     * carries.
     */
    public static final String KEY_MENU_RULE_INFO = "MENU_RULE_INFO";
    public static final String KEY_INBOUND_RULE_INFO = "INBOUND_RULE_INFO";
    public static final String KEY_ANI = "ANI";
    public static final String KEY_ORG_INBOUND_NUM = "ORG_INBOUND_NUM";
    public static final String KEY_IDENTITY = "IDENTITY";
    public static final String KEY_DIRECTION = "DIRECTION";
    public static final String KEY_DNIS = "DNIS";
    public static final String KEY_STARTTIME = "STARTTIME";
    public static final String KEY_SIP_CALL_ID = "SIP_CALL_ID";
    /**
     * handleCallAttribute checks whether this value contains the login SIP user name, to decide
     * whether a grouped call is announced on this client.
     */
    public static final String KEY_CHANNEL_NAME = "CHANNEL_NAME";
    public static final String KEY_CSIZE = "CSIZE";
    public static final String KEY_PIDS = "PIDS";
    public static final String KEY_CMATCH_TYPE = "CMATCH_TYPE";
    public static final String KEY_CID = "CID";
    // attach data key end
    public static String ENTER_TYPE_SELF = "SELF";
    public static String ENTER_TYPE_SYNC = "SYNC";
    /**
     * Holds the returnInfo from the latest notifyLoginFailedOnly or loginFailed call, and
     * getLogingFailMsg returns it. No method in this class resets it when a login succeeds.
     */
    public static String logingFailMsg = "";
    /**
     * cleanLoginFlag clears it, and login reads it to decide whether to broadcast a login request.
     * No method in this class sets it to true.
     */
    public static boolean isLogin = false;
    /**
     * Reset to false together with isLogin in cleanLoginFlag. No method here sets it to true.
     */
    public static boolean isSyncData = false;
    public static Long auxReasonId = null;
    /**
     * Media types the agent is logged in on. logout's timer task sends agent.logout only while
     * this set is non-empty, and logoutResultOK empties it.
     */
    public static HashSet<MediaType> agentLoginMediaTypes = new HashSet<MediaType>();
    /**
     * Queue status objects keyed by a Long. logoutResultOK is the only method in this class that
     * touches it, and it clears the map.
     */
    public static ConcurrentHashMap<Long, QueueStatus> queueStatusMap = new ConcurrentHashMap<>();
    // attach data bean
    private static ConcurrentHashMap<String, AttachDataBean> callAttachDataMap = new ConcurrentHashMap<String, AttachDataBean>();
    /**
     * Insertion order of sipCallIds, oldest first. It decides which bean is evicted.
     */
    private static ConcurrentLinkedQueue<String> mQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Last bean that was announced. It is returned when no call is active.
     */
    private static AttachDataBean lastAttachData = null;
    /**
     * Set on every login call, even one that is skipped.
     */
    public static int mLoginRequestType = LOGIN_REQUEST_TYPE_UNKNOWN;
    public static boolean siteSelectionListRequired = false;
    /**
     * While true, queryExternalContactList returns without sending anything.
     */
    public static boolean noQueryExternalContactList = false;
    /**
     * Read by hangupCall as the call reference.
     */
    public static String refCallId = null;
    /**
     * Starts at OFFLINE. It is written only by setAgentState and cleanLoginFlag, and read by
     * getAgentState.
     */
    private static AgentStatusType agentState = AgentStatusType.OFFLINE;
    /**
     * Epoch milliseconds of the last setAgentState call, or of class loading if there was none.
     * getAgentStateDuration subtracts it from the current time. For example, a state set 90000 ms
     * ago passes 90000 to the formatter.
     */
    private static long lastAgentStateTime = System.currentTimeMillis();
    /**
     * Cleared by stopInstance and onDestroy. The next getInstance call then builds a fresh agent.
     */
    private static volatile WebAgent instance = null;
    /**
     * One monitor guards both singleton creation and the whole of handleCallAttribute. So a thread
     * in getInstance waits for any attach data merge in progress, and the reverse.
     */
    private static Object lock = new Object();
    /**
     * Created in the constructor and set to null only by onAgentDestroy.
     */
    private WebConnectionImpl connectionCurrent;
    /**
     * A java.util.Timer runs its tasks one after another on its own named thread. onAgentDestroy
     * cancels it, and a cancelled Timer throws IllegalStateException on any later schedule call.
     */
    private Timer checkLocalTimer = new Timer("WebAgentTimer");

    /**
     * Private, so instances come only from getInstance. The connection is created and started
     * before the constructor returns.
     */
    private WebAgent(Context ctx) {
        super(ctx);
        getConnection();
    }

    /**
     * Stores one call's attach data together with the customer detail, agent name and campaign
     * values passed alongside it. It links the bean to earlier calls that share its group id and
     * may broadcast that attributes arrived. It is static, so no agent instance is needed.
     */
    public static void handleCallAttribute(JSONObject callAttachData, JSONObject customerDetail, String agentName,
            String campTargetId, String campTargetName, String campTargetInfo1,
            String campTargetInfo2, String campTargetInfo3) throws JSONException {
        // Uses the same lock as getInstance, so attach data for two calls is never merged at the
        // same time, and creating the singleton waits for this block to finish.
        synchronized (WebAgent.lock) {
            // The group id is read from the CANCEL_CALL_ID key. Calls that share this value are
            // linked to each other below.
            String groupId = callAttachData.optString(KEY_CENCEL_CALL_ID, null);
            // Logged before the SIP call id check, so even dropped attach data leaves a trace of
            // its group id.
            Log.i("CallAttribute", "callAttachData has groupId =>" + groupId);
            // Without a SIP call id there is no key to store under, so nothing is stored, linked
            // or broadcast.
            if (!callAttachData.has(KEY_SIP_CALL_ID)) {
                return;
            }
            String sipCallId = callAttachData.getString(KEY_SIP_CALL_ID);
            Log.i("CallAttribute", "callAttachData sipCallId:" + sipCallId + " new attach bean for this sipCallId...");
            // CALL_ID is required. getString throws JSONException when it is missing, and that
            // happens before anything is stored.
            String callId = callAttachData.getString(KEY_CALL_ID);
            // A new bean is built on every call. A SIP call id that arrives again therefore
            // replaces the stored bean in the map, and the links the old bean collected are lost
            // with it.
            AttachDataBean thisBean = new AttachDataBean();
            thisBean.setAttachData(callAttachData);
            thisBean.setCustomerDetail(customerDetail);
            thisBean.setAgentName(agentName);
            thisBean.setCampReqId(campTargetId);
            thisBean.setCampReqName(campTargetName);
            thisBean.setCampReqInfo1(campTargetInfo1);
            thisBean.setCampReqInfo2(campTargetInfo2);
            thisBean.setCampReqInfo3(campTargetInfo3);
            thisBean.setGroupId(groupId);
            // Each bean starts with its own empty set. Later calls in the same group add their
            // call ids to it through the linking loop.
            thisBean.setCallGroupSet(new HashSet<String>());
            if (StringUtils.isNotBlank(groupId)) {
                Log.i("CallAttribute", "callAttachDataMap.values():" + callAttachDataMap.values().size());
                // This runs before thisBean is put in the map, so a bean is never linked to
                // itself. Only beans still held in the map, at most 10, can be linked.
                for (AttachDataBean otherBean : callAttachDataMap.values()) {
                    Log.i("CallAttribute", "found other bean groupId:" + otherBean.getGroupId());
                    // A null group id on a stored bean never matches. The comparison is exact and
                    // case-sensitive, so "ab" and "AB" are different groups.
                    if (otherBean.getGroupId() != null && otherBean.getGroupId().equals(groupId)) {
                        String otherCallId = otherBean.getCallId();
                        Log.i("CallAttribute", "found other bean with same groupId:" + groupId + " otherCallId:" + otherCallId);
                        // Linking goes both ways: each bean's call group set gets the other's call
                        // id. For example, beans A and B with the same group id end up with {B}
                        // and {A}.
                        thisBean.getCallGroupSet().add(otherCallId);
                        otherBean.getCallGroupSet().add(callId);
                        Log.i("CallAttribute", "thisBean callIdSet:" + thisBean.getCallIdSet());
                        Log.i("CallAttribute", "otherBean callIdSet:" + otherBean.getCallIdSet());
                    }
                }
            } else {
                Log.e("CallAttribute", "groupId is null.");
            }
            // The map and the eviction queue are changed together under one lock, so every queued
            // id matches a map entry until it is evicted.
            synchronized (callAttachDataMap) {
                // put replaces any bean already stored under the same SIP call id.
                callAttachDataMap.put(sipCallId, thisBean);
                mQueue.add(sipCallId);
                // keep only the 10 latest sipCallIds in the map
                while (mQueue.size() > 10) {
                    // Eviction follows insertion order. When an 11th sipCallId is added, the first
                    // one added is polled and its bean is removed.
                    String sipCallIdInQueue = mQueue.poll();
                    callAttachDataMap.remove(sipCallIdInQueue);
                }
            }
            Log.i("CallAttribute", "callAttachDataMap.values():" + callAttachDataMap.values().size());

            // Decides whether this bean is announced. lastAttachData changes only when a broadcast
            // is sent.
            if (StringUtils.isNotBlank(groupId)) {
                // routing call
                if (callAttachData.has(KEY_CHANNEL_NAME)) {
                    String channelName = callAttachData.getString(KEY_CHANNEL_NAME);
                    // This method is static, so it reads the SIP user name through
                    // UCChatClient.context rather than an instance context.
                    String loginSip = PreferencesUtil.getSipUserName(UCChatClient.context);
                    Log.i("CallAttribute", "channelName:" + channelName + " vs " + loginSip);
                    // Substring match. A grouped call with a channel name is announced only on the
                    // client whose SIP user name appears in that name, and other clients store the
                    // bean silently.
                    if (StringUtils.isNotBlank(channelName) && channelName.contains(loginSip)) {
                        BroadcastUtil.sendAgentAttributedReceivedEvent(UCChatClient.context, sipCallId);
                        lastAttachData = thisBean;
                    }
                } else {
                    // not contains KEY_CHANNEL_NAME
                    BroadcastUtil.sendAgentAttributedReceivedEventWithEventSipCallId(UCChatClient.context, sipCallId);
                    lastAttachData = thisBean;
                }
            } else {
                // no group id
                BroadcastUtil.sendAgentAttributedReceivedEvent(UCChatClient.context, sipCallId);
                lastAttachData = thisBean;
            }
        }
    }

    /**
     * Clears the map, queue and last bean without taking either lock that handleCallAttribute
     * uses.
     */
    public static void handleCallAttributeCleanup() {
        Log.e("CallAttribute", "handleCallAttributeCleanup ...");
        // Clearing the map and the queue in two separate steps, outside their locks, means a
        // handleCallAttribute running at the same time can leave an entry in one and not the
        // other.
        callAttachDataMap.clear();
        mQueue.clear();
        // Once this is null, getCurrentCallAttrbuteForClicked returns null while no call is
        // active.
        lastAttachData = null;
    }

    /**
     * Only logs. Attach data for the call stays until it is evicted or handleCallAttributeCleanup
     * runs.
     */
    public static void handleCallHangup(String sipCallId) {
        Log.e("CallAttribute", "handleCallHangup ..." + sipCallId);
    }

    /**
     * During a call, looks up the current line's bean, which is null if it was never received or
     * has been evicted. When idle, returns the last announced bean, which stays set after the call
     * ends until cleanup.
     */
    public static AttachDataBean getCurrentCallAttrbuteForClicked() {
        AttachDataBean callData = null;
        // Uses the phone agent's idle flag to choose between a live lookup and the last announced
        // bean.
        if (PhoneAgent.getInstance().isCallIdle() == false) {
            // When the phone is not idle but there is no current line, or the line's SIP call id
            // is blank, the result is null rather than the last bean.
            CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
            if (callLine != null && StringUtils.isNotBlank(callLine.getSipCallId())) {
                callData = callAttachDataMap.get(callLine.getSipCallId());
            }
        } else {
            // While idle, this can be a bean for a call that has already ended. It stays until
            // cleanup, or until another announced call replaces it.
            callData = lastAttachData;
        }
        return callData;
    }

    /**
     * An explicit sipCallId wins even when no call is active. Otherwise the current line's bean is
     * returned only if eventSipCallId is null or names that same line.
     */
    public static AttachDataBean forceCallAttrbute(String sipCallId, String eventSipCallId) {
        if (StringUtils.isNotBlank(sipCallId)) {
            // A missing or already evicted id gives null. No fallback to the current line is
            // tried.
            return callAttachDataMap.get(sipCallId);
        } else {
            if (PhoneAgent.getInstance().isCallIdle() == false) {
                CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
                if (callLine != null && StringUtils.isNotBlank(callLine.getSipCallId())) {
                    // A null event id matches any current line.
                    if (eventSipCallId == null) {
                        return callAttachDataMap.get(callLine.getSipCallId());
                    }
                    // A non-null event id that names a different line falls through to null, even
                    // though a bean for the current line may be stored.
                    if (eventSipCallId.equals(callLine.getSipCallId())) {
                        return callAttachDataMap.get(callLine.getSipCallId());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Every state change resets the timer that getAgentStateDuration measures from.
     */
    public static void setAgentState(AgentStatusType state) {
        // No equality check is made, so setting the same state again still restarts the duration.
        agentState = state;
        lastAgentStateTime = System.currentTimeMillis();
    }

    public static AgentStatusType getAgentState() {
        return agentState;
    }

    /**
     * Elapsed time since the last setAgentState call, formatted by CommonUtil.
     */
    public static String getAgentStateDuration() {
        // The difference is taken in milliseconds. A state set 65000 ms ago passes 65000 to the
        // formatter.
        return CommonUtil.getDurationMilliSeconds(System.currentTimeMillis() - lastAgentStateTime);
    }

    /**
     * Double-checked creation. instance is volatile, so a second thread never sees a half-built
     * agent.
     */
    public static WebAgent getInstance() {
        // The first, unlocked check keeps the common path free of locking once the agent exists.
        if (instance == null) {
            synchronized (WebAgent.lock) {
                if (instance == null) {
                    Log.w(WebAgent.class.getSimpleName(), "WebAgent service instance is null, recreate now !");
                    // Uses the application-wide UCChatClient.context, which must already be set
                    // when the first call arrives.
                    WebAgent.instance = new WebAgent(UCChatClient.context);
                }
            }
        }
        return instance;
    }

    /**
     * Not synchronized. The next getInstance call builds a new agent with a new connection.
     */
    public static void stopInstance() {
        if (instance != null) {
            // Teardown runs before the field is cleared. Until then, another thread's getInstance
            // can still return the instance being destroyed.
            instance.onAgentDestroy();
            instance = null;
        }
    }

    /**
     * Called from the constructor, so the connection is created and started eagerly. Because it
     * rebuilds a missing connection, a send after onAgentDestroy starts a new one on the old
     * instance.
     */
    private WebConnectionImpl getConnection() {
        if (connectionCurrent == null) {
            // Locks on this instance, which is a different monitor from the class-level lock used
            // by getInstance.
            synchronized (this) {
                if (connectionCurrent == null) {
                    // The listener built from this agent's context is the callback handed to the
                    // new connection.
                    WebConnectionListener callback = new WebConnectionListener(context);
                    connectionCurrent = new WebConnectionImpl(callback);
                    // onStart runs once for each created connection. Opening the link is a
                    // separate call made through connect.
                    connectionCurrent.onStart();
                }
            }
        }
        return connectionCurrent;
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // Both factory overrides return null, so this agent provides no receiver or intent filter
        // of its own.
        return null;
    }

    @Override
    public IntentFilter createIntentFilter() {
        return null;
    }

    public void connect() {
        Log.i(getClass().getSimpleName(), "WebAgent connect ..........");
        // Goes through getConnection, so connecting after onAgentDestroy builds and starts a new
        // connection first.
        getConnection().connect();
    }

    /**
     * Stops SIP account polling first, so no getSipAccount request goes out on a connection that
     * is being torn down.
     */
    public void cleanConnection() {
        Log.i(getClass().getSimpleName(), "WebAgent cleanConnection ..........");
        stopSipRequestProcess();
        // The login flags are reset before the socket is cleaned. The contact history broadcast
        // inside cleanLoginFlag therefore already sees the agent as offline.
        cleanLoginFlag();
        getConnection().cleanConnection();
    }

    /**
     * The request type is recorded even when already logged in. The login request event is
     * broadcast only while isLogin is false.
     */
    public void login(int _loginRequestType) {
        Log.i(getClass().getSimpleName(), "WebAgent login .........." + _loginRequestType);
        // Stored before the isLogin check, so a skipped login still overwrites the previous
        // request type.
        WebAgent.mLoginRequestType = _loginRequestType;
        if (!isLogin) {
            // Only a broadcast is sent. The server login itself happens in whoever receives the
            // event, not in this class.
            BroadcastUtil.sendUcrmLoginRequestEvent(context);
        } else {
            Log.i(getClass().getSimpleName(), "WebAgent login: already login, skip!");
        }
    }

    /**
     * Gate shared by the server reply and the fallback timer in logout, so logoutResultOK does its
     * cleanup only once.
     */
    private boolean waitForLogoutResponse = false;
    /**
     * Phone service, the chat send queue and SIP info are cleared at once. The server-side steps
     * run 600 ms later on checkLocalTimer's thread.
     */
    public void logout(final int reason, final boolean cleanFlagRequired) {
        Log.i(getClass().getSimpleName(), "WebAgent logout ............ ");
        BroadcastUtil.sendStopPhoneServiceRequestEvent(context, "logout");
        // Pending chat tasks are dropped here. notifyOnClose only suspends the same queue.
        ChatMsgQueueController.getInstance(context).cleanAllTask();
        // SIP phone info is cleared right away, before the delayed server-side logout.
        PreferencesUtil.cleanSipPhoneInfo(context);
        checkLocalTimer.schedule(new UCTimerTask() {
            @Override
            public void doRun() {
                // An agent logout is sent only for an agent with auto-logout on who is logged in
                // on at least one media type.
                if (PreferencesUtil.isAutoLogout() && PreferencesUtil.isAgent() && agentLoginMediaTypes != null && agentLoginMediaTypes.size() != 0) {
                    // agent.logout goes through sendAction before the session logout below, while
                    // the connection is still up.
                    agentLogout();
                }
                // Reason and flag go through preferences because logoutResultOK reads them there,
                // whether it is reached from the server reply or from the fallback.
                PreferencesUtil.putInt(context, "LOGOUTREASON", reason);
                PreferencesUtil.putBoolean(context, "LOGOUTCLEANFLAG", cleanFlagRequired);
                // The field is read directly rather than through getConnection, so a connection
                // that has been destroyed is not rebuilt just to log out.
                if (connectionCurrent != null && connectionCurrent.isConnected()) {
                    waitForLogoutResponse = true;
                    Log.i(getClass().getSimpleName(), "WebAgent do logout");
                    connectionCurrent.logout();
                    // If no logout reply arrives within 2000 ms, cleanup runs anyway. Whichever
                    // comes second returns early on the flag.
                    checkLocalTimer.schedule(new UCTimerTask() {
                        @Override
                        public void doRun() {
                            logoutResultOK(null);
                        }
                    }, 2000);
                } else {
                    // With no live connection there is no reply to wait for, so cleanup runs at
                    // once. The flag is set first so the gate lets it through.
                    waitForLogoutResponse = true;
                    logoutResultOK(null);
                }
            }
        }, 600);
    }

    /**
     * Synchronized, and it does nothing unless logout armed waitForLogoutResponse. Calls with no
     * pending logout are ignored.
     */
    public synchronized void logoutResultOK(final String result) {
        if (!waitForLogoutResponse) {
            return;
        }
        // Cleared first. A second caller that was waiting on the monitor then hits the gate and
        // returns.
        waitForLogoutResponse = false;
        agentLoginMediaTypes.clear();
        queueStatusMap.clear();
        // 登出要清除 CheckTime 的儲存
        PreferencesUtil.setUCRMCheckTime(context, -1L);
        // Runs before cleanLoginFlag, so task termination comes before the contact history
        // broadcast in that method.
        TaskController.getInstance().cleanupAndTerminate();
        cleanLoginFlag();
        // Session id, login device list and device info are emptied together. notifyOnClose clears
        // the same two device keys.
        PreferencesUtil.putString(context, "LOGIN_SESSION_ID", "");
        PreferencesUtil.putString(context, "LOGIN_DEVICES", "");
        PreferencesUtil.putString(context, "DEVICE_INFO", "");
        // Defaults are -1 and true when logout never stored values. Both are reset right after, so
        // a later call cannot reuse a stale reason.
        int reason = PreferencesUtil.getInt(context, "LOGOUTREASON", -1);
        boolean cleanFlagRequired = PreferencesUtil.getBoolean(context, "LOGOUTCLEANFLAG", true);
        PreferencesUtil.putInt(context, "LOGOUTREASON", -1);
        PreferencesUtil.putBoolean(context, "LOGOUTCLEANFLAG", true);
        // Remember-me login is cancelled only when the caller asked for the clean.
        if (cleanFlagRequired) {
            PreferencesUtil.cancelRemainLoggedIn(context);
        }
        // Only a live connection is cleaned. With no connection, or a closed one, nothing is done
        // to it.
        if (connectionCurrent != null && connectionCurrent.isConnected()) {
            connectionCurrent.cleanConnection();
        }
        // For reasons 4001 and 4002 cleanup still runs, but no logout event is broadcast.
        if (reason != 4002 && reason != 4001) {
            // When reached from either logout path in this class, result is null.
            BroadcastUtil.sendLogoutEvent(context, reason, cleanFlagRequired, result);
        }
    }

    /**
     * Only records the message, clears the session id and broadcasts. The connection, SIP polling
     * and remember-me login are left as they are.
     */
    public void notifyLoginFailedOnly(String returnInfo, int reason) {
        logingFailMsg = returnInfo;
        // The session id is emptied even when remember-me login is on. notifyOnClose keeps it in
        // that case.
        PreferencesUtil.putString(context, "LOGIN_SESSION_ID", "");
        BroadcastUtil.sendLoginFailedEvent(context, reason, returnInfo);
    }

    /**
     * Full failure path: also stops the phone service and SIP polling, cancels remember-me login
     * and tears the connection down.
     */
    public void loginFailed(String returnInfo, String place, int reason) {
        BroadcastUtil.sendStopPhoneServiceRequestEvent(context, "loginFailed");
        logingFailMsg = returnInfo;
        PreferencesUtil.cancelRemainLoggedIn(context);
        // Stopped before cleanConnection. cleanConnection also calls stopSipRequestProcess on its
        // own way through.
        stopSipRequestProcess();
        // Besides cleaning the socket, cleanConnection resets the login flags through
        // cleanLoginFlag.
        cleanConnection();
        PreferencesUtil.putString(context, "LOGIN_SESSION_ID", "");
        // Broadcast last, after the connection is torn down and the session id emptied, so
        // receivers see the final state.
        BroadcastUtil.sendLoginFailedEvent(context, reason, returnInfo);
    }

    /**
     * Sets agentState directly instead of calling setAgentState, so lastAgentStateTime keeps its
     * previous value.
     */
    public void cleanLoginFlag() {
        Log.i(getClass().getSimpleName(), "WebAgent cleanLoginFlag ...");
        isLogin = false;
        isSyncData = false;
        agentState = AgentStatusType.OFFLINE;
        // Both phone status caches are emptied. queryPhoneEmpStatusList and
        // queryPhoneLocStatusList ask the server for these lists again.
        ContactManager.clearPhoneEmpStatusCache();
        ContactManager.clearPhoneLocStatusCache();
        // Announced even when the flags were already clear. Every call here sends one contact
        // history change event.
        BroadcastUtil.sendContactHistoryChangedEvent(context);
    }

    /**
     * Empty: opening the socket changes no flag or preference in this class.
     */
    public void notifyOnOpen() {
    }

    /**
     * The chat queue is suspended rather than cleared, so pending messages stay queued across a
     * disconnect.
     */
    public void notifyOnClose(final int code, final String reason, boolean tryConnectFail) {
        // The same flag reset as logout, but done at once on close, with no timer.
        cleanLoginFlag();
        // Suspended, not cleaned. logout and loginFailed go further, and logout drops pending
        // tasks.
        ChatMsgQueueController.suspendInstance(true);
        stopSipRequestProcess();
        // The session id is kept when remember-me login is on, and cleared otherwise.
        if (!PreferencesUtil.isRemainLoggedIn(context)) {
            PreferencesUtil.putString(context, "LOGIN_SESSION_ID", "");
        }
        // Device list and device info are cleared whatever the remember-me setting.
        PreferencesUtil.putString(context, "LOGIN_DEVICES", "");
        PreferencesUtil.putString(context, "DEVICE_INFO", "");
        BroadcastUtil.sendWebDisconnectdEvent(context, code, reason);
        // The try-connect-failed event is sent only in addition to the normal disconnect event,
        // never in its place.
        if (tryConnectFail) {
            BroadcastUtil.sendWebTryConnectFailedEvent(context, code, reason);
        }
        // A connection-lost event and a contact history change follow every close, after the
        // disconnect events.
        BroadcastUtil.sendUcrmConnectionLostEvent(context);
        BroadcastUtil.sendContactHistoryChangedEvent(context);
    }

    @Override
    public void onAgentDestroy() {
        Log.i(getClass().getSimpleName(), "WebAgent onDestroy ......................... ");
        // BaseAgent's own teardown runs first, then the event controller is stopped and this
        // class's state is reset.
        super.onAgentDestroy();
        EventController.getInstance().terminate();
        cleanLoginFlag();
        stopSipRequestProcess();
        // Cancelling stops any pending logout step too. A logout fallback still waiting would then
        // never call logoutResultOK.
        checkLocalTimer.cancel();
        // Errors from destroying the connection are logged and swallowed. If onDestroy throws,
        // connectionCurrent is not set to null.
        try {
            if (connectionCurrent != null) {
                connectionCurrent.onDestroy();
                // Reached only when onDestroy returns normally. The field then reads null until
                // getConnection builds another.
                connectionCurrent = null;
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
        }
    }

    public void queryMeetMeList() {
        // Takes no parameters and asks for every static conference room.
        ActionObj action = new ActionObj("meetme.listAllStaticConferenceRoom");
        sendAction(action);
    }

    /**
     * Same effect as stopInstance.
     */
    public static void onDestroy() {
        if (instance != null) {
            instance.onAgentDestroy();
            instance = null;
        }
    }

    public void getOneMeetMe(long roomId) {
        Log.d(getClass().getSimpleName(), "WebAgent 查詢會議室====>");
        // Unlike the room actions below, no checkConfNo guard is applied, so a roomId of -1 is
        // sent as it is.
        ActionObj action = new ActionObj("meetme.getOneConferenceRoom");
        action.setValue("roomId", roomId);
        sendAction(action);
    }

    public void queryMeetMeListUser(long roomId) {
        // A roomId of -1 is logged by checkConfNo and nothing is sent.
        if (checkConfNo(roomId)) {
            ActionObj action = new ActionObj("meetme.listUserWs");
            action.setValue("roomId", roomId);
            sendAction(action);
        }
    }

    public void getAddressBookScope() {
        ActionObj action = new ActionObj("employee.getAddressBookScope");
        sendAction(action);
    }

    public void matchEmployeeByOutgoingPhoneNo(String token, long currentSiteId, String phoneNumber) {
        // Same three fields as the incoming variant. Only the server method name differs.
        ActionObj action = new ActionObj("employee.matchEmployeeByOutgoingPhoneNo");
        action.setValue("siteId", currentSiteId);
        action.setValue("phoneNumber", phoneNumber);
        action.setValue("token", token);
        sendAction(action);
    }

    public void matchEmployeeByIncomingPhoneNo(String token, long currentSiteId, String phoneNumber) {
        ActionObj action = new ActionObj("employee.matchEmployeeByIncomingPhoneNo");
        action.setValue("siteId", currentSiteId);
        action.setValue("phoneNumber", phoneNumber);
        action.setValue("token", token);
        sendAction(action);
    }

    public void addExtraAddressBookByJids(Set<String> empJidSet) {
        // A null or empty set returns before any action is built. Otherwise
        // CommonUtil.strSetToString turns the jids into one string value.
        if (empJidSet == null || empJidSet.size() == 0) {
            return;
        }
        ActionObj action = new ActionObj("employee.addExtraAddressBookByJids");
        action.setValue("jids", CommonUtil.strSetToString(empJidSet));
        sendAction(action);
    }

    public void removeExtraAddressBookByJids(Set<String> empJidSet) {
        // Same guard and encoding as addExtraAddressBookByJids, for the matching remove method.
        if (empJidSet == null || empJidSet.size() == 0) {
            return;
        }
        ActionObj action = new ActionObj("employee.removeExtraAddressBookByJids");
        action.setValue("jids", CommonUtil.strSetToString(empJidSet));
        sendAction(action);
    }

    public void queryEmployeeListByJids(Set<String> empJidSet) {
        // Same guard and jid encoding as the address book methods above.
        if (empJidSet == null || empJidSet.size() == 0) {
            return;
        }
        ActionObj action = new ActionObj("employee.getEmployeeByJids");
        action.setValue("jids", CommonUtil.strSetToString(empJidSet));
        sendAction(action);
    }

    /**
     * timeStamp -1 is always sent. The token is left out when null.
     */
    public void queryEmployeeListByIds(String token, Set<Long> empIdSet) {
        if (empIdSet == null || empIdSet.size() == 0) {
            return;
        }
        ActionObj action = new ActionObj("employee.getEmployeeListByIds");
        // The fixed timestamp of -1 here differs from refreshChatRoomMemberListByIds, which sends
        // the caller's timestamp.
        action.setValue("timeStamp", -1);
        if (token != null) {
            action.setValue("token", token);
        }
        action.setValue("ids", CommonUtil.longSetToString(empIdSet));
        sendAction(action);
    }

    public void queryEmployeeListByIds(Set<Long> empIdSet) {
        // The overload repeats this empty check, so this wrapper only fixes the token to null.
        if (empIdSet == null || empIdSet.size() == 0) {
            return;
        }
        queryEmployeeListByIds(null, empIdSet);
    }

    public void refreshChatRoomMemberListByIds(String roomJID, long timestamp, HashSet<Long> empIdSet) {
        if (empIdSet == null || empIdSet.size() == 0) {
            return;
        }
        // Same server method as queryEmployeeListByIds, but with the caller's timestamp and a
        // chatRoomJid, and no token.
        ActionObj action = new ActionObj("employee.getEmployeeListByIds");
        action.setValue("timeStamp", timestamp);
        action.setValue("chatRoomJid", roomJID);
        action.setValue("ids", CommonUtil.longSetToString(empIdSet));
        sendAction(action);
    }

    public void getAllDepartmentList() {
        ActionObj action = new ActionObj("employee.getAllDepartmentList");
        sendAction(action);
    }

    /**
     * Pages forward from startId, 100 per page, with no timestamp.
     */
    public void reloadDirtyEmployeeList(long empId) {
        Log.i(getClass().getSimpleName(), "queryEmployeeList startId:" + empId);
        ActionObj action = new ActionObj("employee.getEmployeeListByPage");
        // startId comes from the caller. getDirtyEmployeeList pages with lastEmpId and timeStamp
        // instead.
        action.setValue("startId", empId);
        action.setValue("pageSize", 100);
        sendAction(action);
    }

    /**
     * Pages by lastEmpId and timestamp, 100 per page.
     */
    public void getDirtyEmployeeListByPage(long timestamp, long lastEmpId) {
        Log.i(getClass().getSimpleName(), "queryEmployeeList timestamp:" + timestamp + ", lastEmpId:" + lastEmpId);
        ActionObj action = new ActionObj("employee.getEmployeeListByPage");
        action.setValue("lastEmpId", lastEmpId);
        action.setValue("timeStamp", timestamp);
        action.setValue("pageSize", 100);
        sendAction(action);
    }

    /**
     * Synchronized so two callers never read and write the same sequence value. The stored value
     * runs 1, 2 … 1001, then wraps to 0.
     */
    public synchronized void getEmpContactRecordsByPage() {
        // For example, a stored 5 becomes 6. A stored 1001 passes the check and becomes 0, so the
        // next call sends 1.
        int contactRequestSeq = PreferencesUtil.getInt(context, "SYNC_CONTACT_RECORD_SEQ", 0);
        if (contactRequestSeq > 1000) {
            contactRequestSeq = 0;
        } else {
            contactRequestSeq++;
        }
        // Stored before the request is sent, so the next call advances from this value even when
        // this send fails.
        PreferencesUtil.putInt(context, "SYNC_CONTACT_RECORD_SEQ", contactRequestSeq);
        getEmpContactRecordsByPageLocal(contactRequestSeq);
    }

    /**
     * daysCount goes only with the first query, when no contact log id is stored yet (-1). Later
     * queries page from the last id.
     */
    public void getEmpContactRecordsByPageLocal(int requestSeq) {
        final ActionObj action = new ActionObj("contactRecord.getEmpContactRecords");
        // -1 is the stored value that stands for no earlier query. Any other value pages from that
        // id.
        long lastContactLogId = PreferencesUtil.getLastContactLogId(context);
        if (lastContactLogId == -1L) {
            // first time query
            action.setValue("daysCount", PreferencesUtil.getSyncDaysCount(context));
        }
        action.setValue("requestSeq", requestSeq);
        action.setValue("lastContactLogId", lastContactLogId);
        // 300 is also the page size of both summary requests and getReaderTime.
        action.setValue("pageSize", 300);
        sendAction(action);
    }

    public void initEmpContactSummaryListByPage() {
        // Pages the summary list from the stored summary log id, and adds daysCount only on the
        // first query. Unlike the by-timestamp variant, no requestSeq is sent.
        final ActionObj action = new ActionObj("contactRecord.getEmpContactSummaryList");
        long lastContactSummaryLogId = PreferencesUtil.getLastContactSummaryLogId(context);
        if (lastContactSummaryLogId == -1L) {
            // first time query
            action.setValue("daysCount", PreferencesUtil.getSyncDaysCount(context));
        }
        action.setValue("lastContactLogId", lastContactSummaryLogId);
        action.setValue("pageSize", 300);
        sendAction(action);
    }

    /**
     * Same wrapping sequence as the contact records, kept under its own preference key.
     */
    public void getEmpContactSummaryListByTimestampAndPage() {
        // The wrap rule is the same as for contact records: 1001 wraps to 0, and anything lower is
        // incremented.
        int contactRequestSeq = PreferencesUtil.getInt(context, "SYNC_CONTACT_SUMMARY_SEQ", 0);
        if (contactRequestSeq > 1000) {
            contactRequestSeq = 0;
        } else {
            contactRequestSeq++;
        }
        PreferencesUtil.putInt(context, "SYNC_CONTACT_SUMMARY_SEQ", contactRequestSeq);
        // Read under its own preference key, separate from the summary log id used by
        // initEmpContactSummaryListByPage.
        long lastUpdateTime = PreferencesUtil.getTimeStamp(context, "LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP.TimeStamp");
        // The summary query always starts from log id -1 and uses only the stored update time.
        getEmpContactSummaryListByTimestampAndPageLocal(lastUpdateTime, -1L, contactRequestSeq);
    }

    public void getEmpContactSummaryListByTimestampAndPageLocal(long lastUpdateTime, long lastContactLogId, int requestSeq) {
        // All values are sent as given. The only caller in this class passes -1 for
        // lastContactLogId.
        final ActionObj action = new ActionObj("contactRecord.getEmpContactSummaryListByTimestamp");
        action.setValue("lastSummaryUpdateTime", lastUpdateTime);
        action.setValue("lastContactLogId", lastContactLogId);
        action.setValue("requestSeq", requestSeq);
        action.setValue("pageSize", 300);
        sendAction(action);
    }

    public void queryPhoneEmpStatusList() {
        // Employee phone status and location phone status come from two separate requests, each
        // without parameters.
        ActionObj action = new ActionObj("employee.getPhoneStatusWithType");
        sendAction(action);
    }

    public void queryPhoneLocStatusList() {
        ActionObj action = new ActionObj("employee.getLocationPhoneStatusWithType");
        sendAction(action);
    }

    public void queryDeletedJidList() {
        // The timestamp key is the server method name followed by .TimeStamp. Most timestamp-based
        // queries in this class follow that pattern.
        long lastUpdateTime = PreferencesUtil.getTimeStamp(context, "employee.getDeletedJidList.TimeStamp");
        final ActionObj action = new ActionObj("employee.getDeletedJidList");
        action.setValue("timeStamp", lastUpdateTime);
        sendAction(action);
    }

    public void queryLocation() {
        ActionObj action = new ActionObj("employee.getLocation");
        sendAction(action);
    }

    public void lock(long roomId) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 鎖定會議室:" + roomId);
        // This action and the room actions below share one pattern: checkConfNo rejects -1, then
        // one action carrying roomId is sent.
        if (checkConfNo(roomId)) {
            ActionObj action = new ActionObj("meetme.lock");
            action.setValue("roomId", roomId);
            sendAction(action);
        }
    }

    public void unLock(long roomId) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 取消鎖定會議室:" + roomId);
        if (checkConfNo(roomId)) {
            ActionObj action = new ActionObj("meetme.unLock");
            action.setValue("roomId", roomId);
            sendAction(action);
        }
    }

    public void muteAll(long roomId) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 全部靜音(會議人員):" + roomId);
        if (checkConfNo(roomId)) {
            ActionObj action = new ActionObj("meetme.muteAll");
            action.setValue("roomId", roomId);
            sendAction(action);
        }
    }

    public void unMuteAll(long roomId) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 取消全部靜音(會議人員):" + roomId);
        if (checkConfNo(roomId)) {
            ActionObj action = new ActionObj("meetme.unMuteAll");
            action.setValue("roomId", roomId);
            sendAction(action);
        }
    }

    public void kickAll(long roomId) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 結束會議室:" + roomId);
        if (checkConfNo(roomId)) {
            ActionObj action = new ActionObj("meetme.kickAll");
            action.setValue("roomId", roomId);
            sendAction(action);
        }
    }

    public void muteUser(long roomId, String userNo) {
        Log.d(getClass().getSimpleName(), "WebAgent muteUser() 靜音(會議人員):" + roomId + "-" + userNo);
        // Both checks must pass. An empty userNo still passes and is sent.
        if (checkConfNo(roomId) && checkUserNo(userNo)) {
            ActionObj action = new ActionObj("meetme.muteUser");
            action.setValue("roomId", roomId);
            action.setValue("userNo", userNo);
            sendAction(action);
        }
    }

    public void unMuteUser(long roomId, String userNo) {
        Log.d(getClass().getSimpleName(), "WebAgent unMuteUser() 取消靜音(會議人員):" + roomId + "-" + userNo);
        if (checkConfNo(roomId) && checkUserNo(userNo)) {
            ActionObj action = new ActionObj("meetme.unMuteUser");
            action.setValue("roomId", roomId);
            action.setValue("userNo", userNo);
            sendAction(action);
        }
    }

    public void kickUser(long roomId, String userNo, long empId) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 驅逐(會議人員):" + roomId + "-" + userNo + "-" + empId);
        if (checkConfNo(roomId) && checkUserNo(userNo)) {
            // This overload adds employeeId. The two-argument kickUser sends the same method
            // without it.
            ActionObj action = new ActionObj("meetme.kickUser");
            action.setValue("roomId", roomId);
            action.setValue("userNo", userNo);
            action.setValue("employeeId", empId);
            sendAction(action);
        }
    }

    public void kickUser(long roomId, String userNo) {
        Log.d(getClass().getSimpleName(), "WebAgent lock() 驅逐(會議人員):" + roomId + "-" + userNo);
        if (checkConfNo(roomId) && checkUserNo(userNo)) {
            ActionObj action = new ActionObj("meetme.kickUser");
            action.setValue("roomId", roomId);
            action.setValue("userNo", userNo);
            sendAction(action);
        }
    }

    public boolean isConnected() {
        // Reads the field directly. A missing connection reports false and is not created, unlike
        // in the send paths.
        if (connectionCurrent != null && connectionCurrent.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean isConnecting() {
        // The same direct read as isConnected, so no connection is built just to ask.
        if (connectionCurrent != null && connectionCurrent.isConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * -1 means the room id is unset. Any other value passes, including 0 and other negatives.
     */
    private boolean checkConfNo(long roomId) {
        if (roomId == -1L) {
            Log.e(getClass().getSimpleName(), "WebAgent 會議室編號參數 roomId 未設定");
            return false;
        }
        return true;
    }

    /**
     * Only null is rejected. An empty user number passes.
     */
    private boolean checkUserNo(String userNo) {
        if (userNo == null) {
            Log.d(getClass().getSimpleName(), "WebAgent 人員編號參數未設定");
            return false;
        }
        return true;
    }

    public void getAllSiteList() {
        ActionObj action = new ActionObj("employee.getAllSiteList");
        sendAction(action);
    }

    public void getAllOutboundPrefixList() {
        ActionObj action = new ActionObj("employee.getOutboundPrefixList");
        sendAction(action);
    }

    public void getMySiteList() {
        ActionObj action = new ActionObj("employee.getMySiteList");
        sendAction(action);
    }

    /**
     * Set elsewhere when an account arrives. The polling loop below stops on its next run once
     * this is true.
     */
    public static boolean haveSipAccountReady = false;
    /**
     * Requests sent since the last restart. It decides between 30 s and 60 s retry delays and goes
     * back to 0 on restart or once an account is ready.
     */
    public int sipAccountResultTryCount = 0;
    /**
     * A named Handler that runs the polling Runnable with delays. stopSipRequestProcess removes
     * pending runs from it.
     */
    private Handler sipAccountResultHandler = new Handler("WebAgentSipResultHandler");
    /**
     * Polls getSipAccount until an account is ready. It only reschedules after a request was
     * actually sent.
     */
    private Runnable sipAccountResultTimer = new Runnable() {
        @Override
        public void run() {
            // Every Throwable is caught and printed. The repost is inside this try, so an
            // exception before it ends the loop.
            try {
                // Without a phone call license the loop ends and is not rescheduled.
                if (!PreferencesUtil.hasPhoneCallLicense(context)) {
                    Log.e(getClass().getSimpleName(), "----- no get sip phone");
                    return;
                }
                if (haveSipAccountReady) {
                    Log.i(getClass().getSimpleName(), "haveSipAccountReady is " + haveSipAccountReady + ", no need to request sip info skip!");
                    sipAccountResultTryCount = 0;
                    // Removes any queued run and returns, so the loop ends on the first run after
                    // the flag is set.
                    stopSipRequestProcess();
                    return;
                }
                Log.i(WebAgent.class.getSimpleName(), "sipAccountResultTimer haveSipAccountReady is " + haveSipAccountReady + ", request now ...");
                WebConnectionImpl conn = getConnection();
                // Offline, no connection or not connected: returns without rescheduling, so
                // polling stops until startSipRequestProcess or getSipAccountOnRegFail runs again.
                if (!NetworkService.getInstance().isOnline() || conn == null || !conn.isConnected()) {
                    return;
                }
                // Site, SIP user name and device name are read again on every run, so preference
                // changes between tries take effect on the next request.
                long siteId = PreferencesUtil.getSipUsePbxSite(context);
                String orgDn = PreferencesUtil.getSipUserName(context);
                String deviceName = PreferencesUtil.getString(context, "DEVICENAME", "");
                // No PBX site chosen, so the loop ends here as well.
                if (siteId == -1L) {
                    Log.i(WebConnectionImpl.class.getSimpleName(), "getSipAccount but siteId is null");
                    return;
                }
                ActionObj action = new ActionObj("employee.getSipAccount");
                // siteId is sent as text, not as a number. deviceType is always the fixed text
                // desktop.
                action.setValue("siteId", String.valueOf(siteId));
                action.setValue("orgDn", orgDn);
                action.setValue("deviceInfo", deviceName);
                action.setValue("deviceType", "desktop");
                // Written to the connection directly rather than through sendAction, and the send
                // result is still ignored.
                conn.sendTextMessage(action.toJSONString());
                // The initial 10 s is always overwritten by one of the two branches below.
                long timeWait = 10 * 1000L;
                // Retry interval is 30 s for the first 50 tries (counts 0 to 49), then 60 s. That
                // is about 25 minutes of 30 s retries before slowing down.
                if (sipAccountResultTryCount < 50) {
                    timeWait = 30 * 1000L;
                } else {
                    timeWait = 60 * 1000L;
                }
                Log.i(WebAgent.class.getSimpleName(), "if no response from UCRM web socket, retry getSipAccount again after " + timeWait);
                // Reposting this same Runnable keeps exactly one chain going.
                // insternalStartSipRequestProcess removes it before starting a new one.
                sipAccountResultHandler.postDelayed(this, timeWait);
                sipAccountResultTryCount++;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
    /**
     * Only counts skipped room syncs for the log in getOneRoomSync.
     */
    int skipCount;

    /**
     * Removes the pending run only. A run already executing can still post the next one.
     */
    public void stopSipRequestProcess() {
        sipAccountResultHandler.removeCallbacks(sipAccountResultTimer);
    }

    public void startSipRequestProcess(String place) {
        Log.w(getClass().getSimpleName(), "startSipRequestProcess:" + place);
        // A plain start waits a fixed 1000 ms before the first run.
        insternalStartSipRequestProcess(place, 1000L);
    }

    /**
     * Restarting clears the ready flag and the try count, so the 30 s phase starts again.
     */
    public void insternalStartSipRequestProcess(String place, long timer) {
        Log.d(getClass().getSimpleName(), "startSipRequestProcess place:" + place + " " + timer);
        // Any pending run is removed first, so a restart never leaves two chains queued from this
        // path.
        stopSipRequestProcess();
        haveSipAccountReady = false;
        sipAccountResultTryCount = 0;
        // The first run happens after timer ms and decides on its own whether to keep polling.
        sipAccountResultHandler.postDelayed(sipAccountResultTimer, timer);
    }

    /**
     * Backoff by registration failures: under 5 gives 3 s, 5 to 9 gives 10 s, 10 to 99 gives 30 s,
     * 100 or more gives 120 s. For example, 12 failures start polling after 30 s.
     */
    public void getSipAccountOnRegFail(int registrationFailureCount, String place) {
        Log.i(getClass().getSimpleName(), "getSipAccountOnRegFail .... failed count is " + registrationFailureCount);
        // Starts at 3 s and is then overwritten by exactly one branch. For example, 4 failures
        // give 3 s, 7 give 10 s and 150 give 120 s.
        long timer = 3 * 1000L;
        if (registrationFailureCount < 5) {
            timer = 3 * 1000L;
        } else if (registrationFailureCount < 10) {
            timer = 10 * 1000L;
        } else if (registrationFailureCount < 30) {
            timer = 30 * 1000L;
        } else if (registrationFailureCount < 100) {
            timer = 30 * 1000L;
        } else {
            timer = 120 * 1000L;
        }
        insternalStartSipRequestProcess(place, timer);
    }

    public void callEmployee(String calleeEmpId) {
        Log.d(getClass().getSimpleName(), "==============callEmployee");
        // The caller device is the stored SIP user name, and the caller's own site is the stored
        // PBX site, sent as text.
        String loginSip = PreferencesUtil.getSipUserName(context);
        long siteId = PreferencesUtil.getSipUsePbxSite(context);
        ActionObj action = new ActionObj("employee.makeCall");
        action.setValue("callerDeviceIds", loginSip);
        action.setValue("mySiteId", String.valueOf(siteId));
        // The callee is named by employee id under the calleeEmplopyeeId key, with no destination
        // site or number.
        action.setValue("calleeEmplopyeeId", calleeEmpId);
        sendAction(action);
    }

    public void makeCall(String destSiteId, String destNumber) {
        // Same caller fields as callEmployee, but the target is an explicit destination site and
        // number.
        Log.d(getClass().getSimpleName(), "==============callExt");
        String loginSip = PreferencesUtil.getSipUserName(context);
        long siteId = PreferencesUtil.getSipUsePbxSite(context);
        ActionObj action = new ActionObj("employee.makeCall");
        action.setValue("callerDeviceIds", loginSip);
        action.setValue("mySiteId", String.valueOf(siteId));
        action.setValue("destSiteId", destSiteId);
        action.setValue("destNumber", destNumber);
        sendAction(action);
    }

    /**
     * Device ids are sent comma-joined. String.join throws on a null list.
     */
    public void makeCallUsingHardhone(long destSiteId, String destNumber, long mySiteId, List<String> deviceIdList) {
        Log.d(getClass().getSimpleName(), "==============callExt");
        ActionObj action = new ActionObj("employee.makeCall");
        action.setValue("callerDeviceIds", String.join(",", deviceIdList));
        action.setValue("mySiteId", String.valueOf(mySiteId));
        // Unlike makeCall, both site ids arrive as longs and are turned into text here.
        action.setValue("destSiteId", String.valueOf(destSiteId));
        action.setValue("destNumber", destNumber);
        sendAction(action);
    }

    /**
     * The call reference comes from the static refCallId, not from a parameter.
     */
    public void hangupCall(long mySiteId) {
        ActionObj action = new ActionObj("employee.hangupCall");
        // A null refCallId is passed to the action unchanged.
        action.setValue("callRefId", refCallId);
        action.setValue("mySiteId", String.valueOf(mySiteId));
        sendAction(action);
    }

    public void joinConference(String callerDeviceIds, String role, long siteId, String chatRoomId, String name, boolean isAutoAnswer) {
        Log.d(getClass().getSimpleName(), "==============joinConference 電話功能 ... 打電話加入一個電話會議meetme, 系統會先call回來再call去會議室 ....");
        ActionObj action = new ActionObj("conferenceRoom.joinConference");
        action.setValue("callerDeviceIds", callerDeviceIds);
        action.setValue("role", role);
        action.setValue("siteId", String.valueOf(siteId));
        action.setValue("chatRoomId", chatRoomId);
        action.setValue("name", name);
        // The boolean goes out as the text Y or N, and siteId as text.
        action.setValue("isAutoAnswer", isAutoAnswer ? "Y" : "N");
        sendAction(action);
    }

    public void findDyncConfRoom(long siteId, String chatRoomId, String name) {
        // Site, chat room id and name are sent without a prior check. The room is identified by
        // these three values together.
        ActionObj action = new ActionObj("conferenceRoom.findDynamicConfRoom");
        action.setValue("siteId", String.valueOf(siteId));
        action.setValue("chatRoomId", chatRoomId);
        action.setValue("name", name);
        sendAction(action);
    }

    public void joinChatRoom(String chatRoomId) {
        Log.d(getClass().getSimpleName(), "==============joinChatRoom");
        ActionObj action = new ActionObj("conferenceRoom.joinChatRoom");
        // Only the chat room id is sent, with no site or device fields.
        action.setValue("chatRoomId", chatRoomId);
        sendAction(action);
    }

    public void changePersonalPhoto(String employeeAccount, String photoStr) {
        ActionObj action = new ActionObj("employee.changePersonalPhoto");
        action.setValue("employeeAccount", employeeAccount);
        action.setValue("photoString", photoStr);
        // changeExternalContactPhoto sends the same paraNoReturn value of 1 with its photo string.
        action.setValue("paraNoReturn", 1);
        sendAction(action);
    }

    public void deletePersonalRecord(String id) {
        // The id is passed through as a string. deleteVoiceMessage below has the same shape for a
        // different server method.
        ActionObj action = new ActionObj("record.deletePersonalRecord");
        action.setValue("id", id);
        sendAction(action);
    }

    public void deleteVoiceMessage(String id) {
        ActionObj action = new ActionObj("record.deleteVoiceMessage");
        action.setValue("id", id);
        sendAction(action);
    }

    public void listVoiceAndRecord() {
        // The preference key matches the server method name, spelling included, followed by
        // .TimeStamp.
        long timestamp = PreferencesUtil.getTimeStamp(context, "record.listVoiceMessageAndPersonalReocrd.TimeStamp");
        ActionObj action = new ActionObj("record.listVoiceMessageAndPersonalReocrd");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void listDeletedVoiceAndRecord() {
        // Deleted voice messages and records are fetched from their own timestamp, separate from
        // the list above.
        long timestamp = PreferencesUtil.getTimeStamp(context, "record.getDeletedVMAndPRList.TimeStamp");
        ActionObj action = new ActionObj("record.getDeletedVMAndPRList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    /**
     * A blank password sends the action without a password key.
     */
    public void changePassword(String password) {
        ActionObj action = new ActionObj("employee.updatePassword");
        if (TextUtils.isNotBlank(password)) {
            // The password is trimmed before it is sent. Only blank input leaves the key out.
            action.setValue("password", password.trim());
        }
        sendAction(action);
    }

    /**
     * A null room id or blank name leaves that key out, but the action is still sent.
     */
    public void changeConferenceRoomName(Long roomId, String conferenceRoomName) {
        ActionObj action = new ActionObj("conferenceRoom.modifyConferenceRoomName");
        if (roomId != null) {
            // The boxed id is unboxed only after the null check, so a null never throws here.
            action.setValue("roomId", roomId.longValue());
        }
        if (TextUtils.isNotBlank(conferenceRoomName)) {
            action.setValue("name", conferenceRoomName.trim());
        }
        sendAction(action);
    }

    public void leaveConference(Long roomId) {
        ActionObj action = new ActionObj("conferenceRoom.leaveConference");
        // A null roomId still sends the action, just with no room field.
        if (roomId != null) {
            action.setValue("roomId", roomId.longValue());
        }
        sendAction(action);
    }

    public void changeLocale(Locale locale) {
        ActionObj action = new ActionObj("system.changeLocale");
        // The two parts come from java.util.Locale. For example, Locale.TAIWAN sends zh and TW. A
        // null locale throws NullPointerException.
        action.setValue("localeLanguage", locale.getLanguage());
        action.setValue("localeCountry", locale.getCountry());
        sendAction(action);
    }

    public void getCompanyName() {
        ActionObj action = new ActionObj("employee.getCompanyName");
        sendAction(action);
    }

    public void verifyConferenceRoomPinCode(long roomId, String pinCode) {
        ActionObj action = new ActionObj("conferenceRoom.verifyConferenceRoomPinCode");
        // The PIN is sent as given. Any check of it happens on the server.
        action.setValue("pinCode", pinCode);
        action.setValue("roomId", roomId);
        sendAction(action);
    }

    public void getConferenceRoomMemberList(long roomId) {
        ActionObj action = new ActionObj("conferenceRoom.getMemberList");
        action.setValue("roomId", roomId);
        sendAction(action);
    }

    /**
     * If phones is not a valid JSON array, the phones key is left out and the action is still
     * sent.
     */
    public void updatePersonalPhones(String phones) {
        ActionObj action = new ActionObj("employee.updatePersonalPhonesNew");
        try {
            // The text must parse as a JSON array. A JSON object or plain text leaves phones out
            // of the action.
            action.setValue("phones", new JSONArray(phones));
        } catch (JSONException e) {
            Log.e(WebConnectionImpl.class.getSimpleName(), "updatePersonalPhones ", e);
        }
        sendAction(action);
    }

    public void updatePersonalGender(int gender) {
        ActionObj action = new ActionObj("employee.updatePersonalGender");
        // The int is sent as given. No range is checked here.
        action.setValue("gender", gender);
        sendAction(action);
    }

    public void updatePersonalBirthday(String birthday) {
        ActionObj action = new ActionObj("employee.updatePersonalBirthday");
        action.setValue("birthday", birthday);
        sendAction(action);
    }

    public void updatePersonalBirthdayHideType(int type) {
        ActionObj action = new ActionObj("employee.updatePersonalBirthdayHideType");
        // The hide type is sent as given. This class names no values for it.
        action.setValue("birthdayHideType", type);
        sendAction(action);
    }

    public void getDeviceInfo() {
        ActionObj action = new ActionObj("employee.getDeviceInfosAllSite");
        sendAction(action);
    }

    public void updateDeviceInfo(String deviceinfo) {
        ActionObj action = new ActionObj("employee.updateDeviceInfosAllSite");
        try {
            // Same parse-or-omit rule as updatePersonalPhones, applied to the sites key. The log
            // tag and text are also shared with it.
            action.setValue("sites", new JSONArray(deviceinfo));
        } catch (JSONException e) {
            Log.e(WebConnectionImpl.class.getSimpleName(), "updatePersonalPhones ", e);
        }
        sendAction(action);
    }

    public void getRingSite() {
        ActionObj action = new ActionObj("employee.getRingSite");
        sendAction(action);
    }

    /**
     * Blank optional fields are left out. Blank phones become an empty array, and malformed phones
     * leave the key out.
     */
    public void addExternalContact(String name, String phones, String company, String organization, String title, String birthday, String email, String photoStr) {
        ActionObj action = new ActionObj("contact.addContactInfoNew");
        // The name is sent as given, neither trimmed nor checked for blank.
        action.setValue("name", name);
        JSONArray phoneNumber = null;
        try {
            if (TextUtils.isNotBlank(phones)) {
                // Trimmed before parsing, so leading or trailing spaces around the array text are
                // accepted.
                phoneNumber = new JSONArray(phones.trim());
            } else {
                phoneNumber = new JSONArray();
            }
            action.setValue("phones", phoneNumber);
        } catch (JSONException e) {
            Log.e(WebConnectionImpl.class.getSimpleName(), "ERROR: " + e.getLocalizedMessage(), e);
        }
        if (TextUtils.isNotBlank(company)) {
            action.setValue("company", company.trim());
        }
        if (TextUtils.isNotBlank(organization)) {
            action.setValue("organization", organization.trim());
        }
        if (TextUtils.isNotBlank(title)) {
            action.setValue("title", title.trim());
        }
        if (TextUtils.isNotBlank(birthday)) {
            action.setValue("birthDayStr", birthday.trim());
        }
        if (TextUtils.isNotBlank(email)) {
            action.setValue("email", email.trim());
        }
        if (TextUtils.isNotBlank(photoStr)) {
            action.setValue("photoString", photoStr.trim());
        }
        sendAction(action);
    }

    /**
     * Unlike add, blank company, organization, title and email are sent as empty strings instead
     * of being left out. A blank name or birthday is left out.
     */
    public void modifyExternalContact(long id, String name, String phones, String company, String organization, String title, String birthday, String email) {
        ActionObj action = new ActionObj("contact.modifyContactInfoNew");
        // contactId is always sent and picks the contact to change.
        action.setValue("contactId", id);
        if (TextUtils.isNotBlank(name)) {
            action.setValue("name", name.trim());
        }
        JSONArray phoneNumber = null;
        try {
            if (TextUtils.isNotBlank(phones)) {
                phoneNumber = new JSONArray(phones.trim());
            } else {
                phoneNumber = new JSONArray();
            }
            action.setValue("phones", phoneNumber);
        } catch (JSONException e) {
            Log.e(WebConnectionImpl.class.getSimpleName(), "ERROR: " + e.getLocalizedMessage(), e);
        }
        if (TextUtils.isNotBlank(company)) {
            action.setValue("company", company.trim());
        } else {
            // Sending empty text, rather than leaving the key out, is how a company value is
            // cleared here.
            action.setValue("company", "");
        }
        if (TextUtils.isNotBlank(organization)) {
            action.setValue("organization", organization.trim());
        } else {
            action.setValue("organization", "");
        }
        if (TextUtils.isNotBlank(title)) {
            action.setValue("title", title.trim());
        } else {
            action.setValue("title", "");
        }
        if (TextUtils.isNotBlank(birthday)) {
            action.setValue("birthDayStr", birthday.trim());
        }
        if (TextUtils.isNotBlank(email)) {
            action.setValue("email", email.trim());
        } else {
            action.setValue("email", "");
        }
        sendAction(action);
    }

    public void queryExternalContactList() {
        // When the flag is set, nothing at all is sent.
        if (!noQueryExternalContactList) {
            long timestamp = PreferencesUtil.getTimeStamp(context, "contact.getMyContactList.TimeStamp");
            ActionObj action = new ActionObj("contact.getMyContactList");
            action.setValue("timeStamp", timestamp);
            sendAction(action);
        }
    }

    public void changeExternalContactPhoto(long contactId, String photoStr) {
        ActionObj action = new ActionObj("contact.changePersonalPhoto");
        // The contact is named by its numeric id, and paraNoReturn is 1 as in changePersonalPhoto.
        action.setValue("contactId", contactId);
        action.setValue("photoString", photoStr);
        action.setValue("paraNoReturn", 1);
        sendAction(action);
    }

    public void deleteExternalContact(String contactIds) {
        ActionObj action = new ActionObj("contact.deleteContactInfo");
        // contactIds is passed through as one string.
        action.setValue("contactIds", contactIds);
        sendAction(action);
    }

    /**
     * members is first set to the raw string and then replaced by the parsed array. If parsing
     * fails, the raw string is what gets sent.
     */
    public void addGroupInfo(String name, String members) {
        ActionObj action = new ActionObj("group.addGroupInfo");
        action.setValue("name", name);
        action.setValue("members", members);
        if (TextUtils.isNotBlank(members)) {
            try {
                action.setValue("members", new JSONArray(members.trim()));
            } catch (JSONException e) {
                Log.e(WebConnectionImpl.class.getSimpleName(), "ERROR: " + e.getLocalizedMessage(), e);
            }
        } else {
            // Blank members become an empty array and replace the raw value set above.
            action.setValue("members", new JSONArray());
        }
        sendAction(action);
    }

    /**
     * Blank members keep the raw value set just above, and parse failures do too.
     */
    public void modifyGroupInfo(long groupId, String name, String members) {
        ActionObj action = new ActionObj("group.modifyGroupInfo");
        action.setValue("groupId", groupId);
        action.setValue("name", name);
        action.setValue("members", members);
        if (TextUtils.isNotBlank(members)) {
            try {
                action.setValue("members", new JSONArray(members.trim()));
            } catch (JSONException e) {
                Log.e(WebConnectionImpl.class.getSimpleName(), "ERROR: " + e.getLocalizedMessage(), e);
            }
        }
        sendAction(action);
    }

    public void addContactToGroup(String groupName, List<String> ids, int type) {
        // This overload does not check the id, so a negative id from an unknown name is sent on.
        long groupId = ContactManager.getGroupIdByName(context, groupName);
        String members = ContactManager.getAddMembers(context, groupName, ids, type);
        modifyGroupInfo(groupId, groupName, members);
    }

    /**
     * An unknown group name (negative id) is logged and nothing is sent.
     */
    public void addContactToGroup(String groupName, String id, int type) {
        long groupId = ContactManager.getGroupIdByName(context, groupName);
        // Zero counts as a found group. Only negative ids stop the request.
        if (groupId >= 0) {
            String members = ContactManager.getAddMembers(context, groupName, id, type);
            modifyGroupInfo(groupId, groupName, members);
        } else {
            Log.e(getClass().getSimpleName(), "can't find group name:" + groupName);
        }
    }

    public void removeContactFromGroup(String groupName, String id, int type) {
        // Like the list overload of addContactToGroup, no id check is made before the update is
        // sent.
        long groupId = ContactManager.getGroupIdByName(context, groupName);
        String members = ContactManager.getRemoveMembers(context, groupName, id, type);
        modifyGroupInfo(groupId, groupName, members);
    }

    public void addFavorite(String id, int type) {
        // Favorites live in a group with this fixed name, so callers give only the member id and
        // type.
        addContactToGroup("My favorites", id, type);
    }

    public void removeFavorite(String id, int type) {
        removeContactFromGroup("My favorites", id, type);
    }

    public void addMychatRoom(String id) {
        // Chat rooms use a fixed group name and type 3, so callers give only the room id.
        addContactToGroup("My chat rooms", id, 3);
    }

    public void removeMyChatRoom(String id) {
        removeContactFromGroup("My chat rooms", id, 3);
    }

    public void deleteGroupByName(String groupName) {
        long groupId = ContactManager.getGroupIdByName(context, groupName);
        ActionObj action = new ActionObj("group.deleteGroupInfo");
        // The single id goes out as text under groupIds. An unknown name sends whatever id the
        // lookup returned.
        action.setValue("groupIds", String.valueOf(groupId));
        sendAction(action);
    }

    public void queryGroupList() {
        // This timestamp key carries an extra segment between the method name and .TimeStamp, so
        // it is separate from any key without it.
        long timestamp = PreferencesUtil.getTimeStamp(context, "group.getMyGroupList.20150921.TimeStamp");
        ActionObj action = new ActionObj("group.getMyGroupList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getVoiceConfig() {
        ActionObj action = new ActionObj("employee.getVoiceConfig");
        sendAction(action);
    }

    /**
     * Transfer type ids default to 0 and are always sent. Site ids of -1 and null numbers are left
     * out.
     */
    public void updateVoiceConfigNew(JSONObject data) {
        // Each transfer rule has a type, a site and a number. Here a missing type becomes 0, a
        // missing site -1 and a missing number null.
        int allType = data.optInt("allAutoTransferRuleTypeId", 0);
        long allSiteId = data.optLong("allAutoTransferRuleSiteId", -1L);
        String allPhone = data.optString("allAutoTransferRuleNumber", null);
        int busyType = data.optInt("busyAutoTransferRuleTypeId", 0);
        long busySiteId = data.optLong("busyAutoTransferRuleSiteId", -1L);
        String busyPhone = data.optString("busyAutoTransferRuleNumber", null);
        int noAnswerType = data.optInt("noAnswerAutoTransferRuleTypeId", 0);
        long noAnswerSiteId = data.optLong("noAnswerAutoTransferRuleSiteId", -1L);
        String noAnswerPhone = data.optString("noAnswerAutoTransferRuleNumber", null);
        // languageId is sent even when it is the -1 default.
        int languageId = data.optInt("languageId", -1);
        // Both flags default to false when absent and are always sent.
        boolean recemail = data.optBoolean("subscribeRecEmailFlag", false);
        boolean dndflag = data.optBoolean("dndFlag", false);
        String password = data.optString("voicePassword", null);
        // A blank or non-digit voice password is replaced with "1234" before sending.
        if (TextUtils.isBlank(password) || (!TextUtils.isDigitsOnly(password))) {
            // For example, an empty value or "12a4" is sent as 1234, and "5678" is sent unchanged.
            password = "1234";
        }
        ActionObj action = new ActionObj("employee.updateVoiceConfigNew");
        action.setValue("allAutoTransferRuleTypeId", allType);
        if (allSiteId != -1L) {
            action.setValue("allAutoTransferRuleSiteId", allSiteId);
        }
        if (allPhone != null) {
            action.setValue("allAutoTransferRuleNumber", allPhone);
        }
        action.setValue("busyAutoTransferRuleTypeId", busyType);
        if (busySiteId != -1L) {
            action.setValue("busyAutoTransferRuleSiteId", busySiteId);
        }
        if (busyPhone != null) {
            action.setValue("busyAutoTransferRuleNumber", busyPhone);
        }
        action.setValue("noAnswerAutoTransferRuleTypeId", noAnswerType);
        if (noAnswerSiteId != -1L) {
            action.setValue("noAnswerAutoTransferRuleSiteId", noAnswerSiteId);
        }
        if (noAnswerPhone != null) {
            action.setValue("noAnswerAutoTransferRuleNumber", noAnswerPhone);
        }
        action.setValue("languageId", languageId);
        action.setValue("subscribeRecEmailFlag", recemail);
        action.setValue("dndFlag", dndflag);
        action.setValue("voicePassword", password);
        sendAction(action);
    }

    public void getLanguageList() {
        ActionObj action = new ActionObj("system.getVoiceLanguageList");
        sendAction(action);
    }

    /**
     * The boolean is the result of sendTextMessage, not a server reply.
     */
    public boolean enableDND() {
        ActionObj action = new ActionObj("employee.setDNDFlagOn");
        // A false result means the text was not handed over to the connection. It says nothing
        // about the server.
        return sendActionResponse(action);
    }

    public boolean disableDND() {
        ActionObj action = new ActionObj("employee.setDNDFlagOff");
        // Same as enableDND: the boolean reports only the send.
        return sendActionResponse(action);
    }

    public void deleteDevice(long siteId, String deviceId) {
        ActionObj action = new ActionObj("employee.deleteDevice");
        // Both device id and site are required to name the device. siteId is sent as a number.
        action.setValue("deviceId", deviceId);
        action.setValue("siteId", siteId);
        sendAction(action);
    }

    public String getLogingFailMsg() {
        return logingFailMsg;
    }

    public void getCustomerInfo(String customerAccount) {
        ActionObj action = new ActionObj("customer.getCustomerInfo");
        // The account string is sent unchanged. Replies are handled outside this class.
        action.setValue("customerAccount", customerAccount);
        sendAction(action);
    }

    /**
     * Nothing is sent when there are no customer ids stored locally.
     */
    public void getCustomerInfoList() {
        Set<Long> customerIds = UCDBCustomer.getCustomerIds(context);
        if (customerIds == null || customerIds.size() == 0) {
            return;
        }
        // Read only after the id check, so an empty local table costs no preference read.
        long timestamp = PreferencesUtil.getTimeStamp(context, "customer.getCustomerList.TimeStamp");
        ActionObj action = new ActionObj("customer.getCustomerInfoList");
        action.setValue("timeStamp", timestamp);
        action.setValue("customerIds", CommonUtil.longSetToString(customerIds));
        sendAction(action);
    }

    public void updateCustomerLevel(String customerAccount, int level) {
        ActionObj action = new ActionObj("customer.updateCustomerLevel");
        action.setValue("customerAccount", customerAccount);
        // The level is sent as given. No range is checked here.
        action.setValue("level", level);
        sendAction(action);
    }

    public void getCustomerHistoryLog(String customerAccount, String sessionId) {
        ActionObj action = new ActionObj("customer.getCustomerHistoryLog");
        action.setValue("customerAccount", customerAccount);
        // The session id is passed together with the account. Neither is checked for null.
        action.setValue("sessionId", sessionId);
        sendAction(action);
    }

    public void getCustomerServiceCategory() {
        ActionObj action = new ActionObj("customer.getServiceCategory");
        sendAction(action);
    }

    public void setCustomerServiceDone(String customerAccount, long categoryId, String comment) {
        final ActionObj action = new ActionObj("customer.serviceDone");
        // categoryId and comment are sent as given. A null comment is passed to the action
        // unchanged.
        action.setValue("customerAccount", customerAccount);
        action.setValue("categoryId", categoryId);
        action.setValue("comment", comment);
        sendAction(action);
    }

    public void setCustomerManualTransfer(String customerAccount, long receiverId, long categoryId, String comment) {
        ActionObj action = new ActionObj("customer.manualTransfer");
        // Same fields as serviceDone plus the receiver id.
        action.setValue("customerAccount", customerAccount);
        action.setValue("receiverId", receiverId);
        action.setValue("categoryId", categoryId);
        action.setValue("comment", comment);
        sendAction(action);
    }

    /**
     * Skipped while no PBX site is stored (-1).
     */
    public void updateLoginSite() {
        long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
        if (mySiteId == -1L) {
            return;
        }
        ActionObj action = new ActionObj("employee.updateLoginSite");
        // The site goes out as text under loginSiteId.
        action.setValue("loginSiteId", String.valueOf(mySiteId));
        sendAction(action);
    }

    /**
     * Skipped while no SIP user name is stored.
     */
    public void updateLoginSip() {
        String sipAccount = PreferencesUtil.getSipUserName(context);
        if (TextUtils.isBlank(sipAccount)) {
            return;
        }
        ActionObj action = new ActionObj("employee.updateLoginSip");
        // The stored SIP user name is sent unchanged.
        action.setValue("loginSip", sipAccount);
        sendAction(action);
    }

    /**
     * Every value is stored as its toString text, so 25.03 is sent as "25.03". A null map gives
     * "{}".
     */
    private String convertPropToJsonStr(Map<String, Object> props) {
        JSONObject obj = new JSONObject();
        if (props != null) {
            for (String key : props.keySet()) {
                Object value = props.get(key);
                try {
                    // Values must be non-null. toString on null throws NullPointerException, which
                    // the JSONException catch does not handle.
                    obj.put(key, value.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj.toString();
    }

    public void sendDisplayedMessageNotification(String fromJID, String packetId) {
        ActionObj action = new ActionObj("chat.sendMsgDisplayedNotification");
        // Both values are sent unchanged. Nothing is recorded locally.
        action.setValue("fromJid", fromJID);
        action.setValue("packetId", packetId);
        sendAction(action);
    }

    public void removeRoomMembers(String roomJID, Collection<String> memberJIDs) {
        ActionObj action = new ActionObj("multiChat.removeRoomMembers");
        action.setValue("roomJid", roomJID);
        // Member JIDs are encoded by CommonUtil.getJSONArrayString into one string value, not a
        // nested array.
        action.setValue("memberJids", CommonUtil.getJSONArrayString(memberJIDs));
        sendAction(action);
    }

    public void inviteRoomParticipants(String roomJID, List<String> participantJIDs) {
        ActionObj action = new ActionObj("multiChat.inviteRoomParticipants");
        action.setValue("roomJid", roomJID);
        // Same encoding as removeRoomMembers, under participantJids.
        action.setValue("participantJids", CommonUtil.getJSONArrayString(participantJIDs));
        sendAction(action);
    }

    public void changeRoomSubject(String roomJID, String subject) {
        ActionObj action = new ActionObj("multiChat.changeRoomSubject");
        action.setValue("roomJid", roomJID);
        // The subject is sent as given, without trimming.
        action.setValue("subject", subject);
        sendAction(action);
    }

    public void exitRoom(String roomJID) {
        ActionObj action = new ActionObj("multiChat.exitRoom");
        // Only the room JID is sent. Local room data is not touched here.
        action.setValue("roomJid", roomJID);
        sendAction(action);
    }

    public String createChatRoom(String subject, List<String> participantJids) {
        Log.d(getClass().getSimpleName(), "createChatRoom subject:" + subject + ", participantJids:" + participantJids);
        // The request id comes from ChatRoomManager. It is returned after the send, so the caller
        // holds the same id that went out.
        String requestId = ChatRoomManager.getRequestId(context);
        ActionObj action = new ActionObj("multiChat.createChatRoom");
        action.setValue("requestId", requestId);
        action.setValue("subject", subject);
        action.setValue("participantJids", CommonUtil.getJSONArrayString(participantJids));
        sendAction(action);
        return requestId;
    }

    public void getChatEventBeginTime() {
        // Takes no parameters. The reply is handled outside this class.
        ActionObj action = new ActionObj("chat.getChatEventBeginTime");
        sendAction(action);
    }

    public void calculateOldestChatEventId(long daysAgo) {
        ActionObj action = new ActionObj("employee.calculateOldestChatEventId");
        // daysAgo is sent unchanged under days.
        action.setValue("days", daysAgo);
        sendAction(action);
    }

    /**
     * Lite mode pages 500 events at a time, full mode 20.
     */
    public void getOldChatEventByEventId(long lastChatEventId) {
        boolean liteReady = PreferencesUtil.isLiteEventLogEnabled(context);
        ActionObj action = new ActionObj(liteReady ? "chat.getOldChatEventLite" : "chat.getOldChatEvent");
        action.setValue("lastChatEventId", lastChatEventId);
        action.setValue("pageSize", liteReady ? 500 : 20);
        sendAction(action);
    }

    public void getOldChatEventDetailsByEventIds(Set<Long> chatEventIds) {
        // No empty or null check is made, unlike the employee id queries. The set goes straight to
        // longSetToString.
        ActionObj action = new ActionObj("chat.getChatEventList");
        action.setValue("ids", CommonUtil.longSetToString(chatEventIds));
        sendAction(action);
    }

    public void getRefChatEventDetailsByPacketId(String packetId) {
        ActionObj action = new ActionObj("chat.getRefChatEventList");
        // The packet id is sent unchanged, and no local lookup is made first.
        action.setValue("packetId", packetId);
        sendAction(action);
    }

    public void queryLoginDeviceList() {
        // Takes no parameters and lists the devices logged in to this account.
        ActionObj action = new ActionObj("employee.getLoginDeviceList");
        sendAction(action);
    }

    public void removeLoginDeviceById(String uniqueDeviceId) {
        ActionObj action = new ActionObj("employee.removeLoginDeviceList");
        HashSet<String> set = new HashSet<>();
        // The single id is wrapped in a one-element set, so the server still gets a list.
        set.add(uniqueDeviceId);
        action.setValue("deviceUniqueIdList", CommonUtil.getJSONArrayString(set));
        sendAction(action);
    }

    public void enableChatRoomNotice(String jid, boolean noPrompt) {
        // Enabling notices removes a filter and disabling adds one. noPromptResult is sent only
        // when true, and then as text.
        ActionObj action = new ActionObj("chat.removeChatRoomFilter");
        action.setValue("Jid", jid);
        if (noPrompt) {
            action.setValue("noPromptResult", "true");
        }
        sendAction(action);
    }

    public void disableChatRoomNotice(String jid) {
        ActionObj action = new ActionObj("chat.addChatRoomFilter");
        // Only the JID is sent, under the capitalised Jid key used by the remove call too.
        action.setValue("Jid", jid);
        sendAction(action);
    }

    public void getDisableChatRoomNoticeList() {
        // Takes no parameters and lists the rooms whose notices are filtered.
        ActionObj action = new ActionObj("chat.getChatRoomFilterList");
        sendAction(action);
    }

    /**
     * Rooms already fetched during the initial old-event sync. It is concurrent because reports
     * and lookups can come from different threads.
     */
    public Set<String> oldEventRoomSyncSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public void reportSyncDone() {
        // Clears the whole set, the same as clearSyncRoomInfo without an argument.
        oldEventRoomSyncSet.clear();
    }

    public void clearSyncRoomInfo() {
        Log.d(WebAgent.class.getSimpleName(), "clearSyncRoomInfo----------------- ALL");
        oldEventRoomSyncSet.clear();
    }

    public void clearSyncRoomInfo(String roomJID) {
        Log.d(WebAgent.class.getSimpleName(), "clearSyncRoomInfo----------------- roomJID:" + roomJID);
        // Removing a room lets the next getOneRoomSync during the sync fetch it again.
        oldEventRoomSyncSet.remove(roomJID);
    }

    /**
     * Nothing is recorded once the old-event sync is done.
     */
    public void reportOneRoomInfoGot(String roomJID) {
        if (PreferencesUtil.isSyncOldChatEventDone(context)) {
            return;
        }
        Log.d(WebAgent.class.getSimpleName(), "reportOneRoomInfoGot----------------- roomJID:" + roomJID);
        oldEventRoomSyncSet.add(roomJID);
    }

    /**
     * While the old-event sync is running, rooms already reported are skipped. After the sync is
     * done, every call fetches the room and marks it.
     */
    public void getOneRoomSync(String roomJID) {
        if (PreferencesUtil.isSyncOldChatEventDone(context) || (!oldEventRoomSyncSet.contains(roomJID))) {
            // The remote mark is written before the request goes out, so it is recorded even if
            // the send fails.
            UCDBRemoteMark.addSyncChatRoomRemoteMark(UCChatClient.context, roomJID);
            getOneRoomNew(roomJID, true);
        } else {
            // skipCount++ is a post-increment, so the first skip logs 0.
            Log.d(WebAgent.class.getSimpleName(), "getOneRoomSync skip----------------- roomJID:" + roomJID + ", skipCount:" + skipCount++);
        }
    }

    public void getOneRoomReSync(String roomJID) {
        // Skips both the sync set and the remote mark, and always asks with forSync set.
        getOneRoomNew(roomJID, true);
    }

    /**
     * When the stored flag says one-room replies carry no members, a separate member request
     * follows.
     */
    private void getOneRoomNew(String roomJID, boolean sync) {
        Log.d(WebAgent.class.getSimpleName(), "----------------- getOneRoomNew jid:" + roomJID + " " + ClassUtil.getCallingMethod());
        boolean oneRoomHasMembers = PreferencesUtil.isOneRoomNewHasMembers(context);
        if (oneRoomHasMembers == false) {
            // The room request is queued before the member request, so they go out on the
            // connection in that order.
            getOneRoomNewLocal(roomJID, sync);
            getRoomMembersNewLocal(roomJID, sync);
        } else {
            getOneRoomNewLocal(roomJID, sync);
        }
    }

    /**
     * forSync is added only when true. False leaves the key out.
     */
    private void getRoomMembersNewLocal(String roomJID, boolean sync) {
        ActionObj action = new ActionObj("multiChat.getRoomMembersNew");
        action.setValue("roomJid", roomJID);
        if (sync) {
            // forSync is sent as a boolean, not as text.
            action.setValue("forSync", sync);
        }
        sendAction(action);
    }

    private void getOneRoomNewLocal(String roomJID, boolean sync) {
        ActionObj action = new ActionObj("multiChat.getOneRoomNew");
        action.setValue("roomJid", roomJID);
        // The same forSync rule as getRoomMembersNewLocal.
        if (sync) {
            action.setValue("forSync", sync);
        }
        sendAction(action);
    }

    public void getRoomsForUpdate() {
        // Asks for rooms changed since the stored contact.getChatRoomInfo timestamp, whose key
        // differs from the server method name.
        long timestamp = PreferencesUtil.getTimeStamp(context, "contact.getChatRoomInfo.TimeStamp");
        final ActionObj action = new ActionObj("multiChat.getRooms");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void markChatEventAsRead(long chatEventId) {
        ActionObj action = new ActionObj("chat.makeChatEventRead");
        // The long overloads send one id as text. The String overloads pass a ready-made id list
        // through unchanged.
        action.setValue("chatEventIds", String.valueOf(chatEventId));
        sendAction(action);
    }

    public void markChatEventAsRead(String chatEventIds) {
        ActionObj action = new ActionObj("chat.makeChatEventRead");
        action.setValue("chatEventIds", chatEventIds);
        sendAction(action);
    }

    public void markChatEventAsPlayed(long chatEventId) {
        ActionObj action = new ActionObj("chat.makeChatEventPlayed");
        // Played marks use the same two overload shapes as the read marks above.
        action.setValue("chatEventIds", String.valueOf(chatEventId));
        sendAction(action);
    }

    public void markChatEventAsPlayed(String chatEventIds) {
        ActionObj action = new ActionObj("chat.makeChatEventPlayed");
        action.setValue("chatEventIds", chatEventIds);
        sendAction(action);
    }

    public void markVoicemailAsRead(String ids) {
        ActionObj action = new ActionObj("record.updateReadStatusForVoiceMessage");
        // The ids string is passed through unchanged. Personal records use a separate server
        // method below.
        action.setValue("ids", ids);
        sendAction(action);
    }

    public void markPersonalRecordAsRead(String ids) {
        ActionObj action = new ActionObj("record.updateReadStatusForPersonalRecord");
        action.setValue("ids", ids);
        sendAction(action);
    }

    public void makeTwoStepTransfer(String sipCallId1, String sipCallId2) {
        ActionObj action = new ActionObj("phone.makeTwoStepTransfer");
        // Both SIP call ids are sent as given, without null checks.
        action.setValue("sipCallId1", sipCallId1);
        action.setValue("sipCallId2", sipCallId2);
        sendAction(action);
    }

    public void parkCall(String sipCallId1) {
        ActionObj action = new ActionObj("phone.parkCall");
        // Only the one SIP call id is sent.
        action.setValue("sipCallId1", sipCallId1);
        sendAction(action);
    }

    public void makeThreeWayCalling(String chatRoomId, Set<String> jidSet, String sipCallId1, String sipCallId2, String sipCallId3) {
        ActionObj action = new ActionObj("phone.makeThreeWayCalling");
        // chatRoomId is optional and trimmed. jids is always sent, and each SIP call id is left
        // out when null.
        if (TextUtils.isNotBlank(chatRoomId)) {
            action.setValue("chatRoomId", chatRoomId.trim());
        }
        action.setValue("jids", CommonUtil.strSetToString(jidSet));
        if (sipCallId1 != null) {
            action.setValue("sipCallId1", sipCallId1);
        }
        if (sipCallId2 != null) {
            action.setValue("sipCallId2", sipCallId2);
        }
        if (sipCallId3 != null) {
            action.setValue("sipCallId3", sipCallId3);
        }
        sendAction(action);
    }

    public void makeInviteConference(String chatRoomId, String sipCallId1) {
        ActionObj action = new ActionObj("phone.makeInviteConference");
        // chatRoomId is always sent, even when null. Only the SIP call id is optional.
        action.setValue("chatRoomId", chatRoomId);
        if (sipCallId1 != null) {
            action.setValue("sipCallId1", sipCallId1);
        }
        sendAction(action);
    }

    public void addPhoneNumToOutboundBlackList(String phoneNum, String reason) {
        // The outbound and inbound variants send the same two fields. The inbound one uses the
        // server method without Inbound in its name.
        ActionObj action = new ActionObj("phone.addPhoneNumToOutboundBlackList");
        action.setValue("phoneNum", phoneNum);
        action.setValue("reason", reason);
        sendAction(action);
    }

    public void addPhoneNumToInboundBlackList(String phoneNum, String reason) {
        ActionObj action = new ActionObj("phone.addPhoneNumToBlackList");
        action.setValue("phoneNum", phoneNum);
        action.setValue("reason", reason);
        sendAction(action);
    }

    /**
     * If lineInfo cannot be converted, the action goes out without line info.
     */
    public void checkRecentCallRecords(String phoneNum, PhoneLineInfo lineInfo) {
        ActionObj action = new ActionObj("phone.checkRecentCallRecords");
        action.setValue("phoneNum", phoneNum);
        // The stored PBX site id is sent as a number, not as text as in makeCall.
        long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
        action.setValue("mySiteId", mySiteId);
        try {
            // A null lineInfo throws NullPointerException here, which the JSONException catch does
            // not handle.
            action.setLineInfoObj(lineInfo.convertToJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAction(action);
    }

    /**
     * -1 means no event id, so nothing is sent.
     */
    public void deleteChatEvent(long chatEventId) {
        if (chatEventId == -1L) {
            return;
        }
        ActionObj action = new ActionObj("chat.deleteChatEvent");
        action.setValue("chatEventIds", String.valueOf(chatEventId));
        sendAction(action);
    }

    public void deleteChatEvent(Set<Long> chatEventIdAry) {
        ActionObj action = new ActionObj("chat.deleteChatEvent");
        // No -1 or empty check is made, unlike the single-id overload.
        action.setValue("chatEventIds", CommonUtil.longSetToString(chatEventIdAry));
        sendAction(action);
    }

    public void deleteChatEventsByRoomJid(String roomJid) {
        ActionObj action = new ActionObj("chat.deleteChatEventByRoomJid");
        // All events of one room are deleted by its JID in a single request.
        action.setValue("roomJid", roomJid);
        sendAction(action);
    }

    public void deleteChatEventsByUserJid(String userJid) {
        ActionObj action = new ActionObj("chat.deleteChatEventByUserJid");
        // Same shape as the room variant, keyed by user JID.
        action.setValue("userJid", userJid);
        sendAction(action);
    }

    public void getDeletedGroupList() {
        // The deleted groups query keeps its own timestamp, separate from the group list.
        long timestamp = PreferencesUtil.getTimeStamp(context, "contact.getDeletedGroupList.TimeStamp");
        ActionObj action = new ActionObj("group.getDeletedGroupList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getChatMessageReaderInfo() {
        long timestamp = PreferencesUtil.getTimeStamp(context, "contact.getChatMessageReaderInfo.TimeStamp");
        ActionObj action = new ActionObj("chat.getChatMessageReaderInfoByTimeStamp");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getReaderTime(String packetId) {
        // The last stored reader log id for this packet is sent as text, so paging resumes after
        // it.
        long lastReadLogId = UCDBReaderLog.getLastReaderLogId(context, packetId);
        ActionObj action = new ActionObj("chat.getReaderTime");
        action.setValue("packetId", packetId);
        action.setValue("readLogId", String.valueOf(lastReadLogId));
        action.setValue("pageSize", 300);
        sendAction(action);
    }

    public void getDeletedContactList() {
        long timestamp = PreferencesUtil.getTimeStamp(context, "contact.getDeletedContactList.TimeStamp");
        ActionObj action = new ActionObj("contact.getDeletedContactList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void updateOutboundPrefix(long prefixId) {
        ActionObj action = new ActionObj("employee.updateOutboundPrefix");
        // The prefix id is sent as a number.
        action.setValue("outboundPrefixId", prefixId);
        sendAction(action);
    }

    public void getUnreadChatEventIdList() {
        // Takes no parameters. The server method name is sent exactly as written here.
        ActionObj action = new ActionObj("chat.getUnreadChatEvenIdList");
        sendAction(action);
    }

    /**
     * The first call with no positive timestamp only stores the current time and sends nothing.
     * Later calls ask for changes since then.
     */
    public void getPlayedChatEventIdList() {
        long timestamp = PreferencesUtil.getTimeStamp(context, "chat.getPlayedChatEventList.TimeStamp");
        if (timestamp > 0) {
            ActionObj action = new ActionObj("chat.getPlayedChatEvenIdList");
            action.setValue("timeStamp", timestamp);
            sendAction(action);
        } else {
            // The current time is stored only when no positive timestamp exists. Later calls then
            // send it.
            PreferencesUtil.setTimeStamp(context, "chat.getPlayedChatEventList.TimeStamp", System.currentTimeMillis());
        }
    }

    public void updateOldestChatEventId(long oldestEventId) {
        ActionObj action = new ActionObj("employee.updateOldestChatEventId");
        action.setValue("oldestChatEventId", oldestEventId);
        sendAction(action);
    }

    public void updateOldestChatEventIdToCurrent() {
        ActionObj action = new ActionObj("employee.updateOldestChatEventId");
        // The same server method as updateOldestChatEventId, with the id fixed at 0.
        action.setValue("oldestChatEventId", 0);
        sendAction(action);
    }

    public void getPublishBulletinList() {
        long timestamp = PreferencesUtil.getTimeStamp(context, "bulletin.getPublishBulletinList.TimeStamp");
        // Published and suppressed bulletins are fetched from separate timestamps.
        ActionObj action = new ActionObj("bulletin.getPublishBulletinList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getSuppressBulletinList() {
        long timestamp = PreferencesUtil.getTimeStamp(context, "bulletin.getSuppressBulletinList.TimeStamp");
        ActionObj action = new ActionObj("bulletin.getSuppressBulletinList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getBulletinInfo(long bulletinId) {
        ActionObj action = new ActionObj("bulletin.getBulletinInfo");
        action.setValue("bulletinId", bulletinId);
        sendAction(action);
    }

    public void markBulletinAsRead(long bulletinId) {
        ActionObj action = new ActionObj("bulletin.makeBulletinAsRead");
        action.setValue("bulletinId", bulletinId);
        sendAction(action);
    }

    public void markBulletinAsMark(long bulletinId) {
        ActionObj action = new ActionObj("bulletin.makeBulletinAsMark");
        action.setValue("bulletinId", bulletinId);
        // Marking and unmarking share one server method and differ only in the marked flag.
        action.setValue("marked", true);
        sendAction(action);
    }

    public void markBulletinAsUnmark(long bulletinId) {
        ActionObj action = new ActionObj("bulletin.makeBulletinAsMark");
        action.setValue("bulletinId", bulletinId);
        action.setValue("marked", false);
        sendAction(action);
    }

    public void getBulletinReadCountList() {
        // The read counts use their own timestamp key, separate from the bulletin lists.
        long timestamp = PreferencesUtil.getTimeStamp(context, "bulletin.getBulletinReadCountList.TimeStamp");
        ActionObj action = new ActionObj("bulletin.getReadCountList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getApiUserList() {
        // API users and deleted API users are fetched from separate timestamps.
        long timestamp = PreferencesUtil.getTimeStamp(context, "apiUser.getApiUserList.TimeStamp");
        ActionObj action = new ActionObj("apiUser.getApiUserList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void getDeletedApiUserList() {
        long timestamp = PreferencesUtil.getTimeStamp(context, "apiUser.getDeletedApiUserList.TimeStamp");
        ActionObj action = new ActionObj("apiUser.getDeletedApiUserList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public boolean recallChatMessage(String packetId) {
        ActionObj action = new ActionObj("chat.recallChatMsg");
        action.setValue("packetId", packetId);
        // Returns the send result only, not whether the recall was accepted.
        return sendActionResponse(action);
    }

    public void getRecallInfo() {
        // Like the other incremental queries, only changes after the stored timestamp are asked
        // for.
        long timestamp = PreferencesUtil.getTimeStamp(context, "contact.getRecallInfo.TimeStamp");
        ActionObj action = new ActionObj("chat.getRecallInfoByTimeStamp");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void agentLogin(Set<MediaType> loginMediaTypeSet) {
        ActionObj action = new ActionObj("agent.login");
        // Media types are joined with commas by StringUtils.join, using each value's toString. A
        // null set joins to null.
        action.setValue("mediaTypes", StringUtils.join(loginMediaTypeSet, ","));
        sendAction(action);
    }

    public void agentLogin(Set<MediaType> loginMediaTypeSet, Set<Long> skillQueueSet) {
        ActionObj action = new ActionObj("agent.login");
        action.setValue("mediaTypes", StringUtils.join(loginMediaTypeSet, ","));
        // Skill ids are joined the same way. For example, {3, 8} becomes 3,8 in the set's
        // iteration order.
        action.setValue("skillIds", StringUtils.join(skillQueueSet, ","));
        sendAction(action);
    }

    public void agentLogout() {
        // No parameters. logout's timer task calls this only under its auto-logout and media type
        // conditions.
        ActionObj action = new ActionObj("agent.logout");
        sendAction(action);
    }

    /**
     * This parameter hides the static auxReasonId field. It is sent only with the AUX action and
     * ignored for all others.
     */
    public void changeAgentState(AgentAction agentAction, Long auxReasonId) {
        ActionObj action = new ActionObj("agent.changeState");
        // actionCode is the enum's toString text.
        action.setValue("actionCode", agentAction.toString());
        if (auxReasonId != null) {
            if (agentAction == AgentAction.AUX) {
                action.setValue("auxReasonId", auxReasonId);
            }
        }
        sendAction(action);
    }

    /**
     * The fax init timestamp is written once, on the first call when it is still -1.
     */
    public void getFaxDocList() {
        long initTimestamp = PreferencesUtil.getTimeStamp(context, "fax.init.TimeStamp");
        if (initTimestamp == -1L) {
            PreferencesUtil.setTimeStamp(context, "fax.init.TimeStamp", System.currentTimeMillis());
        }
        // Read after the init timestamp is handled, and independent of it.
        long timestamp = PreferencesUtil.getTimeStamp(context, "fax.getFaxDocList.TimeStamp");
        ActionObj action = new ActionObj("fax.listFaxDoc");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    public void markFaxDocAsRead(long faxDocId) {
        ActionObj action = new ActionObj("fax.updateReadStatus");
        // A single id is sent as text under ids. The boxed overloads below turn a null into the
        // text null.
        action.setValue("ids", String.valueOf(faxDocId));
        sendAction(action);
    }

    public void deleteFaxDoc(Long faxDocId) {
        ActionObj action = new ActionObj("fax.deleteFaxDoc");
        action.setValue("ids", String.valueOf(faxDocId));
        sendAction(action);
    }

    public void resendFaxDoc(Long faxDocId) {
        ActionObj action = new ActionObj("fax.resendFaxDoc");
        action.setValue("ids", String.valueOf(faxDocId));
        sendAction(action);
    }

    public void cancelFaxDoc(Long faxDocId) {
        ActionObj action = new ActionObj("fax.cancelFaxDoc");
        action.setValue("ids", String.valueOf(faxDocId));
        sendAction(action);
    }

    public void getSatisfactionSurveyList() {
        // Takes no parameters. This and the next three list queries carry no timestamp.
        ActionObj action = new ActionObj("personalCustomer.getSatisfactionSurveyList");
        sendAction(action);
    }

    public void getAiAgentList() {
        ActionObj action = new ActionObj("ai.getAiAgentList");
        sendAction(action);
    }

    public void getSummaryTree() {
        ActionObj action = new ActionObj("contactRecord.getSummaryTree");
        sendAction(action);
    }

    public void getApplicationList() {
        ActionObj action = new ActionObj("personalCustomer.getAppList");
        sendAction(action);
    }

    public void targetPersonalCustomer(Long customerId, String uuid) {
        final ActionObj action = new ActionObj("personalCustomer.targetCustomer");
        // Both the uuid and the customer id are sent unchanged. The cid is not checked for null.
        action.setValue("uuid", uuid);
        action.setValue("cid", customerId);
        sendAction(action);
    }

    /**
     * Only keys with an enabled schema field are sent, keyed by the column type's id as a string.
     * Blank values are dropped, and so is "-1" for enum fields. On an error, whatever was
     * collected so far is still sent.
     */
    public void saveNewPersonalCustomer(ConcurrentHashMap<ColumnType, String> map, String uuid, boolean fill) {
        final ActionObj action = new ActionObj("personalCustomer.saveNew");
        action.setValue("uuid", uuid);
        action.setValue("fill", fill);
        JSONObject finalData = new JSONObject();
        try {
            for (ColumnType t : map.keySet()) {
                String value = map.get(t);
                // schameMap is the cached customer schema. Keys that have no field there, or a
                // disabled one, are skipped.
                CustomerField cField = ApplicationCache.getInstance().schameMap.get(t);
                if (cField != null && cField.isEnabled()) {
                    if (cField.isEnumData()) {
                        // 選單類型
                        if (StringUtils.isNotBlank(value) && (!"-1".equals(value))) {
                            // Keys are column ids as strings. For example, a column type with id 7
                            // is stored under 7.
                            finalData.put(String.valueOf(t.getId()), value);
                        }
                    } else {
                        // 非選單類型,直接帶參數
                        if (StringUtils.isNotBlank(value)) {
                            finalData.put(String.valueOf(t.getId()), value);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(WebAgent.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
        }
        // Even an empty object is sent, so a map with no usable fields still produces a request.
        action.setValue("inputData", finalData);
        sendAction(action);
    }

    /**
     * Same field filtering as saveNewPersonalCustomer.
     */
    public void modifyNewPersonalCustomer(Long customerId, ConcurrentHashMap<ColumnType, String> map, String uuid) {
        final ActionObj action = new ActionObj("personalCustomer.modify");
        action.setValue("uuid", uuid);
        // The customer id goes alongside the filtered fields. Unlike saveNewPersonalCustomer, no
        // fill flag is sent.
        action.setValue("customerId", customerId);
        JSONObject finalData = new JSONObject();
        try {
            for (ColumnType t : map.keySet()) {
                String value = map.get(t);
                CustomerField cField = ApplicationCache.getInstance().schameMap.get(t);
                if (cField != null && cField.isEnabled()) {
                    if (cField.isEnumData()) {
                        // 選單類型
                        if (StringUtils.isNotBlank(value) && (!"-1".equals(value))) {
                            finalData.put(String.valueOf(t.getId()), value);
                        }
                    } else {
                        // 非選單類型,直接帶參數
                        if (StringUtils.isNotBlank(value)) {
                            finalData.put(String.valueOf(t.getId()), value);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(WebAgent.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
        }
        action.setValue("inputData", finalData);
        sendAction(action);
    }

    public void searchCustomer(int searchType, String searchContent, String uuid) {
        final ActionObj action = new ActionObj("personalCustomer.searchCustomer");
        action.setValue("uuid", uuid);
        // Search type and content are sent unchanged with the uuid.
        action.setValue("searchType", searchType);
        action.setValue("searchContent", searchContent);
        sendAction(action);
    }

    public void findCustomerContactHistory(long customerId, String uuid) {
        final ActionObj action = new ActionObj("personalCustomer.findCustomerContactHistory");
        action.setValue("uuid", uuid);
        // The uuid is sent with the customer id, the same pairing used by the other
        // personalCustomer requests.
        action.setValue("customerId", customerId);
        sendAction(action);
    }

    public void getCustomerSchemaList() {
        // Takes no parameters. The reply fills the schema that the save and modify methods read.
        final ActionObj action = new ActionObj("personalCustomer.getSchemaList");
        sendAction(action);
    }

    public void fetchNewCustomerStrId(String uuid) {
        final ActionObj action = new ActionObj("personalCustomer.fetchNewCustomerStrId");
        // Only the uuid is sent.
        action.setValue("uuid", uuid);
        sendAction(action);
    }

    /**
     * A customerId of 0 is treated like null and left out.
     */
    public void saveContactSummary(long contactRecordId, Long customerId, String summaryCategoryIds, String summaryOutcomeIds, String summaryNote, Long appId) {
        final ActionObj action = new ActionObj("contactRecord.saveContactSummary");
        action.setValue("contactRecordId", contactRecordId);
        // Unboxing after the null check is what makes the 0 comparison safe here.
        if (customerId != null && customerId != 0) {
            action.setValue("customerId", customerId);
        }
        // When isApi30Later is true, the comma-separated lists go out unchanged under the plural
        // keys.
        if (ApiVersion.isApi30Later()) {
            if (StringUtils.isNotBlank(summaryCategoryIds)) {
                action.setValue("summaryCategoryIds", summaryCategoryIds);
            }
            if (StringUtils.isNotBlank(summaryOutcomeIds)) {
                action.setValue("summaryOutcomeIds", summaryOutcomeIds);
            }
        } else {
            // older API takes a single id: send only the first one of the comma-separated list
            if (StringUtils.isNotBlank(summaryCategoryIds)) {
                // For example, "12,34" sends summaryCategoryId 12. A non-numeric first element
                // throws NumberFormatException out of this method.
                String[] cid = summaryCategoryIds.split(",");
                if (cid.length > 0) {
                    action.setValue("summaryCategoryId", Long.parseLong(cid[0]));
                }
            }
            if (StringUtils.isNotBlank(summaryOutcomeIds)) {
                String[] oid = summaryOutcomeIds.split(",");
                if (oid.length > 0) {
                    action.setValue("summaryOutcomeId", Long.parseLong(oid[0]));
                }
            }
        }
        // A blank note is left out, and appId only when null.
        if (StringUtils.isNotBlank(summaryNote)) {
            action.setValue("summaryNote", summaryNote);
        }
        if (appId != null) {
            action.setValue("appId", appId);
        }
        sendAction(action);
    }

    public void disassociateCustomer(Set<String> callSet) {
        // The same server method as determineCustomer, but it never sends a customerId. A null
        // callSet throws NullPointerException in the loop.
        final ActionObj action = new ActionObj("personalCustomer.determineCustomer");
        JSONArray ary = new JSONArray();
        for (String callId : callSet) {
            ary.put(callId);
        }
        action.setValue("callList", ary);
        sendAction(action);
    }

    public void determineCustomer(Set<String> callSet, Long customerId) {
        final ActionObj action = new ActionObj("personalCustomer.determineCustomer");
        JSONArray ary = new JSONArray();
        for (String callId : callSet) {
            ary.put(callId);
        }
        action.setValue("callList", ary);
        // A null customerId sends the same request as disassociateCustomer.
        if (customerId != null) {
            action.setValue("customerId", customerId);
        }
        sendAction(action);
    }

    public void saveCallSummary(Set<String> callSet, Long customerId, String summaryCategoryIds, String summaryOutcomeIds, String summaryNote, Long appId) {
        // Mirrors saveContactSummary, but for a list of calls instead of one contact record id.
        final ActionObj action = new ActionObj("personalCustomer.saveCallSummary");
        JSONArray ary = new JSONArray();
        for (String callId : callSet) {
            ary.put(callId);
        }
        action.setValue("callList", ary);
        // A customerId of 0 is treated like null and left out.
        if (customerId != null && customerId != 0) {
            action.setValue("customerId", customerId);
        }
        if (ApiVersion.isApi30Later()) {
            if (StringUtils.isNotBlank(summaryCategoryIds)) {
                action.setValue("summaryCategoryIds", summaryCategoryIds);
            }
            if (StringUtils.isNotBlank(summaryOutcomeIds)) {
                action.setValue("summaryOutcomeIds", summaryOutcomeIds);
            }
        } else {
            // older API takes a single id: send only the first one of the comma-separated list
            if (StringUtils.isNotBlank(summaryCategoryIds)) {
                // Same first-id rule as saveContactSummary. For example, "7,9" sends 7.
                String[] cid = summaryCategoryIds.split(",");
                if (cid.length > 0) {
                    action.setValue("summaryCategoryId", Long.parseLong(cid[0]));
                }
            }
            if (StringUtils.isNotBlank(summaryOutcomeIds)) {
                String[] oid = summaryOutcomeIds.split(",");
                if (oid.length > 0) {
                    action.setValue("summaryOutcomeId", Long.parseLong(oid[0]));
                }
            }
        }
        if (StringUtils.isNotBlank(summaryNote)) {
            action.setValue("summaryNote", summaryNote);
        }
        if (appId != null) {
            action.setValue("appId", appId);
        }
        sendAction(action);
    }

    public void getFaxDocDeletedList() {
        // Deleted fax docs are fetched from their own timestamp, separate from the fax list.
        long timestamp = PreferencesUtil.getTimeStamp(context, "fax.getFaxDocDeletedList.TimeStamp");
        ActionObj action = new ActionObj("fax.getDeletedFaxDocList");
        action.setValue("timeStamp", timestamp);
        sendAction(action);
    }

    /**
     * Each receiver first gets a local row with chatEventId -1 and status "N". Views are notified
     * before the task is queued for the real send.
     */
    public void sendChatText(ChatSendMsgTask info) {
        String myJid = PreferencesUtil.getUserJid(context);
        List<ChatReceiver> receiverList = info.getChatReceiverList();
        // One local row is written per receiver, each with that receiver's own packet id.
        for (ChatReceiver receiver : receiverList) {
            MsgBean bean = new MsgBean();
            bean.setChatEventId(-1L);
            bean.setSyncEventId(-1L);
            bean.setChatRoomId(receiver.getReceiverJid());
            bean.setPacketId(receiver.getPacketId());
            bean.setStatus("N");
            bean.setFromJid(myJid);
            bean.setToJid(receiver.getReceiverJid());
            bean.setContent(info.getOriginalContent());
            bean.setMsgType(info.getType());
            // A null duration is stored as 0.
            bean.setDuration(info.getDuration() != null ? info.getDuration().longValue() : 0L);
            bean.setRead(true);
            bean.setPlayed(true);
            bean.setReadCount(0);
            bean.setReaderList(null);
            bean.setLazy(false);
            bean.setTitle(info.getTitle());
            Map<String, Object> props = new HashMap<String, Object>();
            if (info.getTitle() != null) {
                props.put("title", info.getTitle());
            }
            if (info.getLatitude() != null) {
                props.put("latitude", info.getLatitude());
            }
            if (info.getLongitude() != null) {
                props.put("longitude", info.getLongitude());
            }
            if (info.getQuotePackageId() != null) {
                props.put("refPacketId", info.getQuotePackageId());
            }
            // props is created just above, so the conversion always runs. With no title,
            // coordinates or quote the stored props are {}.
            bean.setProps(props != null ? this.convertPropToJsonStr(props) : null);
            ChatRoomManager.newOutChatMsg(context, receiver.getReceiverJid(), bean);
        }
        BroadcastUtil.sendContactHistoryChangedEvent(context);
        // Views are told about all receivers at once, after every row is written.
        BroadcastUtil.sendMsgChangedEvent(context, info.getReceiverJidList(), true);
        // do real send!
        ChatMsgQueueController.getInstance(context).addTask(info);
    }

    /**
     * Same as sendChatText, but a file row with no local path and the given download URL.
     */
    public void sendChatFile(final ChatSendFileTask info) {
        String myJid = PreferencesUtil.getUserJid(context);
        List<ChatReceiver> receiverList = info.getChatReceiverList();
        for (ChatReceiver receiver : receiverList) {
            FileBean bean = new FileBean();
            bean.setChatEventId(-1L);
            bean.setSyncEventId(-1L);
            bean.setChatRoomId(receiver.getReceiverJid());
            bean.setPacketId(receiver.getPacketId());
            bean.setStatus("N");
            bean.setFromJid(myJid);
            bean.setToJid(receiver.getReceiverJid());
            // The thumbnail goes into the file content field of the local row.
            bean.setFileContent(info.getThumbnail());
            bean.setFileName(info.getFileName());
            bean.setFileLocalPath(null);
            bean.setFileSize(info.getFileSize());
            bean.setFileDownloadURL(info.getFileDownloadUrl());
            bean.setMsgType(info.getMsgType());
            bean.setDuration(info.getDuration() != null ? info.getDuration().longValue() : 0L);
            bean.setRead(true);
            bean.setPlayed(true);
            bean.setReadCount(0);
            bean.setReaderList(null);
            bean.setLazy(false);
            bean.setMimeType(info.getMimeType());
            bean.setExtraText(info.getFileExtraInfo());
            Map<String, Object> props = new HashMap<String, Object>();
            if (info.getQuotePackageId() != null) {
                props.put("refPacketId", info.getQuotePackageId());
            }
            bean.setProps(props != null ? this.convertPropToJsonStr(props) : null);

            // File rows go through newChatFile, while text rows use newOutChatMsg.
            ChatRoomManager.newChatFile(context, receiver.getReceiverJid(), bean);
        }

        BroadcastUtil.sendContactHistoryChangedEvent(context);
        BroadcastUtil.sendMsgChangedEvent(context, info.getReceiverJidList(), true);
        // do real send!
        ChatMsgQueueController.getInstance(context).addTask(info);
    }

    /**
     * The row starts as "UPLOADING" with a local path and no download URL. The queued task is sent
     * by sendChatFileAfterUpload once the upload is done.
     */
    public void uploadChatFile(ChatUploadSendFileTask info) {
        Log.i(WebAgent.class.getSimpleName(), "uploadChatFile:" + info);
        String myJid = PreferencesUtil.getUserJid(context);
        List<ChatReceiver> receiverList = info.getChatReceiverList();
        for (ChatReceiver receiver : receiverList) {
            FileBean bean = new FileBean();
            bean.setChatEventId(-1L);
            bean.setSyncEventId(-1L);
            bean.setChatRoomId(receiver.getReceiverJid());
            bean.setPacketId(receiver.getPacketId());
            // The UPLOADING status marks rows whose file has no download URL yet.
            bean.setStatus("UPLOADING");
            bean.setFromJid(myJid);
            bean.setToJid(receiver.getReceiverJid());
            bean.setFileContent(info.getThumbnail());
            bean.setFileName(info.getFileName());
            bean.setFileLocalPath(info.getFileLocalPath());
            bean.setFileSize(info.getFileSize());
            bean.setFileDownloadURL(null);
            bean.setMsgType(info.getMsgType());
            bean.setDuration(info.getDuration() != null ? info.getDuration().longValue() : 0L);
            bean.setRead(true);
            bean.setPlayed(true);
            bean.setReadCount(0);
            bean.setReaderList(null);
            bean.setLazy(false);
            bean.setMimeType(info.getMimeType());
            bean.setExtraText(info.getFileExtraInfo());
            Map<String, Object> props = new HashMap<String, Object>();
            if (info.getQuotePackageId() != null) {
                props.put("refPacketId", info.getQuotePackageId());
            }
            bean.setProps(props != null ? this.convertPropToJsonStr(props) : null);
            ChatRoomManager.newChatFile(context, receiver.getReceiverJid(), bean);
        }
        BroadcastUtil.sendContactHistoryChangedEvent(context);
        BroadcastUtil.sendMsgChangedEvent(context, info.getReceiverJidList(), true);
        // do real send!
        ChatMsgQueueController.getInstance(context).addTask(info);
    }

    public void sendChatFileAfterUpload(final ChatUploadSendFileTask info) {
        // The task goes straight to the queue's send step and is not added again.
        ChatMsgQueueController.getInstance(context).doSendMsgOut(info);
    }

    public void cancelUploading(final String packetId) {
        // Cancels by packet id, the same id each receiver row was stored with.
        ChatMsgQueueController.getInstance(context).cancelMsg(packetId);
    }

    public void sendAction(ActionObj action) {
        // getConnection builds a connection when the field is null, so this line never sees a null
        // connection.
        getConnection().sendTextMessage(action.toJSONString());
    }

    private boolean sendActionResponse(ActionObj action) {
        // The same path as sendAction, but the boolean from sendTextMessage is handed back to the
        // caller.
        return getConnection().sendTextMessage(action.toJSONString());
    }

    public void fetchFreeSeatingList() {
        ActionObj action = new ActionObj("device.fetchFreeSeatingList");
        long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
        // Each free-seating action carries the stored PBX site id as a number, unlike makeCall,
        // which sends it as text.
        action.setValue("mySiteId", mySiteId);
        sendAction(action);
    }

    public void cancelFreeSeating() {
        ActionObj action = new ActionObj("device.cancelFreeSeating");
        long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
        action.setValue("mySiteId", mySiteId);
        sendAction(action);
    }

    public void requestFreeSeating(String deviceId) {
        ActionObj action = new ActionObj("device.requestFreeSeating");
        long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
        action.setValue("mySiteId", mySiteId);
        action.setValue("deviceId", deviceId);
        sendAction(action);
    }

    /**
     * Returns without sending when no AI agent is saved. A saved agent without "id" throws
     * JSONException, which is printed and nothing is sent.
     */
    public void requestAiAssistance(CallLine callLine) {
        try {
            if (callLine == null) {
                return;
            }
            ActionObj action = new ActionObj("ai.requestAiAssistance");
            long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
            action.setValue("mySiteId", mySiteId);
            String savedAgent = PreferencesUtil.getAiAgentSelected(UCChatClient.context);
            if (StringUtils.isBlank(savedAgent)) {
                return;
            }
            JSONObject savedAgentJson = new JSONObject(savedAgent);
            // The saved agent is stored as JSON text, and only its id field is sent.
            action.setValue("aiAgentId", savedAgentJson.getLong("id"));
            action.setValue("line", callLine.getLineId());
            // The SIP call id is added only when the line has a non-blank one. The line id is
            // always sent.
            if (StringUtils.isNotBlank(callLine.getSipCallId())) {
                action.setValue("sipCallId1", callLine.getSipCallId());
            }
            sendAction(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancelAiAssistance(CallLine callLine) {
        if (callLine == null) {
            return;
        }
        // Unlike requestAiAssistance, no saved AI agent is needed to cancel.
        ActionObj action = new ActionObj("ai.cancelAiAssistance");
        long mySiteId = PreferencesUtil.getSipUsePbxSite(context);
        action.setValue("mySiteId", mySiteId);
        action.setValue("line", callLine.getLineId());
        if (StringUtils.isNotBlank(callLine.getSipCallId())) {
            action.setValue("sipCallId1", callLine.getSipCallId());
        }
        sendAction(action);
    }

    /**
     * Chooses request or cancel from the line's current AI assistance flag.
     */
    public void toggleAiAssistance() {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
        if (callLine == null) {
            return;
        }
        if (callLine.isAIAssistanceFlag()) {
            cancelAiAssistance(callLine);
        } else {
            requestAiAssistance(callLine);
        }
    }

    /**
     * Null means the options are not loaded yet, or were cleared through setCacheMaskOptions.
     */
    private MaskOptions cacheMaskOptions = null;

    /**
     * Passing null makes the next fuzzyNum reload options from preferences.
     */
    public void setCacheMaskOptions(MaskOptions cacheMaskOptions) {
        this.cacheMaskOptions = cacheMaskOptions;
    }

    /**
     * Options are cached after the first preference read. If none are stored, legacy rules are
     * built from each number on every call.
     */
    public String fuzzyNum(String number) {
        if(cacheMaskOptions == null) {
            cacheMaskOptions = PreferencesUtil.getNumMaskOption(context);
        }
        if(cacheMaskOptions == null) {
            // Built from the number itself, so two different numbers can be masked by different
            // rules.
            MaskOptions options = MaskNumberUtil.legacyRuleOptions(number);
            return MaskNumberUtil.convert(number,options);
        }else {
            return MaskNumberUtil.convert(number,cacheMaskOptions);
        }
    }
}
