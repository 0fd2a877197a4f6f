/*
 * Keeps the web session and the phone registration connected by reacting to broadcast events, and
 * retries with back-off when a connection fails. A single instance registers its receiver when it
 * is built. Each event cancels or reposts delayed runnables on named handlers: web connect, phone
 * start, normal and force phone stop, status bar and button updates, and suspending the download
 * controllers. The runnables check the network and the WebAgent or PhoneAgent state again when
 * they run, so a post that has become stale returns without acting. A timer periodically probes
 * whether the configured host is a reachable local server and, if so, broadcasts a connection
 * request. Try counters, expected times, running flags and a closing flag are shared between the
 * receiver, the runnables and the public start and stop methods.
 */
package com.torbeto.mobile.ezuc.agent;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Handler;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.manager.task.ChatEventDownloadController;
import com.torbeto.mobile.ezuc.manager.task.FetchEmpTaskController;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseNoTask;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.ICheckCompleteListener;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ConnectionAgent implements ICheckCompleteListener {

	/**
	 * Ten minutes in milliseconds (600000). It is the minimum gap between enterprise rechecks, and
	 * half of it is the local-check timer period.
	 */
	private static final long CHECKDURATION = 1000*60*10;
	
	/**
	 * Caps the slow web retry delay at 30000 ms, however high ucrmTryCount grows.
	 */
	private static final int MAX_UCRM_WAIT_TIME_IN_SECOND = 30;
	/**
	 * Caps the slow phone retry delay at 30000 ms, however high phoneTryCount grows.
	 */
	private static final int MAX_PHONE_WAIT_TIME_IN_SECOND = 30;
	private static final int SECOND = 1000;
	
	/**
	 * When passed to updateStatusBar or updateStatusBtn these act as seconds of delay: LOGIN gives
	 * an immediate update and CONNECTION_LOST gives a 2000 ms delay.
	 */
	public static final int START_PROCESS_LOGIN = 0;
	public static final int START_PROCESS_NETWORK_CONNECTED = 1;
	public static final int START_PROCESS_CONNECTION_LOST = 2;
	public static final int START_PROCESS_RECONNECTED = 4;
	
	private Context mCtx;
	private BroadcastReceiver receiver = null;
	private IntentFilter intentFilter = null;
	private VerifyEnterpriseNoTask mEnterpriseTask;
	
	private Handler ucrmHandler = null;
	private Handler phoneHandler = null;
	private Handler photoTaskHandler = null;
	private Handler phoneNormalStopHandler = null;
	private Handler phoneForceStopHandler = null;
	private Handler ststusBarHandler = null; 
	private Handler statusButtonHandler = null;
	private Runnable suspendPhotoTaskTimer = null;
	private Runnable ucrmConnectTimer = null;
	private Runnable phoneStartTimer = null;
	private Runnable phoneNormalStopTimer = null;
	private Runnable phoneForceStopTimer = null;
	private Runnable statusBarTimer = null;
	private Runnable statusButtonTimer = null;
	/**
	 * Back-off counters. Each slow start increments them. Fast starts, stops, login,
	 * connection-open and SIP register success reset them to 0.
	 */
	private int ucrmTryCount = 0;
	private int phoneTryCount = 0;
	/**
	 * Wall-clock time the pending web connect is due, or -1 when none is scheduled. The connect
	 * runnable logs the difference from it as lateness.
	 */
	public long expectedConnectionTime = -1l;
	/**
	 * Set true only once the connect runnable passes all its guards and begins connecting. It is
	 * cleared on every reschedule and on stop.
	 */
	public boolean isUcrmRunning = false;
	public long expectedPhoneTime = -1l;
	public boolean isPhoneRunning = false;
	
	private static Object lock = new Object();
	/**
	 * Volatile so that the double-checked read in getInstance sees a fully published instance.
	 */
	private static volatile ConnectionAgent instance;
	/**
	 * Set when logout reports reason 2002. From then on startUcrmProcess returns without
	 * scheduling, and nothing in this class clears it.
	 */
	private boolean isClosing= false;
	
	private Timer checkLocalTimer = new Timer("ConnectionAgentTimer");
	
	/**
	 * initialize Manager singletone
	 */
	public static ConnectionAgent getInstance() {
		// Double-checked locking: the unsynchronized test avoids taking the lock once the instance
		// exists, and the second test inside the lock prevents two threads from both constructing
		// one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ConnectionAgent(UCChatClient.context);
				}
			}
		}
		return instance;
	}

	/**
	 * Unregisters the receiver and cancels the timer through onDestroy, then drops the instance so
	 * the next getInstance builds a new one with a new Timer.
	 */
	public static void stopInstance() {
		Log.w(PhoneAgent.class.getSimpleName(),
				"PhoneAgent onDestroy!!! "+Thread.currentThread().getName());
		if (instance != null) {
			instance.onDestroy();
			instance = null;
		}
	}
	
	/**
	 * Order matters here: the receiver is registered only after every handler and runnable is
	 * assigned, so an event handled immediately finds them all set. The timer is scheduled last.
	 */
	public ConnectionAgent(Context ctx) {
		
		Log.i(ConnectionAgent.class.getSimpleName(), "ConnectionAgent init .........");

		this.mCtx = ctx;
		receiver = createReceiver();
		intentFilter = createIntentFilter();

		ucrmHandler = new Handler("ConnectionAgentUcrmHandler");
		phoneHandler = new Handler("ConnectionAgentPhoneHandler");
		phoneNormalStopHandler = new Handler("ConnectionAgentPhoneNormalStopHandler");
		phoneForceStopHandler = new Handler("ConnectionAgentPhoneForceStopHandler");
		photoTaskHandler = new Handler("ConnectionAgentPhotoTaskHandler");
		ststusBarHandler = new Handler("ConnectionAgentStatusBarHandler");
		statusButtonHandler = new Handler("ConnectionAgentStatusButtonHandler");
		
		/*
		 * check connection is exist or not
		 * if false ,reconnecting
		 */
		ucrmConnectTimer = new Runnable() {
            @Override
            public void run() {
                // Each guard returns without connecting: offline, already connected, already
                // connecting, or no host configured. None of these paths posts a retry, so a later
                // event or start call must schedule the runnable again.
                try {
                    Log.w(ConnectionAgent.this.getClass().getSimpleName(), ">> ucrmConnectTimer start running ["
                            + (System.currentTimeMillis() - expectedConnectionTime) + "]");
                    boolean isNetworkConnected = NetworkService.getInstance().isOnline();
                    if (!isNetworkConnected) {

                        Log.w(ConnectionAgent.this.getClass().getSimpleName(), "isNetworkConnected is " + isNetworkConnected + ", skip!`");
                        return;
                    }

                    if (WebAgent.getInstance().isConnected()) {
                        Log.w(ConnectionAgent.this.getClass().getSimpleName(), "ucrm isConnected is true, skip!");
                        return;
                    }

                    if (WebAgent.getInstance().isConnecting()) {
                        Log.w(ConnectionAgent.this.getClass().getSimpleName(), "ucrm isConnecting is true, skip!");
                        return;
                    }

                    boolean isUriNotReady = isUriNotReady();
                    if (isUriNotReady) {
                        Log.w(ConnectionAgent.this.getClass().getSimpleName(), "isUriNotReady(): " + isUriNotReady
                                + ", skip!`");
                        return;
                    }

                    Log.i(ConnectionAgent.this.getClass().getSimpleName(), "connect check now ....");
                    // Set before checkInOfficeFlag, which can block this handler's thread on an
                    // HTTP probe for up to about 1.5 s to connect plus 1.5 s to read.
                    isUcrmRunning = true;

                    // check in office flag
                    checkInOfficeFlag();

                    // Resumes the background download controllers that stopUcrmProcess suspended,
                    // before the connect starts.
                    FetchEmpTaskController.suspendInstance(false);
                    PhotoTaskController.suspendInstance(false);
                    ChatEventDownloadController.suspendInstance(false);

                    Log.d(ConnectionAgent.this.getClass().getSimpleName(), "connect ucrm now ....");
                    WebAgent.getInstance().connect();
                    Log.d(ConnectionAgent.this.getClass().getSimpleName(), "ucrmConnectTimer end <<");

                } catch (Throwable t) {
                    Log.e(ConnectionAgent.this.getClass().getSimpleName(), t.getMessage(), t);
                }
            }
		};
		
		// Checks the registration state and starts the engine while holding PhoneAgent's monitor.
		// The two stop runnables lock the same object, so a start and a stop cannot interleave.
		phoneStartTimer = new Runnable() {
			
			@Override
			public void run() {
				Log.w(ConnectionAgent.this.getClass().getSimpleName() , ">> phoneStartTimer start running ["+(System.currentTimeMillis() - expectedPhoneTime)+"]");
				
				
				boolean isNetworkConnected = NetworkService.getInstance().isOnline();
				
				if (!isNetworkConnected) {
					
					Log.w(ConnectionAgent.this.getClass().getSimpleName() , "phoneStartTimer network is done skip!");
					return;
				}
	        	PhoneAgent phoneAgent= PhoneAgent.getInstance();
					synchronized (phoneAgent) {
						if(PhoneAgent.isRegistered != PhoneAgent.STAT_NOT_REGISTERED) {
							Log.w(ConnectionAgent.this.getClass().getSimpleName(), "phoneStartTimer PhoneAgent.isRegistered:"+PhoneAgent.isRegistered+" skip!");
							return;
						}
						
						isPhoneRunning = true;
						Log.d(ConnectionAgent.this.getClass().getSimpleName() , "connect phone service now ....");
						phoneAgent.startPhoneEngine();
						Log.d(ConnectionAgent.this.getClass().getSimpleName() , "phoneStartTimer end << ");
					}
			}
		};
		
		// If registration is still in progress (STAT_PROCESSING), escalates to the force-stop
		// runnable with no delay. Otherwise it performs a normal stop.
		phoneNormalStopTimer = new Runnable() {
			
			@Override
			public void run() {
				
				Log.d(ConnectionAgent.this.getClass().getSimpleName() , ">> phoneNormalStopTimer start running ...");
				PhoneAgent phoneAgent= PhoneAgent.getInstance();
					synchronized (phoneAgent) {
						Log.d(ConnectionAgent.this.getClass().getSimpleName(), "phoneNormalStopTimer PhoneAgent.isRegistered:" + PhoneAgent.isRegistered);
						if (PhoneAgent.isRegistered == PhoneAgent.STAT_PROCESSING) {
							
							phoneForceStopHandler.postDelayed(phoneForceStopTimer, 0);	

						} else {
							
							Log.d(ConnectionAgent.this.getClass().getSimpleName(), "stop phone service now ....");
							phoneAgent.stopPhoneEngine();	
							Log.d(ConnectionAgent.this.getClass().getSimpleName(), "phoneNormalStopTimer end << ");
						}
					}
			}
		};
		
		phoneForceStopTimer = new Runnable() {
			
			@Override
			public void run() {
				Log.d(ConnectionAgent.this.getClass().getSimpleName() , ">> phoneForceStopTimer start running ...");
                
				PhoneAgent phoneAgent= PhoneAgent.getInstance();
					synchronized (phoneAgent) {
						Log.i(ConnectionAgent.this.getClass().getSimpleName(), "phoneForceStopTimer PhoneAgent.isRegistered:" + PhoneAgent.isRegistered);
						
						Log.d(ConnectionAgent.this.getClass().getSimpleName(), "force stop phone service now ....");
						phoneAgent.forceStopPhoneEngine();
						Log.d(ConnectionAgent.this.getClass().getSimpleName(), "phoneForceStopTimer end << ");
					}
			}
		};
		
		// Broadcasts only after the old chat events have synced. An update that fires before then
		// is dropped, not deferred.
		statusBarTimer = new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtil.isSyncOldChatEventDone(mCtx)) {
                    BroadcastUtil.sendStatusBarUpdateEvent(mCtx);
                }
            }
		};
		
		statusButtonTimer = new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtil.isSyncOldChatEventDone(mCtx)) {
                    BroadcastUtil.sendStatusButtonUpdateEvent(mCtx);
                }
            }
		};

		// Posted with zero delay by stopUcrmProcess, so the three controllers are suspended on
		// photoTaskHandler's thread rather than on the caller's.
		suspendPhotoTaskTimer=new Runnable() {
            @Override
            public void run() {
                FetchEmpTaskController.suspendInstance(true);
                PhotoTaskController.suspendInstance(true);
                ChatEventDownloadController.suspendInstance(true);
            }
		};

		// register event
		mCtx.registerReceiver(receiver, intentFilter);

		// First run after 60000 ms, then every CHECKDURATION/2 = 300000 ms (five minutes).
		checkLocalTimer.schedule(new UCTimerTask() {
			@Override
			public void doRun() {
				checkLocalConnection();
			}
			
		},60*1000,CHECKDURATION/2);
}
	
	/**
	 * Two independent if-chains run for every intent. The first drives connection work and the
	 * second schedules status updates. Some actions, such as the network events and
	 * SIP_CONNECTION_FAIL, match both chains.
	 */
	public BroadcastReceiver createReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action=intent.getAction();

				if ("ezuc.intent.action.event.WAKEUP_RECONNECT_EVENT".equals(action)) {

					boolean isConnected = WebAgent.getInstance().isConnected();
					boolean isLogin = WebAgent.isLogin;
					Log.i(ConnectionAgent.class.getSimpleName(),
							"Reconnect Request getWebAgent().isConnected(): "
									+ isConnected
									+ ", WebAgent.isLogin:"
									+ isLogin);
					// Wake-up is a fast path. The phone restarts unless it is fully registered,
					// and the web restarts only if it is disconnected or not logged in.
					if(PhoneAgent.isRegistered != PhoneAgent.STAT_REGISTERED) {
						startPhoneProcess(true);
					}
					if(!isConnected || !isLogin) {
						stopUcrmProcess();
						startUcrmProcess(true);
					}
				} 
				// ucrm
				else if ("ezuc.intent.action.event.UCRM_CONNECTION_REQUEST".equals(action)) {
					
					Log.i(ConnectionAgent.this.getClass().getSimpleName(), "[EVENT] connection request received ......");
					
					// Stops the phone normally, then tears down and restarts the web with the fast
					// path, at 0 or 500 ms.
					stopPhoneProcess("urcm connection timeout" , false);

					stopUcrmProcess();
					startUcrmProcess(true);
				} else if ("ezuc.intent.action.event.UCRM_LOGIN_REQUEST".equals(action)) {

					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] login request received ......");
					
					startUcrmLoginProcess();
					
				} else if ("ezuc.intent.action.event.UCRM_CONNECTION_LOST".equals(action)) {

					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] connection lost received ......");
					
					stopPhoneProcess("urcm connection lost" , false);
					
					// No teardown first, and the slow path, so repeated losses back off: 1000,
					// 6000, 11000 ms and so on (plus 0 or 500 jitter), capped at 30000.
					startUcrmProcess(false);
					
				} else if ("ezuc.intent.action.event.UCRM_CONNECTION_EXCEPTION".equals(action)) {
					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] connection exception received ......");
					
					stopPhoneProcess("urcm connection exception" , false);
					
					// Does not restart the web here. It only refetches enterprise data, at most
					// once per ten minutes, and onCheckCompleted may then broadcast a new config.
					recheckEnterpriseNo();
                    
				} else if ("ezuc.intent.action.event.UCRM_CONNECTION_TIMEOUT".equals(action)) {

                    Log.w(ConnectionAgent.this.getClass().getSimpleName(),
                            "[EVENT] connection timeout received ......");
					
					stopPhoneProcess("urcm connection timeout" , false);

					stopUcrmProcess();
					startUcrmProcess(false);
					
				} else if ("ezuc.intent.action.event.UCRM_CONNECTION_OPEN".equals(action)) {

					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] connection open received ......");
	
					// A successful open resets web back-off, so the next loss starts again from
					// 1000 ms.
					ucrmTryCount = 0;
					
				} else if ("ezuc.intent.action.event.UC_NETWORK_CONNECTED".equals(action)) {

					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] network connected received ......");
					
					startUcrmProcess(true);
					
				} else if ("ezuc.intent.action.event.UC_NETWORK_CHANGED".equals(action)) {
					
					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] network changed received ......");
					
					// A network change force-stops the phone (after 500 ms) rather than stopping
					// it normally, then restarts the web quickly.
					stopPhoneProcess("network disconnected event" , true);
					
					stopUcrmProcess();
					startUcrmProcess(true);
					
				} else if ("ezuc.intent.action.event.UC_NETWORK_DISCONNECTED".equals(action)) {
					
					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] network disconnected received ......");

					stopPhoneProcess("network disconnected event" , true);
					
					stopUcrmProcess();
					
				}
				// phone
				else if ("ezuc.intent.action.event.PHONE_SERVICE_BOUNDED".equals(action)) {

					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service bounded ......");
					
					startPhoneProcess(true);
					
				} else if ("ezuc.intent.action.event.PHONE_SERVICE_START_AFTER_LOGIN".equals(action)) {

					String place=intent.getStringExtra("PLACE");
					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service start received ......"+place);

					startPhoneProcess(true);
					
				} else if ("ezuc.intent.action.event.PHONE_SERVICE_RESTART_REQUEST".equals(action)) {

					String place=intent.getStringExtra("PLACE");
					
					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service restart received ......"+place);

					// stopPhoneProcess posts a stop at 200 or 500 ms. startPhoneProcess(true)
					// posts the start at 1000 ms, so the stop runs first. If startPhoneProcess
					// hits a guard, only the stop happens.
					stopPhoneProcess(place,true);
					startPhoneProcess(true);
					
				} else if ("ezuc.intent.action.event.PHONE_SERVICE_STOP_REQUEST".equals(action)) {

					String place=intent.getStringExtra("PLACE");
					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service stop received ......"+place);
					
					stopPhoneProcess(place,false);
				} 
				else if ("ezuc.intent.action.event.PHONE_SERVICE_REGISTRATION_REQUEST".equals(action)) {

					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service registration request received ......");
					
					// Slow path: repeated registration requests back off as 1000, 3000, 5000 ms
					// and so on, capped at 30000.
					startPhoneProcess(false);
				} 
				else if ("ezuc.intent.action.event.PHONE_STATE_SIP_CONNECTION_FAIL".equals(action)) {

					Log.w(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service connection failed received ......");
					
					startPhoneProcess(true);
				} 
				else if ("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS".equals(action)) {

					Log.i(ConnectionAgent.this.getClass().getSimpleName(),
							"[EVENT] phone service registration success received ......");
					
					phoneTryCount = 0;
				}else if("ezuc.intent.action.event.WEB_LOGOUT_DONE".equals(action)){
					
					// Only reason 2002 marks the agent as closing. A missing extra (-1) or any
					// other reason leaves it unchanged.
					int reason = intent.getIntExtra("LOGOUTREASON", -1);
					if(reason == 2002){
						isClosing = true;
					}
				}
				// Success, download and login events refresh immediately. Loss events refresh
				// after 2 s. Each call cancels the pending one, so a burst of events collapses
				// into a single broadcast.
				if ("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS".equals(action)
						|| "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_START".equals(action)
						|| "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_END".equals(action)
						|| "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_PROGRESS"
								.equals(action)
						|| "ezuc.intent.action.event.PHONE_STATE_CHANGED".equals(action)
						|| "ezuc.intent.action.event.WEB_LOGIN_DONE".equals(action)){

					updateStatusBar(START_PROCESS_LOGIN);
					updateStatusBtn(START_PROCESS_LOGIN);
				}
				else if ("ezuc.intent.action.event.UC_NETWORK_CONNECTED".equals(action)
						|| "ezuc.intent.action.event.UC_NETWORK_CHANGED".equals(action)
						|| "ezuc.intent.action.event.UC_NETWORK_DISCONNECTED".equals(action)
						|| "ezuc.intent.action.event.UC_WIFI_INVALID".equals(action)
						|| "ezuc.intent.action.event.PHONE_STATE_SIP_UNREGISTER_DONE"
								.equals(action)
						|| "ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_FAIL"
								.equals(action)
						|| "ezuc.intent.action.event.PHONE_STATE_SIP_CONNECTION_FAIL"
								.equals(action)
						|| "ezuc.intent.action.event.WEB_DISCONNECTED".equals(action)){
					
					updateStatusBar(START_PROCESS_CONNECTION_LOST);
					updateStatusBtn(START_PROCESS_CONNECTION_LOST);
				}

			}
		};
	}

	/**
	 * Only actions added here reach onReceive, so any branch added to the receiver needs its
	 * action listed here too.
	 */
	public IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		
		// networking
		filter.addAction("ezuc.intent.action.event.WAKEUP_RECONNECT_EVENT");
		filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS");
		filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_UNREGISTER_DONE");
		filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_FAIL");
		filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_CONNECTION_FAIL");
		
		filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_START");
		filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_END");
		filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_PROGRESS");

		filter.addAction("ezuc.intent.action.event.UC_WIFI_INVALID");
		filter.addAction("ezuc.intent.action.event.WEB_LOGIN_DONE");
		filter.addAction("ezuc.intent.action.event.WEB_DISCONNECTED");
		filter.addAction("ezuc.intent.action.event.WEB_LOGOUT_DONE");
		filter.addAction("ezuc.intent.action.event.PHONE_STATE_CHANGED");

		filter.addAction("ezuc.intent.action.event.UCRM_LOGIN_REQUEST");
		filter.addAction("ezuc.intent.action.event.UCRM_CONNECTION_REQUEST");
		filter.addAction("ezuc.intent.action.event.UCRM_CONNECTION_LOST");
		filter.addAction("ezuc.intent.action.event.UCRM_CONNECTION_OPEN");
		filter.addAction("ezuc.intent.action.event.UCRM_CONNECTION_TIMEOUT");
		filter.addAction("ezuc.intent.action.event.UCRM_CONNECTION_EXCEPTION");
		
		filter.addAction("ezuc.intent.action.event.UC_NETWORK_CONNECTED");
		filter.addAction("ezuc.intent.action.event.UC_NETWORK_CHANGED");
		filter.addAction("ezuc.intent.action.event.UC_NETWORK_DISCONNECTED");
		
		filter.addAction("ezuc.intent.action.event.PHONE_SERVICE_BOUNDED");
		filter.addAction("ezuc.intent.action.event.PHONE_SERVICE_START_AFTER_LOGIN");
		filter.addAction("ezuc.intent.action.event.PHONE_SERVICE_RESTART_REQUEST");
		filter.addAction("ezuc.intent.action.event.PHONE_SERVICE_STOP_REQUEST");
		filter.addAction("ezuc.intent.action.event.PHONE_SERVICE_REGISTRATION_REQUEST");
		
		return filter;
	}
	
	/**
	 * Unlike startUcrmProcess, this ignores the remain-logged-in preference and the closing flag.
	 * It resets both counters and always connects after 500 ms.
	 */
	private void startUcrmLoginProcess() {
		
		Log.i(getClass().getSimpleName(), "startUcrmLoginProcess ....... ");
		boolean isNetworkConnected = NetworkService.getInstance().isOnline();
		
		if(!isNetworkConnected){
			
			Log.w(getClass().getSimpleName(), "startUcrmLoginProcess ........ no network skip!");
			return;
		}
		
		ucrmTryCount = 0;
		phoneTryCount = 0;
		
		long delay = 500;
		
		Log.i(getClass().getSimpleName(), "startUcrmLoginProcess ....... [delay: " + delay + "]");
		
		ucrmHandler.removeCallbacks(ucrmConnectTimer);
		expectedConnectionTime = System.currentTimeMillis() + delay;
		isUcrmRunning = false;
		ucrmHandler.postDelayed(ucrmConnectTimer, delay);
			
		Log.i(getClass().getSimpleName(), "startUcrmLoginProcess .......");
	}
	
	/**
	 * Fast path: a delay of 0 or 500 ms and the counter reset. Slow path: min(30000, (1+5n)*1000)
	 * plus 0 or 500 ms, where n is ucrmTryCount before it is incremented. For example, n=2 gives
	 * 11000 ms and n=6 gives 31000, capped to 30000. Any pending connect is removed first, so at
	 * most one is queued.
	 */
	private void startUcrmProcess(boolean speed) {
		
		Log.i(getClass().getSimpleName(), "startUcrmProcess ....... [speed: " + speed + "]");
		boolean isNetworkConnected = NetworkService.getInstance().isOnline();
		
		if(!isNetworkConnected){
			
			Log.w(getClass().getSimpleName(), "startUcrmProcess ........ no network skip!");
			return;
		}
		
		if (!PreferencesUtil.isRemainLoggedIn(mCtx)) {
			
			Log.w(getClass().getSimpleName(), "startUcrmProcess skip! ==> isLogin:" + PreferencesUtil.isRemainLoggedIn(mCtx)
					+ ", speed:" + speed );
			return;
		}
		if(isClosing){
			return;
		}
		Random generator = new Random();
		
		int value = generator.nextInt(2);
		
		long delay = SECOND;
		
		if(!speed) {
			delay = Math.min(MAX_UCRM_WAIT_TIME_IN_SECOND * SECOND , (1 + ucrmTryCount * 5) * SECOND) + (value==1?500:0);
			ucrmTryCount ++;
		} else {
			delay = value==1?500:0;
			ucrmTryCount = 0;
		}
		
		ucrmHandler.removeCallbacks(ucrmConnectTimer);
		expectedConnectionTime = System.currentTimeMillis() + delay;
		isUcrmRunning = false;
		ucrmHandler.postDelayed(ucrmConnectTimer, delay);
	}
	
	/**
	 * Synchronized on this, the same monitor that updateStatusBar, updateStatusBtn and
	 * checkInOfficePbxFlag use. Suspending the downloads is posted asynchronously, while
	 * cleanConnection runs on the caller's thread.
	 */
	private synchronized void stopUcrmProcess() {
		
		Log.i(getClass().getSimpleName(), "  stopUcrmProcess ......");
		
		ucrmTryCount = 0;
		phoneTryCount = 0;
		
		ucrmHandler.removeCallbacks(ucrmConnectTimer);
		expectedConnectionTime = -1l;
		isUcrmRunning = false;
		
		// suspend the background download tasks
		photoTaskHandler.postDelayed(suspendPhotoTaskTimer,0);
		
		WebAgent.getInstance().cleanConnection();
                    
	}
	
	/**
	 * True when no host is stored, which blocks the connect runnable.
	 */
	protected boolean isUriNotReady() {
		return TextUtils.isEmpty(PreferencesUtil.getHost(mCtx));
	}
	
	/**
	 * Acts only in MODE_ENT_NO. A stored time of 0 or less means no check has been made yet.
	 * Example: a last check 240000 ms ago is less than 600000, so it returns. The new time is
	 * saved before the task runs, so even a failing task blocks rechecks for ten minutes.
	 */
	private void recheckEnterpriseNo(){
		
		String mode = PreferencesUtil.getEnterpriseNoMode(mCtx);
		if ("MODE_ENT_NO".equalsIgnoreCase(mode)) {
			/*
			 * Server exception occurs, need to re-check enterprise data.
			 * Time distance is ten minutes.
			 */
			long checktime = PreferencesUtil.getUCRMCheckTime(mCtx);
			Log.i(ConnectionAgent.class.getSimpleName(),
					"recheckEnterpriseNo: server exception"
					+" checktime:"+checktime);
			if(checktime>0){
				long betweentime = System.currentTimeMillis() - checktime;
				Log.i(ConnectionAgent.class.getSimpleName(),
						"recheckEnterpriseNo: server exception"
						+" current time diff:"+betweentime);
				if(betweentime<CHECKDURATION){
					return;
				}
			}
			Log.i(ConnectionAgent.class.getSimpleName(),
							"recheckEnterpriseNo: processing now ...");
			long newcheckTime = System.currentTimeMillis();
			PreferencesUtil.setUCRMCheckTime(mCtx, newcheckTime);
			Log.i(ConnectionAgent.class.getSimpleName(),
					"recheckEnterpriseNo: server exception"
					+":refetch enterprise data:"+newcheckTime);
			// Cancels any earlier verification still running, so only the newest task reports back
			// through onCheckCompleted.
			if(mEnterpriseTask!=null){
				mEnterpriseTask.cancel(true);
				mEnterpriseTask = null;
			}
			mEnterpriseTask = new VerifyEnterpriseNoTask(mCtx,
					PreferencesUtil.getEnterpriseNo(mCtx), this);
			mEnterpriseTask.execute();
		}
		
	}

	
	/**
	 * Callback from VerifyEnterpriseNoTask. Only String data with type 0 triggers the new-config
	 * broadcast.
	 */
	@Override
	public void onCheckCompleted(Object data, int type) {
		if (data instanceof String && type == 0) {
			BroadcastUtil.sendNewUcrmConfigEvent(mCtx);
		}
	}
	
	/**
	 * Guards: online, voice license, web connected, and no site selection pending. Fast path: 1000
	 * ms and the counter reset. Slow path: min(30000, (1+2n)*1000), so n=3 gives 7000 ms and n=15
	 * gives 31000, capped to 30000. Any pending start is removed first.
	 */
	public void startPhoneProcess(boolean speed) {
		
		Log.i(getClass().getSimpleName(), "startPhoneProcess .......... [speed: "+speed+"]");
		boolean isNetworkConnected = NetworkService.getInstance().isOnline();
		
		if(!isNetworkConnected){
			
			Log.w(getClass().getSimpleName(), "startPhoneProcess ........ no network skip!");
			return;
		}

		if(!PreferencesUtil.hasPhoneCallLicense(mCtx)){
			Log.w(getClass().getSimpleName(), "startPhoneProcess ........ no voice license skip!");
			return;
		}
		
		if (!WebAgent.getInstance().isConnected() || WebAgent.siteSelectionListRequired) {
			if(!WebAgent.getInstance().isConnected()){
				Log.w(getClass().getSimpleName(), "startPhoneProcess ........ " +
						" WebAgent.getInstance(mCtx).isConnected() is "+WebAgent.getInstance().isConnected()+", skip!");
			}
			if(WebAgent.siteSelectionListRequired){
				Log.w(getClass().getSimpleName(), "startPhoneProcess ........ " +
						" WebAgent.siteSelectionListRequired is "+WebAgent.siteSelectionListRequired+", skip!");
			}
			return;
		}
		
		long delay = SECOND;
		
		phoneHandler.removeCallbacks(phoneStartTimer);
		if(!speed) {
			delay = Math.min(MAX_PHONE_WAIT_TIME_IN_SECOND * SECOND, (1 + phoneTryCount * 2) * SECOND);
			phoneTryCount ++;
			Log.i(getClass().getSimpleName(), "startPhoneProcess delay "+delay);
		} else {
			phoneTryCount = 0;
		}
		
		expectedPhoneTime = System.currentTimeMillis() + delay;
		isPhoneRunning = false;
		phoneHandler.postDelayed(phoneStartTimer, delay);
	
	}
	
	/**
	 * Cancels a pending start and both stop runnables, then posts exactly one stop: force after
	 * 500 ms or normal after 200 ms. place is used only for logging.
	 */
	public void stopPhoneProcess(String place,boolean forcestop) {
		
		Log.i(getClass().getSimpleName(), "  stopPhoneProcess ........... [" + place + "]");
		
		phoneTryCount = 0;
		
		phoneHandler.removeCallbacks(phoneStartTimer);
		
		phoneNormalStopHandler.removeCallbacks(phoneNormalStopTimer);
		phoneForceStopHandler.removeCallbacks(phoneForceStopTimer);
		expectedPhoneTime = -1l;
		isPhoneRunning = false;
		if(forcestop){
			phoneForceStopHandler.postDelayed(phoneForceStopTimer,500);
		}else{
			phoneNormalStopHandler.postDelayed(phoneNormalStopTimer,200);
		}
	}
	
	/**
	 * The argument is in seconds and is converted to milliseconds. Removing the pending runnable
	 * first makes the latest call win.
	 */
	public void updateStatusBar(int delayedSeconds) {
		synchronized (this) {

			ststusBarHandler.removeCallbacks(statusBarTimer);
			ststusBarHandler.postDelayed(statusBarTimer, delayedSeconds * SECOND);
		}		
	}
	
	public void updateStatusBtn(int delayedSeconds) {
		synchronized (this) {

			statusButtonHandler.removeCallbacks(statusButtonTimer);
			statusButtonHandler.postDelayed(statusButtonTimer, delayedSeconds * SECOND);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so after this call the instance must be
	 * replaced, as stopInstance does.
	 */
	public void onDestroy()
	{
		if(mCtx!=null){
			mCtx.unregisterReceiver(receiver);	
		}
		if(checkLocalTimer!=null){
			checkLocalTimer.cancel();
		}
	}

	/**
	 * Probes only when logged in, the host resolves to a local address, and the in-office flag is
	 * false. A recognized server triggers a connection request. Its connect runnable then calls
	 * checkInOfficeFlag, which sets the flag, so later timer runs skip the probe.
	 */
	private void checkLocalConnection(){

		boolean isLogin = WebAgent.isLogin;
		
		if (!isLogin) {
			return;
		}
		
		boolean isLocalIp = isLocalIp(PreferencesUtil.getHost(mCtx));
		
		if (!isLocalIp) {
			return;
		}

		if (!PreferencesUtil.isInOffice(mCtx)) {
			Integer result = doCheckOffice(PreferencesUtil.getHost(mCtx), "8080");
			if(result!=null) {
				int statusCode = result;
				Log.i(ConnectionAgent.class.getSimpleName(), "checkLocalConnection statusCode:" + statusCode + ", reconnect now ...");
				BroadcastUtil.sendUcrmConnectionRequestEvent(mCtx);
			}
		}
	}
	
	/**
	 * A non-local host clears the flag without probing. Otherwise the flag is true exactly when
	 * the probe recognizes the server.
	 */
	public void checkInOfficeFlag(){

		boolean isLocalIp = isLocalIp(PreferencesUtil.getHost(mCtx));
		
		if (!isLocalIp) {
			PreferencesUtil.setInOfficeFlag(mCtx, false);
			return;
		}

		Integer result = doCheckOffice(PreferencesUtil.getHost(mCtx), "8080");
		if(result!=null) {
			int statusCode = result;
			Log.i(ConnectionAgent.class.getSimpleName(), "checkInOffice statusCode:" + statusCode);
			PreferencesUtil.setInOfficeFlag(mCtx, true);
		}
		else {
			Log.i(ConnectionAgent.class.getSimpleName(), "checkInOffice not in office");
			PreferencesUtil.setInOfficeFlag(mCtx,false);
		}
	}
	
	/**
	 * Same test as checkInOfficeFlag, but applied to the SIP realm and stored in the separate PBX
	 * flag. Synchronized, so concurrent callers probe one at a time.
	 */
	public synchronized void checkInOfficePbxFlag(final String tag){

		if (!isLocalIp(PreferencesUtil.getSipRealm(mCtx))) {
			PreferencesUtil.setInOfficePbxFlag(mCtx, false);
			return;
		}
		Log.i(ConnectionAgent.class.getSimpleName(), "check checkInOfficePbxFlag now ..."+tag);
		Integer result = doCheckOffice(PreferencesUtil.getSipRealm(mCtx), "8080");
		if(result!=null) {
			int statusCode = result;
			Log.i(ConnectionAgent.class.getSimpleName(), "checkInOffice statusCode:" + statusCode);
			PreferencesUtil.setInOfficePbxFlag(mCtx, true);
		}
		else {
			PreferencesUtil.setInOfficePbxFlag(mCtx,false);
		}
	
	}

	/**
	 * Prints isLocalIp for sample inputs. Hostnames are resolved, so running it can perform DNS
	 * lookups.
	 */
	public static void main(String[] args) throws Exception {
		
		boolean isLocalIp = isLocalIp("192.168.1.1");
		System.out.println("==>"+isLocalIp);
		
		isLocalIp = isLocalIp("10.117.212.45");
		System.out.println("==>"+isLocalIp);
		
		isLocalIp = isLocalIp("localhost");
		System.out.println("==>"+isLocalIp);
		
		isLocalIp = isLocalIp("www.google.com");
		System.out.println("==>"+isLocalIp);
		
	}

	private static boolean isLocalIp (String realm) {
		
		InetAddress hostAddress;
		try {
			hostAddress = InetAddress.getByName(realm);
		} catch (UnknownHostException e) {
			return false;
		}
		boolean isLocalIP =  (hostAddress.isSiteLocalAddress() ||
                hostAddress.isAnyLocalAddress() ||
                hostAddress.isLinkLocalAddress() ||
                hostAddress.isLoopbackAddress() ||
                hostAddress.isMulticastAddress());
		
		return isLocalIP;
	}
	
	private Integer doCheckOffice(String ip, String port) {
		
		final String link = "http://"+ip+":"+port+"/index.jsp";
		Log.i(ConnectionAgent.class.getSimpleName(), "checkInOffice start ..... link:"+link);
		
		Integer intResult = null; 
		HttpGet httpGet = new HttpGet(link);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 1500);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 1500);
		long start = System.currentTimeMillis(); 
		try {
			HttpResponse response = httpClient.execute(httpGet);  

			HttpEntity entity = response.getEntity();  
			// Reads the whole body into memory as UTF-8 before the marker test.
			String result = EntityUtils.toString(entity, "UTF-8");
			Log.d(ConnectionAgent.class.getSimpleName(), "Normal office check link:"+link+
					", time spent: "+(System.currentTimeMillis() - start)+" ms");
			
			if (result.contains("/ucrm") || result.contains("/ucpbx")) {
				intResult = response.getStatusLine().getStatusCode();
			}
		} catch (Throwable e) {
			
			Log.d(ConnectionAgent.class.getSimpleName(), "Exception office check link:"+link+", time spent: "+(System.currentTimeMillis() - start)+" ms");
			Log.d(ConnectionAgent.class.getSimpleName(), "checkInOffice Fail:" + e.getLocalizedMessage());
		}
		finally {
			httpGet.releaseConnection();
			httpClient.getConnectionManager().shutdown();
		}
		return intResult;
	}

}
