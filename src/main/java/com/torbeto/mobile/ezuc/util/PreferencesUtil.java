/*
 * Keeps the client's settings and session data as key/value pairs in one static editor, with typed
 * getters and setters layered over a few generic helpers (getBoolean, putString and so on) that
 * most methods go through. load() must run first because it creates the editor. The put helpers
 * commit after each write, while some methods write through the editor directly and either batch
 * their commit or leave it to a later one. Values that are costly to parse are cached in static
 * fields, and the matching setters or cleanPreferencesInfo drop those caches. The two clean
 * methods reset server and user state, and several setters derive dependent flags from what they
 * store.
 */
package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteGenderType;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.util.MaskOptions;
import com.torbeto.ezuc.util.VersionCompare;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.manager.DataChangeEventManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.Rectangle;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the Context parameters taken by many methods are never read: every
 * access goes to the shared editor.
 */
public class PreferencesUtil {

	/**
	 * Written under APPTYPE and appended to the generated device id in saveDeviceInformation, so a
	 * new id is a random UUID followed by "_3".
	 */
	public static final int APP_TYPE 					=	3;
	
	//********AGENT***********//
	public static final String EMP_EXTENDED_SYS_PHONE_CONFIG="EMP_EXTENDED_SYS_PHONE_CONFIG";
	/**
	 * Agent keys are mostly written through the editor without a commit of their own and are
	 * removed by cleanPreferencesInfo; a later commit or save() writes them out.
	 */
	public static final String AGENT_AUTO_ANSWERED	    =	"AGENT_AUTO_ANSWERED";
	public static final String AGENT_SCREEN_POP_PATH   	=	"AGENT_SCREEN_POP_PATH";
	public static final String AGENT_AUTO_READY	        =	"AGENT_AUTO_READY";
	public static final String AGENT_AUTO_READY_V2		=	"AGENT_AUTO_READY_V2";
	public static final String AGENT_AUTO_READY_SECONDS	=	"AGENT_AUTO_READY_SECONDS";
	public static final String AGENT_AUTO_LOGIN			= 	"AGENT_AUTO_LOGIN";
	public static final String AGENT_AUTO_LOGOUT		= 	"AGENT_AUTO_LOGOUT";
	/**
	 * setAgentRole writes the two role keys and isPhoneAgent/isChatAgent read them; the stored key
	 * strings differ from the constant names, and stored values are found only under these exact
	 * strings.
	 */
	public static final String AGENT_ROLE_PHONE		    =	"AGENT_VOICE_VOICE";
	public static final String AGENT_ROLE_CHAT			= 	"AGENT_VOICE_CHAT";
	public static final String AGENT_QUEUE_INFO			= 	"AGENT_QUEUE_INFO";
	public static final String AGENT_QUEUE_SELECTED		= 	"AGENT_QUEUE_SELECTED";
	public static final String AGENT_AUX_INFO			= 	"AGENT_AUX_INFO";
	
	/*Application preferences*/
	private static final String APPLICATION_CLOSE_POLICY 		= "application.closePolicy";
	/**
	 * The application.* keys are private and neither clean method removes them, so close and
	 * return policy, database versions and the demo/debug flags survive logout.
	 */
	private static final String APPLICATION_MSG_RETURN_POLICY 	= "application.msgReturnPolicy";
	private static final String APPLICATION_MULTIPLE_INSTANCE 	= "application.multipleInstance";
	private static final String APPLICATION_DEMO_MODE			= "application.demoMode";
	private static final String APPLICATION_DEBUG_MODE			= "application.debugMode";
	private static final String APPLICATION_UC_DATABASE_VERSION	= "application.ucDatabaseVersion";
	private static final String APPLICATION_USER_DATABASE_VERSION	= "application.userDatabaseVersion";
	
	/**
	 * Single shared store behind every accessor; it stays null until load(), so any accessor
	 * called earlier fails with a NullPointerException.
	 */
	private static Editor editor;
	
	/**
	 * Creates and loads a new editor; synchronized with save() so a reload and a commit through
	 * these two methods cannot interleave.
	 */
	public static synchronized void load() {
		editor = new Editor();
		editor.load();
	}
	
	/**
	 * Commits pending writes, including those from the agent setters that only put values without
	 * committing.
	 */
	public static synchronized void save() {
		editor.commit();
	}

	public static final String LAST_VERSION_CODE_SAVED 	= "LAST_VERSION_CODE_SAVED";
	public static final String LAST_VERSION_NOTICE_TIME	= "LAST_VERSION_NOTICE_TIME";
	public static final String LAST_VERSION_NOTICE_NAME = "LAST_VERSION_NOTICE_NAME";
	
	//USER & ENTERPRISE Info
	public static final String TEST_MODE 				= "TEST_MODE";
	
	/**
	 * ENTERPRISENO_MODE holds one of the two MODE_ values; getEnterpriseNoMode returns
	 * MODE_ENT_NO's value when nothing is stored.
	 */
	public static final String ENTERPRISENO_MODE				= "ENTERPRISENO_MODE";
	public static final String MODE_ENT_NO						= "MODE_ENT_NO";
	public static final String MODE_ENT_IP						= "MODE_ENT_IP";

	/**
	 * Read by getUcrmHost/getUcrmPort and isSipInternal to choose between internal and external
	 * endpoints; cleanConnectionData removes both flags.
	 */
	public static final String IN_OFFICE_FLAG					= "IN_OFFICE_FLAG";
	public static final String IN_OFFICE_PBX_FLAG				= "IN_OFFICE_PBX_FLAG";
	
	public static final String ENTERPRISEIP 			= "ENTERPRISEIP";
	
	//UI Size Related KEY
	public static final String IS_MAX_WINDOW 			= "IS_MAX_WINDOW";
	/**
	 * Window, divider and popup layout keys are removed by neither clean method, so layout
	 * survives logout.
	 */
	public static final String WINDOW_BOUNDS 			= "WINDOW_BOUNDS";
	public static final String DIVIDER_LOCATION_BULLETIN 	= "DIVIDER_LOCATION_BULLETIN";
	public static final String DIVIDER_SIZE_BULLETIN 	= "DIVIDER_SIZE_BULLETIN";
	public static final String DIVIDER_LOCATION_HISTORY 	= "DIVIDER_LOCATION_HISTORY";
	public static final String DIVIDER_SIZE_HISTORY 	= "DIVIDER_SIZE_HISTORY";	
	public static final String DIVIDER_LOCATION_ADDRESSBOOK 	= "DIVIDER_LOCATION_ADDRESSBOOK";
	public static final String DIVIDER_SIZE_ADDRESSBOOK	= "DIVIDER_SIZE_ADDRESSBOOK";
	public static final String POPUP_UNFOCUS_LOCATION 	= "POPUP_UNFOCUS_LOCATION";
	public static final String POPUP_INCOMING_LOCATION = "POPUP_INCOMING_LOCATION";
	public static final String POPUP_NOTIFICATION_LOCATION = "POPUP_NOTIFICATION_LOCATION";
	public static final String POPUP_NOTIFICATION_DEFAULT 	= "POPUP_NOTIFICATION_DEFAULT";
	public static final String CHAT_INPUT_AREA_HEIGHT 	= "CHAT_INPUT_AREA_HEIGHT";
	public static final String MANG_PANEL_WIDTH 		= "MANG_PANEL_WIDTH";
	public static final String MANG_PREV_PANEL_WIDTH	 = "MANG_PREV_PANEL_WIDTH";
	
	//ENTERPRISE
	public static final String ENTERPRISENO 			= "ENTERPRISENO";
	/**
	 * TENANT_ID and MEETME_PREFIX are removed by cleanConnectionData, while ENTERPRISENO above is
	 * removed by neither clean method.
	 */
	public static final String TENANT_ID 				= "TENANT_ID";
	public static final String MEETME_PREFIX			= "MEETME_PREFIX";
	public static final String TENANT_PHOTO_TIME 		= "TENANT_PHOTO_TIME";
	
	public static final String GCM_REG_ID               = "registration_id";
	public static final String GCM_APP_VERSIONCODE      = "gcm_app_version_code";
	public static final String TENANT_APP_BACKGROUND_TIMESTAMP = "TENANT_APP_BACKGROUND_TIMESTAMP";

	public static final String COMPANY_NAME =  "COMPANY_NAME";
	public static final String WEB_HOST = "WEB_HOST";
	public static final String UCRM_EXTERNAL_IP = "UCRM_EXTERNAL_IP";
	public static final String UCRM_EXTERNAL_PORT = "UCRM_EXTERNAL_PORT";
	public static final String INTERNET_SECURE_TYPE = "INTERNET_SECURE_TYPE";	
	
	public static final String OUTBOUND_FILTER_ENABLED = "OUTBOUND_FILTER_ENABLED";
	public static final String OUTBOUND_FILTER_RECORDING_INCLUDED = "OUTBOUND_FILTER_RECORDING_INCLUDED";
	
	//USER
	public static final String WEB_LOGIN_ID = "WEB_LOGIN_ID";
	/**
	 * The password and the SIP credentials further down are removed by cleanPreferencesInfo;
	 * cleanLoginPassword and cleanSipPhoneInfo can also remove them on their own.
	 */
	public static final String WEB_LOGIN_PWD = "WEB_LOGIN_PWD";
	public static final String WEB_LOGIN_PWD_RETYPE = "WEB_LOGIN_PWD_RETYPE";
	public static final String USER_GENDER = "USER_GENDER";
	public static final String USER_ID = "USER_ID";
	public static final String USER_JID = "USER_JID";
	public static final String USER_STAFF_ID = "USER_STAFF_ID";
	public static final String USER_ACCOUNT = "USER_ACCOUNT";
	public static final String USER_RESOURCE = "USER_RESOURCE";
	public static final String USER_INFO = "USER_INFO";
	
	public static final String LANGUAGE_SETTING = "LANGUAGE_SETTING";
	public static final String RING_SETTING = "RING_SETTING";
	public static final String RING_SETTING_VOLUME = "RING_SETTING_VOLUME";
	public static final String APP_SETTING_VOLUME = "APP_SETTING_VOLUME";
	
	public static final String TX_GAIN = "TX_GAIN";
	public static final String RX_GAIN = "RX_GAIN";
	
	public static final String NOTICE_SETTING = "NOTICE_SETTING";
	public static final String NOTICE_SETTING_VOLUME = "NOTICE_SETTING_VOLUME";
	public static final String VOICE_SETTING = "VOICE_SETTING";
	public static final String SATISFACTION_SETTING = "SATISFACTION_SETTING";
	
	public static final String AI_AGENT_LIST = "AI_AGENT_LIST";
	public static final String AI_AGENT_SELECTED = "AI_AGENT_SELECTED";
	public static final String AI_ASSIST_AUTO_START = "AI_ASSIST_AUTO_START";
	
	public static final String CUSTOMER_SCHEMA_SETTING = "CUSTOMER_SCHEMA_SETTING";
	public static final String APPLICATION_SETTING = "APPLICATION_SETTING";
	public static final String GENERAL_BOOK_COLLAPSE_INFO = "GENERAL_BOOK_COLLAPSE_INFO";
	public static final String COMPANY_ADDRESSBOOK_EXPAND_INFO = "COMPANY_ADDRESSBOOK_EXPAND_INFO";
	public static final String ORG_ADDRESSBOOK_EXPAND_INFO = "ORG_ADDRESSBOOK_EXPAND_INFO";
	public static final String STATUS_ADDRESSBOOK_EXPAND_INFO = "STATUS_ADDRESSBOOK_EXPAND_INFO";
	public static final String DEVICE_INFO = "DEVICE_INFO";
	public static final String IS_MAKE_CALL_RING_ME = "IS_MAKE_CALL_RING_ME";
	public static final String DEFAULT_OUTBOUND_PREFIX = "DEFAULT_OUTBOUND_PREFIX";

	public static final String ACCESS_KEY = "accessKey";
	public static final String SERVER_VERSION = "serverVersion";
	public static final String MOBILE_SRTP_USED = "mobileSrtpUsed";
	public static final String AUTO_HANGUP_ENABLED = "autoHangupEnabled";
	public static final String AUTO_HANGUP_TIMEOUT_SEC = "autoHangupTimeoutSec";
	
	public static final String API = "api";
	/**
	 * These three flags are derived: setServerVersion writes CLIENT_WAKE_UP_READY and setApi
	 * writes the two room flags. cleanPreferencesInfo leaves them and API in place.
	 */
	public static final String CLIENT_WAKE_UP_READY = "CLIENT_WAKE_UP_READY";
	public static final String GET_ONE_ROOM_NEW_HAS_MEMBERS = "GET_ONE_ROOM_NEW_HAS_MEMBERS";
	public static final String IS_ROOM_UPDATE_API_READY = "IS_ROOM_UPDATE_API_READY";
	public static final String LOGIN_SESSION_ID = "LOGIN_SESSION_ID";
	
	/**
	 * Read by the has/is permission methods further down with per-key defaults: some return true
	 * when unset and others false.
	 */
	public static final String PERMISSION_CALL_TRANSFER_CONFIG = "PERMISSION_CALL_TRANASFER_CONFIG";
	public static final String PERMISSION_CHAT_ACTION = "PERMISSION_CHAT_ACTION";
	public static final String PERMISSION_CHAT_PHOTO_ACTION = "PERMISSION_CHAT_PHOTO_ACTION";
	public static final String PERMISSION_CHAT_VIDEO_ACTION = "PERMISSION_CHAT_VIDEO_ACTION";
	public static final String PERMISSION_CHAT_FILE_ACTION = "PERMISSION_CHAT_FILE_ACTION";
	public static final String PERMISSION_PHOTO_EDIT = "PERMISSION_PHOTO_EDIT";
	public static final String PERMISSION_ADD_TO_INBOUND_BLACKLIST = "PERMISSION_ADD_TO_INBOUND_BLACKLIST";
	public static final String PERMISSION_OUTBOUND_PREFIX_EDIT = "PERMISSION_OUTBOUND_PREFIX_EDIT";
	public static final String PERMISSION_FUZZY_OUTBOUND_NUMBER = "PERMISSION_FUZZY_OUTBOUND_NUMBER";
	public static final String PERMISSION_FAX_ENABLED = "PERMISSION_FAX_ENABLED";
	public static final String PERMISSION_AI_ASSISTANCE_ENABLED = "PERMISSION_AI_ASSISTANCE_ENABLED";
	public static final String PERMISSION_CHECK_RECORDING = "PERMISSION_CHECK_RECORDING";

	/**
	 * Written together by saveLicenceInfo; every licence getter returns false when its key is
	 * unset.
	 */
	public static final String LICENSE_PHONECALL = "LICENSE_VOICE";
	public static final String LICENSE_CONFERENCE = "LICENSE_CONFERENCE";
	public static final String LICENSE_RECORDING = "LICENSE_RECORDING";
	public static final String LICENSE_VIDEOCALL = "LICENSE_VIDEOCALL";
	public static final String LICENSE_OUTBOUND_CALL_BLOCKED = "LICENSE_OUTBOUND_CALL_BLOCKED";

	public static final String FILE_UPLOAD_UPPER_LIMIT = "FILE_UPLOAD_UPPER_LIMIT";
	public static final String TEXT_UPLOAD_UPPER_LIMIT = "TEXT_UPLOAD_UPPER_LIMIT";

	/**
	 * Comma-separated recent extensions maintained by saveLastExten, newest first and at most ten.
	 */
	public static final String LAST_EXTEN_LIST = "LAST_EXTEN_LIST";
	
	//GET SIP
	public static final String SIP_USER_NAME = "SIP_USER_NAME";
	/**
	 * Every SIP value, ports included, is stored as a string by setSipPhoneInfo; the port getters
	 * parse them back to int.
	 */
	public static final String SIP_PWD = "SIP_PWD";
	public static final String SIP_REALM = "SIP_REALM";
	public static final String SIP_REALM_EXTERNAL = "SIP_REALM_EXTERNAL";
	public static final String SIP_PORT = "SIP_PORT";
	public static final String SIP_TLS_PORT = "SIP_TLS_PORT";
	public static final String SIP_EXTERNAL_PORT = "SIP_EXTERNAL_PORT";
	
	/**
	 * SIP_USE_PBX_SITE holds the chosen site id as a string that getSipUsePbxSite parses as a
	 * long; the meetme prefix choice and the AI agent selection both depend on it.
	 */
	public static final String SIP_MY_PBX_SITE_LIST = "SIP_MY_PBX_SITE_LIST";
	public static final String SIP_USE_PBX_SITE = "SIP_USE_PBX_SITE";
	public static final String PJSIP_AUDIO_MIC_GAIN = "PJSIP_AUDIO_MIC_GAIN";
	public static final String PJSIP_AUDIO_PLAY_GAIN = "PJSIP_AUDIO_PLAY_GAIN";
	
