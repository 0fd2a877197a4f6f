/*
 * Applies server-pushed data change events to the client. Each event is a JSON object with a type,
 * a reason, an ids string and optional extra and attributes objects. receiveDataChangeEvent
 * branches on the type. Each branch writes preferences, local database rows or WebAgent's static
 * agent and queue state, then sends broadcasts so listeners can refresh. Refetches and agent login
 * or logout are not run inline: they are queued on one shared timer after a fixed delay.
 * fetchEmployeeInfo and doLicenseChange are helpers that the branches call. Many broadcasts are
 * sent only once the old chat event sync has finished.
 */
package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.ai.AiAssistanceService;
import com.torbeto.mobile.ezuc.ai.Role;
import com.torbeto.mobile.ezuc.ai.Subtitle;
import com.torbeto.mobile.ezuc.ai.Summary;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.bean.QueueStatus;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.task.EventController;
import com.torbeto.mobile.ezuc.manager.task.GetLogoTask;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static members. Its only mutable state is the shared timer, plus the
 * WebAgent statics and preferences that the branches write.
 */
public class DataChangeEventManager
{
    /**
     * Delay of 3000 ms before most refetch tasks run. The agent login and logout tasks use a third
     * of it, 1000 ms.
     */
    private static final long DELAY_PERIOD = 3 * 1000;
    /**
     * Delay of 500 ms before call attribute data from dialing, ringing, rebridge or RING state
     * events is handed to WebAgent.
     */
    private static final long ATT_DELAY_PERIOD = 500;

    /**
     * One java.util.Timer for every deferred task in this class. Its tasks run one after another
     * on a single background thread, so a slow task delays every task queued behind it. This
     * constructor makes a non-daemon thread.
     */
    private static Timer checkLocalTimer = new Timer("DataChangeEventManagerTimer");

