/*
 * Runs HTTP downloads as tasks held in a map by id. startTask refuses an id already present, then
 * starts a thread that streams into a temporary file and renames it on success. Every result is
 * posted to the main looper, where the task leaves the map on its final report. cancelTask removes
 * the task and sets its flag, which both the read loop and report check, so a cancelled task stops
 * reading and delivers nothing. A completed file may also store a timestamp and, for the hot-word
 * file, trigger a word reload.
 */
package com.brinotro.chocolateime.helper.download;

import android.os.Handler;
import android.os.Looper;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files over HTTP, each task on its own thread: the bytes go to "<name>.tmp", which is
 * renamed to the name when complete. Tasks are keyed by url (the app update by APP_UPDATE_ID);
 * results reach the task's callback on the main thread.
 */
public class FileDownloader {
	public static final int STATUS_RUNNING = 4097;
	public static final int STATUS_COMPLETE = 4098;
	public static final int STATUS_FAILED = 4099;
	public static final String APP_UPDATE_ID = "app_update";

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static FileDownloader instance;
	/**
	 * Guarded by locking the map itself; an id stays here from startTask until its final report or
	 * a cancel.
	 */
	private final Map<String, Task> tasks = new HashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	static class Task {
		String id, url, dir, fileName;
		long timestamp;
		boolean reportProgress;
		DownloadResultCallback callback;
		/**
		 * volatile because the download thread polls it while another thread sets it.
		 */
		volatile boolean cancelled;
	}

	public static synchronized FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}

	/** Stops the task downloading url, if any. */
	public static void removeTask(String url) {
		// The startDownload overloads use the url as the id, so this stops their tasks; a task
		// under another id, such as APP_UPDATE_ID, needs cancelTask with that id.
		getInstance().cancelTask(url);
	}

	/** Stops the task with this id; its callback hears nothing more. */
	public void cancelTask(String id) {
		synchronized (tasks) {
			Task task = tasks.remove(id);
			if (task != null) {
				task.cancelled = true;
			}
		}
	}

	public void startDownload(String url, String dir, String fileName, String title, String newTime,
			long timestamp, boolean showNotification, boolean wifiOnly, boolean resume,
			DownloadResultCallback callback) {
		// Progress reports are off for this overload.
		startDownload(url, dir, fileName, title, newTime, timestamp, showNotification, wifiOnly,
				resume, false, callback);
	}

	/**
	 * Downloads url into dir/fileName. A timestamp is stored for the file when it completes (see
	 * AppSettings.getTimestampPref). Every caller passes false for showNotification, wifiOnly and
	 * resume, which this downloader keeps to: no notification (so no title or newTime shown), any
	 * network, a fresh start. reportProgress sends STATUS_RUNNING reports while running.
	 */
	public void startDownload(String url, String dir, String fileName, String title, String newTime,
			long timestamp, boolean showNotification, boolean wifiOnly, boolean resume,
			boolean reportProgress, DownloadResultCallback callback) {
		// title, newTime, showNotification, wifiOnly and resume go no further; the url doubles as
		// the id.
		startTask(url, url, dir, fileName, timestamp, reportProgress, callback);
	}

	/** Starts a task under id unless one with that id is running. */
	public void startTask(String id, String url, String dir, String fileName, long timestamp,
			boolean reportProgress, DownloadResultCallback callback) {
		// Built before taking the lock, so the locked section only checks and inserts.
		final Task task = new Task();
		task.id = id;
		task.url = url;
		task.dir = dir;
		task.fileName = fileName;
		task.timestamp = timestamp;
		task.reportProgress = reportProgress;
		task.callback = callback;
		synchronized (tasks) {
			// A second request for a running id returns silently; its callback is never called,
			// not even when the first download ends.
			if (tasks.containsKey(id)) {
				return;
			}
			tasks.put(id, task);
		}
		new Thread(() -> run(task), "download").start();
	}

	private void run(Task task) {
		File file = new File(task.dir, task.fileName);
		// Bytes go to a .tmp file beside the target, so the target name appears only through the
		// rename.
		File partial = new File(task.dir, task.fileName + ".tmp");
		// Stays -1 when the connection fails before any response code arrives.
		int errCode = -1;
		boolean complete = false;
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(task.url).openConnection();
			// Any status other than 200, such as 404, skips the copy; complete stays false and
			// that code goes out with STATUS_FAILED.
			errCode = connection.getResponseCode();
			if (errCode == HttpURLConnection.HTTP_OK) {
				// The content length as text, or -1 when the server sends none.
				String total = String.valueOf(connection.getContentLengthLong());
				long done = 0;
				long lastReport = 0;
				try (InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(partial)) {
					byte[] buffer = new byte[8192];
					int n;
					// cancelled is checked before every read, so a cancel takes effect within one
					// buffer; -1 at end of stream ends the loop.
					while (!task.cancelled && (n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						// lastReport starts at 0, so the first chunk always reports; after that, a
						// chunk reports only when more than 200 ms have passed since the last
						// report.
						if (task.reportProgress && System.currentTimeMillis() - lastReport > 200) {
							lastReport = System.currentTimeMillis();
							report(task, STATUS_RUNNING, 0, new String[] {String.valueOf(done), total});
						}
					}
				}
				if (!task.cancelled) {
					// An older file at the target is removed before the rename; if the rename
					// fails, complete stays false and the task reports STATUS_FAILED.
					file.delete();
					complete = partial.renameTo(file);
				}
			}
		} catch (IOException e) {
			// An IOException after a response code replaces that code with -1.
			errCode = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A cancelled task also ends up here as failed, but report drops it.
		if (complete) {
			report(task, STATUS_COMPLETE, 0, new String[] {file.getPath()});
		} else {
			report(task, STATUS_FAILED, errCode, new String[] {task.url});
		}
	}

	private void report(final Task task, final int status, final int errCode, final String[] param) {
		// The cancel check and the callback both run on the main thread, so callbacks never
		// overlap.
		mainHandler.post(() -> {
			synchronized (tasks) {
				// Reports already queued before a cancel, progress included, are dropped too.
				if (task.cancelled) {
					return;
				}
				// Only a final report frees the id for a new startTask.
				if (status != STATUS_RUNNING) {
					tasks.remove(task.id);
				}
			}
			// Keyed by the file's path; a timestamp of 0 or less stores nothing.
			if (status == STATUS_COMPLETE && task.timestamp > 0) {
				AppSettings.putTimestampPref(param[0], task.timestamp);
			}
			// A hot-word file has no callback: the engine is told to take its words.
			if (status == STATUS_COMPLETE && param[0].equals(ChocolateIME.hotWordFilePath)) {
				HotwordUpdateActivity.notifyWordsEngineUpdated();
			}
			if (task.callback != null) {
				task.callback.onDownloadResult(status, errCode, param);
			}
		});
	}

	/** Reads a small text (an update description) from url; call off the main thread. */
	public static String fetch(String url) throws IOException {
		// HttpURLConnection's getInputStream throws for an HTTP error status, and copyStream
		// closes the stream after reading.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!FileUtils.copyStream(connection.getInputStream(), out)) {
				throw new IOException("cannot read " + url);
			}
			// The body is decoded as UTF-8 whatever charset the server names.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
