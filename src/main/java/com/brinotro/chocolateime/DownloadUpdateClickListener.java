/*
 * Runs when the user accepts an offered update. It deletes a leftover partial download and cancels
 * the download notification. It then starts the update download only when more than 15 MB of
 * storage is free, and shows a toast for each failure.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

import com.brinotro.chocolateime.helper.download.FileDownloader;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.octopusime.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

class DownloadUpdateClickListener implements
		DialogInterface.OnClickListener {
	final UpdateResponse response;
	final UpdateCheckCallback owner;
	DownloadUpdateClickListener(UpdateCheckCallback owner, UpdateResponse response) {
		this.owner = owner;
		this.response = response;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if(response.path == null){
			ChocolateIME.showToast(R.string.download_fail);
			return;
		}
		if(response.path != null){
			// The partial file is named after the last underscore-separated part of the path. For
			// example, a path "a_b_c" gives "c.tmp" in the download directory.
			String[] paths = response.path.split("_");	
			if(paths != null&&paths.length > 0){
				File file = new File(PathUtils.getDownloadPath() + paths[paths.length -1] + ".tmp");
				FileUtils.deleteFile(file);						
			}
		}
		ChocolateIME.sendBroadcastAction("android.intent.action.cancle_download_notification");
		long remainMb = PathUtils.getAvailableMb(PathUtils.getStorageInfo(PathUtils.getRootPath()));
		// With 15 MB or less available, no download is attempted and only the storage warning
		// appears.
		if (remainMb > 15) {
			try{
				UmengUpdateAgent.startDownload(ChocolateIME.appContext, response);
			}catch(SecurityException e){
				ChocolateIME.showToast(R.string.no_service_permission);
				FileDownloader.getInstance().cancelTask(FileDownloader.APP_UPDATE_ID);
			}catch(Exception e){
				ChocolateIME.showToast(R.string.download_fail);
				FileDownloader.getInstance().cancelTask(FileDownloader.APP_UPDATE_ID);
			}
		}
		else{
			ChocolateIME.showToast(R.string.warning_store_space_not_enough);
		}
	}
}
