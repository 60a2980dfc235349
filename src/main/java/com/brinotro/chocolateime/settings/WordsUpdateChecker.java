/*
 * checkHotword and checkWordsEngine share fetch. It reads one description on a new thread and
 * hands the filled Info to the caller's adapter lambda through a Handler on the main looper. Each
 * call gets its own thread and its own Info, so concurrent checks share nothing.
 */
package com.brinotro.chocolateime.settings;

import android.os.Handler;
import android.os.Looper;

import com.brinotro.chocolateime.HotwordDownloadCallback;
import com.brinotro.chocolateime.helper.download.FileDownloader;

import org.json.JSONObject;

import java.net.URL;
import java.util.function.Consumer;

/**
 * Asks the lair host (the engineering one where set) for the descriptions of the hot-word file
 * (hotword.json) and of the dictionary (words_engine.json), e.g.
 * {"status":0,"time":"2024-05-01","timestamp":1714521600000,"url":"update_words.bin",
 *  "md5":"...","type":1}, where url may be relative to the host. The callback hears on the main
 * thread; on a network or format error the status is -1 and the other values are empty.
 */
public class WordsUpdateChecker {

	public interface WordsUpdateCallback {
		void onWordsUpdateInfo(int updateStatus, String newTime, long timestamp, String url,
				String md5, int type);
	}

	/** What a description says. */
	static class Info {
		int status = -1;
		String time;
		long timestamp;
		String url;
		String md5;
		int type;
	}

	public static void checkHotword(final HotwordDownloadCallback callback) {
		fetch("hotword.json", info -> callback.onHotwordInfo(info.status, info.time,
				info.timestamp, info.url));
	}

	public static void checkWordsEngine(final WordsUpdateCallback callback) {
		fetch("words_engine.json", info -> callback.onWordsUpdateInfo(info.status, info.time,
				info.timestamp, info.url, info.md5, info.type));
	}

	private static void fetch(final String name, final Consumer<Info> report) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Info info = new Info();
			try {
				// Names resolve as java.net.URL does: if the host path ends in a slash, the name
				// is appended; otherwise it replaces the last path segment.
				URL host = new URL(AppSettings.getEngineeringLairHost());
				JSONObject json = new JSONObject(FileDownloader.fetch(new URL(host, name).toString()));
				info.time = json.optString("time", null);
				info.timestamp = json.optLong("timestamp");
				info.url = json.has("url") ? new URL(host, json.getString("url")).toString() : null;
				info.md5 = json.optString("md5", null);
				info.type = json.optInt("type");
				// A missing status reads as 0, the same as a present one.
				info.status = json.optInt("status");
			} catch (Exception e) {
				// A fresh Info drops any fields already filled, so the callback gets status -1
				// with null strings and zero numbers, never half a description.
				info = new Info();
			}
			// A final copy the lambda can capture, since info is reassigned in the catch.
			final Info result = info;
			main.post(() -> report.accept(result));
		}).start();
	}
}
