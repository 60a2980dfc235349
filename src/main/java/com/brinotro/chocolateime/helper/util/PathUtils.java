/*
 * Resolves app folders from the application context, creating each one on every call and returning
 * it with a trailing separator; the space helpers wrap StatFs for a given path.
 */
package com.brinotro.chocolateime.helper.util;

import android.os.StatFs;

import com.brinotro.chocolateime.ChocolateIME;

import java.io.File;

/**
 * Folders the app writes to (each path ends with a separator and exists) and free-space look-ups.
 */
public class PathUtils {

	/** The app's external files folder, or its internal one when no external storage is mounted. */
	public static String getRootPath() {
		File dir = ChocolateIME.appContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = ChocolateIME.appContext.getFilesDir();
		}
		return folder(dir);
	}

	/** Where the engine's dictionary files live (internal storage). */
	public static String getDictPath() {
		// Always internal storage, unlike the root and download folders, which prefer external
		// storage.
		return folder(new File(ChocolateIME.appContext.getFilesDir(), "dict"));
	}

	/** Where downloaded update packages land. */
	public static String getDownloadPath() {
		return folder(new File(getRootPath(), "download"));
	}

	public static StatFs getStorageInfo(String path) {
		return new StatFs(path);
	}

	public static long getAvailableMb(StatFs stat) {
		// Whole mebibytes, rounded down: 1,572,864 bytes gives 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	private static String folder(File dir) {
		// Creates missing parent folders too, and leaves an existing folder as it is.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
