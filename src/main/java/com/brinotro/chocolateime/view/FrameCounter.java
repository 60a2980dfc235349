/*
 * One shared static int that starts at zero, with no reset and no bounds.
 */
package com.brinotro.chocolateime.view;

/**
 * Counts the frames the keyboard's animated background has drawn (shown on debug builds).
 */
public class FrameCounter {
	public static int frameCount;
}
