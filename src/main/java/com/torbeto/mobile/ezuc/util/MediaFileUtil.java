package com.torbeto.mobile.ezuc.util;

import java.io.File;

import com.torbeto.ezuc.client.util.simulate.Context;

/**
 * Where media files go, and the names of the notice sounds.
 */
public class MediaFileUtil {

	public static final String SYS_RECORDING_DIR_NAME = "sysRecording";

	/**
	 * Cache folder of downloaded system call recordings (created when missing).
	 */
	public static File getSysRecordingRoot(Context ctx) {
		File dir = new File(FileUtil.getAppRootDir(), SYS_RECORDING_DIR_NAME);
		dir.mkdirs();
		return dir;
	}

	/**
	 * The file name, under media/notice/, of notice sound option n (1 and up): "notice" + n + ".wav".
	 */
	public static String getWavFileNameForNotice(int option) {
		return "notice" + option + ".wav";
	}
}
