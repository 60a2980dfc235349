/*
 * Static helpers shared by the keyboard and the theme code. All state lives in two static fields,
 * so every caller sees one fade level and one tracked key preview. Colours and drawables pass
 * through resolveColor, which dims by Theme.nightModeDimValue while AppSettings reports night
 * mode; applyNightModeBlackValue changes that value and asks LatinIME to rebuild the background.
 * showTextPopup and resetPressState work as a pair: each preview shown becomes the tracked one,
 * and resetPressState dismisses and forgets it. The bitmap helpers tint a copy of a drawable, and
 * saveBitmap writes the result as a PNG file.
 */
package com.brinotro.chocolateime.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme.Theme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for what the input method shows: toasts, the key preview popup, the night-mode dim of
 * colours and drawables, the fade level, and the state lists, tinted bitmaps and files the theme
 * loader builds.
 */
public class PopupUtils {

	/**
	 * Also the tag of saveBitmap's warnings, so save failures log under the same name as the
	 * animation frames.
	 */
	private static final String TAG = "ChocolateAnim";
	/** Fade level of the input view, from DisplayConfig.minFadeLevel (faded out) to 0. */
	private static int fadeLevel;
	/** The key preview on screen, if any. */
	private static PopupWindow textPopup;

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** Animation frame logging: on with "adb shell setprop log.tag.ChocolateAnim DEBUG". */
	public static boolean isAnimationLogEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	/** Ends the current press: its key preview goes away. */
	public static void resetPressState() {
		// Only the most recent preview is tracked. One shown with replace false over an earlier
		// one leaves that earlier window out of this call's reach. Clearing the field keeps a
		// second call from dismissing it again.
		if (textPopup != null) {
			textPopup.dismiss();
			textPopup = null;
		}
	}

	public static int getFadeLevel() {
		return fadeLevel;
	}

	/**
	 * Stored as given, with no clamping; callers keep the value within the documented range.
	 */
	public static void setFadeLevel(int level) {
		fadeLevel = level;
	}