    /**
     * Entry point for one event. Missing required keys raise JSONException, which the handler at
     * the bottom catches. It logs the whole payload and drops the event, so a partly applied
     * branch is not rolled back. Deferred tasks run after this method has returned, so each one
     * handles its own JSON errors.
     */
    public static void receiveDataChangeEvent(final Context context, final JSONObject dataObj)
    {
        try
        {
            // type, reason and ids are all read with getString. An event missing any of the three
            // throws here and is dropped, even for types that never use reason or ids.
            String type = dataObj.getString("type");
            final String reason = dataObj.getString("reason");
            final String ids = dataObj.getString("ids");

            // Stores the extended system phone config as a JSON string. When the key is absent an
            // empty string is stored. Listeners are notified in both cases.
            if ("EXTENDED_SYS_PHONE".equals(type))
            {
                // getJSONObject throws when "extra" is absent, so this event, like most below,
                // needs an extra object even when it is empty.
                JSONObject extraJson = dataObj.getJSONObject("extra");

                if (extraJson != null && extraJson.has("empExtendedSysPhoneConfig"))
                {
                    JSONObject obj = extraJson.getJSONObject("empExtendedSysPhoneConfig");
                    PreferencesUtil.setEmpExtendedSysPhoneConfig(context, obj.toString());
                }
                else
                {
                    // An empty string replaces any earlier config, so a missing key clears the
                    // setting rather than keeping the old one.
                    PreferencesUtil.setEmpExtendedSysPhoneConfig(context, "");
                }

                BroadcastUtil.sendEmpExtendedSysModeChanged(context);
            }
            else if ("AUTH_OPTION".equals(type))
            {
                // The stored option and the broadcast change only when authOption is present.
                // Otherwise the event has no effect.
                JSONObject extraJson = dataObj.getJSONObject("extra");

                // authOption is an int code that AuthOption.getValue maps to the stored value.
                if (extraJson != null && extraJson.has("authOption"))
                {
                    int authOption = extraJson.getInt("authOption");
                    PreferencesUtil.setAuthOption(context, AuthOption.getValue(authOption));

                    BroadcastUtil.sendAuthOptionChanged(context);
                }
            }
            else if ("CHAT_MSG_RECALL".equals(type))
            {
                // For a recall event, ids holds the packet id of one message, not a comma list.
                final String packetId = ids;
                if (StringUtils.isNotBlank(packetId))
                {
                    // The recall is applied locally at once. The UI broadcasts below are held back
                    // until the old chat event sync is done.
                    ChatRoomManager.recallMsg(UCChatClient.context, packetId);

                    // This gate appears in several branches below. Before the historical chat sync
                    // completes, the local data is changed but no refresh broadcast is sent.
                    if (PreferencesUtil.isSyncOldChatEventDone(context))
                    {
                        BroadcastUtil.sendMsgRecalledEvent(UCChatClient.context, packetId);
                        BroadcastUtil.sendContactHistoryChangedEvent(context);
                        BroadcastUtil.sendMsgChangedEvent(context);
                    }
                }
            }
            else if ("AGENT_ROLE_CHANGED".equals(type))
            {
                JSONObject extraJson = dataObj.getJSONObject("extra");
                if (extraJson != null)
                {
                    // The agent flag is read before the role is overwritten, so a change can be
                    // detected by comparing it with the value read after the update.
                    boolean oldIsAgent = PreferencesUtil.isAgent();

                    // An absent agentRole stores null, which clears the role instead of keeping
                    // the previous one.
                    if (extraJson.has("agentRole"))
                    {
                        String newAgentRole = extraJson.getString("agentRole");
                        PreferencesUtil.setAgentRole(newAgentRole);
                    }
                    else
                    {
                        PreferencesUtil.setAgentRole(null);
                    }

                    // selectedSkills is optional. When it is absent the stored selection is left
                    // as it was.
                    if (extraJson.has("selectedSkills")) {
                        JSONArray ary = extraJson.getJSONArray("selectedSkills");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < ary.length(); i++) {
                            list.add(ary.getString(i));
                        }
                        // The JSON array is flattened to a comma-separated string, e.g. ["3","7"]
                        // is stored as "3,7".
                        String selectedSkillsStr = String.join(",", list);
                        PreferencesUtil.setAgentQueueSelectedInfo(selectedSkillsStr);
                    }

                    // The role-changed broadcast is sent only when the agent flag actually flips.
                    // A role change that leaves the flag unchanged sends nothing.
                    boolean newIsAgent = PreferencesUtil.isAgent();
                    if (oldIsAgent != newIsAgent)
                    {
                        BroadcastUtil.sendAgentRoleChangedEvent(context);
                    }

                    // Holds the boolean returned by setAgentQueueInfo. It decides below whether a
                    // delayed re-login is scheduled.
                    boolean queueDoChanged = false;

                    if (extraJson.has("queueLevels"))
                    {
                        JSONArray agentQueueInfoArray = extraJson.getJSONArray("queueLevels");
                        // The queue levels are stored as the raw JSON array text.
                        queueDoChanged = PreferencesUtil.setAgentQueueInfo(agentQueueInfoArray.toString());
                    }
                    else
                    {
                        // A missing queueLevels key is stored as an empty array, which routes the
                        // code into the empty-queue logout path below.
                        queueDoChanged = PreferencesUtil.setAgentQueueInfo("[]");
                    }

                    // The agent state broadcast is sent on every role event, whether or not the
                    // role or queues changed.
                    BroadcastUtil.sendAgentStateChangedEvent(context);

                    // With no queues left, an agent that is logged in is logged out. With queues
                    // still present, a re-login happens only if setAgentQueueInfo reported a
                    // change.
                    if (PreferencesUtil.isAgentQueueEmpty())
                    {
                        // This return leaves receiveDataChangeEvent. It is harmless because
                        // nothing else in the method runs after this branch.
                        if (WebAgent.getAgentState() == AgentStatusType.LOGOUT)
                        {
                            return;
                        }

                        // Runs after 1000 ms (DELAY_PERIOD / 3).
                        checkLocalTimer.schedule(new UCTimerTask() {
                            @Override
                            public void doRun() {
                                // The state is checked again when the task runs, because it may
                                // already be LOGOUT by then and logging out twice would repeat the
                                // request.
                                if (WebAgent.getAgentState() != AgentStatusType.LOGOUT) {
                                    WebAgent.getInstance().agentLogout();
                                }
                            }
                        }, DELAY_PERIOD / 3);
                    }
                    else
                    {
                        // Queues changed while queues remain. The agent is logged in again with
                        // media types and skills taken from the new preferences.
                        if (queueDoChanged)
                        {
                            if (WebAgent.getAgentState() == AgentStatusType.LOGOUT)
                            {
                                return;
                            }
                            // Runs after 1000 ms. The login types are computed when the task runs,
                            // so they reflect the preferences at that moment rather than when the
                            // event arrived.
                            checkLocalTimer.schedule(new UCTimerTask() {
                                @Override
                                public void doRun() {
                                    // Built from the phone and chat agent flags. An agent with
                                    // both gets {PHONE, CHAT}; one with neither gets an empty set
                                    // passed to agentLogin.
                                    HashSet<MediaType> newLoginTypes = new HashSet<MediaType>();

                                    if (PreferencesUtil.isPhoneAgent())
                                    {
                                        newLoginTypes.add(MediaType.PHONE);
                                    }

                                    if (PreferencesUtil.isChatAgent())
                                    {
                                        newLoginTypes.add(MediaType.CHAT);
                                    }

                                    // Only the API 27 and later path passes the selected skill
                                    // set. Older servers use the overload that takes media types
                                    // only.
                                    if (ApiVersion.isApi27Later())
                                    {
                                        Set<Long> selectedSkillSize = PreferencesUtil.getAgentQueueSelectedSet();
                                        WebAgent.getInstance().agentLogin(newLoginTypes,selectedSkillSize);
                                    }
                                    else {
                                        WebAgent.getInstance().agentLogin(newLoginTypes);
                                    }
                                }
                            }, DELAY_PERIOD / 3);
                        }
                    }
                }
            }
            else if ("QUEUE_STATE_CHANGED".equals(type))
            {
                JSONObject extraJson = dataObj.getJSONObject("extra");

                // "extra" is read before the reason is checked, so even an event with another
                // reason needs it. Reasons other than UPD and DEL do nothing.
                if ("UPD".equals(reason))
                {
                    long skillId = extraJson.getLong("skillId");
                    String skillName = extraJson.getString("skillName");
                    int requestSize = extraJson.getInt("requestSize");
                    long requestTime = extraJson.getLong("requestTime");
                    // currentTime is the server's clock when the event was sent. It is used only
                    // to compute the time shift below.
                    long currentTime = extraJson.getLong("currentTime");

                    QueueStatus queueStatus = null;
                    // An existing QueueStatus is updated in place. A new one is created only for a
                    // skill not yet in the map.
                    boolean hasQueueInfo = WebAgent.queueStatusMap.containsKey(skillId);
                    if (hasQueueInfo)
                    {
                        queueStatus = WebAgent.queueStatusMap.get(skillId);
                    }
                    else
                    {
                        queueStatus = new QueueStatus();
                    }
                    queueStatus.setSkillId(skillId);
                    queueStatus.setSkillName(skillName);
                    queueStatus.setRequestSize(requestSize);
                    queueStatus.setRequestTime(requestTime);
                    // The shift is local time minus server time. For example, local 1,000,500 and
                    // server 1,000,000 give 500, which lets server request times be compared with
                    // the local clock.
                    queueStatus.setTimeShift(System.currentTimeMillis() - currentTime);

                    // Only a new object needs inserting. An existing entry is the same object that
                    // was just mutated.
                    if (!hasQueueInfo)
                    {
                        WebAgent.queueStatusMap.put(skillId, queueStatus);
                    }

                    BroadcastUtil.sendQueueStateChangedEvent(context);
                }
                else if ("DEL".equals(reason))
                {
                    // Removing a skill that is not in the map is a no-op, but the broadcast below
                    // is still sent.
                    long skillId = extraJson.getLong("skillId");

                    WebAgent.queueStatusMap.remove(Long.valueOf(skillId));

                    BroadcastUtil.sendQueueStateChangedEvent(context);
                }
            }
            else if ("AGENT_DIALING_ATTRIBUTE_CHANGED".equals(type))
            {
                // Without an attributes object the event is ignored. This block and the ringing
                // and rebridge blocks below are identical apart from the type they match.
                if (dataObj.has("attributes"))
                {
                    // The attribute handling runs 500 ms later on the timer thread. Everything is
                    // parsed inside the task from the captured dataObj.
                    checkLocalTimer.schedule(new UCTimerTask()
                    {
                        @Override
                        public void doRun() {

                            // This try is needed because the task runs after the outer method has
                            // returned, out of reach of its JSONException handler.
                            try {
                                JSONObject extraJson = dataObj.getJSONObject("extra");
                                JSONObject callAttachData = dataObj.getJSONObject("attributes");
                                // The opt getters tolerate missing keys. CDETAIL becomes null and
                                // the string fields become "", so only extra and attributes
                                // themselves are required.
                                JSONObject customerDetail = extraJson.optJSONObject("CDETAIL");
                                String agentName = extraJson.optString("CAGENT_NAME");
                                String campaignReqId = extraJson.optString("CAMP_REQ_ID");
                                String campaignReqName = extraJson.optString("CAMP_REQ_NAME");
                                String campaignReq1 = extraJson.optString("CAMP_REQ_INFO_1");
                                String campaignReq2 = extraJson.optString("CAMP_REQ_INFO_2");
                                String campaignReq3 = extraJson.optString("CAMP_REQ_INFO_3");
                                WebAgent.handleCallAttribute(callAttachData,
                                                             customerDetail,
                                                             agentName,
                                                             campaignReqId,
                                                             campaignReqName,
                                                             campaignReq1,
                                                             campaignReq2,
                                                             campaignReq3);

                            } catch (JSONException e) {
                                // A malformed payload is logged here and the task ends. WebAgent
                                // receives nothing for this event.
                                Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, e);
                                return;
                            }

                        }
                    }, ATT_DELAY_PERIOD);

                }
            }
            else if ("AGENT_RINGING_ATTRIBUTE_CHANGED".equals(type))
            {
                // Same deferred call attribute handling as the dialing event above, triggered by
                // ringing.
                if (dataObj.has("attributes"))
                {
                    checkLocalTimer.schedule(new UCTimerTask()
                    {
                        @Override
                        public void doRun() {

                            try {
                                JSONObject extraJson = dataObj.getJSONObject("extra");
                                JSONObject callAttachData = dataObj.getJSONObject("attributes");
                                JSONObject customerDetail = extraJson.optJSONObject("CDETAIL");
                                String agentName = extraJson.optString("CAGENT_NAME");
                                String campaignReqId = extraJson.optString("CAMP_REQ_ID");
                                String campaignReqName = extraJson.optString("CAMP_REQ_NAME");
                                String campaignReq1 = extraJson.optString("CAMP_REQ_INFO_1");
                                String campaignReq2 = extraJson.optString("CAMP_REQ_INFO_2");
                                String campaignReq3 = extraJson.optString("CAMP_REQ_INFO_3");
                                WebAgent.handleCallAttribute(callAttachData,
                                                             customerDetail,
                                                             agentName,
                                                             campaignReqId,
                                                             campaignReqName,
                                                             campaignReq1,
                                                             campaignReq2,
                                                             campaignReq3);

                            } catch (JSONException e) {
                                Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, e);
                                return;
                            }

                        }
                    }, ATT_DELAY_PERIOD);

                }
            }
            else if ("AGENT_REBRIDGE_ATTRIBUTE_CHANGED".equals(type))
            {
                // Same deferred call attribute handling as the dialing event above, triggered by a
                // rebridge.
                if (dataObj.has("attributes"))
                {
                    checkLocalTimer.schedule(new UCTimerTask()
                    {
                        @Override
                        public void doRun() {

                            try {
                                JSONObject extraJson = dataObj.getJSONObject("extra");
                                JSONObject callAttachData = dataObj.getJSONObject("attributes");
                                JSONObject customerDetail = extraJson.optJSONObject("CDETAIL");
                                String agentName = extraJson.optString("CAGENT_NAME");
                                String campaignReqId = extraJson.optString("CAMP_REQ_ID");
                                String campaignReqName = extraJson.optString("CAMP_REQ_NAME");
                                String campaignReq1 = extraJson.optString("CAMP_REQ_INFO_1");
                                String campaignReq2 = extraJson.optString("CAMP_REQ_INFO_2");
                                String campaignReq3 = extraJson.optString("CAMP_REQ_INFO_3");
                                WebAgent.handleCallAttribute(callAttachData,
                                                             customerDetail,
                                                             agentName,
                                                             campaignReqId,
                                                             campaignReqName,
                                                             campaignReq1,
                                                             campaignReq2,
                                                             campaignReq3);

                            } catch (JSONException e) {
                                Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, e);
                                return;
                            }

                        }
                    }, ATT_DELAY_PERIOD);

                }
            }
            else if ("AGENT_STATE_CHANGED".equals(type))
            {
                // Declared final because the RING task below captures it.
                final JSONObject extraJson = dataObj.getJSONObject("extra");

                String agentStateCode = extraJson.getString("agentState");

                // The state is set on WebAgent before anything else is read, so the broadcast
                // below already sees the new state.
                final AgentStatusType agentStatus = AgentStatusType.getValue(agentStateCode);

                WebAgent.setAgentState(agentStatus);

                // An absent auxReasonId is stored as null, which clears any reason left from the
                // previous state.
                Long auxReasonId = null;
                if (extraJson.has("auxReasonId"))
                {
                    auxReasonId = extraJson.getLong("auxReasonId");
                }

                if (extraJson.has("selectedSkills")) {
                    JSONArray ary = extraJson.getJSONArray("selectedSkills");
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < ary.length(); i++) {
                        list.add(ary.getString(i));
                    }
                    String selectedSkillsStr = String.join(",", list);
                    PreferencesUtil.setAgentQueueSelectedInfo(selectedSkillsStr);
                }

                // Assigned after the skills update and before the media types are rebuilt. The
                // broadcast comes only after all of these fields are set.
                WebAgent.auxReasonId = auxReasonId;

                // Cleared first, so an event without agentLoginMediaTypes, or with a blank value,
                // leaves the set empty rather than stale.
                WebAgent.agentLoginMediaTypes.clear();

                // A comma list such as "A,B" adds one MediaType per element. Elements are not
                // trimmed before MediaType.getValue.
                if (extraJson.has("agentLoginMediaTypes"))
                {
                    String agentLoginMediaTypes = extraJson.getString("agentLoginMediaTypes");

                    if (StringUtils.isNotBlank(agentLoginMediaTypes))
                    {
                        String[] loginTypes = agentLoginMediaTypes.split(",");
                        for (String mediaType : loginTypes)
                        {
                            WebAgent.agentLoginMediaTypes.add(MediaType.getValue(mediaType));
                        }
                    }
                }

                // Listeners are told about the state change before any call attribute work, which
                // is deferred or done below.
                BroadcastUtil.sendAgentStateChangedEvent(context);

                // Only RING schedules attribute handling. OFFLINE, LOGOUT and READY clear it. Any
                // other state leaves the call attribute data unchanged.
                if (agentStatus == AgentStatusType.RING)
                {
                    if (dataObj.has("attributes"))
                    {
                        // Same 500 ms deferred handling as the attribute events, but it reuses the
                        // extra object already parsed above.
                        checkLocalTimer.schedule(new UCTimerTask()
                        {
                            @Override
                            public void doRun() {

                                try {
                                    JSONObject callAttachData = dataObj.getJSONObject("attributes");
                                    JSONObject customerDetail = extraJson.optJSONObject("CDETAIL");
                                    String agentName = extraJson.optString("CAGENT_NAME");
                                    String campaignReqId = extraJson.optString("CAMP_REQ_ID");
                                    String campaignReqName = extraJson.optString("CAMP_REQ_NAME");
                                    String campaignReq1 = extraJson.optString("CAMP_REQ_INFO_1");
                                    String campaignReq2 = extraJson.optString("CAMP_REQ_INFO_2");
                                    String campaignReq3 = extraJson.optString("CAMP_REQ_INFO_3");
                                    WebAgent.handleCallAttribute(callAttachData,
                                                                 customerDetail,
                                                                 agentName,
                                                                 campaignReqId,
                                                                 campaignReqName,
                                                                 campaignReq1,
                                                                 campaignReq2,
                                                                 campaignReq3);

                                } catch (JSONException e) {
                                    Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, e);
                                    return;
                                }
                            }
                        }, ATT_DELAY_PERIOD);
                    }
                }
                else if (agentStatus == AgentStatusType.OFFLINE
                        || agentStatus == AgentStatusType.LOGOUT
                        || agentStatus == AgentStatusType.READY)
                {
                    // Runs synchronously, with no delay, unlike the RING path.
                    WebAgent.handleCallAttributeCleanup();
                }
            }
            else if ("SERVICE_CATEGORY_CHANGED".equals(type))
            {
                // The service category list is refetched 3 seconds after the event.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getCustomerServiceCategory();
                    }
                }, DELAY_PERIOD);
            }
            else if ("FAX_DOC".equals(type))
            {
                // An insert or update triggers a full refetch of the fax document list after 3
                // seconds. A delete is applied locally from the ids list.
                if ("UPD".equals(reason)||
                    "INS".equals(reason))
                {
                    checkLocalTimer.schedule(new UCTimerTask()
                    {
                        @Override
                        public void doRun() {
                            WebAgent.getInstance().getFaxDocList();
                        }
                    }, DELAY_PERIOD);
                }
                else if ("DEL".equals(reason))
                {
                    // ids is a comma list. Each entry is trimmed and parsed separately, so "12,
                    // x,15" deletes 12 and 15 and logs the failure for "x".
                    String[] idAry = ids.split(",");
                    for (int i = 0; idAry != null && i < idAry.length; i++)
                    {
                        if (idAry[i] != null)
                        {
                            String faxDocIdStr = idAry[i].trim();
                            long faxDocId = -1;
                            // A failure on one id is caught and logged, and the loop goes on to
                            // the next id.
                            try
                            {
                                faxDocId = Long.parseLong(faxDocIdStr);
                                UCDBFaxDoc.deleteFaxDoc(context, faxDocId);
                            }
                            catch(Throwable t)
                            {
                                Log.e(DataChangeEventManager.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
                            }
                        }
                    }

                    // The fax broadcast is sent only after the chat sync and only for deletes. The
                    // insert and update refetch sends none from here.
                    if (PreferencesUtil.isSyncOldChatEventDone(context))
                    {
                        BroadcastUtil.sendFaxChangedEvent(context);
                    }
                }
            }
            else if ("SOCIAL_CUSTOMER_CHANGED".equals(type))
            {
                JSONObject extraJson = dataObj.getJSONObject("extra");

                // Nothing happens unless customerAccount is present. Each other field has its own
                // default when absent.
                if (extraJson != null && extraJson.has("customerAccount"))
                {
                    String account = extraJson.getString("customerAccount");
                    long expireTime = 0;
                    if (extraJson.has("expireTime"))
                    {
                        expireTime = extraJson.getLong("expireTime");
                    }

                    // Defaults when keys are absent: expireTime 0, transferred false, sessionClose
                    // true, and sessionId, assigner and nickName null.
                    boolean isTransfferd = false;
                    if (extraJson.has("transferred"))
                    {
                        isTransfferd = extraJson.getBoolean("transferred");
                    }

                    // An event without sessionClose is treated as a closed session.
                    boolean sessionClose = true;
                    if (extraJson.has("sessionClose"))
                    {
                        sessionClose = extraJson.getBoolean("sessionClose");
                    }

                    String sessionId = null;
                    if (extraJson.has("sessionId"))
                    {
                        sessionId = extraJson.getString("sessionId");
                    }

                    String assigner = null;
                    if (extraJson.has("assigner"))
                    {
                        assigner = extraJson.getString("assigner");
                    }

                    // level and status default to 0 through optInt.
                    int level = extraJson.optInt("level", 0);
                    int status = extraJson.optInt("status", 0);

                    String nickName = null;
                    if (extraJson.has("nickName"))
                    {
                        nickName = extraJson.getString("nickName");
                    }

                    // All collected values are written in one call, so absent keys overwrite
                    // stored data with the defaults above.
                    UCDBCustomer.updateCustomerStatusInfo(context, account, expireTime, sessionId, isTransfferd, sessionClose, assigner, level, status, nickName);

                    if (PreferencesUtil.isSyncOldChatEventDone(context))
                    {
                        BroadcastUtil.sendCustomerStatusChangedEvent(context);
                    }
                }

            }
            else if ("CUSTOMER".equals(type))
            {
                // The whole event, including type and reason, is handed to CustomerManager, which
                // interprets it.
                CustomerManager.onCustomerDataChange(context, dataObj);
            }
            else if ("JID_DELETED".equals(type))
            {
                // The deleted contact list is refetched after 3 seconds. ids is not used.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        DeletedContactManager.getDeletedContact(context);
                    }
                }, DELAY_PERIOD);

            }
            else if ("SYSTEM_RECORDING".equals(type))
            {
                // This return leaves the method. When recording checks are off, no refetch is
                // scheduled.
                if (!PreferencesUtil.isCheckRecording(context))
                {
                    return;
                }

                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getEmpContactRecordsByPage();
                    }
                }, DELAY_PERIOD);
            }
            else if ("PERSONAL_FUNCTION".equals(type))
            {
                // Every setting below is written only when its key is present, so omitted keys
                // keep their earlier values. contactReportKeyDisp is the exception.
                JSONObject extraJson = dataObj.getJSONObject("extra");

                {
                    // These six settings are applied first. The contact list broadcast follows
                    // them, so listeners see the new limits and modes.
                    if (extraJson.has("enableBulletinApi"))
                    {
                        PreferencesUtil.setBulletinApiEnabled(context, extraJson.getBoolean("enableBulletinApi"));
                    }

                    if (extraJson.has("enableLiteEventLog"))
                    {
                        PreferencesUtil.setLiteEventLogEnabled(context, extraJson.getBoolean("enableLiteEventLog"));
                    }

                    if (extraJson.has("recallDeadline"))
                    {
                        PreferencesUtil.setMsgRecallDeadline(context, extraJson.getInt("recallDeadline"));
                    }

                    if (extraJson.has("clientAppDeptMode"))
                    {
                        PreferencesUtil.setClientAppDeptMode(context, extraJson.getInt("clientAppDeptMode"));
                    }

                    if (extraJson.has("fileUploadUpperLimit"))
                    {
                        PreferencesUtil.setFileUploadUpperLimit(context, extraJson.getInt("fileUploadUpperLimit"));
                    }

                    if (extraJson.has("textUploadUpperLimit"))
                    {
                        PreferencesUtil.setTextUploadUpperLimit(context, extraJson.getInt("textUploadUpperLimit"));
                    }

                    // The second argument, 0, is passed through as given.
                    if (PreferencesUtil.isSyncOldChatEventDone(context))
                    {
                        BroadcastUtil.sendContactListChangedEvent(context, 0);
                    }

                    // Unlike the settings above, this flag is written on every event. A missing or
                    // false key resets it to false.
                    boolean contactReportKeyDisp = false;
                    if (extraJson.has("contactReportKeyDisp"))
                    {
                        if (extraJson.getBoolean("contactReportKeyDisp"))
                        {
                            contactReportKeyDisp = true;
                        }
                    }

                    // Written before the personal info broadcast, so listeners read the new value.
                    PreferencesUtil.setContactReportKeyDisp(context, contactReportKeyDisp);

                    BroadcastUtil.sendPersonalInfoChanged(context);
                }
            }
            else if ("PERSONAL_PERMISSION".equals(type))
            {
                JSONObject extraJson = dataObj.getJSONObject("extra");

                // These six permissions default to true. Only an explicit false in the event
                // revokes one.
                boolean hasCallTransferConfigPermisison = true;
                boolean hasChatActionPermisison = true;
                boolean hasChatPhotoActionPermisison = true;
                boolean hasChatVideoActionPermisison = true;
                boolean hasChatFileActionPermisison = true;
                boolean hasPhotoPermisison = true;

                // These six default to false. Only an explicit true grants one. All twelve are
                // written below on every event, so an absent key resets a permission to its
                // default.
                boolean hasAddToInboundBlacklistPermisison = false;
                boolean hasOutboundPrefixPermisison = false;
                boolean fuzzyOutboundNumber = false;
                boolean faxEnabled = false;
                boolean checkRecording = false;
                boolean aiAssistanceEnabled = false;

                // A permission is revoked only when the key exists and is false. For example,
                // {"chatAction":false} revokes only chatAction; an empty extra keeps all six.
                if (extraJson.has("callTransferConfig") && !extraJson.getBoolean("callTransferConfig"))
                {
                    hasCallTransferConfigPermisison = false;
                }

                if (extraJson.has("chatAction") && !extraJson.getBoolean("chatAction"))
                {
                    hasChatActionPermisison = false;
                }

                if (extraJson.has("chatPhotoAction") && !extraJson.getBoolean("chatPhotoAction"))
                {
                    hasChatPhotoActionPermisison = false;
                }

                if (extraJson.has("chatVideoAction") && !extraJson.getBoolean("chatVideoAction"))
                {
                    hasChatVideoActionPermisison = false;
                }

                if (extraJson.has("chatFileAction") && !extraJson.getBoolean("chatFileAction"))
                {
                    hasChatFileActionPermisison = false;
                }

                if (extraJson.has("modifyPersonalPhoto") && !extraJson.getBoolean("modifyPersonalPhoto"))
                {
                    hasPhotoPermisison = false;
                }

                // A permission is granted only when the key exists and is true. For example,
                // {"faxEnabled":true} grants only faxEnabled; an empty extra leaves all six false.
                if (extraJson.has("addToInboundBlacklist") && extraJson.getBoolean("addToInboundBlacklist"))
                {
                    hasAddToInboundBlacklistPermisison = true;
                }

                if (extraJson.has("modifyOutboundPrefix") && extraJson.getBoolean("modifyOutboundPrefix"))
                {
                    hasOutboundPrefixPermisison = true;
                }

                if (extraJson.has("fuzzyOutboundNumber") && extraJson.getBoolean("fuzzyOutboundNumber"))
                {
                    fuzzyOutboundNumber = true;
                }

                if (extraJson.has("faxEnabled") && extraJson.getBoolean("faxEnabled"))
                {
                    faxEnabled = true;
                }

                if (extraJson.has("checkRecording") && extraJson.getBoolean("checkRecording"))
                {
                    checkRecording = true;
                }

                if (extraJson.has("aiAssistanceEnabled") && extraJson.getBoolean("aiAssistanceEnabled"))
                {
                    aiAssistanceEnabled = true;
                }

                // All twelve preference keys are written on each event, even when the event listed
                // only some of them.
                PreferencesUtil.putBoolean(context, "PERMISSION_CALL_TRANASFER_CONFIG", hasCallTransferConfigPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_ACTION", hasChatActionPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_PHOTO_ACTION", hasChatPhotoActionPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_VIDEO_ACTION", hasChatVideoActionPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_CHAT_FILE_ACTION", hasChatFileActionPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_PHOTO_EDIT", hasPhotoPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_ADD_TO_INBOUND_BLACKLIST", hasAddToInboundBlacklistPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_OUTBOUND_PREFIX_EDIT", hasOutboundPrefixPermisison);
                PreferencesUtil.putBoolean(context, "PERMISSION_FUZZY_OUTBOUND_NUMBER", fuzzyOutboundNumber);
                PreferencesUtil.putBoolean(context, "PERMISSION_FAX_ENABLED", faxEnabled);
                PreferencesUtil.putBoolean(context, "PERMISSION_CHECK_RECORDING", checkRecording);
                PreferencesUtil.putBoolean(context, "PERMISSION_AI_ASSISTANCE_ENABLED", aiAssistanceEnabled);

                // Fax and recording refetches run inline after the writes. They happen on every
                // permission event while the feature is enabled, not only when it was just
                // enabled.
                if (PreferencesUtil.isFaxEnabled(context))
                {
                    WebAgent.getInstance().getFaxDocList();
                    WebAgent.getInstance().getFaxDocDeletedList();
                }

                if (PreferencesUtil.isCheckRecording(context))
                {
                    WebAgent.getInstance().getEmpContactRecordsByPage();
                }

                // On API 24 and later the summary tree is refetched. Contact summaries are then
                // loaded in full on first use, or incrementally by timestamp once initialized.
                if (ApiVersion.isApi24Later())
                {
                    WebAgent.getInstance().getSummaryTree();
                    if (!PreferencesUtil.isContactSummaryInitializedDone(context))
                    {
                        WebAgent.getInstance().initEmpContactSummaryListByPage();
                    }
                    else
                    {
                        WebAgent.getInstance().getEmpContactSummaryListByTimestampAndPage();
                    }
                }

                BroadcastUtil.sendPersonalInfoChanged(context);
            }
            else if ("ADDRESS_BOOK_SCOPE_CHANGED".equals(type))
            {
                // All parsing happens inside the task, 3 seconds later. A missing addressBookScope
                // is logged there and the scope is left unchanged.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        try
                        {
                            // extra is read inside the task because the outer JSONException
                            // handler no longer applies once this runs.
                            JSONObject exteaJson = dataObj.getJSONObject("extra");
                            JSONObject addressBookScopeObj = exteaJson.getJSONObject("addressBookScope");

                            AddressBookScopeManager.changeScope(context, addressBookScopeObj);
                        }
                        catch(JSONException e)
                        {
                            Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, e);
                        }
                    }
                }, DELAY_PERIOD);

            }
            else if ("SUBSCRIBE".equals(type))
            {
                // Incremental employee sync is scheduled after 3 seconds.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        // The sync flag is checked when the task runs, not when the event arrives.
                        // A sync that finishes during the delay still gets the incremental fetch.
                        if (PreferencesUtil.isAddressBookSyncDone(context))
                        {
                            // The last employee list timestamp is read under a fixed preference
                            // key, so only employees changed since then are requested.
                            long timestamp = PreferencesUtil.getTimeStamp(context, "employee.getEmployeeList.TimeStamp.20200730");
                            WebAgent.getInstance().getDirtyEmployeeListByPage(timestamp, -1L);
                        }
                    }
                }, DELAY_PERIOD);
            }
            else if ("EMP_DEPT".equals(type))
            {
                // Employee-department changes reuse the deferred per-id employee refresh.
                fetchEmployeeInfo(context, ids);
            }
            else if ("DEPT".equals(type))
            {
                // The whole department list is refetched after 3 seconds. ids is not used.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getAllDepartmentList();
                    }
                }, DELAY_PERIOD);
            }
            else if ("EMP_SITE".equals(type))
            {
                // extra.mySiteList is required. Without it the event throws and is dropped before
                // anything is stored.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                JSONArray mySiteListAry = extraJson.getJSONArray("mySiteList");

                // The list is saved first and then read back below, so the membership check uses
                // exactly what was stored.
                PreferencesUtil.setSipMyPbxSiteList(context, mySiteListAry.toString());

                // The id field of each site in the stored list is collected as strings.
                String[] myPbxSiteIds = CommonUtil.getJsonDataArray(PreferencesUtil.getSipMyPbxSiteList(context),"id");
                long useSiteId = PreferencesUtil.getSipUsePbxSite(context);

                boolean stillExist = false;
                // Each id must be numeric. A NumberFormatException from parseLong is not a
                // JSONException, so the handler at the bottom of this method does not catch it.
                for (int i = 0; myPbxSiteIds != null && i < myPbxSiteIds.length; i++)
                {
                    if (Long.parseLong(myPbxSiteIds[i]) == useSiteId)
                    {
                        stillExist = true;
                        break;
                    }
                }

                // For example, with stored ids ["1","4"] and a site in use of 4, stillExist is
                // true and only a broadcast is sent. With a site in use of 9 the user is logged
                // out with code 101.
                if (!stillExist)
                {
                    WebAgent.getInstance().logout(101, true);
                }
                else
                {
                    BroadcastUtil.sendLoginUserSiteChangedEvent(context);
                }
            }
            else if ("EMP".equals(type))
            {
                // These four reasons refresh the employees in ids after the delay.
                if ("INS".equals(reason)||
                    "UPD".equals(reason)||
                    "UNDISABLED".equals(reason)||
                    "UNLOCKED".equals(reason))
                {
                    fetchEmployeeInfo(context, ids);
                }
                else if ("DEL".equals(reason))
                {
                    // removeEmployee's boolean result decides whether this session must end.
                    boolean isNeedLogout = ContactManager.removeEmployee(context, ids);
                    if (isNeedLogout)
                    {
                        WebAgent.getInstance().logout(3001, true);
                    }
                }
                else if ("LOCKED".equals(reason))
                {
                    // For LOCKED, DISABLED and LOGIN_ACCOUNT_CHANGED, ids must be one numeric id.
                    // When it is the logged-in user, a logout with a reason-specific code follows.
                    // Otherwise only that employee is refreshed.
                    if (ids != null)
                    {
                        Long myid = PreferencesUtil.getUserId(context);
                        // parseLong throws NumberFormatException for a comma list or text. The
                        // JSONException handler at the bottom of this method does not catch that.
                        long changeId = Long.parseLong(ids);
                        if (myid != null && changeId == myid.longValue())
                        {
                            WebAgent.getInstance().logout(4, true);
                        }
                        else
                        {
                            fetchEmployeeInfo(context, ids);
                        }
                    }
                }
                else if ("DISABLED".equals(reason))
                {
                    if (ids != null)
                    {
                        Long myid = PreferencesUtil.getUserId(context);
                        long changeId = Long.parseLong(ids);
                        if (myid != null && changeId == myid.longValue())
                        {
                            WebAgent.getInstance().logout(3, true);
                        }
                        else
                        {
                            fetchEmployeeInfo(context, ids);
                        }
                    }
                }
                else if ("LOGIN_ACCOUNT_CHANGED".equals(reason))
                {
                    if (ids != null)
                    {
                        Long myid = PreferencesUtil.getUserId(context);
                        long changeId = Long.parseLong(ids);
                        if (myid != null && changeId == myid.longValue())
                        {
                            WebAgent.getInstance().logout(20, true);
                        }
                        else
                        {
                            fetchEmployeeInfo(context, ids);
                        }
                    }
                }
            }
           else if ("LC".equals(type))
           {
               // The location query runs 3 seconds after the event.
               checkLocalTimer.schedule(new UCTimerTask()
               {
                   @Override
                   public void doRun() {
                       WebAgent.getInstance().queryLocation();
                   }
               }, DELAY_PERIOD);
           }
           else if ("CR".equals(type))
           {
               // Conference room events carry one numeric room id in ids. An insert or update
               // fetches that one room right away.
               if (reason.equals("INS") || reason.equals("UPD"))
               {
                   WebAgent.getInstance().getOneMeetMe(Long.parseLong(ids));
               }
               else if (reason.equals("DEL"))
               {
                   // Deleting a room first leaves its chat room, then removes the local record.
                   long roomId = Long.parseLong(ids);
                   // A room missing from local storage is skipped without error.
                   LiteConferenceRoom room = MeetmeManager.getMeetme(context, Long.valueOf(roomId));

                   if (room != null)
                   {
                       ChatRoomManager.selfLeaveConfRoom(context, room.getChatRoomId(), false);
                       MeetmeManager.deleteConfRoomById(context, roomId, null);
                   }
               }
           }
            else if ("CONTACT".equals(type))
            {
                // Any external contact insert or update refetches the whole list. A delete removes
                // only the listed contacts.
                if (reason.equals("INS") || reason.equals("UPD"))
                {
                    WebAgent.getInstance().queryExternalContactList();
                }
                else if (reason.equals("DEL"))
                {
                    ContactManager.removeExternalContacts(context, ids);
                }
            }
            else if ("GROUP".equals(type))
            {
                // Same pattern for groups: a full refetch on insert or update, a local delete by
                // ids on delete.
                if (reason.equals("INS") || reason.equals("UPD"))
                {
                    WebAgent.getInstance().queryGroupList();
                }
                else if (reason.equals("DEL"))
                {
                    ContactManager.deleteGroup(context, ids);
                }
            }
            else if ("PERSONAL_VOICE_MESSAGE".equals(type))
            {
                // INS and UPD both reload voice messages and recordings. DEL deletes one numeric
                // id locally.
                if (reason.equals("INS"))
                {
                    WebAgent.getInstance().listVoiceAndRecord();
                }
                else if (reason.equals("UPD"))
                {
                    WebAgent.getInstance().listVoiceAndRecord();
                }
                else if (reason.equals("DEL"))
                {
                    // The voicemail and recording branches differ only in the third argument
                    // passed to VoicemailManager.delete, 0 here and 1 below.
                    VoicemailManager.delete(context, Long.parseLong(ids), 0, false, false);
                }
            }
            else if ("PERSONAL_RECORD".equals(type))
            {
                if (reason.equals("INS"))
                {
                    WebAgent.getInstance().listVoiceAndRecord();
                }
                else if (reason.equals("UPD"))
                {
                    WebAgent.getInstance().listVoiceAndRecord();
                }
                else if (reason.equals("DEL"))
                {
                    VoicemailManager.delete(context, Long.parseLong(ids), 1, false, false);
                }
            }
            else if ("COMPANY_NAME".equals(type))
            {
                // extra.companyName is required. It is stored, then listeners are notified.
                JSONObject exteaJson = dataObj.getJSONObject("extra");
                PreferencesUtil.setCompanyName(context, exteaJson.getString("companyName"));

                BroadcastUtil.sendCompanyNameChangedEvent(context);
            }
            else if ("COMPANY_LOGO".equals(type))
            {
                JSONObject exteaJson = dataObj.getJSONObject("extra");

                // tenantPhotoTime is optional.
                long newPhotoTime = 0;

                if (exteaJson.has("tenantPhotoTime"))
                {
                    newPhotoTime = exteaJson.getLong("tenantPhotoTime");
                }

                // A missing or zero photo time is replaced by the current time, so the logo task
                // always gets a nonzero timestamp.
                if (newPhotoTime == 0)
                {
                    newPhotoTime = System.currentTimeMillis();
                }

                // The task is registered with TaskController before start is called.
                GetLogoTask task = new GetLogoTask(context, newPhotoTime);
                TaskController.getInstance().addTask(task);

                task.start();
            }
            else if ("PW_EXPIRE".equals(type))
            {
                // reason carries the days remaining. It is parsed only when it is non-blank and
                // passes isDigitsOnly. Anything else leaves days at 0, which takes the broadcast
                // branch.
                int days = 0;
                if (TextUtils.isNotBlank(reason) && TextUtils.isDigitsOnly(reason))
                {
                    days = Integer.parseInt(reason);
                }

                // A negative count clears the saved password and then logs out with code 5. Zero
                // or more only notifies listeners.
                if (days < 0)
                {
                    Log.i(DataChangeEventManager.class.getSimpleName(), "logout because of pwd expired ");
                    PreferencesUtil.cleanLoginPassword(context);
                    WebAgent.getInstance().logout(5, true);
                }
                else
                {
                    BroadcastUtil.sendPasswordExpiredEvent(context);
                }
            }
            else if ("PW_CHANGE_NOW".equals(type))
            {
                BroadcastUtil.sendPasswordExpiredNowEvent(context);
            }
            else if ("PW_CHANGED".equals(type))
            {

                // The saved password is cleared before logout, so the stored credentials are gone
                // before the logout call.
                PreferencesUtil.cleanLoginPassword(context);

                WebAgent.getInstance().logout(3002, true);
            }
            else if ("CONFERENCE_RECORD".equals(type))
            {
                // Both the current and the deleted voice and recording lists are reloaded.
                WebAgent.getInstance().listVoiceAndRecord();
                WebAgent.getInstance().listDeletedVoiceAndRecord();
            }
            else if ("SITE".equals(type))
            {
                // extra.site is read before the reason is checked, so even a DEL event needs it.
                JSONObject exteaJson = dataObj.getJSONObject("extra");
                JSONObject obj = exteaJson.getJSONObject("site");
                // Set only when SiteManager reports that an insert or update changed something. A
                // delete never sets it.
                boolean updatePrefix = false;
                if (reason.equals("INS"))
                {
                    if (SiteManager.addSite(context, obj.toString()))
                    {
                        updatePrefix = true;
                    }
                }
                else if (reason.equals("UPD"))
                {
                    if (SiteManager.updateSite(context, obj.toString()))
                    {
                        updatePrefix = true;
                    }
                }
                else if (reason.equals("DEL"))
                {
                    SiteManager.deleteSite(context, Long.parseLong(ids));
                }

                // A site change refreshes every employee ("ALL") through the same deferred path
                // used for single ids.
                if (updatePrefix)
                {
                    fetchEmployeeInfo(context, "ALL");
                }
            }
            else if ("OUTBOUND_PREFIX".equals(type))
            {
                JSONObject exteaJson = dataObj.getJSONObject("extra");

                // The prefix object is optional in the payload, but INS and UPD call toString on
                // it. Those two reasons need outboundPrefix present, otherwise a
                // NullPointerException is thrown.
                JSONObject obj = exteaJson.has("outboundPrefix") ? exteaJson.getJSONObject("outboundPrefix") : null;

                if (reason.equals("INS"))
                {
                    // INS and UPD pass the prefix as JSON text. DEL uses the numeric id from ids.
                    OutboundPrefixManager.addOutboundPrefix(context, obj.toString());
                }
                else if (reason.equals("UPD"))
                {
                    OutboundPrefixManager.updateOutboundPrefix(context, obj.toString());
                }
                else if (reason.equals("DEL"))
                {
                    OutboundPrefixManager.deleteOutboundPrefix(context, Long.parseLong(ids));
                }

                // Both broadcasts are sent for every reason, including ones that changed nothing.
                BroadcastUtil.sendOutboundPrefixListChangedEvent(context);
                BroadcastUtil.sendMeetmePrefixChangedEvent(context);
            }
            else if ("RING_SITE".equals(type))
            {
            }
            else if ("DEVICE_INFO".equals(type))
            {
                // Device info is refetched after 3 seconds. EMP_DEVICE below does the same.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getDeviceInfo();
                    }
                }, DELAY_PERIOD);
            }
            else if ("EMP_DEVICE".equals(type))
            {
                // Same deferred device info refresh as DEVICE_INFO.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getDeviceInfo();
                    }
                }, DELAY_PERIOD);
            }
            else if ("CONTACTRECORD".equals(type))
            {
            }
            else if ("JoinChatRoom".equals(type))
            {
                // ids is passed straight through as the joined chat room's identifier.
                BroadcastUtil.sendChatRoomJoinOKEvent(context, ids);
            }
            else if ("DND".equals(type))
            {
                // Only dndFlag is applied. It is written into the cached voice setting rather than
                // triggering a full refetch when a cache exists.
                JSONObject exteaJson = dataObj.getJSONObject("extra");
                if (exteaJson != null)
                {
                    if (exteaJson.has("dndFlag"))
                    {
                        boolean dnd = exteaJson.getBoolean("dndFlag");
                        // With no cached voice setting there is nothing to patch, so the whole
                        // config is fetched from the server instead.
                        String voiceConfig = PreferencesUtil.getVoiceSetting(context);
                        if (voiceConfig != null)
                        {
                            try
                            {
                                // The cached JSON is parsed, dndFlag is set, and it is saved back,
                                // keeping every other key. A cache that does not parse is logged
                                // and left unchanged, and no refetch is made.
                                JSONObject obj = new JSONObject(voiceConfig);
                                obj.put("dndFlag", dnd);
                                PreferencesUtil.saveVoiceSetting(context, obj.toString());
                                BroadcastUtil.sendFetchVoiceConfigOKEvent(context);
                            }
                            catch (JSONException e)
                            {
                                Log.e(DataChangeEventManager.class.getSimpleName(), " UPDATE_VOICECONFIG_EVENT :", e);
                            }
                        }
                        else
                        {
                            // Without a cached voice setting, the dndFlag from this event is not
                            // stored locally. It comes back with the fetched config.
                            WebAgent.getInstance().getVoiceConfig();
                        }
                    }
                }
            }
            else if ("VOICE_CONFIG".equals(type))
            {
                JSONObject exteaJson = dataObj.getJSONObject("extra");
                if (exteaJson != null)
                {
                    // The whole extra object replaces the cached voice setting.
                    PreferencesUtil.saveVoiceSetting(context, exteaJson.toString());
                    BroadcastUtil.sendFetchVoiceConfigOKEvent(context);
                }
            }
            else if ("EMP_PHONE_STATUS".equals(type))
            {
                // Phone status events are queued on EventController with the code given here
                // rather than handled inline. LOC_PHONE_STATUS passes 8.
                EventController.getInstance().addEvent(context, dataObj, 5);
            }
            else if ("LOC_PHONE_STATUS".equals(type))
            {
                EventController.getInstance().addEvent(context, dataObj, 8);
            }
            else if ("CHAT_ROOM_NEW".equals(type))
            {
            }
            else if ("LICENSE".equals(type))
            {
                // The license payload is logged in full before it is applied.
                JSONObject exteaJson = dataObj.getJSONObject("extra");
                Log.i(DataChangeEventManager.class.getSimpleName(), "LICENSE:"+exteaJson.toString());

                if (exteaJson.has("outboundFilterEnabled"))
                {
                    boolean outboundFilterEnabled = exteaJson.getBoolean("outboundFilterEnabled");
                    PreferencesUtil.setOutboundFilterEnabled(context, outboundFilterEnabled);
                }

                // The license is saved and phone service changes are handled before the NG or LACK
                // logout below, so the stored license is current even when the session ends.
                doLicenseChange(context, exteaJson);

                // NG logs out with code 10, LACK with code 8. Any other reason only updates the
                // license.
                if ("NG".equals(reason))
                {
                    WebAgent.getInstance().logout(10, true);
                }
                else if ("LACK".equals(reason))
                {
                    WebAgent.getInstance().logout(8, true);
                }
            }
            else if ("OUTBOUND_FILTER".equals(type))
            {
                JSONObject exteaJson = dataObj.getJSONObject("extra");
                Log.i(DataChangeEventManager.class.getSimpleName(), "LICENSE:"+exteaJson.toString());

                // Each of the two outbound filter flags is written only when its key is present.
                if (exteaJson.has("outboundFilterEnabled"))
                {
                    boolean outboundFilterEnabled = exteaJson.getBoolean("outboundFilterEnabled");
                    PreferencesUtil.setOutboundFilterEnabled(context, outboundFilterEnabled);
                }

                if (exteaJson.has("outboundFilterRecordingIncluded"))
                {
                    boolean outboundFilterRecordingIncluded = exteaJson.getBoolean("outboundFilterRecordingIncluded");
                    PreferencesUtil.setOutboundFilterRecordingIncluded(context, outboundFilterRecordingIncluded);
                }
            }
            else if ("MOBILE_DEVICE".equals(type))
            {
                // UPD always refreshes the login device list after 3 seconds. The other reasons
                // compare ids with this device's stored DEVICEID.
                if (reason.equals("UPD"))
                {
                    checkLocalTimer.schedule(new UCTimerTask()
                    {
                        @Override
                        public void doRun() {
                            WebAgent.getInstance().queryLoginDeviceList();
                        }
                    }, DELAY_PERIOD);
                }
                else if (reason.equals("LOGIN") || reason.equals("LOGOUT"))
                {
                    // A missing DEVICEID defaults to "". The LOGIN and LOGOUT comparison ignores
                    // case and does not trim. This device's own events trigger no refresh.
                    final String thisDeviceId = PreferencesUtil.getString(context, "DEVICEID", "");
                    if (!thisDeviceId.equalsIgnoreCase(ids))
                    {
                        checkLocalTimer.schedule(new UCTimerTask()
                        {
                            @Override
                            public void doRun() {
                                WebAgent.getInstance().queryLoginDeviceList();
                            }
                        }, DELAY_PERIOD);
                    }
                }
                else if (reason.equals("FORCE_LOGOUT"))
                {
                    if (ids != null)
                    {
                        String deviceId = PreferencesUtil.getString(context, "DEVICEID", "");
                        final String forceLogoutId = ids;
                        // ids is trimmed and compared exactly with the stored device id. A match
                        // logs this device out with code 101. Otherwise the list of other devices
                        // is refreshed.
                        if (TextUtils.isNotBlank(forceLogoutId) && deviceId.equals(forceLogoutId.trim()))
                        {
                            WebAgent.getInstance().logout(101, true);
                        }
                        else
                        {
                            checkLocalTimer.schedule(new UCTimerTask()
                            {
                                @Override
                                public void doRun() {
                                    WebAgent.getInstance().queryLoginDeviceList();
                                }
                            }, DELAY_PERIOD);
                        }
                    }
                }
                else if (reason.equals("FORCE_LOGOUT_BY_ADMIN"))
                {
                    if (ids != null)
                    {
                        String deviceId = PreferencesUtil.getString(context, "DEVICEID", "");
                        final String forceLogoutId = ids;
                        // Same match as FORCE_LOGOUT, but a match logs out with code 102.
                        if (TextUtils.isNotBlank(forceLogoutId) && deviceId.equals(forceLogoutId.trim()))
                        {
                            WebAgent.getInstance().logout(102, true);
                        }
                        else
                        {
                            checkLocalTimer.schedule(new UCTimerTask()
                            {
                                @Override
                                public void doRun() {
                                    WebAgent.getInstance().queryLoginDeviceList();
                                }
                            }, DELAY_PERIOD);
                        }
                    }
                }
            }
            else if ("APNS_CHAT_ROOM_FILTER".equals(type))
            {
                if (ids != null)
                {
                    if (reason.equals("INS"))
                    {
                        // INS turns off notifications for the chat rooms in ids, DEL turns them
                        // back on. The broadcast below is sent for any reason.
                        UserDatabase db = UserDatabase.getDB(context);
                        db.disableNotification(ids);
                    }
                    else if (reason.equals("DEL"))
                    {
                        UserDatabase db = UserDatabase.getDB(context);
                        db.enableNotification(ids);
                    }

                    // Sent even when the reason is neither INS nor DEL.
                    BroadcastUtil.sendChatRoomNotificationUpdateEvent(context, ids);
                }
            }
            else if ("TWO_STEP_TRANSFER".equals(type))
            {
                // These four call events pass the whole payload to PhoneAgent, which reads its own
                // fields.
                PhoneAgent.getInstance().onTwoStepTransfer(context, dataObj);
            }
            else if ("CALL_BRIDGED".equals(type))
            {
                PhoneAgent.getInstance().onCallBridged(context, dataObj);
            }
            else if ("THREE_WAY_CALLING".equals(type))
            {
                PhoneAgent.getInstance().onInviteThreeWayCalling(context, dataObj);
            }
            else if ("INVITE_CONFERENCE".equals(type))
            {
                PhoneAgent.getInstance().onInviteJoinMeetme(context, dataObj);
            }
            else if ("CHAT_EVENT_READ".equals(type))
            {
                // This return leaves the method. A blank id list changes nothing and sends no
                // broadcast.
                if (TextUtils.isBlank(ids))
                {
                    return;
                }

                // ids is a comma list of chat event ids, e.g. "101,102". Each one is trimmed and
                // marked read separately.
                String[] idAry = ids.split(",");
                for (int i = 0; idAry != null && i < idAry.length; i++)
                {
                    if (idAry[i] != null)
                    {
                        String chatEventIdStr = idAry[i].trim();
                        long eventId = -1;
                        // Bad ids and update failures are swallowed without logging, and the loop
                        // continues with the next id.
                        try
                        {
                            eventId = Long.parseLong(chatEventIdStr);
                            UCDBMessage.updateChatRoomMsgReadStatusByChatEventId(context, eventId);

                        }
                        catch(Throwable t)
                        {}
                    }
                }

                //Notify listeners to refresh the unread count
                if (PreferencesUtil.isSyncOldChatEventDone(context))
                {
                    BroadcastUtil.sendMsgChangedEvent(context);
                    BroadcastUtil.sendContactHistoryChangedEvent(context);
                }
            }
            else if ("CHAT_EVENT_PLAYED".equals(type))
            {
                if (TextUtils.isBlank(ids))
                {
                    return;
                }

                // Same comma-list parsing as the read branch. Failures are swallowed silently here
                // as well.
                String[] idAry = ids.split(",");
                for (int i = 0; idAry != null && i < idAry.length; i++)
                {
                    if (idAry[i] != null)
                    {
                        String chatEventIdStr = idAry[i].trim();
                        try
                        {
                            long eventId = Long.parseLong(chatEventIdStr);
                            // Only positive ids are processed. 0 or a negative parsed value is
                            // skipped.
                            if (eventId > 0)
                            {
                                UCDBMessage.updateChatRoomMsgPlayedStatusByChatEventId(context, eventId);
                                // The message is looked up after its played status is updated, so
                                // the played broadcast can carry its packet id. A missing message
                                // gets no broadcast.
                                Message msg = UCDBMessage.findMsgByEventId(context, eventId);
                                if (msg != null)
                                {
                                    BroadcastUtil.sendMsgPlayedEvent(context, msg.getPacketId());
                                }
                            }
                        }
                        catch(Throwable t)
                        {}
                    }
                }

                //Notify listeners to refresh the unread count
                if (PreferencesUtil.isSyncOldChatEventDone(context))
                {
                    BroadcastUtil.sendMsgChangedEvent(context);
                    BroadcastUtil.sendContactHistoryChangedEvent(context);
                }
            }
            else if ("CHAT_READER_COUNT".equals(type))
            {
                // Only UPD with an extra object is handled. ids is the packet id of one chat
                // message.
                if (reason.equals("UPD"))
                {
                    if (dataObj.has("extra"))
                    {
                        final String packetId = ids;
                        JSONObject exteaJson = dataObj.getJSONObject("extra");
                        int readCount = 0;
                        String readerList = null;
                        if (exteaJson.has("readerCount"))
                        {
                            readCount = exteaJson.getInt("readerCount");
                        }
                        if (exteaJson.has("readerList"))
                        {
                            readerList = exteaJson.getString("readerList");
                        }

                        // A reader count of 0, which is also the value when readerCount is absent,
                        // stores nothing and sends no broadcast.
                        if (readCount != 0)
                        {
                            UCDBMessage.updateChatMsgReadCountInfo(context, packetId, readCount, readerList);
                            BroadcastUtil.sendMsgReadedEvent(context, packetId);

                            // On API 14 and later the per-reader read times are fetched 3 seconds
                            // after the count update.
                            if (ApiVersion.isApi14Later())
                            {
                                checkLocalTimer.schedule(new UCTimerTask() {
                                    @Override
                                    public void doRun() {
                                        WebAgent.getInstance().getReaderTime(packetId);
                                    }
                                }, DELAY_PERIOD);
                            }
                        }

                    }
                }
            }
            else if ("WAKE_UP_SIP_AND_RING".equals(type))
            {
                Log.i(DataChangeEventManager.class.getSimpleName(), "RECEIVE RING EVENT PhoneAgent.isRegistered:" + PhoneAgent.isRegistered );

                // No SIP work is done here. A restart request is broadcast with the "SIP_WAKEUP"
                // tag. SIP_RELOAD and WAKE_UP_TRIAL below follow the same log-then-broadcast
                // pattern.
                BroadcastUtil.sendRestartPhoneServiceRequestEvent(context, "SIP_WAKEUP");
            }
            else if ("SIP_RELOAD".equals(type))
            {
                Log.i(DataChangeEventManager.class.getSimpleName(), "RECEIVE SIP_RELOAD EVENT PhoneAgent.isRegistered:" + PhoneAgent.isRegistered );

                BroadcastUtil.sendReloadPhoneServiceRequestEvent(context, "SIP_RELOAD");
            }
            else if ("WAKE_UP_TRIAL".equals(type))
            {
                Log.i(DataChangeEventManager.class.getSimpleName(), "RECEIVE RING EVENT PhoneAgent.isRegistered:" + PhoneAgent.isRegistered );

                BroadcastUtil.sendWakeupReconnectEvent(context);
            }
            else if ("BULLETIN_SCOPE_CHANGE".equals(type))
            {
                // After 3 seconds, all local bulletins and the stored bulletin timestamp are
                // cleared before the published list is fetched again. The clearing comes first so
                // the fetch does not run against the old local state.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        UCDBBulletin.deleteAllBulletin(context);
                        PreferencesUtil.cleanBulletinTimestamp();

                        WebAgent.getInstance().getPublishBulletinList();
                    }
                }, DELAY_PERIOD);
            }
            else if ("PUBLISH_BULLETIN".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getPublishBulletinList();
                    }
                }, DELAY_PERIOD);
            }
            else if ("SUPPRESS_BULLETIN".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getSuppressBulletinList();
                    }
                }, DELAY_PERIOD);
            }
            else if ("BULLETIN_READ_COUNT".equals(type))
            {
                if (reason.equals("UPD"))
                {
                    // readCount defaults to 0 and, unlike CHAT_READER_COUNT, a 0 is still saved.
                    if (dataObj.has("extra"))
                    {
                        JSONObject exteaJson = dataObj.getJSONObject("extra");
                        int readCount = 0;
                        if (exteaJson.has("readCount"))
                        {
                            readCount = exteaJson.getInt("readCount");
                        }
                        try
                        {
                            // ids must be one numeric bulletin id. Any failure in parsing, saving
                            // or broadcasting is logged and the event is dropped.
                            long bulletinId = Long.parseLong(ids);
                            UCDBBulletin.saveBulletinReadcount(context, bulletinId, readCount);
                            BroadcastUtil.sendBulletinStatusChangedEvent(context, bulletinId);
                        }
                        catch(Throwable t)
                        {
                            Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, t);
                            return;
                        }
                    }

                }
            }
            else if ("BULLETIN_MARK".equals(type))
            {
                if (reason.equals("UPD"))
                {
                    try
                    {
                        // Nothing happens unless both extra and extra.marked are present.
                        if (dataObj.has("extra"))
                        {
                            JSONObject exteaJson = dataObj.getJSONObject("extra");
                            if (exteaJson.has("marked"))
                            {
                                boolean isMarked = exteaJson.getBoolean("marked");
                                long bulletinId = Long.parseLong(ids);
                                UCDBBulletin.markBulletinAsMarked(context, bulletinId, isMarked);
                                BroadcastUtil.sendBulletinStatusChangedEvent(context, bulletinId);
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, t);
                        return;
                    }
                }
            }
            else if ("BULLETIN_READ".equals(type))
            {
                if (reason.equals("UPD"))
                {
                    try
                    {
                        // Marks the bulletin read locally, then notifies listeners for that
                        // bulletin id.
                        long bulletinId = Long.parseLong(ids);
                        UCDBBulletin.markBulletinAsReaded(context, bulletinId);
                        BroadcastUtil.sendBulletinStatusChangedEvent(context, bulletinId);
                    }
                    catch(Throwable t)
                    {
                        Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, t);
                        return;
                    }
                }
            }
            else if ("API_USER".equals(type))
            {
                // API_USER and API_USER_ICON both refetch the full API user list after 3 seconds.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getApiUserList();
                    }
                }, DELAY_PERIOD);
            }
            else if ("API_USER_ICON".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getApiUserList();
                    }
                }, DELAY_PERIOD);
            }
            else if ("MEETME_PREFIX".equals(type))
            {
                // The prefix is nested under extra.data. Both objects are required, while
                // meetmePrefix itself is optional.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                JSONObject extraDataJson = extraJson.getJSONObject("data");

                if (extraDataJson.has("meetmePrefix"))
                {
                    // The value is stored with setMeetmePrefixOld. The broadcast below is sent
                    // even when no prefix was stored.
                    PreferencesUtil.setMeetmePrefixOld(context, extraDataJson.getString("meetmePrefix"));
                }

                BroadcastUtil.sendMeetmePrefixChangedEvent(context);
            }
            else if ("CONTACT_RECORD_SUMMARY".equals(type))
            {
                // This return leaves the method. Incremental summary sync is only meaningful after
                // the initial load has completed.
                if (!PreferencesUtil.isContactSummaryInitializedDone(context))
                {
                    return;
                }

                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getEmpContactSummaryListByTimestampAndPage();
                    }
                }, DELAY_PERIOD);
            }
            else if ("CONTACT_SUMMARY".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getSummaryTree();
                    }
                }, DELAY_PERIOD);
            }
            else if ("APP_LIST_CHANGED".equals(type))
            {
                // These four list refreshes use a random delay of 0 to 4 ms. The task is handed to
                // checkLocalTimer almost at once rather than running inline.
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getApplicationList();
                    }
                }, new Random().nextInt(5));
            }
            else if ("SATISFACTION_LIST_CHANGED".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getSatisfactionSurveyList();
                    }
                }, new Random().nextInt(5));
            }
            else if ("AI_AGENT_LIST_CHANGED".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getAiAgentList();
                    }
                }, new Random().nextInt(5));
            }
            else if ("CUSTOMER_SCHEMA_CHANGED".equals(type))
            {
                checkLocalTimer.schedule(new UCTimerTask()
                {
                    @Override
                    public void doRun() {
                        WebAgent.getInstance().getCustomerSchemaList();
                    }
                }, new Random().nextInt(5));
            }
            else if ("PERSONAL_CUSTOMER".equals(type)) {
                // Unlike the attribute handlers, CDETAIL and CAGENT_NAME are read with the
                // throwing getters, so both are required.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                JSONObject customerDetail = extraJson.getJSONObject("CDETAIL");
                String agentName = extraJson.getString("CAGENT_NAME");

                BroadcastUtil.onCustomerInfoChanged(context, agentName, customerDetail);
            }
            else if ("CALL_PARKED".equals(type))
            {
                // extra.deviceId is required. Events for other devices are ignored.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                String deviceId = extraJson.getString("deviceId");
                // The park notice is shown only when the parked call's device is this user's SIP
                // account.
                String sipUsername = PreferencesUtil.getSipUserName(context);
                if (!sipUsername.equals(deviceId))
                {
                    return;
                }

                StringBuffer b = new StringBuffer();

                String callerIdNum = null;
                String callerIdName = null;
                if (extraJson.has("callerIdNum"))
                {
                    callerIdNum = extraJson.getString("callerIdNum");
                }

                if (extraJson.has("callerIdName"))
                {
                    callerIdName = extraJson.getString("callerIdName");
                }

                // The caller label is built from whichever parts are present. Differing name and
                // number give "Desk(1001)", equal values give the name once, a single value gives
                // that value, and none gives "".
                if (callerIdNum != null && callerIdName != null)
                {
                    if (!callerIdNum.equals(callerIdName))
                    {
                        b.append(callerIdName + "(" + callerIdNum + ")");
                    }
                    else
                    {
                        b.append(callerIdName);
                    }
                }
                else if (callerIdNum != null && callerIdName == null)
                {
                    b.append(callerIdNum);
                }
                else if (callerIdNum == null && callerIdName != null)
                {
                    b.append(callerIdName);
                }

                // The localized template receives the caller label and parkingSpace, which
                // defaults to "".
                String MESSAGE_PARKED_SUCCESS = String.format(I18NUtil.getString("transfer_dialog_park_call_success"), b.toString(), extraJson.optString("parkingSpace", ""));

                ToastUtil.showLong(MESSAGE_PARKED_SUCCESS);
            }
            else if ("AI_ASSISTANCE_SUBTITLE_CHANGED".equals(type))
            {
                JSONObject extraJson = dataObj.getJSONObject("extra");
                long callStartTime = extraJson.getLong("callStartTime");
                long analysisReceivedTime = extraJson.getLong("analysisReceivedTime");

                // callStartTime and analysisReceivedTime are read before this check, so they are
                // required even when subv is absent.
                if (extraJson.has("subv"))
                {
                    JSONObject subvObj = extraJson.getJSONObject("subv");
                    JSONArray ary = subvObj.getJSONArray("data");
                    int size = ary.length();
                    for (int i = 0; i < size; i++)
                    {
                        // Each entry with text becomes one subtitle. Entries without text are
                        // skipped.
                        JSONObject x = ary.getJSONObject(i);
                        Subtitle subtitle = new Subtitle();
                        if (x.has("text"))
                        {
                            subtitle.setMsg(x.getString("text"));

                            // aiLeg true marks an AI line. Anything else, including a missing key,
                            // marks a USER line.
                            boolean aiLeg = x.optBoolean("aiLeg", false);
                            if (aiLeg)
                            {
                                subtitle.setRole(Role.AI);
                            }
                            else
                            {
                                subtitle.setRole(Role.USER);
                            }

                            // A missing msgId gets a random UUID, so every stored subtitle has a
                            // distinct id for the broadcast.
                            if (x.has("msgId"))
                            {
                                subtitle.setMsgId(x.getString("msgId"));
                            }
                            else
                            {
                                subtitle.setMsgId(UUID.randomUUID().toString());
                            }

                            // Subtitles from this event type are always stored as finished.
                            subtitle.setFinish(true);
                            subtitle.setCallStartTime(callStartTime);
                            subtitle.setAnalysisReceivedTime(analysisReceivedTime);

                            AiAssistanceService service = AiAssistanceService.getInstance();
                            service.putSubtitle(subtitle);

                            BroadcastUtil.sendAiSubtitleChanged(context, subtitle.getMsgId());
                        }
                    }
                }
            }
            else if ("AI_ASSISTANCE_SUBTITLE2_CHANGED".equals(type))
            {
                // Only one msg object is handled per event, unlike the array in the subtitle event
                // above.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                if (extraJson.has("msg"))
                {
                    JSONObject msgObj = extraJson.getJSONObject("msg");

                    // Both timestamps and msg.role are required once msg is present.
                    long callStartTime = extraJson.getLong("callStartTime");
                    long analysisReceivedTime = extraJson.getLong("analysisReceivedTime");

                    // Role codes: 0 maps to USER, 1 to AGENT and 2 to AI. Any other code leaves
                    // the role as Subtitle's default.
                    int role = msgObj.getInt("role");

                    Subtitle subtitle = new Subtitle();
                    if (msgObj.has("msgId"))
                    {
                        subtitle.setMsgId(msgObj.getString("msgId"));
                    }
                    else
                    {
                        subtitle.setMsgId(UUID.randomUUID().toString());
                    }

                    if (msgObj.has("text"))
                    {
                        subtitle.setMsg(msgObj.getString("text"));

                        // Without text nothing is stored or broadcast, even though a msgId was
                        // already assigned above.
                        if (role == 0)
                        {
                            subtitle.setRole(Role.USER);
                        }
                        else if (role == 1)
                        {
                            subtitle.setRole(Role.AGENT);
                        }
                        else if (role == 2)
                        {
                            subtitle.setRole(Role.AI);
                        }

                        // finish is required here, unlike the first subtitle event, which always
                        // sets it to true.
                        subtitle.setFinish(msgObj.getBoolean("finish"));
                        subtitle.setCallStartTime(callStartTime);
                        subtitle.setAnalysisReceivedTime(analysisReceivedTime);

                        AiAssistanceService service = AiAssistanceService.getInstance();
                        service.putSubtitle(subtitle);

                        BroadcastUtil.sendAiSubtitleChanged(context, subtitle.getMsgId());
                    }
                }
            }
            else if ("AI_ASSISTANCE_SUMMARY_CHANGED".equals(type))
            {
                // Nothing happens unless extra.summary is present.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                if (extraJson.has("summary"))
                {
                    JSONObject summaryObj = extraJson.getJSONObject("summary");

                    // All three timestamps are required once summary is present.
                    long callStartTime = extraJson.getLong("callStartTime");
                    long analysisReceivedTime = extraJson.getLong("analysisReceivedTime");
                    long lastCustomerTime = extraJson.getLong("lastCustomerTime");

                    Summary summary = new Summary();
                    summary.setSummaryObj(summaryObj);
                    summary.setCallStartTime(callStartTime);
                    summary.setAnalysisReceivedTime(analysisReceivedTime);
                    summary.setLastCustomerTime(lastCustomerTime);

                    // A missing dataId gets a random UUID, so the broadcast always carries an id.
                    String dataId = null;
                    if (summaryObj.has("dataId"))
                    {
                        dataId = summaryObj.getString("dataId");
                    }
                    else
                    {
                        dataId = UUID.randomUUID().toString();
                    }
                    summary.setDataId(dataId);

                    AiAssistanceService service = AiAssistanceService.getInstance();
                    service.putSummary(summary);

                    BroadcastUtil.sendAiSummaryChanged(context, summary.getDataId());
                }

            }
            else if ("UCRM_NUM_MASK_CONFIG".equals(type))
            {
                // Nothing happens unless numMaskOptions is present.
                JSONObject extraJson = dataObj.getJSONObject("extra");
                if (extraJson.has("numMaskOptions"))
                {
                    JSONObject obj = extraJson.getJSONObject("numMaskOptions");
                    PreferencesUtil.setNumMaskOption(context, obj);

                    // The options are read back from preferences after saving, so WebAgent caches
                    // the stored form rather than the raw event object.
                    WebAgent.getInstance().setCacheMaskOptions(PreferencesUtil.getNumMaskOption(context));

                    BroadcastUtil.sendMaskChangedEvent(context);
                }

            }
            else if ("AGENT_READY_AFFECTING_FLAGS_CHANGED".equals(type))
            {
                // Each flag defaults to false through optBoolean.
                JSONObject extraJson = dataObj.getJSONObject("extra");

                boolean dndOffFlag = extraJson.optBoolean("dndOffFlag");
                boolean onDutyFlag = extraJson.optBoolean("onDutyFlag");
                boolean allTransferChanged = extraJson.optBoolean("allTransferChanged");

                // Labels are added in a fixed order: DND off, on duty, then all transfer.
                List<String> items = new ArrayList<>(3);

                if (dndOffFlag)
                {
                    items.add(I18NUtil.getString("agent_ready_flag_dnd_off"));
                }

                if (onDutyFlag)
                {
                    items.add(I18NUtil.getString("agent_ready_flag_on_duty"));
                }

                if (allTransferChanged)
                {
                    items.add(I18NUtil.getString("agent_ready_flag_all_transfer"));
                }

                if (!items.isEmpty())
                {
                    // Labels are joined with the localized separator. For example, DND off plus
                    // all transfer gives two labels joined once, inserted into the template.
                    String sep = I18NUtil.getString("comma");
                    String joined = StringUtils.join(items, sep);

                    String template = I18NUtil.getString("agent_ready_affecting_flags_changed");
                    String transLineText = String.format(template, joined);

                    // The toast is shown only when at least one flag was set and the formatted
                    // text is not blank.
                    if (StringUtils.isNotBlank(transLineText))
                    {
                        ToastUtil.showLong(transLineText);
                    }
                }
            }
        }
        catch(JSONException e)
        {
            // Only JSONException is caught here. Other runtime exceptions, such as a failed
            // parseLong, propagate to the caller.
            Log.e(DataChangeEventManager.class.getSimpleName(), "[ERROR] data change event: " + dataObj, e);
            return;
        }
    }

    /**
     * Refreshes the employees in ids, one id, a list or "ALL" as the branches pass it, after 3
     * seconds.
     */
    public static void fetchEmployeeInfo(final Context context, String ids)
    {
        // The sync flag is checked when the task is scheduled, not when it runs. If the address
        // book sync is not done yet, the refresh is simply skipped.
        if (PreferencesUtil.isAddressBookSyncDone(context))
        {
            checkLocalTimer.schedule(new UCTimerTask()
            {
                @Override
                public void doRun() {

                    // ids is captured without change. Its format is left to
                    // ContactManager.updateEmployeeInfo.
                    ContactManager.updateEmployeeInfo(context, ids);
                }
            }, DELAY_PERIOD);
        }
    }

    /**
     * Saves a license update and reacts only when phone call licensing flips.
     */
    private static void doLicenseChange(Context context, JSONObject licenseObj)
    {
        boolean isVoiceChange = false;
        // The phone call license state is read before the new license is saved, so a change can be
        // detected afterwards.
        boolean phoneCallLicense = PreferencesUtil.hasPhoneCallLicense(context);

        try
        {
            // Saving first makes hasPhoneCallLicense below reflect the new license.
            PreferencesUtil.saveLicenceInfo(context, licenseObj);

            boolean phoneCallLicenseAfter = PreferencesUtil.hasPhoneCallLicense(context);

            // True only when the phone call license state went from off to on or from on to off.
            isVoiceChange = phoneCallLicense != phoneCallLicenseAfter;

            // Gaining the license fetches the site list. Losing it stops the phone service. No
            // change does neither.
            if (isVoiceChange && phoneCallLicenseAfter)
            {
                WebAgent.getInstance().getMySiteList();
            }


            // The string passed with the stop request is a tag identifying where the stop came
            // from.
            if (isVoiceChange && !phoneCallLicenseAfter)
            {
                BroadcastUtil.sendStopPhoneServiceRequestEvent(context, "WebAgent-doLicenseChange");
            }
        }
        catch (Exception e)
        {
            // Failures are logged and not rethrown, so the caller's NG and LACK logout checks
            // still run.
            Log.e(ChatEventManager.class.getSimpleName(), e.getLocalizedMessage());
        }
    }
}
