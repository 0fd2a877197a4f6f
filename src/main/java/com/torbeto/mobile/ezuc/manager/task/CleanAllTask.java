package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.ChatMsgQueueController;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Wipes the local data of the logged-in user (another employee logs in, or exit-and-clean):
 * every table is created again empty, the user's preferences are cleared (login id and password
 * included), queued chat sends are dropped and the downloaded photos, voice files, bulletin
 * files and the logo are deleted. Runs like an AsyncTask: the work on its own thread, then
 * onPostExecute on the Swing event thread.
 */
public class CleanAllTask {
	private final Context context;

	public CleanAllTask(Context context) {
		this.context = context;
	}

	public void execute() {
		Thread t = new Thread(() -> {
			try {
				doInBackground();
			} catch (Throwable e) {
				Log.e(CleanAllTask.class.getSimpleName(), e.getLocalizedMessage(), e);
			}
			SwingUtilities.invokeLater(() -> onPostExecute(null));
		}, "CleanAllTask");
		t.setDaemon(true);
		t.start();
	}

	protected void doInBackground() {
		ChatMsgQueueController.getInstance(context).cleanAllTask();
		UCDBHelper helper = UCDBHelper.getDB(context);
		helper.onCreate(helper.getWritableDatabase());
		PreferencesUtil.cleanPreferencesInfo(context);
		PreferencesUtil.putString(context, ContactManager.KEY_GROUP_LIST, null);
		ContactManager.clearPhoneEmpStatusCache();
		ContactManager.clearPhoneLocStatusCache();
		for (String dir : new String[] { "photo", "voice", FileUtil.BULLETIN_DIR_NAME, FileUtil.MESSAGE_CHANNEL_DIR_NAME }) {
			deleteTree(new File(FileUtil.getAppRootDir(), dir));
		}
		GetLogoTask.getSmallLogoFile().delete();
		GetLogoTask.getBigLogoFile().delete();
	}

	protected void onPostExecute(Void result) {
	}

	private static void deleteTree(File dir) {
		if (!dir.exists()) {
			return;
		}
		try (Stream<Path> walk = Files.walk(dir.toPath())) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			Log.w(CleanAllTask.class.getSimpleName(), "delete " + dir + ": " + e.getLocalizedMessage());
		}
	}
}
