/*
 * Clears the first-ask network-activation flag, refreshes the candidate hint when the layout
 * exists, and closes the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

import com.brinotro.chocolateime.settings.AppSettings;

class NetworkActivationClickListener implements
		DialogInterface.OnClickListener {
	final LatinIME ime;

	NetworkActivationClickListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int whichButton) {
		AppSettings.putBooleanPref(
				"first_ask_network_activation", false);
		if (ime.candidateLayout != null) {
			ime.candidateLayout.refreshHint();
		}
		dialog.dismiss();
	}
}
