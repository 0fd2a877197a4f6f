/*
 * Holds the string identifiers for events that other parts of the app broadcast and listen for,
 * grouped by area under short headings. Each value is a public static final String, a compile-time
 * constant that javac copies into every class that reads it, so a changed value takes effect only
 * after those classes are recompiled too. Most values are the shared prefix
 * "ezuc.intent.action.event." followed by the constant's own name, which keeps them distinct from
 * one another. The class keeps no state and declares no methods; a sender and a receiver agree on
 * an event only by using the same constant.
 */
package com.torbeto.mobile.ezuc;

/**
 * Re-broadcasted events
 *
 */
public class BroadcastEvent {
	
    /**
     * This sits outside the headed groups below. Like every entry, its value must stay unique,
     * since a receiver comparing strings could not tell two equal values apart.
     */
    public final static String WAKEUP_RECONNECT_EVENT = "ezuc.intent.action.event.WAKEUP_RECONNECT_EVENT";
    
    // UI related
    public final static String UPDATE_STATUS_BAR = "ezuc.intent.action.event.UPDATE_STATUS_BAR";
    /**
     * Paired with the status-bar constant just above. The two values differ only in their last
     * word, so an equality check on one never matches the other.
     */
    public final static String UPDATE_STATUS_BUTTON = "ezuc.intent.action.event.UPDATE_STATUS_BUTTON";
    
    // UcrmConnectionService related events
    public final static String UCRM_CONNECTION_LOST = "ezuc.intent.action.event.UCRM_CONNECTION_LOST";
    /**
     * OPEN, LOST, TIMEOUT and EXCEPTION are four separate strings. Code that wants every
     * connection outcome has to match all four, because no shared value covers them.
     */
    public final static String UCRM_CONNECTION_OPEN = "ezuc.intent.action.event.UCRM_CONNECTION_OPEN";
    public final static String UCRM_CONNECTION_TIMEOUT = "ezuc.intent.action.event.UCRM_CONNECTION_TIMEOUT";
    public final static String UCRM_CONNECTION_EXCEPTION = "ezuc.intent.action.event.UCRM_CONNECTION_EXCEPTION";
    public final static String UCRM_CONNECTION_REQUEST = "ezuc.intent.action.event.UCRM_CONNECTION_REQUEST";
    /**
     * The value ends in the field's own name, like its neighbours. If the field is renamed without
     * editing the string, or the reverse, a logged value can no longer be traced back to its
     * constant by name.
     */
    public final static String UCRM_LOGIN_REQUEST = "ezuc.intent.action.event.UCRM_LOGIN_REQUEST";
    
    // PhoneService related events
    public final static String PHONE_SERVICE_BOUNDED = "ezuc.intent.action.event.PHONE_SERVICE_BOUNDED";
    /**
     * STOP, RESTART, RELOAD and REGISTRATION requests share the PHONE_SERVICE_ stem and the
     * _REQUEST suffix. Matching code must compare whole strings, since a prefix or suffix test
     * would run them together.
     */
    public final static String PHONE_SERVICE_START_AFTER_LOGIN = "ezuc.intent.action.event.PHONE_SERVICE_START_AFTER_LOGIN";
    public final static String PHONE_SERVICE_STOP_REQUEST = "ezuc.intent.action.event.PHONE_SERVICE_STOP_REQUEST";
    public final static String PHONE_SERVICE_RESTART_REQUEST = "ezuc.intent.action.event.PHONE_SERVICE_RESTART_REQUEST";
    public final static String PHONE_SERVICE_RELOAD_REQUEST = "ezuc.intent.action.event.PHONE_SERVICE_RELOAD_REQUEST";
    public final static String PHONE_SERVICE_REGISTRATION_REQUEST = "ezuc.intent.action.event.PHONE_SERVICE_REGISTRATION_REQUEST";
    /**
     * This entry and the keyguard and ring entries after it sit under the PhoneService heading but
     * lack the PHONE_SERVICE_ stem, so a search by that stem alone misses them.
     */
    public final static String NEW_UCRM_CONFIG = "ezuc.intent.action.event.NEW_UCRM_CONFIG";
    public final static String RELEASE_KEYGUARD_CONTROL = "ezuc.intent.action.event.RELEASE_KEYGUARD_CONTROL";
    public final static String RELEASE_KEYGUARD_AND_SCREEN = "ezuc.intent.action.event.RELEASE_KEYGUARD_AND_SCREEN";
    public final static String STOP_RING_NOTIFICATION_IF_ANY = "ezuc.intent.action.event.STOP_RING_NOTIFICATION_IF_ANY";
    
