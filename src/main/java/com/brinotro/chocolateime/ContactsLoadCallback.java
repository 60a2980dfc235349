/*
 * Result callback that ContactsLoader invokes on the main thread once a load ends.
 */
package com.brinotro.chocolateime;

import java.util.List;

/**
 * Receives the contact names on the main thread: ret 0 with the names, or -1 with null when the
 * contacts could not be read.
 */
interface ContactsLoadCallback {
	void onContactsLoaded(int ret, List<String> names);
}
