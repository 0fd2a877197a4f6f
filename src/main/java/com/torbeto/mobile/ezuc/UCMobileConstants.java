/*
 * Collects fixed settings for the mobile client: server ports, web and websocket context paths,
 * photo and logo request paths, file and fax upload paths, icon and image size limits, file name
 * suffixes, network and office-wifi status codes, call timeouts, role names, address suffixes for
 * contact kinds and social-channel field keys. The nested UCDS class keeps its own paths and
 * result keys apart. The class holds only constants, and several values are partial, such as paths
 * ending in "=" or "/" separators and formats with "%s", that callers finish by appending or
 * formatting.
 */
package com.torbeto.mobile.ezuc;

public class UCMobileConstants {
	// web port
	public static final String UC_WEB_PORT = "8080";
	/**
	 * This SSL web port is an int, while UC_WEB_PORT above is a String, so the two cannot be
	 * swapped without a conversion.
	 */
	public static final int UC_WEB_PORT_SSL = 8443;
	public static final String UC_WEBSOCKET_CONTEXT = "/ucrm/cmd.ws";
	public static final String UC_WEB_CONTEXT = "/ucrm";

	public static final int UC_CHAT_PORT = 5222;
	public static final int UC_CHAT_PORT_SSL = 5223;
	public static final int UC_SIP_PORT = 5060;
	public static final int UC_SIP_PORT_SSL = 5061;

	/**
	 * Each photo and logo path ends in "id=", so a complete request is this path followed by the
	 * tenant, employee, contact or customer id.
	 */
	public static final String UC_BIGLOGO = "/ucrm/tenant/showBigPhoto?tenantId=";
	public static final String UC_SMALLLOGO = "/ucrm/tenant/showPhoto?tenantId=";
	public static final String UC_PROTOCAL = "https://";
	/**
	 * A single colon used as the separator between host and port.
	 */
	public static final String PORT = ":";
	public static final String UC_PHOTO = "/ucrm/employee/showPhoto?employeeId=";
	public static final String UC_BIGPHOTO = "/ucrm/employee/showBigPhoto?employeeId=";
	public static final String CHANNEL_PHOTO = "/ucrm/apiUser/getIcon?id=";
	public static final String CONTACT_PHOTO = "/ucrm/contact/showPhoto?contactId=";
	public static final String CONTACT_BIGPHOTO = "/ucrm/contact/showBigPhoto?contactId=";
	public static final String CUSTOMER_PHOTO = "/ucrm/customer/showBigPhoto?customerId=";
	
	public static final String FILE_UPLOAD_URL = "/ucrm/fileTransfer/uploadFile";
	public static final String FAX_TRANSFER_URL = "/ucrm/fax/submitFax";
	public static final String FAX_CHECK_URL = "/ucrm/fax/checkFax";

	/**
	 * Its BASE_URL and the String.format patterns below take a host and an account through "%s".
	 * The verify and version paths sit under /ucds, while FORGETPASSWORD points under /ucrm.
	 */
	public static class UCDS {
		public static final String BASE_URL = "https://%s";
		
		public static final String SERVERVERIFY = "/ucds/mobileTenant/verifyNo";
		public static final String VERSIONCHECKURL = "/ucds/mobileAppVersion/getLastVersion";
		public static final String AVAILABLE_VERSION_URL = "/ucds/mobileAppVersion/getAvailableVersion";
		public static final String FORGETPASSWORD = "/ucrm/mobileEmployeeAction/forgotPassword?account=%s";
		public static final String FIELD_RETURNDATA = "returnData";
		public static final String VERSIONCHECK = "versioncheck";
		/**
		 * Same name as the outer CONNECTIONERROR but with the value "error"; the class qualifier
		 * decides which one is read.
		 */
		public static final String CONNECTIONERROR = "error";
		public static final String INPUTERROR = "inputerror";
	}

	public static final int SMALLICONWIDTH = 48;
	public static final int SMALLICONHEIGHT = 48;

	public static final int BIGICONWIDTH = 110;
	public static final int BIGICONHEIGHT = 110;

	/**
	 * The big logo size is 48, the same as the small icon width and height, not the 110 used for
	 * big icons.
	 */
	public static final int BIGLOGOSIZE = 48;

	public static final String FILEENCODING = "UTF-8";

	public static final String MSG_CHANNEL_PREFIX_ = "msg_channel_";
	public static final String MYCONTACT_PREFIX_ = "mycontact_";

	public static final String PHOTOPOSTFIX = ".png";
	public static final String SMALLPHOTOPOSTFIX = "_s.png";
	public static final String BIGPHOTOPOSTFIX = "_b.png";
	public static final String SMALLLOGOPHOTOPOSTFIX = "logo_s.png";
	public static final String BIGLOGOPHOTOPOSTFIX = "logo_b.png";

	public static final String REG_BACKGROUND = "reg_background.png";
	public static final String REG_LOGO = "reg_logo.png";

