/*
 * Holds the client's shared look-and-feel values as static fields: photo sizes, colors, icons read
 * from image files on the classpath, cursors, borders, fonts and a list of window icon images.
 * Each icon is built while the class initializes. A path under images/ is resolved through a class
 * loader, and many of the decoded images are then passed to GraphicUtil.getScaledIcon with a
 * target width and height. Initializers run top to bottom in textual order, so a field may read
 * only fields declared above it. The closing static block sets the locale-dependent fonts, two
 * icons and APP_ICONS last. Four static methods build resource URLs for document and fax icons
 * from a file name's extension, and two of them return fixed fallback URLs.
 */
package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.chat.MessageArea;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Every member is static. The first use of any member starts class initialization, and that loads
 * every image below in one pass, so the first access pays for all the image reads at once. One
 * missing file stops that pass: getResource returns null, the ImageIcon(URL) constructor fails on
 * the null, and the JVM reports ExceptionInInitializerError. After that, any use of the class
 * fails with NoClassDefFoundError, so a renamed image file breaks the whole class, not just one
 * icon.
 */
public class UIConstants {
	/**
	 * A float fraction, 0.3. Nothing in this class reads it, so changing it affects only the code
	 * elsewhere that refers to it.
	 */
	public final static float ROUND_CORNER_FACTOR = 0.3f;

	/**
	 * Square photo sizes in pixels, rising 32, 48, 64, 80, 100, 170. The person and public-phone
	 * icons further down are built at 32, 48, 64 and 96 from literals, not from these constants,
	 * so editing a size here does not resize those icons.
	 */
	public final static int SIZE_TINY_PHOTO = 32;
	public final static int SIZE_SMALL_PHOTO = 48;
	public final static int SIZE_BIG_PHOTO = 64;
	public final static int SIZE_BIG2_PHOTO = 80;
	public final static int SIZE_XBIG_PHOTO = 100;
	public final static int SIZE_SUPER_BIG_PHOTO = 170;
	/**
	 * Equals the 28 by 28 box passed as literals to the ICON_AGENT_STATE_* icons below. The two
	 * are not linked in code, so changing one leaves the other as it was.
	 */
	public final static int SIZE_AGENT_STATE = 28;

	/**
	 * Both ends are 32,32,32, so any blend between FROM and TO gives one flat dark gray. To make a
	 * visible gradient, one of the two values must change.
	 */
	public final static Color COLOR_ENTERED_ITEM_FROM = new Color(32, 32, 32);
	public final static Color COLOR_ENTERED_ITEM_TO = new Color(32, 32, 32);
	/**
	 * The selected-item pair goes from a light blue, 159,210,251, to a deeper blue, 10,126,217.
	 * Green falls by 84 and red by 149 across the range.
	 */
	public final static Color COLOR_SELECTED_ITEM_FROM = new Color(159, 210, 251);
	public final static Color COLOR_SELECTED_ITEM_TO = new Color(10, 126, 217);
	/**
	 * Pure white, 255 on every channel. It is used with the dark entered color and the blue
	 * selected colors above.
	 */
	public final static Color COLOR_ITEM_FOREGROUND = new Color(255, 255, 255);



	/**
	 * COLOR_SELECTION and COLOR_TOOLTIP hold the same value, 166,202,240, as two separate objects.
	 * java.awt.Color is immutable, so they match only because their literals match, and editing
	 * one does not change the other.
	 */
	public final static Color COLOR_SELECTION = new Color(166, 202, 240);
	public final static Color COLOR_TOOLTIP = new Color(166, 202, 240);

	/**
	 * Title text is a dark gray of 64 per channel. The item blue is 0,128,255, with red at zero
	 * and blue at its maximum.
	 */
	public final static Color COLOR_DIALOG_TITLE = new Color(64, 64, 64);
	public final static Color COLOR_DIALOG_ITEM_BLUE = new Color(0, 128, 255);

	/**
	 * The hex literals equal 236 per channel, so this is the same as new Color(236,236,236), a
	 * light gray.
	 */
	public final static Color COLOR_DIALOG_BACKGROUND = new Color(0xEC, 0xEC, 0xEC);

	/**
	 * Despite the field name, 128 per channel is a mid gray. It is not the AWT Color.LIGHT_GRAY,
	 * which is 192 per channel; BORDER_KEYBOARD below uses that one.
	 */
	public final static Color COLOR_LIGHT_GRAY = new Color(128,128,128);

	/**
	 * The header fill runs from 242 to 229, and its separator is darker again at 206. Each step is
	 * a neutral gray, with the same value on all three channels.
	 */
	public final static Color COLOR_HEADER_BACKGROUND_FROM = new Color(242, 242, 242);
	public final static Color COLOR_HEADER_BACKGROUND_TO = new Color(229, 229, 229);
	public final static Color COLOR_HEADER_SEPARATOR = new Color(206, 206, 206);

	/**
	 * Button trio for normal, hover and pressed. Each step keeps red at 4 and takes 20 off green
	 * and blue, so green goes 134 to 114 to 94 and blue goes 228 to 208 to 188.
	 */
	public final static Color BACKGROUND_UNJOINED_NORMAL = new Color(4, 134, 228);
	public final static Color BACKGROUND_UNJOINED_OVER = new Color(4, 114, 208);
	public final static Color BACKGROUND_UNJOINED_PRESSED = new Color(4, 94, 188);

	/**
	 * Same pattern as the trio above, but here all three channels drop by 20 per step. Red goes 61
	 * to 41 to 21, green 197 to 177 to 157, and blue 131 to 111 to 91.
	 */
	public final static Color BACKGROUND_CALL_NORMAL = new Color(61, 197, 131);
	public final static Color BACKGROUND_CALL_OVER = new Color(41, 177, 111);
	public final static Color BACKGROUND_CALL_PRESSED = new Color(21, 157, 91);

	/**
	 * This trio steps the other way from the two above. Red falls by 30, 255 to 225 to 195, while
	 * green and blue each rise by 25, 0 to 25 to 50, so the pressed red is darker and less
	 * saturated.
	 */
	public final static Color BACKGROUND_HANGUP_NORMAL = new Color(255, 0, 0);
	public final static Color BACKGROUND_HANGUP_OVER = new Color(225, 25, 25);
	public final static Color BACKGROUND_HANGUP_PRESSED = new Color(195, 50, 50);

	/**
	 * The single-int Color constructor reads packed 0xRRGGBB and ignores any alpha bits, so
	 * 0x3f3f3f gives 63,63,63 at full opacity.
	 */
	public final static Color BACKGROUND_SELECTED_TAB = new Color(0x3f3f3f);

	/**
	 * 0xEEF9F5 splits to 238,249,245. The next two fields share 0xB3E3D1, which is 179,227,209, as
	 * separate objects.
	 */
	public final static Color BACKGROUND_LOGIN = new Color(0xEEF9F5);
	public final static Color BACKGROUND_CHATROOM = new Color(0xB3E3D1);
	public final static Color BACKGROUND_LOADING_PANEL = new Color(0xB3E3D1);

	/**
	 * 0x333333 is 51 per channel. new Color(0) on the next line is opaque black, because the int
	 * constructor ignores alpha bits and sets full opacity.
	 */
	public final static Color BACKGROUND_TABAREA = new Color(0x333333);
	public final static Color BACKGROUND_TAB_SEPARATOR = new Color(0);