	/**
	 * Holds "Y" or "N"; see isRemainLoggedIn.
	 */
	public static final String LOGOUT_FLAG = "LOGOUT_FLAG";
	public static final String MEETME_SHOW_JOIN_INFO = "MEETME_SHOW_JOIN_INFO";

	public static final String DOWNLOADID = "downloadid";
	public static final String DOWNLOADSIZE = "downloadsize";
	
	public static final String APPTYPE = "APPTYPE";
	public static final String DEVICENAME = "DEVICENAME";
	public static final String DEVICEOS = "DEVICEOS";
	/**
	 * DEVICEID is created once by saveDeviceInformation and removed by neither clean method, so it
	 * stays stable across logouts, while LOGIN_DEVICES is removed at logout.
	 */
	public static final String DEVICEID = "DEVICEID";
	public static final String LOGIN_DEVICES = "LOGIN_DEVICES";
	public static final String MACADDRESS = "MACADDRESS";
	public static final String DEVICETYPE = "DEVICETYPE";
	public static final String PRODUCTTYPE = "PRODUCTTYPE";
	public static final String VOCIEMESSAGE_WITHEARPHONE = "VOCIEMESSAGE_WITHEARPHONE";
	public static final String SERVERIPLIST = "SERVERIPLIST_20230414";
	public static final String UCRMCHECKTIME = "UCRMCHECKTIME";
	public static final String LOGOUTREASON = "LOGOUTREASON";
	
	public static final String LOGOUTCLEANFLAG = "LOGOUTCLEANFLAG";
    
    //TIME STAMP
    public static final String KEY_GET_MY_GROUP_LIST_TIMESTAMP = "group.getMyGroupList.20150921.TimeStamp" ;
    /**
     * Sync cursor keys: getTimeStamp returns -1 when a key is unset, and cleanPreferencesInfo
     * writes -1 to each of these keys, so callers see the same -1 for a reset key as for one never
     * written.
     */
    public static final String KEY_GET_MY_CONTACT_LIST_TIMESTAMP = "contact.getMyContactList.TimeStamp"; 
    public static final String KEY_GET_LOCATION_TIMESTAMP = "employee.getLocation.TimeStamp";
    public static final String KEY_GET_DELETED_JID_LIST_TIMESTAMP = "employee.getDeletedJidList.TimeStamp";
    public static final String KEY_GET_EMPLOYEE_LIST_TIMESTAMP = "employee.getEmployeeList.TimeStamp.20200730";
    /**
     * Despite the timestamp-style name this holds a flag: 1 after setAddressBookSyncDone, -1 after
     * setAddressBookSyncUndone or a reset; isAddressBookSyncDone compares with 1.
     */
    public static final String KEY_FIRST_GET_EMPLOYEE_LIST_IMPORT_OK = "KEY_FIRST_GET_EMPLOYEE_LIST_IMPORT_OK.20200730";
    public static final String KEY_GET_PLAYED_CAHT_EVENT_LIST_TIMESTAMP = "chat.getPlayedChatEventList.TimeStamp";
    public static final String KEY_GET_DELETE_CONTACT_LIST_TIMESTAMP = "contact.getDeletedContactList.TimeStamp";
    public static final String KEY_GET_DELETE_GROUP_LIST_TIMESTAMP = "contact.getDeletedGroupList.TimeStamp";
    public static final String KEY_GET_CHAT_MESSAGE_READER_INFO_TIMESTAMP = "contact.getChatMessageReaderInfo.TimeStamp";
    public static final String KEY_GET_RECALL_INFO_TIMESTAMP = "contact.getRecallInfo.TimeStamp";
    public static final String KEY_GET_CHAT_ROOM_INFO_TIMESTAMP = "contact.getChatRoomInfo.TimeStamp";
    public static final String KEY_GET_VOICE_MESSAGE_AND_PERSONAL_LIST_TIMESTAMP = "record.listVoiceMessageAndPersonalReocrd.TimeStamp";
    public static final String KEY_GET_DELETED_VM_AND_PR_LIST_TIMESTAMP = "record.getDeletedVMAndPRList.TimeStamp";
    public static final String KEY_GET_PUBLISH_BULLETIN_LIST_TIMESTAMP = "bulletin.getPublishBulletinList.TimeStamp";
    public static final String KEY_GET_SUPPRESS_BULLETIN_LIST_TIMESTAMP = "bulletin.getSuppressBulletinList.TimeStamp";
    public static final String KEY_GET_BULLETIN_READ_COUNT_LIST_TIMESTAMP = "bulletin.getBulletinReadCountList.TimeStamp";
    public static final String KEY_GET_API_USER_LIST_TIMESTAMP = "apiUser.getApiUserList.TimeStamp";
    public static final String KEY_GET_DELETED_API_USER_LIST_TIMESTAMP = "apiUser.getDeletedApiUserList.TimeStamp";
	public static final String KEY_ADDRESSBOOK_SCOPE_SAVED_TIMESTAMP =   "ADDRESSBOOK_SCOPE_SAVED_TIMESTAMP";
	
	public static final String KEY_GET_CUSTOMER_LIST_TIMESTAMP = "customer.getCustomerList.TimeStamp";
	public static final String KEY_GET_FAX_DOC_TIMESTAMP = "fax.getFaxDocList.TimeStamp";
	public static final String KEY_GET_FAX_DOC_DELETED_TIMESTAMP = "fax.getFaxDocDeletedList.TimeStamp";
	public static final String KEY_GET_FAX_USED_TIMESTAMP = "fax.init.TimeStamp";
	
	
	/**
	 * The whole-company flag also serves as the first-run check in isAddressBookInit, and the two
	 * lists are comma-separated employee ids cached in scopeEmpSet and extraEmpSet.
	 */
	public static final String KEY_ADDRESSBOOK_SCOPE_IS_WHOLE_COMPANY=		"ADDRESSBOOK_SCOPE_IS_WHOLE_COMPANY";
	public static final String KEY_ADDRESSBOOK_SCOPE_SCOPE_EMP_LIST	    =	"ADDRESSBOOK_SCOPE_SCOPE_EMP_LIST";
	public static final String KEY_ADDRESSBOOK_SCOPE_EXTRA_EMP_LIST	    =	"ADDRESSBOOK_SCOPE_EXTRA_EMP_LIST";
    
    /**
     * These toggles are read without a Context; each getter has its own default, e.g. no-popup
     * transfer and hide-screen-capture return true when unset.
     */
    public static final String ENABLE_CONF_AUTOMUTE 	= "ENABLE_CONF_AUTOMUTE";
    public static final String ENABLE_KEYBOARD_TOUCH_SOUND	= "ENABLE_KEYBOARD_TOUCH_SOUND";
    public static final String ENABLE_NO_POPUP_TRANSFER = "ENABLE_NO_POPUP_TRANSFER";
    public static final String ENABLE_HIDE_SCREEN_CAPTURE = "ENABLE_HIDE_SCREEN_CAPTURE";
    public static final String ENABLE_USE_LAST_SCREEN_SHOT_LOC = "ENABLE_USE_LAST_SCREEN_SHOT_LOC";
    
    public static final String LAST_SCREEN_SHOT_LOC 	= "LAST_SCREEN_SHOT_LOC";
    public static final String CONF_MUTE_FIRST_TIME		= "CONF_MUTE_FIRST_TIME";
    public static final String UPGRADE_READ_FLAG       = "UPGRADE_READ_FLAG";
    
    public static final String MULTI_LOGIN_ALERT_FLAG       = "MULTI_LOGIN_ALERT_FLAG";

    public static final String BULLETIN_MENU_SELECTION 	= "BULLETIN_MENU_SELECTION";
    public static final String EMP_ABOOK_MENU_SELECTION 	= "EMP_ABOOK_MENU_SELECTION";
    
    public static final String SYNC_OLD_CHAT_EVENT_DONE 	= "SYNC_OLD_CHAT_EVENT_DONE";
    
    /**
     * SYNC_DATA_FLAG marks a sync in progress; LAST_CHAT_EVENT_ID also decides
     * SYNC_OLD_CHAT_EVENT_DONE the first time that flag is read without having been written.
     */
    public static final String SYNC_DATA_FLAG 	= "SYNC_DATA_FLAG";
    public static final String LAST_CHAT_EVENT_ID 	= "LASTCHATEVENTID";
    public static final String SYNC_DATA_DAYS_COUNT 	= "SYNC_DATA_DAYS_COUNT";
    public static final String SYNC_DATA_CURRENT_TIME 	= "SYNC_DATA_CURRENT_TIME";
    
    public static final String LAST_CONTACT_LOG_ID 	= "LAST_CONTACT_LOG_ID";
    public static final String SYNC_CONTACT_RECORD_SEQ 	= "SYNC_CONTACT_RECORD_SEQ";
    
    public static final String CONTACT_SUMMARY_INITIALIZED	= "CONTACT_SUMMARY_INITIALIZED";
    public static final String LAST_CONTACT_SUMMARY_LOG_ID 	= "LAST_CONTACT_SUMMARY_LOG_ID";
    public static final String LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP = "LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP.TimeStamp";
    public static final String SYNC_CONTACT_SUMMARY_SEQ 	= "SYNC_CONTACT_SUMMARY_SEQ";
    
    public static final String CHAT_LAST_SAVE_DIR = "CHAT_LAST_SAVE_DIR";
    public static final String CHAT_LAST_OPEN_DIR = "CHAT_LAST_OPEN_DIR";
    
    /**
     * Private keys reachable only through their own getter/setter pair below; cleanPreferencesInfo
     * removes all three.
     */
    private static final String CHAT_MSG_RECALL_DEADLINE = "CHAT_MSG_RECALL_DEADLINE";
    private static final String CLIENT_APP_DEPT_MODE = "CLIENT_APP_DEPT_MODE";
    private static final String CONTACT_REPORT_KEY_DISP = "CONTACT_REPORT_KEY_DISP";
    
    public static final String CUSTOMER_SERVICE_CATEGORY = "customer.service.cotegory";
    public static final String CUSTOMER_SERVICE_CATEGORY_TIME_STAMP = "customer.service.cotegory.timestamp";
    
    private static final String FUNCTION_BILLETIN_ENABLED = "FUNCTION_BILLETIN_ENABLED";
    private static final String FUNCTION_LITE_EVENT_LOG_ENABLED = "FUNCTION_LITE_EVENT_LOG_ENABLED";
    
    public static final String VOICEMAIL_CONVERTED= "VOICEMAIL_CONVERTED";
    
    
    /**
     * AUTH_OPTION stores AuthOption.getId(), not the enum name; both clean methods remove it.
     */
    public static final String AUTH_OPTION= "AUTH_OPTION";
    public static final String PASSWORD_EXPIRED_TYPE = "PASSWORD_EXPIRED_TYPE";
    public static final String PASSWORD_EXPIRED_DAYS = "PASSWORD_EXPIRED_DAYS";
    public static final String PASSWORD_EXPIRED_POP_DONE = "PASSWORD_EXPIRED_POP_DONE";

    public static final String API_HTTP_SERVER_PORT = "API_HTTP_SERVER_PORT";
    
    /**
     * The four masking keys are written together by setNumMaskOption; a missing prefix is what
     * makes getNumMaskOption return null.
     */
    public static final String NUM_MASK_PREFER_PREFIX = "NUM_MASK_PREFER_PREFIX";
    
    public static final String NUM_MASK_PREFER_SUFFIX = "NUM_MASK_PREFER_SUFFIX";
    
    public static final String NUM_MASK_MIN_MASKED_RATIO = "NUM_MASK_MIN_MASKED_RATIO";
    
    public static final String NUM_MASK_CHAR = "NUM_MASK_CHAR";
    
    /**
     * Stored by name() and read back with valueOf, so renaming a constant makes getClosePolicy
     * return null for a value saved under the old name.
     */
    public static enum ClosePolicy {
		minimize, close;
	}

    /**
     * Same name-based storage as ClosePolicy, read back by getReturnPolicy.
     */
    public static enum ReturnPolicy {
    	returnOnly, ctrlReturn;
	}

    /**
     * Lazily parsed copy of USER_INFO; getUserInfo fills it, and setUserInfo and
     * cleanPreferencesInfo reset it to null.
     */
    private static LiteContact cacheUserInfo = null;
    /**
     * Cached result of getTargetMeetmePrefix; setMeetmePrefixOld and setSipUsePbxSite clear it
     * because each changes one of its inputs.
     */
    private static String mMeetmePrefix = null;
	/**
	 * Parsed form of AGENT_QUEUE_SELECTED; writes to it happen under LOCK, while
	 * getAgentQueueSelectedSet reads it first without the lock.
	 */
	private static Set<Long> CACHE_SELECTED_SKILL_DATA=null;
	/**
	 * Monitor for CACHE_SELECTED_SKILL_DATA and for the AGENT_QUEUE_SELECTED write in
	 * setAgentQueueSelectedInfo.
	 */
	private static Object LOCK = new Object();

	/**
	 * Removes the server-connection keys (tenant, meetme prefix, host, office flags, external
	 * endpoint, security type, push registration, auth option) and commits once at the end. User,
	 * SIP and layout data are untouched here, and the cached prefix in mMeetmePrefix is not reset.
	 */
	public static void cleanConnectionData(Context	context) {
		editor.remove(TENANT_ID		);
		editor.remove(MEETME_PREFIX		);
		editor.remove(TENANT_APP_BACKGROUND_TIMESTAMP);
		editor.remove(WEB_HOST);
		editor.remove(IN_OFFICE_FLAG);
		editor.remove(IN_OFFICE_PBX_FLAG);
		editor.remove(UCRM_EXTERNAL_IP);
		editor.remove(UCRM_EXTERNAL_PORT);
		editor.remove(INTERNET_SECURE_TYPE);
		
		editor.remove(GCM_REG_ID);
		editor.remove(GCM_APP_VERSIONCODE);
		editor.remove(AUTH_OPTION);
		editor.commit();
	}
	
