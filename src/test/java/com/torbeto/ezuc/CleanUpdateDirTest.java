/*
 * Checks that CleanUpdateDir.main deletes the update folder under ucChatClient in user.home,
 * nested files included, keeps a sibling file, and that a second run with the folder already gone
 * still ends without throwing.
 */
package com.torbeto.ezuc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanUpdateDirTest {

	@Test
	void deletesTheUpdateFolderAndLeavesAMissingOneAlone(@TempDir Path home) throws Exception {
		// user.home is JVM-wide state, so the old value is kept for the finally block to restore
		// for later tests.
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Path update = home.resolve("ucChatClient").resolve("update");
			Files.createDirectories(update.resolve("lib"));
			Files.writeString(update.resolve("lib").resolve("a.jar"), "x");
			Files.writeString(update.resolve("b.txt"), "y");
			Files.writeString(home.resolve("ucChatClient").resolve("keep.txt"), "z");

			CleanUpdateDir.main(new String[0]);
			assertFalse(Files.exists(update));
			assertTrue(Files.exists(home.resolve("ucChatClient").resolve("keep.txt")));

			// This run finds no update folder; it passes only if main treats a missing folder as
			// done.
			CleanUpdateDir.main(new String[0]);
			assertFalse(new File(update.toString()).exists());
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}
}