    public final static String UC_NETWORK_DISCONNECTED = "ezuc.intent.action.event.UC_NETWORK_DISCONNECTED";
    public final static String UC_NETWORK_CHANGED = "ezuc.intent.action.event.UC_NETWORK_CHANGED";
    public final static String UC_NETWORK_3G_ASK = "ezuc.intent.action.event.UC_NETWORK_3G_ASK";
    public final static String UC_NETWORK_CONNECTED = "ezuc.intent.action.event.UC_NETWORK_CONNECTED";
    /**
     * UC_WIFI_INVALID shares the UC_ stem but not UC_NETWORK_, so a lookup on the network stem
     * does not find it.
     */
    public final static String UC_WIFI_INVALID = "ezuc.intent.action.event.UC_WIFI_INVALID";

    /**
     * LOGIN_DONE and LOGIN_FAILED are distinct values. A listener registered only for the DONE
     * value receives nothing for the other outcome.
     */
    public final static String WEB_DISCONNECTED = "ezuc.intent.action.event.WEB_DISCONNECTED";
    public final static String WEB_TRY_CONNECT_FAILED = "ezuc.intent.action.event.WEB_TRY_CONNECT_FAILED";
    public final static String WEB_LOGIN_DONE = "ezuc.intent.action.event.WEB_LOGIN_DONE";
    public final static String WEB_LOGIN_FAILED = "ezuc.intent.action.event.WEB_LOGIN_FAILED";
    public final static String WEB_LOGOUT_DONE = "ezuc.intent.action.event.WEB_LOGOUT_DONE";
    public final static String WEB_MULTI_LOGIN_FLASH = "ezuc.intent.action.event.WEB_MULTI_LOGIN_FLASH";

    // Phone Service event
    public final static String PHONE_STATE_CHANGED = "ezuc.intent.action.event.PHONE_STATE_CHANGED";
    /**
     * SIP registration outcomes end in SUCCESS and FAIL, not the DONE/FAILED wording used
     * elsewhere in this class. Searches by suffix have to cover both spellings.
     */
    public final static String PHONE_STATE_SIP_REGISTER_SUCCESS = "ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS";
    public final static String PHONE_STATE_SIP_REGISTER_FAIL = "ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_FAIL";
    public final static String PHONE_STATE_SIP_CONNECTION_FAIL = "ezuc.intent.action.event.PHONE_STATE_SIP_CONNECTION_FAIL";
    public final static String PHONE_STATE_SIP_UNREGISTER_DONE = "ezuc.intent.action.event.PHONE_STATE_SIP_UNREGISTER_DONE";
    public final static String PHONE_EMP_STATUS_CHANGED = "ezuc.intent.action.event.PHONE_EMP_STATUS_CHANGED";
    public final static String PHONE_LOC_STATUS_CHANGED = "ezuc.intent.action.event.PHONE_LOC_STATUS_CHANGED";
    /**
     * TWO_LINE_OPER_FAILED and TWO_STEP_TRANSFER share the PHONE_TWO_ stem, and only whole-string
     * comparison keeps them apart.
     */
    public final static String PHONE_TWO_LINE_OPER_FAILED = "ezuc.intent.action.event.PHONE_TWO_LINE_OPER_FAILED";
    public final static String PHONE_CALL_BRIDGED = "ezuc.intent.action.event.PHONE_CALL_BRIDGED";
    public final static String PHONE_TWO_STEP_TRANSFER = "ezuc.intent.action.event.PHONE_TWO_STEP_TRANSFER";
    /**
     * MEETME is written as one word here, while the MEET_ME_ entries further down use an
     * underscore. Both spellings appear in this class and must be searched separately.
     */
    public final static String PHONE_INVITE_JOIN_MEETME = "ezuc.intent.action.event.PHONE_INVITE_JOIN_MEETME";
    
