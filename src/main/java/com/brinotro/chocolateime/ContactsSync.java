/*
 * Stores the current wall-clock time in milliseconds under KEY_LAST_SYNC_TIME once contact names
 * are taken into the engine.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.settings.AppSettings;

/**
 * Records when the contact names were last taken into the engine.
 */
class ContactsSync {
	static final String KEY_LAST_SYNC_TIME = "contacts_last_sync_time";

	static void finish() {
		AppSettings.putLongPref(KEY_LAST_SYNC_TIME, System.currentTimeMillis());
	}
}
