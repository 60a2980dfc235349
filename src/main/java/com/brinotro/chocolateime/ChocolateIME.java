/*
 * The Application that Android creates first. onCreate publishes it and its context through static
 * fields, so the static helpers here (toasts, broadcasts, version lookups, size formatting) and
 * the other classes work only after onCreate has run. It also holds the typefaces used to draw
 * text: a Chinese and a latin one, which setTypeface and setCustomFonts replace; a space-symbol
 * font loaded on first use; and preset fonts built from assets on each request.
 */
package com.brinotro.chocolateime;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.File;

/**
 * The application: started by Android before the input method service; holds the
 * process-wide context and the helpers the other classes reach through it.
 */
public class ChocolateIME extends Application {

	/**
	 * Set in onCreate and null before it, so every static helper that goes through it depends on
	 * onCreate having run.
	 */
	public static Context appContext;
	public static ChocolateIME instance;
	public static int densityDpi;

	/** The downloaded hot-word file; its download timestamp is stored under this path. */
	public static String hotWordFilePath;

	/** Preset fonts a theme picks by PRESET_FONT_INDEX (assets/fonts). */
	private static final String[] PRESET_FONTS = {"fonts/preset_0.ttf", "fonts/preset_1.ttf"};
	private Typeface zhTypeface = Typeface.DEFAULT;
	private Typeface enTypeface = Typeface.DEFAULT;
	private Typeface spaceTypeface;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		densityDpi = getResources().getDisplayMetrics().densityDpi;
		// A file in the app's private files directory; Engine.loadResources reads hot words from
		// it only when the file exists.
		hotWordFilePath = new File(getFilesDir(), "update_words.bin").getPath();
	}

	/** The typeface for letters and digits (latin) or for Chinese text. */
	public Typeface getTypeface(boolean latin) {
		return latin ? enTypeface : zhTypeface;
	}

	/** The font holding the space symbol drawn as "\ue00b". */
	public Typeface getSpaceTypeface() {
		if (spaceTypeface == null) {
			// Loaded from the asset on the first call only; later calls return the same object.
			spaceTypeface = Typeface.createFromAsset(getAssets(), "fonts/space_symbol.ttf");
		}
		return spaceTypeface;
	}

	/** One typeface for all text. */
	public void setTypeface(Typeface typeface) {
		// Both fields then share one typeface until setCustomFonts replaces them.
		zhTypeface = enTypeface = typeface;
	}

	/** Preset font number index; the default typeface for an unknown number. */
	public Typeface getPresetTypeface(int index) {
		// Each call builds a new Typeface from the asset; an index outside 0 and 1 gives
		// Typeface.DEFAULT.
		return index >= 0 && index < PRESET_FONTS.length
				? Typeface.createFromAsset(getAssets(), PRESET_FONTS[index])
				: Typeface.DEFAULT;
	}

	/** Font files for Chinese and for latin text; null keeps the default typeface. */
	public void setCustomFonts(String zhPath, String enPath) {
		// The two paths are handled on their own, so passing null for one resets only that
		// typeface.
		zhTypeface = zhPath == null ? Typeface.DEFAULT : Typeface.createFromFile(zhPath);
		enTypeface = enPath == null ? Typeface.DEFAULT : Typeface.createFromFile(enPath);
	}

	public static void showToast(int resId) {
		Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	}

	/** Broadcasts a bare action (CommonReceiver and the app's screens listen). */
	public static void sendBroadcastAction(String action) {
		appContext.sendBroadcast(new Intent(action));
	}

	/** The installed version name. */
	public static String getVersionName() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the app's own package cannot be found, the empty string is returned, never
			// null.
			return "";
		}
	}

	/** The version name of the package file at apkPath, or null when it is no package. */
	public static String getApkVersion(String apkPath) {
		PackageInfo info = appContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.versionName;
	}

	/** A byte count for people, e.g. "1.5 MB". */
	public static String formatSize(long bytes) {
		// The unit labels follow the app context's resources.
		return Formatter.formatFileSize(appContext, bytes);
	}
}