	/**
	 * Logout reset of user-level state: removes identity, settings, permissions, licences, SIP
	 * credentials, sync markers and agent data, drops the in-memory caches for user info,
	 * address-book scopes and selected skills, and writes -1 to every sync cursor instead of
	 * removing it. One commit at the end covers everything. Enterprise number, layout keys,
	 * DEVICEID, LOGOUT_FLAG and the application.* keys are kept, and mMeetmePrefix and cacheConfig
	 * are not reset.
	 */
	public static void cleanPreferencesInfo(Context	context) {
		// Drop the cached user so the next getUserInfo reads USER_INFO again, which will then be
		// absent and yield null.
		cacheUserInfo = null;
		editor.remove(COMPANY_NAME);
		
		
		editor.remove(TENANT_PHOTO_TIME); 
		editor.remove(SERVER_VERSION);
		editor.remove(WEB_LOGIN_ID);
		editor.remove(WEB_LOGIN_PWD);
		editor.remove(WEB_LOGIN_PWD_RETYPE);
		editor.remove(USER_GENDER);
		editor.remove(USER_ID);
		editor.remove(USER_JID);
		editor.remove(USER_ACCOUNT);
		editor.remove(USER_STAFF_ID);
		editor.remove(USER_RESOURCE);
		editor.remove(USER_INFO);
		editor.remove(LANGUAGE_SETTING);
		editor.remove(RING_SETTING);
		
		editor.remove(RING_SETTING_VOLUME);
		editor.remove(APP_SETTING_VOLUME);
		
		editor.remove(VOICE_SETTING);
		editor.remove(TX_GAIN);
		editor.remove(RX_GAIN);
		
		editor.remove(NOTICE_SETTING);
		editor.remove(NOTICE_SETTING_VOLUME);
		editor.remove(SATISFACTION_SETTING);
		
		editor.remove(AI_AGENT_LIST);
		editor.remove(AI_AGENT_SELECTED);
		editor.remove(AI_ASSIST_AUTO_START);
		editor.remove(APPLICATION_SETTING);
		editor.remove(CUSTOMER_SCHEMA_SETTING);
		editor.remove(ACCESS_KEY);
		editor.remove(DEVICE_INFO);
		editor.remove(MEETME_SHOW_JOIN_INFO);
		editor.remove(GENERAL_BOOK_COLLAPSE_INFO);
		editor.remove(COMPANY_ADDRESSBOOK_EXPAND_INFO);
		editor.remove(ORG_ADDRESSBOOK_EXPAND_INFO);
		editor.remove(STATUS_ADDRESSBOOK_EXPAND_INFO);

		editor.remove(IS_MAKE_CALL_RING_ME);
		editor.remove(GCM_REG_ID);
		editor.remove(GCM_APP_VERSIONCODE);
		editor.remove(DEFAULT_OUTBOUND_PREFIX);
		
		editor.remove(PERMISSION_CALL_TRANSFER_CONFIG);
		editor.remove(PERMISSION_CHAT_ACTION);
		editor.remove(PERMISSION_CHAT_PHOTO_ACTION);
		editor.remove(PERMISSION_CHAT_VIDEO_ACTION);
		editor.remove(PERMISSION_CHAT_FILE_ACTION);
		editor.remove(PERMISSION_PHOTO_EDIT);
		editor.remove(PERMISSION_ADD_TO_INBOUND_BLACKLIST);
		editor.remove(PERMISSION_OUTBOUND_PREFIX_EDIT);
		editor.remove(PERMISSION_FUZZY_OUTBOUND_NUMBER);
		editor.remove(PERMISSION_FAX_ENABLED);
		editor.remove(PERMISSION_AI_ASSISTANCE_ENABLED);
		editor.remove(PERMISSION_CHECK_RECORDING);
		
		editor.remove(LICENSE_PHONECALL);
		editor.remove(LICENSE_CONFERENCE);
		editor.remove(LICENSE_RECORDING);
		editor.remove(LICENSE_VIDEOCALL);
		editor.remove(LICENSE_OUTBOUND_CALL_BLOCKED);
		
		editor.remove(LOGIN_SESSION_ID);
		editor.remove(SIP_USER_NAME);
		editor.remove(SIP_PWD);
		editor.remove(SIP_REALM);
		editor.remove(SIP_REALM_EXTERNAL);
		editor.remove(SIP_PORT);
		editor.remove(SIP_TLS_PORT);
		editor.remove(SIP_EXTERNAL_PORT);
		editor.remove(SIP_MY_PBX_SITE_LIST);
		editor.remove(SIP_USE_PBX_SITE);
		editor.remove(LOGIN_DEVICES);
		editor.remove(VOCIEMESSAGE_WITHEARPHONE);
		editor.remove(UCRMCHECKTIME);
		editor.remove(LOGOUTREASON);
		editor.remove(LAST_VERSION_NOTICE_TIME);
		editor.remove(LAST_VERSION_CODE_SAVED);
		editor.remove(LAST_VERSION_NOTICE_NAME);
		
		editor.remove(ENABLE_CONF_AUTOMUTE);
		editor.remove(ENABLE_KEYBOARD_TOUCH_SOUND);
		editor.remove(ENABLE_NO_POPUP_TRANSFER);
		editor.remove(CONF_MUTE_FIRST_TIME);
		editor.remove(MULTI_LOGIN_ALERT_FLAG);
		editor.remove(UPGRADE_READ_FLAG);
		editor.remove(ENABLE_HIDE_SCREEN_CAPTURE);
		editor.remove(ENABLE_USE_LAST_SCREEN_SHOT_LOC);
		editor.remove(LAST_SCREEN_SHOT_LOC);
		
		editor.remove(BULLETIN_MENU_SELECTION);
		editor.remove(EMP_ABOOK_MENU_SELECTION);
		
		editor.remove(SYNC_OLD_CHAT_EVENT_DONE);
		editor.remove(SYNC_DATA_FLAG);
		editor.remove(LAST_CHAT_EVENT_ID);
		
		editor.remove(LAST_CONTACT_LOG_ID);
		editor.remove(SYNC_CONTACT_RECORD_SEQ);
		editor.remove(CONTACT_SUMMARY_INITIALIZED);
		
		editor.remove(LAST_CONTACT_SUMMARY_LOG_ID);
		editor.remove(LAST_CONTACT_SUMMARY_UPDATE_TIMESTAMP);
		editor.remove(SYNC_CONTACT_SUMMARY_SEQ);
		
		editor.remove(SYNC_DATA_DAYS_COUNT);
		editor.remove(SYNC_DATA_CURRENT_TIME);
		
		editor.remove(CHAT_LAST_SAVE_DIR);
		editor.remove(CHAT_LAST_OPEN_DIR);
		editor.remove(CHAT_MSG_RECALL_DEADLINE);
		editor.remove(CLIENT_APP_DEPT_MODE);
		editor.remove(CONTACT_REPORT_KEY_DISP);
		
		editor.remove(KEY_ADDRESSBOOK_SCOPE_IS_WHOLE_COMPANY);
		editor.remove(KEY_ADDRESSBOOK_SCOPE_SCOPE_EMP_LIST);
		editor.remove(KEY_ADDRESSBOOK_SCOPE_EXTRA_EMP_LIST);
		// Reset the parsed scope sets too; otherwise the getters would keep returning the previous
		// user's ids after the keys are gone.
		scopeEmpSet = null;
		extraEmpSet = null;
		
		editor.remove(FUNCTION_BILLETIN_ENABLED);
		editor.remove(FUNCTION_LITE_EVENT_LOG_ENABLED);
		editor.remove(NUM_MASK_PREFER_PREFIX);
		editor.remove(NUM_MASK_PREFER_SUFFIX);
		editor.remove(NUM_MASK_MIN_MASKED_RATIO);
		editor.remove(NUM_MASK_CHAR);	
		editor.remove(AGENT_ROLE_PHONE);
		editor.remove(AGENT_ROLE_CHAT);
		editor.remove(AGENT_QUEUE_INFO);
		editor.remove(AGENT_QUEUE_SELECTED);
		// Cleared under LOCK, the same monitor that guards rebuilding this cache in
		// getAgentQueueSelectedSet.
		synchronized(LOCK){
			if( CACHE_SELECTED_SKILL_DATA!=null)
			CACHE_SELECTED_SKILL_DATA=null;
		}
		editor.remove(EMP_EXTENDED_SYS_PHONE_CONFIG);
		editor.remove(AGENT_AUX_INFO);
		editor.remove(AGENT_AUTO_LOGIN);
		editor.remove(AGENT_AUTO_LOGOUT);
		editor.remove(AGENT_AUTO_ANSWERED);
		editor.remove(AGENT_AUTO_READY);
		editor.remove(AGENT_AUTO_READY_V2);
		editor.remove(AGENT_AUTO_READY_SECONDS);
		editor.remove(AGENT_SCREEN_POP_PATH);
		editor.remove(AUTH_OPTION);
		
		editor.remove(PASSWORD_EXPIRED_TYPE);
		editor.remove(PASSWORD_EXPIRED_DAYS);
		editor.remove(PASSWORD_EXPIRED_POP_DONE);
		editor.remove(OUTBOUND_FILTER_ENABLED);
		editor.remove(OUTBOUND_FILTER_RECORDING_INCLUDED);
		
		editor.remove(MOBILE_SRTP_USED);
		editor.remove(AUTO_HANGUP_ENABLED);
		editor.remove(AUTO_HANGUP_TIMEOUT_SEC);

		editor.remove(FILE_UPLOAD_UPPER_LIMIT);
		editor.remove(TEXT_UPLOAD_UPPER_LIMIT);
		 editor.remove(LAST_EXTEN_LIST);
		// Cursors are set to -1 rather than removed; getTimeStamp reads both cases as -1, and
		// isAddressBookSyncDone becomes false.
		editor.putLong(KEY_FIRST_GET_EMPLOYEE_LIST_IMPORT_OK, -1L);
		editor.putLong(KEY_GET_EMPLOYEE_LIST_TIMESTAMP, -1L);
		editor.putLong(KEY_GET_DELETED_JID_LIST_TIMESTAMP, -1L);
		editor.putLong(KEY_GET_LOCATION_TIMESTAMP, -1L);
		editor.putLong(KEY_GET_MY_CONTACT_LIST_TIMESTAMP, -1L);
		editor.putLong(KEY_GET_MY_GROUP_LIST_TIMESTAMP, -1L);
		editor.putLong(KEY_GET_PLAYED_CAHT_EVENT_LIST_TIMESTAMP, -1L);
		editor.putLong(KEY_GET_DELETE_CONTACT_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_DELETE_GROUP_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_CHAT_MESSAGE_READER_INFO_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_CHAT_ROOM_INFO_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_VOICE_MESSAGE_AND_PERSONAL_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_DELETED_VM_AND_PR_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_PUBLISH_BULLETIN_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_SUPPRESS_BULLETIN_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_BULLETIN_READ_COUNT_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_API_USER_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_DELETED_API_USER_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_ADDRESSBOOK_SCOPE_SAVED_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_CUSTOMER_LIST_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_FAX_DOC_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_FAX_DOC_DELETED_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_FAX_USED_TIMESTAMP,-1L);
		editor.putLong(KEY_GET_RECALL_INFO_TIMESTAMP,-1L);

		// Single commit for every removal and put above.
		editor.commit();
	}
	public static boolean isContactSummaryInitializedDone(Context context) {
		return getBoolean(context, CONTACT_SUMMARY_INITIALIZED, false);
	}
	public static void setContactSummaryInitializedDone(Context context,boolean initialized){
		putBoolean(context, CONTACT_SUMMARY_INITIALIZED, initialized);
	}
	/**
	 * IN_OFFICE_FLAG decides the UCRM endpoint, and together with IN_OFFICE_PBX_FLAG it decides
	 * the SIP endpoint in isSipInternal.
	 */
	public static void setInOfficeFlag(Context context,boolean isInOffice){
		putBoolean(context, IN_OFFICE_FLAG, isInOffice);
	}
	
	public static boolean isInOffice(Context context){
		return getBoolean(context, IN_OFFICE_FLAG, false);
	}
	public static void setInOfficePbxFlag(Context context,boolean isInOffice){
		putBoolean(context, IN_OFFICE_PBX_FLAG, isInOffice);
	}
	public static boolean isInOfficePbx(Context context){
		return getBoolean(context, IN_OFFICE_PBX_FLAG, false);
	}
	
	/**
	 * Parsed caches for the two address-book id lists; null means parse again on the next read.
	 */
	private static Set<Long> scopeEmpSet = null;
	private static Set<Long> extraEmpSet = null;
	
	//Kerberos
	public static final String  GSS_OID = "GSS_OID";
	/**
	 * getLoginToken needs a non-blank GSS_SPN to produce a token; GSS_OID falls back to a built-in
	 * mechanism OID string when unset.
	 */
	public static final String  GSS_SPN = "GSS_SPN";
	
	/**
	 * Returns true when unset, so a user with no stored scope is treated as seeing the whole
	 * company.
	 */
	public static boolean  isAddressBookScopeWholeCompany(Context context){
		return getBoolean(context, KEY_ADDRESSBOOK_SCOPE_IS_WHOLE_COMPANY, true);
	}
	
	public static void setAddressBookScopeWholeCompany(Context context, boolean isWholeCompany){
		putBoolean(context, KEY_ADDRESSBOOK_SCOPE_IS_WHOLE_COMPANY, isWholeCompany);
		
	}
	
	/**
	 * Parses the comma-separated id list once and caches it until setAddressBookScopeEmpList or
	 * cleanPreferencesInfo clears the cache. Tokens are trimmed, and a token that is not a number is logged and
	 * skipped, so " 12, x,7" gives {12, 7}. A missing or blank value gives an empty set. Callers
	 * receive the cached set itself, so changes they make show up in later calls.
	 */
	public static Set<Long>  getAddressBookScopeEmpList(Context context){
		if( scopeEmpSet == null){
			String scopeEmpList = getString(context, KEY_ADDRESSBOOK_SCOPE_SCOPE_EMP_LIST, "");
			Set<Long> empSet = new HashSet<Long>();
			if ( TextUtils.isNotBlank( scopeEmpList )){
				String[] empIdAry = scopeEmpList.split(",");
				for( int i=0 ;  empIdAry!=null && (i< empIdAry.length); i++)
				{
					try{
						empSet.add(Long.parseLong(empIdAry[i].trim()));
					}catch(Throwable t){
						t.printStackTrace();
					}
					
				}
			}
			scopeEmpSet= empSet;
		}
		return scopeEmpSet;
	}
	
	/**
	 * Joins ids with commas in the set's iteration order, e.g. {7, 12} may store "7,12" or "12,7";
	 * a null or empty set stores "", which reads back as an empty set. Clearing the cache makes
	 * the next get parse the new string.
	 */
	public static void  setAddressBookScopeEmpList( Context context , Set<Long> empSet){
		StringBuffer b = new StringBuffer();
		if( empSet != null ){
			Long[] xx = empSet.toArray( new Long[ empSet.size() ]);
			for( int i =0 ; (xx!= null) && (i<xx.length); i++){
				if( i!=0) b.append(",");
				b.append(xx[i]);
			}
		}
		putString(context, KEY_ADDRESSBOOK_SCOPE_SCOPE_EMP_LIST, b.toString() );
		scopeEmpSet = null; //force re-parse
	}
	
	/**
	 * True only while the whole-company key has never been stored or was removed by
	 * cleanPreferencesInfo, so it checks presence, not the stored value.
	 */
	public static boolean isAddressBookInit(){
		return !editor.contains(KEY_ADDRESSBOOK_SCOPE_IS_WHOLE_COMPANY);
	}
	
	/**
	 * Goes through the cached set, so the list string is parsed at most once between writes; a
	 * null empId is simply not found.
	 */
	public static boolean isAddressBookScopeEmp(Context context, Long empId){
		Set<Long> empSet =getAddressBookScopeEmpList(context);
		return empSet.contains(empId);
	}
	
	/**
	 * Same parsing and caching as the scope list: trimmed comma-separated ids, bad tokens printed
	 * and skipped, blank giving an empty set, and the cached set itself returned.
	 */
	public static Set<Long>  getAddressBookExtraEmpList(Context context){
		if( extraEmpSet == null){
			String extraEmpList = getString(context, KEY_ADDRESSBOOK_SCOPE_EXTRA_EMP_LIST, "");
			Set<Long> empSet = new HashSet<Long>();
			if ( TextUtils.isNotBlank( extraEmpList )){
				String[] empIdAry = extraEmpList.split(",");
				for( int i=0 ;  empIdAry!=null && (i< empIdAry.length); i++)
				{
					try{
						empSet.add(Long.parseLong(empIdAry[i].trim()));
					}catch(Throwable t){
						t.printStackTrace();
					}
					
				}
			}
			extraEmpSet= empSet;
		}
		return extraEmpSet;
	}
	
	/**
	 * Mirror of setAddressBookScopeEmpList for the extra list; clearing extraEmpSet forces the
	 * next read to parse the new string.
	 */
	public static void  setAddressBookExtraEmpList( Context context , Set<Long> empSet){
		StringBuffer b = new StringBuffer();
		if( empSet != null ){
			Long[] xx = empSet.toArray( new Long[ empSet.size() ]);
			for( int i =0 ; (xx!= null) && (i<xx.length); i++){
				if( i!=0) b.append(",");
				b.append(xx[i]);
			}
		}
		putString(context, KEY_ADDRESSBOOK_SCOPE_EXTRA_EMP_LIST, b.toString() );
		extraEmpSet = null; //force re-parse
	}
	
	public static boolean isAddressBookExtraEmp(Context context, Long empId){
		Set<Long> empSet =getAddressBookExtraEmpList(context);
		return empSet.contains(empId);
	}
	/**
	 * The settings setters below store the raw string; a null value removes the key through
	 * putString. This one and some others also log the full payload first.
	 */
	public static void saveVoiceSetting(Context context, String data){
		Log.i(PreferencesUtil.class.getSimpleName(), "SET VOICE_SETTING ...."+data);
		putString(context, VOICE_SETTING, data);
	}
	
	public static String getVoiceSetting(Context context){
		return getString(context, VOICE_SETTING, null);
	}

	public static void saveApplicationSetting(Context context, String data){
		Log.i(PreferencesUtil.class.getSimpleName(), "SET APPLICATION_SETTING ...."+data);
		putString(context, APPLICATION_SETTING, data);
	}
	
	public static String getApplicationSetting(Context context){
		return getString(context, APPLICATION_SETTING, null);
	}
	
	public static void saveCustomerSchemaSetting(Context context, String data){
		putString(context, CUSTOMER_SCHEMA_SETTING, data);
	}
	
	public static String getCustomerSchemaSetting(Context context){
		return getString(context, CUSTOMER_SCHEMA_SETTING, null);
	}
	
	public static void saveSatisfactionSetting(Context context, String data){
		Log.i(PreferencesUtil.class.getSimpleName(), "SET SATISFACTION_SETTING ...."+data);
		putString(context, SATISFACTION_SETTING, data);
	}
	
	public static String getSatisfactionSetting(Context context){
		return getString(context, SATISFACTION_SETTING, null);
	}
	
