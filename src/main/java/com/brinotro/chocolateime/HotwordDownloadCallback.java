package com.brinotro.chocolateime;

/**
 * Receives the server's hot-word description, on the main thread.
 */
public interface HotwordDownloadCallback {

	/** updateStatus 0 = described; newTime/timestamp date the file at url (null on error). */
	void onHotwordInfo(int updateStatus, String newTime, long timestamp, String url);
}
