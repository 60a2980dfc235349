/*
 * Stateless click listener that only dismisses its dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

final class SimpleDismissListener implements
		DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
