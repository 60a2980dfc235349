/*
 * Dismisses the update dialog when the delay button is clicked; the stored owner is not used by
 * the click.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class UpdateDelayClickListener implements
		DialogInterface.OnClickListener {
	final UpdateCheckCallback owner;
	UpdateDelayClickListener(UpdateCheckCallback owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
