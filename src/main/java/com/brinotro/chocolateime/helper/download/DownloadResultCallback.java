package com.brinotro.chocolateime.helper.download;

/**
 * Receives the progress and end of a FileDownloader task, on the main thread.
 */
public interface DownloadResultCallback {

	/**
	 * downloadStatus: FileDownloader.STATUS_RUNNING (formatParam = bytes done, bytes in all or -1),
	 * STATUS_COMPLETE (formatParam = the file's path) or STATUS_FAILED (errCode = HTTP code or -1).
	 */
	void onDownloadResult(int downloadStatus, int errCode, String[] formatParam);
}
