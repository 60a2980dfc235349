// Stand-in for the Umeng update library (no registry serves it), written from its callers:
// update() fetches <lair host>/update.json, e.g.
//   {"version":"1.1","path":"chocolateime_1.1.apk","size":123,"target_size":123,"delta":false,
//    "update_log":"..."}
// (path may be relative to the host) and reports status 0 (newer than the installed version),
// 1 (not newer) or 2 (network or format error); startDownload() downloads path into the download
// folder and offers its install; startInstall() starts the package installer on a file.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.helper.download.DownloadResultCallback;
import com.brinotro.chocolateime.helper.download.FileDownloader;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.update.UpdateResultListener;
import com.brinotro.chocolateime.util.net.ServerHosts;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

public class UmengUpdateAgent {

	/** Checks for a newer version off the main thread; the listener hears on the main thread. */
	public static void update(Context context, final UpdateResultListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			UpdateResponse info = null;
			int status;
			try {
				// This asks the program's own lair host, where the Umeng library asks Umeng's
				// update service.
				URL host = new URL(ServerHosts.getDefaultLairHost());
				JSONObject json = new JSONObject(FileDownloader.fetch(new URL(host, "update.json").toString()));
				info = new UpdateResponse();
				info.version = json.getString("version");
				info.path = new URL(host, json.getString("path")).toString();
				info.size = json.optLong("size");
				info.target_size = json.optLong("target_size", info.size);
				info.delta = json.optBoolean("delta");
				info.updateLog = json.optString("update_log");
				status = LatinIME.isNewerVersion(ChocolateIME.getVersionName(), info.version) ? 0 : 1;
			} catch (Exception e) {
				status = 2;
			}
			final int result = status;
			final UpdateResponse response = info;
			main.post(() -> listener.onUpdateResult(result, response));
		}).start();
	}

	/** Downloads the package into the download folder, records its path and offers its install. */
	public static void startDownload(final Context context, UpdateResponse response) {
		String[] parts = response.path.split("_");
		final File file = new File(PathUtils.getDownloadPath() + parts[parts.length - 1]);
		FileDownloader.getInstance().startTask(FileDownloader.APP_UPDATE_ID, response.path,
				file.getParent(), file.getName(), 0, false, new DownloadResultCallback() {
					@Override
					public void onDownloadResult(int downloadStatus, int errCode, String[] formatParam) {
						if (downloadStatus == FileDownloader.STATUS_COMPLETE) {
							AppSettings.putStringPref("umeng_download_file_path", file.getPath());
							// The file goes to the installer as downloaded even when delta is set,
							// where the Umeng library first merges such a patch with the installed
							// package.
							startInstall(context, file);
						}
					}
				});
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
