/*
 * Closes the dialog when a button is clicked. The stored input method reference is not used by the
 * click.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DismissClickListener implements
	DialogInterface.OnClickListener {
	final LatinIME ime;

	DismissClickListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}			
}
