/*
 * Handles acceptance of the network-usage prompt. Optionally it re-enables cloud input in mode 0
 * and scene sensitivity. It clears the prompt flag and starts a contacts load unless one is
 * running. It then queues message 19 to start location, refreshes the hint and closes the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

import com.brinotro.chocolateime.settings.AppSettings;

class NetPromptClickListener implements
		DialogInterface.OnClickListener {
	final LatinIME ime;
	final boolean resetFlag;

	NetPromptClickListener(LatinIME ime, boolean resetFlag) {
		this.ime = ime;
		this.resetFlag = resetFlag;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int whichButton) {
		if (resetFlag) {
			LatinIME.setCloudInputEnabled(true);
			AppSettings.setCloudInputMode(0);
			AppSettings.setSceneSensitiveStatus(true);
		}
		AppSettings.putBooleanPref(
						"need_guide_function_net_con_prompt",
						false);
		if (!ContactsLoader.getInstance().isLoading()) {
			// The callback keeps this listener as its owner so it can reach the ime's input engine
			// when contacts arrive.
			ContactsLoader.getInstance().load(new ContactsDataLoadCallback(this));
		}
		ime.mainHandler.sendMessage(ime.mainHandler.obtainMessage(19));
		if (ime.candidateLayout != null) {
			ime.candidateLayout.refreshHint();
		}
		dialog.dismiss();
	}
}
