/*
 * Holds, in two shared static fields, whether a finger stream is open and that stream's down time.
 * reset closes any stream, so the next one starts clean.
 */
package com.brinotro.chocolateime.view;

/**
 * The touch stream the keyboard view is following: opened by a real finger-down, closed by the
 * lift or cancel of that stream. Events a view makes up while the finger is down (a gesture's
 * synthetic up and down) find the stream open, or carry another down time, and press no key.
 */
public class TouchState {

	/** A finger is down on the keyboard. */
	public static boolean active;
	/** Down time of the open stream's events. */
	public static long downTime;

	/** A real finger-down starts: the previous stream is over, whatever it missed. */
	public static void reset() {
		active = false;
		downTime = 0;
	}
}