    public final static String PHONE_INFO_CHANGED = "ezuc.intent.action.event.PHONE_INFO_CHANGED";

	public final static String EXE_VOICE_CONFIG_UPDATE_DONE = "ezuc.intent.action.event.EXE_VOICE_CONFIG_UPDATE_DONE";
	public final static String FETCH_VOICE_CONFIG = "ezuc.intent.action.event.FETCH_VOICE_CONFIG";
	public final static String FETCH_LANGUAGE_LIST = "ezuc.intent.action.event.FETCH_LANGUAGE_LIST";
	public final static String EXE_DEVICE_UPDATE_DONE = "ezuc.intent.action.event.EXE_DEVICE_UPDATE_DONE";
	public final static String EXE_DEVICE_DELETE_DONE="ezuc.intent.action.event.EXE_DEVICE_DELETE_DONE";
	public final static String FETCH_DEVICE_INFO = "ezuc.intent.action.event.FETCH_DEVICE_INFO";
    /**
     * UPGRADE_REQUIRED sits among the EXE_ and FETCH_ entries but has neither stem, so a prefix
     * scan of this block skips it.
     */
    public final static String UPGRADE_REQUIRED = "ezuc.intent.action.event.UPGRADE_REQUIRED";
    public final static String EXE_PERSONAL_PHONES_UPDATE = "ezuc.intent.action.event.EXE_PERSONAL_PHONES_UPDATE";
    public final static String FETCH_LOGIN_DEVICE = "ezuc.intent.action.event.FETCH_LOGIN_DEVICE";
    /**
     * Password change follows DONE/FAIL, not DONE/FAILED, as does the call-employee pair below.
     * Code that expects a FAILED suffix will not find these failure values.
     */
    public final static String EXE_CHANGE_PASSWORD_DONE = "ezuc.intent.action.event.EXE_CHANGE_PASSWORD_DONE";
    public final static String EXE_CHANGE_PASSWORD_FAIL = "ezuc.intent.action.event.EXE_CHANGE_PASSWORD_FAIL";
   
    public final static String EXE_CALL_EMPLOYEE_DONE = "ezuc.intent.action.event.EXE_CALL_EMPLOYEE_DONE";
    public final static String EXE_CALL_EMPLOYEE_FAIL = "ezuc.intent.action.event.EXE_CALL_EMPLOYEE_FAIL";

    public final static String EXE_JOIN_CONFERENCE_DONE = "ezuc.intent.action.event.EXE_JOIN_CONFERENCE_DONE";
    /**
     * FIND_DYNC_CONF_ROOM keeps its spelling in both the name and the value. Any code that builds
     * or compares the raw string must use exactly those letters.
     */
    public final static String FIND_DYNC_CONF_ROOM = "ezuc.intent.action.event.FIND_DYNC_CONF_ROOM";
    public final static String VERIFY_CONFERENCE_PIN_CODE_RESULT = "ezuc.intent.action.event.VERIFY_CONFERENCE_PIN_CODE_RESULT";
    public final static String FETCH_CONFERENCE_ROOM_MEMBER_LIST = "ezuc.intent.action.event.FETCH_CONFERENCE_ROOM_MEMBER_LIST";
    public final static String EXE_CHATROOM_JOIN_DONE = "ezuc.intent.action.event.EXE_CHATROOM_JOIN_DONE";
	/**
	 * MEETME_LIST_CHANGED and MEETME_USER_LIST_CHANGED both end in LIST_CHANGED, so a suffix test
	 * cannot separate them.
	 */
	public final static String MEETME_LIST_CHANGED="ezuc.intent.action.event.MEETME_LIST_CHANGED";
    public final static String MEETME_CHANGED="ezuc.intent.action.event.MEETME_CHANGED";
    public final static String MEETME_USER_LIST_CHANGED="ezuc.intent.action.event.MEETME_USER_LIST_CHANGED";
    public final static String MEETME_PHONE_PREFIX_CHANGED="ezuc.intent.action.event.MEETME_PHONE_PREFIX_CHANGED";

