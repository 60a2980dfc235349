/*
 * A mutable int holder with no range check; CandidateLayout.refreshState writes 0 or 1 into it.
 */
package com.brinotro.chocolateime.view.candidatelayout;

/**
 * What the candidate layout shows: 0 the candidate strip, 1 the second menu.
 */
class DisplayStatus {
	private int status;

	int getCurDisplayStatus() {
		return status;
	}

	void setCurDisplayStatus(int status) {
		this.status = status;
	}
}
