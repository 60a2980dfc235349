/*
 * Answers one capability question from the running API level, with no state kept.
 */
package com.brinotro.chocolateime.helper.util;

import android.os.Build;

/**
 * What the device can do.
 */
public class DeviceInfo {
	/** Screen capture (MediaProjection) came with Android 5.0. */
	public static boolean isCaptureSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
