/*
 * shouldShow gates the menu, and show depends on it having returned true: show reads
 * LatinIME.instance and the input view without checks. The dialog takes the keyboard's window
 * token, because an input method has no activity window. Its save button captures the same view
 * object that was on screen when the menu opened.
 */
package com.brinotro.chocolateime.settings;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.ImeAlertDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.octopusime.R;

/**
 * The screen-capture menu: offers to save a picture of the keyboard as it is on screen (a PNG
 * under "capture/" in the root path).
 */
public class ScreenCaptureMenu {

	/** Only while the keyboard is on screen. */
	public static boolean shouldShow() {
		View keyboard = LatinIME.instance == null ? null : LatinIME.instance.getInputView();
		return keyboard != null && keyboard.isShown() && keyboard.getWindowToken() != null;
	}

	public static void show() {
		final View keyboard = LatinIME.instance.getInputView();
		ImeAlertDialog dialog = new ImeAlertDialog(LatinIME.instance);
		dialog.setTitle(R.string.capture_title);
		dialog.setMessageText(R.string.capture_message);
		dialog.setPositiveButton(R.string.capture_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				save(keyboard);
			}
		});
		dialog.setNegativeButton(R.string.prompt_cancel, null);
		dialog.setWindowToken(keyboard.getWindowToken());
		dialog.show();
	}

	static void save(View keyboard) {
		// createBitmap rejects a zero width or height, so this needs a keyboard that has been laid
		// out; draw paints the view tree only, without popup windows.
		Bitmap picture = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
		keyboard.draw(new Canvas(picture));
		// The millisecond timestamp keeps successive captures from overwriting one another.
		String path = PathUtils.getRootPath() + "capture/keyboard_" + System.currentTimeMillis() + ".png";
		PopupUtils.saveBitmap(picture, path);
		PopupUtils.showToast(keyboard.getContext(), keyboard.getContext().getString(R.string.capture_saved, path),
				Toast.LENGTH_SHORT);
	}
}
