/*
 * Closes the dialog and discards the pending text without committing it.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class PendingTextCancelListener implements
	DialogInterface.OnClickListener {
	final LatinIME ime;

	PendingTextCancelListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		ime.pendingText = null;
		}
}
