/*
 * Writes several kinds of values through PreferencesUtil under a temporary user.home. It then
 * reloads and checks that each one was written to the preferences file and reads back. Among them
 * are a removed key, a string set and a flag that is only written when a later call commits.
 */
package com.torbeto.mobile.ezuc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torbeto.ezuc.client.util.simulate.Context;

class PreferencesUtilTest {

	/**
	 * Read when the instance is created, before the test changes it, so that the method below can
	 * put it back after each test.
	 */
	private final String oldHome = System.getProperty("user.home");

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void committedValuesSurviveReload(@TempDir Path home) {
		// Set before load() so that the preferences file is placed under the temporary directory.
		System.setProperty("user.home", home.toString());
		Context ctx = new Context();
		PreferencesUtil.load();
		PreferencesUtil.putString(ctx, "k", "v");
		PreferencesUtil.setLoginInfo(ctx, "u1", "pw");
		PreferencesUtil.setLoginInfo(ctx, "u1", null); // a null value removes the key
		PreferencesUtil.addToGeneralBookCollapseList(ctx, "Sales");
		// An entry containing a comma and "&" checks that set entries survive the round trip
		// unsplit.
		PreferencesUtil.addToGeneralBookCollapseList(ctx, "R&D, 2");
		PreferencesUtil.setAutoAnswered(true); // not committed by itself
		PreferencesUtil.setUCDatabaseVersion(169); // commits everything held

		// Reloading makes the asserts below read what was committed to the file.
		PreferencesUtil.load();

		// The file sits at <user.home>/DATA_DIR_NAME/Editor.FILE_NAME.
		assertTrue(home.resolve(AppConstUtil.DATA_DIR_NAME).resolve(Editor.FILE_NAME).toFile().isFile());
		assertEquals("v", PreferencesUtil.getString(ctx, "k", null));
		assertEquals("u1", PreferencesUtil.getLoginID(ctx));
		assertNull(PreferencesUtil.getLoginPWD(ctx));
		assertEquals(Set.of("Sales", "R&D, 2"),
				PreferencesUtil.getStringSet(ctx, PreferencesUtil.GENERAL_BOOK_COLLAPSE_INFO, new HashSet<String>()));
		assertTrue(PreferencesUtil.isAutoAnswered());
		assertEquals(169, PreferencesUtil.getUCDatabaseVersion());
	}
}
