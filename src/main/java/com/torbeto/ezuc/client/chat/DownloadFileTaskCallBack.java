package com.torbeto.ezuc.client.chat;

/**
 * Progress of a DownloadFileTask, called on its own thread. Progress is in percent (0-100).
 */
public interface DownloadFileTaskCallBack {
	void onFileLengthGot(int size);

	void onProgressUpdated(int progress);

	void onDownloadFileStarted();

	void onDownloadFileCompleted();

	void onDownloadFileCancelled();

	void onDownloadFileFailed();

	void onDownloadFileNotFound();
}