	/**
	 * Stores the agent list and then prunes the saved selection: a blank list clears it, and
	 * otherwise it survives only if some entry has both the same siteId and the same id.
	 * Synchronized with setAiAgentSelected so the list and the selection are checked against each
	 * other one call at a time.
	 */
	public static synchronized void saveAiAgentList(Context context, String data){
		Log.i(PreferencesUtil.class.getSimpleName(), "SET AI_AGENT_SETTING ...."+data);
		putString(context, AI_AGENT_LIST, data);
		
		// putString with null removes the selection key.
		if(StringUtils.isBlank(data)){
			putString(context, AI_AGENT_SELECTED, null);
			return;
		}
		
		// Example: a selection {"siteId":1,"id":5} is kept against
		// [{"siteId":1,"id":5},{"siteId":2,"id":6}] but removed against [{"siteId":2,"id":5}],
		// where only the id matches.
		try {
			JSONArray jsonArray = new JSONArray(data);
			boolean keep = false;
			//檢查設定
			String agentSelect = getString(context, AI_AGENT_SELECTED, null);
			if(StringUtils.isNotBlank(agentSelect)){
				JSONObject selectedAgent = new JSONObject(agentSelect);
				long siteIdSaved = selectedAgent.getLong("siteId");
				long aiAgentIdSaved = selectedAgent.getLong("id");
				for(int i =0 ; i < jsonArray.length() ; i++){
					JSONObject agent = jsonArray.getJSONObject(i);
					long siteId = agent.getLong("siteId");
					long aiAgentId = agent.getLong("id");
					if(siteId == siteIdSaved && aiAgentId == aiAgentIdSaved){
						keep = true;
						break;
					}
				}
				
			}
			
			if(!keep){
				putString(context, AI_AGENT_SELECTED, null);
			}
		}
		catch (JSONException e) {
			// A malformed list, a malformed selection or an entry missing siteId or id lands here
			// and leaves the selection as it was, while the new list has already been stored.
			Log.e(PreferencesUtil.class.getSimpleName(), "ERROR: "+e.getMessage(), e);
		}
	}
	
	public static boolean isAiAssistAutoStart(Context context){
		return getBoolean(context, AI_ASSIST_AUTO_START, false);
	}
	
	public static void setAiAssistAutoStart(Context context, boolean autoStart){
		putBoolean(context, AI_ASSIST_AUTO_START, autoStart);
	}
	
	public static String getAiAgentList(Context context){
		return getString(context, AI_AGENT_LIST, null);
	}
	
	public static String getAiAgentSelected(Context context){
		return getString(context, AI_AGENT_SELECTED, null);
	}
	
	/**
	 * Saves the selection only when an entry in the stored list has the same id; unlike
	 * saveAiAgentList the siteId is not compared. With no stored list nothing is saved, and parse
	 * errors are logged and swallowed.
	 */
	public static synchronized void setAiAgentSelected(Context context, String data){
		try {
			String dataList = getAiAgentList(context);
			if(StringUtils.isBlank(dataList)){
				return;
			}
			
			JSONArray jsonArray = new JSONArray(dataList);
			JSONObject selectedAgent = new JSONObject(data);
			for(int i =0 ; i < jsonArray.length() ; i++){
				JSONObject agent = jsonArray.getJSONObject(i);
				long savedId = agent.getLong("id");
				if(savedId == selectedAgent.getLong("id")){
					putString(context, AI_AGENT_SELECTED, data);
				}
			
			}
		}
		catch (Throwable t) {
			Log.e(PreferencesUtil.class.getSimpleName(), "ERROR:"+t.getMessage(), t);
		}
	}
	
	/**
	 * Reads dndFlag from the stored voice-setting JSON; no setting, no dndFlag field or unparsable
	 * JSON all give false.
	 */
	public static boolean isDndOn(Context context){
		String voiceConfig = getVoiceSetting(context);
		if(voiceConfig != null){
			try {
				JSONObject obj = new JSONObject(voiceConfig);
				if(obj.has("dndFlag")){
					return obj.getBoolean("dndFlag");
				}
			} catch (JSONException e) {
				Log.e(PreferencesUtil.class.getSimpleName(), " UPDATE_VOICECONFIG_EVENT :", e);
			}
		}
		return false;
	}
	
	/**
	 * Resets only the three bulletin cursors, so getTimeStamp returns -1 for them while the other
	 * cursors keep their values; commits once for all three.
	 */
	public static void cleanBulletinTimestamp(){
		editor.putLong( KEY_GET_PUBLISH_BULLETIN_LIST_TIMESTAMP, -1L );
		editor.putLong( KEY_GET_SUPPRESS_BULLETIN_LIST_TIMESTAMP, -1L );
		editor.putLong( KEY_GET_BULLETIN_READ_COUNT_LIST_TIMESTAMP, -1L );
		editor.commit();
	}
	
	/*
	 * EMPLOYEE ADDRESSBOOK
	 */
	public static boolean isAddressBookSyncDone(Context context) {
		// Only the exact value 1 written by setAddressBookSyncDone counts; -1 or an unset key both
		// mean not done.
		return getTimeStamp(context, KEY_FIRST_GET_EMPLOYEE_LIST_IMPORT_OK).longValue()== 1;
	}

	public static void setAddressBookSyncDone(Context context) {
	    setTimeStamp(context, KEY_FIRST_GET_EMPLOYEE_LIST_IMPORT_OK, 1L);   
	}
	
	public static void setAddressBookSyncUndone(Context context) {
	    setTimeStamp(context, KEY_FIRST_GET_EMPLOYEE_LIST_IMPORT_OK, -1L);   
	}
	
	public static void setBulletinMenuSelection(Context context, int selection) {
		putInt(context, BULLETIN_MENU_SELECTION, selection);
	}

	public static int getBulletinMenuSelection(Context context) {
		return getInt(context, BULLETIN_MENU_SELECTION, 0);
	}
	
	public static void setEmpBookMenuSelection(Context context, int selection) {
		putInt(context, EMP_ABOOK_MENU_SELECTION, selection);
	}

	/**
	 * Returns 1 when unset, unlike the bulletin selection above, which returns 0.
	 */
	public static int getEmpBookMenuSelection(Context context) {
		return getInt(context, EMP_ABOOK_MENU_SELECTION, 1);
	}
	
	public static void setBulletinApiEnabled(Context context, boolean enable) {
		putBoolean(context, FUNCTION_BILLETIN_ENABLED, enable);
	}

	public static boolean isBulletinApiEnabled(Context context) {
		return getBoolean(context, FUNCTION_BILLETIN_ENABLED, false);
	}
	
	public static void setLiteEventLogEnabled(Context context, boolean enable) {
		putBoolean(context, FUNCTION_LITE_EVENT_LOG_ENABLED, enable);
	}

	public static boolean isLiteEventLogEnabled(Context context) {
		return getBoolean(context, FUNCTION_LITE_EVENT_LOG_ENABLED, false);
	}
	
	public static void setMsgRecallDeadline(Context context, int recordPeriod) {
		putInt(context, CHAT_MSG_RECALL_DEADLINE, recordPeriod);
	}

	/**
	 * Returns 600 when nothing is stored.
	 */
	public static int getMsgRecallDeadline(Context context) {
		return getInt(context, CHAT_MSG_RECALL_DEADLINE, 600);
	}
	
	public static void setClientAppDeptMode(Context context,  int clientAppDeptMode) {
		putInt(context, CLIENT_APP_DEPT_MODE, clientAppDeptMode);
	}

	public static int getClientAppDeptMode(Context context) {
		return getInt(context, CLIENT_APP_DEPT_MODE, 0);
	}
	
	public static void setContactReportKeyDisp(Context context,  boolean contactReportKeyDisp) {
		putBoolean(context, CONTACT_REPORT_KEY_DISP, contactReportKeyDisp);
	}

	public static boolean isContactReportKeyDisp(Context context) {
		return getBoolean(context, CONTACT_REPORT_KEY_DISP, false);
	}
	
	/*
	 * VOICE MESSAGE
	 */
	public static void setVoiceMessageWithEarPhone(Context context, boolean withEarphone) {
		putBoolean(context,  VOCIEMESSAGE_WITHEARPHONE, withEarphone);
	}

	public static boolean getVoiceMessageWithEarPhone(Context context) {
		return getBoolean(context,  VOCIEMESSAGE_WITHEARPHONE, false);
	}
	
	public static void setTenantId(Context context, long tenantId) {
		putLong(context,  TENANT_ID, tenantId);
	}

	/**
	 * Returns 0 when no tenant is stored, including after cleanConnectionData.
	 */
	public static Long getTenantId(Context context) {
		return getLong( context, TENANT_ID, 0L);
	}
	
	public static void setAccessKey(Context context, String accessKey) {
		putString(context,  ACCESS_KEY, accessKey);
	}

	public static String getAccessKey(Context context) {
		return getString( context, ACCESS_KEY, "");
	}

	
	public static void setUCRMCheckTime(Context context, long time) {
		putLong(context,  UCRMCHECKTIME, time);
	}

	public static Long getUCRMCheckTime(Context context) {
		return getLong( context, UCRMCHECKTIME, 0L);
	}
	
	public static void setTenantPhotoTime(Context context, long ptime) {
		putLong(context, TENANT_PHOTO_TIME, ptime);
	}

	public static Long getTenantPhotoTime(Context context) {
		return getLong( context, TENANT_PHOTO_TIME, 0L);
	}
	
	public static void setTenantAppBackgroundTime(Context context, long ptime) {
		putLong(context, TENANT_APP_BACKGROUND_TIMESTAMP, ptime);
	}

	/**
	 * Returns -1 when unset, including after cleanConnectionData removes the key.
	 */
	public static Long getTenantAppBackgroundTime(Context context) {
		return getLong( context, TENANT_APP_BACKGROUND_TIMESTAMP, -1L);
	}
	
	public static void setGcmRegId(Context context, String regId) {
		putString(context, GCM_REG_ID, regId);
	}

	public static String getGcmRegId(Context context) {
		return getString( context, GCM_REG_ID, "");
	}
	
	public static boolean isMaxWindows( Context context ){
		return getBoolean(context, IS_MAX_WINDOW, false );
	}
	
	public static void setMaxWindows( Context mCtx , boolean b ){
		putBoolean(mCtx, IS_MAX_WINDOW, b);
	}
	
	public static String getWindowBounds(Context context){
		return 	getString(context, WINDOW_BOUNDS, null);
	}
	
	public static void setWindowBounds(Context mCtx , String pos ){
		putString(mCtx, WINDOW_BOUNDS, pos);
	}

	
	public static int getChatInputAreaHeight(Context context){
		return 	getInt(context, CHAT_INPUT_AREA_HEIGHT, -1);
		
	}
	
	public static void setChatInputAreaHeight(Context mCtx , int height ){
		putInt(mCtx, CHAT_INPUT_AREA_HEIGHT, height);
	}
	
	public static int getMangPanelWidth(Context context){
		return 	getInt(context, MANG_PANEL_WIDTH, -1);
		
	}
	
	public static void setMangPanelWidth(Context mCtx , int width ){
		putInt(mCtx, MANG_PANEL_WIDTH, width);
	}
	
	public static int getMangPrevPanelWidth(Context context){
		return 	getInt(context, MANG_PREV_PANEL_WIDTH, -1);
		
	}
	
	public static void setMangPrevPanelWidth(Context mCtx , int width ){
		putInt(mCtx, MANG_PREV_PANEL_WIDTH, width);
	}
	
	/**
	 * Popup locations are stored as free strings; "-1,-1" is returned when none has been saved.
	 */
	public static String getPopupUnfocus( Context context ){
		return getString(context, POPUP_UNFOCUS_LOCATION , "-1,-1" );
	}
	
	public static void setPopupUnfocus( Context mCtx , String  location  ){
		putString(mCtx, POPUP_UNFOCUS_LOCATION, location);
	}
	
	public static String getPopupNotification( Context context ){
		return getString(context, POPUP_NOTIFICATION_LOCATION , "-1,-1" );
	}
	
	public static void setPopupNotification( Context mCtx , String location  ){
		putString(mCtx, POPUP_NOTIFICATION_LOCATION, location);
	}
	
	public static boolean isDefaultPopupNotification( Context context ){
		return getBoolean(context, POPUP_NOTIFICATION_DEFAULT , true );
	}
	
	public static void setDefaultPopupNotification( Context mCtx , boolean defaultNotice  ){
		putBoolean(mCtx, POPUP_NOTIFICATION_DEFAULT, defaultNotice);
	}
	
	public static String getPopupIncoming( Context context ){
		return getString(context, POPUP_INCOMING_LOCATION , "-1,-1" );
	}
	
	public static void setPopupIncoming( Context mCtx , String  location  ){
		putString(mCtx, POPUP_INCOMING_LOCATION, location);
	}
	
	
	public static void setEnterpriseNoMode( Context context , String  enterpriseNoMode ){
		putString(context, ENTERPRISENO_MODE, enterpriseNoMode);
	}
	
	/**
	 * An unset mode returns MODE_ENT_NO's value.
	 */
	public static String getEnterpriseNoMode( Context context  ){
		return getString( context, ENTERPRISENO_MODE, MODE_ENT_NO );
	}
	
	//ENTERPRISEIP 
	public static void setEnterpriseIp( Context context , String  enterpriseIp ){
		putString(context, ENTERPRISEIP, enterpriseIp);
	}
	
	public static String getEnterpriseIp( Context context ){
		return getString(context, ENTERPRISEIP, "" );
	}
	
	public static void setEnterpriseNo( Context context , String  enterpriseNo ){
		putString(context, ENTERPRISENO, enterpriseNo);
	}
	
	public static String getEnterpriseNo( Context context ){
		return getString(context, ENTERPRISENO, "" );
	}
	
	public static String getCompanyName(Context context) {
	    // Returns "--" when no company name is stored.
	    return getString(context, COMPANY_NAME, "--");
	}

	public static void setCompanyName(Context context, String companyName) {
	    putString(context, COMPANY_NAME, companyName);
	}
	
	public static boolean isOutboundFilterEnabled(Context _context){
	    return getBoolean(_context, OUTBOUND_FILTER_ENABLED, false);
	}
	
	public static void setOutboundFilterEnabled(Context _context, boolean b){
	    putBoolean(_context, OUTBOUND_FILTER_ENABLED, b);
	}
	
	public static boolean isOutboundFilterRecordingIncluded(Context _context){
	    return getBoolean(_context, OUTBOUND_FILTER_RECORDING_INCLUDED, false);
	}
	
	public static void setOutboundFilterRecordingIncluded(Context _context, boolean b){
	    putBoolean(_context, OUTBOUND_FILTER_RECORDING_INCLUDED, b);
	}
	
	/**
	 * Drops the cached prefix before storing so the next getMeetmePrefixOld recomputes it from the
	 * new JSON.
	 */
	public static void setMeetmePrefixOld(Context context, String meetmePrefix) {
	    mMeetmePrefix = null;
		putString(context, MEETME_PREFIX, meetmePrefix);
	}

	/**
	 * Computes the prefix once and caches it; the clean methods do not reset this cache.
	 */
	public static String getMeetmePrefixOld(Context context) {
		if (mMeetmePrefix == null)
			mMeetmePrefix = getTargetMeetmePrefix(context);
		return mMeetmePrefix;
	}
	