	/**
	 * A near-white 250 per channel, just off pure white.
	 */
	public final static Color CONTACT_HISTORY_BG = new Color(250, 250, 250);

	/**
	 * Unscaled icons keep the pixel size of their image file. ClassLoader.getResource takes a path
	 * with no leading slash, relative to the classpath root, and inside a JAR entry names are
	 * case-sensitive. So each string must match the packaged file name exactly, including the .png
	 * or .gif suffix, as user_search shows.
	 */
	public final static ImageIcon USER_CLEAN = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/customer/user_delete.png"));
	public final static ImageIcon USER_ADD = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/customer/user_add.png"));
	public final static ImageIcon USER_DETAIL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/customer/user_detail.png"));
	public final static ImageIcon USER_EDIT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/customer/user_edit.png"));
	public final static ImageIcon USER_SEARCH = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/customer/user_search.gif"));

	/**
	 * Scaled icons read the file into a temporary ImageIcon, take its Image and hand it to
	 * GraphicUtil.getScaledIcon with width 24 and height 24. The temporary icon is not kept, and
	 * the field holds whatever that helper returns.
	 */
	public final static ImageIcon ICON_BULLETIN_MARKED = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/bulletin/bulletin_list_marked.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_BULLETIN_READ = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/bulletin/bulletin_list_read.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_BULLETIN_UNMARKED = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/bulletin/bulletin_list_unmarked.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_BULLETIN_UNREAD = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/bulletin/bulletin_list_unread.png")).getImage(), 24, 24);

	/**
	 * Reads the same bulletin_list_unread.png file as ICON_BULLETIN_UNREAD, but asks for 30 by 30
	 * instead of 24 by 24. Each field loads the file on its own.
	 */
	public final static ImageIcon ICON_HISTORY_LIST_UNREAD = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/bulletin/bulletin_list_unread.png")).getImage(), 30, 30);
	/**
	 * The two fax images live under images/fax, the same folder that getFaxIconURI and ICON_TIFF
	 * read from.
	 */
	public final static ImageIcon ICON_FAX_IN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/fax/inbox.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_FAX_OUT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/fax/outbox.png")).getImage(), 24, 24);

	/**
	 * A .gif resource, loaded at its own size with no scaling.
	 */
	public final static ImageIcon ICON_PLAY = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/sound.gif"));

	public final static ImageIcon ICON_CHAT_NORMAL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/chat.png"));

	/**
	 * mute.png and mute_off.png are read twice: here for 24 by 24 copies, and again a few fields
	 * below at the file's own size. Replacing either image file therefore changes both the small
	 * and the full-size field.
	 */
	public final static ImageIcon ICON_MUTE_ON_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/mute.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_MUTE_OFF_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/mute_off.png")).getImage(), 24, 24);

	public final static ImageIcon ICON_MUTE_ON = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/mute.png"));
	public final static ImageIcon ICON_MUTE_OFF = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/mute_off.png"));

	/**
	 * The record images get the same treatment as mute: 24 by 24 copies here, and full-size copies
	 * of the same two files in ICON_RECORDING_ON and ICON_RECORDING_OFF further down.
	 */
	public final static ImageIcon ICON_RECORDING_ON_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/record.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_RECORDING_OFF_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/record_off.png")).getImage(), 24, 24);

	/**
	 * The ai images are made only in this 24 by 24 small form here. The phone-function section
	 * further down uses separate fun_ai_* GIF files, not these PNGs.
	 */
	public final static ImageIcon ICON_AI_ON_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ai.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_AI_OFF_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ai_off.png")).getImage(), 24, 24);
	
	/**
	 * Full-size versions of the same record files scaled above. These carry no GraphicUtil step,
	 * so their size follows the image files.
	 */
	public final static ImageIcon ICON_RECORDING_ON = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/record.png"));
	public final static ImageIcon ICON_RECORDING_OFF = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/record_off.png"));

	/**
	 * Small hold icons, 24 by 24. Their full-size twins, ICON_HOLD_ON and ICON_HOLD_OFF, appear
	 * after the meeting icons.
	 */
	public final static ImageIcon ICON_HOLD_ON_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/hold.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_HOLD_OFF_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/hold_off.png")).getImage(), 24, 24);

	/**
	 * A three-image set per button, each one a separate file: plain, Over and Click. All three are
	 * scaled to the same 24 by 24 box, so swapping the icon on hover or press does not change the
	 * layout size.
	 */
	public final static ImageIcon ICON_ENDCALL_NORMAL_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/endcall.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_ENDCALL_OVER_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/endcallOver.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_ENDCALL_CLICK_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/endcallClick.png")).getImage(), 24, 24);

	/**
	 * Transfer uses the same plain, Over and Click file pattern as the end-call set, also at 24 by
	 * 24.
	 */
	public final static ImageIcon ICON_TRANSFER_NORMAL_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/transfer.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_TRANSFER_OVER_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/transferOver.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_TRANSFER_CLICK_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/transferClick.png")).getImage(), 24, 24);

	/**
	 * The third 24 by 24 trio, using the meeting, meetingOver and meetingClick files.
	 */
	public final static ImageIcon ICON_MEETING_NORMAL_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/meeting.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_MEETING_OVER_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/meetingOver.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_MEETING_CLICK_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/meetingClick.png")).getImage(), 24, 24);

	/**
	 * Full-size counterparts of ICON_HOLD_ON_SMALL and ICON_HOLD_OFF_SMALL, read again from the
	 * same two files.
	 */
	public final static ImageIcon ICON_HOLD_ON = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/hold.png"));
	public final static ImageIcon ICON_HOLD_OFF = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/hold_off.png"));
	/**
	 * keypad.png under images/phone. This is not the images/keypad folder used by the digit icons
	 * near the end.
	 */
	public final static ImageIcon ICON_KEYPAD = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/keypad.png"));

	/**
	 * Full-size end-call trio built from the same three files as the _SMALL trio above. These are
	 * separate loads, not copies made from those objects.
	 */
	public final static ImageIcon ICON_ENDCALL_NORMAL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/endcall.png"));
	public final static ImageIcon ICON_ENDCALL_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/endcallOver.png"));
	public final static ImageIcon ICON_ENDCALL_CLICK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/endcallClick.png"));

	/**
	 * Full-size transfer trio, read again from the same files as ICON_TRANSFER_*_SMALL.
	 */
	public final static ImageIcon ICON_TRANSFER_NORMAL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/transfer.png"));
	public final static ImageIcon ICON_TRANSFER_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/transferOver.png"));
	public final static ImageIcon ICON_TRANSFER_CLICK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/transferClick.png"));

	/**
	 * Full-size meeting trio, read again from the same files as ICON_MEETING_*_SMALL.
	 */
	public final static ImageIcon ICON_MEETING_NORMAL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/meeting.png"));
	public final static ImageIcon ICON_MEETING_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/meetingOver.png"));
	public final static ImageIcon ICON_MEETING_CLICK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/meetingClick.png"));

