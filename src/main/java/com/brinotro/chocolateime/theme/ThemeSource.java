/*
 * Unlike Theme's static fields, these come through an instance, so callers need the loaded theme
 * object rather than the Theme class.
 */
package com.brinotro.chocolateime.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * What a loaded theme hands out beyond Theme's fields: drawables built on request from its
 * colours.
 */
public interface ThemeSource {

	/** The keyboard's background; the popups copy it from its constant state. */
	Drawable getKeyboardBackground();

	/** Background of the candidate bar's back button (normal and pressed states). */
	StateListDrawable getBackButtonDrawable();

	StateListDrawable getBackButtonPressedDrawable();
}