    /**
     * Lock/unlock and mute/unmute come as pairs of separate values. A receiver tracking either
     * state must register both members of its pair.
     */
    public final static String MEET_ME_LOCK = "ezuc.intent.action.event.MEET_ME_LOCK";
    public final static String MEET_ME_UNLOCK = "ezuc.intent.action.event.MEET_ME_UNLOCK";
    public final static String MEET_ME_MUTE = "ezuc.intent.action.event.MEET_ME_MUTE";
    /**
     * Compare against this constant itself rather than a retyped literal. Java string equality is
     * exact to the last character, and this value is not the bare name.
     */
    public final static String MEET_ME_UNMUTE = "ezuc.intent.action.event.MEET_ME_UNMUTE ";

	/**
	 * The agent and queue entries end in _CHANGED, except AGENT_ATTRIBUTE_RECEIVED, which a
	 * CHANGED suffix check would skip.
	 */
	public final static String CUSTOMER_STATUS_CHANGED="ezuc.intent.action.event.CUSTOMER_STATUS_CHANGED";
    public final static String AGENT_ROLE_CHANGED="ezuc.intent.action.event.AGENT_ROLE_CHANGED";
    public final static String AGENT_STATE_CHANGED="ezuc.intent.action.event.AGENT_STATE_CHANGED";
    public final static String QUEUE_STATE_CHANGED="ezuc.intent.action.event.QUEUE_STATE_CHANGED";
    public final static String AGENT_ATTRIBUTE_RECEIVED="ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED";

	public final static String CHAT_SYNC_AFTERWORK = "ezuc.intent.action.event.CHAT_SYNC_AFTERWORK";
    public final static String UPDATE_ACTION_MAP = "ezuc.intent.action.event.UPDATE_ACTION_MAP";
    public final static String CHAT_MSG_READED_BY="ezuc.intent.action.event.CHAT_MSG_READED_BY";
    public final static String CHAT_MSG_PLAYED="ezuc.intent.action.event.CHAT_MSG_PLAYED";
    public final static String CHAT_MSG_DELETED="ezuc.intent.action.event.CHAT_MSG_DELETED";
    public final static String CHAT_MSG_RECALLED="ezuc.intent.action.event.CHAT_MSG_RECALLED";
    public final static String CHAT_MSG_CHANGED="ezuc.intent.action.event.CHAT_MSG_CHANGED";
    public final static String CHAT_MSG_CONTENT_CHANGED="ezuc.intent.action.event.CHAT_MSG_CONTENT_CHANGED";
    /**
     * READ_STATUS_CHANGED contains the whole of STATUS_CHANGED at its end, so an endsWith test for
     * the next constant would also catch this one.
     */
    public final static String CHAT_MSG_READ_STATUS_CHANGED="ezuc.intent.action.event.CHAT_MSG_READ_STATUS_CHANGED";
    public final static String CHAT_MSG_STATUS_CHANGED="ezuc.intent.action.event.CHAT_MSG_STATUS_CHANGED";

    /**
     * CHAT_REMOVE_FROM_CHATROOM and CHAT_PARTICIPANT_CHANGED lack the CHAT_ROOM_ stem used by the
     * rest of this block, so grouping by that stem splits the section.
     */
    public final static String CHAT_ROOM_CREATED_SUCCEED="ezuc.intent.action.event.CHAT_ROOM_CREATED_SUCCEED";
    public final static String CHAT_ROOM_CREATED_FAILED="ezuc.intent.action.event.CHAT_ROOM_CREATED_FAILED";
    public final static String CHAT_ROOM_MSG_DELETED="ezuc.intent.action.event.CHAT_ROOM_MSG_DELETED";
    public final static String CHAT_ROOM_INFO_UPDATE="ezuc.intent.action.event.CHAT_ROOM_INFO_UPDATE";
    public final static String CHAT_ROOM_NOTIFICATION_UPDATE="ezuc.intent.action.event.CHAT_ROOM_NOTIFICATION_UPDATE";
    public final static String CHAT_REMOVE_FROM_CHATROOM="ezuc.intent.action.event.CHAT_REMOVE_FROM_CHATROOM";
    public final static String CHAT_PARTICIPANT_CHANGED="ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED";
    public final static String CHAT_ROOM_EXITED_FAILED="ezuc.intent.action.event.CHAT_ROOM_EXITED_FAILED";
    public final static String CHAT_MSG_READER_LIST_CHANGED="ezuc.intent.action.event.CHAT_MSG_READER_LIST_CHANGED";

