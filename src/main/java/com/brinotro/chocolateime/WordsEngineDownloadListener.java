/*
 * Handles the result of a words-engine download. After a complete download whose md5 matches the
 * expected value, it moves the temp file over the target dictionary file. It then records the
 * update timestamp, the content text and the md5, and notifies the hotword update screen. Every
 * non-running result ends by deleting the temp file and its partial.
 */
package com.brinotro.chocolateime;

import android.text.TextUtils;

import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.helper.download.DownloadResultCallback;
import com.brinotro.chocolateime.helper.download.FileDownloader;
import com.brinotro.chocolateime.settings.AppSettings;

import java.io.File;

class WordsEngineDownloadListener implements DownloadResultCallback {

	/**
	 * tempPath and targetPath are full file paths; content holds the newTime text passed in from
	 * the update check.
	 */
	final String expectedMd5;
	final String tempPath;
	final WordsEngineUpdateListener owner;
	final String targetPath;
	final long timestamp;
	final String content;

	WordsEngineDownloadListener(WordsEngineUpdateListener owner,
			String tempfileName, String md5, String oldfileName,
			long timestamp, String newTime) {
		this.owner = owner;
		this.tempPath = tempfileName;
		this.expectedMd5 = md5;
		this.targetPath = oldfileName;
		this.timestamp = timestamp;
		this.content = newTime;
	}

	@Override
	public void onDownloadResult(int downloadStatus, int errCode, String[] formatParam) {
		// Only a complete download can install. A file whose md5 is empty or different is discarded.
		if (downloadStatus == FileDownloader.STATUS_COMPLETE) {
			String md5 = FileUtils.getFileMd5(new File(tempPath));
			if (!TextUtils.isEmpty(md5) && md5.equals(expectedMd5)) {
				// Preferences are written only after a successful move. A failed move leaves the
				// old update time, so WordsEngineUpdateListener's time check can start the
				// download again.
				if (FileUtils.moveFile(tempPath, targetPath)) {
					AppSettings.putLongPref("time_update_words_engine", timestamp);
					AppSettings.putStringPref("words_engine_content", content == null ? "" : content);
					AppSettings.setLocalWordsEngineMd5(md5);
					HotwordUpdateActivity.notifyWordsEngineUpdated();
				}
			}
		}		
		// For every status except a running one, the temp file and its ".tmp" partial are removed.
		if (downloadStatus != FileDownloader.STATUS_RUNNING) {
			// This also runs after an md5 mismatch, a failed move or a failed download, so a
			// rejected file is removed as well.
			FileUtils.deletePath(tempPath + ".tmp");
			FileUtils.deletePath(tempPath);
		}
	}
}