	/**
	 * Both logo fields come from the one login_logo.png, asked for at 160 by 47 and at 120 by 106.
	 * Those boxes have very different shapes, about 3.4 to 1 against 1.13 to 1, so the two fields
	 * cannot both match the file's own proportions.
	 */
	public final static ImageIcon ICON_LOGIN_LOGO_EZUC = GraphicUtil.getScaledIcon(
			new ImageIcon(UIConstants.class.getClassLoader().getResource("images/login_logo.png")).getImage(), 160, 47);
	public final static ImageIcon ICON_LOGIN_LOGO_EZPHONE = GraphicUtil.getScaledIcon(
			new ImageIcon(UIConstants.class.getClassLoader().getResource("images/login_logo.png")).getImage(), 120, 106);
	/**
	 * Kept as a plain java.awt.Image, not an icon. The ImageIcon wrapper is used only to load the
	 * file, and getImage then pulls the image out.
	 */
	public final static Image IMAGE_LOGIN_BACKGROUND = new ImageIcon(UIConstants.class.getClassLoader().getResource("images/login_background.png")).getImage();


	/**
	 * Status lights scaled to 16 by 16. light_red.png is read once more for
	 * ICON_PBAR_STATUS_RECORDING at 10 by 10.
	 */
	public final static ImageIcon ICON_LIGHT_RED = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/light_red.png")).getImage(), 16, 16);
	public final static ImageIcon ICON_LIGHT_YELLOW = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/light_yellow.png")).getImage(), 16, 16);

	/**
	 * Logo images at file sizes 16, 32, 48, 64 and 100, plus a badge variant of the 32 and a long
	 * variant. APP_ICONS at the end takes its images from the 16, 32 and 64 fields.
	 */
	public final static ImageIcon ICON_LOGO16 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogo16.png"));
	public final static ImageIcon ICON_LOGO32 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogo32.png"));
	public final static ImageIcon ICON_LOGO32_BADGE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogo32_badge.png"));
	public final static ImageIcon ICON_LOGO48 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogo48.png"));
	public final static ImageIcon ICON_LOGO64 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogo64.png"));
	public final static ImageIcon ICON_LOGO100 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogo100.png"));
	public final static ImageIcon ICON_LOGOLONG = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/EZUCLogoLong.png"));
	/**
	 * Built from ICON_LOGO32's image rather than from a file, so it must stay below ICON_LOGO32.
	 * Reading a static field by simple name before its declaration is a compile error, and at run
	 * time the source field has to be set already.
	 */
	public final static ImageIcon ICON_LOGO20 = GraphicUtil.getScaledIcon(ICON_LOGO32.getImage(), 20, 20);

	public final static ImageIcon ICON_LOADING16 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/loading16.gif"));
	public final static ImageIcon ICON_LOADING24 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/loading24.gif"));
	public final static ImageIcon ICON_LOADING_CONTACT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/loadingContact.gif"));

	/**
	 * Eight presence images cover every combination of three switches in the file name: online or
	 * offline, with or without _phone, and with or without _DND. Code that picks one of them must
	 * take all three into account, for example offline plus phone plus DND gives
	 * offline_phone_DND.png.
	 */
	public final static ImageIcon ICON_PRESENCE_ONLINE_PHONE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/online_phone.png"));
	public final static ImageIcon ICON_PRESENCE_ONLINE_PHONE_DND = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/online_phone_DND.png"));
	public final static ImageIcon ICON_PRESENCE_ONLINE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/online.png"));
	public final static ImageIcon ICON_PRESENCE_ONLINE_DND = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/online_DND.png"));
	public final static ImageIcon ICON_PRESENCE_OFFLINE_PHONE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/offline_phone.png"));
	public final static ImageIcon ICON_PRESENCE_OFFLINE_PHONE_DND = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/offline_phone_DND.png"));
	public final static ImageIcon ICON_PRESENCE_OFFLINE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/offline.png"));
	public final static ImageIcon ICON_PRESENCE_OFFLINE_DND = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/presence/offline_DND.png"));


	/**
	 * The two ringing images, on and off, both at 24 by 24.
	 */
	public final static ImageIcon ICON_RING_ON = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/ringing_on.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_RING_OFF = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/ringing_off.png")).getImage(), 24, 24);

	/**
	 * Both images are files with 16 in their names, loaded at their own size.
	 */
	public final static ImageIcon ICON_LOGOUT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/logout16.png"));
	public final static ImageIcon ICON_EXIT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/exit16.png"));

	/**
	 * Back and forward arrows, unscaled files with 16 in their names.
	 */
	public final static ImageIcon ICON_ARROW_BACK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/arrowBack16.png"));
	public final static ImageIcon ICON_ARROW_FORWARD = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/arrowForward16.png"));

	/**
	 * A plain image with an _over partner. ICON_SORT, ICON_ADD_CHATROOM, the fold and unfold
	 * icons, and ICON_ADD_CONTACT follow the same pairing, two files per control.
	 */
	public final static ImageIcon ICON_CLOSE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/close.png"));
	public final static ImageIcon ICON_CLOSE_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/close_over.png"));

	/**
	 * Edit and save images, both files with 16 in their names, no scaling.
	 */
	public final static ImageIcon ICON_EDIT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/edit16.png"));
	public final static ImageIcon ICON_SAVE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/save16.png"));

	public final static ImageIcon ICON_SEARCH = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/search.png"));

	public final static ImageIcon ICON_SORT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/sort.png"));
	public final static ImageIcon ICON_SORT_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/sort_over.png"));

	/**
	 * The only icon in this group scaled to 20 by 20. ICON_LOGO20 gets the same size from a
	 * different source.
	 */
	public final static ImageIcon ICON_START_CHAT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/start_chat.png")).getImage(), 20, 20);

	public final static ImageIcon ICON_ADD_CHATROOM = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/addchatroom.png"));
	public final static ImageIcon ICON_ADD_CHATROOM_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/addchatroom_over.png"));

	public final static ImageIcon ICON_FOLDALL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/foldAll.png"));
	public final static ImageIcon ICON_FOLDALL_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/foldAll_over.png"));
	public final static ImageIcon ICON_UNFOLDALL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/unfoldAll.png"));
	public final static ImageIcon ICON_UNFOLDALL_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/unfoldAll_over.png"));

	public final static ImageIcon ICON_ADD_CONTACT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/addcontact.png"));
	public final static ImageIcon ICON_ADD_CONTACT_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/addcontact_over.png"));

	/**
	 * Both files carry 32 in their names. ICON_DEFAULT_FILE reads unknownDoc32.png, which is a
	 * different file from the documentType/default.png that getDefaultDocURI returns.
	 */
	public final static ImageIcon ICON_MAIL32 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/mail32.png"));
	public final static ImageIcon ICON_DEFAULT_FILE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/unknownDoc32.png"));

	/**
	 * The warning image, loaded unscaled from a file with 24 in its name.
	 */
	public final static ImageIcon ICON_WARNING = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/warning24.png"));

	/**
	 * Dial and hang-up images from images/phone, unscaled.
	 */
	public final static ImageIcon ICON_DIAL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial.png"));
	public final static ImageIcon ICON_HANGUP = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/hangup.png"));

	/**
	 * The menu image on the next line is asked for at 21 by 15, a box that is not square, unlike
	 * most scaled icons here.
	 */
	public final static ImageIcon ICON_SETTING = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/setting.png"));
	public final static ImageIcon ICON_MENU = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/menu.png")).getImage(), 21, 15);

