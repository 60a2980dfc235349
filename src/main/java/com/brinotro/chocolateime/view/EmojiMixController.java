/*
 * Keeps one shared controller that shows a list of emoticons as a popup row laid over the top edge
 * of the keyboard view. setItems only stores the list, and update throws the old popup away and
 * builds a new one from it. A tap on an entry sends that entry's text to the input method. The
 * input view and the colours come from the LatinIME and Theme statics.
 */
package com.brinotro.chocolateime.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme.Theme;

/**
 * The emoji-mix view: a row of emoticons along the top of the keyboard while the keyboard types
 * emoticons; a tap on one types it.
 */
public class EmojiMixController {
	/**
	 * Created on the first getInstance call and never cleared; the null check is not synchronized.
	 */
	private static EmojiMixController instance;
	private String[] items;
	private PopupWindow popup;

	public static EmojiMixController getInstance() {
		if (instance == null) {
			instance = new EmojiMixController();
		}
		return instance;
	}

	/** What the next update shows; null hides the view. */
	public void setItems(String[] items) {
		this.items = items;
	}

	/** Message 40, once the keyboard has a window: shows the row, or takes it away. */
	public void update() {
		// Every update first removes the previous popup, so two calls never stack two rows and a
		// null list leaves nothing shown.
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
		View keyboard = LatinIME.instance.getInputView();
		if (items == null) {
			return;
		}
		LinearLayout row = new LinearLayout(keyboard.getContext());
		for (final String item : items) {
			TextView view = new TextView(keyboard.getContext());
			view.setText(item);
			view.setTextColor(Theme.keyTextColor);
			view.setPadding(16, 16, 16, 16);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LatinIME.instance.onText(item);
				}
			});
			row.addView(view);
		}
		// The row is as wide as the keyboard and as tall as its text needs.
		popup = new PopupWindow(row, keyboard.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(Theme.candidateBottomRegionBgColor));
		int[] location = new int[2];
		keyboard.getLocationInWindow(location);
		// Puts the row's top-left corner at the keyboard's position in its window, so it covers
		// the keyboard's top edge.
		popup.showAtLocation(keyboard, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
	}
}
