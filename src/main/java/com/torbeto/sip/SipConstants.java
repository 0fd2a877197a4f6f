/*
 * Holds only string constants shared by the SIP code: event names, keys for values passed along
 * with those events, and names of SIP header fields or values read from them. The class has no
 * state and no methods. Code that writes a value under one of these strings and code that reads it
 * back agree only while both use the same constant, so a value should be changed here rather than
 * retyped elsewhere.
 */
package com.torbeto.sip;

/**
 * Suppresses javadoc warnings, since none of the constants below carry javadoc comments.
 */
@SuppressWarnings("javadoc")
public class SipConstants {
	// SIP event key
	public static final String SIP_EVENT_REG_STATE          = "ezphone.intent.action.event.SIP_EVENT_REG_STATE";
	/**
	 * Each event value is the shared dotted prefix followed by the constant's own name, so values
	 * differ exactly where names differ; a new event should keep that pattern to stay distinct
	 * from the rest.
	 */
	public static final String SIP_EVENT_UNREG_STATE        = "ezphone.intent.action.event.SIP_EVENT_UNREG_STATE";
	public static final String SIP_EVENT_INCOMING_CALL      = "ezphone.intent.action.event.SIP_EVENT_INCOMING_CALL";
	public static final String SIP_EVENT_IDLE               = "ezphone.intent.action.event.SIP_EVENT_IDLE";
	public static final String SIP_EVENT_OUTGOING_CALL      = "ezphone.intent.action.event.SIP_EVENT_OUTGOING_CALL";
	public static final String SIP_EVENT_INCALL             = "ezphone.intent.action.event.SIP_EVENT_INCALL";
	public static final String SIP_EVENT_HOLD               = "ezphone.intent.action.event.SIP_EVENT_HOLD";
	public static final String SIP_EVENT_MUTE               = "ezphone.intent.action.event.SIP_EVENT_MUTE";
	public static final String SIP_EVENT_RECORDING          = "ezphone.intent.action.event.SIP_EVENT_RECORDING";
	public static final String SIP_EVENT_RECORDING_READY    = "ezphone.intent.action.event.SIP_EVENT_RECORDING_READY";
	public static final String SIP_EVENT_CONNECTION_FAILED  = "ezphone.intent.action.event.SIP_EVENT_CONNECTION_FAILED";
	public static final String SIP_EVENT_CALL_FAILED        = "ezphone.intent.action.event.SIP_EVENT_CALL_FAILED";
	public static final String SIP_EVENT_NOTIFY_TALK        = "ezphone.intent.action.event.SIP_EVENT_NOTIFY_TALK";
	public static final String SIP_EVENT_NOTIFY_HOLD        = "ezphone.intent.action.event.SIP_EVENT_NOTIFY_HOLD";
	
	// SIP packet key
	public static final String KEY_SIP_LINKID               = "KEY_SIP_LINKID";
	/**
	 * Each key's value is the same text as its constant name, so a key can be recognised in logs
	 * or dumps by name alone, and no two keys share a value.
	 */
	public static final String KEY_SIP_DEST_LINE            = "KEY_SIP_DEST_LINE";
	public static final String KEY_SIP_LINE                 = "KEY_SIP_LINE";
	public static final String KEY_SIP_STATUS_CODE          = "KEY_SIP_STATUS_CODE";
	public static final String KEY_SIP_REASON               = "KEY_SIP_REASON";
	public static final String KEY_SIP_CALLER               = "KEY_SIP_CALLER";
	public static final String KEY_SIP_BL_INFO              = "KEY_SIP_BL_INFO";
	public static final String KEY_SIP_CALL_ID              = "KEY_SIP_CALL_ID";
	public static final String KEY_SIP_BL_RULE_INFO         = "KEY_SIP_BL_RULE_INFO";
	public static final String KEY_SIP_BL_PATTERN           = "KEY_SIP_BL_PATTERN";
	public static final String KEY_SIP_IS_MUTE              = "KEY_SIP_IS_MUTE";
	public static final String KEY_SIP_IS_RECORDING         = "KEY_SIP_IS_RECORDING";
	public static final String KEY_SIP_DTMF                 = "KEY_SIP_DTMF";
	public static final String KEY_VOLUMN_GAIN_TYPE         = "KEY_VOLUMN_GAIN_TYPE";
	public static final String KEY_VOLUMN_GAIN_VALUE        = "KEY_VOLUMN_GAIN_VALUE";
	public static final String KEY_BLUETOOTH                = "KEY_BLUETOOTH";
	public static final String KEY_REC_START_TIME           = "KEY_REC_START_TIME";
	public static final String KEY_REC_END_TIME             = "KEY_REC_END_TIME";
	public static final String KEY_SIP_LINE_INFO            = "KEY_SIP_LINE_INFO";
	public static final String KEY_RECORDING_FILE_PATH      = "KEY_RECORDING_FILE_PATH";
	public static final String KEY_SIP_CALL_FAILED_RESULT   = "KEY_SIP_CALL_FAILED_RESULT";
	
	// SIP packet header key
	public static final String SIP_HEADER_FROM              = "From";									// (String) This is SIP packet header
	/**
	 * These three are custom header names, unlike From and Reason, which are standard SIP header
	 * names; the upper-case spelling of each value is kept as written.
	 */
	public static final String SIP_HEADER_BL_INFO           = "BL_INFO";								// (String) This is SIP packet header
	public static final String SIP_HEADER_BL_RULE_INFO      = "BL_RULE_INFO";							// (String) This is SIP packet header
	public static final String SIP_HEADER_BL_PATTERN        = "BL_PATTERN";							// (String) This is SIP packet header
	public static final String SIP_HEADER_REASON            = "Reason";
	/**
	 * From here the values are short lowercase field names rather than header names or upper-case
	 * keys, so they cannot collide with any key or event value above.
	 */
	public static final String SIP_PHONE_NUMBER             = "phoneNum";
	public static final String SIP_PHONE_EMP_ID             = "empId";
	public static final String SIP_PHONE_CONTACT_ID         = "contactId";
	public static final String KEY_SIP_LEVEL                = "level";
}
