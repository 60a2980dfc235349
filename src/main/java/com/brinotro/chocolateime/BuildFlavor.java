/*
 * Static switches, all fixed once when the class loads: the build level from a system property,
 * whether debug output is on, and a column width in pixels taken from the system display density.
 */
package com.brinotro.chocolateime;

import android.content.res.Resources;

/**
 * What kind of build this is, and the switches that follow from it. The level comes from the
 * system property "chocolateime.flavor" (RELEASE when unset).
 */
public final class BuildFlavor {

	/** Build levels, from in-house test builds to the published one. */
	public enum Level {
		DBG, ALPHA, BETA, RELEASE
	}

	/**
	 * valueOf throws for any value that is not a Level name, so a misspelled property fails the
	 * class's initialization.
	 */
	public static Level CURRENT = Level.valueOf(System.getProperty("chocolateime.flavor", "RELEASE"));

	/** Debug builds show a log line in the candidate bar and can dump the heap. */
	public static boolean debugEnabled = CURRENT == Level.DBG;

	/** Adds the animation frame count to that log line (debug builds too). */
	public static boolean animationDebug = debugEnabled;

	/** Column width of the candidate second menu: 50 dp in pixels. */
	public static int defaultColumnWidth = (int) (50 * Resources.getSystem().getDisplayMetrics().density);
}