    /**
     * EXTERNAL_CONTACT_LIST_CHANGED and CONTACT_LIST_CHANGED further down differ only by the
     * EXTERNAL_ prefix. A contains or suffix test on the shorter one would match both.
     */
    public final static String EXE_EXTERNAL_CONTACT_ADD_DONE = "ezuc.intent.action.event.EXE_EXTERNAL_CONTACT_ADD_DONE";
    public final static String EXE_CUSTOMER_LEVEL_UPDATE_FAILED="ezuc.intent.action.event.EXE_CUSTOMER_LEVEL_UPDATE_FAILED";
    public final static String FETCH_CUSTOMER_HISTORY_LOG = "ezuc.intent.action.event.FETCH_CUSTOMER_HISTORY_LOG";
    public final static String EXTERNAL_PHOTO_CHANGED = "ezuc.intent.action.event.EXTERNAL_PHOTO_CHANGED";
    public final static String EXTERNAL_CONTACT_LIST_CHANGED = "ezuc.intent.action.event.EXTERNAL_CONTACT_LIST_CHANGED";
    public final static String EXTERNAL_CONTACT_IMPORT_COMPLETE = "ezuc.intent.action.event.EXTERNAL_CONTACT_IMPORT_COMPLETE";
    public final static String COMPANY_NAME_CHANGE = "ezuc.intent.action.event.COMPANY_NAME_CHANGE";
    public final static String COMPANY_LOGO_CHANGE = "ezuc.intent.action.event.COMPANY_LOGO_CHANGE";
    public final static String PASSWORD_EXPIRED = "ezuc.intent.action.event.PASSWORD_EXPIRED";
    public final static String AUTH_OPTION_CHANGE = "ezuc.intent.action.event.AUTH_OPTION_CHANGE";
    public final static String EMP_EXTENDED_SYS_MODE_CHANGE = "ezuc.intent.action.event.EMP_EXTENDED_SYS_MODE_CHANGE";
    /**
     * As with MEET_ME_UNMUTE, reference this constant directly, because its value is not the bare
     * name and any retyped copy must match it exactly.
     */
    public final static String VOICE_AND_RECORD_MESSAGE_CHANGE = "ezuc.intent.action.event.VOICE_AND_RECORD_MESSAGE_CHANGE ";

// FiLE
    public final static String NOTIFY_DATA_DOWNLOAD_DATA_READY = "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_DATA_READY";
    /**
     * Downloads share NOTIFY_DATA_DOWNLOAD_, while upload progress uses FILE_UPLOAD_. Code
     * listening for transfers in both directions has to register values from both stems.
     */
    public final static String NOTIFY_DATA_DOWNLOAD_START = "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_START";
    public final static String NOTIFY_DATA_DOWNLOAD_PROGRESS = "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_PROGRESS";
    public final static String NOTIFY_DATA_DOWNLOAD_END = "ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_END";
    public final static String FILE_UPLOAD_PROGRESSING = "ezuc.intent.action.event.FILE_UPLOAD_PROGRESSING";

    public final static String GET_MESSAGE = "ezuc.intent.action.event.GET_MESSAGE";

