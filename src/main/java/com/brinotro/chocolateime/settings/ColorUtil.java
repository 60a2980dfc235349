/*
 * Pure functions on ARGB ints: replacing alpha, moving a colour a fixed share of the way toward
 * white or black, and averaging a drawable by drawing it into an 8 by 8 bitmap.
 */
package com.brinotro.chocolateime.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Colour arithmetic the theme loader uses to derive the colours a theme leaves out.
 */
public class ColorUtil {

	/** How far contrastColor moves a colour toward white or black (0..255). */
	private static final int CONTRAST_STEP = 96;

	/** The colour with its alpha replaced (0..255). */
	public static int withAlpha(int color, int alpha) {
		// Example: withAlpha(0xFF336699, 0x80) gives 0x80336699.
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	/**
	 * A colour that stands out from the given one: its RGB moved toward white when lighter is
	 * set, else toward black. The alpha stays.
	 */
	public static int contrastColor(int color, boolean lighter) {
		int target = lighter ? 255 : 0;
		return Color.argb(Color.alpha(color), shift(Color.red(color), target), shift(Color.green(color), target),
				shift(Color.blue(color), target));
	}

	private static int shift(int channel, int target) {
		// Integer arithmetic moves the channel 96/255 of the way, truncated toward zero: red 100
		// toward white gives 100 + 155*96/255 = 158, and toward black 100 - 9600/255 = 100 - 37 =
		// 63.
		return channel + (target - channel) * CONTRAST_STEP / 255;
	}

	/** The mean colour of the drawable's pixels, drawn at a small size; 0 for null. */
	public static int averageColor(Drawable drawable) {
		if (drawable == null) {
			return 0;
		}
		final int size = 8;
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Drawing a new drawable from the constant state keeps setBounds off the caller's
		// drawable; without a constant state, the caller's own bounds change.
		Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
		copy.setBounds(0, 0, size, size);
		copy.draw(new Canvas(bmp));
		long a = 0, r = 0, g = 0, b = 0;
		int[] pixels = new int[size * size];
		bmp.getPixels(pixels, 0, size, 0, 0, size, size);
		for (int p : pixels) {
			a += Color.alpha(p);
			r += Color.red(p);
			g += Color.green(p);
			b += Color.blue(p);
		}
		int n = pixels.length;
		// Each channel's sum over the 64 pixels is divided and truncated: reds summing to 8100
		// give 126.
		return Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
	}
}
