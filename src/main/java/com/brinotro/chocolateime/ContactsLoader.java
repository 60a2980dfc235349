/*
 * A single shared loader that reads contact display names on a new thread and posts the result
 * back to the main looper. There the loading flag is cleared and the callback runs with 0 and the
 * names, or with -1 and null. A request made while a load is in flight is dropped, not queued, so
 * that caller gets no callback.
 */
package com.brinotro.chocolateime;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the contact names from Android's contacts provider on a worker thread and hands them to
 * the callback on the main thread. One load runs at a time.
 */
class ContactsLoader {
	private static ContactsLoader instance;
	private volatile boolean loading;

	static synchronized ContactsLoader getInstance() {
		if (instance == null) {
			instance = new ContactsLoader();
		}
		return instance;
	}

	boolean isLoading() {
		return loading;
	}

	/** Refused (does nothing) while a load runs. */
	void load(final ContactsLoadCallback callback) {
		if (loading) {
			return;
		}
		loading = true;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> names = readNames();
				main.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before the callback, so the callback may start a new load.
						loading = false;
						callback.onContactsLoaded(names == null ? -1 : 0, names);
					}
				});
			}
		}, "ContactsLoader").start();
	}

	/** The display names, or null when the provider cannot be read. */
	private static List<String> readNames() {
		Cursor cursor = null;
		try {
			// With no selection and no sort order, every contact row comes back in the provider's
			// order; a row without a name adds null to the list.
			cursor = ChocolateIME.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if (cursor == null) {
				return null;
			}
			List<String> names = new ArrayList<String>();
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
			return names;
		} catch (SecurityException e) {
			// no permission to read the contacts
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
