package com.torbeto.ezuc.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class UIConstantsTest {

	/**
	 * The first touch of UIConstants loads every image it names; a missing file fails the class
	 * initialisation, a file that cannot be decoded gives an icon of width -1.
	 */
	@Test
	void everyIconIsPresentAndDecodes() throws Exception {
		int icons = 0;
		for (Field f : UIConstants.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && Icon.class.isAssignableFrom(f.getType())) {
				Icon icon = (Icon) f.get(null);
				assertTrue(icon.getIconWidth() > 0 && icon.getIconHeight() > 0, f.getName());
				icons++;
			}
		}
		assertTrue(icons > 300, "icons checked: " + icons);
		assertTrue(UIConstants.IMAGE_LOGIN_BACKGROUND.getWidth(null) > 0);
		assertTrue(UIConstants.APP_ICONS.stream().allMatch(i -> i.getWidth(null) > 0));
	}
}
