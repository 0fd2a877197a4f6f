/*
 * Connects the client's command web socket to local state: it answers the connection's questions
 * about endpoint, credentials and device identity from preferences, and turns each server reply or
 * pushed event into writes to the local database and preferences, changes to static WebAgent and
 * PhoneAgent fields, background tasks, toasts and broadcasts. Login runs as a chain. loginResult
 * may first wipe the data of a different employee. handleLoginResult then stores settings and sets
 * WebAgent.isLogin. The paged history sync that ends in receiveOldChatEventByEventId reactivates
 * ChatEventController and sends follow-up requests, whose replies arrive in other handlers here.
 * State shared across calls includes downloadFileTaskMap, the single checkLocalTimer thread and
 * several static WebAgent fields. Many handlers store the server return timestamp only on success,
 * so the next incremental request resumes from the last applied reply.
 */
package com.torbeto.mobile.ezuc.callback;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteCustomer;
import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.bean.web.LiteDepartment;
import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.annotation.MigratedFromMobileApp;
import com.torbeto.ezuc.client.bean.PhotoLoadTask;
import com.torbeto.ezuc.client.bean.ReaderCountBean;
import com.torbeto.ezuc.client.bean.SysRecordingItem;
import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.component.UCUploadFileChooser;
import com.torbeto.ezuc.client.freeseating.FreeSeatingSelectionDialog;
import com.torbeto.ezuc.client.outboundfilter.AddNumToOutboundBlackListConfirmDialog;
import com.torbeto.ezuc.client.outboundfilter.OutboundFilterDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.PackageInfo;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.VersionCheckUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.ChatMsgQueueController;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.bean.CustomerKey;
import com.torbeto.mobile.ezuc.bean.CustomerPhotoTask;
import com.torbeto.mobile.ezuc.bean.EmpPhotoTask;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.bean.MessageChannelPhotoTask;
import com.torbeto.mobile.ezuc.bean.MsgReaderTime;
import com.torbeto.mobile.ezuc.bean.QueueStatus;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBCustomer;
import com.torbeto.mobile.ezuc.db.UCDBDept;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBMessageChannel;
import com.torbeto.mobile.ezuc.db.UCDBReaderLog;
import com.torbeto.mobile.ezuc.db.UCDBRecording;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.db.UCDBSummary;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.AddressBookScopeManager;
import com.torbeto.mobile.ezuc.manager.BulletinManager;
import com.torbeto.mobile.ezuc.manager.ChatEventManager;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.DataChangeEventManager;
import com.torbeto.mobile.ezuc.manager.DeviceManager;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.manager.MeetmeManager;
import com.torbeto.mobile.ezuc.manager.MessageChannelManager;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;
import com.torbeto.mobile.ezuc.manager.PhotoType;
import com.torbeto.mobile.ezuc.manager.SiteManager;
import com.torbeto.mobile.ezuc.manager.task.ChatEventController;
import com.torbeto.mobile.ezuc.manager.task.CleanAllTask;
import com.torbeto.mobile.ezuc.manager.task.EventController;
import com.torbeto.mobile.ezuc.manager.task.GetBulletinSubjectPhotoTask;
import com.torbeto.mobile.ezuc.manager.task.GetDataTask;
import com.torbeto.mobile.ezuc.manager.task.GetLogoTask;
import com.torbeto.mobile.ezuc.manager.task.GetOldChatHistoryPageEventIdTask;
import com.torbeto.mobile.ezuc.manager.task.LoadDeletedJidDataTask;
import com.torbeto.mobile.ezuc.manager.task.MeetmeJoinTask;
import com.torbeto.mobile.ezuc.manager.task.MeetmeLeaveTask;
import com.torbeto.mobile.ezuc.manager.task.MeetmeMuteTask;
import com.torbeto.mobile.ezuc.manager.task.SyncBulletinDetailsTask;
import com.torbeto.mobile.ezuc.manager.task.SyncChatHistoryTask;
import com.torbeto.mobile.ezuc.manager.task.SyncChatRoomInfoTask;
import com.torbeto.mobile.ezuc.manager.task.SyncRemoteMarkTask;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.manager.task.UpdateSingleChatRoomInfoTask;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.KeyUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebCallBack implementation. It supplies connection and login parameters from preferences and
 * applies each server reply to the local DB, preferences, agent state and UI broadcasts.
 */
@MigratedFromMobileApp
public class WebConnectionListener implements WebCallBack {

	/**
	 * Chooses between the wss and ws branches of getURI. It starts true, and nothing in this class
	 * assigns it again, so the secure branch is the one taken.
	 */
	private boolean useSSL = true;
	/**
	 * Passed to every preferences, database, broadcast and toast call below. Every handler reads
	 * and writes through this one context.
	 */
	private Context context = null;
	/**
	 * Shared with ChatEventManager for live and history chat events, and emptied at the end of
	 * each old-event sync.
	 */
	private ConcurrentHashMap<String, ReaderCountBean> downloadFileTaskMap = new ConcurrentHashMap<String, ReaderCountBean>();
	/**
	 * One named timer thread for delayed work: the low-version logout after 500 ms and the
	 * park-call failure toast after 1000 ms. Tasks run one at a time on that thread.
	 */
	private Timer checkLocalTimer = new Timer("WebConnectionListenerTimer");

	/**
	 * Only stores the context. No connection is opened and no timer task is scheduled until a
	 * callback arrives.
	 */
	public WebConnectionListener(Context _context) {
		this.context = _context;
	}

	@Override
	public void notifyOnOpen() {
		// WebAgent is told about the open connection before the UI broadcast goes out, so
		// broadcast listeners run after WebAgent's own open handling has been called.
		Log.d(WebConnectionListener.class.getSimpleName(),
				"WebAgent onOpen() 連線建立");
		// Hands the open event to the WebAgent singleton, which owns the connection state.
		WebAgent.getInstance().notifyOnOpen();
		BroadcastUtil.sendUcrmConnectionOpenEvent(context);
	}

	@Override
	public void notifyTimeout() {
	    // Only a broadcast is sent on timeout. WebAgent is not called here, unlike the open and
	    // close handlers.
	    BroadcastUtil.sendUcrmConnectionTimeoutEvent(context);
	}

	@Override
	public void notifyException(String message) {
		// Only the exception broadcast is sent. The message text is not forwarded to WebAgent or
		// to the broadcast.
		BroadcastUtil.sendUcrmConnectionExceptionEvent(context);
	}

	@Override
	public synchronized void notifyOnClose(int code, String reason,
			boolean tryConnectFail) {
		// Synchronized on this listener, like loginResult, so a close cannot run at the same time
		// as a login reply being applied on another thread.
		Log.i(WebConnectionListener.class.getSimpleName(),
				"WebAgent onClose() 連線關閉: " + reason + ", code: " + code
				+ ", tryConnectFail:" + tryConnectFail);
		// The close code, reason and the tryConnectFail flag pass to WebAgent unchanged, and
		// WebAgent decides what happens next.
		WebAgent.getInstance().notifyOnClose(code, reason, tryConnectFail);
	}

	@Override
	public String getURI() {
		// Returns null when no internal host is stored, whatever the office setting. Only the
		// internal host is checked; outside the office the stored external host and port are used
		// as they are.
		if (null == PreferencesUtil.getHost(context)
				|| "".equals(PreferencesUtil.getHost(this.context)))
			return null;
		String url = null;
		if (useSSL == true) {
			// The office flag picks the fixed port 8443 on the internal host or the stored
			// external port on the external host.
			if (PreferencesUtil.isInOffice(context)) {
				url = "wss://"
						+ ipv6Decorate(PreferencesUtil.getHost(context))
						+ ":8443/ucrm/cmd.ws";
				
			} else {
				url = "wss://"
						+ ipv6Decorate(PreferencesUtil
								.getExternalHost(context))
						+ ":" + PreferencesUtil.getExternalPort(context)
						+ "/ucrm/cmd.ws";
			}
		} else {
			// The plain branch always uses the internal host and port 8080, whatever the office
			// flag says.
			url = "ws://" + ipv6Decorate(PreferencesUtil.getHost(context))
					+ ":8080/ucrm/cmd.ws";
		}
		return url;
	}

	/**
	 * IPv6 literals need brackets in a URI so their colons are not read as the port separator. For
	 * example, "fe80::1" becomes "[fe80::1]". Host names and IPv4 pass through unchanged.
	 */
	private String ipv6Decorate(String address) {
		InetAddressValidator validator = InetAddressValidator.getInstance();
		if (validator.isValidInet6Address(address)) {
			return "[" + address + "]";
		}
		return address;
	}

	@Override
	public String getLoginID() {
		// Credentials are read from preferences on every call, so a value changed there is sent on
		// the next login without rebuilding this listener.
		return PreferencesUtil.getLoginID(context);
	}

	@Override
	public String getLoginToken() {
		return PreferencesUtil.getLoginToken(context);
	}

	@Override
	public String getEnterpriseNo() {
		// Trimmed and lowercased, so " AbC " is sent as "abc". A blank value is sent as null.
		String enterpriseNo = PreferencesUtil.getEnterpriseNo(context);
		if(TextUtils.isNotBlank(enterpriseNo)){
			return enterpriseNo.trim().toLowerCase();
		}
		return null;
	}

	@Override
	public String getLoginSip() {
		// The SIP user name stored in preferences is sent as the login SIP value.
		return PreferencesUtil.getSipUserName(context);
	}

	@Override
	public String getLoginPWD() {
		return PreferencesUtil.getLoginPWD(context);
	}

	@Override
	public int getAppType() {
		// Falls back to 0 when "APPTYPE" has never been stored.
		return PreferencesUtil.getInt(context, "APPTYPE", 0);
	}

	@Override
	public int getVersionCode() {
		// Each version getter asks VersionCheckUtils for the version info again rather than
		// caching it.
		PackageInfo versioninfo = VersionCheckUtils.getVersionInfo(context);
		return versioninfo.getVersionCode();
	}

	@Override
	public String getVersionName() {
		PackageInfo versioninfo = VersionCheckUtils.getVersionInfo(context);
		return versioninfo.getVersionName();
	}

	@Override
	public String getVersionDate() {
		PackageInfo versioninfo = VersionCheckUtils.getVersionInfo(context);
		return versioninfo.getVersionDate();
	}

	@Override
	public String getDeviceName() {
		// Device name, OS, id and MAC address all fall back to an empty string when unset, so the
		// server receives "" rather than null.
		return PreferencesUtil.getString(context, "DEVICENAME", "");
	}

	@Override
	public String getLoginSessionId() {
		// handleLoginResult overwrites this key with "loginLogId" after a successful login, so the
		// next login sends the id from the previous session.
		return PreferencesUtil.getString(context,
				"LOGIN_SESSION_ID", "");
	}

	@Override
	public int getDeviceType() {
		// Falls back to 1 when "DEVICETYPE" was never stored; the product type below falls back to
		// 3 in the same way.
		return PreferencesUtil.getInt(context, "DEVICETYPE", 1);
	}

	@Override
	public int getProductType() {
		return PreferencesUtil
				.getInt(context, "PRODUCTTYPE", 3);
	}

	@Override
	public String getDeviceOS() {
		return PreferencesUtil.getString(context, "DEVICEOS", "");
	}

	@Override
	public String getDeviceId() {
		// The device id comes from preferences with "" as the default.
		return PreferencesUtil.getString(context, "DEVICEID", "");
	}

	@Override
	public String getMacAddress() {
		return PreferencesUtil.getString(context, "MACADDRESS", "");
	}

