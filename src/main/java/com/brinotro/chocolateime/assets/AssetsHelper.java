/*
 * Copies a named app asset into files/assets once and returns its path for readers that need a
 * real file; later calls find the copy and return it without opening the asset.
 */
package com.brinotro.chocolateime.assets;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.settings.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The files shipped in the app's assets: their names, and their copies in the files folder for
 * readers that need a file path (sound players).
 */
public class AssetsHelper {

	/** Signature of the music pack used until the user picks another. */
	public static final String DEFAULT_MUSIC_SIGNATURE = "music_piano";

	/** The asset copied once to files/assets/name; the copy's path, or null when it failed. */
	public static String extract(String name) {
		File file = new File(ChocolateIME.appContext.getFilesDir(), "assets" + File.separator + name);
		// An existing file is returned as it is; the delete below keeps a failed copy from being
		// found here later.
		if (file.exists()) {
			return file.getPath();
		}
		file.getParentFile().mkdirs();
		try {
			// A missing asset throws from open, and a read or write failure makes copyStream
			// return false; both cases fall through to the delete.
			if (FileUtils.copyStream(ChocolateIME.appContext.getAssets().open(name), new FileOutputStream(file))) {
				return file.getPath();
			}
		} catch (IOException e) {
			// no such asset
		}
		file.delete();
		return null;
	}
}
