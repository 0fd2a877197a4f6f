package com.torbeto.ezuc.client.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * The texts of the user interface, read from the properties bundle
 * {@code i18n/strings} on the classpath. The bundle is chosen once for the
 * default locale of the JVM; a locale without its own file gets the base
 * (English) texts.
 */
public class I18NUtil {
	private static final String BUNDLE_NAME = "i18n/strings";

	private static final String KEY_APP_NAME = "app_name";
	private static final String KEY_PRODUCT_NAME = "product_name_";

	private static final Locale appLocale = Locale.getDefault();

	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, appLocale);

	private I18NUtil() {
	}

	/**
	 * The text for the key. A key the bundle does not hold is logged and
	 * returned as it is, so the screen shows which text is missing.
	 */
	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			Log.w(I18NUtil.class.getSimpleName(), "missing text for key: " + key);
			return key;
		}
	}

	/** The name of the program as it is shown in titles. */
	public static String getAppName() {
		return getString(KEY_APP_NAME);
	}

	/** The locale the texts are shown in; sorting and fonts follow it. */
	public static Locale getAppLocale() {
		return appLocale;
	}

	/**
	 * The name of the product of the given type (the PRODUCTTYPE preference);
	 * an unknown type gets the name of the program.
	 */
	public static String getProductName(int productType) {
		String key = KEY_PRODUCT_NAME + productType;
		if (bundle.containsKey(key)) {
			return bundle.getString(key);
		}
		return getAppName();
	}
}