	/**
	 * Runs for every login reply, including reconnects. The chat event controller is turned off
	 * first, so receiveChatEvent queues live events until receiveOldChatEventByEventId reaches its
	 * last page and calls active(). Any Throwable is only logged, so a reply that fails to parse
	 * reports neither success nor failure to WebAgent.
	 */
	@Override
	public synchronized void loginResult(int returnCode, String returnInfo,
			String result, String sessionId, JSONObject dataObj) {
		try {
			Log.d(WebConnectionListener.class.getSimpleName(), "returnCode "
					+ returnCode);
			ChatEventController.getInstance(this).deactive();
			// The static failure text is emptied for every reply, so text from an earlier failed
			// attempt is not shown after this reply.
			WebAgent.logingFailMsg = "";
			// 成功
			if (returnCode == 0) {
				// The version gate runs only when both "api" and "serverVersion" are present. A
				// non-numeric "api" is swallowed below and login goes on as if it had passed.
				if (dataObj.has("api")
						&& dataObj.has("serverVersion")) {
					final String apiStr = dataObj
							.getString("api");
					final String serverVersion = dataObj
							.getString("serverVersion");
					try {
						// For example, an "api" value of "25" is below 26 and is refused, while
						// "30" passes and login continues below.
						final int apiVersion = Integer.parseInt(apiStr);
						// A server below API level 26 is refused. Logout and the failure notice
						// (code 91) run on checkLocalTimer 500 ms later, and the return skips
						// storing anything from dataObj.
						if (apiVersion < 26) {
							// The logout and failure notice run on the checkLocalTimer thread,
							// outside this synchronized method, while this call returns at once.
							checkLocalTimer.schedule(new UCTimerTask() {
								@Override
								public void doRun() {
									// Code 2001 and true are passed to WebAgent.logout as given.
									WebAgent.getInstance().logout(2001, true);
									Log.e(WebConnectionListener.class
											.getSimpleName(),
											"login failed, api level:" + apiVersion
											+ ", version:" + serverVersion
											+ " too low ...");
									// Reports failure with the text "server version too low" and
									// code 91, without going through loginFailed.
									WebAgent.getInstance().notifyLoginFailedOnly(
											"server version too low", 91);
								}
							}, 500);
							return;
						}
					} catch (Throwable ignore) {
					}
				}

				// "userProfile" is required. If it is missing, getJSONObject throws into the outer
				// catch and the login stops there.
				final JSONObject userProfile = dataObj
						.getJSONObject("userProfile");
				// Parsed here only to compare the employee id; handleLoginResult parses
				// "userProfile" again from dataObj on its own.
				final LiteContact userContact = new Gson().fromJson(
						userProfile.toString(),
						new TypeToken<LiteContact>() {
						}.getType());

				// A null id skips the clean-up below, so the reply is applied on top of the
				// existing local data.
				Long newEmpId = userContact.getId();
				// Zero means no employee was stored yet, so a first login never triggers the
				// clean-up below.
				long existUserId = PreferencesUtil.getUserId(context);

				// clean data
				if (existUserId != 0 && newEmpId != null && newEmpId != existUserId) {
					// Only a different employee id wipes local data. Login id and password are
					// read before CleanAllTask runs and written back in onPostExecute.
					// handleLoginResult then runs only after the clean, not in parallel with it.
					final String loginAcc = PreferencesUtil.getLoginID(context);
					final String loginPass = PreferencesUtil.getLoginPWD(context);
					// Anonymous subclass so the login can continue from onPostExecute once the
					// clean-up has finished.
					CleanAllTask task = new CleanAllTask(context) {

						@Override
						protected void onPostExecute(Void voidResult) {
							PreferencesUtil.setLoginInfo(WebConnectionListener.this.context,
									loginAcc, loginPass);
							try {
								// This call runs after loginResult has returned, so the outer
								// catch does not cover it; only a JSONException is caught here.
								WebConnectionListener.this.handleLoginResult(result, sessionId, dataObj,
										userContact);
							} catch (JSONException e) {
								Log.e(WebConnectionListener.class
										.getSimpleName(),
										e.getLocalizedMessage(), e);
							}
						};

					};
					task.execute();
				} else {
					// Same employee or first login: the reply is applied directly, still inside
					// this synchronized call.
					handleLoginResult(result, sessionId, dataObj, userContact);
				}

			} else {
				// 失敗
				Log.e(WebConnectionListener.class.getSimpleName(),
						"WebAgent 登入失敗:" + returnInfo);
				// The server text, the fixed key "FAIL_LOGIN_IN_GENERAL" and the server code all
				// go to WebAgent, which handles the failure notice.
				WebAgent.getInstance().loginFailed(
						returnInfo,
						"FAIL_LOGIN_IN_GENERAL",
						returnCode);
			}
		} catch (Throwable e) {
			// On the direct path, a failure inside handleLoginResult also lands here and is only
			// logged, so the later login steps do not run.
			Log.e(WebConnectionListener.class.getSimpleName(),
					e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Applies a successful login reply in a fixed order: settings, then agent state, then site and
	 * SIP setup, then WebAgent.isLogin = true, then background sync, then the login-OK broadcast.
	 * Every get* call on a missing or mistyped key throws JSONException and skips all later steps,
	 * including isLogin = true and the login-OK event. "userProfile" and "companyName" must always
	 * be present.
	 */
	private void handleLoginResult(String result, String sessionId,
			JSONObject dataObj, LiteContact userContact)
					throws JSONException {
		// The raw result and session id are logged before any field is applied.
		Log.d(WebConnectionListener.class.getSimpleName(), "WebAgent 登入成功:"
				+ result + " sessionId:" + sessionId);

		// The tenant id is stored as a long; a non-numeric value throws and stops the rest of the
		// login.
		if (dataObj.has("tenantId")) {
			PreferencesUtil.setTenantId(context,
					dataObj.getLong("tenantId"));
		}

		// update AccessKey
		if (dataObj.has("accessKey")) {
			// The new access key replaces the stored one; an absent key leaves the old one in
			// place.
			final String newAccessKey = dataObj
					.getString("accessKey");
			PreferencesUtil.setAccessKey(context, newAccessKey);
		}
		// The server version string is stored as sent, separately from the numeric check in
		// loginResult.
		if (dataObj.has("serverVersion")) {
			PreferencesUtil.setServerVersion(context,
					dataObj.getString("serverVersion"));
		}
		// Unlike most keys here, an absent "mobileSrtpUsed" resets the stored value to false.
		// Absent keys elsewhere leave the previous value in place.
		if (dataObj.has("mobileSrtpUsed")) {
			PreferencesUtil.setMobileSrtpUsed(
					context,
					dataObj.getBoolean("mobileSrtpUsed"));
		} else {
			PreferencesUtil.setMobileSrtpUsed(
					context,
					false);
		}
		// Auto hang-up flag and timeout are each stored only when present; the timeout must be an
		// int.
		if (dataObj.has("autoHangupEnabled")) {
			PreferencesUtil.setAutoHangupEnabled(
					context,
					dataObj.getBoolean("autoHangupEnabled"));
		}
		if (dataObj.has("autoHangupTimeoutSec")) {
			PreferencesUtil.setAutoHangupTimeoutSec(
					context,
					dataObj.getInt("autoHangupTimeoutSec"));
		}
		// Stored as the raw string; loginResult parsed the same key separately for its version
		// gate.
		if (dataObj.has("api")) {
			PreferencesUtil.setApi(
					context,
					dataObj.getString("api"));
		}

		// meetme control
		if (dataObj.has("meetmePrefix")) {
			// The meetme prefix is stored through setMeetmePrefixOld as given.
			PreferencesUtil.setMeetmePrefixOld(
					context,
					dataObj.getString("meetmePrefix"));
		}

		// outbound filter enabled.
		if (dataObj.has("outboundFilterEnabled")) {
			// The outbound filter switch and its recording flag are read as booleans; a
			// non-boolean value throws.
			PreferencesUtil.setOutboundFilterEnabled(
					context,
					dataObj.getBoolean("outboundFilterEnabled"));
		}

		// outbound filter recording included.
		if (dataObj.has("outboundFilterRecordingIncluded")) {
			PreferencesUtil.setOutboundFilterRecordingIncluded(
					context,
					dataObj.getBoolean("outboundFilterRecordingIncluded"));
		}

		// Permissions are written before the licence and well before isLogin becomes true, so code
		// that waits for login sees the new permissions.
		savePermissionInfo(dataObj);

		// license
		PreferencesUtil.saveLicenceInfo(context, dataObj);

		//server limit
		if (dataObj.has("fileUploadUpperLimit")) {
			// Upload limits for files and text are stored only when present and must be ints.
			PreferencesUtil.setFileUploadUpperLimit(
					context,
					dataObj.getInt("fileUploadUpperLimit"));
		}
		if (dataObj.has("textUploadUpperLimit")) {
			PreferencesUtil.setTextUploadUpperLimit(
					context,
					dataObj.getInt("textUploadUpperLimit"));
		}

		JSONObject userProfile;
		LiteContact liteContact;
		// Read again from dataObj; a missing key throws here and stops every later step.
		userProfile = dataObj
				.getJSONObject("userProfile");
		liteContact = new Gson().fromJson(userProfile.toString(),
				new TypeToken<LiteContact>() {
		}.getType());
		// 記錄登入者資訊
		PreferencesUtil.setUserInfo(context, liteContact);
		// Stores the logged-in user as a contact, passing 0 and 1 as given.
		ContactManager.setWSContact(context, liteContact, 0, 1);
		// The user's own JID is stored from the parsed profile and may be null if the profile has
		// none.
		PreferencesUtil.setUserJid(context, liteContact.getJid());
		if (dataObj
				.has("userStaffId")) {
			// The staff id is stored only when present; otherwise the earlier value stays.
			PreferencesUtil
			.setUserStaffId(
					context,
					dataObj.getString("userStaffId"));
		}

		// A resource string is fetched from ChatRoomManager and saved on every login.
		String userResource = ChatRoomManager.getResource();
		PreferencesUtil.setUserResource(context, userResource);

		//agent online role
		if (dataObj.has("agentRole")) {
			// An absent "agentRole" clears the stored role to null, and the broadcast below fires
			// in both cases.
			PreferencesUtil.setAgentRole(dataObj
					.getString("agentRole"));
		} else {
			// The else branch writes null explicitly rather than leaving the previous role.
			PreferencesUtil.setAgentRole(null);
		}

		BroadcastUtil.sendAgentRoleChangedEvent(context);
		//password expired
		PreferencesUtil.setPasswordExpiredPopupDone(context,true);
		// The password popup was just marked done. Only a reminderExpiredType other than 0 marks
		// it pending again. Remaining days reset to 0 and are set only for type 2 with
		// "passwordRemainingDays".
		if (dataObj.has("reminderExpiredType")) {
			// The type must be an int; a string value throws and stops the login here.
			int passwordExpiredType = dataObj.getInt("reminderExpiredType");
			PreferencesUtil.setPasswordExpiredType(context,passwordExpiredType);
			PreferencesUtil.setPasswordExpiredDays(context,0);
			// For example, type 2 with 5 remaining days stores 5 and leaves the popup pending;
			// type 1 stores 0 days and pending; type 0 stores 0 days and leaves the popup done.
			if(passwordExpiredType== 2 && dataObj.has("passwordRemainingDays")){
				// getInt already gives an int, so the cast changes nothing.
				int expireddays= (int)dataObj.getInt("passwordRemainingDays");
				PreferencesUtil.setPasswordExpiredDays(context,expireddays);
			}
			//no password need to expired,do not popup !
			if(passwordExpiredType!=0){
				PreferencesUtil.setPasswordExpiredPopupDone(context,false);
			}
		}

		if (dataObj.has("authOption")) {
			// The int is mapped through AuthOption.getValue, and the change broadcast goes out
			// only when the key is present.
			int authOption = dataObj.getInt("authOption");
			PreferencesUtil.setAuthOption(context,AuthOption.getValue(authOption));
			BroadcastUtil.sendAuthOptionChanged(context);
		}

		// Agent state, media types, call attributes and queue statuses from any earlier session
		// are cleared before the reply is applied. A reply without "agentState" therefore leaves
		// the agent at LOGOUT, and one without "auxReasonId" leaves it null.
		WebAgent.setAgentState(AgentStatusType.LOGOUT);
		WebAgent.agentLoginMediaTypes.clear();
		WebAgent.handleCallAttributeCleanup();
		WebAgent.queueStatusMap.clear();

		if (dataObj
				.has("agentState")) {
			// The state code string is mapped through AgentStatusType.getValue, replacing the
			// LOGOUT set just above.
			String agentStateCode = dataObj
					.getString("agentState");
			WebAgent.setAgentState(AgentStatusType
					.getValue(agentStateCode));
		}
		Long auxReasonId = null;
		if (dataObj
				.has("auxReasonId")) {
			// A present "auxReasonId" must be numeric; WebAgent.auxReasonId is assigned on both
			// paths, so an absent key clears it.
			auxReasonId = dataObj.getLong("auxReasonId");
		}
		WebAgent.auxReasonId = auxReasonId;

		if (dataObj.has("agentLoginMediaTypes")) {
			// A comma list like "A,B" gives one MediaType.getValue lookup per item. A blank string
			// adds nothing, which leaves the set empty for the auto agent login check.
			String agentLoginMediaTypes = dataObj
					.getString("agentLoginMediaTypes");
			if (StringUtils.isNotBlank(agentLoginMediaTypes)) {
				final String[] loginTypes = agentLoginMediaTypes.split(",");
				for (String mediaType : loginTypes) {
					WebAgent.agentLoginMediaTypes.add(MediaType.getValue(mediaType));
				}
			}
		}

		// multiple queue support
		if (dataObj.has("queueStatus")) {
			// Each queue entry must carry skillId, skillName, requestSize, requestTime and
			// currentTime, or the whole login stops. timeShift is local clock minus server clock.
			// For example, local 1,000,500 and server 1,000,000 give 500 ms. Entries with the same
			// skillId overwrite each other.
			final JSONArray queueStatusAry = dataObj
					.getJSONArray("queueStatus");
			for (int k = 0; k < queueStatusAry.length(); k++) {
				JSONObject obj = queueStatusAry.getJSONObject(k);
				long skillId = obj.getLong("skillId");
				String skillName = obj.getString("skillName");
				int requestSize = obj.getInt("requestSize");
				long requestTime = obj.getLong("requestTime");
				long currentTime = obj.getLong("currentTime");

				QueueStatus queueStatus = new QueueStatus();
				queueStatus.setSkillId(skillId);
				queueStatus.setSkillName(skillName);
				queueStatus.setRequestSize(requestSize);
				queueStatus.setRequestTime(requestTime);
				queueStatus.setTimeShift(System.currentTimeMillis()
						- currentTime);

				WebAgent.queueStatusMap.put(skillId, queueStatus);
			}
			// The queue broadcast is sent only when "queueStatus" is present. When it is absent
			// the map stays empty after the clear above, with no broadcast.
			BroadcastUtil.sendQueueStateChangedEvent(context);
		}

		// store agentQueueInfo
		if (dataObj.has("queueLevels")) {
			// Queue levels are stored as raw JSON text.
			PreferencesUtil.setAgentQueueInfo(dataObj.getJSONArray(
					"queueLevels").toString());
		}

		// store aux reasons
		if (dataObj.has("auxReasons")) {
			// Aux reasons are stored as raw JSON text; agentChangeStateResult parses this text to
			// turn an aux reason id into its name.
			PreferencesUtil.setAuxReasonInfo(dataObj.getJSONArray(
					"auxReasons").toString());
		}

		// Automatic agent login happens only when all four hold: auto login is on, the user is an
		// agent, the server reports LOGOUT, and no media type is logged in. A session the server
		// already restored is left alone. From API 27 the saved queue selection is sent along.
		if (PreferencesUtil.isAutoLogin() == true
				&& PreferencesUtil.isAgent() == true
				&& WebAgent.getAgentState() == AgentStatusType.LOGOUT
				&& WebAgent.agentLoginMediaTypes.size() == 0) {

			// Built from the role flags in preferences. If the user is neither a phone nor a chat
			// agent, agentLogin is called with an empty set.
			final HashSet<MediaType> tryLoginMediaSet = new HashSet<MediaType>();
			if (PreferencesUtil.isPhoneAgent()) {
				tryLoginMediaSet.add(MediaType.PHONE);
			}
			if (PreferencesUtil.isChatAgent()) {
				tryLoginMediaSet.add(MediaType.CHAT);
			}
			// Only from API 27 does the saved queue selection go with the login request; older
			// servers get the media set alone.
			if (ApiVersion.isApi27Later()) {
				WebAgent.getInstance().agentLogin(tryLoginMediaSet,
						PreferencesUtil.getAgentQueueSelectedSet());
			} else {
				WebAgent.getInstance().agentLogin(tryLoginMediaSet);
			}
		}

		// A missing licence flag counts as having voice. The site list is used from the reply when
		// present; otherwise it is requested, and mySiteListResult continues the SIP setup later.
		boolean hasVoiceLicence = PreferencesUtil.getBoolean(context,
				"LICENSE_VOICE", true);
		if (hasVoiceLicence) {
			// 取得站台
			if (dataObj.has("mySiteList")) {
				// Runs the site list handler inline, so site choice and SIP setup start before
				// isLogin is set further down.
				mySiteListResult(dataObj
						.getJSONArray("mySiteList"));
			} else {
				// The request's reply reaches mySiteListResult, which continues the same SIP
				// setup.
				WebAgent.getInstance().getMySiteList();
			}
		}

		// 公司名稱
		PreferencesUtil.setCompanyName(context,
				dataObj.getString("companyName"));

		//更新 loginLogId
		if (dataObj.has("loginLogId")) {
			// "loginLogId" replaces the stored session id, which getLoginSessionId sends on the
			// next login.
			PreferencesUtil.putString(context,
					"LOGIN_SESSION_ID",
					dataObj.getString("loginLogId"));
		}

		// An absent config is stored as "" rather than keeping the value from an earlier login.
		if (dataObj.has("empExtendedSysPhoneConfig")) {
			JSONObject obj = dataObj.getJSONObject("empExtendedSysPhoneConfig");
			PreferencesUtil.setEmpExtendedSysPhoneConfig(context, obj.toString());
		}else{
			PreferencesUtil.setEmpExtendedSysPhoneConfig(context, "");
		}

		if (dataObj.has("functionInfo")) {
			// When "functionInfo" is absent, all five settings below keep their earlier values.
			// When it is present, contactReportKeyDisp is reset to false unless the key is
			// explicitly true.
			JSONObject obj = dataObj.getJSONObject("functionInfo");
			if(obj.has("enableBulletinApi")){
				PreferencesUtil.setBulletinApiEnabled(context, obj.getBoolean("enableBulletinApi"));
			}
			if(obj.has("enableLiteEventLog")){
				PreferencesUtil.setLiteEventLogEnabled(context, obj.getBoolean("enableLiteEventLog"));
			}
			if(obj.has("recallDeadline")){
				PreferencesUtil.setMsgRecallDeadline(context, obj.getInt("recallDeadline"));
			}
			if(obj.has("clientAppDeptMode")){
				PreferencesUtil.setClientAppDeptMode(context, obj.getInt("clientAppDeptMode"));
			}
			boolean contactReportKeyDisp = false;
			if(obj.has("contactReportKeyDisp")){
				if(obj.getBoolean("contactReportKeyDisp")){
					contactReportKeyDisp = true;
				}
			}
			PreferencesUtil.setContactReportKeyDisp(context, contactReportKeyDisp);
		}

		if(dataObj.has("numMaskOptions")){
			// The options are stored first and then read back to fill WebAgent's cache, so the
			// cache and the stored copy agree before the broadcast.
			JSONObject obj = dataObj.getJSONObject("numMaskOptions");
			PreferencesUtil.setNumMaskOption(context, obj);
			WebAgent.getInstance().setCacheMaskOptions(PreferencesUtil.getNumMaskOption(context));
			BroadcastUtil.sendMaskChangedEvent(context);
		}

		// The scope is applied inline when sent; otherwise it is requested and arrives through
		// changeAddressBookScope.
		if(dataObj.has("addressbookScope")){
			// The inline scope goes through the same AddressBookScopeManager.changeScope used by
			// changeAddressBookScope.
			AddressBookScopeManager.changeScope(context,dataObj.getJSONObject("addressbookScope"));
		}else{
			WebAgent.getInstance().getAddressBookScope();
		}

		// FAX_TYPES is shared static state, cleared and refilled on every login. Server types are
		// lowercased. Without "faxAllowedFileTypes" the built-in list is used, so the list is
		// never left empty.
		UCUploadFileChooser.FAX_TYPES.clear();
		if (dataObj.has("faxAllowedFileTypes")) {
			JSONArray faxAllowedFileTypes = dataObj
					.getJSONArray("faxAllowedFileTypes");
			for (int i = 0; i < faxAllowedFileTypes.length(); i++) {
				// Each server type is lowercased, so "PDF" is stored as "pdf".
				UCUploadFileChooser.FAX_TYPES.add(faxAllowedFileTypes.getString(i).toLowerCase());
			}

		} else {
			UCUploadFileChooser.FAX_TYPES.addAll(Arrays.asList(new String[]{"gif", "jpg", "jpeg", "png", "tiff", "txt",
					"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"}));
		}

		// Registered with TaskController before it starts; every background task in this class
		// follows the same addTask then start order.
		SyncRemoteMarkTask syncRemoteMark = new SyncRemoteMarkTask(context);
		TaskController.getInstance().addTask(syncRemoteMark);
		syncRemoteMark.start();

		// The replies come back to allSiteListResult and allOutboundPrefixListResult.
		WebAgent.getInstance().getAllSiteList();

		WebAgent.getInstance().getAllOutboundPrefixList();

		Log.i(WebConnectionListener.class.getSimpleName(),
				"WebAgent try to set isLogin to true now ...");
		// Set only after every setting above is stored. Code that waits on isLogin can rely on
		// preferences and permissions already being current.
		WebAgent.isLogin = true;

		// Unsuspends the chat message queue only after isLogin is true.
		ChatMsgQueueController.suspendInstance(false);

		// The logo check runs after isLogin is true.
		handleCompanyLogo(dataObj);

		// The general data download starts only after isLogin is set and the message queue is
		// unsuspended.
		GetDataTask task = new GetDataTask(context);
		TaskController.getInstance().addTask(task);
		task.start();
		Log.i(WebConnectionListener.class.getSimpleName(),
				"================>"
						+ "WEB_LOGIN_DONE "
						+ "===================================================================>xxxx");
		// Personal-info and login-OK broadcasts are the last steps, so listeners see every setting
		// above already stored.
		BroadcastUtil.sendPersonalInfoChanged(context);
		BroadcastUtil.sendLoginOKEvent(context);
	}

	/**
	 * Downloads the tenant logo when either time is 0 or the server time is newer. Saved 100 and
	 * new 200 download; saved 200 and new 100 skip. A reply without "tenantPhotoTime" gives 0 and
	 * always downloads.
	 */
	private void handleCompanyLogo(JSONObject data) throws JSONException {
		boolean doDownloadPhoto = false;
		long savedPhotoTime = PreferencesUtil.getTenantPhotoTime(context);
		long newPhotoTime = 0;
		if (data.has("tenantPhotoTime")) {
			newPhotoTime = data
					.getLong("tenantPhotoTime");
		}

		// Example: saved 0 and new 500 download; saved 500 and new 500 skip; saved 500 and new 0
		// download.
		if (savedPhotoTime == 0 || newPhotoTime == 0) {
			doDownloadPhoto = true;
		} else {
			if (newPhotoTime > savedPhotoTime) {
				doDownloadPhoto = true;
			}
		}
		if (doDownloadPhoto) {
			// The task receives the new time, which is 0 when the reply had no "tenantPhotoTime".
			GetLogoTask task = new GetLogoTask(context, newPhotoTime);
			TaskController.getInstance().addTask(task);
			task.start();
		}
	}

	/**
	 * Writes every permission key on every login, so nothing from an earlier account survives. The
	 * first six default to granted and turn off only on an explicit false. The rest default to
	 * denied and turn on only on an explicit true. A non-boolean value throws and stops the login.
	 */
	private void savePermissionInfo(JSONObject dataObj) throws JSONException {
		boolean hasCallTransferConfigPermisison = true;
		boolean hasChatActionPermisison = true;
		boolean hasChatPhotoActionPermisison = true;
		boolean hasChatVideoActionPermisison = true;
		boolean hasChatFileActionPermisison = true;
		boolean hasPhotoPermisison = true;
		boolean hasAddToInboundBlacklistPermisison = false;
		boolean hasOutboundPrefixPermisison = false;
		boolean fuzzyOutboundNumber = false;
		boolean aiAssistanceEnabled = false;

		boolean faxEnabled = false;
		boolean checkRecording = false;

		// Without a "permission" object, all twelve keys are still written, each with its default.
		if (dataObj.has("permission")) {
			JSONObject permissionObj = dataObj
					.getJSONObject("permission");
			if (permissionObj.has("callTransferConfig")) {
				// getBoolean throws on a non-boolean value, which ends the login in the caller.
				if (permissionObj
						.getBoolean("callTransferConfig") == false) {
					hasCallTransferConfigPermisison = false;
				}
			}
			if (permissionObj.has("chatAction")) {
				if (permissionObj
						.getBoolean("chatAction") == false) {
					hasChatActionPermisison = false;
				}
			}
			if (permissionObj.has("chatPhotoAction")) {
				if (permissionObj
						.getBoolean("chatPhotoAction") == false) {
					hasChatPhotoActionPermisison = false;
				}
			}
			if (permissionObj.has("chatVideoAction")) {
				if (permissionObj
						.getBoolean("chatVideoAction") == false) {
					hasChatVideoActionPermisison = false;
				}
			}
			if (permissionObj.has("chatFileAction")) {
				if (permissionObj
						.getBoolean("chatFileAction") == false) {
					hasChatFileActionPermisison = false;
				}
			}
			if (permissionObj.has("modifyPersonalPhoto")) {
				if (permissionObj
						.getBoolean("modifyPersonalPhoto") == false) {
					hasPhotoPermisison = false;
				}
			}
			if (permissionObj.has("addToInboundBlacklist")) {
				// From here on, each permission turns on only when the server sends true.
				if (permissionObj
						.getBoolean("addToInboundBlacklist") == true) {
					hasAddToInboundBlacklistPermisison = true;
				}
			}
			if (permissionObj.has("modifyOutboundPrefix")) {
				if (permissionObj
						.getBoolean("modifyOutboundPrefix") == true) {
					hasOutboundPrefixPermisison = true;
				}
			}

			if (permissionObj.has("fuzzyOutboundNumber")) {
				if (permissionObj
						.getBoolean("fuzzyOutboundNumber") == true) {
					fuzzyOutboundNumber = true;
				}
			}

			if (permissionObj.has("faxEnabled")) {
				if (permissionObj
						.getBoolean("faxEnabled") == true) {
					faxEnabled = true;
				}
			}
			if (permissionObj.has("checkRecording")) {
				if (permissionObj
						.getBoolean("checkRecording") == true) {
					checkRecording = true;
				}
			}
			if (permissionObj.has("aiAssistanceEnabled")) {
				if (permissionObj
						.getBoolean("aiAssistanceEnabled") == true) {
					aiAssistanceEnabled = true;
				}
			}
		}

		// The key strings are written exactly as shown, and readers must use the same strings.
		PreferencesUtil.putBoolean(context,
				"PERMISSION_CALL_TRANASFER_CONFIG",
				hasCallTransferConfigPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_CHAT_ACTION",
				hasChatActionPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_CHAT_PHOTO_ACTION",
				hasChatPhotoActionPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_CHAT_VIDEO_ACTION",
				hasChatVideoActionPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_CHAT_FILE_ACTION",
				hasChatFileActionPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_PHOTO_EDIT",
				hasPhotoPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_ADD_TO_INBOUND_BLACKLIST",
				hasAddToInboundBlacklistPermisison);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_OUTBOUND_PREFIX_EDIT",
				hasOutboundPrefixPermisison);

		PreferencesUtil.putBoolean(context,
				"PERMISSION_FUZZY_OUTBOUND_NUMBER",
				fuzzyOutboundNumber);

		PreferencesUtil.putBoolean(context,
				"PERMISSION_FAX_ENABLED",
				faxEnabled);
		PreferencesUtil.putBoolean(context,
				"PERMISSION_CHECK_RECORDING",
				checkRecording);
		
		PreferencesUtil.putBoolean(context,
				"PERMISSION_AI_ASSISTANCE_ENABLED",
				aiAssistanceEnabled);
	}

	@Override
	public void logoutResult(String result) {
		// The result text is passed to WebAgent unchanged; nothing is cleared here.
		WebAgent.getInstance().logoutResultOK(result);
	}

	@Override
	public void changeAddressBookScope(JSONObject dataObj, Long returnTimeStamp) {
		// Uses the same changeScope call as the inline scope in handleLoginResult; the return
		// timestamp is not stored here.
		AddressBookScopeManager.changeScope(context,dataObj);
	}

	/**
	 * Returns without calling onContactLoaded when "token" is missing, the data is empty, or the
	 * contact has no JID. A caller waiting on the token gets no callback in those cases.
	 */
	@Override
	public void matchEmplyeeByPhoneNumber(JSONObject dataObj, JSONObject paraObj) {
		try {
			if (false == paraObj.has("token")) {
				return;
			}
			// The token ties this reply to the PhoneAgent request waiting for it.
			final String token = paraObj.getString("token");

			if (dataObj == null || dataObj.length() == 0) {
				return;
			}

			LiteContact liteContact;
			// Gson maps the whole reply object onto LiteContact.
			liteContact = new Gson().fromJson(dataObj.toString(),
					new TypeToken<LiteContact>() {
			}.getType());

			//沒有 JID 不再拿照片, 一般 liteContact 是 null or {}
			if (liteContact == null || liteContact.getJid() == null) {
				return;
			}
			ArrayList<PhotoLoadTask> toGetPhotoEmpList = new ArrayList<PhotoLoadTask>();
			// A photo fetch is queued only when ContactManager reports a photo change for this
			// contact.
			boolean hasPhotoUpdate = ContactManager.setWSContactWithPhotoCheckIfNotExist(context,
					liteContact, 0);
			if (hasPhotoUpdate) {
				EmpPhotoTask task = new EmpPhotoTask();
				task.setEmpKey(KeyUtil.genEmpKey(liteContact));
				toGetPhotoEmpList.add(task);
			}

			if (toGetPhotoEmpList != null && !toGetPhotoEmpList.isEmpty()) {
				ContactManager.refreshPhotoList(context, PhotoType.SMALL, toGetPhotoEmpList);
			}
			// Called only after the contact has gone through ContactManager and any photo refresh
			// has been queued.
			PhoneAgent.getInstance().onContactLoaded(token, liteContact);
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void changeEmployeeListByIds(JSONArray dataArray, JSONObject paraObj,
			Long returnTimeStamp) {
		try {
			// The token stays null when the request had none, and null is passed on to
			// ContactManager.
			String token = null;
			if(paraObj.has("token")){
				token = paraObj.getString("token");
			}
			// The employee array and the token are passed to ContactManager, which applies the
			// update.
			ContactManager.updateEmployeeListIds(context, dataArray, token);
			if (paraObj.has("chatRoomJid")) {
				String chatRoomJid = paraObj
						.getString("chatRoomJid");
				// The room's member timestamp is updated only when the request named a chat room.
				UCDBChatRoom.setMemberTimestamp(context, chatRoomJid,
						returnTimeStamp);
			}

		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void changeEmployeeListByJids(JSONObject dataObj, JSONObject paraObj) {
		try {
			// Both keys are optional and handled on their own; a failure reading "contactList"
			// skips the "badJidList" step.
			if (dataObj.has("contactList")) {
				JSONArray dataArray = dataObj
						.getJSONArray("contactList");
				ContactManager.updateEmployeeListJids(context, dataArray);
			}
			if (dataObj.has("badJidList")) {
				JSONArray badJidArray = dataObj
						.getJSONArray("badJidList");
				ContactManager.handleBadJidList(context, badJidArray);
			}
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void getAddExtraAddressBookByJidsReuslt(JSONObject dataObj,
			Long returnTimeStamp) {
		try {
			if (dataObj.has("badJidList")) {
				JSONArray badJidArray = dataObj
						.getJSONArray("badJidList");
				// Adding and removing extra address-book entries share the same bad-JID handling.
				ContactManager.handleBadJidList(context, badJidArray);
			}

		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void getRemoveExtraAddressBookByJidsReuslt(JSONObject dataObj,
			Long returnTimeStamp) {
		try {
			if (dataObj.has("badJidList")) {
				JSONArray badJidArray = dataObj
						.getJSONArray("badJidList");
				ContactManager.handleBadJidList(context, badJidArray);
			}

		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void changeEmployeeList(JSONArray dataArray, JSONObject paraObj,
			Long returnTimeStamp) {
		// The array, request and timestamp are passed to ContactManager without checking here.
		ContactManager.updateEmployeeList(context, dataArray, paraObj,
				returnTimeStamp);
	}

	@Override
	public void deleteJidList(JSONArray dataArray, long returnTimeStamp) {
		// Deleted JIDs are processed in a background task registered with TaskController.
		LoadDeletedJidDataTask t=new LoadDeletedJidDataTask(context, dataArray, returnTimeStamp);
		TaskController.getInstance().addTask(t);
		t.start();
	}

	@Override
	public void changeLocationList(JSONArray dataArray, long returnTimeStamp) {
		// The location list and its timestamp pass straight to ContactManager.
		ContactManager.updateLocationList(context, dataArray, returnTimeStamp);
	}

	@Override
	public void changeMeetMeList(JSONObject dataObj) {
		// Conference list, single-room and member updates all go to MeetmeManager.
		MeetmeManager.updateMeetMeList(context, dataObj);
	}

	@Override
	public void changeOneMeetMe(JSONObject dataObj) {
		MeetmeManager.updateOneMeetMe(context, dataObj);

	}

	@Override
	public void changeMeetMeListUser(JSONObject dataObj) {
		MeetmeManager.updateMeetMeUserList(context, dataObj);
	}

	@Override
	public void meetMeJoinEvent(JSONObject dataObj) {
		// Join, leave and mute events are each applied in their own background task.
		MeetmeJoinTask task = new MeetmeJoinTask(context, dataObj);
		TaskController.getInstance().addTask(task);
		task.start();
	}

	@Override
	public void meetMeLeaveEvent(JSONObject dataObj) {
		MeetmeLeaveTask task = new MeetmeLeaveTask(context, dataObj);
		TaskController.getInstance().addTask(task);
		task.start();
	}

	@Override
	public void meetMeEndEvent(JSONObject dataObj) {
	}

	@Override
	public void meetMeTalkingEvent(JSONObject dataObj) {
	}

	@Override
	public void meetMeMuteEvent(JSONObject dataObj) {
		MeetmeMuteTask task = new MeetmeMuteTask(context, dataObj);
		TaskController.getInstance().addTask(task);
		task.start();
	}

	/**
	 * "meetMe" arrives as a string. A non-numeric value throws NumberFormatException, which this
	 * JSONException catch does not handle.
	 */
	@Override
	public void meetMeLockEvent(JSONObject dataObj) {
		if (dataObj == null)
			return;

		try {
			long roomId = Long.parseLong(dataObj
					.getString("meetMe"));
			boolean status = dataObj.getBoolean("status");
			// Both branches store the new state; only the broadcast differs.
			if (status == true) {
				UCDBConf.updateConfRoomLockState(context, roomId, status);
				BroadcastUtil.sendMeetmeLockEvent(context, roomId);
			} else {
				UCDBConf.updateConfRoomLockState(context, roomId, status);
				BroadcastUtil.sendMeetmeUnlockEvent(context, roomId);
			}

		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void meetMeLockResult(int returnCode, long roomId) {
		// Only logged. The stored lock state changes through meetMeLockEvent, not through this
		// reply.
		if (returnCode == 0) {
			Log.d(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " lock OK");
		} else {
			Log.e(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " lock Failed");
		}
	}

	@Override
	public void meetMeUnLockResult(int returnCode, long roomId) {
		if (returnCode == 0) {
			Log.d(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " unlock OK");
		} else {
			Log.e(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " unlock failed");
		}
	}

	@Override
	public void meetMeMuteAllResult(int returnCode, long roomId) {
		// Mute-all, unmute-all and kick-all results are likewise only logged.
		if (returnCode == 0) {
			Log.d(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " mute OK");
		} else {
			Log.e(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " mute failed");
		}
	}

	@Override
	public void meetMeUnMuteAllResult(int returnCode, long roomId) {
		if (returnCode == 0) {
			Log.d(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " unmute OK");
		} else {
			Log.e(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " unmute failed");
		}

	}

	@Override
	public void meetMeKickAllResult(int returnCode, long roomId) {
		if (returnCode == 0) {
			Log.d(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " kickall OK");
		} else {
			Log.e(WebConnectionListener.class.getSimpleName(), "Conf Room ID:"
					+ roomId + " kickall failed");
		}
	}

	@Override
	public void allSiteListResult(JSONArray dataArray) {
		// Parsing and storing are left to SiteManager.
		SiteManager.parseSiteListResult(context, dataArray);
	}

	@Override
	public void allOutboundPrefixListResult(JSONArray dataArray) {
		// Parsing and storing are left to OutboundPrefixManager.
		OutboundPrefixManager.parseOutboundPrefixListResult(context, dataArray);
	}

	@Override
	public void mySiteListResult(JSONArray dataArray) {
		// Stored as JSON text first, because processSiteListResult reads the list back from
		// preferences and not from this array.
		PreferencesUtil.setSipMyPbxSiteList(context, dataArray.toString());
		// sip register
		processSiteListResult();
	}

	/**
	 * Picks the PBX site and then starts or refreshes SIP registration. The required flag is reset
	 * first, so a true from an earlier run does not persist. A null id list returns before that
	 * reset.
	 */
	private void processSiteListResult() {
		// Extracts the "id" value of each entry from the stored site list.
		String[] myPbxSiteIds = CommonUtil.getJsonDataArray(
				PreferencesUtil.getSipMyPbxSiteList(context), "id");
		if (myPbxSiteIds == null) {
			return;
		}
		// -1 stands for no site chosen.
		long targetSiteId = -1;
		WebAgent.siteSelectionListRequired = false;
		// With several sites, the saved choice must still be in the list. If it is -1 or no longer
		// listed, siteSelectionListRequired is raised and nothing is registered.
		if (myPbxSiteIds.length > 1) {
			//muti sites
			long selectedSiteId = PreferencesUtil.getSipUsePbxSite(context);
			if (selectedSiteId == -1) {
				Log.i(WebConnectionListener.class.getSimpleName(),
						"multiSite siteSelectionListRequired site empty");
				WebAgent.siteSelectionListRequired = true;
				return;
			}
			// Example: ids "3" and "7" with saved 7 pick 7; with saved 9 nothing matches and a
			// site selection is required.
			for (int i = 0; i < myPbxSiteIds.length; i++) {
				if (Long.parseLong(myPbxSiteIds[i]) == selectedSiteId) {
					targetSiteId = selectedSiteId;
				}
			}
			if(targetSiteId==-1){
				WebAgent.siteSelectionListRequired = true;
				return;
			}
		} else if (myPbxSiteIds.length == 1) {
			//single site
			Log.i(WebConnectionListener.class.getSimpleName(), "oneSite");
			// Example: a single id "5" is used as the site whatever was saved before. With an
			// empty array neither branch runs, and -1 is stored below.
			targetSiteId = Long.parseLong(myPbxSiteIds[0]);
			if (targetSiteId == -1) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"Not Set SIP PBX Site!!!!");
				return;
			}
		}
		// Stored as a string, and WebAgent is asked to update the login site before the change
		// broadcast.
		PreferencesUtil.setSipUsePbxSite(context, String.valueOf(targetSiteId));
		WebAgent.getInstance().updateLoginSite();
		BroadcastUtil.sendCurrentSiteChanged(context);

		// Any blank SIP user name, realm or password fetches the SIP account first, and
		// sipAccountResult continues from there. With full credentials, an unregistered phone is
		// started, and a registered one only re-registers with the new site.
		if (TextUtils.isBlank(PreferencesUtil.getSipUserName(context))
				|| TextUtils.isBlank(PreferencesUtil.getSipRealm(context))
				|| TextUtils.isBlank(PreferencesUtil.getSipPassword(context))) {
			Log.i(WebConnectionListener.class.getSimpleName(),
					"mySiteListResult getSipAccount");
			// The request process started here is stopped by sipAccountResult when the account
			// arrives.
			WebAgent.getInstance().startSipRequestProcess(
					"processSiteListResult single");
		} else {
			Log.d(WebConnectionListener.class.getSimpleName(),
					"mySiteListResult PhoneAgent initSipEngineProfile isRegistered:"
							+ PhoneAgent.isRegistered);
			// Compared against PhoneAgent.STAT_NOT_REGISTERED to decide between a fresh start and
			// a re-register.
			if (PhoneAgent.isRegistered == PhoneAgent.STAT_NOT_REGISTERED) {
				BroadcastUtil.sendStartPhoneAfterWebLoginRequestEvent(context,
						"processSiteListResult single");
			} else {
				// updateLoginSipResult sets PhoneAgent.isUpdateLoginSip when this update succeeds.
				WebAgent.getInstance().updateLoginSip();
				PhoneAgent.getInstance().manualRegistSip();
			}
		}
	}

	/**
	 * Only the first account result is applied. haveSipAccountReady is set before any parsing, so
	 * a later or repeated reply returns early even if this one fails to parse.
	 */
	@Override
	public void sipAccountResult(JSONObject dataObj) {
		Log.d(WebConnectionListener.class.getSimpleName(),
				"sipAccountResult data " + dataObj.toString());

		Log.d(WebConnectionListener.class.getSimpleName(),
				"sipAccountResult isGetSipAccount "
						+ WebAgent.haveSipAccountReady);
		// This method never clears the flag.
		if (WebAgent.haveSipAccountReady == true) {
			return;
		}
		WebAgent.haveSipAccountReady = true;
		// Stops the request process started in processSiteListResult.
		WebAgent.getInstance().stopSipRequestProcess();

		// userName, password, server and externalIp are required; a missing one skips saving and
		// starting the phone.
		try {
			String sipUserName = dataObj.getString("userName");
			String sipPwd = dataObj.getString("password");
			String sipRealm = dataObj.getString("server");
			String sipRealmExternal = dataObj.getString("externalIp");
			// port default 5060, tls port default 5061
			String sipPort = "5060";
			// A bad port value is logged and the default kept, for example 5060 or 5061.
			// externalPort stays null when absent.
			String sipTlsPort = "5061";
			String sipExternalPort = null;
			try {
				if (dataObj.has("port")) {
					// Example: a numeric port 5070 becomes the string "5070".
					sipPort = "" + dataObj.getLong("port");
				}
			} catch (Exception e) {
				Log.e(WebConnectionListener.class.getSimpleName(), "ERROR:"
						+ e.getLocalizedMessage(), e);
			}
			try {
				if (dataObj.has("tlsPort")) {
					sipTlsPort = "" + dataObj.getLong("tlsPort");
				}
			} catch (Exception e) {
				Log.e(WebConnectionListener.class.getSimpleName(), "ERROR:"
						+ e.getLocalizedMessage(), e);
			}
			try {
				if (dataObj.has("externalPort")) {
					sipExternalPort = "" + dataObj.getLong("externalPort");
				}
			} catch (Exception e) {
				Log.e(WebConnectionListener.class.getSimpleName(), "ERROR:"
						+ e.getLocalizedMessage(), e);
			}

			// All seven values are saved together; the external port may be null.
			PreferencesUtil.setSipPhoneInfo(context, sipUserName, sipPwd,
					sipRealm, sipRealmExternal, sipPort, sipTlsPort, sipExternalPort);
			if (sipUserName == null || sipPwd == null || sipRealm == null
					|| sipPort == null) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"sipAccountResult data error " + dataObj.toString());
			} else {
				Log.i(WebConnectionListener.class.getSimpleName(),
						"handlePhoneEngineConnect .............................................");
				// The broadcast names its source, so the phone start can be traced to this reply.
				BroadcastUtil.sendStartPhoneAfterWebLoginRequestEvent(context,
						"sipAccountResult==> getSipAccount");
			}
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"sipAccountResult error: " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Read, played and reader-count changes go through ChatEventController so they follow its
	 * active or queued state. Every other type is applied at once.
	 */
	@Override
	public void dataChange(JSONObject dataObj) {
		try {
			if (dataObj == null) {
				return;
			}
			// A missing "type" throws and the event is dropped after logging.
			String type = dataObj.getString("type");
			if ("CHAT_EVENT_READ".equals(type)
					|| "CHAT_EVENT_PLAYED".equals(type)
					|| "CHAT_READER_COUNT".equals(type)) {
				ChatEventController.getInstance(this).addDataChangedEvent(
						dataObj);
			} else {
				DataChangeEventManager.receiveDataChangeEvent(context, dataObj);
			}
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR:" + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void listVoiceAndRecordMessageResult(JSONObject dataObj,
			long returnTimeStamp) {
		// Voice and recorded-message lists, current and deleted, go to ContactManager with their
		// timestamps.
		ContactManager.updateVoiceList(context, dataObj, returnTimeStamp);
	}

	@Override
	public void listDeletedVoiceAndRecordMessageResult(JSONObject dataObj,
			long returnTimeStamp) {
		ContactManager.updateDeletedVoiceList(context, dataObj, returnTimeStamp);
	}

	@Override
	public void changeCompanyName(JSONObject dataObj) {
		try {
			String companyName = dataObj
					.getString("companyName");
			// A missing "companyName" throws before the store, so neither the store nor the
			// broadcast happens.
			PreferencesUtil.setCompanyName(context, companyName);
			BroadcastUtil.sendCompanyNameChangedEvent(context);

		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR:" + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void gotMessage(JSONObject data) {
		// The raw JSON text is broadcast; no parsing happens here.
		BroadcastUtil.sendMsgGotEvent(context, data.toString());
	}

	@Override
	public void updateRingSiteResult(int returnCode, String returnInfo) {
		// Success needs no action; only a failure is logged.
		if (returnCode == 0) {
			// updateRingSite success
		} else {
			Log.e("WebConnectionListener.class.getSimpleName()",
					"updateRingSite fail:" + returnInfo);
		}

	}

	@Override
	public void getRingSiteResult(int returnCode, String returnInfo,
			JSONObject dataObj) {
	}

	/**
	 * 系統 sendMessage fail
	 */
	@Override
	public void notifySendMsgFailed() {
		// The failure toast is shown only when the remain-logged-in setting is on.
		if (PreferencesUtil.isRemainLoggedIn(context)) {
			ToastUtil.show(
					context,
					String.format(I18NUtil.getString("network_server_connect_fail_try_later"),
							I18NUtil.getAppName()),
							10);
		}
	}

	@Override
	public void updateLoginSipResult(int returnCode, String returnInfo) {

		// Only success sets the flag; a failure leaves PhoneAgent.isUpdateLoginSip as it was.
		if (returnCode == 0) {
			// success
			PhoneAgent.isUpdateLoginSip = true;
		}
	}

	@Override
	public void processChatEvent(JSONObject dataObj) {
		// Live events pass false; the history path in receiveOldChatEventByEventId passes true.
		// Both share downloadFileTaskMap.
		ChatEventManager.processChatEventLocal(context, dataObj, false,
				downloadFileTaskMap);
	}

	@Override
	public void processDataChangedEvent(JSONObject dataObj) {
		// Goes straight to DataChangeEventManager whatever the type, unlike dataChange.
		DataChangeEventManager.receiveDataChangeEvent(context, dataObj);
	}

	/**
	 * Blank input gives null. Outer quotes are stripped only around a JSON array, so "\"[1,2]\""
	 * becomes "[1,2]", while "\"abc\"" is only trimmed.
	 */
	public static String trimQuote(String str) {
		if (TextUtils.isBlank(str)) {
			return null;
		}
		String ret = str.trim();
		// Trimmed first, so "  \"[]\"  " becomes "[]".
		if (ret.startsWith("\"[") && ret.endsWith("]\"")) {
			return ret.substring(1, ret.length() - 1);
		}
		return ret;
	}

	@Override
	public void receiveOneRoomInfo(JSONObject dataObj, JSONObject paraObj) {
		Log.d(WebConnectionListener.class.getSimpleName(),
				"receiveOneRoomInfo");
		// The room update is applied in a background task with both the data and the request.
		UpdateSingleChatRoomInfoTask task = new UpdateSingleChatRoomInfoTask(
				context, dataObj, paraObj);
		TaskController.getInstance().addTask(task);
		task.start();
	}

	/**
	 * The room timestamp is stored even when some ids fail to read, and even for a null array.
	 */
	@Override
	public void receiveRoomsUpdate(JSONArray dataArray, Long returnTimeStamp) {
		for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
			try {
				String chatRoomId = dataArray.getString(i);
				// Each id sends its own getOneRoomSync request.
				WebAgent.getInstance().getOneRoomSync(chatRoomId);
			} catch (JSONException e) {
				Log.e(
						getClass().getSimpleName(),
						"receiveRoomsUpdate failed: "
								+ e.getLocalizedMessage(), e);
			}
		}

		PreferencesUtil.setTimeStamp(context,
				"contact.getChatRoomInfo.TimeStamp", returnTimeStamp);
	}

	@Override
	public void getPhoneEmpStatusResult(int returnCode, String returnInfo,
			JSONArray dataArray) {
		if (returnCode == 0) {
			// Employee phone status is queued in EventController under code 4; the location
			// variant uses 7.
			EventController.getInstance().addEvent(context, dataArray,
					4);
		} else {
			Log.e(getClass().getSimpleName(), "getPhoneStatusResult fail!:"
					+ returnInfo);
		}
	}

	@Override
	public void getPhoneLocStatusResult(int returnCode, String returnInfo,
			JSONArray dataArray) {
		if (returnCode == 0) {
			EventController.getInstance().addEvent(context, dataArray,
					7);
		} else {
			Log.e(getClass().getSimpleName(), "getPhoneStatusResult fail!:"
					+ returnInfo);
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void changeRoomSubjectResult(int returnCode, String roomJid) {
		// Only success shows a toast; a failed rename is silent.
		if (returnCode == 0) {
			// success
			ToastUtil.show(context, I18NUtil.getString("chatroom_notice_name_update_success"),
					10);
		}
	}

	@Override
	public void disableChatRoomNoticeResult(int returnCode, String roomJid) {
		// Success toast only; failures are silent.
		if (returnCode == 0) {
			// success
			ToastUtil.show(context, I18NUtil.getString("common_notice_update_success"),
					20);
		}
	}

	@Override
	public void enableChatRoomNoticeResult(int returnCode, String roomJid,
			boolean hasPromptResult) {
		// Success shows a toast only when the caller asked for one.
		if (returnCode == 0 && hasPromptResult == true) {
			// success
			ToastUtil.show(context, I18NUtil.getString("common_notice_update_success"),
					10);
		}
	}

	@Override
	public void getDisableChatRoomNoticeListResult(int returnCode,
			JSONArray dataArray) {
		if (returnCode != 0) {
			return;
		}
		try {
			UserDatabase db = UserDatabase.getDB(context);
			// The disabled list is emptied first and rebuilt from the server. A bad entry part way
			// leaves only the rooms before it disabled.
			db.clearDisableNotificationData();
			for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
				String roomJid = dataArray.getString(i);
				db.disableNotification(roomJid);
			}
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"[ERROR] getDisableChatRoomNoticeListResult: " + dataArray.toString(), e);
		}

	}

	/**
	 * While the controller is inactive, from loginResult until the old-event sync ends, live
	 * events are queued instead of applied.
	 */
	@Override
	public void receiveChatEvent(JSONObject dataObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"receive Chat Event  " + dataObj);
		// Active means live events apply at once; inactive means they wait in the controller's
		// queue.
		if (ChatEventController.getInstance(this).isActive()) {
			ChatEventController.getInstance(this).addChatEvent(dataObj);
		} else {
			ChatEventController.getInstance(this).queueChatEvent(dataObj);
		}
	}

	/**
	 * Handles one page of history during the post-login sync. Each event updates the sync time and
	 * is applied as history. It is then handed to unqueueChatEvent, the counterpart of
	 * queueChatEvent in receiveChatEvent. A full page requests the next one; a shorter page ends
	 * the sync.
	 */
	@Override
	public void receiveOldChatEventByEventId(final JSONArray dataArray, final long returnTimeStamp) {
		Log.d(WebConnectionListener.class.getSimpleName(),
				"------------> size:" + (dataArray != null ? dataArray.length() : 0));

		//update recall timestamp to server timestamp
		Long recallTimestamp = PreferencesUtil.getTimeStamp(context,
				"contact.getRecallInfo.TimeStamp");
		// -1 means no recall timestamp is stored yet. The first page seeds it with the server time
		// so later recall queries start from here.
		if (recallTimestamp == -1) {
			PreferencesUtil.setTimeStamp(context,
					"contact.getRecallInfo.TimeStamp", returnTimeStamp);
		}

		boolean liteEventEnabled = PreferencesUtil.isLiteEventLogEnabled(context);

		// Page size is 500 with the lite event log and 20 without. A final page of exactly that
		// size still triggers one more request, which then comes back short.
		boolean keepFetch = false;

		if(dataArray!=null){
			int size = dataArray.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj = dataArray.getJSONObject(i);
					// The sync time moves before the event is applied, so an event that fails to
					// apply still advances it.
					handleTimestamp(obj);
					ChatEventManager.processChatEventLocal(context, obj, true,
							downloadFileTaskMap);
					// A failing event is printed and skipped; the rest of the page is still
					// handled.
					ChatEventController.getInstance(this).unqueueChatEvent(obj);

				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			// a full page means there may be more events
			if(liteEventEnabled && dataArray.length() == 500) {
				keepFetch = true;
			}
			// Without the lite log, a page of 20 fetches again while 19 ends the sync. A null
			// dataArray ends it at once.
			if(!liteEventEnabled && dataArray.length() == 20) {
				keepFetch = true;
			}

		}

		if(keepFetch) {
			// keep fetching
			BroadcastUtil.sendDataDownloadProgressEvent(context);
			// The next page is fetched in a background task, with a progress broadcast sent first.
			GetOldChatHistoryPageEventIdTask chatHistoryTask = new GetOldChatHistoryPageEventIdTask(context);
			TaskController.getInstance().addTask(chatHistoryTask);
			chatHistoryTask.start();
		} else {
			// do after work
			oldEventFetchAfterWork(returnTimeStamp);
			// The controller is activated only after the after-work requests are sent, so live
			// events queued during the sync are handled after history.
			ChatEventController.getInstance(this).active();

			//recover db to UI
			BroadcastUtil.sendContactHistoryChangedEvent(context);
			// Broadcasts that refresh the UI from the database after the sync.
			BroadcastUtil.sendMsgChangedEvent(context);
			BroadcastUtil.sendParticipantChangedEvent(context);
			BroadcastUtil.sendMeetmeListChangedEvent(context);
			BroadcastUtil.sendContactListChangedEvent(context, 0);
			BroadcastUtil.sendPhoneInfoChanged(context);
			BroadcastUtil.sendStatusBarUpdateEvent(context);
			BroadcastUtil.sendStatusButtonUpdateEvent(context);
			BroadcastUtil.sendCustomerStatusChangedEvent(context);


		}
	}

	@Override
	public void receiveChatEventDetailsByEventId(JSONArray dataArray,
			long returnTimeStamp) {
		if(dataArray!=null){
			int size = dataArray.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj = dataArray.getJSONObject(i);
					// Each detail event is applied on its own; a failure is printed and the loop
					// continues.
					ChatEventManager.processChatEventDetails(context, obj);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void receiveRefChatEventDetailsByPacketId(JSONArray dataArray,
			long returnTimeStamp) {
		if(dataArray!=null){
			int size = dataArray.length();
			
			for (int i = 0; i < size; i++) {
				try {
					JSONObject obj = dataArray.getJSONObject(i);
					// Each entry is only printed; nothing is stored.
					System.out.println("=>"+obj);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each history event moves the sync time to its own "data.timestamp". A missing "data" object
	 * is only logged.
	 */
	private void handleTimestamp(JSONObject dataObj) {
		if (dataObj == null) {
			return;
		}
		try {
			JSONObject chatdata = dataObj
					.getJSONObject("data");
			// An event without "timestamp" leaves the sync time unchanged.
			if (chatdata.has("timestamp")) {
				long timestamp = chatdata.getLong("timestamp");
				PreferencesUtil.setSyncDataCurrentTime(context, timestamp);
			}
		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(),
					"chatevent:" + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Runs once the old-event sync ends. The sync time is moved to the device clock, and then the
	 * follow-up data sets are requested.
	 */
	private void oldEventFetchAfterWork(long returnTimeStamp) {
		// 同步完後進行動作，暫時將 currentTime 設為系統時間

		Log.i(WebConnectionListener.class.getSimpleName(),
				"oldEventFetchAfterWork ........................................................ ");

		PreferencesUtil.setSyncDataCurrentTime(context,
				System.currentTimeMillis());
		// 初次更新需使用 api
		boolean isRoomApiReady = PreferencesUtil.isRoomUpdateApiReady(context);
		// syncDone is read once here, so the final broadcast uses this value even if another
		// handler changes the flag meanwhile.
		boolean syncDone = PreferencesUtil.isSyncOldChatEventDone(context);
		// A full room sync runs unless the room update API is ready, the old-event sync is done
		// and a room timestamp exists. Only when all three hold is an incremental update fetched.
		if (isRoomApiReady == true && syncDone == true) {
			long chatRoomInfoTimestamp = PreferencesUtil.getTimeStamp(context,
					"contact.getChatRoomInfo.TimeStamp");
			if (chatRoomInfoTimestamp == -1) {
				PreferencesUtil.setTimeStamp(context,
						"contact.getChatRoomInfo.TimeStamp",
						returnTimeStamp);
				SyncChatRoomInfoTask syncChatRoomInfoTask = new SyncChatRoomInfoTask(
						context);
				TaskController.getInstance().addTask(syncChatRoomInfoTask);
				syncChatRoomInfoTask.start();
			} else {
				// receiveRoomsUpdate writes this same "contact.getChatRoomInfo.TimeStamp" key
				// after its requests.
				WebAgent.getInstance().getRoomsForUpdate();
			}
		} else {
			SyncChatRoomInfoTask syncChatRoomInfoTask = new SyncChatRoomInfoTask(
					context);
			TaskController.getInstance().addTask(syncChatRoomInfoTask);
			syncChatRoomInfoTask.start();
		}

		long timestamp = PreferencesUtil.getTimeStamp(context,
				"contact.getChatMessageReaderInfo.TimeStamp");
		// With no stored reader timestamp, the first run only seeds it with the server time and
		// fetches nothing. Later runs fetch changes since then.
		if (timestamp == -1) {
			PreferencesUtil.setTimeStamp(context,
					"contact.getChatMessageReaderInfo.TimeStamp",
					returnTimeStamp);
		} else {
			// getChatMessageReaderInfoByTimestamp advances this same key on success.
			WebAgent.getInstance().getChatMessageReaderInfo();
		}

		// update chat eventid
		Long oldestEventId = UCDBMessage.getOldestEventId(context);
		// 0 means no message is stored locally, so the server is told to use its current event id.
		if (oldestEventId != 0) {
			// The oldest stored event id is reported to the server.
			WebAgent.getInstance().updateOldestChatEventId(oldestEventId);
		} else {
			WebAgent.getInstance().updateOldestChatEventIdToCurrent();
		}
		// get unread chat list
		WebAgent.getInstance().getUnreadChatEventIdList();
		// The played list handler stores "chat.getPlayedChatEventList.TimeStamp" on success.
		WebAgent.getInstance().getPlayedChatEventIdList();

		// 確認收回訊息
		if (ApiVersion.isApi11Later()) {
			// Feature fetches are gated by server API level. Calling one on an older server is not
			// attempted.
			WebAgent.getInstance().getRecallInfo();
		}
		// 同步 contact history
		if (PreferencesUtil.isCheckRecording(context)) {
			// Contact records are paged through getEmpContactRecordsResult.
			WebAgent.getInstance().getEmpContactRecordsByPage();
		}
		if (ApiVersion.isApi24Later()) {
			WebAgent.getInstance().getSummaryTree();
			// Until getEmpContactSummaryListResult marks the summary sync initialized, the full
			// paging is used; after that, timestamp paging.
			if (!PreferencesUtil.isContactSummaryInitializedDone(context)) {
				WebAgent.getInstance().initEmpContactSummaryListByPage();
			} else {
				WebAgent.getInstance().getEmpContactSummaryListByTimestampAndPage();
			}
		}

		if (ApiVersion.isApi26Later()){
			// Customer schemas, applications and satisfaction surveys are requested together from
			// API 26.
			WebAgent.getInstance().getCustomerSchemaList();
			WebAgent.getInstance().getApplicationList();
			WebAgent.getInstance().getSatisfactionSurveyList();
		}

		//AI
		if (ApiVersion.isApi34Later()){
			// AI agents are requested only from API 34.
			WebAgent.getInstance().getAiAgentList();
		}
		// The download task map is emptied once per sync, after all history events have used it.
		downloadFileTaskMap.clear();
		if (syncDone) {
			BroadcastUtil.sendChatSyncAfterwork(context);
		}
	}

	/**
	 * A direct message gets both its chat event id and sync event id; a room message (below) gets
	 * only the sync event id.
	 */
	@Override
	public void getSendMessageSucceed(String packetId, long chatEventId) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"Receive send message succeed event: packetId:" + packetId
						+ ", chatEventId:" + chatEventId);
		UCDBMessage.updateChatEventId(context, packetId, chatEventId);
		UCDBMessage.updateSyncEventId(context, packetId, chatEventId);

	}

	@Override
	public void getSendRoomMessageSucceed(String packetId, long chatEventId) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"Receive send message succeed event: packetId:" + packetId
						+ ", chatEventId:" + chatEventId);
		UCDBMessage.updateSyncEventId(context, packetId, chatEventId);
	}

	@Override
	public String getGcmRegistrationId() {
		// The push registration id comes straight from preferences.
		return PreferencesUtil.getGcmRegId(context);
	}

	@Override
	public void makeTwoStepTransferResult(int returnCode, String returnInfo) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		// Success toasts at 10 and failure at 20 here and in the two handlers below.
		if (returnCode == 0) {
			ToastUtil.show(context, I18NUtil.getString("call_notice_two_step_transfer_success"),
					10);
		} else {
			ToastUtil.show(context, I18NUtil.getString("call_notice_two_step_transfer_failed"),
					20);
			// All three two-line operations send the same failure event.
			BroadcastUtil.sendPhoneTwoLineOperFailedEvent(context);
		}
	}

	@Override
	public void makeThreeWayCallingResult(int returnCode, String returnInfo) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(context, I18NUtil.getString("call_notice_make_three_way_calling_success"),
					10);
		} else {
			ToastUtil.show(context, I18NUtil.getString("call_notice_make_three_way_calling_failed"),
					20);
			BroadcastUtil.sendPhoneTwoLineOperFailedEvent(context);
		}
	}

	@Override
	public void makeInviteConferenceResult(int returnCode, String returnInfo) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(context, I18NUtil.getString("call_notice_invite_join_conference_success"),
					10);
		} else {
			ToastUtil.show(context, I18NUtil.getString("call_notice_invite_join_conference_failed"),
					20);
			BroadcastUtil.sendPhoneTwoLineOperFailedEvent(context);
		}
	}

	@Override
	public void addPhoneNumToOutboundBlackList(int returnCode,
			String returnInfo, String phoneNum) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		String msg = null;
		// Example: -5 gives the number-exists message with the number filled in.
		if (returnCode == 0) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_success"),
					phoneNum);
		} else if(returnCode == -1) {
			// -1 uses a fixed message without the number.
			msg = I18NUtil.getString("agent_state_change_failed_not_login");
		} else if(returnCode == -2) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_failed_number_empty"),
					phoneNum);
		} else if(returnCode == -3) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_failed_reason_empty"),
					phoneNum);
		} else if(returnCode == -4) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_failed_reason_too_long"),
					phoneNum);
		} else if(returnCode == -5) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_failed_number_exist"),
					phoneNum);
		} else if(returnCode == -500) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_failed_no_permission"),
					phoneNum);
		} else {
			// Any code not listed, such as -6 or 1, gives the general error.
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_outbound_black_list_failed_general_error"),
					phoneNum);
		}
		// One toast on every path.
		ToastUtil.show(context, msg, 20);
	}

	@Override
	public void addPhoneNumToInboundBlackList(int returnCode,
			String returnInfo, String phoneNum) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		String msg = null;
		if (returnCode == 0) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_success"),
					phoneNum);
		} else if(returnCode == -1) {
			// Inbound codes map to the same set as outbound, with inbound texts.
			msg = I18NUtil.getString("agent_state_change_failed_not_login");
		} else if(returnCode == -2) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_failed_number_empty"),
					phoneNum);
		} else if(returnCode == -3) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_failed_reason_empty"),
					phoneNum);
		} else if(returnCode == -4) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_failed_reason_too_long"),
					phoneNum);
		} else if(returnCode == -5) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_failed_number_exist"),
					phoneNum);
		} else if(returnCode == -500) {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_failed_no_permission"),
					phoneNum);
		} else {
			msg = String.format(I18NUtil
					.getString("phone_history_add_to_inbound_black_list_failed_general_error"),
					phoneNum);
		}
		ToastUtil.show(context, msg, 20);
	}

	/**
	 * Opens the outbound filter dialog when the reply has a "blackList" key or a record count
	 * above 0; otherwise it dials at once. Both paths run on the Swing event thread via
	 * invokeLater. A missing "phoneNum" is caught below, and nothing is dialed.
	 */
	@Override
	public void checkRecentCallRecords(int returnCode, String returnInfo,
			final JSONObject dataObj, final JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		try {
			// Read before the code check, so failure messages can include the number.
			final String phoneNum = paraObj
					.getString("phoneNum");
			if(returnCode == 0) {
				boolean popForConfirm = false;
				try {
					// A parse error in these checks keeps any true already set. Example:
					// "blackList" present and a bad "contactRecordSize" still opens the dialog.
					if ( dataObj.has("blackList")) {
						popForConfirm = true;
					}

					if ( dataObj.has("contactRecordSize")) {
						int size = dataObj.getInt("contactRecordSize");
						if ( size > 0 ) {
							popForConfirm = true;
						}
					}
				} catch (Exception e) {
					Log.e(WebConnectionListener.class.getSimpleName(),
							"ERROR:" + e.getMessage(), e);
				}
				if (popForConfirm) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							OutboundFilterDialog dialog = new OutboundFilterDialog(
									UCChatClient.getInstance(), dataObj);
							dialog.setLocationRelativeTo(UCChatClient
									.getInstance().getMainPanel());
							// The toast is hidden before the dialog is shown.
							ToastUtil.hide();
							final int result = dialog.showDialog();
							// 1 dials anyway. 2 opens the blacklist confirm, which sends the
							// number and reason only if confirmed. Any other result does nothing.
							if (result == 1) {
								DialoutManager.doDialOut(WebConnectionListener.this.context, paraObj);
							} else if (result == 2) {
								AddNumToOutboundBlackListConfirmDialog addBlackListDialog = new AddNumToOutboundBlackListConfirmDialog(
										UCChatClient.getInstance(), phoneNum);
								addBlackListDialog.setLocationRelativeTo(UCChatClient.getInstance().getMainPanel());
								final boolean addBlackListResult = addBlackListDialog.showDialog();
								if (addBlackListResult) {
									final String blackListPhoneNum = addBlackListDialog.getPhoneNumber();
									final String reason = addBlackListDialog.getReason();
									// Sends the number and reason the dialog returns; the reply
									// reaches addPhoneNumToOutboundBlackList.
									WebAgent.getInstance().addPhoneNumToOutboundBlackList(blackListPhoneNum, reason);
								}
							}

						}
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// No record or blacklist hit dials at once on the Swing thread.
							DialoutManager.doDialOut(WebConnectionListener.this.context, paraObj);
						}
					});
				}
			} else {
				String msg = null;
				// -1 uses a fixed text; other messages include the number.
				if(returnCode == -1) {
					msg = I18NUtil.getString("agent_state_change_failed_not_login");
				} else if(returnCode == -2) {
					msg = String.format(I18NUtil
							.getString("outbound_check_contact_records_failed_number_empty"),
							phoneNum);
				} else if(returnCode == -500) {
					msg = String.format(I18NUtil
							.getString("outbound_check_contact_records_failed_no_permission"),
							phoneNum);
				} else {
					msg = String.format(I18NUtil
							.getString("outbound_check_contact_records_failed_general_error"),
							phoneNum);
				}
				ToastUtil.show(context, msg, 20);
			}
		} catch (final Throwable t) {
			Log.e(getClass().getSimpleName(), t.getLocalizedMessage(), t);
		}
	}

	@Override
	public void fetchFreeSeatingList(int returnCode, String returnInfo,
			final JSONObject dataObj, final JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(), "returnCode:"
				+ returnCode + " returnInfo:" + returnInfo);
		try {
			// On failure only the top log line is written; no dialog opens.
			if(returnCode == 0) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						FreeSeatingSelectionDialog dialog = new FreeSeatingSelectionDialog(
								UCChatClient.getInstance(), dataObj);
						dialog.setLocationRelativeTo(UCChatClient.getInstance().getMainPanel());
						// The free-seating dialog is built from the reply on the Swing thread.
						dialog.showDialog();
					}
				});
			}

		} catch (final Throwable t) {
			Log.e(getClass().getSimpleName(), t.getLocalizedMessage(), t);
		}
	}

	/**
	 * Deleted group ids are joined as "a,b,c" for one ContactManager.deleteGroup call. The
	 * timestamp advances only when returnCode is 0.
	 */
	@Override
	public void getDeletedGroupListResult(int returnCode, JSONArray dataArray,
			long returnTimeStamp) {
		if (returnCode == 0) {
			StringBuffer ids = new StringBuffer();
			if (dataArray != null) {
				int size = dataArray.length();
				if (size > 0) {
					String id = null;
					for (int i = 0; i < size; i++) {
						try {
							id = dataArray.getString(i);
							if (i > 0) {
								ids.append(",");
							}
							ids.append(id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// One call with the whole list, made only when the array is not empty.
					ContactManager.deleteGroup(context, ids.toString());
				}
			}
			PreferencesUtil.setTimeStamp(context,
					"contact.getDeletedGroupList.TimeStamp",
					returnTimeStamp);
		}
	}

	@Override
	public void getRecallInfoByTimestamp(int returnCode, JSONArray dataArray,
			long returnTimeStamp) {
		if (returnCode == 0) {

			if (dataArray != null) {
				int size = dataArray.length();
				for (int i = 0; size > 0 && i < size; i++) {
					try {
						JSONObject obj = dataArray.getJSONObject(i);
						// An entry without "packetId" throws and is skipped; the loop continues.
						String packetId = obj
								.getString("packetId");
						if(StringUtils.isNotBlank(packetId)){
							ChatRoomManager.recallMsg(context, packetId);
							// Per-message recall broadcasts are held back during the initial sync.
							// The final refresh in receiveOldChatEventByEventId covers them.
							if (PreferencesUtil.isSyncOldChatEventDone(context)) {
								BroadcastUtil.sendMsgRecalledEvent(context, packetId);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The timestamp is stored on success even when some entries failed.
			PreferencesUtil.setTimeStamp(context,
					"contact.getRecallInfo.TimeStamp", returnTimeStamp);
		}
	}

	@Override
	public void getChatMessageReaderInfoByTimestamp(int returnCode,
			JSONArray dataArray, long returnTimeStamp) {
		if (returnCode == 0) {

			if (dataArray != null) {
				int size = dataArray.length();
				for (int i = 0; size > 0 && i < size; i++) {
					try {
						JSONObject obj = dataArray.getJSONObject(i);
						String packetId = obj
								.getString("packetId");
						// Each entry needs "packetId", "readerCount" and "readerList", or it is
						// skipped.
						int readCount = obj
								.getInt("readerCount");
						String readerList = obj
								.getString("readerList");

						UCDBMessage.updateChatMsgReadCountInfo(context,
								packetId, readCount, readerList);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The status broadcast goes out on every success, even for an empty array.
			BroadcastUtil.sendMsgStatusChangedEvent(context);
			PreferencesUtil.setTimeStamp(context,
					"contact.getChatMessageReaderInfo.TimeStamp",
					returnTimeStamp);
		}

	}

	/**
	 * Each deleted contact is also removed from favorites before the batch removal. Group type 2
	 * is passed as the code gives it.
	 */
	@Override
	public void getDeletedContactListResult(int returnCode,
			JSONArray dataArray, long returnTimeStamp) {
		if (returnCode == 0) {
			StringBuffer ids = new StringBuffer();
			if (dataArray != null) {
				int size = dataArray.length();
				if (size > 0) {
					String id = null;
					for (int i = 0; i < size; i++) {
						try {
							id = dataArray.getString(i);
							if (i > 0) {
								ids.append(",");
							}
							ids.append(id);
							boolean isMyFavorite = ContactManager
									.isInMyFavorite(context, id,
											2);
							if (isMyFavorite) {
								WebAgent.getInstance().removeFavorite(id,
										2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The batch removal runs after all favorite removals have been requested.
					ContactManager.removeExternalContacts(context,
							ids.toString());
				}
			}
			PreferencesUtil.setTimeStamp(context,
					"contact.getDeletedContactList.TimeStamp",
					returnTimeStamp);
		}
	}

	@Override
	public void addGroupInfoResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(),
				"addGroupInfoResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			// Failure text adds " err:" and the server info, so info "x" gives the failed text
			// plus " err:x".
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}

	}

	@Override
	public void modifyGroupResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(), "modifyGroupResult returnCode: "
				+ returnCode + ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}

	}

	@Override
	public void deleteGroupResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(), "modifyGroupResult returnCode: "
				+ returnCode + ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void changeGroupList(JSONArray dataArray, long returnTimeStamp) {
		// The group list and timestamp pass straight to ContactManager.
		ContactManager.updateGroupList(context, dataArray, returnTimeStamp);
	}

	@Override
	public void deleteDeviceResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(),
				"deleteDeviceResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(context, I18NUtil.getString("common_delete_success"),
					10);
			BroadcastUtil.sendDeviceDeleteDoneEvent(context);
		} else {
			// Server text is shown when present; a blank text falls back to the general delete
			// failure.
			if (TextUtils.isBlank(returnInfo)) {
				ToastUtil.show(context, I18NUtil.getString("common_delete_failed"),
						20);
			} else {
				ToastUtil.show(context, returnInfo, 20);
			}
		}

	}

	@Override
	public void getLoginDeviceListResult(int returnCode, String returnInfo,
			JSONArray dataArray) {
		Log.w(this.getClass().getSimpleName(),
				"getLoginDeviceListResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			// A null array on success shows nothing and sends no event.
			if (dataArray != null) {
				DeviceManager.updateLoginDeviceList(context, dataArray);
				BroadcastUtil.sendFetchLoginDeviceOKEvent(context);
			}
		} else {
			ToastUtil.show(context, returnInfo, 20);
		}
	}

	@Override
	public void updateRemoveLoginDeviceResult(int returnCode, String returnInfo) {

		Log.w(this.getClass().getSimpleName(),
				"updateRemoveLoginDeviceResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			// After success the device list is requested again, so the view reloads.
			ToastUtil.show(
					context,
					I18NUtil.getString("logindevice_notice_remove_success"),
					20);
			// get new list
			WebAgent.getInstance().queryLoginDeviceList();

		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("logindevice_notice_remove_failed"),
					20);
		}

	}

	@Override
	public void getDeviceInfoResult(int returnCode, String returnInfo,
			JSONArray dataArray) {
		Log.w(this.getClass().getSimpleName(),
				"getDeviceInfoResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			// The device info list is stored before the OK event.
			DeviceManager.updateDeviceInfoList(context, dataArray);
			BroadcastUtil.sendFetchDeviceInfoOKEvent(context);
		} else {
			ToastUtil.show(context, returnInfo, 20);
		}

	}

	/**
	 * Device info is fetched again on both outcomes, so the shown data matches the server even
	 * after a failed update.
	 */
	@Override
	public void updateDeviceInfoResult(int returnCode, String returnInfo,
			final JSONObject paraObj) {
		Log.w(this.getClass().getSimpleName(),
				"updateDeviceInfoResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			WebAgent.getInstance().getDeviceInfo();
			BroadcastUtil.sendDeviceInfoUpdateDoneEvent(context);
		} else {
			WebAgent.getInstance().getDeviceInfo();
			if (TextUtils.isBlank(returnInfo)) {
				ToastUtil.show(context, I18NUtil.getString("common_notice_update_failed"),
						20);
			} else {
				ToastUtil.show(context, returnInfo, 20);
			}

		}

	}

	@Override
	public void changePasswordResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(),
				"changePasswordResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(context, I18NUtil.getString("pw_notice_changepassword_success"),
					10);
			BroadcastUtil.sendChangePasswordDoneEvent(context);
		} else {
			String message = I18NUtil.getString("pw_notice_changepassword_fail");
			// Server text is appended directly to the failure text with no separator.
			if (TextUtils.isNotBlank(returnInfo)) {
				message += returnInfo;
			}
			ToastUtil.show(context, message, 20);
			BroadcastUtil.sendChangePasswordFailedEvent(context);
		}

	}

	@Override
	public void changePersonalPhotoResult(JSONObject dataObj) {
		// Only logged; no photo is stored here.
		Log.i(WebConnectionListener.class.getSimpleName(),
				"OO==============changePersonalPhotoResult data "
						+ dataObj.toString());

	}

	@Override
	public void updatePersonalPhonesResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(),
				"updatePersonalPhonesResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
			// Only the phones update sends a broadcast on success.
			BroadcastUtil.sendPersonalPhonesUpdateEvent(context);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void updatePersonalBirthdayResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(),
				"updatePersonalBirthdayResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void updatePersonalBirthdayHideTypeResult(int returnCode,
			String returnInfo) {

		Log.w(this.getClass().getSimpleName(),
				"updatePersonalBirthdayHideTypeResult returnCode: "
						+ returnCode + ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}

	}

	@Override
	public void updatePersonalGenderResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(),
				"updatePersonalGenderResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void setDNDFlagResult(int returnCode, String returnInfo,
			boolean trunOn) {
		Log.w(this.getClass().getSimpleName(), "setDNDFlagResult returnCode: "
				+ returnCode + ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			// The requested state, not the server reply, picks the on or off message.
			if (trunOn) {
				ToastUtil.show(context, I18NUtil.getString("att_dnd_is_on"),
						10);
			} else {
				ToastUtil.show(context, I18NUtil.getString("att_dnd_is_off"),
						10);
			}
		} else {
			ToastUtil.show(context, returnInfo, 20);
		}

	}

	@Override
	public void getLanguageListResult(int returnCode, String returnInfo,
			JSONArray dataArray) {
		Log.w(this.getClass().getSimpleName(),
				"getLanguageListResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		// A null array shows returnInfo as a toast even when the code is 0.
		if (returnCode == 0 && dataArray != null) {
			PreferencesUtil.putString(context,
					"LANGUAGE_SETTING", dataArray.toString());
			BroadcastUtil.sendFetchLanguageListEvent(context);
		} else {
			ToastUtil.show(context, returnInfo, 20);
		}
	}

	@Override
	public void getVoiceConfigResult(int returnCode, String returnInfo,
			JSONObject dataObj) {
		Log.w(this.getClass().getSimpleName(),
				"getVoiceConfigResult returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		// A null object on success is treated like a failure and toasts returnInfo.
		if (returnCode == 0 && dataObj != null) {
			PreferencesUtil.saveVoiceSetting(context, dataObj.toString());
			BroadcastUtil.sendFetchVoiceConfigOKEvent(context);
		} else {
			ToastUtil.show(context, returnInfo, 20);
		}
	}

	/**
	 * On failure the voice config is fetched again to restore the server values.
	 */
	@Override
	public void updateVoiceConfigResult(int returnCode, String returnInfo) {
		Log.w(this.getClass().getSimpleName(), "returnCode: " + returnCode
				+ ", returnInfo: " + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
			BroadcastUtil.sendFetchVoiceConfigUpdateDoneEvent(context);
		} else {
			// get again
			WebAgent.getInstance().getVoiceConfig();
			// A blank server text falls back to the general failure text.
			if (TextUtils.isBlank(returnInfo)) {
				ToastUtil.show(
						context,
						I18NUtil.getString("common_notice_update_failed"),
						10);
			} else {
			    ToastUtil.show(context, returnInfo, 20);
			}
		}
	}

	@Override
	public void makeCallResult(int returnCode, String returnInfo,
			JSONObject dataObj) {
		Log.i(WebConnectionListener.class.getSimpleName(), "makeCallResult"
				+ " returnCode:" + returnCode + " result:" + returnInfo);
		// apiCallRefId is null when the reply lacks it, which also replaces any earlier id.
		if (returnCode == 0) {
			final String apiCallRefId = dataObj.optString(
					"apiCallRefId", null);
			WebAgent.refCallId = apiCallRefId;

			// The done event follows storing the reference id.
			BroadcastUtil.sendCallEmployeeDoneEvent(context);
		} else {
			ToastUtil.show(context, returnInfo, 20);
			BroadcastUtil.sendCallEmployeeFailedEvent(context);
		}
	}

	@Override
	public void joinConference(int returnCode, String returnInfo) {
		Log.i(WebConnectionListener.class.getSimpleName(), "joinConference"
				+ " returnCode:" + returnCode + " result:" + returnInfo);
		// Code and text are forwarded without branching.
		BroadcastUtil.sendJoinConfDoneEvent(context, returnCode, returnInfo);
	}

	@Override
	public void findDynamicConfRoom(int returnCode, String returnInfo,
			final JSONObject dataObj) {

		try {
			// The code is not checked; a reply without "conferenceRoom" lands in the catch and
			// sends no event.
			MeetmeManager.updateOneMeetMe(context,
					dataObj.getJSONObject("conferenceRoom"));
			BroadcastUtil.sendDyncConfRoomFoundEvent(context);
		} catch (JSONException e) {
			Log.e(this.getClass().getSimpleName(),
					"getBulletinReadCountListResult fail!:" + returnInfo);
		}
	}

	/**
	 * The room is created locally whatever returnCode is.
	 */
	@Override
	public void joinChatRoomResult(int returnCode, String returnInfo,
			String chatRoomId) {
		Log.i(WebConnectionListener.class.getSimpleName(), "joinChatRoomResult"
				+ " returnCode:" + returnCode + " result:" + returnInfo);
		ChatRoomManager.createRoomForSelfJoin(context, chatRoomId,
				System.currentTimeMillis(), false);
	}

	@Override
	public void verifyPinCodeResult(int returnCode, String returnInfo,
			JSONObject dataObj, JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"verifyPinCodeResult returnCode:" + returnCode + " result:"
						+ returnInfo);
		try {
			// Both objects are forwarded with the code and text.
			BroadcastUtil.sendVerifyPinCodeResultEvent(context, returnCode,
					returnInfo, dataObj, paraObj);
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR:" + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void getConferenceRoomMemberListResult(int returnCode,
			String returnInfo, JSONArray dataArray, JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"getConferenceRoomMemberListResult returnCode:" + returnCode
						+ " result:" + returnInfo);
		try {
			// The member list goes out with the request so the receiver can match it.
			BroadcastUtil.sendFetchConfRoomMemberListEvent(context, returnCode,
					returnInfo, dataArray, paraObj);
		} catch (JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR:" + e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void leaveConferenceResult(int returnCode, String returnInfo) {
		// Leaving is only logged.
		Log.i(WebConnectionListener.class.getSimpleName(),
				"leaveConferenceResult returnCode:" + returnCode + " result:"
						+ returnInfo);
	}

	@Override
	public void deleteVoiceMessageResult(int returnCode, String returnInfo,
			long itemId) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"deleteVoiceMessageResult returnCode:" + returnCode
						+ " result:" + returnInfo);
		if (returnCode == 0) {
			// Removes the remote mark of kind 11 for this item; personal records below use kind
			// 10. On failure the mark stays.
			UCDBRemoteMark.deleteRemoteMark(context,
					11, itemId);
			ToastUtil.show(context,
					I18NUtil.getString("common_remove_success"),
					10);
		} else {
			ToastUtil.show(context,
					I18NUtil.getString("common_remove_failed"),
					20);
		}
	}

	@Override
	public void deletePersonalRecordResult(int returnCode, String returnInfo,
			long itemId) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"deletePersonalRecordResult returnCode:" + returnCode
						+ " result:" + returnInfo);
		if (returnCode == 0) {
			UCDBRemoteMark.deleteRemoteMark(context,
					10, itemId);
			ToastUtil.show(context,
					I18NUtil.getString("common_remove_success"),
					10);
		} else {
			ToastUtil.show(context,
					I18NUtil.getString("common_remove_failed"),
					20);
		}
	}

	@Override
	public void addExternalContactResult(int returnCode, String returnInfo,
			JSONObject dataObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"addExternalContactResult returnCode:" + returnCode
						+ " result:" + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
			// The reply object is forwarded with the done event.
			BroadcastUtil.sendExternalContactAddDoneEvent(context, dataObj);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void modifyExternalContactResult(int returnCode, String returnInfo) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"modifyExternalContactResult returnCode:" + returnCode
						+ " result:" + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void changeExternalContactList(int returnCode, String returnInfo,
			String jsonStr, long returnTimeStamp) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"changeExternalContactList returnCode:" + returnCode
						+ " result:" + returnInfo);
		if (returnCode == 0) {
			// Only success updates the list; failures are only logged above.
			ContactManager.updateExternalContactList(context, jsonStr,
					returnTimeStamp);
		}
	}

	@Override
	public void changeExternalContactPhotoResult(int returnCode,
			String returnInfo, JSONObject dataObj) {
		// Only logged; no photo is stored here.
		Log.i(WebConnectionListener.class.getSimpleName(),
				"changeExternalContactPhotoResult returnCode:" + returnCode
						+ " result:" + returnInfo);
	}

	@Override
	public void deleteExternalContactResult(int returnCode, String returnInfo) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"deleteExternalContactResult returnCode:" + returnCode
						+ " result:" + returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	/**
	 * A customer not yet stored is added and its photo fetched. A stored one is updated, and the
	 * photo is fetched only when the server photo time is not -1 and differs from the stored one.
	 */
	@Override
	public void getCustomerInfoResult(int returnCode, String returnInfo,
			JSONObject dataObj) {
		Log.d(WebConnectionListener.class.getSimpleName(),
				"getCustomerInfoResult:" + dataObj);

		if (returnCode == 0 && dataObj != null) {

			final LiteCustomer liteCustomer = new Gson().fromJson(
					dataObj.toString(), new TypeToken<LiteCustomer>() {
			}.getType());

			CustomerKey customerKey = null;
			// Customers are looked up by account, not by id.
			LiteCustomer dbCustomer = UCDBCustomer.getCustomer(context,
					liteCustomer.getAccount());
			boolean tryGetPhoto = false;
			if (dbCustomer == null) {
				UCDBCustomer.addCustomer(context, liteCustomer);
				// A new customer's key comes from the whole object; an update builds it from id
				// and account.
				customerKey = KeyUtil.genCustomerKey(liteCustomer);
				tryGetPhoto = true;
			} else {
				// Example: server 100 and stored 100 skip the photo; server 200 fetches it; server
				// -1 never fetches it.
				if (liteCustomer.getPersonalPhotoTime().longValue() != -1
						&& liteCustomer.getPersonalPhotoTime().longValue() != dbCustomer
						.getPersonalPhotoTime().longValue()) {
					customerKey = KeyUtil.genCustomerKey(liteCustomer.getId(),
							liteCustomer.getAccount());
					tryGetPhoto = true;
				}
				UCDBCustomer.updateCustomer(context, liteCustomer);
			}

			// get customer photo
			if (tryGetPhoto) {
				ArrayList<PhotoLoadTask> list = new ArrayList<PhotoLoadTask>();
				CustomerPhotoTask task = new CustomerPhotoTask();
				task.setCustomerKey(customerKey);
				list.add(task);
				ContactManager.refreshPhotoList(context, PhotoType.SMALL, list);
			}
			// The status broadcast is held until the old-event sync is done.
			if (PreferencesUtil.isSyncOldChatEventDone(context)) {
				BroadcastUtil.sendCustomerStatusChangedEvent(context);
			}
		}
	}

	/**
	 * Only customers already in the local DB are updated; unknown accounts in the list are
	 * ignored. The timestamp is saved whenever returnCode is 0.
	 */
	@Override
	public void getCustomerInfoListResult(int returnCode, String returnInfo,
			JSONArray dataArray, Long returnTimeStamp) {
		if (returnCode == 0) {
			List<LiteCustomer> liteCustomerList = new Gson().fromJson(
					dataArray.toString(),
					new TypeToken<List<LiteCustomer>>() {
					}.getType());

			boolean doUpdate = false;
			ArrayList<PhotoLoadTask> photoUpdateList = new ArrayList<PhotoLoadTask>();
			for (int i = 0; liteCustomerList != null
					&& i < liteCustomerList.size(); i++) {
				LiteCustomer liteCustomer = liteCustomerList.get(i);
				LiteCustomer dbCustomer = UCDBCustomer.getCustomer(context,
						liteCustomer.getAccount());
				if (dbCustomer != null) {
					doUpdate = true;
					if (liteCustomer.getPersonalPhotoTime().longValue() != -1
							&& liteCustomer.getPersonalPhotoTime().longValue() != dbCustomer
							.getPersonalPhotoTime().longValue()) {
						CustomerKey customerKey = KeyUtil
								.genCustomerKey(liteCustomer.getId(),
										liteCustomer.getAccount());
						CustomerPhotoTask photoUpdateTask = new CustomerPhotoTask();
						photoUpdateTask.setCustomerKey(customerKey);
						photoUpdateList.add(photoUpdateTask);
					}
					// The stored row is replaced whether or not the photo changed.
					UCDBCustomer.updateCustomer(context, liteCustomer);
				}
			}

			if (0 != photoUpdateList.size()) {
				ContactManager.refreshPhotoList(context, PhotoType.SMALL,
						photoUpdateList);
			}

			// Stored after the loop, even when no stored customer matched.
			PreferencesUtil.setTimeStamp(context,
					"customer.getCustomerList.TimeStamp",
					returnTimeStamp);
			if (doUpdate) {
				if (PreferencesUtil.isSyncOldChatEventDone(context)) {
					BroadcastUtil.sendCustomerStatusChangedEvent(context);
				}
			}
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getDeletedApiUserListResult fail!:" + returnInfo);
		}
	}

	@Override
	public void updateCustomerLevelResult(int returnCode, String returnInfo,
			JSONObject dataObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"updateCustomerLevelResult:" + returnCode + " result:"
						+ returnInfo);
		if (returnCode == 0) {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);

			// Before API 7 the new level is written locally here. On later servers this handler
			// changes nothing locally.
			if (!ApiVersion.isApi7Later() && dataObj != null) {
				final LiteCustomer liteCustomer = new Gson().fromJson(
						dataObj.toString(), new TypeToken<LiteCustomer>() {
				}.getType());
				Log.d(WebConnectionListener.class.getSimpleName(),
						"updateCustomerLevelResult:" + liteCustomer.getLevel());

				UCDBCustomer.updateCustomerLevel(context,
						liteCustomer.getAccount(), liteCustomer.getLevel());
				if (PreferencesUtil.isSyncOldChatEventDone(context)) {
					BroadcastUtil.sendCustomerStatusChangedEvent(context);
				}
			}

		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed"),
					10);
			// Failure sends the level-update-failed event.
			BroadcastUtil.sendCustomerLevelUpdateFailedEvent(context);
		}
	}

	@Override
	public void getCustomerHistoryLogResult(int returnCode, String returnInfo,
			JSONArray dataObj, JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"getCustomerHistoryLogResult:" + returnCode + " result:"
						+ returnInfo);
		if (returnCode == 0 && dataObj != null) {

			// sessionId falls back to "" when the request lacked it.
			String sessionId = paraObj.optString("sessionId", "");
			BroadcastUtil.sendFetchCustomerHistoryLogEvent(context, sessionId,
					dataObj);
		} else {
			ToastUtil.show(context, returnInfo, 20);
		}
	}

	@Override
	public void getCustomerServiceCategoryResult(int returnCode,
			String returnInfo, JSONObject dataObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"getCustomerServiceCategoryResult:" + returnCode + " result:"
						+ returnInfo);
		if (returnCode == 0 && dataObj != null && dataObj.has("categoryList")) {
			try {
				JSONArray dataArray = dataObj.getJSONArray("categoryList");
				// The category list is stored as JSON text, with the local clock as its timestamp.
				PreferencesUtil.putString(context, "customer.service.cotegory",
						dataArray.toString());
				PreferencesUtil
				.putLong(context, "customer.service.cotegory.timestamp", System.currentTimeMillis());
			} catch (JSONException e) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"getCustomerServiceCategoryResult", e);
			}

		}
	}

	@Override
	public void setCustomerServiceDoneResult(int returnCode,
			String returnInfo, JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"setCustomerServiceDoneResult:" + returnCode + " result:"
						+ returnInfo);
		if (returnCode == 0) {
					// Before API 7 the customer session is closed locally here. On later servers
					// only the success path is taken, with no local change.
					if(!ApiVersion.isApi7Later() && paraObj!=null){
						// update session info
						try {
							String customerAccount = null;
							if (paraObj.has("customerAccount")) {
								customerAccount = paraObj
										.getString("customerAccount");
							}
							if (customerAccount != null) {
								// 1 is passed as the close value as given.
								UCDBCustomer.updateCustomerSessionClose(context, customerAccount,1);
							}
							if (PreferencesUtil.isSyncOldChatEventDone(context)) {
								BroadcastUtil.sendCustomerStatusChangedEvent(context);
							}
						} catch (JSONException e) {
							Log.e(WebConnectionListener.class.getSimpleName(),
									"setCustomerServiceDoneResult", e);
						}
					}
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed"),
					10);
			// Failure sends the same level-update-failed event as updateCustomerLevelResult.
			BroadcastUtil.sendCustomerLevelUpdateFailedEvent(context);
		}
	}

	@Override
	public void setCustomerManualTransferResult(int returnCode,
			String returnInfo, JSONObject paraObj) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"setCustomerManualTransferResult:" + returnCode + " result:"
						+ returnInfo);
		if (returnCode == 0) {

					// The same local close as in setCustomerServiceDoneResult, also only before
					// API 7.
					if(!ApiVersion.isApi7Later() && paraObj!=null){
						// update session info
						try {
							String customerAccount = null;
							if (paraObj.has("customerAccount")) {
								customerAccount = paraObj
										.getString("customerAccount");
							}
							if (customerAccount != null) {
								UCDBCustomer.updateCustomerSessionClose(context, customerAccount,1);
							}
							if (PreferencesUtil.isSyncOldChatEventDone(context)) {
								BroadcastUtil.sendCustomerStatusChangedEvent(context);
							}
						} catch (JSONException e) {
							Log.e(WebConnectionListener.class.getSimpleName(),
									"setCustomerServiceDoneResult", e);
						}
					}
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed"),
					10);
			BroadcastUtil.sendCustomerLevelUpdateFailedEvent(context);
		}
	}

	@Override
	public void getValidCustomersResult(int returnCode, String returnInfo,
			JSONObject dataObj) {

	}

	@Override
	public void updateOutboundPrefixResult(int returnCode,
			String returnInfo) {
		if (returnCode == 0) {
			// Only success toasts at 10; failure shows the server text at 20.
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void getUnreadChatEventIdList(int returnCode, String returnInfo,
			JSONArray dataArray) {
		if (returnCode == 0) {
			// Unread ids go to EventController under code 6.
			EventController.getInstance().addEvent(context, dataArray,
					6);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getUnreadChatEventIdList fail!:" + returnInfo);
		}
	}

	@Override
	public void getSendMessageFailed(String packetId, String receiverJid,
			String errorMsg) {
		Log.i(WebConnectionListener.class.getSimpleName(),
				"Receive send message failed event: packetId:" + packetId);
		// Status "E" is stored and then broadcast with the receiver and error text.
		UCDBMessage.updateChatMsgStatus(context, packetId, "E");
		BroadcastUtil.sendMsgStatusChangedEvent(context, receiverJid, packetId, "E", errorMsg);

	}

	@Override
	public void getPlayedChatEventIdList(int returnCode, String returnInfo,
			JSONArray dataArray, Long timestamp) {
		if (returnCode == 0) {
			if (dataArray != null) {
				int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					try {
						// Each id is marked played; a bad entry is logged and skipped.
						long eventId = dataArray.getLong(i);
						UCDBMessage.updateChatRoomMsgPlayedStatusByChatEventId(
								context, eventId);
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(),
								e.getLocalizedMessage(), e);
					}
				}
			}
			// Stored on success even when the array is null.
			PreferencesUtil.setTimeStamp(context, "chat.getPlayedChatEventList.TimeStamp", timestamp);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getUnreadChatEventIdList fail!:" + returnInfo);
		}
	}

	/**
	 * Only bulletins not yet stored and unread count as new. Updated ones only trigger the
	 * list-changed event.
	 */
	@Override
	public void getPublishBulletinListResult(int returnCode, String returnInfo,
			JSONArray dataArray, Long returnTimeStamp) {
		if (returnCode == 0) {
			boolean doUpdate = false;
			int hasNewCount = 0;
			List<LiteBulletinHeader> bulletinHeaderList = BulletinManager
					.parseLiteBulletinJson(dataArray);
			for (int i = 0; bulletinHeaderList != null
					&& i < bulletinHeaderList.size(); i++) {
				LiteBulletinHeader header = bulletinHeaderList.get(i);
				// Any parsed item counts as an update. Example: one new unread, one new read and
				// one stored header give a list-changed event and an add event of 1.
				doUpdate = true;
				if (!UCDBBulletin.existBulletinById(context, header.getId())) {
					if (!header.isRead()) {
						hasNewCount++;
					}
					UCDBBulletin.addBulletinHeader(context, header);
				} else {
					UCDBBulletin.updateBulletinHeader(context, header);
				}
			}

			if (doUpdate) {
				BroadcastUtil.sendBulletinListChangedEvent(context);
			}
			if (hasNewCount > 0) {
				BroadcastUtil.sendBulletinListAddEvent(context, hasNewCount);
			}

			// The publish timestamp is stored before the follow-up requests.
			PreferencesUtil
			.setTimeStamp(
					context,
					"bulletin.getPublishBulletinList.TimeStamp",
					returnTimeStamp);
			// get suppress
			WebAgent.getInstance().getSuppressBulletinList();
			WebAgent.getInstance().getBulletinReadCountList();

		} else {
			Log.e(this.getClass().getSimpleName(),
					"getPublishBulletinListResult fail!:" + returnInfo);
		}
	}

	/**
	 * For each suppressed bulletin the detail is read first, because attachment indexes come from
	 * it. Then attachment files, the DB row and the subject photo are removed, in that order. The
	 * details sync task starts whatever returnCode is.
	 */
	@Override
	public void getSuppressBulletinListResult(int returnCode,
			String returnInfo, JSONArray dataArray, Long returnTimeStamp) {
		if (returnCode == 0) {
			boolean doDelete = false;
			List<Long> idList = BulletinManager.parseSupressJson(dataArray);
			for (int i = 0; idList != null && i < idList.size(); i++) {
				Long bulletinId = idList.get(i);
				LiteBulletinDetail detail = UCDBBulletin.getBulletinDetail(
						context, bulletinId);
				// An id with no stored detail is skipped, and nothing is deleted for it.
				if (detail != null) {
					doDelete = true;
					for (int j = 0; detail.getFiles() != null
							&& j < detail.getFiles().size(); j++) {
						LiteBulletinAttachment att = detail.getFiles().get(j);
						FileUtil.deleteBulletinAttachment(bulletinId,
								att.getIndex());
					}
					UCDBBulletin.deleteBulletin(context, bulletinId);
					FileUtil.deleteBulletinSubjectPhoto(bulletinId);
				}
			}
			if (doDelete) {
				BroadcastUtil.sendBulletinListChangedEvent(context);
			}
			PreferencesUtil
			.setTimeStamp(
					context,
					"bulletin.getSuppressBulletinList.TimeStamp",
					returnTimeStamp);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getSuppressBulletinListResult fail!:" + returnInfo);
		}

		SyncBulletinDetailsTask syncBulletinDetailsTask = new SyncBulletinDetailsTask(
				context);
		TaskController.getInstance().addTask(syncBulletinDetailsTask);
		// Registered with TaskController before starting, as elsewhere.
		syncBulletinDetailsTask.start();
	}

	/**
	 * Details are stored only when the header already exists, but the ready event and subject
	 * photo download happen either way.
	 */
	@Override
	public void getBulletinInfoResult(int returnCode, String returnInfo,
			JSONObject dataObj, Long returnTimeStamp) {
		if (returnCode == 0) {
			LiteBulletinDetail bulletinDetail = BulletinManager
					.parseBulletinDetilJson(dataObj);
			if (bulletinDetail != null) {
				if (UCDBBulletin.existBulletinById(context,
						bulletinDetail.getId())) {
					// Details for unknown bulletins are not stored, though the event still fires.
					UCDBBulletin.saveBulletinDetails(context, bulletinDetail);
				}
				BroadcastUtil.sendBulletinDetailReadyEvent(context,
						bulletinDetail.getId());

				if (TextUtils.isNotBlank(bulletinDetail.getSubjectPhoto())
						&& !FileUtil.existBulletinSubjectPhoto(bulletinDetail
								.getId())) {
					GetBulletinSubjectPhotoTask task = new GetBulletinSubjectPhotoTask(
							context, bulletinDetail.getId(),
							bulletinDetail.getSubjectPhoto());
					TaskController.getInstance().addTask(task);
					task.start();
				}
			}
		} else {
			Log.e(this.getClass().getSimpleName(), "getBulletinInfoResult fail!:"
					+ returnInfo);
		}
	}

	@Override
	public void markBulletinAsRead(int returnCode, String returnInfo,
			long bulletinId) {
		if (returnCode == 0) {
			// Kind 0 marks are cleared on success.
			UCDBRemoteMark.deleteRemoteMark(context,
					0, bulletinId);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"markBulletinAsRead fail!:" + returnInfo);
		}
	}

	@Override
	public void markBulletinAsMark(int returnCode, String returnInfo,
			long bulletinId, boolean isMarked) {
		if (returnCode == 0) {
			// Marking clears kind 4 and unmarking kind 5.
			if (isMarked) {
				UCDBRemoteMark.deleteRemoteMark(context,
						4,
						bulletinId);
			} else {
				UCDBRemoteMark.deleteRemoteMark(context,
						5,
						bulletinId);
			}
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_success"),
					10);
		} else {
			Log.e(this.getClass().getSimpleName(), "markBulletinAsMark fail!:"
					+ returnInfo);
			ToastUtil.show(
					context,
					I18NUtil.getString("common_notice_update_failed")
					+ " err:" + returnInfo,
					20);
		}
	}

	@Override
	public void getBulletinReadCountListResult(int returnCode,
			String returnInfo, JSONArray dataArray, Long returnTimeStamp) {
		if (returnCode == 0) {
			for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
				try {
					JSONObject item = dataArray.getJSONObject(i);
					long bulletinId = item
							.getLong("id");
					int readCount = item
							.getInt("count");
					// Each count is stored and announced on its own.
					UCDBBulletin.saveBulletinReadcount(context, bulletinId,
							readCount);
					BroadcastUtil.sendBulletinStatusChangedEvent(context,
							bulletinId);
				} catch (JSONException e) {
					Log.e(this.getClass().getSimpleName(),
							"getBulletinReadCountListResult fail!:"
									+ returnInfo);
				}
			}
			// Stored after the loop even if some items failed.
			PreferencesUtil
			.setTimeStamp(
					context,
					"bulletin.getBulletinReadCountList.TimeStamp",
					returnTimeStamp);

		} else {
			Log.e(this.getClass().getSimpleName(),
					"getPublishBulletinListResult fail!:" + returnInfo);
		}
	}

	/**
	 * ids is a comma list such as "12,15". A non-numeric item throws NumberFormatException and
	 * stops the loop, leaving later marks in place.
	 */
	@Override
	public void recordUpdateReadStatusForPersonalRecord(int returnCode,
			String returnInfo, String ids) {
		if (returnCode == 0 && TextUtils.isNotBlank(ids)) {
			String[] idAry = ids.split(",");
			for (int i = 0; idAry != null && i < idAry.length; i++) {
				long recordId = Long.parseLong(idAry[i]);
				UCDBRemoteMark.deleteRemoteMark(context,
						1, recordId);
			}
		}
	}

	@Override
	public void recordUpdateReadStatusForVoiceMessage(int returnCode,
			String returnInfo, String ids) {
		if (returnCode == 0 && TextUtils.isNotBlank(ids)) {
			String[] idAry = ids.split(",");
			for (int i = 0; idAry != null && i < idAry.length; i++) {
				long recordId = Long.parseLong(idAry[i]);
				// Voice messages use kind 2 with the same parsing rules as personal records.
				UCDBRemoteMark.deleteRemoteMark(context,
						2, recordId);
			}
		}
	}

	/**
	 * Both the single chatEventId and the comma list are cleared, and either may be absent.
	 */
	@Override
	public void markChatEventRead(int returnCode, String returnInfo,
			String ids, Long chatEventId) {
		if (returnCode == 0) {
			if (chatEventId != null) {
				// Read marks use kind 3; played marks below use kind 9.
				UCDBRemoteMark.deleteRemoteMark(context,
						3, chatEventId.longValue());
			}
			if (TextUtils.isNotBlank(ids)) {
				String[] idAry = ids.split(",");
				for (int i = 0; idAry != null && i < idAry.length; i++) {
					long xchatEventId = Long.parseLong(idAry[i]);
					UCDBRemoteMark.deleteRemoteMark(context,
							3, xchatEventId);
				}
			}
		}
	}

	@Override
	public void markChatEventPlayed(int returnCode, String returnInfo,
			String ids, Long chatEventId) {
		if (returnCode == 0) {
			if (chatEventId != null) {
				UCDBRemoteMark.deleteRemoteMark(context,
						9, chatEventId.longValue());
			}
			if (TextUtils.isNotBlank(ids)) {
				String[] idAry = ids.split(",");
				for (int i = 0; idAry != null && i < idAry.length; i++) {
					long xchatEventId = Long.parseLong(idAry[i]);
					UCDBRemoteMark.deleteRemoteMark(context,
							9,
							xchatEventId);
				}
			}
		}
	}

	@Override
	public void markChatMsgRecalled(int returnCode, String returnInfo,
			String packetId) {
		if (returnCode == 0) {
			// nothing

		} else {
			// Only a failed recall shows a toast.
			ToastUtil.show(context, I18NUtil.getString("recall_msg_failed"),
					20);
		}
	}

	@Override
	public void getApiUserListResult(int returnCode, String returnInfo,
			JSONArray dataArray, Long returnTimeStamp) {
		if (returnCode == 0) {
			ArrayList<PhotoLoadTask> toGetPhotoList = new ArrayList<PhotoLoadTask>();
			List<MessageChannel> messageChannelList = MessageChannelManager
					.parseApiUserJson(dataArray);

			boolean doUpdate = false;
			for (int i = 0; messageChannelList != null
					&& i < messageChannelList.size(); i++) {
				doUpdate = true;
				MessageChannel newChannelInfo = messageChannelList.get(i);
				boolean hasPhotoUpdate = false;

				// A new channel fetches a photo only if its photo flag is set; a stored one only
				// if lastUpdateIcon differs, so 100 against 100 skips.
				if (!UCDBMessageChannel.existChannelById(context,
						newChannelInfo.getId())) {
					if (newChannelInfo.isPhotoFlag()) {
						hasPhotoUpdate = true;
					}
					UCDBMessageChannel.addMessageChannel(context,
							newChannelInfo);
				} else {

					long existTimestamp = UCDBMessageChannel.getPhotoTimestamp(
							context, newChannelInfo.getId());
					if (newChannelInfo.getLastUpdateIcon() != existTimestamp) {
						hasPhotoUpdate = true;
					}
					UCDBMessageChannel.updateMessageChannel(context,
							newChannelInfo);
				}
				// Channels for which JidUtil.isAPI000001UserJid is true never get a photo task.
				if (!JidUtil.isAPI000001UserJid(newChannelInfo.getJid())
						&& hasPhotoUpdate) {
					MessageChannelPhotoTask task = new MessageChannelPhotoTask();
					task.setId(newChannelInfo.getId());
					toGetPhotoList.add(task);
				}
			}

			if (toGetPhotoList != null && !toGetPhotoList.isEmpty()) {
				MessageChannelManager.refreshPhotoList(context, toGetPhotoList);
			}
			if (doUpdate) {
				BroadcastUtil.sendApiListListChangedEvent(context);
			}
			PreferencesUtil.setTimeStamp(context,
					"apiUser.getApiUserList.TimeStamp",
					returnTimeStamp);
			// Every successful list is followed by a deleted-channel request.
			WebAgent.getInstance().getDeletedApiUserList();
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getApiUserListResult fail!:" + returnInfo);
		}

	}

	@Override
	public void getDeletedApiUserListResult(int returnCode, String returnInfo,
			JSONArray dataArray, Long returnTimeStamp) {
		if (returnCode == 0) {
			boolean doUpdate = false;
			List<Long> idList = MessageChannelManager
					.parseDeletedApiUserJson(dataArray);
			for (int i = 0; idList != null && i < idList.size(); i++) {
				Long channelId = idList.get(i);
				doUpdate = true;
				// The DB row and stored photo are removed for each id.
				UCDBMessageChannel.deleteMessageChannel(context, channelId);
				FileUtil.deleteMessageChannelPhoto(channelId);
			}
			if (doUpdate) {
				BroadcastUtil.sendApiListListChangedEvent(context);
			}
			PreferencesUtil
			.setTimeStamp(
					context,
					"apiUser.getDeletedApiUserList.TimeStamp",
					returnTimeStamp);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getDeletedApiUserListResult fail!:" + returnInfo);
		}
	}

	/**
	 * daysAgo = whole days since beginTime + 1. A begin 36 hours ago gives 129,600,000 /
	 * 86,400,000 = 1, so daysAgo is 2. beginTime 0 or less gives 0, and the oldest event id is
	 * calculated from 0.
	 */
	@Override
	public void getChatEventBeginTime(int returnCode, String returnInfo,
			long beginTime, Long returnTimeStamp) {
		if (returnCode == 0) {
			try {
				long daysAgo = 0;
				if (beginTime > 0) {
					daysAgo = (System.currentTimeMillis() - beginTime)
							/ 86400000L + 1;
				}
				Log.i(this.getClass().getSimpleName(),
						"getChatEventBeginTime daysAgo ==>" + daysAgo);
				PreferencesUtil.setSyncDaysCount(context, daysAgo);
				if (daysAgo == 0) {
					// No begin time starts the oldest-id calculation from 0.
					WebAgent.getInstance().calculateOldestChatEventId(0);
				} else if (daysAgo <= 7) {
					// show dialog
					UCChatClient.getInstance().showDataImportProgress();
					// 1 to 7 days downloads the history with a progress dialog. More than 7 days
					// only sends the data-ready event, and no history task starts here.
					PreferencesUtil.setSyncDataFlag(context, true);
					BroadcastUtil.sendDataDownloadStartEvent(context);
					SyncChatHistoryTask task = new SyncChatHistoryTask(context,
							daysAgo);
					TaskController.getInstance().addTask(task);
					task.start();
				} else {
					// Only the data-ready event fires.
					BroadcastUtil.sendDataDownloadDataReadyEvent(context);
				}
			} catch (final Throwable t) {
				Log.e(this.getClass().getSimpleName(),
						t.getLocalizedMessage(), t);
				// Any failure still marks the sync done, so the download-end event fires and the
				// UI does not wait forever.
				initChatEventDone();
			}
		} else {
			// A failed code also ends the sync.
			initChatEventDone();
		}
	}

	@Override
	public void getCalculateOldestChatEventId(int returnCode,
			String returnInfo, long eventId, Long returnTimeStamp) {
		if (returnCode == 0) {
			try {
				Log.i(this.getClass().getSimpleName(),
						"getCalculateOldestChatEventId eventId ==>" + eventId);
				// The history fetch starts from the computed id.
				WebAgent.getInstance().getOldChatEventByEventId(eventId);
			} catch (final Throwable t) {
				Log.e(this.getClass().getSimpleName(),
						t.getLocalizedMessage(), t);
				initChatEventDone();
			}
		} else {
			initChatEventDone();
		}
	}

	/**
	 * The first success flips the sync-done flag and sends the download-end event once. Later
	 * calls only store the id and fetch from it.
	 */
	@Override
	public void getCalculateCurrentChatEventId(int returnCode,
			String returnInfo, long eventId, Long returnTimeStamp) {
		if (returnCode == 0) {
			try {
				PreferencesUtil.setLastChatEventId(context, eventId);
				if (!PreferencesUtil.isSyncOldChatEventDone(context)) {
					PreferencesUtil.setSyncOldChatEventDone(context, true);
					PreferencesUtil.setSyncDataFlag(context, false);
					// set web chat event ok
					BroadcastUtil.sendDataDownloadEndEvent(context);
				}
				// Reads back the id just stored.
				long lastEventId = PreferencesUtil.getLastChatEventId(context);
				WebAgent.getInstance().getOldChatEventByEventId(lastEventId);
			} catch (final Throwable t) {
				Log.e(this.getClass().getSimpleName(),
						t.getLocalizedMessage(), t);
				initChatEventDone();
			}
		} else {
			initChatEventDone();
		}
	}

	/**
	 * Marks the old-event sync as done even after a failure, so the UI never stays in the
	 * downloading state.
	 */
	private void initChatEventDone() {
		if (!PreferencesUtil.isSyncOldChatEventDone(context)) {
			PreferencesUtil.setSyncOldChatEventDone(context, true);
		}
		// The download flag is cleared and the end event sent on every call.
		PreferencesUtil.setSyncDataFlag(context, false);
		// set web chat event ok
		BroadcastUtil.sendDataDownloadEndEvent(context);
	}

	/**
	 * Remote marks are removed whatever returnCode is.
	 */
	@Override
	public void deleteChatEventByEventIdsResult(int returnCode,
			String returnInfo, ArrayList<Long> eventIds) {
		for (int i = 0; eventIds != null && i < eventIds.size(); i++) {
			UCDBRemoteMark.deleteRemoteMark(context,
					8, eventIds.get(i).longValue());
		}
	}

	@Override
	public void deleteChatEventByRoomJidResult(int returnCode,
			String returnInfo, String roomJid) {

		// Kind 6 marks by room JID and kind 7 by user JID are cleared whatever returnCode is.
		UCDBRemoteMark.deleteRemoteMark(context, 6,
				roomJid);
	}

	@Override
	public void deleteChatEventByUserJidResult(int returnCode,
			String returnInfo, String userJid) {
		UCDBRemoteMark.deleteRemoteMark(context,
				7, userJid);
	}

	@Override
	public void agentLoginResult(int returnCode, String returnInfo) {
		// Only failures toast.
		if (0 == returnCode) {
			// no toast
			Log.d(WebConnectionListener.class.getSimpleName(), "agentLogin OK");
		} else {
			// need toast
			ToastUtil.show(context, getAgentStateMsg(returnCode, true),
					10);
			Log.e(WebConnectionListener.class.getSimpleName(), "agentLogin Failed");
		}
	}

	@Override
	public void agentLogoutResult(int returnCode, String returnInfo) {
		if (0 == returnCode) {
			// no toast
			Log.d(WebConnectionListener.class.getSimpleName(), "agentLogout OK");
		} else {
			// need toast
			ToastUtil.show(context, getAgentStateMsg(returnCode, false),
					10);
			Log.e(WebConnectionListener.class.getSimpleName(), "agentLogout Failed");
		}
	}

	/**
	 * Codes outside -1 to -9 keep the general message chosen by isLogin. Codes -1 to -9 use the
	 * same messages for login and logout failures.
	 */
	private String getAgentStateMsg(int returnCode, boolean isLogin) {
		// Example: -4 on a login failure shows the logout-not-login text; -10 keeps the general
		// one.
		String msg = isLogin ? I18NUtil.getString("agent_login_failed_general")
				: I18NUtil.getString("agent_logout_failed_general");

		if(returnCode == -1) {
			msg = I18NUtil.getString("agent_login_failed_missing_id");
		} else if(returnCode == -2) {
			msg = I18NUtil.getString("agent_login_failed_missing_media_types");
		} else if(returnCode == -3) {
			msg = I18NUtil.getString("agent_login_failed_no_agent_role");
		} else if(returnCode == -4) {
			msg = I18NUtil.getString("agent_logout_failed_not_login");
		} else if(returnCode == -5) {
			msg = I18NUtil.getString("agent_logout_failed_not_allowed");
		} else if(returnCode == -6) {
			msg = I18NUtil.getString("agent_login_failed_emp_not_found");
		} else if(returnCode == -7) {
			msg = I18NUtil.getString("agent_login_failed_emp_off_duty");
		} else if(returnCode == -8) {
			msg = I18NUtil.getString("agent_login_failed_pbx_not_ready");
		} else if(returnCode == -9) {
			msg = I18NUtil.getString("agent_login_failed_skill_not_selected");
		}
		return msg;
	}

	@Override
	public void agentChangeStateResult(int returnCode, String returnInfo,
			JSONObject paraObj) {
		if(0 == returnCode) {
			Log.d(WebConnectionListener.class.getSimpleName(), "agentChangeState OK");
		} else {
			try {
				// Example: -11 gives "Failed, error:-11".
				String errorMsg = "Failed, error:"+String.valueOf(returnCode);
				if(returnCode == -1) {
					errorMsg = "Agent not exist.";
				} else if(returnCode == -2){
					errorMsg = "Action code not exist.";
				} else if(returnCode == -3) {
					errorMsg = "Action code not exist.";
				} else if(returnCode == -4) {
					errorMsg = I18NUtil.getString("agent_state_change_failed_not_login");
				} else if(returnCode == -5) {
					errorMsg = I18NUtil.getString("agent_state_change_failed_aux_or_ready");
				} else if(returnCode == -6) {
					errorMsg = I18NUtil.getString("agent_state_change_failed_devices_not_ready");
				} else if(returnCode == -7) {
					errorMsg = I18NUtil.getString("agent_state_change_failed_on_assignment");
				} else if(returnCode == -9) {
					errorMsg = I18NUtil.getString("agent_state_change_failed_pbx_not_ready");
				} else if(returnCode == -8) {
					// Code -8 names the target state. For AUX with a stored reason list, the name
					// of the matching reason id is used; if ids repeat, the last match wins. An
					// unknown actionCode makes AgentAction.valueOf throw IllegalArgumentException,
					// which this catch does not handle.
					final String actionCode = paraObj.getString("actionCode");
					final AgentAction targetAction = AgentAction.valueOf(actionCode);
					String actionName = actionCode;
					if(AgentAction.READY == targetAction) {
						actionName = I18NUtil.getString("agent_state_dialog_option_ready");
					} else if(AgentAction.AUX == targetAction) {
						actionName = I18NUtil.getString("agent_state_dialog_option_aux");

						final String auxReasonInfo = PreferencesUtil.getAuxReasonInfo();
						if(StringUtils.isNotBlank(auxReasonInfo) &&
								paraObj.has("auxReasonId")) {
							final long auxReasonId = paraObj.getLong("auxReasonId");
							// Parses the aux reason text stored by handleLoginResult.
							final JSONArray ary = new JSONArray(auxReasonInfo);
							for(int i=0;i<ary.length();i++) {
								JSONObject obj = ary.getJSONObject(i);
								Long reasonId = obj.getLong("id");
								if(reasonId.longValue() == auxReasonId) {
									actionName = obj.getString("name");
								}
							}
						}
					}
					errorMsg = String.format(
							I18NUtil.getString("agent_state_change_failed_state"),actionName);
				}
				// One toast for every failure code.
				ToastUtil.show(context, errorMsg, 10);
				Log.e(WebConnectionListener.class.getSimpleName(), "agentChangeState Failed");
			} catch (JSONException e) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"ERROR: " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Reader logs are upserted by log id. chatEventId is -1 because the request identifies the
	 * message only by packetId.
	 */
	@Override
	public void getReaderTimeListResult(int returnCode, String returnInfo,
			JSONArray dataArray, JSONObject paraObj) {
		if (returnCode == 0) {
			try {
				// An empty page returns before the broadcast.
				if (dataArray == null || dataArray.length() == 0) {
					return;
				}
				// packetId must be in the request, or the page is dropped.
				String packetId = paraObj.getString("packetId");

				//### insert into db
				for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
					JSONObject readerObj = dataArray.getJSONObject(i);
					MsgReaderTime timeBean = new MsgReaderTime();
					long logId = readerObj
							.getLong("id");
					timeBean.setId(logId);
					timeBean.setPacketId(packetId);
					timeBean.setChatEventId(-1);
					timeBean.setReaderEmpId(readerObj
							.getLong("readerEmployeeId"));

					timeBean.setReaderTimestamp(readerObj
							.getLong("readerTime"));
					if (UCDBReaderLog.isLogExist(context, logId)) {
						UCDBReaderLog.updateReaderLog(context, timeBean);
					} else {
						UCDBReaderLog.addReaderLog(context, timeBean);
					}
				}

				// A page of exactly 300 on API 14 or later asks for more with the same packetId.
				BroadcastUtil.sendChatMsgReaderListChanged(context, packetId);

				// Check if there is more
				if (dataArray.length() == 300 && ApiVersion.isApi14Later()) {
					// Get from server again
					WebAgent.getInstance().getReaderTime(packetId);
				}
			} catch (JSONException e) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"ERROR: " + e.getLocalizedMessage(), e);
			}

		} else {
			ToastUtil.show(context, I18NUtil.getString("readertime_fetch_failed"),
					20);
		}
	}

	/**
	 * Drops replies whose requestSeq differs from the stored SYNC_CONTACT_RECORD_SEQ, so a page
	 * from an older paging run cannot mix into a newer one.
	 */
	@Override
	public void getEmpContactRecordsResult(int returnCode, String returnInfo,
			JSONArray dataArray, JSONObject paraObj) {
		if (returnCode != 0) {
			Log.e(this.getClass().getSimpleName(),
					"getEmpContactRecordsResult fail!:" + returnInfo);
			return;
		}
		try {
			// A missing requestSeq throws and drops the page.
			int requestSeq = paraObj.getInt("requestSeq");
			int currentRequestSeq = PreferencesUtil.getInt(context,
					"SYNC_CONTACT_RECORD_SEQ", 0);
			if (currentRequestSeq != requestSeq) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"record sequence (local:incoming) = ("
								+ currentRequestSeq + ":"
								+ requestSeq + ") skip!");
				return;
			}

			if (dataArray != null) {
				int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject recordObject = dataArray.getJSONObject(i);
						// A record without "contactLogId" is skipped.
						Long contactLogId = recordObject
								.getLong("contactLogId");
						SysRecordingItem item = UCDBRecording
								.getRecordingInfoByContactLogId(context,
										contactLogId);
						if (item == null) {
							UCDBRecording.addRecording(context, recordObject);
						} else {
							UCDBRecording.updateRecording(context,
									contactLogId, recordObject);
						}
						// Saved after each record, so the next page starts after the last record
						// applied.
						PreferencesUtil.setLastContactLogId(context,
								contactLogId);
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(),
								e.getLocalizedMessage(), e);
					}
				}
				// Broadcasts wait for the old-event sync.
				if (PreferencesUtil.isSyncOldChatEventDone(context)) {
					BroadcastUtil.sendContactHistoryChangedEvent(context);
					BroadcastUtil.sendMsgChangedEvent(context);
				}
			}

			// Paging goes on until a page comes back empty, using the same requestSeq.
			if (dataArray != null && dataArray.length() != 0) {
				WebAgent.getInstance().getEmpContactRecordsByPageLocal(
						requestSeq);
			}
		} catch (final JSONException e) {
			Log.e(WebConnectionListener.class.getSimpleName(),
					"ERROR: " + e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Only newly added incoming unread documents count toward the new-fax notice. Updates to known
	 * documents never raise it.
	 */
	@Override
	public void getFaxDocList(int returnCode, String returnInfo,
			JSONArray dataArray, Long timestamp) {
		if (returnCode == 0) {

			int incomingUnreadCount = 0;
			if (dataArray != null) {
				int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject faxDocObj = dataArray.getJSONObject(i);
						long docId = faxDocObj.getLong("id");
						if (!UCDBFaxDoc.isFaxDocExist(context, docId)) {
							UCDBFaxDoc.addFaxDoc(context, faxDocObj);
							// Read back to check direction and read flag.
							LiteFaxDoc faxDoc = UCDBFaxDoc.getFaxDoc(context, docId);
							// direction 0: incoming
							if(faxDoc != null && faxDoc.getDirection() == 0 &&
									faxDoc.isReadFlag() == false) {
								++incomingUnreadCount;
							}
						} else {
							UCDBFaxDoc.updateFaxDoc(context, docId, faxDocObj);
						}
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(),
								e.getLocalizedMessage(), e);
					}
				}
			}
			PreferencesUtil.setTimeStamp(context, "fax.getFaxDocList.TimeStamp",
					timestamp);
			// Sent on every success, even with no changes.
			BroadcastUtil.sendFaxChangedEvent(context);
			if(incomingUnreadCount > 0) {
				BroadcastUtil.sendNewFaxNoticeEvent(context, incomingUnreadCount);
			}
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getFaxDocList fail!:" + returnInfo);
		}
	}

	@Override
	public void getFaxDocDeletedList(int returnCode, String returnInfo,
			JSONArray dataArray, Long timestamp) {
		if (returnCode == 0) {
			if (dataArray != null) {
				int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					try {
						long docId = dataArray.getLong(i);
						// Deleted ids are removed one by one; bad entries are logged and skipped.
						UCDBFaxDoc.deleteFaxDoc(context, docId);
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(),
								e.getLocalizedMessage(), e);
					}
				}
			}
			PreferencesUtil
			.setTimeStamp(
					context,
					"fax.getFaxDocDeletedList.TimeStamp",
					timestamp);
			BroadcastUtil.sendFaxChangedEvent(context);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getFaxDocList fail!:" + returnInfo);
		}
	}

	@Override
	public void faxUpdateReadStatus(int returnCode, String returnInfo,
			String ids) {
		if (returnCode == 0 && TextUtils.isNotBlank(ids)) {
			String[] idAry = ids.split(",");
			for (int i = 0; idAry != null && i < idAry.length; i++) {
				long faxDocId = Long.parseLong(idAry[i]);
				// Fax read marks use kind 13 and deletions kind 14.
				UCDBRemoteMark.deleteRemoteMark(context,
						13, faxDocId);
			}
		}
	}

	@Override
	public void faxDeleteFaxDoc(int returnCode, String returnInfo, String ids) {
		if (returnCode == 0 && TextUtils.isNotBlank(ids)) {
			String[] idAry = ids.split(",");
			for (int i = 0; idAry != null && i < idAry.length; i++) {
				long faxDocId = Long.parseLong(idAry[i]);
				UCDBRemoteMark.deleteRemoteMark(context,
						14,
						faxDocId);
			}
		}
	}

	@Override
	public void faxResendFaxDoc(int returnCode, String returnInfo, String ids) {
		if (returnCode == 0) {
			String msg = I18NUtil
					.getString("fax_doc_label_resend_done");
			// Only a successful resend or cancel toasts.
			ToastUtil.show(context, msg, 10);
		}
	}

	@Override
	public void faxCancelFaxDoc(int returnCode, String returnInfo, String ids) {
		if (returnCode == 0) {
			String msg = I18NUtil
					.getString("fax_doc_label_cancel_done");
			ToastUtil.show(context, msg, 10);
		}
	}

	@Override
	public void getAiAgentList(int returnCode, String returnInfo, JSONObject dataObj) {
		if (returnCode == 0) {
			if (dataObj.has("aiAgentList")) {
				try {
					PreferencesUtil.saveAiAgentList(context, dataObj.getJSONArray("aiAgentList").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// An absent list stores null, and the event still fires.
				PreferencesUtil.saveAiAgentList(context,null);
			}
			BroadcastUtil.sendAiAgentListUpdateEvent(context);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getSatisfactionSurveyList fail!:" + returnInfo);
		}
	}

	@Override
	public void getSatisfactionSurveyList(int returnCode, String returnInfo,
			JSONObject dataObj) {
		if (returnCode == 0) {
			// The whole reply is stored as settings text.
			PreferencesUtil.saveSatisfactionSetting(context, dataObj.toString());
			BroadcastUtil.sendSatisfactionSurveyListUpdateEvent(context);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getSatisfactionSurveyList fail!:" + returnInfo);
		}
	}

	/**
	 * The server list fully replaces local departments. Every local id not returned is deleted, so
	 * a null dataArray deletes all of them.
	 */
	@Override
	public void getAllDepartmentList(int returnCode, String returnInfo,
			JSONArray dataArray) {
		if (returnCode == 0) {
			List<LiteDepartment> deptList = null;
			if(dataArray!=null){
				Gson gson = new Gson();
				deptList = gson.fromJson(dataArray.toString(), new TypeToken<List<LiteDepartment>>(){}.getType());
			}else{
				deptList = new ArrayList<LiteDepartment>();
			}

			// Example: local 1, 2 and 3 with server 2 and 4 update 2, add 4 and delete 1 and 3.
			List<Long> oldDeptIdList = UCDBDept.getAllDeptList(context);


			for(LiteDepartment dept: deptList){
				Log.i(getClass().getSimpleName(), "handle dept:"+dept);
				long deptId = dept.getId();
				// Boxed explicitly so List.remove(Object) removes the id value rather than an
				// element at that index.
				oldDeptIdList.remove(Long.valueOf(deptId));
				if(!UCDBDept.isDeptExist(context, deptId)){
					UCDBDept.addDept(context, dept);
				}else{
					UCDBDept.updateDept(context, deptId, dept);
				}
			}
			for(Long deptId: oldDeptIdList){
				Log.i(getClass().getSimpleName(), "delete dept:"+deptId);
				UCDBDept.deleteDept(context, deptId);
			}



			if (PreferencesUtil.isSyncOldChatEventDone(context)) {
				BroadcastUtil.sendContactListChangedEvent(context, 0);
			}
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getFaxDocList fail!:" + returnInfo);
		}
	}

	/**
	 * On failure the toast is shown from checkLocalTimer after 1000 ms instead of at once.
	 */
	@Override
	public void parkCall(int returnCode, String returnInfo) {
		if(returnCode == 0) {
			// nothing
		} else {
			Log.e(this.getClass().getSimpleName(),
					"parkCall fail, returnCode:" + returnCode +
					" returnInfo:" + returnInfo);
			// Runs on the shared timer thread.
			checkLocalTimer.schedule(new UCTimerTask() {
				@Override
				public void doRun() {
					ToastUtil.show(WebConnectionListener.this.context, I18NUtil.getString("cmd_phone_parkCall_failed"), 20);
				}
			}, 1000);
		}
	}

	@Override
	public void cancelFreeSeating(int returnCode, String returnInfo) {
		if(returnCode == 0) {
			// nothing
		} else {
			Log.e(this.getClass().getSimpleName(),
					"cancelFreeSeating fail, returnCode:" + returnCode +
					" returnInfo:" + returnInfo);
		}
		// The result is broadcast in both cases.
		BroadcastUtil.sendCancelFreeSeatingResult(context, returnCode);
	}

	@Override
	public void requestFreeSeating(int returnCode, String returnInfo) {
		if(returnCode == 0) {
			// nothing
		} else {
			Log.e(this.getClass().getSimpleName(),
					"requestFreeSeating fail, returnCode:" + returnCode +
					" returnInfo:" + returnInfo);
		}
		BroadcastUtil.sendRequestFreeSeatingResult(context, returnCode);
	}

	@Override
	public void getSummaryTree(int returnCode, String returnInfo, JSONObject dataObj) {
		if(returnCode == 0) {
			// The tree is kept in SummaryTreeCache before the event.
			SummaryTreeCache.setSummaryTree(dataObj);
			BroadcastUtil.sendSummaryTreeUpdateEvent(context);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getSummaryTree fail!:" + returnInfo);
		}
	}

	@Override
	public void getApplicationList(int returnCode, String returnInfo, JSONObject dataObj) {
		if(returnCode == 0) {
			// Applications and schemas below are kept in ApplicationCache.
			ApplicationCache.getInstance().setApplicationList(dataObj);
			BroadcastUtil.sendApplicationListUpdateEvent(context);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getApplicationList fail!:" + returnInfo);
		}
	}

	@Override
	public void getSchemaList(int returnCode, String returnInfo, JSONObject dataObj) {
		if(returnCode == 0) {
			ApplicationCache.getInstance().setSchemaList(dataObj);
			BroadcastUtil.sendCustomerSchemaListUpdateEvent(context);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"getSchemaList fail!:" + returnInfo);
		}
	}

	@Override
	public void fetchNewCustomerStrId(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
		if(returnCode == 0) {
			try {
				final String strId = dataObj.getString("strId");
				final String uuid = paraObj.getString("uuid");
				// The uuid ties the fetched id to its request.
				BroadcastUtil.sendCustomerStrIdFetchedEvent(context, uuid, strId);
			} catch (JSONException e) {
				Log.e(this.getClass().getSimpleName(),
						"fetchNewCustomerStrId fail!:" + e.getMessage(), e);
			}
		} else {
			Log.e(this.getClass().getSimpleName(),
					"fetchNewCustomerStrId fail!:" + returnInfo);
		}
	}

	/**
	 * "fill" defaults to true when the request did not carry it.
	 */
	@Override
	public void createNewPersonalCustomer(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
		// uuid falls back to "" when absent.
		final String uuid = paraObj.optString("uuid");
		final boolean fill = paraObj.optBoolean("fill",true);
		if(returnCode == 0) {
			BroadcastUtil.submitSaveCustomerDoneEvent(context, uuid, fill, dataObj);
		} else {
			BroadcastUtil.submitSaveCustomerFailedEvent(context, uuid, returnCode, returnInfo);
			Log.e(this.getClass().getSimpleName(),
					"createNewPersonalCustomer fail!:" + returnInfo);
		}
	}

	@Override
	public void targetPersonalCustomer(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
		final String uuid = paraObj.optString("uuid");
		if(returnCode == 0) {
			// Failure sends no event, only a log.
			BroadcastUtil.submitTargetCustomerDoneEvent(context, uuid, dataObj);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"targetPersonalCustomer fail!:" + returnInfo);
		}
	}

	@Override
	public void modifyPersonalCustomer(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
		final String uuid = paraObj.optString("uuid");
		if(returnCode == 0) {
			BroadcastUtil.submitModifyCustomerDoneEvent(context, uuid, dataObj);
		} else {
			// Failure sends an event with code and text.
			BroadcastUtil.submitModifyCustomerFailedEvent(context, uuid, returnCode, returnInfo);
			Log.e(this.getClass().getSimpleName(),
					"modifyPersonalCustomer fail!:" + returnInfo);
		}
	}

	@Override
	public void searchPersonalCustomer(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
		if(returnCode == 0) {
			final String uuid = paraObj.optString("uuid");
			BroadcastUtil.searchCustomerResultEvent(context, uuid, dataObj);
		} else {
			// Search failures show a long error toast.
			ToastUtil.showErrorLong(returnInfo);
			Log.e(this.getClass().getSimpleName(),
					"searchPersonalCustomer fail!:" + returnInfo);
		}
	}

	@Override
	public void findCustomerContactHistory(int returnCode, String returnInfo, JSONObject dataObj, JSONObject paraObj) {
		if(returnCode == 0) {
			final String uuid = paraObj.optString("uuid");
			// Results go out tagged with the uuid.
			BroadcastUtil.findCustomerContactHistoryResultEvent(context, uuid, dataObj);
		} else {
			ToastUtil.showErrorLong(returnInfo);
			Log.e(this.getClass().getSimpleName(),
					"searchPersonalCustomer fail!:" + returnInfo);
		}
	}

	@Override
	public void saveContactSummary(int returnCode, String returnInfo) {
		if(returnCode == 0) {
			String msg = I18NUtil
					.getString("save_summary_contact_done");
			// Only success toasts.
			ToastUtil.show(context, msg , 10);
		} else {
			Log.e(this.getClass().getSimpleName(),
					"saveContactSummary fail!:" + returnInfo);
		}
	}

	@Override
	public void saveCallSummary(int returnCode, String returnInfo, JSONObject paraObj) {
		if(returnCode == 0) {
			try {
				JSONArray callList = paraObj.getJSONArray("callList");
				// The call ids are copied into a String array for the event.
				String[] callAry = new String[callList.length()];
				for(int i=0;i<callList.length();i++) {
					String callId = callList.getString(i);
					callAry[i] = callId;
				}
				BroadcastUtil.sendCallSummarySavedEvent(context, callAry);
			} catch (final JSONException t) {
				Log.e(this.getClass().getSimpleName(),
						"ERROR:" + t.getMessage(), t);
			}
		} else {
			Log.e(this.getClass().getSimpleName(),
					"saveCallSummary fail!:" + returnInfo);
		}
	}

	@Override
	public void determineCustomer(int returnCode, String returnInfo, JSONObject paraObj) {
		if(returnCode != 0) {
			// Only failures are logged.
			Log.e(this.getClass().getSimpleName(),
					"determineCustomer fail!:" + returnInfo);
		}
	}

	/**
	 * First full summary sync. Data is processed even when returnCode is not 0, as long as
	 * dataArray is not null. The summary timestamp is seeded only once (-1 means unset). An empty
	 * page marks the sync initialized and switches to timestamp paging.
	 */
	@Override
	public void getEmpContactSummaryListResult(int returnCode,
			String returnInfo, JSONArray dataArray, JSONObject paraObj,
			Long returnTimeStamp) {
		if (returnCode != 0) {
			Log.e(this.getClass().getSimpleName(),
					"getEmpContactSummaryListResult fail!:" + returnInfo);
		}
		if(dataArray == null) {
			Log.e(this.getClass().getSimpleName(),
					"getEmpContactSummaryListResult fail!, data is null");
			return;
		}

		try {
			long lastUpdateTime = PreferencesUtil.getTimeStamp(context, "LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP.TimeStamp");
			if(lastUpdateTime == -1) {
				PreferencesUtil.setTimeStamp(context, "LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP.TimeStamp", returnTimeStamp);
			}

			int size = dataArray.length();
			for (int i = 0; i < size; i++) {
				// A record without "id" throws and stops the whole page.
				JSONObject recordObject = dataArray.getJSONObject(i);
				Long contactLogId = recordObject
						.getLong("id");
				SysSummaryItem item = UCDBSummary
						.getSummaryItemById(context,
								contactLogId);
				if (item == null) {
					UCDBSummary.addSummary(context, recordObject);
				} else {
					UCDBSummary.updateSummary(context,
							contactLogId, recordObject);
					// Only updated records send a record-changed event.
					BroadcastUtil.onContactRecordChanged(context, recordObject);
				}
				PreferencesUtil.setLastContactSummaryLogId(context, contactLogId);
			}
			if (PreferencesUtil.isSyncOldChatEventDone(context)) {
				BroadcastUtil.sendContactHistoryChangedEvent(context);
				BroadcastUtil.sendMsgChangedEvent(context);
			}

			if (dataArray.length() != 0) {
				// Each non-empty page requests the next one.
				WebAgent.getInstance().initEmpContactSummaryListByPage();
			} else {
				PreferencesUtil.setContactSummaryInitializedDone(context, true);
				WebAgent.getInstance().getEmpContactSummaryListByTimestampAndPage();
			}
		} catch (final JSONException e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Timestamp paging for summaries. Stale replies are dropped by requestSeq, the same way as in
	 * getEmpContactRecordsResult.
	 */
	@Override
	public void getEmpContactSummaryListTimestampResult(int returnCode,
			String returnInfo, JSONArray dataArray, JSONObject paraObj,
			Long returnTimeStamp) {
		if (returnCode != 0) {
			Log.e(this.getClass().getSimpleName(),
					"getEmpContactSummaryListTimestampResult fail!:" + returnInfo);
		}

		if(dataArray == null) {
			Log.e(this.getClass().getSimpleName(),
					"getEmpContactSummaryListTimestampResult fail!, data is null");
			return;
		}

		try {
			int requestSeq = paraObj.getInt("requestSeq");
			int currentRequestSeq = PreferencesUtil.getInt(context,
					"SYNC_CONTACT_SUMMARY_SEQ", 0);
			if (currentRequestSeq != requestSeq) {
				Log.e(WebConnectionListener.class.getSimpleName(),
						"summary sequence (local:incoming) = ("+currentRequestSeq+":"+requestSeq+") skip!");
				return;
			}

			// -1 stays only on an empty page, where it is not used.
			long lastUpdateTimeThisLoop = -1;
			long startIdThisLoop = -1;

			int size = dataArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject recordObject = dataArray.getJSONObject(i);
				long contactLogId = recordObject
						.getLong("id");

				// The cursor for the next page is the last record's (summaryLastUpdateTime, id)
				// pair. For example, a last record with time 500 and id 42 requests the page after
				// (500, 42).
				lastUpdateTimeThisLoop = recordObject.getLong("summaryLastUpdateTime");
				startIdThisLoop = contactLogId;

				SysSummaryItem item = UCDBSummary
						.getSummaryItemById(context,
								contactLogId);

				if (item == null) {
					UCDBSummary.addSummary(context, recordObject);
				} else {
					UCDBSummary.updateSummary(context,
							contactLogId, recordObject);
					BroadcastUtil.onContactRecordChanged(context, recordObject);
				}
				PreferencesUtil.setLastContactSummaryLogId(context, contactLogId);
			}
			if (PreferencesUtil.isSyncOldChatEventDone(context)) {
				BroadcastUtil.sendContactHistoryChangedEvent(context);
				BroadcastUtil.sendMsgChangedEvent(context);
			}

			if (dataArray.length() != 0) {
				// The next page starts from this page's last record.
				WebAgent.getInstance().getEmpContactSummaryListByTimestampAndPageLocal(lastUpdateTimeThisLoop, startIdThisLoop, requestSeq);
			} else {
				// On the final empty page, the stored timestamp becomes the request's
				// "lastSummaryUpdateTime" when given, else the server return time.
				Long nextTimestamp = returnTimeStamp;
				if (paraObj.has("lastSummaryUpdateTime")) {
					nextTimestamp = paraObj.getLong("lastSummaryUpdateTime");
				}
				PreferencesUtil.setTimeStamp(context, "LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP.TimeStamp", nextTimestamp);
			}
		} catch (final JSONException e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A failed request leaves AI assistance off for the line, and a failed cancel (below) leaves
	 * it on. The UI state always matches what the server kept.
	 */
	@Override
	public void requestAiAssistanceResult(int returnCode, String returnInfo, JSONObject paraObj) {
		try {
			if (returnCode != 0) {
				ToastUtil.show(context, I18NUtil.getString("ai_request_ai_support_failed"), 20);
				// Without "line" the toast still shows but no state changes.
				final int line = paraObj.getInt("line");
				PhoneAgent.getInstance().onAiAssistanceChanged(line, false);
			} else {
				final int line = paraObj.getInt("line");
				PhoneAgent.getInstance().onAiAssistanceChanged(line, true);
				// Only success sends the on event.
				BroadcastUtil.sendAiAssistanceOnEvent(context);
			}
		}catch (final JSONException e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void cancelAiAssistanceResult(int returnCode, String returnInfo, JSONObject paraObj) {
		try {
			if (returnCode != 0) {
				ToastUtil.show(context, I18NUtil.getString("ai_cancel_ai_support_failed"), 20);
				final int line = paraObj.getInt("line");
				// On a failed cancel, AI assistance stays on for the line.
				PhoneAgent.getInstance().onAiAssistanceChanged(line, true);
			} else {
				final int line = paraObj.getInt("line");
				PhoneAgent.getInstance().onAiAssistanceChanged(line, false);
			}
		}catch (final JSONException e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage(), e);
		}
	}

}
