/*
 * Loads engine resources, then the resource manager's data, then the user's data into the input
 * engine, in that order.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.helper.download.ResourceManager;

class EngineInitTask implements Runnable {
	final LatinIME ime;

	EngineInitTask(LatinIME ime) {
		this.ime = ime;
	}

	@Override
	public void run() {
		Engine.loadResources(ime.getApplicationContext());
		ResourceManager.getInstance().load();
		ime.inputEngine.loadUserData(ime
				.getApplicationContext());
	}
}