	/**
	 * Ring-tone test images at 16 by 16, one for start and one for stop.
	 */
	public final static ImageIcon ICON_RING_TONE = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ring_tone_test.png")).getImage(), 16, 16);
	public final static ImageIcon ICON_RING_TONE_STOP = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ring_tone_test_stop.png")).getImage(), 16, 16);

	/**
	 * Favorite on and off as two separate files at their own size.
	 */
	public final static ImageIcon ICON_FAVORITE_ON = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/favoriteOn.png"));
	public final static ImageIcon ICON_FAVORITE_OFF = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/favoriteOff.png"));

	/**
	 * Office phone, mobile phone and home images, all unscaled.
	 */
	public final static ImageIcon ICON_OFFICEPHONE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/officePhone.png"));
	public final static ImageIcon ICON_MOBILEPHONE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/mobilePhone.png"));
	public final static ImageIcon ICON_HOME= new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/home.png"));

	public final static ImageIcon ICON_BIRTHDAY= new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/birthday.png"));

	public final static ImageIcon ICON_MAIL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/mail.png"));

	/**
	 * The source file is empty16.png, loaded like any other image. If that file is missing, class
	 * initialization fails just as it would for any other icon.
	 */
	public final static ImageIcon ICON_EMPTY = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/empty16.png"));

	public final static ImageIcon ICON_KEY = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/key16.png"));

	/**
	 * The file name marks this check mark as the white variant, loaded at its own size.
	 */
	public final static ImageIcon ICON_CHECK_MARK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/checkmark16_white.png"));

	/**
	 * ICON_UNREAD reads unread.png. ICON_UNREAD16 and ICON_UNREAD32 below read a different file,
	 * yellow_unread.png, at 16 and 32, so the three do not share one image.
	 */
	public final static ImageIcon ICON_UNREAD = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/unread.png"));
	public final static ImageIcon ICON_UNREAD16 = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/yellow_unread.png")).getImage(), 16, 16);
	public final static ImageIcon ICON_UNREAD32 = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/yellow_unread.png")).getImage(), 32, 32);

	/**
	 * A 10-pixel gray arrow GIF used at its own size. ICON_ARROW_DOWN_2 further down reads a
	 * different file, arrowDown.png.
	 */
	public final static ImageIcon ICON_ARROW_DOWN = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/arrowDownGray10.gif"));

	/**
	 * The source file name carries 64, and the request is 40 by 40, so the helper is given a
	 * smaller target than the name suggests.
	 */
	public final static ImageIcon ICON_ARROW_DOWN_CIRCLE_BG = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/arrowDownGreyCircleBG64.png")).getImage(), 40, 40);

	/**
	 * Four member-control images: addMember, lock, lock_open and removeMember, all unscaled.
	 */
	public final static ImageIcon ICON_INVITE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/addMember.png"));
	public final static ImageIcon ICON_LOCK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/lock.png"));
	public final static ImageIcon ICON_UNLOCK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/lock_open.png"));
	public final static ImageIcon ICON_KICK = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/removeMember.png"));

	/**
	 * endmeet.png and destroy16.png, loaded at their own size.
	 */
	public final static ImageIcon ICON_ENDMEET = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/endmeet.png"));
	public final static ImageIcon ICON_DESTROY = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/destroy16.png"));

	/**
	 * Loaded from log16.png, an image whose file name does not match the field name.
	 */
	public final static ImageIcon ICON_ROOM_MESSAGES = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/log16.png"));

	/**
	 * Four paging images under images/phone: first, last, previous and next.
	 */
	public final static ImageIcon ICON_GOTO_FIRST = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/goto_first.png"));
	public final static ImageIcon ICON_GOTO_LAST = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/goto_last.png"));
	public final static ImageIcon ICON_GOTO_PREV = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/goto_prev.png"));
	public final static ImageIcon ICON_GOTO_NEXT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/goto_next.png"));

	/**
	 * faxInit, faxList, phoneList and notification_48_R files, loaded unscaled.
	 */
	public final static ImageIcon ICON_FAX_INIT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/faxInit.png"));
	public final static ImageIcon ICON_FAX_DOC = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/faxList.png"));
	public final static ImageIcon ICON_EXTERNAL_CALL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phoneList.png"));
	public final static ImageIcon ICON_GENERAL_NOTICE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/notification_48_R.png"));

	/**
	 * Each person icon comes from its own noname file at 32, 48, 64 or 96. None of them is scaled
	 * from a shared source.
	 */
	public final static ImageIcon ICON_PERSON32 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/noname32.png"));
	public final static ImageIcon ICON_PERSON48 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/noname48.png"));
	public final static ImageIcon ICON_PERSON64 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/noname64.png"));
	public final static ImageIcon ICON_PERSON96 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/noname96.png"));
	/**
	 * Seven agent state fields read only four files. LOGIN and AUX both read agentStateAux.png,
	 * RING and BUSY both read agentStateBusy.png, and LOGOUT reads agentStateOffline.png. Fields
	 * that share a file look the same, and every one is 28 by 28.
	 */
	public final static ImageIcon ICON_AGENT_STATE_LOGIN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateAux.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_AUX = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateAux.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_READY = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateReady.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_ACW = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateAcw.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_LOGOUT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateOffline.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_RING = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateBusy.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_BUSY = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateBusy.png")).getImage(), 28, 28);

	// Agent Menu
	public final static ImageIcon ICON_AGENT_MENU_OFF = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateOffline.png")).getImage(), 20, 20);
	/**
	 * The menu variants reuse the agent state files at 20 by 20 instead of 28. The off entry
	 * directly above reads agentStateOffline.png, the same file as ICON_AGENT_STATE_LOGOUT.
	 */
	public final static ImageIcon ICON_AGENT_MENU_AUX = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateAux.png")).getImage(), 20, 20);
	public final static ImageIcon ICON_AGENT_MENU_READY = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/agentStateReady.png")).getImage(), 20, 20);

	// Agent Aux State
	public final static ImageIcon ICON_AGENT_STATE_AWAY = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_away.png")).getImage(), 28, 28);
	/**
	 * Aux state images come from the aux_* files at 28 by 28. The menu copies further down read
	 * the same files at 20 by 20.
	 */
	public final static ImageIcon ICON_AGENT_STATE_EAT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_eat.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_MEETING = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_meeting.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_REST = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_rest.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_TRAIN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_train.png")).getImage(), 28, 28);
	public final static ImageIcon ICON_AGENT_STATE_WC = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_wc.png")).getImage(), 28, 28);

	// Agent Aux State Menu
	public final static ImageIcon ICON_AGENT_MENU_AWAY = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_away.png")).getImage(), 20, 20);
	/**
	 * 20 by 20 menu copies of the aux_eat, aux_meeting, aux_rest, aux_train and aux_wc files. The
	 * away copy directly above does the same.
	 */
	public final static ImageIcon ICON_AGENT_MENU_EAT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_eat.png")).getImage(), 20, 20);
	public final static ImageIcon ICON_AGENT_MENU_MEETING = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_meeting.png")).getImage(), 20, 20);
	public final static ImageIcon ICON_AGENT_MENU_REST = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_rest.png")).getImage(), 20, 20);
	public final static ImageIcon ICON_AGENT_MENU_TRAIN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_train.png")).getImage(), 20, 20);
	public final static ImageIcon ICON_AGENT_MENU_WC = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/agent/aux_wc.png")).getImage(), 20, 20);

