/*
 * Commits the pending text to the editor and then clears it; the dialog is not dismissed by this
 * method.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class PendingTextPasteListener implements
	DialogInterface.OnClickListener {
	final LatinIME ime;

	PendingTextPasteListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		ime.commitPendingText(ime.pendingText);
		ime.pendingText = null;
	}
}
