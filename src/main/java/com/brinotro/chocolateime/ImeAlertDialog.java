/*
 * Extends AlertDialog with setters that take resource ids or strings, and themes itself from Theme
 * when it starts. An input method service has no activity window, so callers build the dialog,
 * call setWindowToken with a view's token, and then show(). onStart then applies the theme's
 * background and message colour over the platform dialog.
 */
package com.brinotro.chocolateime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.theme.Theme;

/**
 * An alert dialog an input method can show: having no activity window, it is attached to the
 * window token of one of its views (setWindowToken) before show().
 */
public class ImeAlertDialog extends AlertDialog {

	/** In the style of the theme in use, whose dialog background and message colour it shows. */
	public ImeAlertDialog(Context context) {
		super(context, Theme.dialogStyle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Styling happens in onStart, after the dialog's content has been created, because the
		// message view it looks up only exists from then on.
		getWindow().setBackgroundDrawable(PopupUtils.wrapDrawable(Theme.dialogBackground));
		((TextView) findViewById(android.R.id.message)).setTextColor(PopupUtils.getColor(Theme.dialogMessageColor));
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setMessageText(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessageText(String message) {
		setMessage(message);
	}

	public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, getContext().getString(resId), listener);
	}

	public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, getContext().getString(resId), listener);
	}

	/** Shows the dialog as a child of the window that owns the token. */
	public void setWindowToken(IBinder token) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = token;
		// The attached-dialog type puts the dialog over the window that owns the token, which for
		// this service is the keyboard's window.
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		// FLAG_ALT_FOCUSABLE_IM keeps the dialog from taking the input method target, so the
		// keyboard stays attached to the editor beneath it.
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
}
