/*
 * Deletes the update folder under the user's home data directory after a three-second pause. main
 * builds the path, and a recursive delete empties each subfolder before removing the folder
 * itself, printing every path with its boolean result.
 */
package com.torbeto.ezuc;

import java.io.File;

public class CleanUpdateDir {
	public static final String DATA_DIR_NAME = "ucChatClient";
	public static final String UPDATE_FOLDER = "update";

	public static void main(String[] args) {
		try {
			System.out.println("CleanDir running... ");
			Thread.sleep(3000);
			String userHomeDir = System.getProperty("user.home");
			File appDir = new File(userHomeDir + java.io.File.separator + DATA_DIR_NAME);
			File updateDir = new File(appDir, UPDATE_FOLDER);

			deleteDirectory(updateDir);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static void deleteDirectory(File path) {
		if (path == null) {
			return;
		}
		if (path.exists()) {
			for (File f : path.listFiles()) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				} else {
					try {
						// A failed delete only prints false, and the loop moves on to the next
						// entry.
						boolean r = f.delete();
						System.out.println("delete " + f.getAbsolutePath() + " " + r);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
			try {
				// This runs after the loop because File.delete cannot remove a directory that
				// still has contents.
				boolean r = path.delete();
				System.out.println("delete " + path.getAbsolutePath() + " " + r);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