	/**
	 * A single 16-named profile image at its own size.
	 */
	public final static ImageIcon ICON_PROFILE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/user_profile16.png"));

	/**
	 * Three gender images scaled to 24 by 24. The third one is read from a .gif, and the other two
	 * from .png files.
	 */
	public final static ImageIcon ICON_GENDER_MALE = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/user_male.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_GENDER_FEMALE = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/user_female.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_GENDER_OTHER = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/user_others.gif")).getImage(), 24, 24);

	/**
	 * Chat room images at 48 and 64, each read from its own file, not scaled.
	 */
	public final static ImageIcon ICON_CHATROOM_48 = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/chatRoom48.png"));

	public final static ImageIcon ICON_CHATROOM_64 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chatRoom64.png"));

	/**
	 * Four conference room files: idle and using, each at 48 and at 64. A caller picks both the
	 * state and the size.
	 */
	public final static ImageIcon ICON_CONFERENCEROOM_IDLE_48 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/conferenceRoom48_idle.png"));
	public final static ImageIcon ICON_CONFERENCEROOM_USING_48 = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/conferenceRoom48_using.png"));

	public final static ImageIcon ICON_CONFERENCEROOM_IDLE_64 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/conferenceRoom64_idle.png"));
	public final static ImageIcon ICON_CONFERENCEROOM_USING_64 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/conferenceRoom64_using.png"));

	/**
	 * File and screen-capture images, loaded unscaled.
	 */
	public final static ImageIcon ICON_FILE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/file.png"));
	public final static ImageIcon ICON_SCREEN_CAPTURE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/screen_capture.png"));

	/**
	 * Emoticon and sticker images, loaded unscaled.
	 */
	public final static ImageIcon ICON_EMOTICON = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/emoticon.png"));
	public final static ImageIcon ICON_STICKER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/sticker.png"));


	/**
	 * One voicecall.png gives two fields: a 19 by 19 scaled copy here, and the file's own size in
	 * ICON_VOICE_CHAT.
	 */
	public final static ImageIcon ICON_VOICE_CALL_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/voicecall.png")).getImage(), 19, 19);
	public final static ImageIcon ICON_VOICE_CHAT = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/voicecall.png"));


	/**
	 * Reads images/endcall.png at the images root. That path differs from
	 * images/phone/endcall.png, which the ICON_ENDCALL_* fields use, so the two can hold different
	 * pictures.
	 */
	public final static ImageIcon ICON_VOICE_END_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/endcall.png")).getImage(), 19, 19);
	public final static ImageIcon ICON_VOICE_END = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/endcall.png"));

	/**
	 * showCallPage.png, loaded at its own size.
	 */
	public final static ImageIcon ICON_SHOW_CALL_PAGE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/showCallPage.png"));

	/**
	 * dnd.png, loaded at its own size.
	 */
	public final static ImageIcon ICON_DND = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/dnd.png"));

	/**
	 * The arrowDown.png and arrowUp.png pair, separate from the GIF arrow above.
	 */
	public final static ImageIcon ICON_ARROW_DOWN_2 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/arrowDown.png"));

	public final static ImageIcon ICON_ARROW_UP_2 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/arrowUp.png"));

	/**
	 * Asked for at 14 wide by 24 high, not square. The unscaled twin on the next field reads the
	 * same chat_mute.png.
	 */
	public final static ImageIcon ICON_CHAT_MUTE_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_mute.png")).getImage(), 14, 24);
	public final static ImageIcon ICON_CHAT_MUTE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_mute.png"));

	/**
	 * The same 14 by 24 request and unscaled twin, this time for chat_mic.png.
	 */
	public final static ImageIcon ICON_CHAT_MIC_SMALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_mic.png")).getImage(), 14, 24);
	public final static ImageIcon ICON_CHAT_MIC = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_mic.png"));

	/**
	 * Three tab images for the chat input area, each an unscaled file named chat_*Tab.png.
	 */
	public final static ImageIcon ICON_EMOTICON_TAB = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_emoticonTab.png"));

	public final static ImageIcon ICON_IDIOM_TAB = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_idiomTab.png"));

	public final static ImageIcon ICON_TEXT_EMOTICON_TAB = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/chat_textEmoticonTab.png"));

	/**
	 * ICON_USER_NONAME and ICON_PHONE_NONAME further down both load images/phone/user_noname.png.
	 * They are two separate ImageIcon objects with the same picture.
	 */
	public final static ImageIcon ICON_USER_NONAME = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/user_noname.png"));

	/**
	 * phoneStatus.png and chatcall_incall.png, loaded at their own size.
	 */
	public final static ImageIcon ICON_PHONE_STATUS = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/phoneStatus.png"));
	public final static ImageIcon ICON_PHONE_INCALL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/chatcall_incall.png"));
	public final static ImageIcon ICON_PHONE_NONAME = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/user_noname.png"));
	/**
	 * public_phone.png feeds five fields: this one at its own size, then scaled copies at 32, 48,
	 * 64 and 96. That makes five separate reads of the same file during initialization.
	 */
	public final static ImageIcon ICON_PHONE_PUBLIC_PHONE200 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/public_phone.png"));

	public final static ImageIcon ICON_PHONE_PUBLIC_PHONE32 = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/public_phone.png")).getImage(), 32, 32);
	public final static ImageIcon ICON_PHONE_PUBLIC_PHONE48 = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/public_phone.png")).getImage(), 48, 48);
	public final static ImageIcon ICON_PHONE_PUBLIC_PHONE64 = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/public_phone.png")).getImage(), 64, 64);
	public final static ImageIcon ICON_PHONE_PUBLIC_PHONE96 = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/public_phone.png")).getImage(), 96, 96);
	/**
	 * conference.png, loaded unscaled.
	 */
	public final static ImageIcon ICON_PHONE_CONFERENCE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/conference.png"));
	/**
	 * Built from ringgroup.png at 32 by 32, a file whose name differs from the field name.
	 */
	public final static ImageIcon ICON_SELECT_ALL = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ringgroup.png")).getImage(), 32, 32);

	// AppType
	public final static ImageIcon ICON_APPTYPE_NONE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/appType/none.png"));
	/**
	 * Each of the six appType images, none.png included, maps to its own file, all unscaled.
	 */
	public final static ImageIcon ICON_APPTYPE_ANDROID = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/appType/android.png"));
	public final static ImageIcon ICON_APPTYPE_IOS = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/appType/ios.png"));
	public final static ImageIcon ICON_APPTYPE_DESKTOP = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/appType/desktop.png"));
	public final static ImageIcon ICON_APPTYPE_WEB = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/appType/web.png"));
	public final static ImageIcon ICON_APPTYPE_HARDPHONE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/appType/hardphone.png"));

	/**
	 * These four are scaled to boxes that are not square: 24 by 20 for the first, and 25 by 24 for
	 * the other three. The blue and white pair below reads two different files.
	 */
	public final static ImageIcon ICON_WECHAT_GREEN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/wechat/green.png")).getImage(), 24, 20);
	public final static ImageIcon ICON_LINE_GREEN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/line/line_g.png")).getImage(), 25, 24);
	public final static ImageIcon ICON_WEBCHAT_BLUE = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/webchat/webchat_b.png")).getImage(), 25, 24);
	public final static ImageIcon ICON_WEBCHAT_WHITE = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/webchat/webchat_w.png")).getImage(), 25, 24);
	/**
	 * Three icons from images/wechat, loaded at their own size: level, close and transfer.
	 */
	public final static ImageIcon ICON_WECHAT_LEVEL = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/wechat/level.png"));
	public final static ImageIcon ICON_WECHAT_CLOSE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/wechat/close.png"));
	public final static ImageIcon ICON_WECHAT_TRANSFER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/wechat/transfer.png"));

