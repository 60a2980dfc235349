/*
 * Layers the theme's mask colour over a given background when the theme has a mask, and otherwise
 * hands the same background back unchanged.
 */
package com.brinotro.chocolateime.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.brinotro.chocolateime.theme.Theme;

/**
 * Gives a keyboard background the theme's background mask (BACKGROUND_MASK_COLOR) on top, as the
 * keyboard itself shows it.
 */
public class BackgroundWrapper {

	public static Drawable wrap(Drawable background) {
		if (!Theme.hasBackgroundMask) {
			return background;
		}
		// The mask is the second layer, so LayerDrawable paints it over the background and across
		// its full bounds.
		return new LayerDrawable(new Drawable[] {background, new ColorDrawable(Theme.backgroundMaskColor)});
	}
}
