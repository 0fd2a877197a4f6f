/*
 * Holds shared constants for the client: action and event prefixes, data and update folder names,
 * logo file names, login colors and a button size, plus two helpers. getBackgroundImgName picks a
 * background image name from the app locale, and addExtraVersionCheckParam adds a fixed branch
 * field to a version-check request object.
 */
package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConstUtil {
	public final static ImageIcon COMPANY_LOGO = UIConstants.ICON_LOGIN_LOGO_EZUC;
	public final static String SIP_EVENT_PREFIX = "ezuc.intent.action.event.";
	public final static String INTRO_HOST = "http://product-intro.example";
	public final static String ACTION_PREFIX = "com.torbeto.mobile.ezuc.";
	/**
	 * SIP_EVENT_PREFIX and EVENT_PREFIX hold the same string, so event names built from either
	 * prefix compare equal.
	 */
	public final static String EVENT_PREFIX = "ezuc.intent.action.event.";
	public final static String SINGLE_INSTANCE_SHARED_KEY = "$$EZUCInstance$$\n";
	public final static String DATA_DIR_NAME = "ezcustomer";
	public final static String UPDATE_FOLDER = "update";
	public final static String TEMP_FILE_PREFIX = "ezcustomer_";
	
	public final static int PRODUCT_TYPE = 3;
	public final static int SIP_PORT = 52600;
	
	public final static String LOGO_16_NAME= "EZUCLogo16.png";
	public final static String LOGO_32_NAME= "EZUCLogo32.png";
	public final static String LOGO_32_BADGE_NAME= "EZUCLogo32_badge.png";
	public final static String LOGO_48_NAME= "EZUCLogo48.png";
	public final static String LOGO_64_NAME= "EZUCLogo64.png";
	public final static String LOGO_100_NAME= "EZUCLogo100.png";
	public final static String LOGO_LONG_NAME = "EZUCLogoLong.png";
	/**
	 * Matches the locale's toString form, such as "zh_TW", against exact strings; all three
	 * branches yield the same file name, so the result is the same for every locale.
	 */
	public static String getBackgroundImgName() {
		Locale locale = I18NUtil.getAppLocale();
		String str = locale.toString();
		String bgName;
		if (str.equals("zh_TW")) {
			bgName = "background_viewContainer.png";
		} else if (str.equals("zh_CN")) {
			bgName = "background_viewContainer.png";
		} else {
			bgName ="background_viewContainer.png";
		}
		return bgName;		
	}
	/**
	 * Width 85 and height 38, in the order Dimension takes them.
	 */
	public final static Dimension GREEN_BTN_DIMENSION = new Dimension(85, 38);
	
	/**
	 * Adding extra parameters to JSONObject
	 * 
	 * @param jo
	 * @throws JSONException
	 */
	public static void addExtraVersionCheckParam(JSONObject jo) throws JSONException {
		// A null object is ignored without error; an existing "branch" value is overwritten, since
		// JSONObject.put replaces the earlier mapping for a key.
		if (jo != null) {
			jo.put("branch", "ezcustomer64");
		} 
	}
	
	public final static Color LOGIN_FORGROUND_COLOR = Color.BLACK;
}
