/*
 * Downloads one URL into one file on a daemon thread and reports every stage through the callback,
 * on this thread. A run calls onDownloadFileStarted, then either onDownloadFileNotFound, or
 * onFileLengthGot followed by progress updates, and ends with completed, cancelled or failed.
 * cancel may be called from any thread, and the loop sees it through the volatile flag.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads one file (a chat file, a recording, a bulletin photo) from the company server into a
 * local file. The bytes go to a ".part" file beside it, which replaces the target only when the
 * download is complete; a cancelled or failed download leaves the target as it was.
 */
public class DownloadFileTask extends Thread {
	private final String url;
	private final File toFile;
	/**
	 * This is the expected size, used only when the server sends no usable Content-Length.
	 */
	private final long size;
	private final DownloadFileTaskCallBack callBack;
	private volatile boolean cancelled = false;

	public DownloadFileTask(Context context, String url, File toFile, long size, DownloadFileTaskCallBack callBack) {
		super("DownloadFileTask");
		setDaemon(true);
		this.url = url;
		this.toFile = toFile;
		this.size = size;
		this.callBack = callBack;
	}

	public void cancel() {
		// The flag is set before the interrupt, so the catch block sees the cancel and reports it
		// as a cancel, not as a failure.
		cancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		// The part file sits next to the target: "a.mp3" is written as "a.mp3.part".
		File part = new File(toFile.getParentFile(), toFile.getName() + ".part");
		HttpURLConnection conn = null;
		try {
			callBack.onDownloadFileStarted();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			// A 404 or 410 is reported as not found without going through the catch. Any other
			// status except 200 is thrown and reported as failed.
			if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
				callBack.onDownloadFileNotFound();
				return;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			long total = conn.getContentLengthLong();
			// A length that is unknown (-1) or zero falls back to the given size.
			if (total <= 0) {
				total = size;
			}
			callBack.onFileLengthGot((int) total);
			if (toFile.getParentFile() != null) {
				toFile.getParentFile().mkdirs();
			}
			int lastPercent = -1;
			long done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					// The flag is checked after each read, so a cancel stops the download within
					// one buffer.
					if (cancelled) {
						break;
					}
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// For example, 4096 of 8192 bytes gives 50. A percent is only reported
						// when it changes, and it never goes above 100.
						int percent = (int) Math.min(100, done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							callBack.onProgressUpdated(percent);
						}
					}
				}
			}
			if (cancelled) {
				Files.deleteIfExists(part.toPath());
				callBack.onDownloadFileCancelled();
				return;
			}
			// The complete file replaces the target in one move, and 100 is reported even if the
			// loop already sent it.
			Files.move(part.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			callBack.onProgressUpdated(100);
			callBack.onDownloadFileCompleted();
		} catch (Throwable t) {
			// The part file is removed on every exception. The flag decides between the cancelled
			// and failed callbacks.
			part.delete();
			if (cancelled) {
				callBack.onDownloadFileCancelled();
			} else {
				Log.e(DownloadFileTask.class.getSimpleName(), "download failed: " + url, t);
				callBack.onDownloadFileFailed();
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
