/*
 * Receives hot-word update info and starts downloading the hot-word file. It skips the download
 * when the local file exists with an equal or newer stored timestamp, or when no URL was given.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.helper.download.FileDownloader;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.Calendar;

class HotwordDownloadListener implements HotwordDownloadCallback {
	
	final LatinIME ime;
	HotwordDownloadListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onHotwordInfo(int updateStatus, String newTime, long timestamp, String url) {
		File file = new File(ChocolateIME.hotWordFilePath);
		if ((file.exists() && AppSettings.getTimestampPref(ChocolateIME.hotWordFilePath) >= timestamp) || (url == null)) {
			// In the skip case only the last check time is updated; the download path below leaves
			// it unchanged.
			ime.lastHotwordCheckTime = Calendar.getInstance().getTimeInMillis();
			return;
		}
		// The file is saved as update_words.bin in the app files directory, under the hot-word
		// title.
		FileDownloader.getInstance().startDownload(url, ChocolateIME.appContext.getFilesDir().toString(), "update_words.bin", ChocolateIME.appContext.getString(R.string.hot_word), newTime, timestamp, false, false, false, null);	
	}
}
