/*
 * Repaints the input method's candidate view, if it exists, whenever the dialog this listener is
 * attached to is dismissed.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class CandidateDismissListener implements
		DialogInterface.OnDismissListener {
	final LatinIME ime;

	CandidateDismissListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(ime.candidateView != null){
			ime.candidateView.invalidate();
			}
	}
}
