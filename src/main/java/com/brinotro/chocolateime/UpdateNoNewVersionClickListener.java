/*
 * Dismisses the no-new-version dialog on click; the stored owner is not used by the click.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class UpdateNoNewVersionClickListener implements DialogInterface.OnClickListener {
	final UpdateCheckCallback owner;

	UpdateNoNewVersionClickListener(UpdateCheckCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
