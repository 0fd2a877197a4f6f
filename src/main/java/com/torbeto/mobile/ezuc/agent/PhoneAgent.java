/*
 * Drives SIP calling for the app by binding SipPhoneService, sending it numbered actions through a
 * Messenger, and tracking three call lines held in a static CallLine array. User-facing methods
 * such as call, toggleHold and toggleRecording check a line's state and then send an action; the
 * line's state changes only later, when the service answers with a broadcast. The receiver built
 * in createReceiver turns those broadcasts into the on* handlers, which update the line and
 * usually send a phone-state broadcast. Registration state lives in static fields shared with
 * other agents. startPhoneEngine registers only after the bind has completed and credentials are
 * stored, and unregisterAfterwork ends every busy line whenever registration is lost. Push
 * handlers for bridged, transferred and three-way calls find a line by its SIP call id and rewrite
 * its PhoneLineInfo.
 */
package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.PlayAudioUtils;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.ToneUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Bundle;
import com.torbeto.ezuc.client.util.simulate.ComponentName;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Handler;
import com.torbeto.ezuc.client.util.simulate.IBinder;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.client.util.simulate.Message;
import com.torbeto.ezuc.client.util.simulate.RemoteException;
import com.torbeto.ezuc.client.util.simulate.ServiceConnection;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.db.UCDBVoiceMsg;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.AppUtils;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PhoneNoUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;
import com.torbeto.sip.Messenger;
import com.torbeto.sip.SipPhoneService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The agent is its own ServiceConnection, so the same object is passed to bindService in the
 * constructor and in startPhoneEngine, and to unbindService in onAgentDestroy.
 */