	/** dp in pixels of this device's screen (usable before any context exists). */
	public static float dp(float dp) {
		// Uses the system resources, so it ignores any per-context configuration; e.g. 8 dp at
		// density 2.0 is 16 px.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static float dpToPx(Context context, float dp) {
		// Follows the given context's display metrics, where dp() does not; round the float before
		// using it as a size.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Shows text in the theme's key-preview look at (x, y) of the keyboard's window, width x height
	 * pixels. textSize 0 keeps the default size; replace dismisses the preview shown before;
	 * autoDismiss takes it away after 400 ms. Nothing shows while the keyboard has no window.
	 */
	public static void showTextPopup(Context context, String text, int textSize, int x, int y, int width, int height,
			int gravity, boolean replace, int animationStyle, boolean autoDismiss) {
		View keyboard = LatinIME.instance == null ? null : LatinIME.instance.getInputView();
		// The popup is anchored to the input view's window; showAtLocation cannot add a window
		// without a token, hence the early return.
		if (keyboard == null || keyboard.getWindowToken() == null) {
			return;
		}
		// Comes after the window check, so a call that returns early leaves the current preview
		// alone.
		if (replace) {
			resetPressState();
		}
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(getColor(Theme.keyPreviewTextColor));
		if (textSize > 0) {
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// wrapDrawable gives this label its own copy, so the night filter never touches the shared
		// Theme.keyPreviewBackground.
		label.setBackground(wrapDrawable(Theme.keyPreviewBackground));
		final PopupWindow popup = new PopupWindow(label, width, height);
		popup.setAnimationStyle(animationStyle);
		// With touch off, touches fall through to the keyboard below, so a press can slide on.
		// With clipping off, the window may extend past the screen edges.
		popup.setTouchable(false);
		popup.setClippingEnabled(false);
		popup.showAtLocation(keyboard, gravity, x, y);
		// The field now tracks only this popup; an auto-dismissed one stays here until
		// resetPressState or the next replace.
		textPopup = popup;
		if (autoDismiss) {
			label.postDelayed(popup::dismiss, 400);
		}
	}

	/**
	 * A drawable of its own for one view (views must not share a drawable's state), dimmed while
	 * night mode is on. Null stays null.
	 */
	public static Drawable wrapDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// The constant state yields a fresh drawable and mutate() detaches it, so the filter below
		// stays on the copy. A drawable without a constant state is used as is, and the filter
		// then lands on the caller's instance.
		Drawable copy = drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable().mutate();
		if (AppSettings.isNightMode()) {
			// Multiplying by the dimmed white scales every channel: with nightModeDimValue -80,
			// white becomes 51,51,51, about 20% of each channel.
			copy.setColorFilter(resolveColor(Color.WHITE), PorterDuff.Mode.MULTIPLY);
		}
		return copy;
	}

	/** A theme colour as drawn now: see resolveColor. */
	public static int getColor(int color) {
		return resolveColor(color);
	}

	/**
	 * The colour dimmed by the theme's night-mode value while night mode is on (a value of -60
	 * keeps 40% of each channel); otherwise unchanged. The alpha stays.
	 */
	public static int resolveColor(int color) {
		if (!AppSettings.isNightMode()) {
			return color;
		}
		// keep is the share of each channel that remains. Integer division truncates: with -60, a
		// channel of 200 gives 200*40/100 = 80, and 101 gives 40.
		int keep = 100 + Theme.nightModeDimValue;
		return Color.argb(Color.alpha(color), Color.red(color) * keep / 100, Color.green(color) * keep / 100,
				Color.blue(color) * keep / 100);
	}

	/**
	 * Sets the night-mode dim to blackValue percent of black; the keyboard background is made
	 * again, with that dim on top while night mode is on.
	 */
	public static void applyNightModeBlackValue(int blackValue) {
		// Stored negated, so resolveColor's 100 + value is the kept share: blackValue 60 keeps
		// 40%. Without a LatinIME instance only the rebuild is skipped; later resolveColor calls
		// still use the new value.
		Theme.nightModeDimValue = -blackValue;
		if (LatinIME.instance != null) {
			LatinIME.instance.remakeKeyboardBackground();
		}
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/** Animated keyboard backgrounds need property animation (API 11). */
	public static boolean isAnimationSupported() {
		return getApiLevel() >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * normal, pressed, and the third drawable for the selected or checked (locked) state. A null
	 * drawable leaves its state out.
	 */
	public static StateListDrawable createStateList(Context context, Drawable normal, Drawable pressed, Drawable third) {
		// StateListDrawable uses the first state set that matches, in the order added. Pressed
		// therefore wins over selected and checked. The empty set matches everything, so it must
		// come last as the fallback.
		StateListDrawable list = new StateListDrawable();
		if (pressed != null) {
			list.addState(new int[] {android.R.attr.state_pressed}, pressed);
		}
		if (third != null) {
			list.addState(new int[] {android.R.attr.state_selected}, third);
			list.addState(new int[] {android.R.attr.state_checked}, third);
		}
		if (normal != null) {
			list.addState(new int[0], normal);
		}
		return list;
	}

	/** As createStateList; a non-null padding replaces each drawable's own padding. */
	public static StateListDrawable createStateListWithPadding(Context context, Drawable normal, Drawable pressed,
			Drawable third, Rect padding) {
		// Each drawable is wrapped on its own, so all three states report the same padding.
		return createStateList(context, padded(normal, padding), padded(pressed, padding), padded(third, padding));
	}

	private static Drawable padded(Drawable drawable, Rect padding) {
		if (drawable == null || padding == null) {
			return drawable;
		}
		// The single-layer LayerDrawable reports the given padding instead of its child's; the
		// child draws inside it unchanged.
		LayerDrawable layer = new LayerDrawable(new Drawable[] {drawable});
		layer.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		return layer;
	}

	public static ColorStateList createColorStateList(int normal, int pressed, int selected, int disabled) {
		// Ordered as in createStateList: the not-enabled set comes first, so a disabled view shows
		// the disabled colour even while pressed.
		return new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed},
				{android.R.attr.state_selected}, {}}, new int[] {disabled, pressed, selected, normal});
	}

	public static ColorStateList createPressedColorStateList(int normal, int pressed, int selected) {
		return new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
				new int[] {pressed, selected, normal});
	}

	/** The file's text (UTF-8). */
	public static String readFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A false result from copyStream becomes an IOException naming the file; invalid UTF-8
		// bytes decode to replacement characters rather than failing.
		if (!FileUtils.copyStream(new FileInputStream(file), out)) {
			throw new IOException("cannot read " + file);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Writes the bitmap as PNG to path, creating its folder; a null bitmap writes nothing. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		// try-with-resources closes the stream even when compress throws. IO errors are only
		// logged, so callers cannot tell that a write failed.
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "cannot save " + path, e);
		}
	}

	/**
	 * The drawable at its own size as a bitmap, every pixel painted in color with the drawable's
	 * alpha; color 0 keeps the drawable's colours. Null for a null drawable.
	 */
	public static Bitmap tintToBitmap(Drawable drawable, int color) {
		if (drawable == null) {
			return null;
		}
		// Intrinsic sizes are -1 for drawables without a size of their own, such as a plain
		// colour. The max turns that into 1x1, because createBitmap rejects sizes below 1.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Copied as in wrapDrawable, so the new bounds and filter leave the caller's drawable as
		// it was.
		Drawable copy = drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable().mutate();
		copy.setBounds(0, 0, width, height);
		if (color != 0) {
			// SRC_IN keeps the drawable's alpha and replaces its colour; because 0 means no tint,
			// fully transparent black cannot be requested.
			copy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		copy.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** tintToBitmap, with the result also saved to path. */
	public static Bitmap tintToBitmapAndSave(Drawable drawable, String path, int color) {
		Bitmap bitmap = tintToBitmap(drawable, color);
		// saveBitmap skips null, so a null drawable writes nothing and returns null.
		saveBitmap(bitmap, path);
		return bitmap;
	}
}
