/*
 * Wraps the file operations of the download code: md5 passes straight to the settings package's
 * helper, moveFile replaces its target by deleting it and then renaming, and deletion recurses
 * depth first so a folder is emptied before it is removed.
 */
package com.brinotro.chocolateime;

import java.io.File;

/**
 * File helpers of the download code: md5 of a file (as the settings' FileUtils gives it), moving
 * and deleting files.
 */
public class FileUtils {

	/** Lower-case hex md5 of the file's content, or null when it cannot be read. */
	public static String getFileMd5(File file) {
		return com.brinotro.chocolateime.settings.FileUtils.getFileMd5(file);
	}

	/** Moves from over to (replacing it); true on success. */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		if (!src.exists()) {
			return false;
		}
		// The old target goes first, so the rename lands on a free path; a missing source returns
		// false before anything is deleted.
		dst.delete();
		return src.renameTo(dst);
	}

	public static void deletePath(String path) {
		deleteFile(new File(path));
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		// listFiles gives null for a plain file or a folder it cannot list, so those are deleted
		// directly without recursing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