	/**
	 * Picks a prefix from the stored JSON array of {siteId, meetmePrefix} objects: the first
	 * entry's prefix is the fallback, and any entry whose siteId equals the current PBX site
	 * replaces it, the last match winning. Example:
	 * [{"siteId":"5","meetmePrefix":"7"},{"siteId":"9","meetmePrefix":"6"}] yields "6" for site 9
	 * and "7" for site 3.
	 */
	private static String getTargetMeetmePrefix(Context context) {
		String meetmePrefixStr = getString(context, MEETME_PREFIX, "");
		String targetMeetmePrefix = null;
		if (TextUtils.isNotBlank(meetmePrefixStr)) {
			// getSipUsePbxSite returns -1 when no site is set, so then only the first entry's
			// prefix applies unless an entry uses siteId -1.
			long loginSiteId = getSipUsePbxSite(context);
			JSONArray jsonAry = null;
			try {
				jsonAry = new JSONArray(meetmePrefixStr);
				for (int i = 0; i < jsonAry.length(); i++) {
					JSONObject obj = jsonAry.getJSONObject(i);
					if (obj != null) {
						String siteId = null;
						String meetmePrefix = null;
						if (obj.has("meetmePrefix"))
							meetmePrefix = obj.getString("meetmePrefix");

						if (obj.has("siteId"))
							siteId = obj.getString("siteId");

						if (i == 0)
							targetMeetmePrefix = meetmePrefix;

						// An entry without siteId makes Long.parseLong(null) throw; the catch
						// below ends the scan and keeps whatever prefix was chosen so far.
						if (loginSiteId == Long.parseLong(siteId)) {
							targetMeetmePrefix = meetmePrefix;
						}
					}
				}
				
				
			} catch (Throwable e) {
				Log.e(PreferencesUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
		}
		if (TextUtils.isNotBlank(targetMeetmePrefix))
			return targetMeetmePrefix;

		// Used when the JSON is blank, fails before any prefix was chosen, or yields a blank
		// prefix.
		return "8";
	}
	
	/**
	 * Staying logged in is stored as LOGOUT_FLAG "N"; any other value, including the default "Y",
	 * gives false.
	 */
	public static boolean isRemainLoggedIn(Context context) {
		return "N".equals(  getString(context, LOGOUT_FLAG, "Y" ));
	}

	public static void cancelRemainLoggedIn(Context context) {
		putString(context, LOGOUT_FLAG, "Y"); 
	}

	public static void setRemainLoggedIn(Context context) {
		putString(context, LOGOUT_FLAG, "N"); 
	}
	
	public static void setInternetSecureType(Context context,String t) {
		putString(context, INTERNET_SECURE_TYPE, t);
	}

	
	/**
	 * In office the host is WEB_HOST, otherwise UCRM_EXTERNAL_IP; either is returned in brackets
	 * when it is an IPv6 literal.
	 */
	public static String getUcrmHost(Context context) {
		boolean inoffice = isInOffice(context);
		if (inoffice)
			return getHost(context);
		else
			return getExternalHost(context);
	}
	
	/**
	 * The in-office port is fixed at 8443; outside, the stored external port is used, which also
	 * defaults to 8443.
	 */
	public static int getUcrmPort(Context context) {
		boolean inoffice = isInOffice(context);
		if (inoffice)
			return 8443;
		else
			return getExternalPort(context);
	}

	/**
	 * True when the SIP realm and the web host differ or either is null. The realm gets the same
	 * bracketing that getHost applies, so the same IPv6 literal stored in both compares equal,
	 * e.g. ::1 and ::1 both become [::1].
	 */
	public static boolean serverDiff(Context context) {
		String internalServerIp = getSipRealm(context);
		String ucrmHost = getHost(context);
		if (internalServerIp == null || ucrmHost == null) {
			return true;
		}

		return !ipv6Decorate(internalServerIp).equals(ucrmHost);
	}
	
	/**
	 * When the SIP server differs from the web host the PBX in-office flag decides; when they are
	 * the same server the general in-office flag decides. Example: serverDiff true, inOfficePbx
	 * false and inOffice true give false, so getSipConnHost returns the external realm.
	 */
	public static boolean isSipInternal(Context context) {
		boolean inoffice = isInOffice(context);
		boolean inofficepbx = isInOfficePbx(context);
		boolean serverDiff = serverDiff(context);
		return (serverDiff && inofficepbx) || (!serverDiff && inoffice);
	}
	

	/**
	 * Pairs with getSipConnPort below: internal means SIP_REALM with the TLS port, external means
	 * SIP_REALM_EXTERNAL with the external port.
	 */
	public static String getSipConnHost(Context context) {
		if (isSipInternal(context))
			return getSipRealm(context);
		else
			return getSipRealmExternal(context);
	}
	
	public static int getSipConnPort(Context context) {
		if (isSipInternal(context))
			return getSipTlsPort(context);
		else
			return getSipExternalPort(context);
	}
	

	public static String getHost( Context context ){
		String host =  getString(context, WEB_HOST, "" );
		return  ipv6Decorate(host);
	}
	
	/**
	 * Wraps a valid IPv6 literal in brackets, e.g. ::1 becomes [::1], so it can be joined with a
	 * port; host names, IPv4 literals and empty strings pass through unchanged.
	 */
	private static String ipv6Decorate(String address){
		InetAddressValidator validator = InetAddressValidator.getInstance();
		 if( validator.isValidInet6Address(address) ){
			 return "[" + address + "]";
		 }else{
			 return address ;
		 }
	}
	
	public static void setHost( Context context , String host ){
		putString( context, WEB_HOST, host );
	}

	public static String getExternalHost( Context context ){
		String host =  getString(context, UCRM_EXTERNAL_IP, "" );
		return  ipv6Decorate(host);
	}
	
	public static void setExternalHost( Context context , String externalHost ){
		putString( context, UCRM_EXTERNAL_IP, externalHost );
	}
	
	/**
	 * Returns 8443 when no external port is stored.
	 */
	public static int getExternalPort( Context context ){
		int port =  getInt(context, UCRM_EXTERNAL_PORT, 8443 );
		return  port;
	}

	public static void setExternalPort( Context context , int externalPort ){
		putInt( context, UCRM_EXTERNAL_PORT, externalPort );
	}
	
	//Login USER_ID 
	public static void setUserId(Context context, long id) {
		putLong(context, USER_ID, id);
	}

	public static Long getUserId(Context context) {
		return getLong(context, USER_ID, 0L);
	}
	
	//Login USER_JID 
	public static void setUserJid(Context context, String jid) {
		putString(context, USER_JID, jid);
	}

	public static String getUserJid(Context context) {
		return getString(context, USER_JID, "");
	}
	
	//Login USER_RESOURCE
	public static void setUserResource(Context context, String resource) {
		putString(context, USER_RESOURCE, resource);
	}

	public static String getUserResource(Context context) {
		return getString(context, USER_RESOURCE, "");
	}
	
	/**
	 * Stores the site, drops the cached meetme prefix because its choice depends on the site, and
	 * clears the AI agent selection when it belongs to another site. siteId is parsed only when a
	 * selection exists, and a non-numeric value then throws NumberFormatException out of this
	 * method after the site has been stored.
	 */
	public static void setSipUsePbxSite(Context context, String siteId) {
		mMeetmePrefix = null;
		putString(context, SIP_USE_PBX_SITE, siteId);
		
		//check preference
		String agentSelect = getString(context, AI_AGENT_SELECTED, null);
		if(StringUtils.isNotBlank(agentSelect)){
			try{
				JSONObject x = new JSONObject(agentSelect);
				long siteIdSaved = x.getLong("siteId");
				if(siteIdSaved != Long.parseLong(siteId)){
					putString(context, AI_AGENT_SELECTED, null);
				}
			}
			catch (JSONException e) {
				Log.e(PreferencesUtil.class.getSimpleName(), "ERROR:"+e.getMessage(), e);
			}
		
			
		}
	}

	/**
	 * Parses the stored string on every call; "-1" is the unset value, and a non-numeric stored
	 * value throws NumberFormatException to the caller.
	 */
	public static long getSipUsePbxSite(Context context) {
		String siteIdStr =  getString(context, SIP_USE_PBX_SITE, "-1");
		return Long.parseLong(siteIdStr);
		
	}

	public static void setSipMyPbxSiteList(Context context, String pbxString) {
		putString(context, SIP_MY_PBX_SITE_LIST, pbxString);
	}

	public static String getSipMyPbxSiteList(Context context) {
		return getString(context, SIP_MY_PBX_SITE_LIST, null);
	}

	/**
	 * When unset, transfer config, chat, photo, video, file and photo-edit permissions return
	 * true, while blacklist, prefix edit, fuzzy number, fax, AI assistance and recording check
	 * return false.
	 */
	public static boolean hasCallTransferConfigPermission(Context context) {
		return getBoolean(context, PERMISSION_CALL_TRANSFER_CONFIG, true);
	}
	
	public static boolean hasChatActionPermission(Context context) {
		return getBoolean(context, PERMISSION_CHAT_ACTION, true);
	}
	
	public static boolean hasChatPhotoActionPermission(Context context) {
		return getBoolean(context, PERMISSION_CHAT_PHOTO_ACTION, true);
	}
	
	public static boolean hasChatVideoActionPermission(Context context) {
		return getBoolean(context, PERMISSION_CHAT_VIDEO_ACTION, true);
	}
	
	public static boolean hasChatFileActionPermission(Context context) {
		return getBoolean(context, PERMISSION_CHAT_FILE_ACTION, true);
	}
	
	public static boolean hasPhotoEditPermission(Context context) {
		return getBoolean(context, PERMISSION_PHOTO_EDIT, true);
	}
	
	public static boolean hasAddToInboundBlacklistPermission(Context context) {
		return getBoolean(context, PERMISSION_ADD_TO_INBOUND_BLACKLIST, false);
	}
	
	public static boolean hasOutboundPrefixEditPermission(Context context) {
		return getBoolean(context, PERMISSION_OUTBOUND_PREFIX_EDIT, false);
	}
	
	public static boolean isFuzzyOutboundNumber(Context context) {
		return getBoolean(context, PERMISSION_FUZZY_OUTBOUND_NUMBER, false);
	}
	
	public static boolean isFaxEnabled(Context context) {
		return getBoolean(context, PERMISSION_FAX_ENABLED, false);
	}
	
	public static boolean isAiAssistanceEnabled(Context context) {
		return getBoolean(context, PERMISSION_AI_ASSISTANCE_ENABLED, false);
	}
	
	public static boolean isCheckRecording(Context context) {
		return getBoolean(context, PERMISSION_CHECK_RECORDING, false);
	}
	
	public static boolean hasPhoneCallLicense(Context context) {
		return getBoolean(context, LICENSE_PHONECALL, false);
	}
	
	public static boolean hasConferenceLicense(Context context) {
		return getBoolean(context, LICENSE_CONFERENCE, false);
	}
	
	public static boolean hasRecordingLicense(Context context) {
		return getBoolean(context, LICENSE_RECORDING, false);
	}
	
	public static boolean hasVideoCallLicense(Context context) {
		return getBoolean(context, LICENSE_VIDEOCALL, false);
	}
	
	public static boolean hasOutboundCallBlockedLicense(Context context) {
		return getBoolean(context, LICENSE_OUTBOUND_CALL_BLOCKED, false);
	}
	
	/**
	 * Remote outbound-number checking needs both the outbound-call-blocked licence and the filter
	 * switch.
	 */
	public static boolean isRemoteCheckOutboundNumber(Context context){
		return hasOutboundCallBlockedLicense(context) && isOutboundFilterEnabled(context);
	}
	
	public static String getOutboundPrefix(Context context) {
		return getString(context, DEFAULT_OUTBOUND_PREFIX, "");
	}
	
	public static void setOutboundPrefix(Context context, String prefix) {
		putString(context, DEFAULT_OUTBOUND_PREFIX, prefix);
	}
	
	public static String getLoginID(Context context){
		  
		return getString(context, WEB_LOGIN_ID, null);
	}
	
	public static String getLoginPWD(Context context){
		 
		return getString(context, WEB_LOGIN_PWD, null);
	}

	/**
	 * Writes the default only while no enterprise number is stored, so this call never overwrites
	 * an existing value.
	 */
	public static void setEnterpriseNoNotReady(Context context,
			String defaultV) {
		String no = getEnterpriseNo( context );
		if ( StringUtils.isNotBlank(no)) {
			return;
		}
		putString(context, ENTERPRISENO, defaultV );
	}
	
	public static void setGSSOID( Context context , String gssiod ){
		putString(context, GSS_OID, gssiod);
	}
	
	public static void setGSSSPN( Context context , String gssspn ){
		putString(context, GSS_SPN, gssspn);
	}
	
	/**
	 * Builds a GSS-API initial token: the SPN becomes a host-based service name, mutual
	 * authentication and credential delegation are requested, and the first token produced from
	 * empty input is returned Base64-encoded. A blank SPN returns null before any GSS call, and
	 * any failure is logged and also returns null.
	 */
	public static String getLoginToken(Context context) {
		try {
			// Mechanism OID string used when GSS_OID was never set.
			String gssoid = getString(context, GSS_OID ,"1.2.840.113554.1.2.2"  );
			String gssspn = getString(context, GSS_SPN ,null);
			
			if( StringUtils.isBlank( gssspn )){
				return null;
			}
			
			GSSManager manager = GSSManager.getInstance();
		
			Oid krb5Oid = new Oid(gssoid);
			GSSName serverName = manager.createName(gssspn , GSSName.NT_HOSTBASED_SERVICE);
			GSSContext contextx = manager.createContext(serverName, krb5Oid, null, GSSContext.DEFAULT_LIFETIME);
		    contextx.requestMutualAuth(true); // Request mutual authentication
		    contextx.requestCredDeleg(true);  // Request credential delegation
			
			// Only the first token of the exchange is produced here; the context is not kept for
			// later rounds.
			byte[] token =  contextx.initSecContext(new byte[0], 0, 0);
			String tokenBase64 = org.apache.commons.codec.binary.Base64.encodeBase64String(token);
			return tokenBase64;
		}catch(Throwable t){
			Log.e(PreferencesUtil.class.getSimpleName(), "ERROR:"+t.getMessage());
			return null;
		}
	}

	/**
	 * Returns true until setLoginRetype stores false.
	 */
	public static boolean isNeedRetypeLoginPWD(Context context) {
		return getBoolean(context, WEB_LOGIN_PWD_RETYPE ,true);
	}

	/**
	 * Writes both credentials through the editor and commits once instead of once per key; a null
	 * id or password goes to editor.putString as is rather than removing the key.
	 */
	public static void setLoginInfo(Context context, String mLoginId, String mPassword) {
		editor.putString(WEB_LOGIN_ID, mLoginId);
		editor.putString(WEB_LOGIN_PWD, mPassword);
		editor.commit();
	}
	
	public static void setLoginInfo( Context context, String mLoginId ) {
		editor.putString(WEB_LOGIN_ID, mLoginId);
		editor.commit();
	}

	public static void setLoginRetype(Context context, boolean retype) {
		editor.putBoolean(WEB_LOGIN_PWD_RETYPE, retype);
		editor.commit();
	}

	/**
	 * Same effect as the no-argument overload below: both remove the seven SIP keys and commit
	 * once.
	 */
	public static void cleanSipPhoneInfo(Context context) {
		editor.remove(SIP_USER_NAME);
		editor.remove(SIP_PWD);
		editor.remove(SIP_REALM);
		editor.remove(SIP_REALM_EXTERNAL);
		editor.remove(SIP_PORT);
		editor.remove(SIP_TLS_PORT);
		editor.remove(SIP_EXTERNAL_PORT);
		editor.commit();
	}

	/**
	 * Ports are stored as strings and parsed by getSipPort, getSipTlsPort and getSipExternalPort,
	 * which turn an empty string into their default port.
	 */
	public static void setSipPhoneInfo(Context context, String sipUserName, String sipPwd, String sipRealm,String sipRealmExternal, String sipPort,String sipTlsPort, String sipExternalPort) {
		editor.putString(SIP_USER_NAME, sipUserName);
		editor.putString(SIP_PWD, sipPwd);
		editor.putString(SIP_REALM, sipRealm);
		editor.putString(SIP_REALM_EXTERNAL, sipRealmExternal);
		editor.putString(SIP_PORT, sipPort);
		editor.putString(SIP_TLS_PORT, sipTlsPort);
		editor.putString(SIP_EXTERNAL_PORT, sipExternalPort);
		editor.commit();
	}
	
	public static void cleanSipPhoneInfo() {
		editor.remove(SIP_USER_NAME);
		editor.remove(SIP_PWD);
		editor.remove(SIP_REALM);
		editor.remove(SIP_REALM_EXTERNAL);
		editor.remove(SIP_PORT);
		editor.remove(SIP_TLS_PORT);
		editor.remove(SIP_EXTERNAL_PORT);
		editor.commit();
	}
	
	/**
	 * Passing null through putString removes the password key.
	 */
	public static void cleanLoginPassword(Context context) {
		putString(context, WEB_LOGIN_PWD, null);
	}

	public static boolean isTestMode(Context context) {
		return getBoolean(context, TEST_MODE, false);
	}

	public static void setUserAccount(Context context, String userAccount) {
		putString(context, USER_ACCOUNT, userAccount);
	}
	
	public static String getUserAccount(Context context) {
		return getString(context, USER_ACCOUNT, "");
	}
	
	public static void setUserStaffId(Context context, String userAccount) {
		putString(context, USER_STAFF_ID, userAccount);
	}
	
	public static String getUserStaffId(Context context) {
		return getString(context, USER_STAFF_ID, "");
	}
	
	public static void setUserGender(Context context, String userGender) {
		putString(context, USER_GENDER, userGender);
	}
	
	
	public static String getUserGender(Context context) {
		return getString(context, USER_GENDER, "");
	}

	public static String getUserGender(Context context, String defaultValue) {
		return getString(context, USER_GENDER, defaultValue);
	}

	public static String getSipUserName(Context context) {
		return getString(context, SIP_USER_NAME, null);
	}

	public static String getSipPassword(Context context) {
		return getString(context, SIP_PWD, null);
	}

	public static String getSipRealm(Context context) {
		return getString( context, SIP_REALM, null);
	}
	public static String getSipRealmExternal(Context context) {
		return getString( context, SIP_REALM_EXTERNAL, null);
	}

	/**
	 * An empty stored string and an unset key both give 5060; any other non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static int getSipPort(Context context) {
		if ("".equals(getString(context, SIP_PORT, String.valueOf(5060) )))
			return 5060;
		
		return Integer.parseInt(getString(context, SIP_PORT, String.valueOf(5060) ));
	}
	/**
	 * Same rules as getSipPort with 5061 as the fallback; getSipExternalPort below also falls back
	 * to 5061.
	 */
	public static int getSipTlsPort(Context context) {
		if ("".equals(getString(context, SIP_TLS_PORT, String.valueOf(5061)))) return 5061; 
		return Integer.parseInt(getString(context, SIP_TLS_PORT, String.valueOf(5061)));
	}

	public static int getSipExternalPort(Context context) {
		if ("".equals(getString(context, SIP_EXTERNAL_PORT, String.valueOf(5061)))) return 5061; 
		return Integer.parseInt(getString(context, SIP_EXTERNAL_PORT, String.valueOf(5061)));
	}
	
	public static void setMakeCallRingMe( Context context, boolean isRing ){
		putBoolean(context, IS_MAKE_CALL_RING_ME, isRing);
	}
	
	public static boolean  isMakeCallRingMe( Context context ){
		return getBoolean(context, IS_MAKE_CALL_RING_ME, true);
	}

	/**
	 * Stores the raw version string and derives CLIENT_WAKE_UP_READY: the UCSERVER_TENANT tag is
	 * removed, the rest trimmed, and the first space-separated token compared with 8.0.23, a
	 * negative result setting the flag false and any other true. Example: "UCSERVER_TENANT 8.1.0
	 * build" is compared as "8.1.0". A null version removes SERVER_VERSION and leaves the flag
	 * unchanged.
	 */
	public static void setServerVersion(Context context, String versionInfo) {
		putString(context, SERVER_VERSION, versionInfo);
		if(versionInfo!=null){
			versionInfo = versionInfo.replace("UCSERVER_TENANT", "");
			versionInfo = versionInfo.trim();
			String[] xx = versionInfo.split(" ");
			String actualVersion = xx[0];
			int result = VersionCompare.compare(actualVersion, "8.0.23");
			if (result < 0)
				putBoolean(context, CLIENT_WAKE_UP_READY, false);
			else
				putBoolean(context, CLIENT_WAKE_UP_READY, true);
		}
	}

	public static String getServerVersion(Context context) {
		return getString(context, SERVER_VERSION, "");
	}

	/**
	 * Defaults to 140 MiB in bytes (146800640); -1 is stored unscaled by the setter.
	 */
	public static long getFileUploadUpperLimit(Context context){
        return getLong(context, FILE_UPLOAD_UPPER_LIMIT, 140L * 1024 * 1024);
    }
    
    /**
     * Takes megabytes and stores bytes, e.g. 50 becomes 52428800, while -1 is stored as is.
     * Multiplying by 1024L makes the product long before it can overflow, so 4096 becomes
     * 4294967296.
     */
    public static void setFileUploadUpperLimit(Context context, int limit){
    	if (limit == -1) {
    		putLong(context, FILE_UPLOAD_UPPER_LIMIT, -1L);
		}else{
			putLong(context, FILE_UPLOAD_UPPER_LIMIT, limit * 1024L * 1024L);
		}
		
	}

	public static int getTextUploadUpperLimit(Context context){
		return getInt(context, TEXT_UPLOAD_UPPER_LIMIT, 2500);
	}

	public static void setTextUploadUpperLimit(Context context, int limit){
		putInt(context, TEXT_UPLOAD_UPPER_LIMIT, limit);
	}
	
	public static boolean getMobileSrtpUsed(Context context){
        return getBoolean(context, MOBILE_SRTP_USED, false);
    }
    
    public static void setMobileSrtpUsed(Context context, boolean mobileSrtpUsed){
    	putBoolean(context, MOBILE_SRTP_USED, mobileSrtpUsed);
    }
	
    public static boolean isAutoHangupEnabled(Context context){
    	return getBoolean(context, AUTO_HANGUP_ENABLED, false);
    }
    
	public static void setAutoHangupEnabled(Context context, boolean autoHangupEnabled){
		putBoolean(context, AUTO_HANGUP_ENABLED, autoHangupEnabled);
	}
	
	public static int getAutoHangupTimeoutSec(Context context){
	       return getInt(context, AUTO_HANGUP_TIMEOUT_SEC, 30);
	    }
	
	public static void setAutoHangupTimeoutSec(Context context, int autoHangupTimeoutSec){
		putInt(context, AUTO_HANGUP_TIMEOUT_SEC, autoHangupTimeoutSec);
	}

	/**
	 * Stores the API level string, reads it back through getApi, and sets both room flags true
	 * when the level is 2 or more. Example: "3" sets both true, while "1" or a non-numeric value
	 * (read as 0) sets both false. The flags are written after the level so they match it.
	 */
	public static void setApi(Context context, String api) {
		putString(context, API, api);
		int apiSeq = getApi(context);
		if (apiSeq < 2) {
			putBoolean(context, GET_ONE_ROOM_NEW_HAS_MEMBERS, false); 
		}else{
			putBoolean(context, GET_ONE_ROOM_NEW_HAS_MEMBERS, true);
		}

		if (apiSeq < 2) {
			putBoolean(context, IS_ROOM_UPDATE_API_READY, false); 
		}else{
			putBoolean(context, IS_ROOM_UPDATE_API_READY, true);
		}

	}

	/**
	 * Returns 0 for an unset key or any value Integer.parseInt rejects, e.g. "2.1".
	 */
	public static int getApi(Context context) {
		String value = getString( context, API, "0");
		try{
			return Integer.parseInt(value);
		}catch(Throwable t){
			return 0;
		}
	}
	
	public static boolean isClientWakeupReady(Context context){
		return getBoolean(context, CLIENT_WAKE_UP_READY, false);
	}
	
	public static boolean isOneRoomNewHasMembers(Context context){
		return getBoolean(context, GET_ONE_ROOM_NEW_HAS_MEMBERS, false);
	}
	
	public static boolean isRoomUpdateApiReady(Context context){
		return getBoolean(context, IS_ROOM_UPDATE_API_READY, false);
	}

	public static void setDeviceInfo(Context context, String deviceInfo) {
		
		putString(context, DEVICE_INFO, deviceInfo);
	}

	public static String getDeviceInfo(Context context) {
		return getString(context, DEVICE_INFO, null);
	}

	/**
	 * The set returned by getStringSet is modified in place before being written back, unlike
	 * handleAddToSet, which copies it first.
	 */
	public static void addToGeneralBookCollapseList(Context context, String groupName) {
		Set<String> showSet = getStringSet(context, GENERAL_BOOK_COLLAPSE_INFO, new HashSet<String>());
		showSet.add(groupName);
		putStringSet(context, GENERAL_BOOK_COLLAPSE_INFO, showSet);
	}

	public static void removeFromGeneralBookCollapseList(Context context, String groupName) {
		Set<String> showSet = getStringSet(context, GENERAL_BOOK_COLLAPSE_INFO, new HashSet<String>());
		showSet.remove(groupName);
		putStringSet(context, GENERAL_BOOK_COLLAPSE_INFO, showSet);
	}
	
	/**
	 * With nothing stored every general-book group counts as collapsed; once a set exists, only
	 * the names in it are collapsed.
	 */
	public static boolean isGeneralBookGroupCollapsed(Context context, String groupName){
		
		Set<String> showSet = getStringSet(context, GENERAL_BOOK_COLLAPSE_INFO, null);
		if( showSet == null) return true;
		return showSet.contains(groupName);
	}
	
	/**
	 * Copies the stored set into a new HashSet before changing it, so the instance returned by
	 * getStringSet is left as it was, then writes the copy back and commits.
	 */
	private static void handleAddToSet(Context context, String type, String groupName) {
		Set<String> showSet = getStringSet(context, type, new HashSet<String>());
		Set<String> newSet = new HashSet<>(showSet);
		newSet.add(groupName);
		putStringSet(context, type, newSet);
	}

	private static void handleRemoveFromSet(Context context, String type, String groupName) {
		Set<String> showSet = getStringSet(context, type, new HashSet<String>());
		Set<String> newSet = new HashSet<>(showSet);
		newSet.remove(groupName);
		putStringSet(context, type, newSet);
	}

	// Company Address Book
	public static void removeFromCompanyAddressBookExpandList(Context context, String groupName) {
		handleRemoveFromSet(context, COMPANY_ADDRESSBOOK_EXPAND_INFO, groupName);
	}

	public static void addToCompanyAddressBookExpandList(Context context, String groupName) {
		handleAddToSet(context, COMPANY_ADDRESSBOOK_EXPAND_INFO, groupName);
	}

	/**
	 * An empty or missing expand set means every group is collapsed; otherwise a group is
	 * collapsed unless its name was added. Example: expand set {"Sales"} gives false for "Sales"
	 * and true for "HR".
	 */
	public static boolean isCompanyAddressBookGroupCollapsed(Context context, String groupName) {
		Set<String> expandSet = getStringSet(context, COMPANY_ADDRESSBOOK_EXPAND_INFO, new HashSet<>());
		if (expandSet == null || expandSet.size() == 0) return true;
		return !expandSet.contains(groupName);
	}

	// Org Address Book
	public static void removeFromOrgAddressBookExpandList(Context context, String groupName) {
		handleRemoveFromSet(context, ORG_ADDRESSBOOK_EXPAND_INFO, groupName);
	}

	public static void addToOrgAddressBookExpandList(Context context, String groupName) {
		handleAddToSet(context, ORG_ADDRESSBOOK_EXPAND_INFO, groupName);
	}

	/**
	 * Same rule as the company book, over the org expand set.
	 */
	public static boolean isOrgAddressBookGroupCollapsed(Context context, String groupName) {
		Set<String> expandSet = getStringSet(context, ORG_ADDRESSBOOK_EXPAND_INFO, new HashSet<>());
		if (expandSet == null || expandSet.size() == 0) return true;
		return !expandSet.contains(groupName);
	}

	// Status Address Book
	public static void removeFromStatusAddressBookExpandList(Context context, String groupName) {
		handleRemoveFromSet(context, STATUS_ADDRESSBOOK_EXPAND_INFO, groupName);
	}

	public static void addToStatusAddressBookExpandList(Context context, String groupName) {
		handleAddToSet(context, STATUS_ADDRESSBOOK_EXPAND_INFO, groupName);
	}

	/**
	 * Same rule as the company book, over the status expand set.
	 */
	public static boolean isStatusAddressBookGroupCollapsed(Context context, String groupName) {
		Set<String> expandSet = getStringSet(context, STATUS_ADDRESSBOOK_EXPAND_INFO, new HashSet<>());
		if (expandSet == null || expandSet.size() == 0) return true;
		return !expandSet.contains(groupName);
	}
	
	/**
	 * Read-modify-write of the comma-separated room list; duplicates merge because it passes
	 * through a set, and the stored order follows set iteration.
	 */
	public static void addToMeetmeShowList(Context context, String roomJid) {
	    Set<String> showSet = getCurrentMeetmeShowSet(context);
		showSet.add(roomJid);
		setCurremtMeetmeShowSet(context, showSet);
	}

	/**
	 * Returns a new set on each call, so changes to it reach storage only through
	 * setCurremtMeetmeShowSet; tokens are not trimmed.
	 */
	private static Set<String> getCurrentMeetmeShowSet(Context context) {
	    String meetmeHideInfo = getString(context, MEETME_SHOW_JOIN_INFO, "");
		Set<String> showSet = new HashSet<String>();
		if (TextUtils.isNotBlank(meetmeHideInfo)) {
			String[] jidAry = meetmeHideInfo.split(",");
			for (int i = 0; jidAry != null && i < jidAry.length; i++)
				showSet.add(jidAry[i]);
		}
		return showSet;
	}

	/**
	 * A null or empty set stores "", which getCurrentMeetmeShowSet reads back as empty.
	 */
	private static void setCurremtMeetmeShowSet(Context context, Set<String> hideSet) {
		StringBuffer b = new StringBuffer();
		if (hideSet != null) {
			String[] xx = hideSet.toArray(new String[hideSet.size()]);
			for (int i = 0; (xx != null) && (i < xx.length); i++) {
				if (i != 0)
					b.append(",");
				b.append(xx[i]);
			}
		}
		putString(context, MEETME_SHOW_JOIN_INFO, b.toString());
	}

	public static void removeFromMeetmeShowList(Context context, String roomJid) {
	    Set<String> showSet = getCurrentMeetmeShowSet(context);
		showSet.remove(roomJid);
		setCurremtMeetmeShowSet(context, showSet);
	}
	
	public static boolean isMeetmeShowEnabled(Context context, String roomJid) {
		Set<String> showSet = getCurrentMeetmeShowSet(context);
		return showSet.contains(roomJid);
	}
	
	/**
	 * Copies the four masking options from the JSON, filling any missing field with 2, 4, 0.4 and
	 * "*"; a null object leaves the stored options untouched.
	 */
	public static void setNumMaskOption(Context context, JSONObject maskOptions) {
		if (maskOptions == null)
			return;
		
		int preferPrefix = maskOptions.optInt("preferPrefix", 2);
		int preferSuffix = maskOptions.optInt("preferSuffix", 4);
		double minMaskedRatio = maskOptions.optDouble("minMaskedRatio", 0.4);
		String maskChar = maskOptions.optString("maskChar", "*");
		
		putInt(context, NUM_MASK_PREFER_PREFIX, preferPrefix);
		putInt(context, NUM_MASK_PREFER_SUFFIX, preferSuffix);
		putDouble(context, NUM_MASK_MIN_MASKED_RATIO, minMaskedRatio);
		putString(context, NUM_MASK_CHAR, maskChar);
	}
	
	/**
	 * Returns null while no prefix is stored (-1 is the unset marker); otherwise builds
	 * MaskOptions from the stored values, with the same defaults as setNumMaskOption, using the
	 * first character of the mask string.
	 */
	public static MaskOptions getNumMaskOption(Context context) {
		int preferPrefix = getInt(context, NUM_MASK_PREFER_PREFIX, -1);
		if (preferPrefix != -1) {  // prefix 無法為 -1 ，視為有 2 && 4之設定值
			int preferSuffix = getInt(context, NUM_MASK_PREFER_SUFFIX, 4);
			double minMaskedRatio = getDouble(context, NUM_MASK_MIN_MASKED_RATIO, 0.4);
			String maskChar = getString(context, NUM_MASK_CHAR, "*");
			return new MaskOptions(preferPrefix, preferSuffix, minMaskedRatio, maskChar.charAt(0));
		} else {
			return null;
		}
	}
	
	/**
	 * Generic accessors: the context is ignored and each call goes straight to the shared editor
	 * with the given default.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return editor.getBoolean(key, defValue);
	}
	
	public static String getString(Context context, String key, String defValue) {
		return editor.getString(key, defValue);
	}

	public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
		return editor.getStringSet(key, defValue);
	}
	
	public static long getLong(Context context, String key, long defValue) {
		return editor.getLong(key, defValue);
	}
	
	public static int getInt(Context context, String key, int defValue) {
		return editor.getInt(key, defValue);
	}
	
	public static float getFloat(Context context, String key, float defValue) {
		return editor.getFloat(key, defValue);
	}
	
	public static double getDouble(Context context, String key, double defValue) {
		return editor.getDouble(key, defValue);
	}
	
	/**
	 * Each put commits immediately, so a series of setters commits once per key.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		editor.putBoolean(key, value).commit();
	}
	
	/**
	 * A null value removes the key instead of storing it, which is how setters here clear a
	 * setting; the boxed put helpers below follow the same rule.
	 */
	public static void putString(Context context, String key, String value) {
		if(value != null) {
			editor.putString(key, value).commit();
		}else{
			editor.remove(key).commit();
		}
	}
	
	public static void putLong(Context context, String key, Long value) {
		if(value != null) {
			editor.putLong(key, value).commit();
		}else{
			editor.remove(key).commit();
		}
	}
	
	public static void putInt(Context context, String key, Integer value) {
		if(value != null) {
			editor.putInt(key, value).commit();
		}else{
			editor.remove(key).commit();
		}
	}
	
	public static void putFloat(Context context, String key, Float value) {
		if(value != null) {
			editor.putFloat(key, value).commit();
		}else{
			editor.remove(key).commit();
		}
	}
	
	public static void putDouble(Context context, String key, Double value) {
		if(value != null) {
			editor.putDouble(key, value).commit();
		}else{
			editor.remove(key).commit();
		}
	}
	
	public static void putStringSet(Context context, String key, Set<String> value) {
		if(value != null) {
			editor.putStringSet(key, value).commit();
		}else{
			editor.remove(key).commit();
		}
	}
	
	/**
	 * Serializes the contact with Gson into USER_INFO and mirrors id, account and gender into
	 * their own keys; a gender other than MALE or FEMALE leaves USER_GENDER as it was. userInfo
	 * must not be null, since getId is called on it.
	 */
	public static void setUserInfo(Context context, LiteContact userInfo) {
		cacheUserInfo = null;
		String jsonStr = new Gson().toJson(
				userInfo,
				new TypeToken<LiteContact>() {
				}.getType());
		putString(context, USER_INFO,jsonStr);
		setUserId(context, userInfo.getId());
		setUserAccount(context, userInfo.getAccount());
		
		if(userInfo.getGender()==LiteGenderType.MALE) {
			setUserGender(context, "Male");
		}else if(userInfo.getGender()==LiteGenderType.FEMALE) {
			setUserGender(context, "Female");
		}
	}
	
	/**
	 * Parses USER_INFO once and returns the same instance until setUserInfo or
	 * cleanPreferencesInfo resets the cache; with nothing stored it returns null and tries again
	 * on the next call.
	 */
	public static LiteContact getUserInfo(Context context) {
		if(cacheUserInfo == null) {
			String jsonStr = getString(context, USER_INFO,null);
			if(jsonStr!=null) {
				cacheUserInfo = new Gson().fromJson(jsonStr, new TypeToken<LiteContact>() {}.getType());
			}
		}
		return cacheUserInfo;
	}
	
	/**
	 * Cursors default to -1; setTimeStamp with null removes the key through putLong, which also
	 * reads back as -1.
	 */
	public static Long getTimeStamp(Context context, String key) {
		return getLong(context, key, -1);
	}
	
	public static void setTimeStamp(Context context, String key, Long timeStamp) {
		putLong(context, key, timeStamp);
	}

	public static long getSyncDaysCount(Context context) {
		return getLong(context, SYNC_DATA_DAYS_COUNT, 0);
	}

	public static void setSyncDaysCount(Context context, long value) {
		putLong(context, SYNC_DATA_DAYS_COUNT, value);
	}

	public static long getSyncDataCurrentTime(Context context) {
		return getLong(context, SYNC_DATA_CURRENT_TIME, -1);
	}

	public static void setSyncDataCurrentTime(Context context, long value) {
		putLong(context, SYNC_DATA_CURRENT_TIME, value);
	}

	public static String getChatLastSaveDir(Context context) {
		return getString(context, CHAT_LAST_SAVE_DIR, null);
	}

	public static void setChatLastSaveDir(Context context, String value) {
		putString(context, CHAT_LAST_SAVE_DIR, value);
	}

	public static String getChatLastOpenDir(Context context) {
		return getString(context, CHAT_LAST_OPEN_DIR, null);
	}

	public static void setChatLastOpenDir(Context context, String value) {
		putString(context, CHAT_LAST_OPEN_DIR, value);
	}

	/**
	 * When the flag was never written, it is derived once from LAST_CHAT_EVENT_ID: any stored id
	 * other than -1 counts as done. That value is stored, which for true also sends the sync-done
	 * report, and the stored flag is returned from then on.
	 */
	public static boolean isSyncOldChatEventDone(Context context) {
		if (!editor.contains(SYNC_OLD_CHAT_EVENT_DONE)) {
			long lastEventId = getLastChatEventId(context);
			boolean isDone = (lastEventId != -1);
			setSyncOldChatEventDone(context, isDone);
		}
		
		return getBoolean(context,SYNC_OLD_CHAT_EVENT_DONE, true);
	}

	/**
	 * Storing true also calls WebAgent.reportSyncDone, including during the first derivation in
	 * isSyncOldChatEventDone; storing false reports nothing.
	 */
	public static void setSyncOldChatEventDone(Context context,  boolean value) {
		putBoolean(context, SYNC_OLD_CHAT_EVENT_DONE, value);
		if (value) WebAgent.getInstance().reportSyncDone();
	}
	
	public static boolean isSyncDataNow(Context context) {
		return getBoolean(context, SYNC_DATA_FLAG, false);
	}

	public static void setSyncDataFlag(Context context, boolean value) {
		putBoolean(context, SYNC_DATA_FLAG, value);
	}

	public static Long getLastChatEventId( Context context) {
		return getLong( context, LAST_CHAT_EVENT_ID, -1L);
	}
	
	public static void setLastContactLogId( Context context, long id) {
		putLong(context, LAST_CONTACT_LOG_ID, id);
	}

	public static long getLastContactLogId( Context context ) {
		return getLong( context, LAST_CONTACT_LOG_ID, -1); 
	}
	
	public static void setLastContactSummaryLogId( Context context, long id) {
		putLong(context, LAST_CONTACT_SUMMARY_LOG_ID, id);
	}

	public static long getLastContactSummaryLogId( Context context ) {
		return getLong( context, LAST_CONTACT_SUMMARY_LOG_ID, -1);
	}

	public static void setLastChatEventId( Context context, long id) {
		putLong(context, LAST_CHAT_EVENT_ID, id);
	}
	
	/**
	 * Gathers host name, OS name, a MAC address and the app and device types and commits them
	 * together. The device id is created only when none is stored, as a random UUID plus "_" and
	 * APP_TYPE, so it stays the same across calls and logouts. Failed host-name or MAC lookups
	 * keep the fallbacks "PC-Unknown" and "mac.unknown".
	 */
	public static void saveDeviceInformation(Context context, int deviceType) {
		String model = "PC-Unknown";
		try {
			model = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
			Log.e(PreferencesUtil.class.getSimpleName(), "Hostname can not be resolved");
		}
		
		String version = System.getProperty("os.name");
		String existSerial = editor.getString(DEVICEID, null);
		
		if (StringUtils.isEmpty(existSerial)) {
			existSerial = UUID.randomUUID().toString() + "_" + APP_TYPE;
			// Put without its own commit; the commit at the end of this method covers it with the
			// rest.
			editor.putString(DEVICEID, existSerial);
		}
		
		String mac = "mac.unknown";
		try {
			mac = getMacAddress(mac);
		} catch (SocketException e) {
			Log.e(PreferencesUtil.class.getSimpleName(), "MAC address can not be resolved");
		}
		
		editor.putInt(APPTYPE, APP_TYPE);
		editor.putString(DEVICENAME, model);
		editor.putInt(PRODUCTTYPE, 3);
		editor.putString(DEVICEOS, version);
		editor.putString(MACADDRESS, mac);
		editor.putInt(DEVICETYPE, deviceType);
		
		editor.commit();
	}

	/**
	 * Returns the first interface in enumeration order that is up, neither loopback nor virtual,
	 * has addresses and a six-byte hardware address, formatted as upper-case hex pairs joined by
	 * dashes, e.g. 00-1A-2B-3C-4D-5E. If none qualifies the passed-in fallback is returned
	 * unchanged.
	 */
	private static String getMacAddress(String mac) throws SocketException {
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis.hasMoreElements()) {
		    NetworkInterface ni = nis.nextElement();
		    if (!ni.isLoopback() && !ni.isVirtual() && ni.isUp() && ni.getInterfaceAddresses().size() > 0) {
		        byte[] address = ni.getHardwareAddress();
		        if (address != null && address.length == 6) {
		            StringBuilder sb = new StringBuilder();
		            for (int i = 0; i < address.length; i++)
		                sb.append(String.format("%02X%s", address[i], (i < address.length - 1) ? "-"	: ""));
		            mac = sb.toString();
		            break;
		        }
		    }
		}
		return mac;
	}
	
	/**
	 * Defaults to close when unset; a stored string that is not a ClosePolicy name makes valueOf
	 * throw, and null is returned, so callers must handle null.
	 */
	public static ClosePolicy getClosePolicy() {
		try {
			return ClosePolicy.valueOf(editor.getString(APPLICATION_CLOSE_POLICY, ClosePolicy.close.toString()));
		}catch(Exception e) {
			return null;
		}
	}
	
	public static ReturnPolicy getReturnPolicy() {
		try {
			return ReturnPolicy.valueOf(editor.getString(APPLICATION_MSG_RETURN_POLICY, ReturnPolicy.returnOnly.toString()));
		}catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * closePolicy must be non-null because name() is called on it; the write commits at once.
	 */
	public static void setClosePolicy(ClosePolicy closePolicy) {
		editor.putString(APPLICATION_CLOSE_POLICY, closePolicy.name()).commit();
	}
	
	public static void setReturnPolicy(ReturnPolicy returnPolicy) {
		editor.putString(APPLICATION_MSG_RETURN_POLICY, returnPolicy.name()).commit();
	}
	
	public static void setConfAutoMute(boolean enabled){
		editor.putBoolean(ENABLE_CONF_AUTOMUTE, enabled).commit();
	}
	
	public static boolean isConfAutoMuteEnabled(){
		return editor.getBoolean(ENABLE_CONF_AUTOMUTE, false);
	}
	
	public static void setKeyboardTouchSound(boolean enabled){
		editor.putBoolean(ENABLE_KEYBOARD_TOUCH_SOUND, enabled).commit();
	}
	
	public static boolean isKeyboardTouchSound(){
		return editor.getBoolean(ENABLE_KEYBOARD_TOUCH_SOUND, false);
	}
	
	public static void setNoPopupTransferEnabled(boolean enabled){
		editor.putBoolean(ENABLE_NO_POPUP_TRANSFER, enabled).commit();
	}
	
	/**
	 * Returns true when never set, as isHideSelfScreenCapure below does.
	 */
	public static boolean isNoPopupTransferEnabled(){
		return editor.getBoolean(ENABLE_NO_POPUP_TRANSFER, true);
	}
	
	public static void setHideSelfScreenCapure(boolean enabled){
		editor.putBoolean(ENABLE_HIDE_SCREEN_CAPTURE, enabled).commit();
	}
	
	public static boolean isHideSelfScreenCapure(){
		return editor.getBoolean(ENABLE_HIDE_SCREEN_CAPTURE, true);
	}
	
	public static void setLastScreenShotLocUsed(boolean enabled){
		editor.putBoolean(ENABLE_USE_LAST_SCREEN_SHOT_LOC, enabled).commit();
	}
	
	public static boolean isLastScreenShotLocUsed(){
		return editor.getBoolean(ENABLE_USE_LAST_SCREEN_SHOT_LOC, false);
	}
	
	/**
	 * Stores "x,y,width,height", e.g. a 300x200 rectangle at (10,20) becomes "10,20,300,200"; null
	 * stores "", which the getter reads back as null.
	 */
	public static void setLastScreenShotLoc(Rectangle rectangle){
		StringBuffer b = new StringBuffer();
		if( rectangle != null ){
			b.append( rectangle.x);
			b.append(",");
			b.append( rectangle.y );
			b.append(",");
			b.append( rectangle.width );
			b.append(",");
			b.append( rectangle.height );
		}
		editor.putString(LAST_SCREEN_SHOT_LOC, b.toString()).commit();
	}
	
	/**
	 * Blank text or fewer than four fields give null; extra fields are ignored, and a non-numeric
	 * field makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	public static Rectangle getLastScreenShotLoc(){
		String x = editor.getString(LAST_SCREEN_SHOT_LOC, null);
		if( StringUtils.isBlank(x)) return null;
		String[] items = x.split(",");
		if( items == null || items.length < 4 ){
			return null;
		}else{
			return new Rectangle(
					Integer.parseInt( items[0] ),
					Integer.parseInt( items[1] ),
					Integer.parseInt( items[2] ),
					Integer.parseInt( items[3] )
			);
		}
	}
	
	/**
	 * isConfMuteFirstTime returns true until this stores false; cleanPreferencesInfo removes the
	 * key, which makes it true again.
	 */
	public static void setConfMuteNotFirstTime(){
		editor.putBoolean(CONF_MUTE_FIRST_TIME, false).commit();
	}
	
	public static boolean isConfMuteFirstTime(){
		return editor.getBoolean(CONF_MUTE_FIRST_TIME, true);
	}
	
	public static void setMultiLoginAlertFlag(boolean enable){
		editor.putBoolean(MULTI_LOGIN_ALERT_FLAG, enable).commit();
	}
	
	public static boolean isMultiLoginAlertFlagOn(){
		return editor.getBoolean(MULTI_LOGIN_ALERT_FLAG, false);
	}
	
	public static void removeUpgradeReadyVersion() {
		editor.remove(UPGRADE_READ_FLAG).commit();
	}
	
	public static void setUpgradeReadyVersion(String lastVersion){
		editor.putString(UPGRADE_READ_FLAG, lastVersion).commit();
	}
	
	/**
	 * Cuts the stored text from two characters before the first dot to one character after the
	 * last dot. Example: "v10.2.3-b" gives "10.2.3". When those bounds fall outside the string,
	 * e.g. "1.2.3" with its first dot at index 1, substring throws and null is returned.
	 */
	public static String getUpgradeReadyVersion(){
		String lastVersion = editor.getString(UPGRADE_READ_FLAG, null);
		if( lastVersion == null ) {
			return null;
		}
		try{
			int s = lastVersion.indexOf(".");
			int e = lastVersion.lastIndexOf(".");
			return lastVersion.substring( (s-2), (e+2) );
		}catch(Throwable e){
			return null;
		}
	}
	
	public static void setMultipleApplicationInstance(boolean b) {
		editor.putBoolean(APPLICATION_MULTIPLE_INSTANCE, b).commit();
	}
	
	public static boolean isMultipleApplicationInstance() {
		return editor.getBoolean(APPLICATION_MULTIPLE_INSTANCE, false);
	}
	
	/**
	 * Returns -1 when unset; a NumberFormatException from the editor is logged and also gives -1.
	 */
	public static int getUCDatabaseVersion() {
		int ucDBVersion = -1;
		
		try {
			ucDBVersion = editor.getInt(APPLICATION_UC_DATABASE_VERSION, -1);
		} catch (NumberFormatException e) {
			Log.e(PreferencesUtil.class.getSimpleName(), "UC DatabaseVersion not found in preferences");
		}
		
		return ucDBVersion;
	}
	
	public static void setUCDatabaseVersion(int dbVersion) {
		editor.putInt(APPLICATION_UC_DATABASE_VERSION, dbVersion).commit();
	}
	
	/**
	 * Same rules as getUCDatabaseVersion for the user database key.
	 */
	public static int getUserDatabaseVersion() {
		int userDBVersion = -1;
		
		try {
			userDBVersion = editor.getInt(APPLICATION_USER_DATABASE_VERSION, -1);
		} catch (NumberFormatException e) {
			Log.e(PreferencesUtil.class.getSimpleName(), "User DatabaseVersion not found in preferences");
		}
		
		return userDBVersion;
	}
	
	public static void setUserDatabaseVersion(int dbVersion) {
		editor.putInt(APPLICATION_USER_DATABASE_VERSION, dbVersion).commit();
	}
	
	public static boolean isDemoMode() {
		return editor.getBoolean(APPLICATION_DEMO_MODE, false);
	}
	
	public static boolean isDebugMode() {
		return editor.getBoolean(APPLICATION_DEBUG_MODE, false);
	}
	
	/**
	 * Diagnostic entry point that prints each up, non-loopback, non-virtual interface with
	 * addresses and its hardware address in the same dash format as getMacAddress, but accepts any
	 * non-empty address length. It never touches the editor, so it needs no load().
	 */
	public static void main(String[] args) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
			    NetworkInterface ni = nis.nextElement();
			    if (!ni.isLoopback() && !ni.isVirtual() && ni.isUp() && ni.getInterfaceAddresses().size() > 0) {
			        System.out.println(ni.getDisplayName());
			        byte[] address = ni.getHardwareAddress();
			        if (address != null && address.length > 0) {
			            StringBuilder sb = new StringBuilder();
			            for (int i = 0; i < address.length; i++)
			                sb.append(String.format("%02X%s", address[i], (i < address.length - 1) ? "-"	: ""));
			            System.out.println("    " + sb.toString());
			        }
			    }
			}
			
		} catch (SocketException e) {
			Log.e(PreferencesUtil.class.getSimpleName(), "MAC address can not be resolved");
		}
	}

	/**
	 * True when setAgentRole stored either role flag.
	 */
	public static boolean isAgent() {
		return isChatAgent() || isPhoneAgent();
	}
	
	public static boolean isPhoneAgent() {
		return editor.getBoolean(AGENT_ROLE_PHONE, false);
		
	}

	public static boolean isChatAgent() {
		return editor.getBoolean(AGENT_ROLE_CHAT, false);
		
	}
	
	/**
	 * Returns true when unset; setAutoLogin only puts the value and leaves the commit to a later
	 * call such as save().
	 */
	public static boolean isAutoLogin() {
		return editor.getBoolean(AGENT_AUTO_LOGIN,true);
	}
	
	public static void setAutoLogin(boolean autoLogin) {
		editor.putBoolean(AGENT_AUTO_LOGIN, autoLogin);
	}
	
	/**
	 * When AGENT_AUTO_READY_V2 is unset, the older boolean key supplies the default, true giving 1
	 * and false giving 0, so a value saved only under the old key still yields 1.
	 */
	public static int getAutoReadyOption() {
		boolean oldAutoReady = editor.getBoolean(AGENT_AUTO_READY, false);
		return editor.getInt(AGENT_AUTO_READY_V2, oldAutoReady ? 1 : 0); 
		
	}
	/**
	 * Writes only the V2 key and does not commit; the old boolean key stays but is no longer
	 * consulted once V2 exists.
	 */
	public static void setAutoReadyOption(int autoLoginOption) {
		editor.putInt(AGENT_AUTO_READY_V2, autoLoginOption);
	}
	
	public static void setScrenPopExe(String exepath) {
		editor.putString(AGENT_SCREEN_POP_PATH, exepath);
	}
	public static String getScrenPopExe() {
		return editor.getString(AGENT_SCREEN_POP_PATH, "");
	}
	
	
	/**
	 * Returns 30 when unset; the setter below puts without committing.
	 */
	public static int getAutoReadySeconds() {
		return editor.getInt(AGENT_AUTO_READY_SECONDS,30);
	}
	
	public static void setAutoReadySeconds(int autoLoginSeconds) {
		editor.putInt(AGENT_AUTO_READY_SECONDS, autoLoginSeconds);
	}
	
	/**
	 * Returns 8780 when unset; the setter puts without committing.
	 */
	public static int getApiHttpServerPort() {
		return editor.getInt(API_HTTP_SERVER_PORT, 8780);
	}
	
	public static void setApiHttpServerPort(int port) {
		editor.putInt(API_HTTP_SERVER_PORT, port);
	}
	
	/**
	 * Parsed form of EMP_EXTENDED_SYS_PHONE_CONFIG; cleanPreferencesInfo does not reset it, so it
	 * changes only through the setter or when it is null.
	 */
	public static EmpExtendedSysPhoneConfig cacheConfig =null;
	/**
	 * Puts the JSON without committing and rebuilds the cache at once from the value just put.
	 */
	public static void setEmpExtendedSysPhoneConfig(Context context,String jsonStr){
		editor.putString(EMP_EXTENDED_SYS_PHONE_CONFIG, jsonStr);
		cacheConfig= genConfig();
	}
	
	public static EmpExtendedSysPhoneConfig getEmpExtendedSysPhoneConfig(Context context) {
		if (cacheConfig == null) {
			cacheConfig= genConfig();
		}
		return  cacheConfig;
	}
	
	/**
	 * Builds a config from up to four objects, extended1 to extended4, each with optional enabled,
	 * nameCn, nameTw and nameEn fields; absent fields keep the config's own defaults. A blank
	 * string returns an empty config, and a parse error is logged and returns whatever was filled
	 * in before it.
	 */
	private static EmpExtendedSysPhoneConfig genConfig(){
		EmpExtendedSysPhoneConfig config = new EmpExtendedSysPhoneConfig();
		String str = editor.getString(PreferencesUtil.EMP_EXTENDED_SYS_PHONE_CONFIG, null);
		
		if (StringUtils.isBlank(str)) {
			return	config;
		}
		try {
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj.has("extended1")) {
				JSONObject obj = jsonObj.getJSONObject("extended1");
				if (obj.has("enabled")) {
					config.setEmpExtendedSystemPhoneFlag1(obj.getBoolean("enabled"));
				}
				if (obj.has("nameCn")) {
					config.setEmpExtendedSystemPhoneColumnNameCn1(obj.getString("nameCn"));
				}
				if (obj.has("nameTw")) {
					config.setEmpExtendedSystemPhoneColumnNameTw1(obj.getString("nameTw"));
				}
				if (obj.has("nameEn")) {
					config.setEmpExtendedSystemPhoneColumnNameEn1(obj.getString("nameEn"));
				}
			}
			if (jsonObj.has("extended2")) {
				JSONObject obj = jsonObj.getJSONObject("extended2");
				if (obj.has("enabled")) {
					config.setEmpExtendedSystemPhoneFlag2(obj.getBoolean("enabled"));
				}
				if (obj.has("nameCn")) {
					config.setEmpExtendedSystemPhoneColumnNameCn2(obj.getString("nameCn"));
				}
				if (obj.has("nameTw")) {
					config.setEmpExtendedSystemPhoneColumnNameTw2(obj.getString("nameTw"));
				}
				if (obj.has("nameEn")) {
					config.setEmpExtendedSystemPhoneColumnNameEn2(obj.getString("nameEn"));
				}
			}
			
			if (jsonObj.has("extended3")) {
				JSONObject obj = jsonObj.getJSONObject("extended3");
				if (obj.has("enabled")) {
					config.setEmpExtendedSystemPhoneFlag3(obj.getBoolean("enabled"));
				}
				if (obj.has("nameCn")) {
					config.setEmpExtendedSystemPhoneColumnNameCn3(obj.getString("nameCn"));
				}
				if (obj.has("nameTw")) {
					config.setEmpExtendedSystemPhoneColumnNameTw3(obj.getString("nameTw"));
				}
				if (obj.has("nameEn")) {
					config.setEmpExtendedSystemPhoneColumnNameEn3(obj.getString("nameEn"));
				}
			}
			if (jsonObj.has("extended4")) {
				JSONObject obj = jsonObj.getJSONObject("extended4");
				if (obj.has("enabled")) {
					config.setEmpExtendedSystemPhoneFlag4(obj.getBoolean("enabled"));
				}
				if (obj.has("nameCn")) {
					config.setEmpExtendedSystemPhoneColumnNameCn4(obj.getString("nameCn"));
				}
				if (obj.has("nameTw")) {
					config.setEmpExtendedSystemPhoneColumnNameTw4(obj.getString("nameTw"));
				}
				if (obj.has("nameEn")) {
					config.setEmpExtendedSystemPhoneColumnNameEn4(obj.getString("nameEn"));
				}
			}

		} catch (Throwable t) {
			Log.e(DataChangeEventManager.class.getSimpleName(), " ERROR:" + t.getMessage(), t);
		}
		return config;
	}
	
	/**
	 * Put without commit; it is written out with the next commit.
	 */
	public static void setAutoAnswered(boolean autoAnswered) {
		editor.putBoolean(AGENT_AUTO_ANSWERED, autoAnswered);
	}
	
	public static boolean isAutoAnswered() {
		return editor.getBoolean(AGENT_AUTO_ANSWERED, false);
	}
	
	public static boolean isAutoLogout() {
		return editor.getBoolean(AGENT_AUTO_LOGOUT, true);
	}
	
	public static void setAutoLogout(boolean autoLogout) {
		editor.putBoolean(AGENT_AUTO_LOGOUT, autoLogout);
	}
	
	/**
	 * Splits on commas and matches PHONE and CHAT case-insensitively without trimming, so
	 * "phone,Chat" sets both while "PHONE, CHAT" sets only the phone role. Both flags are
	 * overwritten on each call, a blank role clears both, and neither put is committed here.
	 */
	public static void setAgentRole(String agentRole) {
		boolean agentRuleVocie = false;
		boolean agentRuleChat = false;
		Log.i(PreferencesUtil.class.getSimpleName(),"AGENT ROLE: "+agentRole);
		if (StringUtils.isNotBlank(agentRole)) {
			String[] roles = agentRole.split(",");
			for (String role : roles) {
				if (role.equalsIgnoreCase("PHONE")) {
					agentRuleVocie = true;
				} else if (role.equalsIgnoreCase("CHAT")) {
					agentRuleChat = true;
				}
			}
		}

		editor.putBoolean(AGENT_ROLE_PHONE, agentRuleVocie);
		editor.putBoolean(AGENT_ROLE_CHAT, agentRuleChat);
	}
	
	/**
	 * Stores the queue list and reconciles the selected skills: previously selected ids still
	 * present stay selected, and if none survive every skill in the new list is selected. Returns
	 * whether the selection changed. Example: selected {1,2} with skills [2,3] keeps {2} and
	 * returns true; selected {5} becomes {2,3}; selected {2,3} with [2,3] returns false.
	 */
	public static boolean setAgentQueueInfo(String queueInfo) {
		boolean doChanged =false;
	
		editor.putString(AGENT_QUEUE_INFO, queueInfo);

		try {
			// Works on a copy of the cached set so the comparison below does not depend on the
			// cache that setAgentQueueSelectedInfo resets.
			Set<Long>oldSelectedSet = new HashSet<Long>(getAgentQueueSelectedSet());  //记住以前的选项
			Set<Long>newSelectedSet = new HashSet<Long>();
			Set<Long>newAllSet = new HashSet<Long>();

			if (StringUtils.isNotBlank(queueInfo)){
				JSONArray ary = new JSONArray(queueInfo);
				for (int k = 0; k < ary.length(); k++) {
					JSONObject obj = ary.getJSONObject(k);
					long skillId = obj.getLong("skillId");
					newAllSet.add(skillId);
					if (oldSelectedSet.contains(skillId)) {
						newSelectedSet.add(skillId);
					}
				}
			}

			// With an empty queue list both new sets are empty, so the selection becomes "" and
			// the result tells whether anything had been selected before.
			if (newSelectedSet.size()>0) {
				doChanged= !oldSelectedSet.equals(newSelectedSet);
				setAgentQueueSelectedInfo(StringUtils.join(newSelectedSet, ","));
			}else{
				doChanged= !oldSelectedSet.equals(newAllSet);
				setAgentQueueSelectedInfo(StringUtils.join(newAllSet, ","));
			}
		
		} catch (Exception e) {
			// A malformed list or an entry without skillId clears the selection; the return value
			// then stays false even if a selection existed.
			e.printStackTrace();
			setAgentQueueSelectedInfo("");  //保底。。
		}
		return doChanged;
	}
	
	public static String getAgentQueueInfo() {
		return editor.getString(AGENT_QUEUE_INFO, "");
	}
	
	/**
	 * Blank text and the literal "[]" count as empty; "[ ]" with a space or any other text counts
	 * as non-empty.
	 */
	public static boolean isAgentQueueEmpty() {
		String queueInfo = getAgentQueueInfo();
		if(StringUtils.isBlank(queueInfo)){
			return true;
		}else if("[]".equals(queueInfo)){
			return true;
		}
		return  false;
	}

	/**
	 * Resets the cache and writes the string under LOCK so a rebuild in getAgentQueueSelectedSet
	 * cannot interleave with the write; the write is not committed here.
	 */
	public static void setAgentQueueSelectedInfo(String queueInfo) {
		synchronized(LOCK){
			CACHE_SELECTED_SKILL_DATA=null;
			editor.putString(AGENT_QUEUE_SELECTED, queueInfo);
		}
	}
	
	/**
	 * Returns the cached set without locking when present; otherwise rebuilds it under LOCK from
	 * the comma-separated string, skipping tokens Long.parseLong rejects. Tokens are not trimmed,
	 * so " 3" is dropped, and the returned set is the cached instance itself.
	 */
	public static Set<Long> getAgentQueueSelectedSet() {
		Set<Long> temp= CACHE_SELECTED_SKILL_DATA;
		if(temp !=null ){
			return temp;
		}

		synchronized(LOCK){
			temp= new HashSet<>();
			String queueInfo = editor.getString(AGENT_QUEUE_SELECTED, "");
			if(StringUtils.isNotBlank(queueInfo)){
				for (String selectedId : queueInfo.split(",")) {
					try{
						temp.add(Long.parseLong(selectedId));
					}
					catch(Throwable e){
					}
				}
			}
			CACHE_SELECTED_SKILL_DATA= temp;
			return CACHE_SELECTED_SKILL_DATA;
		}
	}
	
	public static void setAuxReasonInfo(String auxInfo) {
		editor.putString(AGENT_AUX_INFO, auxInfo);
	}
	
	public static String getAuxReasonInfo() {
		return editor.getString(AGENT_AUX_INFO, "");
	}

	/**
	 * Stores the option's numeric id; unset reads as UC_ONLY's id and is mapped back through
	 * AuthOption.getValue.
	 */
	public static AuthOption getAuthOption(Context context) {
		int option = getInt(context, AUTH_OPTION, AuthOption.UC_ONLY.getId());
		return AuthOption.getValue(option);
	}
	
	public static void setAuthOption(Context context, AuthOption authOption) {
		putInt(context, AUTH_OPTION, authOption.getId());
	}
	
	public static int getPasswordExpiredType(Context context) {
		return getInt(context, PASSWORD_EXPIRED_TYPE, 0);
	}
	
	public static void setPasswordExpiredType(Context context, int passwordExpiredType) {
		putInt(context, PASSWORD_EXPIRED_TYPE, passwordExpiredType);
	}
	
	public static int getPasswordExpiredDays(Context context) {
		return getInt(context, PASSWORD_EXPIRED_DAYS, 0);
	}
	
	public static void setPasswordExpiredDays(Context context, int days) {
		putInt(context, PASSWORD_EXPIRED_DAYS, days);
	}
	
	/**
	 * Returns true until setPasswordExpiredPopupDone stores false.
	 */
	public static boolean isPasswordExpiredPopupDone(Context context) {
		return getBoolean(context, PASSWORD_EXPIRED_POP_DONE, true);
	}
	
	public static void setPasswordExpiredPopupDone(Context context, boolean popupDone) {
		putBoolean(context, PASSWORD_EXPIRED_POP_DONE, popupDone);
	}
	
	/**
	 * Starts from the stored licence flags and lets each entry of myLicenseList override the flags
	 * it names, later entries winning; only the string "true" in any case sets a flag. Without
	 * myLicenseList the current flags are written back unchanged. A JSON error propagates before
	 * anything is written.
	 */
	public static void saveLicenceInfo(Context context, JSONObject data) throws JSONException {
		boolean voiceLicense = getBoolean(context, PreferencesUtil.LICENSE_PHONECALL, false);
		boolean conferenceLicense = getBoolean(context,PreferencesUtil.LICENSE_CONFERENCE, false);
		boolean recordingLicense = getBoolean(context,PreferencesUtil.LICENSE_RECORDING, false);
		boolean videocallLicense = getBoolean(context, PreferencesUtil.LICENSE_VIDEOCALL, false);
		boolean outboundCallBlocked = getBoolean(context, PreferencesUtil.LICENSE_OUTBOUND_CALL_BLOCKED, false);

		// parse license data
		if (data.has("myLicenseList")) {
			JSONArray licenses = data.getJSONArray("myLicenseList");
			for (int x = 0; x < licenses.length(); x++) {
				JSONObject licenseJSON = licenses.getJSONObject(x);

				if (licenseJSON.has("Conference"))
					conferenceLicense = "true".equalsIgnoreCase(licenseJSON.getString("Conference"));

				if (licenseJSON.has("Voice"))
					voiceLicense = "true".equalsIgnoreCase(licenseJSON.getString("Voice"));

				if (licenseJSON.has("Recording"))
					recordingLicense = "true".equalsIgnoreCase(licenseJSON.getString("Recording"));

				if (licenseJSON.has("VideoCall"))
					videocallLicense = "true".equalsIgnoreCase(licenseJSON.getString("VideoCall"));

				if (licenseJSON.has("OutboundCallBlocked"))
					outboundCallBlocked = "true".equalsIgnoreCase(licenseJSON.getString("OutboundCallBlocked"));
				
			}
		}

		// save to preferences
		putBoolean(context, LICENSE_PHONECALL, voiceLicense);
		putBoolean(context, LICENSE_CONFERENCE, conferenceLicense);
		putBoolean(context, LICENSE_RECORDING, recordingLicense);
		putBoolean(context, LICENSE_VIDEOCALL, videocallLicense);
		putBoolean(context, LICENSE_OUTBOUND_CALL_BLOCKED, outboundCallBlocked);

		Log.i(PreferencesUtil.class.getSimpleName(), "Voice:" + voiceLicense + ", Conference:" + conferenceLicense + ", Recording:" + recordingLicense + ", VideoCall:" + videocallLicense + ", OutboundCallBlocked:" + outboundCallBlocked);
	}
	
    /**
     * Puts ext first, then appends earlier entries not already present until ten are held.
     * Example: stored "201,202,203" and ext "202" give "202,201,203". With nothing stored, split
     * yields one empty token, so "301" is saved as "301,", and getLastExtenList drops that blank.
     */
    public static void saveLastExten(Context context, String ext) {
        String lastExten = getString(context, LAST_EXTEN_LIST, "");
        String[] oldExtenAry = lastExten.split(",");
        ArrayList<String> xx = new ArrayList<>();
        xx.add(ext);
        for (String oldExten:oldExtenAry){
            if (xx.size()<10 && !xx.contains(oldExten)) xx.add(oldExten);
        }
        putString(context, LAST_EXTEN_LIST, String.join(",", xx));
    }
	
    /**
     * Skips blank tokens, so the trailing empty entry from saveLastExten and an unset key both
     * produce no items.
     */
    public static List<String> getLastExtenList(Context context) {
        String lastExten = getString(context, LAST_EXTEN_LIST, "");
        String[] oldExtenAry = lastExten.split(",");
        ArrayList<String>xx= new ArrayList<>();
        for(String oldExten:oldExtenAry) if (StringUtils.isNotBlank(oldExten)) xx.add(oldExten);
        return xx;
    }

	/**
	 * Both gains return 1.0f when unset and are removed by cleanPreferencesInfo.
	 */
	public static float getTxGain(Context context) {
		return getFloat(context, TX_GAIN,1.0f);
	}

	public static void setTxGain(Context context, float txGain) {
		putFloat(context, TX_GAIN, txGain);
	}

	public static float getRxGain(Context context) {
		return getFloat(context, RX_GAIN,1.0f);
	}

	public static void setRxGain(Context context, float rxGain) {
		putFloat(context, RX_GAIN, rxGain);
	}

}
