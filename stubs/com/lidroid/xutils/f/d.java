// Stand-in for the xUtils logger class that ThemeLoader calls (no registry serves the obfuscated
// build it came from): c(String) writes a debug line to the Android log.
package com.lidroid.xutils.f;

import android.util.Log;

public class d {

	public static void c(String msg) {
		Log.d("xUtils", msg);
	}
}