    /**
     * CONTACT_PHOTO_CHANGED, EXTERNAL_PHOTO_CHANGED and MESSAGE_CHANNEL_PHOTO_CHANGED all end in
     * PHOTO_CHANGED, and only full equality separates them.
     */
    public final static String CONTACT_HISTORY_CHANGED = "ezuc.intent.action.event.CONTACT_HISTORY_CHANGED";
    public final static String CONTACT_PHOTO_CHANGED = "ezuc.intent.action.event.CONTACT_PHOTO_CHANGED";

    public final static String CONTACT_LIST_CHANGED = "ezuc.intent.action.event.CONTACT_LIST_CHANGED";
    public final static String GROUP_LIST_CHANGED = "ezuc.intent.action.event.GROUP_LIST_CHANGED";

// Bulletin
    public final static String BULLETIN_LIST_ADDED = "ezuc.intent.action.event.BULLETIN_LIST_ADDED";
    /**
     * All bulletin values begin with BULLETIN_. LIST_ADDED and LIST_CHANGED also share
     * BULLETIN_LIST_, so a prefix test on that longer stem still catches both.
     */
    public final static String BULLETIN_LIST_CHANGED = "ezuc.intent.action.event.BULLETIN_LIST_CHANGED";
    public final static String BULLETIN_DETAIL_READY = "ezuc.intent.action.event.BULLETIN_DETAIL_READY";
    public final static String BULLETIN_STATUS_CHANGED = "ezuc.intent.action.event.BULLETIN_STATUS_CHANGED";
    public final static String BULLETIN_SUBJECT_PHOTO_READY = "ezuc.intent.action.event.BULLETIN_SUBJECT_PHOTO_READY";

//Settings
    public final static String SETTING_NEW_VERSION_FLASH = "ezuc.intent.action.event.SETTING_NEW_VERSION_FLASH";

//MessageChannel
	public final static String MESSAGE_CHANNEL_LIST_CHANGED = "ezuc.intent.action.event.MESSAGE_CHANNEL_LIST_CHANGED";
	/**
	 * The message-channel list and photo values share the MESSAGE_CHANNEL_ stem but are separate
	 * events.
	 */
	public final static String MESSAGE_CHANNEL_PHOTO_CHANGED = "ezuc.intent.action.event.MESSAGE_CHANNEL_PHOTO_CHANGED";

    //PERSONAL INFO
    public final static String PERSONAL_INFO_CHANGED = "ezuc.intent.action.event.PERSONAL_INFO_CHANGED";
    public final static String MASK_NUM_CHANGED = "ezuc.intent.action.event.MASK_NUM_CHANGED";
    public final static String LOGIN_USER_SITE_CHANGED = "ezuc.intent.action.event.LOGIN_USER_SITE_CHANGED";
    public final static String CURRENT_SITE_CHANGED = "ezuc.intent.action.event.CURRENT_SITE_CHANGED";
    /**
     * OUTBOUND_REFIX_LIST_CHANGED has the same spelling in its value, so code that logs or
     * compares the raw string sees that form.
     */
    public final static String OUTBOUND_REFIX_LIST_CHANGED = "ezuc.intent.action.event.OUTBOUND_REFIX_LIST_CHANGED";
    public final static String SATISFACTION_SURVEY_LIST_UPDATE = "ezuc.intent.action.event.SATISFACTION_SURVEY_LIST_UPDATE";

    /**
     * This uses the AI_ stem that the later AI section also uses, so a search by stem reaches
     * entries in both places.
     */
    public final static String AI_AGENT_LIST_UPDATE = "ezuc.intent.action.event.AI_AGENT_LIST_UPDATE";
    public final static String CONTACT_SUMMARY_TREE_UPDATE = "ezuc.intent.action.event.CONTACT_SUMMARY_TREE_UPDATE";
    //CUSTOMER SERVICE
    public final static String APPLICATION_LIST_UPDATE = "ezuc.intent.action.event.APPLICATION_LIST_UPDATE";
    /**
     * Customer-service values end in UPDATE, FETCHED, CHANGED, DONE and FAILED, so no single
     * suffix marks this section.
     */
    public final static String CUSTOMER_SCHEMA_LIST_UPDATE = "ezuc.intent.action.event.CUSTOMER_SCHEMA_LIST_UPDATE";
    public final static String CUSTOMER_STR_ID_FETCHED = "ezuc.intent.action.event.CUSTOMER_STR_ID_FETCHED";
    public final static String CALL_SUMMARY_UPDATE = "ezuc.intent.action.event.CALL_SUMMARY_UPDATE";
    public final static String CUSTOMER_INFO_CHANGED = "ezuc.intent.action.event.CUSTOMER_INFO_CHANGED";
    public final static String CONTACT_RECORD_CHANGED = "ezuc.intent.action.event.CONTACT_RECORD_CHANGED";