	/**
	 * Photo toolbar images, all from white-variant files and all scaled to 24 by 24. Replacing one
	 * file keeps the toolbar buttons the same size.
	 */
	public final static ImageIcon ICON_PHOTO_COPY_2_CLIPBOARD = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/photo/copy_2_clipboard_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_LEFT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/left_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_RIGHT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/right_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_MAX = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/max_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_MIN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/min_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_OTHER = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/other_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_ZOOM_IN = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/zoom_in_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_ZOOM_OUT = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/zoom_out_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_CLOSE = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/close_white.png")).getImage(), 24, 24);
	public final static ImageIcon ICON_PHOTO_DOWNLOAD = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/photo/download_white.png")).getImage(), 24, 24);

	// Chat Room
	public final static Icon ICON_GROUP = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/group.png"));
	/**
	 * Declared as Icon rather than ImageIcon, even though an ImageIcon is stored. Callers see only
	 * the Icon interface and would need a cast to reach ImageIcon methods such as getImage.
	 */
	public final static Icon ICON_EXPAND = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/groupExpand.png"));
	public final static Icon ICON_COLLAPSE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/groupCollapse.png"));

	// MouseCursor - constants
	public final static Cursor CURSOR_DEFAULT = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Hand and text cursors, taken from the predefined AWT cursor set just like the default cursor
	 * above.
	 */
	public final static Cursor CURSOR_HAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public final static Cursor CURSOR_TEXT = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);

	// CompoundBorder - constants
	public final static Border BORDER_CONFIG_BUTTON = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	/**
	 * createCompoundBorder places its first argument outside the second. Here the 198 gray
	 * CustomLineBorder, built with the integers 0,0,1,0, sits outside an 8-pixel empty margin on
	 * every side.
	 */
	public final static Border BORDER_HEADER = BorderFactory.createCompoundBorder(
			new CustomLineBorder(new Color(198, 198, 198), 0, 0, 1, 0),
			BorderFactory.createEmptyBorder(8, 8, 8, 8));
	/**
	 * Same line color as BORDER_HEADER but built with 1,0,1,0, around a 5-pixel padding on every
	 * side.
	 */
	public final static Border BORDER_MESSAGE_TOOLBAR = BorderFactory.createCompoundBorder(
			new CustomLineBorder(new Color(198, 198, 198), 1, 0, 1, 0),
			BorderFactory.createEmptyBorder(5, 5, 5, 5));
	/**
	 * Three layers, from the outside in: a 106 gray line border, then a 31 gray line border, then
	 * 5 pixels of empty padding. Both line borders use the same integers, 0,1,1,1, so their lines
	 * sit side by side in the two shades.
	 */
	public final static Border BORDER_SEARCH_TOOLBAR = BorderFactory.createCompoundBorder(
			BorderFactory.createCompoundBorder(
			new CustomLineBorder(new Color(106, 106, 106), 0, 1, 1, 1),
			new CustomLineBorder(new Color(31, 31, 31), 0, 1, 1, 1)),
			BorderFactory.createEmptyBorder(5, 5, 5, 5));
	/**
	 * Uses the AWT Color.LIGHT_GRAY, 192 per channel, with 1 on all four integers, around 5 pixels
	 * of padding.
	 */
	public final static Border BORDER_KEYBOARD = BorderFactory.createCompoundBorder(
			new CustomLineBorder(Color.LIGHT_GRAY, 1, 1, 1, 1),
			BorderFactory.createEmptyBorder(5, 5, 5, 5));

	// Phone Line
	public final static ImageIcon ICON_PHONE_LINE_1_OFF_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_Off_1.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_RING_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_Off_2.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_TALKING_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_Off_3.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_HOLD_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_Off_4.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_OFF_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_On_1.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_RING_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_On_2.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_TALKING_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_On_3.gif"));
	public final static ImageIcon ICON_PHONE_LINE_1_HOLD_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineOne_On_4.gif"));

	public final static ImageIcon ICON_PHONE_LINE_2_OFF_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_Off_1.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_RING_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_Off_2.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_TALKING_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_Off_3.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_HOLD_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_Off_4.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_OFF_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_On_1.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_RING_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_On_2.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_TALKING_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_On_3.gif"));
	public final static ImageIcon ICON_PHONE_LINE_2_HOLD_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineTwo_On_4.gif"));

	public final static ImageIcon ICON_PHONE_LINE_3_OFF_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_Off_1.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_RING_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_Off_2.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_TALKING_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_Off_3.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_HOLD_UNSELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_Off_4.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_OFF_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_On_1.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_RING_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_On_2.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_TALKING_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_On_3.gif"));
	public final static ImageIcon ICON_PHONE_LINE_3_HOLD_SELECTED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/lineThree_On_4.gif"));

	// Phone Function
	public final static ImageIcon ICON_PHONE_FUN_HOLD = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_hold_enabled.gif"));
	/**
	 * Phone function icons come in four state sets: enabled here, then disabled, over and down.
	 * Each set covers hold, transfer, conference, rec, ai and mute, which makes 24 GIF files in
	 * all.
	 */
	public final static ImageIcon ICON_PHONE_FUN_TRANSFER = new ImageIcon(UIConstants.class
		.getClassLoader().getResource("images/phone/fun_transfer_enabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_CONFERENCE = new ImageIcon(UIConstants.class
		.getClassLoader().getResource("images/phone/fun_conference_enabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_REC = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_rec_enabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_AI = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_ai_enabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_MUTE = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_mute_enabled.gif"));

	/**
	 * Disabled set, one file per function, in the same order as the enabled set.
	 */
	public final static ImageIcon ICON_PHONE_FUN_HOLD_DISABLED = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_hold_disabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_TRANSFER_DISABLED = new ImageIcon(UIConstants.class
		.getClassLoader().getResource("images/phone/fun_transfer_disabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_CONFERENCE_DISABLED = new ImageIcon(UIConstants.class
		.getClassLoader().getResource("images/phone/fun_conference_disabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_REC_DISABLED = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_rec_disabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_AI_DISABLED = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_ai_disabled.gif"));
	public final static ImageIcon ICON_PHONE_FUN_MUTE_DISABLED = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_mute_disabled.gif"));

	/**
	 * Over set, one file per function, in the same order as the enabled set.
	 */
	public final static ImageIcon ICON_PHONE_FUN_HOLD_OVER = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_hold_over.gif"));
	public final static ImageIcon ICON_PHONE_FUN_TRANSFER_OVER = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_transfer_over.gif"));
	public final static ImageIcon ICON_PHONE_FUN_CONFERENCE_OVER = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_conference_over.gif"));
	public final static ImageIcon ICON_PHONE_FUN_REC_OVER = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_rec_over.gif"));
	public final static ImageIcon ICON_PHONE_FUN_AI_OVER = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_ai_over.gif"));
	public final static ImageIcon ICON_PHONE_FUN_MUTE_OVER = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_mute_over.gif"));

	/**
	 * Down set, one file per function, in the same order as the enabled set.
	 */
	public final static ImageIcon ICON_PHONE_FUN_HOLD_DOWN = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_hold_down.gif"));
	public final static ImageIcon ICON_PHONE_FUN_TRANSFER_DOWN = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_transfer_down.gif"));
	public final static ImageIcon ICON_PHONE_FUN_CONFERENCE_DOWN = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/fun_conference_down.gif"));
	public final static ImageIcon ICON_PHONE_FUN_REC_DOWN = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_rec_down.gif"));
	public final static ImageIcon ICON_PHONE_FUN_AI_DOWN = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_ai_down.gif"));
	public final static ImageIcon ICON_PHONE_FUN_MUTE_DOWN = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/fun_mute_down.gif"));

	// Phone Background
	public final static ImageIcon ICON_PHONE_BACKGROUND = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/box02bg.gif"));

	// Top SofePhoneBar
	public final static ImageIcon ICON_TOP_PHONE_BACKGROUND = new ImageIcon(UIConstants.class
					.getClassLoader().getResource("images/phone/top_softPhone_bg.gif"));

	/**
	 * The dial button has four interaction images: disabled, enabled, down and over. Three more
	 * images follow for call progress: dialing, ringing and talking.
	 */
	public final static ImageIcon ICON_PBAR_DIAL_DISABLED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial_disabled.gif"));
	public final static ImageIcon ICON_PBAR_DIAL_ENABLED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial_enabled.gif"));
	public final static ImageIcon ICON_PBAR_DIAL_DOWN = new ImageIcon(UIConstants.class
				.getClassLoader().getResource("images/phone/dial_down.gif"));
	public final static ImageIcon ICON_PBAR_DIAL_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial_over.gif"));
	public final static ImageIcon ICON_PBAR_DIALING = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial_dialing.gif"));
	public final static ImageIcon ICON_PBAR_RINGING = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial_ringing.gif"));
	public final static ImageIcon ICON_PBAR_TALKING = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/dial_talking.gif"));
	/**
	 * The hang-up fields read the discon_* files in four states: disabled, enabled, over and down.
	 */
	public final static ImageIcon ICON_PBAR_HANGUP_DISABLED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/discon_disabled.gif"));
	public final static ImageIcon ICON_PBAR_HANGUP_ENABLED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/discon_enabled.gif"));
	public final static ImageIcon ICON_PBAR_HANGUP_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/discon_over.gif"));
	public final static ImageIcon ICON_PBAR_HANGUP_DOWN = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/discon_down.gif"));

	/**
	 * The keyboard button uses the same four-state set: enabled, disabled, down and over.
	 */
	public final static ImageIcon ICON_PBAR_KEYBOARD_ENABLED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/keyboard_enabled.gif"));
	public final static ImageIcon ICON_PBAR_KEYBOARD_DISABLED = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/keyboard_disabled.gif"));
	public final static ImageIcon ICON_PBAR_KEYBOARD_DOWN = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/keyboard_down.gif"));
	public final static ImageIcon ICON_PBAR_KEYBOARD_OVER = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/keyboard_over.gif"));

	public final static ImageIcon ICON_PBAR_STATUS_LEISURE = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ban_top_phone_leisure.gif"));
	/**
	 * Re-reads light_red.png at 10 by 10, apart from ICON_LIGHT_RED, which reads it at 16 by 16.
	 * The two leisure and busy neighbors are unscaled GIFs.
	 */
	public final static ImageIcon ICON_PBAR_STATUS_RECORDING = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class
		.getClassLoader().getResource("images/phone/light_red.png")).getImage(), 10, 10);
	public final static ImageIcon ICON_PBAR_STATUS_BUSY = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/phone/ban_top_phone_busy.gif"));

	// KeyPad
	public final static ImageIcon icon_1 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/1.png"));
	/**
	 * Keypad fields use lowercase names. Each digit 0 to 9, star and pound has a base file and an
	 * over file. The clear key instead pairs clear.png with clearClick.png.
	 */
	public final static ImageIcon icon_1over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/1over.png"));
	public final static ImageIcon icon_2 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/2.png"));
	public final static ImageIcon icon_2over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/2over.png"));
	public final static ImageIcon icon_3 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/3.png"));
	public final static ImageIcon icon_3over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/3over.png"));
	public final static ImageIcon icon_4 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/4.png"));
	public final static ImageIcon icon_4over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/4over.png"));
	public final static ImageIcon icon_5 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/5.png"));
	public final static ImageIcon icon_5over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/5over.png"));
	public final static ImageIcon icon_6 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/6.png"));
	public final static ImageIcon icon_6over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/6over.png"));
	public final static ImageIcon icon_7 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/7.png"));
	public final static ImageIcon icon_7over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/7over.png"));
	public final static ImageIcon icon_8 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/8.png"));
	public final static ImageIcon icon_8over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/8over.png"));
	public final static ImageIcon icon_9 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/9.png"));
	public final static ImageIcon icon_9over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/9over.png"));
	public final static ImageIcon icon_0 = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/0.png"));
	public final static ImageIcon icon_0over = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/0over.png"));
	public final static ImageIcon icon_star = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/star.png"));
	public final static ImageIcon icon_starover = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/starover.png"));
	public final static ImageIcon icon_pound = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/pound.png"));
	public final static ImageIcon icon_poundover = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/poundover.png"));
	/**
	 * Clear is the only key with a Click file instead of an over file.
	 */
	public final static ImageIcon icon_clear = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/clear.png"));
	public final static ImageIcon icon_clearClick = new ImageIcon(UIConstants.class
			.getClassLoader().getResource("images/keypad/clearClick.png"));

	// Main Tab
	public final static Icon ICON_UC_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/chat_on.png"));
	/**
	 * Main tab icons resolve through MainPanel's class loader, not UIConstants'. There are nine on
	 * and off pairs. The UC pair reads chat_on and chat_off, and the CONFIG pair reads set_on and
	 * set_off, so field names and file names differ for those two.
	 */
	public final static Icon ICON_UC_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/chat_off.png"));
	public final static Icon ICON_CONTACT_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/contact_on.png"));
	public final static Icon ICON_CONTACT_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/contact_off.png"));
	public final static Icon ICON_BULLETIN_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/bulletin_on.png"));
	public final static Icon ICON_BULLETIN_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/bulletin_off.png"));
	public final static Icon ICON_CUSTOMER_SERVICE_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/customer_service_on.png"));
	public final static Icon ICON_CUSTOMER_SERVICE_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/customer_service_off.png"));
	public final static Icon ICON_VOICEMAIL_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/voicemail_on.png"));
	public final static Icon ICON_VOICEMAIL_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/voicemail_off.png"));
	public final static Icon ICON_CONFIG_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/set_on.png"));
	public final static Icon ICON_CONFIG_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/set_off.png"));
	public final static Icon ICON_PHONE_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/phone_on.png"));
	public final static Icon ICON_PHONE_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/phone_off.png"));
	public final static Icon ICON_CUSTOMER_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/customer_on.png"));
	public final static Icon ICON_CUSTOMER_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/customer_off.png"));
	public final static Icon ICON_FAX_ON = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/fax_on.png"));
	public final static Icon ICON_FAX_OFF = new ImageIcon(MainPanel.class.getClassLoader().getResource("images/tab/fax_off.png"));

	/**
	 * These fonts are neither final nor set where they are declared. They stay null until the
	 * static block at the end of the class runs, and any initializer placed above that block that
	 * read them would get null. Because they are public and writable, reassigning one from
	 * elsewhere changes it for every later reader.
	 */
	public static Font FONT_8_PLAIN;
	public static Font FONT_8_BOLD;
	public static Font FONT_9_PLAIN;
	public static Font FONT_9_BOLD;

	/**
	 * Sizes 10 and 11 in the same plain and bold pattern, set by the static block.
	 */
	public static Font FONT_10_PLAIN;
	public static Font FONT_10_BOLD;
	public static Font FONT_11_PLAIN;
	public static Font FONT_11_BOLD;

	/**
	 * Sizes 12 to 24, skipping 17, 19, 21, 22 and 23. Each size has a plain and a bold field.
	 */
	public static Font FONT_12_PLAIN;
	public static Font FONT_12_BOLD;
	public static Font FONT_13_PLAIN;
	public static Font FONT_13_BOLD;
	public static Font FONT_14_PLAIN;
	public static Font FONT_14_BOLD;
	public static Font FONT_15_PLAIN;
	public static Font FONT_15_BOLD;
	public static Font FONT_16_PLAIN;
	public static Font FONT_16_BOLD;
	public static Font FONT_18_PLAIN;
	public static Font FONT_18_BOLD;
	public static Font FONT_20_PLAIN;
	public static Font FONT_20_BOLD;
	public static Font FONT_24_PLAIN;
	public static Font FONT_24_BOLD;

	// TIFF icon
	public final static ImageIcon ICON_TIFF;

	//Reply Icon
	public final static ImageIcon ICON_REPLY;

	/**
	 * Joins the extension from FileUtil.getFileExtension into images/documentType/<ext>.png and
	 * resolves it through MessageArea's class loader. getResource returns null when no such file
	 * is packaged, so callers must handle null, for example by falling back to getDefaultDocURI.
	 * If the helper returned "docx", the lookup would be images/documentType/docx.png, and the
	 * case of the extension must match the file name.
	 */
	public static URL getDocumentIconURI(String fileName) {
		// If the helper returns null, Java string concatenation inserts the text null, and the
		// lookup becomes images/documentType/null.png.
		String ext = FileUtil.getFileExtension(fileName);
		return MessageArea.class.getClassLoader().getResource("images/documentType/" + ext + ".png");
	}

	/**
	 * A fixed path, so the result does not depend on any input. It is null only if default.png is
	 * not packaged.
	 */
	public static URL getDefaultDocURI() {
		return MessageArea.class.getClassLoader().getResource("images/documentType/default.png");
	}

	/**
	 * Builds images/fax/file_format_<ext>.png. If the extension is "tiff", this resolves the same
	 * file that ICON_TIFF loads in the static block. Unknown extensions give null, not the
	 * fallback, which comes from getDefaultFaxIconURI.
	 */
	public static URL getFaxIconURI(String fileName) {
		String ext = FileUtil.getFileExtension(fileName);
		return MessageArea.class.getClassLoader().getResource("images/fax/file_format_" + ext + ".png");
	}

	/**
	 * The fixed fallback file for fax icons, file_format_unknown.png.
	 */
	public static URL getDefaultFaxIconURI() {
		return MessageArea.class.getClassLoader().getResource("images/fax/file_format_unknown.png");
	}

	/**
	 * A blank final that the static block must assign exactly once; the compiler enforces that. It
	 * is declared after the methods, but the field is still set during class initialization,
	 * before any outside code can read it.
	 */
	public final static List<Image> APP_ICONS;

	// Runs after the icon fields above are initialized; fonts depend on the app locale.
	static {
		// The locale is compared with ==, by reference, not with equals. Only a locale object that
		// is one of these two constants takes the first branch. Every other locale, a null one
		// included, takes the else branch.
		Locale locale = I18NUtil.getAppLocale();
		if (locale == Locale.CHINA || locale == Locale.SIMPLIFIED_CHINESE) {
			// Creating a Font does not fail when the named family is not installed; AWT falls back
			// to a default font when it draws. In this branch, sizes 8 and 9 pass the plain family
			// name with the BOLD style, while sizes 10 and up pass the family name ending in Bold.
			FONT_8_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 8);
			FONT_8_BOLD = new Font("Microsoft YaHei", Font.BOLD, 8);

			FONT_9_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 9);
			FONT_9_BOLD = new Font("Microsoft YaHei", Font.BOLD, 9);

			FONT_10_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 10);
			// From size 10 on, the bold field uses the family name that ends in Bold, as well as
			// the BOLD style.
			FONT_10_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 10);

			FONT_11_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 11);
			FONT_11_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 11);

			FONT_12_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 12);
			FONT_12_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 12);

			FONT_13_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 13);
			FONT_13_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 13);

			FONT_14_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 14);
			FONT_14_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 14);

			FONT_15_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 15);
			FONT_15_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 15);

			FONT_16_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 16);
			FONT_16_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 16);

			FONT_18_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 18);
			FONT_18_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 18);

			FONT_20_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 20);
			FONT_20_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 20);

			FONT_24_PLAIN = new Font("Microsoft YaHei", Font.PLAIN, 24);
			FONT_24_BOLD = new Font("Microsoft YaHei Bold", Font.BOLD, 24);
		} else {
			// The else branch uses the other family for all sixteen fields. Unlike the first
			// branch, every bold size, 8 and 9 included, uses the family name ending in Bold.
			FONT_8_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 8);
			FONT_8_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 8);

			FONT_9_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 9);
			FONT_9_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 9);

			FONT_10_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 10);
			FONT_10_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 10);

			FONT_11_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 11);
			FONT_11_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 11);

			FONT_12_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 12);
			FONT_12_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 12);

			FONT_13_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 13);
			FONT_13_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 13);

			FONT_14_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 14);
			FONT_14_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 14);

			FONT_15_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 15);
			FONT_15_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 15);

			FONT_16_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 16);
			FONT_16_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 16);

			FONT_18_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 18);
			FONT_18_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 18);

			FONT_20_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 20);
			FONT_20_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 20);

			FONT_24_PLAIN = new Font("Microsoft JhengHei", Font.PLAIN, 24);
			FONT_24_BOLD = new Font("Microsoft JhengHei Bold", Font.BOLD, 24);
		}


		// ICON_TIFF is a blank final assigned here, like ICON_REPLY next. It reads
		// images/fax/file_format_tiff.png, the path getFaxIconURI builds for a tiff extension.
		ICON_TIFF = new ImageIcon(UIConstants.class.getClassLoader().getResource("images/fax/file_format_tiff.png"));
		// The reply image under images/menu, scaled to 14 by 14.
		ICON_REPLY = GraphicUtil.getScaledIcon(new ImageIcon(UIConstants.class.getClassLoader().getResource("images/menu/reply.png")).getImage(), 14, 14);

		// Arrays.asList returns a list of fixed size backed by an array. add and remove throw
		// UnsupportedOperationException, while set can replace an element. The order is 16, 32,
		// 64; the 48 and 100 logos are left out.
		APP_ICONS = Arrays.asList(ICON_LOGO16.getImage(),
				ICON_LOGO32.getImage(), ICON_LOGO64.getImage());

	}
}
