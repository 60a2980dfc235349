/*
 * Delegates to PathUtils.getRootPath, so the settings get the backup folder through one static
 * call that holds no state of its own.
 */
package com.brinotro.chocolateime.util.storage;

import com.brinotro.chocolateime.helper.util.PathUtils;

/**
 * Where the settings keep what the user may copy off the device (backups): the app's own
 * writable files folder.
 */
public class StorageUtils {

	/** The app's writable root folder, ending with a separator. */
	public static String getRootPath() {
		return PathUtils.getRootPath();
	}
}
