/*
 * Receives the loaded contact names and replaces the engine's contact words with the short,
 * all-Chinese ones. It then saves user data and writes preference flags so that contacts are not
 * loaded automatically again and the network-activation question is not asked again.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.helper.util.Logger;
import com.brinotro.chocolateime.settings.AppSettings;

import java.util.List;

class ContactsDataLoadCallback implements
		ContactsLoadCallback {
	final NetPromptClickListener owner;
	ContactsDataLoadCallback(NetPromptClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onContactsLoaded(int ret, List<String> contacts) {
		try {
			// Clearing before re-adding means the engine ends up with only the names from this
			// list.
			owner.ime.inputEngine.clearContactDataNative();
			for (int i = 0; i < contacts.size(); i++) {
				String contact = contacts.get(i);
				if (contact != null) {
					// Null entries and names longer than eight characters are skipped.
					if (contact.length() > 8) {
						continue;
					}
					// only names made of Chinese characters are added
					if (contact.matches("[\\u4e00-\\u9faf]+")) {
						Engine.getInstance().addContactWord(contact);
					}
				}
			}
			owner.ime.inputEngine.syncUserData(ChocolateIME.appContext);
			contacts.clear();
			AppSettings.putBooleanPref("only_first_auto_load_contacts_data", false);
			owner.ime.inputEngine.setNeedLoadContacts(false);
			ContactsSync.finish();
			AppSettings.putBooleanPref("first_ask_network_activation", false);
		} catch (Exception e) {
			// If any step throws, the error is shown as a toast and logged. Flags written before
			// the failure stay written; later ones keep their old values.
			ChocolateIME.showToast("initContactsData exception : "+ e.toString());
			Logger.log("LatinIME", "initContactsData exception : "+ e.toString());
		}
	}
}
