/*
 * Forwards each message to the system log at info level, with no filtering.
 */
package com.brinotro.chocolateime.helper.util;

import android.util.Log;

/**
 * Writes the input method's messages to the system log.
 */
public class Logger {
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
