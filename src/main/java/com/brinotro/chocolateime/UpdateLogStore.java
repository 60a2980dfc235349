/*
 * A single instance that writes the change-log text to one string preference; nothing here reads
 * it back.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.settings.AppSettings;

/**
 * Keeps the change log of the newest version found, in the preferences.
 */
public class UpdateLogStore {
	private static final UpdateLogStore INSTANCE = new UpdateLogStore();

	public static UpdateLogStore getInstance() {
		return INSTANCE;
	}

	public void setUpdateLog(String log) {
		AppSettings.putStringPref("new_version_update_log", log);
	}
}