	public static final String FILESP = "/";

	/**
	 * A multi-character separator that includes "@@", so any text split on SEPERA will not break
	 * on a single "_" or "@".
	 */
	public static final String SEPERA = "_@@_";

	/**
	 * This resolves to "/torbeto/uc+/backup". The "+" is a literal part of the folder name.
	 */
	public static final String BACKUPFOLDER = FILESP + "torbeto" + FILESP
			+ "uc+" + FILESP + "backup";

	public static final String TYPE_CHAT = "chat";

	/**
	 * Width and height share the 1280 cap, so a limit of 1280 applies on both sides.
	 */
	public static final int IMAGE_MAX_WIDTH = 1280;
	public static final int IMAGE_MAX_HEIGHT = 1280;

	public static final int NET_USE_WIFI = 1;
	public static final int NET_USE_3G = 2;

	/**
	 * Office-wifi state codes: -1 means unknown, and 1 to 3 are in office, out of office and needs
	 * verifying.
	 */
	public static final int WIFI_UNKNOWN = -1;
	public static final int WIFI_IN_OFFICE = 1;
	public static final int WIFI_OUT_OFFICE = 2;
	public static final int WIFI_NEED_VERIFY = 3;

	/**
	 * A readable message, unlike UCDS.CONNECTIONERROR, which is the short key "error".
	 */
	public static final String CONNECTIONERROR = "Connection error";

	public static final String TIMESP = ":";

	public static final int DIAL_TIMEOUT = 16000;
	public static final int HANGUP_TIMEOUT_INTERNAL = 3000;
	public static final int HANGUP_TIMEOUT = 6000;

	public static final String ROLE_ADMIN = "admin";
	public static final String ROLE_USER = "user";
	public static final String ROLE_MEMBER = "member";

	public static final String KEY_LANGUAGE = "Accept-Language";

	/**
	 * Used as regular expressions, these match any string starting with "image" or "video", such
	 * as the MIME type "image/png".
	 */
	public static final String MINE_IMAGE_REGEX = "image.*";
	public static final String MINE_VIDEO_REGEX = "video.*";
	
	/**
	 * Suffixes that mark an address as an external contact, a mobile contact or a bare phone
	 * number.
	 */
	public static final String MY_CONTACT_SUFFIX = "@externalcontact";

	public static final String MOBILE_CONTACT_SUFFIX = "@mobilecontact";

	public static final String PHONE_NUMBER_SUFFIX = "@phonenumber";
	
	public static final String MSG_NUMBER_SPLITTER = "@@";
	
	public static final String MSG_NUMBER_PREFIX = "__NUMBER__";
	
	public static final String LOCATION_ID_PART = "@location.";
	
	public static final String SOCIAL_WECHAT_PREFIX = "wechat_";
	/**
	 * SOCIAL_CUSTOMER_PREFIX and SOCIAL_JID_PREFIX have the same value, "__customer__".
	 */
	public static final String SOCIAL_CUSTOMER_PREFIX = "__customer__";
	public static final String WECHAT_EXPIRE_TIME = "expireTime";
	public static final String WECHAT_SERVER_RECEIVE_TIME = "serverReceiveTime";
	public static final String WECHAT_TRANSFERRED = "transferred";
	public static final String WECHAT_SESSION_ID = "sessionId";
	public static final String WECHAT_ASSIGNER = "assigner";
	public static final String WECHAT_SESSION_CLOSE = "sessionClose";
	public static final String WECHAT_LEVEL = "level";
	public static final String WECHAT_STATUS = "status";
	public static final String WECHAT_NICKNAME = "nickName";
	public static final String SOCIAL_JID_PREFIX = "__customer__";
	
	/**
	 * Message keys for the built-in contact groups, unlike the plain English group names just
	 * below.
	 */
	public static final String DEFAULT_CONTACT_GROUP_FAVORITE = "contactGroup.favorite";
	public static final String DEFAULT_CONTACT_GROUP_MYCHATROOM = "contactGroup.myChatRoom";
	public static final String DEFAULT_CONTACT_GROUP_MYCONTACT = "contactGroup.myContact";
	public static final String DEFAULT_CONTACT_GROUP_MYDeviceList = "contactGroup.myDeviceList";
	public static final String DEFAULT_CONTACT_GROUP = "contactGroup.Group";

	public static final String MYFAVORITE_GROUP_NAME = "My favorites";
	public static final String MY_CHATROOM_GROUP_NAME = "My chat rooms";
	public static final String DEFAULT_SUBJECT = "-subject-";

	public static final String DYNAMIC_CONFERENCE_NAME = "i18n.multi.conference";
	public static final String THREE_WAY_CALLING_NAME = "i18n.three.way.calling";

	/**
	 * Milliseconds in a day: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
	 */
	public static final int ONE_DAY = 1000 * 60 * 60 * 24;
}