public class PhoneAgent extends BaseAgent implements
		ServiceConnection {

	/**
	 * Wraps the service binder. It is set in onServiceConnected and cleared in
	 * onServiceDisconnected. sendSipAction uses it only while mSipPhoneBound is STAT_BOUNDED.
	 */
	Messenger mSipMsgService = null;
	/**
	 * Bind progress, one of the three STAT_*BOUNDED values below. startPhoneEngine reads it to
	 * choose between starting a bind, waiting, or registering.
	 */
	int mSipPhoneBound = STAT_NOT_BOUNDED;

	/**
	 * Values for mSipPhoneBound, listed in the order a bind moves through them.
	 */
	public static int STAT_NOT_BOUNDED = 0;
	public static int STAT_BOUNDING = 1;
	public static int STAT_BOUNDED = 2;

	/**
	 * Values for pstnState. The third constant holds the string OFFHOOK. onIncomingCall rejects a
	 * SIP call whenever pstnState is anything other than IDLE.
	 */
	public static final String PSTN_STATE_IDLE = "IDLE";
	public static final String PSTN_STATE_RINGING = "RINGING";
	public static final String PSTN_STATE_INCALL = "OFFHOOK";

	/**
	 * Only read in this class, in onIncomingCall; it is assigned elsewhere.
	 */
	public static String pstnState = PSTN_STATE_IDLE;
    
	/**
	 * Values for isRegistered. STAT_PROCESSING is set just before the register action is sent. The
	 * registration callbacks then move it to STAT_REGISTERED, or back to STAT_NOT_REGISTERED
	 * through unregisterAfterwork.
	 */
	public static int STAT_NOT_REGISTERED = 0;
	public static int STAT_PROCESSING = 1;
	public static int STAT_REGISTERED = 2;

	/**
	 * Static, so it outlives a stopInstance/getInstance cycle; onAgentDestroy resets it to
	 * STAT_NOT_REGISTERED.
	 */
	public static int isRegistered = STAT_NOT_REGISTERED;
	/**
	 * startSipEngine clears it before each register request. While it is false,
	 * onRegistrationSuccess asks WebAgent to update the login SIP data. Nothing in this class sets
	 * it to true.
	 */
	public static boolean isUpdateLoginSip = false;
	/**
	 * volatile so that the double-checked creation in getInstance publishes a fully built agent to
	 * other threads.
	 */
	private static volatile PhoneAgent instance;
	/**
	 * Monitor used only by getInstance. The agent's other synchronized blocks lock on the agent
	 * object itself.
	 */
	private static Object lock = new Object();
    public static boolean isWiredHeadsetOn = false;
    
	/**
	 * Helper for the chat-room dial flow started by findChatRoomNumThenDial. Any direct call, any
	 * later room dial and onAgentDestroy destroy it and drop it through multiDialCleanup.
	 */
	private MultiDialDirectHelper mMultiDialDirectHelper;
	
	/**
	 * Result type of isAvailableToCall: ALL when every line is idle, one LINE_* value naming the
	 * first idle line, or NONE.
	 */
	public static enum LineAvailableType {
		NONE, LINE_ONE, LINE_TWO, LINE_THREE, ALL;
	}

	/**
	 * Creates the agent lazily with the client's global context. The constructor binds the SIP
	 * service, so the first caller here also starts the bind.
	 */
	public static PhoneAgent getInstance() {
		if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    Log.w(NetworkService.class.getSimpleName(), "PhoneAgent service instance is null, recreate now !");
                    instance = new PhoneAgent(UCChatClient.context);
                }
            }
		}
		return instance;
	}

    /**
     * The next getInstance builds a new agent that binds again. The static lines survive, each
     * cleaned to idle.
     */
    public static void stopInstance() {
        Log.w(PhoneAgent.class.getSimpleName(), "PhoneAgent onDestroy!!! " + Thread.currentThread().getName());
        if (instance != null) {
            instance.onAgentDestroy();
            instance = null;
        }
    }
    
    /**
     * Number of call lines. The static block sizes the array from it. onAgentDestroy cleans ids 0,
     * 1 and 2 directly, which matches the value 3.
     */
    public static int LINE_COUNT = 3;
    
	/**
	 * Shared by every agent instance. Each CallLine is built with its index as its id, so
	 * callLineAry[i].getLineId() equals i. The code relies on this when it indexes the array with
	 * a line number taken from a broadcast.
	 */
	private static CallLine[] callLineAry = null;
    static {
    	callLineAry = new CallLine[LINE_COUNT];
    	for (int i = 0; i < LINE_COUNT; i++) {
    		callLineAry[i] = new CallLine(i);
    	}
    }
    
	/**
	 * Index of the line used by call(String, ...), sendDTMF(char, int) and the fallback in
	 * findCallLineBySipCallId. onIdle moves it to another busy line, or to 0 when no other line is
	 * busy.
	 */
	private static int currentLine = 0;
    /**
     * One named Timer thread runs every delayed task here: the recording hand-off, the key tone,
     * call-failure cleanup and the AI start. The tasks therefore run one after another.
     * onAgentDestroy cancels the timer.
     */
    private Timer checkLocalTimer = new Timer("PhoneAgentTimer");
	private Handler msgActionHandler;
    /**
     * what-codes for msgActionHandler. The answer and reject messages carry their line under the
     * bundle key line.
     */
    private final static int MSG_DELAY_ANSWER_CALL = 10;
	private final static int MSG_DELAY_REJECT_CALL = 11;
	private final static int MSG_PLAY_BUSY_TONE = 21;

    /**
     * Binding here leaves mSipPhoneBound at STAT_NOT_BOUNDED until onServiceConnected fires. A
     * startPhoneEngine call before then sets STAT_BOUNDING and binds a second time.
     */
    private PhoneAgent(Context ctx) {
		super(ctx);
        context.bindService(new Intent(context, SipPhoneService.class), this, 1);
        initActionHandler();
    }

	private void initActionHandler() {
		msgActionHandler = new Handler("PhoneAgentMsgHandler") {
			@Override
			public void handleMessage(Message msg) {
				Log.i(PhoneAgent.class.getSimpleName(), "actionHandler msg.what:" + msg.what);
				switch (msg.what) {
				case MSG_DELAY_ANSWER_CALL: {
					Bundle data = msg.getData();
					PhoneAgent.this.answerLine(data.getInt("line", 0));
					break;
				}

				case MSG_DELAY_REJECT_CALL: {
					Bundle data = msg.getData();
					PhoneAgent.this.rejectLine(data.getInt("line", 0));
					break;
				}

				case MSG_PLAY_BUSY_TONE:
					ToneUtil.generateBusyTone();
					break;
				}
			}
		};
	}
    
	/**
	 * Ends every busy line and reports unregistration locally before sending action 2 to the
	 * service. forceStopPhoneEngine does the same with action 3. Locking the agent keeps this from
	 * interleaving with startPhoneEngine or the registration callbacks.
	 */
	public void stopPhoneEngine() {
		synchronized (this) {
			unregisterAfterwork("success stopPhoneEngine");
    		sendSipAction(2, null);
		}
	}
	
	public void forceStopPhoneEngine() {
		synchronized (this) {
			unregisterAfterwork("success forceStopPhoneEngine");
    		sendSipAction(3, null);
		}
	}
	
	/**
	 * Callers must call this again once the service is connected. The first call only starts the
	 * bind and returns, and a call made while the bind is pending does nothing. Once bound,
	 * registration proceeds only from STAT_NOT_REGISTERED, so repeated calls while a registration
	 * is pending or done are ignored.
	 */
	public void startPhoneEngine() {
		synchronized (this) {
            Log.i(PhoneAgent.class.getSimpleName(), "startPhoneEngine()---> isRegistered:" + isRegistered);

			if (mSipPhoneBound == STAT_NOT_BOUNDED) {
				mSipPhoneBound = STAT_BOUNDING;
                Log.i(PhoneAgent.class.getSimpleName(), "startSipEngine() mSipPhoneBound:" + mSipPhoneBound);

                context.bindService(new Intent(context, SipPhoneService.class), this, 1);
				return;
			} else if (mSipPhoneBound == STAT_BOUNDING) {
                Log.i(PhoneAgent.class.getSimpleName(), "startSipEngine() mSipPhoneBound:" + mSipPhoneBound);

                return;
			}

			// Both STAT_PROCESSING and STAT_REGISTERED return here. Only unregisterAfterwork and
			// onAgentDestroy set the state back to STAT_NOT_REGISTERED.
			if (isRegistered != STAT_NOT_REGISTERED) {
                Log.e(PhoneAgent.class.getSimpleName(), "startPhoneEngine() isRegistered return ");
				return;
			}

            String username = PreferencesUtil.getSipUserName(context);
            String password = PreferencesUtil.getSipPassword(context);
            String realm = PreferencesUtil.getSipRealm(context);
            String realmExternal = PreferencesUtil.getSipRealmExternal(context);

            // All four values must be non-blank, even though a given register uses only one of the
            // two realms. Otherwise WebAgent is asked to fetch the account, and this attempt ends
            // without changing isRegistered.
            if (TextUtils.isBlank(username) || TextUtils.isBlank(password)
                    || TextUtils.isBlank(realm) || TextUtils.isBlank(realmExternal)) {
				WebAgent.getInstance().startSipRequestProcess("startPhoneEngine => account not ready");
                Log.w(PhoneAgent.class.getSimpleName(), "startPhoneEngine() login information is empty, try to request sip account now !!");
				return;
			}

			// When serverDiff reports true, ConnectionAgent is asked to recheck the in-office PBX
			// flag before isSipInternal picks a realm below.
			if (PreferencesUtil.serverDiff(context)) {
				ConnectionAgent.getInstance().checkInOfficePbxFlag("startPhoneEngine");
			}
			
			int port = PreferencesUtil.getSipTlsPort(context);
			int publicPort = PreferencesUtil.getSipExternalPort(context);
			boolean remoteMobileSrtpUsed = PreferencesUtil.getMobileSrtpUsed(context);

			// Marked as processing before the register action goes out, so a second
			// startPhoneEngine in the meantime returns at the check above.
			isRegistered = STAT_PROCESSING;
			// Internal mode registers against realm with the TLS port and pub=false. Otherwise it
			// registers against realmExternal with the external port and pub=true.
			if (PreferencesUtil.isSipInternal(context)) {
				startSipEngine(username, password, realm, port, false, remoteMobileSrtpUsed);
			} else {
				startSipEngine(username, password, realmExternal, publicPort, true, remoteMobileSrtpUsed);
			}
		}

	}

    /**
     * Packs the credentials and flags under the bundle keys the service reads, then sends action
     * 1. Clearing isUpdateLoginSip here makes the next successful registration call
     * WebAgent.updateLoginSip.
     */
    private void startSipEngine(String username, String passwd, String realm, int port, boolean pub, boolean remoteMobileSrtpUsed) {
        Log.i(PhoneAgent.class.getSimpleName(), "startSipEngine()");

        isUpdateLoginSip = false;
		Bundle data = new Bundle();
		data.putString("username", username);
		data.putString("passwd", passwd);
		data.putString("realm", realm);
		data.putInt("port", port);
		data.putBoolean("pub", pub);
		data.putBoolean("remoteMobileSrtpUsed", remoteMobileSrtpUsed);

		sendSipAction(1, data);
    }

    @Override
    public BroadcastReceiver createReceiver() {
        Log.d(PhoneAgent.class.getSimpleName(), "PhoneAgent .... registerReceiver()");

        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(PhoneAgent.class.getSimpleName(), "PhoneAgent onReceive:" + intent.getAction());
                String action = intent.getAction();

                if ("ezuc.intent.action.event.PHONE_SERVICE_RELOAD_REQUEST".equals(action)) {
                    String place = intent.getStringExtra("PLACE");
                    Log.i(PhoneAgent.this.getClass().getSimpleName(), "[EVENT] phone service reload received ......" + place);
                    PhoneAgent.this.manualRegistSip();
                } else if ("ezuc.intent.action.event.SIP_EVENT_REG_STATE".equals(action)) {
                    String reason = intent.getStringExtra("KEY_SIP_REASON");
                    int status_code = intent.getIntExtra("KEY_SIP_STATUS_CODE", 0);
					// Only status 200 counts as success. Any other code goes to
					// onRegistrationFailure, including the 0 default used when the extra is
					// absent.
					if (status_code == 200) {
						onRegistrationSuccess();
					} else {
						onRegistrationFailure(status_code, reason);
					}
                } else if ("ezuc.intent.action.event.SIP_EVENT_CONNECTION_FAILED".equals(action)) {
                    onSipConnectionFailure();
                } else if ("ezuc.intent.action.event.SIP_EVENT_UNREG_STATE".equals(action)) {
                    onUnregistrationSuccess();
                } else if ("ezuc.intent.action.event.SIP_EVENT_INCOMING_CALL".equals(action)) {
                    // blInfo is a list of key=value pairs joined by '&'
                    String blinfoStr = intent.getStringExtra("KEY_SIP_BL_INFO");
                    String blRuleInfo = intent.getStringExtra("KEY_SIP_BL_RULE_INFO");
                    String blPattern = intent.getStringExtra("KEY_SIP_BL_PATTERN");
                    String sipCallId = intent.getStringExtra("KEY_SIP_CALL_ID");

                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    String callerId = intent.getStringExtra("KEY_SIP_CALLER");
					// Example: BL_CALLER_TYPE=EMPLOYEE&BL_AUTO_ANSWER=Y gives two entries. A bare
					// key such as X maps to an empty string, and an item with two '=' signs, like
					// a=b=c, is dropped. A null string leaves the map empty, so onIncomingCall
					// falls through to its inbound branch.
					HashMap<String , Object> map = new HashMap<String ,Object>();
					if ( blinfoStr != null ){
						String[] items = blinfoStr.split("&");
	                    for (int i = 0; items != null && i < items.length; i++) {
	                    	String item = items[i];
	                    	String[] itemAry = item.split("=");
	                    	if(itemAry.length == 2 )
	                    		map.put(itemAry[0] , itemAry[1]);
	                    	else if(itemAry.length == 1 )
	                    		map.put(itemAry[0] , "");
	                    		
	                    }
					}
                    onIncomingCall(line, callerId, map,blRuleInfo,blPattern, sipCallId);
                } else if ("ezuc.intent.action.event.SIP_EVENT_IDLE".equals(action)) {
                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    Log.d(PhoneAgent.class.getSimpleName(), "SIP_EVENT_IDLE ...........................line:" + line);
                    String reason = intent.getStringExtra("KEY_SIP_REASON");
                    onIdle(line, reason);
                } else if ("ezuc.intent.action.event.SIP_EVENT_OUTGOING_CALL".equals(action)) {
                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    String sipCallId = intent.getStringExtra("KEY_SIP_CALL_ID");
                    onOutgoingCall(line, sipCallId);
                } else if ("ezuc.intent.action.event.SIP_EVENT_INCALL".equals(action)) {
                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    onInCall(line);
                } else if ("ezuc.intent.action.event.SIP_EVENT_HOLD".equals(action)) {
                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    onHold(line);
                } else if ("ezuc.intent.action.event.SIP_EVENT_MUTE".equals(action)) {
                    Log.d(PhoneAgent.class.getSimpleName(), "SIP_EVENT_MUTE:" + intent.getBooleanExtra("KEY_SIP_IS_MUTE", false));
                    boolean isMute = intent.getBooleanExtra("KEY_SIP_IS_MUTE", false);
                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    onMute(line, isMute);
                } else if ("ezuc.intent.action.event.SIP_EVENT_RECORDING".equals(action)) {
                    Log.d(PhoneAgent.class.getSimpleName(), "SIP_EVENT_RECORDING:" + intent.getBooleanExtra("KEY_SIP_IS_RECORDING", false));
                    boolean isRecording = intent.getBooleanExtra("KEY_SIP_IS_RECORDING", false);
                    onRecording(intent.getIntExtra("KEY_SIP_LINE", 0), isRecording);
                } else if ("ezuc.intent.action.event.SIP_EVENT_RECORDING_READY".equals(action)) {
                    // Handle the finished recording after a one second delay
                    checkLocalTimer.schedule(new UCTimerTask() {
                        @Override
                        public void doRun() {
                            // The extras are read when the task runs, one second after the
                            // broadcast arrived, from the same Intent object.
                            int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                            File file = (File) intent.getSerializableExtra("KEY_RECORDING_FILE_PATH");
                            long startTime = intent.getLongExtra("KEY_REC_START_TIME", 0);
                            long endTime = intent.getLongExtra("KEY_REC_END_TIME", 0);
                            PhoneLineInfo lineInfo = (PhoneLineInfo) intent.getSerializableExtra("KEY_SIP_LINE_INFO");
                            PhoneAgent.this.onLocalRecordingRedy(line, lineInfo, file, startTime, endTime);
                        }
                    }, 1000L);
                } else if ("ezuc.intent.action.event.SIP_EVENT_CALL_FAILED".equals(action)) {
                    int line = intent.getIntExtra("KEY_SIP_LINE", 0);
                    int result = intent.getIntExtra("KEY_SIP_CALL_FAILED_RESULT", 0);
                    PhoneAgent.this.onCallFailed(line, result);
                } else if ("ezuc.intent.action.event.SIP_EVENT_NOTIFY_TALK".equals(action)) {
                    // A remote request to talk on a line. An incoming call on that line is
                    // answered. For a held line, if no other line is dialing out, every other
                    // INCALL line gets action 13 and the target line gets action 14, the same pair
                    // toggleHold sends.
                    int targetLine = intent.getIntExtra("KEY_SIP_LINE", 0);
                    CallLine callLine = PhoneAgent.callLineAry[targetLine];
                    if (callLine.getState() == CallState.INCOMING_CALL) {
                        PhoneAgent.this.answerLine(targetLine);
                    } else if (callLine.getState() == CallState.HOLD) {
						if (PhoneAgent.this.isOtherLineDialingOut(targetLine)) {
							return;
						}
                        for (CallLine oCallLine: callLineAry) {
                            if (oCallLine.getLineId() != targetLine && oCallLine.getState() == CallState.INCALL) {
                                Bundle data = new Bundle();
        						data.putInt("KEY_SIP_LINE", oCallLine.getLineId());
        				        PhoneAgent.this.sendSipAction(13, data);
                            }
                        }
                        
                        Bundle data = new Bundle();
                        data.putInt("KEY_SIP_LINE", targetLine);
                        PhoneAgent.this.sendSipAction(14, data);
                    }
                } else if ("ezuc.intent.action.event.SIP_EVENT_NOTIFY_HOLD".equals(action)) {
                    // The request is ignored unless the line is INCALL; if it is, the line gets
                    // action 13.
                    int targetLine = intent.getIntExtra("KEY_SIP_LINE", 0);
                    CallLine callLine = PhoneAgent.callLineAry[targetLine];
                    if (callLine.getState() == CallState.INCALL) {
                        Bundle data = new Bundle();
                        data.putInt("KEY_SIP_LINE", targetLine);
                        PhoneAgent.this.sendSipAction(13, data);
                    }
                } else {
                    Log.e(PhoneAgent.class.getSimpleName(), "PhoneAgent 收到未知廣播：" + intent.getAction());
                }
            }
        };

        return br;
    }

    @Override
	public IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_REG_STATE");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_UNREG_STATE");
		filter.addAction("ezuc.intent.action.event.SIP_EVENT_CONNECTION_FAILED");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_IDLE");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_INCOMING_CALL");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_OUTGOING_CALL");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_INCALL");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_HOLD");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_MUTE");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_RECORDING");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_RECORDING_READY");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_CALL_FAILED");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_NOTIFY_TALK");
        filter.addAction("ezuc.intent.action.event.SIP_EVENT_NOTIFY_HOLD");
        filter.addAction("ezuc.intent.action.event.PHONE_SERVICE_RELOAD_REQUEST");
		return filter;
	}

    /**
     * Returns the text between the first and last double quote. For example, "Front Desk" 100
     * gives Front Desk. A caller string with no quote, an empty string or null gives an empty
     * result.
     */
    public String getCallerName(String caller) {
        if (caller == null || caller.length() == 0) {
            return "";
        }

        String callerName = caller.toString();
        String result = "";
        if (callerName.indexOf("\"") >= 0) {
            result = callerName.substring(callerName.indexOf("\"") + 1, callerName.lastIndexOf("\""));
        }

        return result;
    }
    
	/**
	 * Finds an INCALL or OUTGOING_CALL line whose number equals the meetme prefix followed by
	 * roomNo. With prefix 8 and room 123, for example, it matches 8123. Lines in HOLD are not
	 * matched.
	 */
	private CallLine getMeetmeLine(String roomNo) {
        String prefix = OutboundPrefixManager.getMeetmePrefix(context);

		for (CallLine line : callLineAry) {
			if (line.getState() == CallState.INCALL || line.getState() == CallState.OUTGOING_CALL) {
				PhoneLineInfo lineInfo = line.getLineInfo();
				if (lineInfo != null) {
					if ((prefix + roomNo).equals(lineInfo.getNumber())) {
						return line;
					}
				}
			}
		}
	
		return null;
	}
	
	/**
	 * Same search, matched by jid. jid must be non-null, since equals is called on it.
	 */
	private CallLine getMeetmeLineByJid(String jid) {
		for (CallLine line : callLineAry) {
			if (line.getState() == CallState.INCALL || line.getState() == CallState.OUTGOING_CALL) {
				PhoneLineInfo lineInfo = line.getLineInfo();
				if (lineInfo != null) {
					if (jid.equals(lineInfo.getJid())) {
						return line;
					}
				}
			}
		}
	
		return null;
	}
	
	private void sendEmptyMessageDelayed(int what, int delayMillis) {
		msgActionHandler.sendEmptyMessageDelayed(what, delayMillis);
	}
    
    /**
     * Clears any chat-room dial helper, holds other lines, stores lineInfo on the target and makes
     * it current, all before the number is checked, so a blank number still leaves those changes.
     * The line's state is not touched here; it moves to OUTGOING_CALL only when the service
     * broadcasts SIP_EVENT_OUTGOING_CALL.
     */
    public void call(int line, String number, PhoneLineInfo lineInfo) {
		synchronized (this) {
			multiDialCleanup();
			doHoldOtherLine(line);
			PhoneAgent.currentLine = line;
	        CallLine callLine = callLineAry[line];

        	callLine.setLineInfo(lineInfo);
        
	        Log.d(PhoneAgent.class.getSimpleName(), "dial line:" + line + " number:" + number + " lineInfo:" + lineInfo);
	        String phoneNum = PhoneNoUtil.cleanPhoneNo(number);
	        if (TextUtils.isBlank(phoneNum)) {
	            return;
	        }
	        

	        Bundle data = new Bundle();
	        data.putString("phoneNum", phoneNum);
			data.putInt("KEY_SIP_LINE", line);
            // lineInfo must be non-null here. The optional ids are added only when present, so the
            // service sees those keys as absent rather than as zero.
            if (lineInfo.getEmpId() != null) {
                data.putLong("empId", lineInfo.getEmpId());
            }
            if (lineInfo.getContactId() != null) {
                data.putLong("contactId", lineInfo.getContactId());
            }
            if (StringUtils.isNotBlank(lineInfo.getLinkId())) {
                data.putString("KEY_SIP_LINKID", lineInfo.getLinkId());
            }
			sendSipAction(10, data);
		}
	}
    
    /**
     * Uses the current line if it is idle, or else the lowest-numbered idle line. Returns the line
     * used, or -1 when all three lines are busy.
     */
    public int call(String number, PhoneLineInfo lineInfo) {
		CallLine callLine = callLineAry[currentLine];
		if (callLine.getState() == CallState.IDLE) {
			call(callLine.getLineId(), number, lineInfo);
			return callLine.getLineId();
		} else {
	    	for (CallLine idleLine : callLineAry) {
				if (idleLine.getState() == CallState.IDLE) {
					call(idleLine.getLineId(), number, lineInfo);
					return idleLine.getLineId();
				}
			}
		}
    	
		return -1;
    }
    
    /**
     * Chooses a line the same way as call(String, PhoneLineInfo).
     */
    public int callChatRoomDir(String number, PhoneLineInfo lineInfo) {
		CallLine callLine = callLineAry[currentLine];
		if (callLine.getState() == CallState.IDLE) {
			callChatRoomDir(callLine.getLineId(), number, lineInfo);
			return callLine.getLineId();
		} else {
	    	for (CallLine idleLine : callLineAry) {
				if (idleLine.getState() == CallState.IDLE) {
					callChatRoomDir(idleLine.getLineId(), number, lineInfo);
					return idleLine.getLineId();
				}
			}
		}
    	
		return -1;
    }
    
    /**
     * Same steps as call(int, ...), except that the number check uses isEmpty, so a cleaned number
     * made only of whitespace is still sent.
     */
    public void callChatRoomDir(int line, String number, PhoneLineInfo lineInfo) {
		synchronized (this) {
			Log.d(PhoneAgent.class.getSimpleName(), "dial line:" + line + " number:" + number + " lineInfo:" + lineInfo);
			multiDialCleanup();
			doHoldOtherLine(line);
			PhoneAgent.currentLine = line;
	        CallLine callLine = callLineAry[line];

        	callLine.setLineInfo(lineInfo);
        
	        Log.d(PhoneAgent.class.getSimpleName(), "dial line:" + line + " number:" + number + " lineInfo:" + lineInfo);
	        String phoneNum = PhoneNoUtil.cleanPhoneNo(number);
	        if (TextUtils.isEmpty(phoneNum)) {
	            return;
	        }
	        

	        Bundle data = new Bundle();
	        data.putString("phoneNum", phoneNum);
			data.putInt("KEY_SIP_LINE", line);
            if (lineInfo.getEmpId() != null) {
                data.putLong("empId", lineInfo.getEmpId());
            }
            if (lineInfo.getContactId() != null) {
                data.putLong("contactId", lineInfo.getContactId());
            }
            if (StringUtils.isNotBlank(lineInfo.getLinkId())) {
                data.putString("KEY_SIP_LINKID", lineInfo.getLinkId());
            }
			sendSipAction(10, data);
		}
	}
	
	/**
	 * Sends action 13 only to an INCALL line and reports whether it did. doHoldOtherLine uses the
	 * result to decide whether to wait.
	 */
	private boolean makeSureLineHoldIfInUse(int line) {
        CallLine callLine = callLineAry[line];
		if (callLine.getState() == CallState.INCALL) {
            Bundle data = new Bundle();
            data.putInt("KEY_SIP_LINE", line);
	        sendSipAction(13, data);
            
            return true;
		}

        return false;
	}
	
	/**
	 * Counterpart that sends action 14 only when the line is in HOLD.
	 */
	private void makeSureLineUnoldIfHold(int line) {
        CallLine callLine = callLineAry[line];
        if (callLine.getState() == CallState.HOLD) {
            Bundle data = new Bundle();
            data.putInt("KEY_SIP_LINE", line);
            sendSipAction(14, data);
        }
	}
	
	/**
	 * True only when all three lines are IDLE.
	 */
	public boolean isCallIdle() {
		for (CallLine callLine : callLineAry) {
	        if (callLine.getState() != CallState.IDLE) {
	        	return false;
	        }
		}
		
		return true;
	}
	
	/**
	 * True when any line other than the given one is in OUTGOING_CALL. toggleHold and the
	 * talk-notify branch use it to refuse switching to a held line while a call is being placed.
	 */
	public boolean isOtherLineDialingOut(int line) {
		for (CallLine callLine : callLineAry) {
			if (callLine.getLineId() != line) {
		        if (callLine.getState() == CallState.OUTGOING_CALL) {
		        	return true;
		        }
			}
		}
		
		return false;
	}
	
	/**
	 * Works only on INCALL or HOLD lines and returns false for any other state. For a held line it
	 * refuses if another line is dialing out, then sends action 13 to each other INCALL line
	 * before sending 14 to this line. An INCALL line simply gets 13. A true result means only that
	 * the request was sent; the state changes when the service broadcasts.
	 */
	public boolean toggleHold(int line) {
        CallLine callLine = callLineAry[line];
		Log.d(PhoneAgent.class.getSimpleName(), "togglehold:" + callLine.getState().getCode() + " line:" + line);
		
		if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
			if (callLine.getState() == CallState.HOLD) {
				if (isOtherLineDialingOut(line)) {
					return false;
				}

                for (CallLine oCallLine: callLineAry) {
                    if (oCallLine.getLineId() != line && oCallLine.getState() == CallState.INCALL) {
		                Bundle data = new Bundle();
                        data.putInt("KEY_SIP_LINE", oCallLine.getLineId());
                        sendSipAction(13, data);
                    }
                }
			}
			
			Bundle data = new Bundle();
			data.putInt("KEY_SIP_LINE", line);
	        if (callLine.getState() == CallState.INCALL) {
		        sendSipAction(13, data);
			} else if (callLine.getState() == CallState.HOLD) {
		        sendSipAction(14, data);
			}

			return true;
		}
		
		return false;
	}
	
	/**
	 * A blank target is only logged. The number is sent as given, without the cleanPhoneNo step
	 * that call applies.
	 */
	public void transfer(int line, String number) {
		Log.w(PhoneAgent.class.getSimpleName(), "transfer " + line + " to " + number);
		if (TextUtils.isNotBlank(number)) {
			Bundle data = new Bundle();
	        data.putString("phoneNum", number);
			data.putInt("KEY_SIP_LINE", line);
			sendSipAction(17, data);
		} else {
			Log.w(PhoneAgent.class.getSimpleName(), "transfer to null");
		}
	}
    
    /**
     * Sends both line ids to the service with action 19. Neither line's state is checked here.
     */
    public void transferReplace(int line , int destLine) {
        Log.w(PhoneAgent.class.getSimpleName(), "transfer " + line + " to " + destLine);

        Bundle data = new Bundle();
        data.putInt("KEY_SIP_DEST_LINE", destLine);
        data.putInt("KEY_SIP_LINE", line);
        sendSipAction(19, data);
    }
	
	/**
	 * The digit goes to the service as a one-character string under KEY_SIP_DTMF.
	 */
	public void sendDTMF(int line, final char c, int duration) {
		Bundle data = new Bundle();
		data.putInt("KEY_SIP_LINE", line);
    	data.putString("KEY_SIP_DTMF", Character.toString(c));
        sendSipAction(9, data);
	}
	
	/**
	 * Plays the local key tone on the timer thread when touch sounds are on, even if no call is
	 * up. The digit itself is sent only when the current line is not IDLE.
	 */
	public void sendDTMF(final char c, int duration) {
		if (PreferencesUtil.isKeyboardTouchSound()) {
			checkLocalTimer.schedule(new UCTimerTask() {
				@Override
				public void doRun() {
					ToneUtil.generateTone(c);
				}
			}, (long) 0);
		}
		
        CallLine callLine = callLineAry[currentLine];
		if (callLine.getState() == CallState.IDLE) {
			Log.w(PhoneAgent.class.getSimpleName(), "state is idle, skip sending DTMF " + c);
			return;
		}
	    
	    sendDTMF(currentLine, c, duration);
	}
	
	/**
	 * Sends action 15 without checking the line's state. onInCall uses this to reapply a mute flag
	 * still kept on the line.
	 */
	public void setMuteOn(int line) {
		Bundle data = new Bundle();
		data.putInt("KEY_SIP_LINE", line);
        sendSipAction(15, data);
	}
	
	/**
	 * Chooses 16 or 15 from the line's mute flag, which onMute sets from service broadcasts. An
	 * IDLE line returns false and sends nothing.
	 */
	public boolean toggleMute(int line) {
        CallLine callLine = callLineAry[line];
		if (callLine.getState() == CallState.IDLE) {
			return false;
		} else {
			Bundle data = new Bundle();
			data.putInt("KEY_SIP_LINE", line);
            if (callLine.isMute()) {
                sendSipAction(16, data);
            } else {
                sendSipAction(15, data);
            }
		}
		
		return true;
	}
	
	/**
	 * Allowed only on INCALL and HOLD lines. If the line is recording, action 29 is sent.
	 * Otherwise action 28 is sent, with the line info attached when present under
	 * KEY_SIP_LINE_INFO, the same key the RECORDING_READY branch of the receiver reads.
	 */
	public boolean toggleRecording(int line) {
        CallLine callLine = callLineAry[line];
        if (callLine.getState() != CallState.INCALL && callLine.getState() != CallState.HOLD) {
			return false;
		}
        
		Bundle data = new Bundle();
		data.putInt("KEY_SIP_LINE", line);
	    if (callLine.isRecordingFlag()) {
	        sendSipAction(29, data);
	    } else {
        	PhoneLineInfo lineInfo = callLine.getLineInfo();
        	if (lineInfo != null) {
                data.putSerializable("KEY_SIP_LINE_INFO", lineInfo);
        	}
            sendSipAction(28, data);
	    }
		
		return true;
	}
	
	/**
	 * Sends 29 whatever the recording flag says; any exception is swallowed.
	 */
	public void stopRecording(int line) {
        try {
    		Bundle data = new Bundle();
    		data.putInt("KEY_SIP_LINE", line);
            sendSipAction(29, data);
        } catch (Exception e) {
        }
	}
	
	/**
	 * Sends action 30. The receiver calls this for the reload broadcast.
	 */
	public void manualRegistSip() {
		sendSipAction(30, null);
	}
	
	/**
	 * Applies the gain to every line that is not IDLE, and does nothing when all lines are idle.
	 */
	public void adjustVolumnGain(String type, String volumn) {
        if (isCallIdle()) {
            return;
        }

        for (CallLine callLine : callLineAry) {
    		if (callLine.getState() != CallState.IDLE) {
	    	    adjustVolumnGain(callLine.getLineId(), type, volumn);
    		}
    	}
	}
    
    /**
     * volumn must parse as a float, e.g. "1.5". A value that fails to parse throws inside the try,
     * and the action for that line is skipped without a trace.
     */
    private void adjustVolumnGain(int line, String type, String volumn) {
        try {
            Bundle data = new Bundle();
            data.putInt("KEY_SIP_LINE", line);
            data.putString("KEY_VOLUMN_GAIN_TYPE", type);
            data.putFloat("KEY_VOLUMN_GAIN_VALUE", Float.valueOf(volumn));
            sendSipAction(20, data);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onAgentDestroy() {
        Log.i(PhoneAgent.class.getSimpleName(), "stop SipPhoneService");
        context.unbindService(this);
        context.stopService(new Intent(context, SipPhoneService.class));
        
        if (checkLocalTimer != null) {
            checkLocalTimer.cancel();
        }
        
        super.onAgentDestroy();
    	multiDialCleanup();
    	Log.d(PhoneAgent.class.getSimpleName(), "onAgentDestroy");
    	isRegistered = STAT_NOT_REGISTERED;

        this.cleanCallData(0, "onAgentDestroy");
        this.cleanCallData(1, "onAgentDestroy");
        this.cleanCallData(2, "onAgentDestroy");
    }
    
    private void multiDialCleanup() {
    	if (mMultiDialDirectHelper != null) {
    		mMultiDialDirectHelper.destroy();
    		mMultiDialDirectHelper = null;
		}
    }
    
    /**
     * Returns the shared, live CallLine. An id outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public CallLine getCallLine(int line) {
    	return callLineAry[line];
    }
    
    /**
     * Returns the static array itself, so callers see and can change every line.
     */
    public CallLine[] getCallLineAry() {
    	return callLineAry;
    }
    
    public CallLine getCurrentCallLine() {
    	return callLineAry[currentLine];
    }
	
	public int getCurrentLineIndex() {
		return currentLine;
	}

    /**
     * Marks the line INCOMING_CALL and builds a fresh PhoneLineInfo, filled according to
     * BL_CALLER_TYPE. It then takes one of three paths: reject after 200 ms, auto-answer after 200
     * ms, or announce the call and possibly ring. blInfoMap must be non-null; the receiver always
     * passes a map, which may be empty.
     */
    public void onIncomingCall(int line, String sipCaller, HashMap<String , Object> blInfoMap,String  blRuleInfo,
    		String  blPattern,String sipCallId) {
        Log.d(PhoneAgent.class.getSimpleName(), "STATE_INCOMING_CALL line:" + line + " blInfo:" + blInfoMap + " sipCallId:" + sipCallId);
        CallLine callLine = callLineAry[line];
        callLine.setState(CallState.INCOMING_CALL);
        callLine.setSipCallId(sipCallId);
        callLine.setFirstTimeInCall(true);

		// EMPLOYEE and LOCATION each have their own helper. Any other or missing type, including
		// an empty map, is treated as an inbound caller, using the raw SIP caller string and the
		// rule data.
		String callerType = (String)blInfoMap.get("BL_CALLER_TYPE");
		PhoneLineInfo incomingLineInfo = null;
		if ("EMPLOYEE".equals(callerType)) {
			incomingLineInfo = new PhoneLineInfo();
            incomingLineInfo.setIncomingCall(true);
            IncomingDataHelper.prepareEmployeeInfo(context, incomingLineInfo, blInfoMap);
		} else if ("LOCATION".equals(callerType)) {
			incomingLineInfo = new PhoneLineInfo();
            incomingLineInfo.setIncomingCall(true);
            IncomingDataHelper.prepareLocationInfo(context, incomingLineInfo, blInfoMap);
		} else {
			incomingLineInfo = new PhoneLineInfo();
            incomingLineInfo.setIncomingCall(true);
            IncomingDataHelper.prepareInboundInfo(context, incomingLineInfo, blInfoMap, sipCaller, blRuleInfo, blPattern);
		}
		
        callLine.setLineInfo(incomingLineInfo);
        
        // The call is rejected when the user is not logged in, when pstnState is anything but
        // IDLE, or while a data sync runs. The reject is posted through the handler 200 ms later
        // instead of being sent at once. No phone-state broadcast is sent on this path.
        if (!WebAgent.isLogin || !PSTN_STATE_IDLE.equals(pstnState)
                || PreferencesUtil.isSyncDataNow(context)) {
            Log.d(PhoneAgent.class.getSimpleName(), "STATE_INCOMING_CALL rejectcall pstnState:" + pstnState);
            Message msg = Message.obtain(msgActionHandler, MSG_DELAY_REJECT_CALL);
            Bundle data = new Bundle();
            data.putInt("line", line);
            msg.setData(data);
            msgActionHandler.sendMessageDelayed(msg, 200);
            return;
        }

        // Auto-answer requires BL_AUTO_ANSWER to be exactly Y. Other lines are held before action
        // 50 is sent, and the answer itself is posted 200 ms later. answerLine runs
        // doHoldOtherLine again before it sends action 11. This path also returns without a
        // phone-state broadcast.
        String autoAnswer = (String) blInfoMap.get("BL_AUTO_ANSWER");
        if (TextUtils.isNotBlank(autoAnswer) && autoAnswer.equals("Y")) {
        	
        	doHoldOtherLine(line);
        	incomingLineInfo.setAutoAnswered(true);
	        Bundle data = new Bundle();
			data.putInt("KEY_SIP_LINE", line);
	        sendSipAction(50, data);
        	
            Message msg = Message.obtain(msgActionHandler, MSG_DELAY_ANSWER_CALL);
            Bundle data1 = new Bundle();
            data1.putInt("line", line);
            msg.setData(data1);
            msgActionHandler.sendMessageDelayed(msg, 200);
            return;
        }

		boolean shouldRing = true;
		for (CallLine oCallLine: callLineAry) {
			if (oCallLine.getLineId() != line
					&& oCallLine.getState() != CallState.IDLE) {
				shouldRing = false;
				break;
			}
		}
		
        Bundle data = new Bundle();
		data.putInt("KEY_SIP_LINE", line);
        sendSipAction(50, data);
        
		if (shouldRing) {
	        data = new Bundle();
			data.putInt("KEY_SIP_LINE", line);
	        sendSipAction(7, data);
		}
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    /**
     * Compares the target against the number for line types 8 and 10 and against the jid for all
     * other types, then hangs up only the first matching line.
     */
    public void hangupMeetme(String targetJid) {
    	for (CallLine line : callLineAry) {
			PhoneLineInfo lineInfo = line.getLineInfo();
			String jid = null;
			if (lineInfo != null) {
				if (lineInfo.getType() == 8
						|| lineInfo.getType() == 10) {
					jid = lineInfo.getNumber();
				} else {
					jid = lineInfo.getJid();
				}
				
				if (jid != null && jid.equals(targetJid)) {
					hangupLine(line.getLineId());
					break;
				}
			}
		}
    }

	/**
	 * Sends action 13 to every other INCALL line. If any was sent, it blocks the calling thread
	 * for 500 ms before the caller's next action. From call and callChatRoomDir the agent lock is
	 * held during that sleep. answerLine also runs it on the receiver and handler threads.
	 */
	private void doHoldOtherLine(int line) {
		boolean doHold = false;
		for (int i = 0 ; i < LINE_COUNT ; i++) {
			if (i != line) {
				boolean doHoldLine = makeSureLineHoldIfInUse(i);
				if (doHoldLine) {
					doHold = true;
				}
			}
		}
		
		if (doHold) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Sends action 11 after holding the other lines. The line's state is not checked, so the
     * delayed auto-answer and the talk-notify branch both call it.
     */
    public void answerLine(int line) {
    	doHoldOtherLine(line);
		
		Bundle data = new Bundle();
		data.putInt("KEY_SIP_LINE", line);
		instance.sendSipAction(11, data);
    }
    
    /**
     * Ignored for IDLE lines. The state itself changes only when the service later broadcasts
     * SIP_EVENT_IDLE.
     */
    public void hangupLine(int line) {
        CallLine callLine = callLineAry[line];
        if (callLine.getState() == CallState.IDLE) {
            return;
        }

        Bundle data = new Bundle();
        data.putInt("KEY_SIP_LINE", line);
        instance.sendSipAction(12, data);
    }
    
    /**
     * Same guard, with action 18. If the caller hangs up within the 200 ms delay, the delayed
     * reject from onIncomingCall finds the line IDLE and does nothing.
     */
    public void rejectLine(int line) {
        CallLine callLine = callLineAry[line];
        if (callLine.getState() == CallState.IDLE) {
            return;
        }

        Bundle data = new Bundle();
        data.putInt("KEY_SIP_LINE", line);
        instance.sendSipAction(18, data);
    }
    
    /**
     * Setting firstTimeInCall here makes the first onInCall for this call stamp the start time.
     */
    public void onOutgoingCall(int line, String sipCallId) {
        CallLine callLine = callLineAry[line];
        callLine.setState(CallState.OUTGOING_CALL);
        callLine.setSipCallId(sipCallId);
        callLine.setFirstTimeInCall(true);
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    /**
     * Runs on every INCALL broadcast for the line. It reapplies mute when the flag is still set on
     * the line. It stamps the start time only on the first INCALL or while the time is still 0, so
     * a later INCALL keeps the first start time. It also marks the info as confirmed.
     */
    public void onInCall(int line) {
        CallLine callLine = callLineAry[line];
        callLine.setState(CallState.INCALL);

        if (callLine.isMute()) {
            this.setMuteOn(line);
        }
        
        PhoneLineInfo info = callLine.getLineInfo();
    	if (info != null) {
            if (callLine.isFirstTimeInCall() || info.getCallerStartTime() == 0) {
                callLine.setFirstTimeInCall(false);
                info.setCallerStartTime(System.currentTimeMillis());
            }
    		info.setConfirmed(true);
    	}
        
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
        
        // Start AI assistance automatically on the first line when enabled
        if (line == 0 && !callLine.isAIAssistanceFlag()) {
            // The task runs one second later and reads the settings at that moment. The second
            // enabled check uses the global client context and, when it fails, shows the
            // no-license toast.
            checkLocalTimer.schedule(new UCTimerTask() {
                @Override
                public void doRun() {
                    if (!PreferencesUtil.isAiAssistanceEnabled(PhoneAgent.this.context)) {
                        return;
                    }
                    
                    if (PreferencesUtil.isAiAssistAutoStart(PhoneAgent.this.context)) {
                        if (!PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
                            ToastUtil.show(UCChatClient.context, I18NUtil.getString("permission_no_ai_license"), 10);
                            return;
                        }
                        
                        String savedAgent = PreferencesUtil.getAiAgentSelected(UCChatClient.context);
                        if (StringUtils.isBlank(savedAgent)) {
                            ToastUtil.show(UCChatClient.context, I18NUtil.getString("ai_no_agent_selected"), 10);
                            return;
                        }

                        WebAgent.getInstance().requestAiAssistance(callLine);
                    }
                }
            }, (long) 1000);
        }
    }
    
    public void onHold(int line) {
        CallLine callLine = callLineAry[line];
        callLine.setState(CallState.HOLD);
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    /**
     * Results -3, -2 and -1 each show a device notice toast; any other value shows none. In every
     * case the line is cleared and a state broadcast is sent one second later on the timer thread,
     * with no hangup notice and no busy tone.
     */
    public void onCallFailed(int line, int result) {
        switch(result) {
        case -3:
            ToastUtil.show(context, I18NUtil.getString("phone_notice_no_cap_speaker_device"), 20);
            break;
        case -2:
            ToastUtil.show(context, I18NUtil.getString("phone_notice_no_cap_device"), 20);
            break;
        case -1:
            ToastUtil.show(context, I18NUtil.getString("phone_notice_no_speaker_device"), 20);
            break;
        }

        checkLocalTimer.schedule(new UCTimerTask() {
            @Override
            public void doRun() {
                PhoneAgent.this.cleanCallData(line, "onidle");
                BroadcastUtil.sendPhoneStateChangedEvent(PhoneAgent.this.context, line);
            }
        }, 1000L);
    }
    
    /**
     * A line already IDLE returns at once, so repeated IDLE events produce nothing. The busy tone
     * plays only when every line is now idle and this line had been OUTGOING_CALL, INCALL or HOLD,
     * so an unanswered INCOMING_CALL that ends plays none. WebAgent is told of the hangup, using
     * the line's call id, before cleanCallData wipes that id.
     */
    public void onIdle(int line, String reason) {
        CallLine callLine = callLineAry[line];
        if (callLine.getState() == CallState.IDLE) {
            return;
        }
        
        CallState oldState = callLine.getState();
        callLine.setState(CallState.IDLE);

        WebAgent.handleCallHangup(callLine.getSipCallId());

        if (isCallIdle() && (oldState == CallState.OUTGOING_CALL || oldState == CallState.INCALL || oldState == CallState.HOLD)) {
            this.playBusyTone();
        }
 
        PhoneAgent.currentLine = this.findOtherBusyLine(line);
        cleanCallData(line, "onidle");
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    /**
     * Sets the current line with no range or state check.
     */
    public void switchCurrentLine(int line) {
    	PhoneAgent.currentLine = line;
    }
    
    private int findOtherBusyLine(int line) {
    	for (CallLine callLine : callLineAry) {
    		if (callLine.getLineId() != line) {
		        if (callLine.getState() != CallState.IDLE) {
		        	return callLine.getLineId();
		        }
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * Only records the mute flag reported by the service and broadcasts. toggleMute and onInCall
     * read this flag.
     */
    public void onMute(int line, boolean isMute) {
        CallLine callLine = callLineAry[line];
        callLine.setMute(isMute);
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    /**
     * Records the service's recording flag. toggleRecording reads it to choose between actions 28
     * and 29, and the push handlers read it to stop a recording first.
     */
    public void onRecording(int line, boolean isRecording) {
        CallLine callLine = callLineAry[line];
        callLine.setRecordingFlag(isRecording);
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    public void onAiAssistanceChanged(int line, boolean aiAssistanceEnabled) {
        CallLine callLine = callLineAry[line];
        callLine.setAIAssistanceFlag(aiAssistanceEnabled);
        BroadcastUtil.sendPhoneStateChangedEvent(context, line);
    }
    
    /**
     * Runs onIdle for each line. Idle lines return at once; each busy line gets the hangup notice,
     * the busy-tone check and a state broadcast.
     */
    public void timeoutCleanUp() {
        Log.i(PhoneAgent.class.getSimpleName(), "internalTimeoutCleanUp()");
        Log.i(PhoneAgent.class.getSimpleName(), "PhoneAgent internalTimeoutCleanUp");

    	for (int line = 0; line < LINE_COUNT; line ++) {
        	onIdle(line, null);
    	}
    }
    
    /**
     * Resets the failure count, marks registration done, and asks WebAgent to update the login SIP
     * data while isUpdateLoginSip is false. The registration-OK broadcast goes out on every
     * success, even when already registered; only the log line is skipped.
     */
    public void onRegistrationSuccess() {
        if (isRegistered != STAT_REGISTERED) {
            Log.i(PhoneAgent.class.getSimpleName(), "PhoneAgent onRegistrationSuccess");
        }

        synchronized (this) {
            registrationFailureCount = 0;
            isRegistered = STAT_REGISTERED;
            BroadcastUtil.sendPhoneRegistrationOKEvent(context);
            if (!PhoneAgent.isUpdateLoginSip) {
                Log.i(PhoneAgent.class.getSimpleName(), "do update login sip ...");
                WebAgent.getInstance().updateLoginSip();
            }
        }
    }
    
    /**
     * Failures since the last successful registration. The count is passed to
     * WebAgent.getSipAccountOnRegFail.
     */
    private int registrationFailureCount = 0;

    /**
     * Every failure ends all busy lines through unregisterAfterwork. SIP status 403, 404, 502, 503
     * and 504 make WebAgent fetch the account again with the running count. Any other code,
     * including 0 when the broadcast carried none, sends a plain registration-request broadcast
     * instead.
     */
    public void onRegistrationFailure(int statusCode, String result) {
        Log.i(PhoneAgent.class.getSimpleName(), "PhoneAgent onRegistrationFailure statusCode: " + statusCode);

        synchronized (this) {
            registrationFailureCount++;
            this.unregisterAfterwork("onRegistrationFailure");
            BroadcastUtil.sendPhoneRegistrationFailedEvent(context, result);

            if (statusCode == 403 || statusCode == 404 || statusCode == 502 || statusCode == 503 || statusCode == 504) {
                WebAgent.getInstance().getSipAccountOnRegFail(registrationFailureCount, "PhoneAgent onRegistrationFailure");
            } else {
                BroadcastUtil.sendPhoneRegistrationRequestEvent(context);
            }
        }
    }
    
    /**
     * Acts only while registration is pending or done, so a repeated connection failure after the
     * reset sends no extra broadcast.
     */
    public void onSipConnectionFailure() {
        synchronized (this) {
            if (isRegistered != STAT_NOT_REGISTERED) {
                this.unregisterAfterwork("onSipConnectionFailure");
                BroadcastUtil.sendPhoneConnectionFailedEvent(context);
            }
        }
    }

	public void onUnregistrationSuccess() {
		Log.i(PhoneAgent.class.getSimpleName(), "PhoneAgent onUnregistrationSuccess");
		synchronized (this) {
			this.unregisterAfterwork("success onUnregistrationSuccess");
		}
	}
	
    /**
     * Shared teardown for stopping, failure, disconnect and unregister. It sets
     * STAT_NOT_REGISTERED, ends each busy line through onIdle with result as the reason, then
     * broadcasts that unregistration is done. Because onIdle plays the busy tone when the last
     * call ends, losing registration during a call sounds the tone.
     */
    private void unregisterAfterwork(String result) {
        Log.i(PhoneAgent.class.getSimpleName(), "PhoneAgent unregisterAfterwork:" + result);
        isRegistered = STAT_NOT_REGISTERED;

        for (CallLine callLine : callLineAry) {
            if (callLine.getState() != CallState.IDLE) {
                this.onIdle(callLine.getLineId(), result);
            }
        }
        BroadcastUtil.sendPhoneUnregistrationDoneEvent(context, result);
    }
    
    /**
     * Resets the mute, recording, AI and first-call flags, the line info, the state and the call
     * id. It sends no broadcast, so callers send one themselves when needed.
     */
    private void cleanCallData(int line, String place) {
        Log.i(PhoneAgent.class.getSimpleName(), "clean line " + line + " data:" + place);
        CallLine callLine = callLineAry[line];
        
        callLine.setMute(false);
        callLine.setRecordingFlag(false);
        callLine.setAIAssistanceFlag(false);
        callLine.setFirstTimeInCall(false);
        callLine.setLineInfo(null);
        callLine.setState(CallState.IDLE);
        callLine.setSipCallId(null);
    }
	
	/**
	 * Posts to the handler with no delay, so the tone plays on the handler thread rather than the
	 * caller's.
	 */
	public void playBusyTone() {
		sendEmptyMessageDelayed(MSG_PLAY_BUSY_TONE, 0);
	}
	
	/**
	 * Only one helper runs at a time. A later room dial, a direct call or onAgentDestroy destroys
	 * the earlier helper.
	 */
	public void findChatRoomNumThenDial(PhoneLineInfo phoneLineInfo, String chatRoomJid) {
		synchronized (this) {
    		if (mMultiDialDirectHelper != null) {
    			mMultiDialDirectHelper.destroy();
    			mMultiDialDirectHelper = null;
			}
    		
    		mMultiDialDirectHelper = new MultiDialDirectHelper(context, chatRoomJid, phoneLineInfo);
    		mMultiDialDirectHelper.doDial();
        }
	}
    
    @Override
	public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d(PhoneAgent.class.getSimpleName(), "onServiceConnected");
		synchronized (this) {
			mSipMsgService = new Messenger(service);

			mSipPhoneBound = STAT_BOUNDED;
			BroadcastUtil.sendPhoneServiceBoundedEvent(context);
		}
	}

    @Override
	public void onServiceDisconnected(ComponentName className) {
		Log.i(PhoneAgent.class.getSimpleName(), "onServiceDisconnected");
		synchronized (this) {
			mSipMsgService = null;
			mSipPhoneBound = STAT_NOT_BOUNDED;

			unregisterAfterwork("success onServiceDisconnected");
		}
	}

	/**
	 * Sends the action as Message.what, with the bundle attached when one is given. When the
	 * service is not bound, the action is logged and dropped; nothing keeps it for after the bind.
	 * A RemoteException is logged and swallowed, so callers never learn of the failure.
	 */
	public void sendSipAction(int action, Bundle data) {
		Log.i(PhoneAgent.class.getSimpleName(), "sendSipAction() mSipPhoneBound:" + mSipPhoneBound);
		if (mSipPhoneBound == PhoneAgent.STAT_BOUNDED) {
			Message msg = Message.obtain(null, action, 0, 0);
			if (data != null)
				msg.setData(data);
			try {
				mSipMsgService.send(msg);
			} catch (RemoteException e) {
				Log.e(PhoneAgent.class.getSimpleName(), "sendSipAction fail", e);
			}

		} else {
			Log.e(PhoneAgent.class.getSimpleName(), "mSipPhoneBound false action:" + action);
		}
	}
    
    /**
     * Reads the payload's extra object, finds the line by sipCallId, marks it bridged and refills
     * its info by callerType. It then sends the two-step transfer event and action 21 for that
     * line. With no sipCallId it acts on the current line, through findCallLineBySipCallId. A
     * missing required field throws JSONException, which is caught below, so the steps after the
     * failing read are skipped.
     */
    public void onCallBridged(Context context, JSONObject dataObj) {
        try {
            JSONObject extra = dataObj.getJSONObject("extra");
            String sipCallId = null;
            if (extra.has("sipCallId")) {
                sipCallId = extra.getString("sipCallId");
            }
            
            CallLine callLine = findCallLineBySipCallId(sipCallId);
            if (callLine == null) {
                return;
            }
            callLine.setBridged(true);

            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (lineInfo == null) {
                return;
            }

            // EMPLOYEE needs callerExt, callerSiteId, callerDbId and callerName. LOCATION needs
            // all of these except callerDbId. The inbound branch needs only callerExt; the name,
            // info and pattern are optional.
            String callerType = extra.getString("callerType");
            if ("EMPLOYEE".equals(callerType)) {
                HashMap<String , Object> map = new HashMap<String , Object>();
                map.put("BL_CALLER_EXT", extra.getString("callerExt"));
                map.put("BL_CALLER_SITE", extra.getString("callerSiteId"));
                map.put("BL_CALLER_DBID", extra.getString("callerDbId"));
                map.put("BL_CALLER_NAME", extra.getString("callerName"));

                IncomingDataHelper.prepareEmployeeInfo(context, lineInfo, map);
            } else if ("LOCATION".equals(callerType)) {
                HashMap<String , Object> map = new HashMap<String , Object>();
                map.put("BL_CALLER_EXT", extra.getString("callerExt"));
                map.put("BL_CALLER_SITE", extra.getString("callerSiteId"));
                map.put("BL_CALLER_NAME", extra.getString("callerName"));

                IncomingDataHelper.prepareLocationInfo(context, lineInfo, map);
            } else {
                HashMap<String , Object> map = new HashMap<String , Object>();
                map.put("BL_CALLER_EXT", extra.getString("callerExt"));
                if (extra.has("callerName")) {
                    map.put("BL_CALLER_NAME", extra.getString("callerName"));
                }
                String inboundInfo = extra.has("callerInboundInfo") ? extra.getString("callerInboundInfo") : null;
                String inboundPattern = extra.has("callerInboundPattern") ? extra.optString("callerInboundPattern") : null;

                IncomingDataHelper.prepareInboundInfo(context, lineInfo, map, null, inboundInfo, inboundPattern);
            }

            BroadcastUtil.sendPhoneTwoStepTransferEvent(context);
            
            Bundle data = new Bundle();
            data.putInt("KEY_SIP_LINE", callLine.getLineId());
            instance.sendSipAction(21, data);
        } catch (Exception ex) {
            Log.i(PhoneAgent.class.getSimpleName(), "onTwoStepTransfer", ex);
        }
    }

    /**
     * Works like onCallBridged, but without the bridged flag and without action 21. It stops any
     * recording on the line, marks the call as incoming and restarts its start time before
     * refilling the caller details. The EMPLOYEE and LOCATION maps here carry no site id.
     */
    public void onTwoStepTransfer(Context context, JSONObject dataObj) {
        try {
            JSONObject extra = dataObj.getJSONObject("extra");
            String sipCallId = null;
            if (extra.has("sipCallId")) {
                sipCallId = extra.getString("sipCallId");
            }

            CallLine callLine = findCallLineBySipCallId(sipCallId);
            if (callLine.isRecordingFlag()) {
                this.stopRecording(callLine.getLineId());
            }
            
            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (lineInfo == null) {
                return;
            }
            lineInfo.setIncomingCall(true);
            lineInfo.setCallerStartTime(System.currentTimeMillis());

            String callerType = extra.getString("callerType");
            
            if ("EMPLOYEE".equals(callerType)) {
                HashMap<String , Object> map = new HashMap<String , Object>();
                map.put("BL_CALLER_EXT", extra.getString("callerExt"));
                map.put("BL_CALLER_DBID", extra.getString("callerDbId"));
                map.put("BL_CALLER_NAME", extra.getString("callerName"));

                IncomingDataHelper.prepareEmployeeInfo(context, lineInfo, map);
            } else if ("LOCATION".equals(callerType)) {
                HashMap<String , Object> map = new HashMap<String , Object>();
                map.put("BL_CALLER_EXT", extra.getString("callerExt"));
                map.put("BL_CALLER_DBID", extra.getString("callerDbId"));
                map.put("BL_CALLER_NAME", extra.getString("callerName"));

                IncomingDataHelper.prepareLocationInfo(context, lineInfo, map);
            } else {
                HashMap<String , Object> map = new HashMap<String , Object>();
                map.put("BL_CALLER_EXT", extra.getString("callerExt"));
                String inboundInfo = extra.has("callerInboundInfo") ? extra.getString("callerInboundInfo") : null;
                String inboundPattern = extra.has("callerInboundPattern") ? extra.optString("callerInboundPattern") : null;

                IncomingDataHelper.prepareInboundInfo(context, lineInfo, map, null, inboundInfo, inboundPattern);
            }
            
            BroadcastUtil.sendPhoneTwoStepTransferEvent(context);
        } catch (Exception ex) {
            Log.i(PhoneAgent.class.getSimpleName(), "onTwoStepTransfer", ex);
        }
    }

    /**
     * Renames the INCALL or OUTGOING_CALL line that carries this room jid. A three.way.calling
     * subject maps to its localized label, a valid name is shown as given, and anything else shows
     * the generic chat-room label. No info-changed broadcast is sent.
     */
    public void onChatRoomTitleChanged(String roomJid, String subject) {
        CallLine currentLine = getMeetmeLineByJid(roomJid);
        if (currentLine == null) {
            return;
        }
        
        PhoneLineInfo lineInfo = currentLine.getLineInfo();
        if (lineInfo == null) {
            return;
        }
        
        if (roomJid.equalsIgnoreCase(lineInfo.getJid())) {
            String name = "";
            if ("i18n.three.way.calling".equalsIgnoreCase(subject)) {
                name = I18NUtil.getString("call_type_three_way_calling");
            } else if (ChatRoomManager.validateName(subject)) {
                name = subject;
            } else {
                name = I18NUtil.getString("chatroom_label");
            }
            lineInfo.setName1(name);
        }
    }
    
    /**
     * Finds the line by meetme prefix plus room number. A non-blank title replaces name1 and
     * clears name2; a blank title leaves both names unchanged.
     */
    public void onConfRoomTitleChanged(String roomJid, String title, String roomNo) {
        CallLine currentLine = getMeetmeLine(roomNo);
        if (currentLine == null) {
            return;
        }

        PhoneLineInfo lineInfo = currentLine.getLineInfo();
        if (lineInfo == null) {
            return;
        }

        if (TextUtils.isNotBlank(title)) {
            lineInfo.setName1(title);
            lineInfo.setName2(null);
        }
    }

    /**
     * Refreshes the names on every line whose jid matches, ignoring case, and sends one
     * info-changed broadcast per updated line.
     */
    public void onContactLoaded(LiteContact liteContact) {
        if (liteContact == null) {
            return;
        }

        for (CallLine callLine : callLineAry) {
            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (lineInfo != null && lineInfo.getJid() != null) {
                if (lineInfo.getJid().equalsIgnoreCase(liteContact.getJid())) {
                    lineInfo.setName1(ContactManager.getNonEnglishName(liteContact));
                    lineInfo.setName2(ContactManager.getFullEnglishName(liteContact));
                    BroadcastUtil.sendPhoneInfoChanged(context, callLine.getLineId());
                }
            }
        }
    }

    /**
     * Matches lines by exact token instead. A match turns the line into type 1 with the contact's
     * jid, clears the site and sets the names, so later jid lookups such as onPhotoLoaded find it.
     */
    public void onContactLoaded(String token, LiteContact liteContact) {
        if (liteContact == null) {
            return;
        }

        for (CallLine callLine : callLineAry) {
            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (lineInfo != null && lineInfo.getToken() != null) {
                if (lineInfo.getToken().equals(token)) {
                    lineInfo.setType(1);
                    lineInfo.setJid(liteContact.getJid());
                    lineInfo.setSiteId(null);
                    lineInfo.setName1(ContactManager.getNonEnglishName(liteContact));
                    lineInfo.setName2(ContactManager.getFullEnglishName(liteContact));
                    BroadcastUtil.sendPhoneInfoChanged(context, callLine.getLineId());
                }
            }
        }
    }
    
    /**
     * Changes nothing on the line; it only sends an info-changed broadcast for each line whose jid
     * matches, ignoring case.
     */
    public void onPhotoLoaded(String jid) {
        if (jid == null) {
            return;
        }

        for (CallLine callLine : callLineAry) {
            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (lineInfo != null && lineInfo.getJid() != null) {
                if (lineInfo.getJid().equalsIgnoreCase(jid)) {
                    BroadcastUtil.sendPhoneInfoChanged(context, callLine.getLineId());
                }
            }
        }
    }

    /**
     * Matches the call id ignoring case. A null id or no match returns the current line instead of
     * null, so callers act on that line. For example, the id of a call that has already ended
     * resolves to callLineAry[currentLine].
     */
    private CallLine findCallLineBySipCallId(String sipCallId) {
        if (sipCallId != null) {
            for (CallLine callLine : callLineAry) {
                if (callLine.getSipCallId() != null && callLine.getSipCallId().equalsIgnoreCase(sipCallId)) {
                    return callLine;
                }
            }
        }
        
        return callLineAry[currentLine];
    }
    
    /**
     * Turns the line with this call id into a conference entry. It stops any recording, marks the
     * call as outgoing with a new start time, fills in the room details and broadcasts the invite
     * event. The lookup and the recording stop run outside the try.
     */
    public void onInviteThreeWayCalling(Context context, String roomId, String roomName, String roomNo, String chatRoomJid, String sipCallId) {
		CallLine callLine = findCallLineBySipCallId(sipCallId);
        if (callLine.isRecordingFlag()) {
            PhoneAgent.this.stopRecording(callLine.getLineId());
        }

        PhoneLineInfo lineInfo = callLine.getLineInfo();
        if (lineInfo == null) {
            return;
        }
        
        try {
	        lineInfo.setIncomingCall(false);
	        lineInfo.setCallerStartTime(System.currentTimeMillis());
	        IncomingDataHelper.prepareInviteJoinConfInfo(context, lineInfo, roomId, roomName, roomNo, chatRoomJid);
	        BroadcastUtil.sendPhoneInviteJoinMeetmeEvent(context);
        } catch (Exception ex) {
            Log.i(PhoneAgent.class.getSimpleName(), "onTwoStepTransfer", ex);
        }
    }
    
    /**
     * JSON form of the previous method. roomId, roomName, roomNo and chatRoomId are all required,
     * so a missing one skips both the update and the event.
     */
    public void onInviteThreeWayCalling(Context context, JSONObject dataObj) {
        try {
            JSONObject extra = dataObj.getJSONObject("extra");
            String sipCallId = null;
            if (extra.has("sipCallId")) {
                sipCallId = extra.getString("sipCallId");
            }
            
            CallLine callLine = findCallLineBySipCallId(sipCallId);
            if (callLine.isRecordingFlag()) {
                PhoneAgent.this.stopRecording(callLine.getLineId());
            }

            PhoneLineInfo lineInfo = callLine.getLineInfo();
            if (lineInfo == null) {
                return;
            }
            lineInfo.setIncomingCall(false);
            lineInfo.setCallerStartTime(System.currentTimeMillis());
            
            String roomId = extra.getString("roomId");
            String roomName = extra.getString("roomName");
            String roomNo = extra.getString("roomNo");
            String chatRoomJid = extra.getString("chatRoomId");

            IncomingDataHelper.prepareInviteJoinConfInfo(context, lineInfo, roomId, roomName, roomNo, chatRoomJid);
            BroadcastUtil.sendPhoneInviteJoinMeetmeEvent(context);
        } catch (Exception ex) {
            Log.i(PhoneAgent.class.getSimpleName(), "onTwoStepTransfer", ex);
        }
    }

    public void onInviteJoinMeetme(Context context, JSONObject dataObj) {
        CallLine callLine = callLineAry[0];
        PhoneLineInfo lineInfo = callLine.getLineInfo();
        if (lineInfo == null) {
            return;
        }

        try {
            lineInfo.setIncomingCall(false);
            lineInfo.setCallerStartTime(System.currentTimeMillis());

            JSONObject extra = dataObj.getJSONObject("extra");
            String roomId = extra.getString("roomId");
            String roomName = extra.getString("roomName");
            String roomNo = extra.getString("roomNo");
            String chatRoomJid = extra.getString("chatRoomId");

            IncomingDataHelper.prepareInviteJoinConfInfo(context, lineInfo, roomId, roomName, roomNo, chatRoomJid);
            BroadcastUtil.sendPhoneTwoStepTransferEvent(context);
        } catch (Exception ex) {
            Log.i(PhoneAgent.class.getSimpleName(), "onTwoStepTransfer", ex);
        }
    }

    /**
     * Runs on the timer thread after the one-second schedule, then sleeps another second before
     * reading the WAV. It converts the file to an MP3 next to it, deletes the WAV, stores a
     * VoiceItem, posts a history record chosen by call direction and line type, and broadcasts
     * that recordings and history changed. A failure inside the try is only printed. A null
     * lineInfo returns before any file work, so the WAV stays in place.
     */
    private void onLocalRecordingRedy(int line, PhoneLineInfo lineInfo, File recordFile, long recStartTime, long recStopTime) {
        Log.i(PhoneAgent.class.getSimpleName(), "onLocalRecordingRedy line:" + line + " filePath:" + recordFile.getAbsolutePath() + " recStartTime:" + recStartTime + " recStopTime:" + recStopTime);
        try {
            if (lineInfo == null) {
                return;
            }

            Thread.sleep(1000);
            long duration = AppUtils.getWavDuration(recordFile);
            Log.i(PhoneAgent.class.getSimpleName(), "=============>" + duration);

            // Example: rec_1.wav becomes rec_1.mp3. A path with no dot gives index -1, so
            // substring throws and the catch below handles it.
            int index = recordFile.getAbsolutePath().lastIndexOf(".");
            String mp3Path = recordFile.getAbsolutePath().substring(0, index) + ".mp3";
            File mp3 = new File(mp3Path);
            mp3.createNewFile();
            PlayAudioUtils.waveToMp3(recordFile, mp3);
            recordFile.delete();
            recordFile = mp3;

            // The creation time in milliseconds doubles as the item id.
            long id = System.currentTimeMillis();
            VoiceItem item = new VoiceItem();
            item.setBeginTime(recStartTime);
            item.setEndTime(recStopTime);
            item.setGroup(2);
            item.setPlayed(false);
            item.setRead(true);
            item.setUrl(recordFile.getAbsolutePath());
            item.setId(id);

            item.setType("LINE_TYPE_" + lineInfo.getType());
            item.setDBId(lineInfo.getJid());
            item.setNumber(lineInfo.getNumber());
            item.setSite(lineInfo.getSiteId() != null ? String.valueOf(lineInfo.getSiteId()) : null);
            item.setName(lineInfo.getName1());
            item.setDuration(duration);

            String packetId = null;
            JSONObject props = new JSONObject();
            JSONObject recordProp = new JSONObject();
            recordProp.put("callerSite", item.getSite());
            recordProp.put("startTime", recStartTime);
            recordProp.put("endTime", recStopTime);
            recordProp.put("callerIdNumber", item.getNumber());
            recordProp.put("callerIdName", item.getName());
            recordProp.put("read", item.isRead());
            recordProp.put("listen", item.isPlayed());
            recordProp.put("callerType", item.getType());
            recordProp.put("callerDbId", item.getDBId());
            // The value from getWavDuration is divided by 1000 with integer division for this
            // field only; 65400 becomes 65, for example. The item and the message calls receive it
            // unchanged.
            recordProp.put("duration", item.getDuration() / 1000);
            recordProp.put("url", item.getUrl());
            if (lineInfo.isTrunkOutbound()) {
            	recordProp.put("ownerDialOutFlag", 1);
            }
            props.put("record", recordProp);
            props.put("smask", 1);
            
            // Incoming calls of types 8 and 10 use the number-based inbound message. Types 4 and 5
            // store the item with no packet id. Other types use the contact-based message with the
            // begin time. Outgoing calls split the same way without the 4/5 case, and a
            // trunk-outbound number goes through fuzzyNum when that preference is on.
            if (lineInfo.isIncomingCall()) {
                if (lineInfo.getType() == 8
                        || lineInfo.getType() == 10) {
                    packetId = ChatRoomManager.newInboundNumRecordMsg(context, duration, item.getNumber(), item.getSite(), item.getEndTime(), item.isRead(), item.isPlayed(), 13, props, false);
                } else if (lineInfo.getType() == 4 
                        || lineInfo.getType() == 5) {
                    packetId = null;
                } else {
                    packetId = ChatRoomManager.newInboundRecordMsg(context, duration, item.getNumber(), lineInfo.getName1(), lineInfo.getJid(), lineInfo.getJid(), item.getBeginTime(), item.isRead(), item.isPlayed(), 13, props, false);
                }
            } else {
                if (lineInfo.getType() == 8
                        || lineInfo.getType() == 10) {
                    String number = item.getNumber();
                    if (lineInfo.isTrunkOutbound()) {
						item.setOutboundTrunk(true);
						if (PreferencesUtil.isFuzzyOutboundNumber(context)) {
							number = WebAgent.getInstance().fuzzyNum(number);
						}
					}

                    packetId = ChatRoomManager.newOutboundNumRecordMsg(context, duration, item.getSite(), number, item.isOutboundTrunk(), item.getEndTime(), item.isPlayed(), 13, props, false);
				} else {
                    packetId = ChatRoomManager.newOutboundRecordMsg(context, duration, item.getNumber(), lineInfo.getName1(), lineInfo.getJid(), lineInfo.getJid(), item.getEndTime(), item.isPlayed(), 13, props, false);
                }
            }

            item.setPacketId(packetId);
            UCDBVoiceMsg.addVoiceItem(context, item);
            BroadcastUtil.sendVoiceRecordChangedEvent(context); // 錄音
            BroadcastUtil.sendContactHistoryChangedEvent(context); // 通聯紀錄
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the id of the first line whose key matches, or -1. The key is the number for types 8
     * and 10 and the jid otherwise. State is not checked, but cleanCallData nulls the info of
     * lines that have gone idle.
     */
    public int isInCall(String targetJid) {
    	for (CallLine callLine : callLineAry) {
    		PhoneLineInfo lineInfo = callLine.getLineInfo();
    		if (lineInfo != null) {
    			String jid = null;
    			if (lineInfo.getType() == 8
    					|| lineInfo.getType() == 10) {
    				jid = lineInfo.getNumber();
    			} else {
    				jid = lineInfo.getJid();
    			}

    			if (jid != null && jid.equals(targetJid)) {
    				return callLine.getLineId();
    			}
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * False when the given line is a meetme. Otherwise true when any other line is INCALL or HOLD.
     */
    public boolean checkConferenceferFuncAvailable(int line) {
    	PhoneLineInfo targetLineInfo = callLineAry[line].getLineInfo();
    	if (targetLineInfo != null) {
    		if (targetLineInfo.isMeetme()) {
    			return false;
    		}
    	}
    	
        for (CallLine callLine : callLineAry) {
            if (callLine.getLineId() != line) {
                if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Unlike the conference check, this one looks at the given line's own state. It is true only
     * when that line is INCALL or HOLD and is not a meetme.
     */
    public boolean checkTransferFuncAvailable(int line) {
    	PhoneLineInfo targetLineInfo = callLineAry[line].getLineInfo();
    	if (targetLineInfo != null) {
    		if (targetLineInfo.isMeetme()) {
    			return false;
    		}
    	}
    	
        for (CallLine callLine : callLineAry) {
            if (callLine.getLineId() == line) {
                if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Collects the other INCALL or HOLD lines whose info is not a meetme. Lines with null info are
     * left out.
     */
    public List<CallLine> getOtherLineAbleToTransfer(int line) {
    	ArrayList<CallLine> callList = new ArrayList<CallLine>();
    	
        for (CallLine callLine : callLineAry) {
            if (callLine.getLineId() != line) {
                if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
                	PhoneLineInfo info = callLine.getLineInfo();
                	if (info != null) {
                		if (!info.isMeetme()) {
                			callList.add(callLine);
                		}
                	}
                }
            }
        }
        
        return callList;
    }
    
    /**
     * Uses the same filter as getOtherLineAbleToTransfer.
     */
    public List<CallLine> getOtherLineAbleToNewConf(int line) {
    	ArrayList<CallLine> callList = new ArrayList<CallLine>();
    	
        for (CallLine callLine : callLineAry) {
            if (callLine.getLineId() != line) {
                if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
                	PhoneLineInfo info = callLine.getLineInfo();
                	if (info != null) {
                		if (!info.isMeetme()) {
                			callList.add(callLine);
                		}
                	}
                }
            }
        }
        
        return callList;
    }
    
    /**
     * The opposite filter: other INCALL or HOLD lines whose info is a meetme.
     */
    public List<CallLine> getOtherConferenceLine(int line) {
    	ArrayList<CallLine> callList = new ArrayList<CallLine>();
    	
        for (CallLine callLine : callLineAry) {
            if (callLine.getLineId() != line) {
                if (callLine.getState() == CallState.INCALL || callLine.getState() == CallState.HOLD) {
                	PhoneLineInfo info = callLine.getLineInfo();
                	if (info != null) {
                		if (info.isMeetme()) {
                			callList.add(callLine);
                		}
                	}
                }
            }
        }
        
        return callList;
    }
    
    public LineAvailableType isAvailableToCall() {
		if (this.isCallIdle()) {
			return LineAvailableType.ALL;
		}
		
    	for (CallLine callLine : callLineAry) {
    		if (callLine.getState() == CallState.IDLE) {
    			if (this.isOtherLineDialingOut(callLine.getLineId())) {
    				return LineAvailableType.NONE;
    			}

    			if (callLine.getLineId() == 0) {
    				return LineAvailableType.LINE_ONE;
				} else if (callLine.getLineId() == 1) {
    				return LineAvailableType.LINE_TWO;
				} else if (callLine.getLineId() == 2) {
					return LineAvailableType.LINE_THREE;
				}
			}
    	}
    	
    	return LineAvailableType.NONE;
    }

    /**
     * Compares ignoring case, and only against lines that are not IDLE. A line whose call id is
     * null or blank never matches.
     */
    public boolean hasSipCall(String sipCallId) {
        for (CallLine callLine : callLineAry) {
            if (callLine.getState() != CallState.IDLE) {
                String lineSipCallId = callLine.getSipCallId();
                if (StringUtils.isNotBlank(lineSipCallId)) {
                    if (lineSipCallId.equalsIgnoreCase(sipCallId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
