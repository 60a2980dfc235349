/*
 * Handles the result of an update check, either manual (started by the user, answered with
 * dialogs) or automatic (answered at most with a notification). It records the check time and,
 * when status 0 reports a new version, that version and its log, and refreshes the candidate bar
 * for automatic checks. It then branches on the status. Status 1 reports that there is no new
 * version. Status 0 installs an already-downloaded matching APK or offers a download dialog wired
 * to DownloadUpdateClickListener and UpdateDelayClickListener. Any other status falls back to
 * installing a newer downloaded APK or shows a network error. Each new dialog replaces
 * ime.updateDialog after the old one is dismissed.
 */
package com.brinotro.chocolateime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.update.UpdateResultListener;
import com.brinotro.octopusime.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

class UpdateCheckCallback extends UpdateResultListener {
	final LatinIME ime;
	/**
	 * True for a user-started check; only then are result dialogs shown.
	 */
	final boolean manualCheck;

	UpdateCheckCallback(LatinIME ime, boolean manualCheck) {
		this.ime = ime;
		this.manualCheck = manualCheck;
	}

	@Override
	public void onUpdateResult(int updateStatus, UpdateResponse updateInfo) {
		// A manual check closes any open update dialog before it shows its result.
		if (ime.updateDialog != null && manualCheck) {
			ime.updateDialog.dismiss();
		}
		// The time is stamped before any branching, so failed and empty checks also count as
		// checks.
		LatinIME.lastUpdateCheckTime = Calendar.getInstance().getTimeInMillis();
		
		// status 0: a new version is available, 1: no new version
		if (updateStatus == 0) {
			LatinIME.saveNewVersion(updateInfo.version);
			UpdateLogStore.getInstance().setUpdateLog(updateInfo.updateLog);
		}

		// For automatic checks, the candidate bar is repainted when shown. Otherwise the candidate
		// layout is relayouted when the candidate state is 0.
		if(!manualCheck && ime.candidateView != null && LatinIME.canShowUpdateHint()){
				if (ime.isCandidateBarShown()) {				
					ime.candidateView.invalidate();
					}else if(ime.candidateView != null && ime.candidateView.getCandidateState() == 0){
						ime.candidateLayout.requestLayout();
						}
		}

		switch (updateStatus) {
			case 1:
				ChocolateIME.sendBroadcastAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
				if (manualCheck) {
					if (ime.updateDialog != null)
						ime.updateDialog.dismiss();
					ime.updateDialog = new ImeAlertDialog(ime);
					ime.updateDialog.setTitle(R.string.software_update);
					ime.updateDialog.setMessageText(R.string.no_new_version);
					ime.updateDialog.setNegativeButton(R.string.ok, new UpdateNoNewVersionClickListener(this));
					// Every dialog here takes the input view's window token, so inputView must be
					// non-null when a manual result arrives.
					ime.updateDialog.setWindowToken(ime.inputView.getWindowToken());
					ime.updateDialog.show();
				}
				break;
			case 0:
				LatinIME.pendingUpdate = updateInfo;
				ChocolateIME.sendBroadcastAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
				if (manualCheck) {
					// If an APK was already downloaded, is newer than the installed build and
					// matches the offered version, it is installed directly. Once the install has
					// started, the break skips the update dialog.
					String apkPath = AppSettings.getStringPref(
							"umeng_download_file_path", "");
					if (apkPath != null) {
						File file = new File(apkPath);
						if (file.exists()
								&& LatinIME.isNewerVersion(ChocolateIME.getVersionName(),
										ChocolateIME.getApkVersion(apkPath))
								&& ChocolateIME.getApkVersion(apkPath).equals(
										updateInfo.version)) {
							if (ime.updateDialog != null) ime.updateDialog.dismiss();
							// If startInstall throws, the exception is swallowed and the normal
							// update dialog below is shown.
							try {
								UmengUpdateAgent.startInstall(ChocolateIME.appContext,
										file);
								ChocolateIME
										.showToast(R.string.download_complete_hint);
								break;
							} catch (Exception e) {
							}
						}
					}
					if (ime.updateDialog != null){
						ime.updateDialog.dismiss();					
					}
					ime.updateDialog = new ImeAlertDialog(ime);
					ime.updateDialog.setTitleText(ime.getString(R.string.software_update) + " ("
							+ updateInfo.version + ")");
					// Delta messages format target_size, size and the log; full-update messages
					// format only target_size and the log.
					if (updateInfo.delta) {
						ime.updateDialog.setMessageText(String.format(
								ime.getString(R.string.delta_update_version_message),
								ChocolateIME.formatSize(updateInfo.target_size),
								ChocolateIME.formatSize(updateInfo.size),
								updateInfo.updateLog));
					} else {
						ime.updateDialog.setMessageText(String.format(
								ime.getString(R.string.full_update_version_message),
								ChocolateIME.formatSize(updateInfo.target_size),
								updateInfo.updateLog));
					}
					ime.updateDialog.setPositiveButton(R.string.immediate_update, new DownloadUpdateClickListener(this, updateInfo));
					ime.updateDialog.setNegativeButton(R.string.delay_update,	new UpdateDelayClickListener(this));
					ime.updateDialog.setWindowToken(ime.inputView.getWindowToken());
					ime.updateDialog.show();
				} else {
					// Automatic branch: posts at most one notification per alarm day and at most
					// three in total, and only while updateNotified is false.
					boolean hintAllowed = LatinIME.canShowUpdateHint();
					int count = AppSettings.getIntPrefOrDefault(
							"update_version_alarm_count", 0);
					long lastTime = AppSettings.getLongPref(
							"update_version_alarm_date", 0L);
					Date date = new Date(lastTime);
					int yearOfNow = Calendar.getInstance().get(
							Calendar.YEAR);
					int monthOfNow = Calendar.getInstance().get(
							Calendar.MONTH) + 1;
					int dayOfNow = Calendar.getInstance().get(
							Calendar.DAY_OF_MONTH);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					int yearOfLast = cal.get(Calendar.YEAR);
					int monthOfLast = cal.get(Calendar.MONTH) + 1;
					int dayOfLast = cal.get(Calendar.DAY_OF_MONTH);

					// Year, month and day are compared separately with OR, not as one date.
					// Example: last alarm on 28 May, now 3 June gives true through the month,
					// although 3 is less than 28. A stored 0 maps to a 1970-era date, so the year
					// test passes.
					boolean alarmDay = yearOfNow > yearOfLast
							|| monthOfNow > monthOfLast
							|| dayOfNow > dayOfLast;

					if (alarmDay) { 	
						if (hintAllowed && updateInfo != null && !LatinIME.updateNotified) {
							// Counts 0, 1 and 2 pass, which caps notifications at three.
							if (count < 3) {
								try {
									ime.notificationManager = (NotificationManager) ime.getApplicationContext()
											.getSystemService(
													Context.NOTIFICATION_SERVICE);
									// The notification auto-cancels when tapped; tapping
									// broadcasts START_DOWNLOAD_NEW_VERSION to CommonReceiver.
									Notification notification = new Notification();
									notification.icon = R.drawable.ic_notify_default;
									notification.tickerText = ime.getString(R.string.find_new_version);
									notification.defaults = Notification.DEFAULT_LIGHTS;
									notification.flags |= Notification.FLAG_AUTO_CANCEL;
									Intent updateIntent = new Intent();
									updateIntent.setClass(
											ChocolateIME.appContext,
											CommonReceiver.class);
									updateIntent
											.setAction("android.intent.action.START_DOWNLOAD_NEW_VERSION");
									PendingIntent pendingIntent = PendingIntent
											.getBroadcast(ChocolateIME.appContext, 0,
													updateIntent, 0);
									notification.setLatestEventInfo(
											ime.getApplicationContext(),
											ime.getString(R.string.english_ime_name),
											ime.getString(R.string.find_new_version),
											pendingIntent);
									// Because the id is fixed, a later notify replaces an earlier
									// notification instead of adding another.
									ime.notificationManager.notify(
											65382,
											notification);
									// The flag and counters change only after notify succeeds. On
									// an exception updateNotified is set back to false, so a later
									// check can try again.
									LatinIME.updateNotified = true;
									AppSettings.putIntPref("update_version_alarm_count", count + 1);
									AppSettings.putLongPref("update_version_alarm_date", System.currentTimeMillis());
								} catch (Exception err) {
									LatinIME.updateNotified = false;
								}
							}
						}
					}
					// Set for every automatic status-0 result, whether or not a notification was
					// posted.
					LatinIME.updateHintShown = true;
				}
				break;
			// Any status other than 0 or 1 is shown as a network error. A downloaded APK is still
			// offered for install when its version is newer than the installed one; without one, or
			// when its install cannot start, the error is shown.
			default:
				if (manualCheck) {
					String apkPath = AppSettings.getStringPref(
							"umeng_download_file_path", "");
					if (apkPath != null) {
						File file = new File(apkPath);
						// Unlike status 0, this path only requires the APK to be newer than the
						// installed version, not to equal an offered version.
						if (file.exists()) {
							String apkVersion = ChocolateIME.getApkVersion(apkPath);
							String installedVersion =ChocolateIME.getVersionName();
							if(LatinIME.isNewerVersion(installedVersion, apkVersion)){
								if (ime.updateDialog != null) ime.updateDialog.dismiss();
								try {
									UmengUpdateAgent.startInstall(
											ChocolateIME.appContext, file);
									ChocolateIME.showToast(R.string.download_complete_hint);
									break;
								} catch (Exception e) {
								}
							}
						}
					}
					if (ime.updateDialog != null){
						ime.updateDialog.dismiss();
					}	
					ime.updateDialog = new ImeAlertDialog(ime);
					ime.updateDialog.setTitle(R.string.software_update);
					ime.updateDialog.setMessageText(R.string.network_connect_error);
					ime.updateDialog.setNegativeButton(R.string.ok, new UpdateNetworkErrorClickListener(this));
					ime.updateDialog.setWindowToken(ime.inputView.getWindowToken());
					ime.updateDialog.show();
				}
				break;
		}
	}
}
