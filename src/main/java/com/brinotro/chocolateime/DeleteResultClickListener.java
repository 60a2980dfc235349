/*
 * Handles the confirm button of a delete dialog. An odd index deletes the item at index minus one,
 * marks the list for refresh and shows it again. An even index only shows a failure toast.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.octopusime.R;

class DeleteResultClickListener implements
		DialogInterface.OnClickListener {
	final LatinIME ime;
	final int index;

	DeleteResultClickListener(LatinIME ime, int index) {
		this.ime = ime;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (index % 2 == 0) {
			PopupUtils.showToast(ime,
							ime.getString(R.string.delete_fail),
							Toast.LENGTH_SHORT);
		} else {
			// Example: index 5 deletes item 4, while index 4 reaches the failure branch above.
			ime.deleteItem(index - 1);
			ime.setNeedRefresh(true);
			ime.showItems(ime.getItemList());
			PopupUtils.showToast(ime, ime.getString(R.string.delete_succeed),
					Toast.LENGTH_SHORT);
		}
	}
}
