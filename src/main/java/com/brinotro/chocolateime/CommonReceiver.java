/*
 * When the start-download action arrives and LatinIME.pendingUpdate is set, runs the download
 * listener's click without a dialog; every other broadcast is ignored.
 */
package com.brinotro.chocolateime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own broadcasts: tapping the "new version" notification starts the download
 * of the pending update, as the dialog's "update now" button does.
 */
public class CommonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.START_DOWNLOAD_NEW_VERSION".equals(intent.getAction())
				&& LatinIME.pendingUpdate != null) {
			new DownloadUpdateClickListener(null, LatinIME.pendingUpdate).onClick(null, 0);
		}
	}
}
