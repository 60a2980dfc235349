/*
 * Reacts to a words-engine update check. For status 0 with a non-empty md5, a URL and a supported
 * type, it first stores the offered md5. It starts a new download into a temp file only when the
 * local dictionary's md5 differs and the stored update time is older. The download result goes to
 * WordsEngineDownloadListener, which verifies and installs the file.
 */
package com.brinotro.chocolateime;

import android.text.TextUtils;

import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.helper.download.FileDownloader;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.WordsUpdateChecker;
import com.brinotro.octopusime.R;

class WordsEngineUpdateListener implements WordsUpdateChecker.WordsUpdateCallback {

	final LatinIME ime;

	WordsEngineUpdateListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onWordsUpdateInfo(int updateStatus, String newTime, long timestamp,
			String url, String md5, int type) {
		if (updateStatus == 0 && !TextUtils.isEmpty(md5) && (url != null) && HotwordUpdateActivity.isSupportedType(type)) {
			// 首先要记录下新的md5，后面会用这个md5检查下载文件的有效性
			AppSettings.putStringPref("words_engine_file_md5", md5);
			String oldPathName = PathUtils.getDictPath();			
			// The target and temp file names differ only by the .temp suffix, and both are in the
			// dictionary directory.
			String oldfileName = oldPathName + "py_gbk_level1_96k_digit.le";
			String tempfileName = oldPathName + "py_gbk_level1_96k_digit.le.temp";
			String localWordsEngineMd5 = AppSettings.getLocalWordsEngineMd5(oldfileName);
			// Both conditions must hold. A local md5 equal to the offered one skips the download
			// even with a newer timestamp. A differing md5 whose timestamp is not newer than the
			// stored time also skips it.
			if ((TextUtils.isEmpty(localWordsEngineMd5) || !localWordsEngineMd5.equals(md5))
					&& AppSettings.getLongPref("time_update_words_engine", 0) < timestamp) {
				FileDownloader.removeTask(url);
				FileDownloader.getInstance().startDownload(url, PathUtils.getDictPath(),
						"py_gbk_level1_96k_digit.le.temp",
						ChocolateIME.appContext.getString(R.string.downloading_words_engine),
						newTime, timestamp, false, false, false, true,
						new WordsEngineDownloadListener(this, tempfileName, md5, oldfileName, timestamp, newTime));
			}
		}
	}
}
