/*
 * Toggles the second menu from a button: it always closes the host's candidates first, then opens
 * the second menu and marks it pending when the display status is 0, or hides it otherwise.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {
	
	protected final CandidateLayout layout;

	MenuToggleClickListener(CandidateLayout view) {
		super();
		layout = view;
	}


	public void onClick(View v) {
		layout.imeHost.closeCandidates();
		if (layout.displayStatus.getCurDisplayStatus() == 0) {
			layout.imeHost.openSecondMenu();
			layout.secondMenuPending = true;
		} else {
			layout.candidateView.hideSecondMenu();
		}
	}
}
