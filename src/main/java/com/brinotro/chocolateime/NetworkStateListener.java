/*
 * On network states 0 or 1, replaces any pending message 20 with a fresh one, so the handler
 * relayouts the candidate bar once per change.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.location.LocationService;

class NetworkStateListener implements LocationService.StateChangeCallback {
	final LatinIME ime;

	NetworkStateListener(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void onStateChanged(int networkState) {
		if (networkState == 0 || networkState == 1) {
			ime.mainHandler.removeMessages(20);
			ime.mainHandler.sendMessage(ime.mainHandler.obtainMessage(20));
		}
	}
}