    public final static String TARGET_CUSTOMER_DONE = "ezuc.intent.action.event.TARGET_CUSTOMER_DONE";

    /**
     * The SAVE_ and MODIFY_ results come as DONE/FAILED pairs. Each outcome is a distinct value,
     * so a listener must register both to hear either result.
     */
    public final static String SAVE_CUSTOMER_DONE = "ezuc.intent.action.event.SAVE_CUSTOMER_DONE";
    public final static String SAVE_CUSTOMER_FAILED = "ezuc.intent.action.event.SAVE_CUSTOMER_FAILED";

    public final static String MODIFY_CUSTOMER_DONE = "ezuc.intent.action.event.MODIFY_CUSTOMER_DONE";
    public final static String MODIFY_CUSTOMER_FAILED = "ezuc.intent.action.event.MODIFY_CUSTOMER_FAILED";

    /**
     * These results end in RESULT, the same suffix as the free-seating entries below, so a suffix
     * test alone would mix the two areas.
     */
    public final static String SEARCH_CUSTOMER_RESULT = "ezuc.intent.action.event.SEARCH_CUSTOMER_RESULT";
    public final static String DETERMINE_CUSTOMER = "ezuc.intent.action.event.DETERMINE_CUSTOMER";

    public final static String FIND_CUSTOMER_CONTACT_HISTORY_RESULT = "ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT";
    public final static String FAX_CHANGED = "ezuc.intent.action.event.FAX_CHANGED";
    public final static String CALL_RECORD_CHANGED = "ezuc.intent.action.event.CALL_RECORD_CHANGED";
    public final static String CUSTOMER_SERVICE_TAB_CHANGED = "ezuc.intent.action.event.CUSTOMER_SERVICE_TAB_CHANGED";

// Notification pop up
    public final static String NOTIFICATION_POPUP = "ezuc.intent.action.event.NOTIFICATION_POPUP";
    /**
     * FAX_INCOMING_NOTICE and FAX_CHANGED share the FAX_ stem but are distinct values.
     */
    public final static String FAX_INCOMING_NOTICE = "ezuc.intent.action.event.FAX_INCOMING_NOTICE";

    /**
     * The cancel and request results are separate values. A receiver matching one by equality
     * never matches the other.
     */
    public final static String CANCEL_FREE_SEATING_RESULT = "ezuc.intent.action.event.CANCEL_FREE_SEATING_RESULT";
    public final static String REQUEST_FREE_SEATING_RESULT = "ezuc.intent.action.event.REQUEST_FREE_SEATING_RESULT";

    //AI
    public final static String AI_SUBTITLE_CHANGED = "ezuc.intent.action.event.AI_SUBTITLE_CHANGED";
    /**
     * AI_REDRAW and AI_ASSISTANCE_ENABLED share the AI_ stem but have no CHANGED suffix.
     */
    public final static String AI_SUMMARY_CHANGED =  "ezuc.intent.action.event.AI_SUMMARY_CHANGED";
    public final static String AI_REDRAW =  "ezuc.intent.action.event.AI_REDRAW";
    public final static String AI_ASSISTANCE_ENABLED =  "ezuc.intent.action.event.AI_ASSISTANCE_ENABLED";

    /**
     * This last entry follows the AI group with no heading. New constants may go anywhere in the
     * class, because field order does not affect any value.
     */
    public final static String MIC_LEVEL_CHANGED =  "ezuc.intent.action.event.MIC_LEVEL_CHANGED";
}
