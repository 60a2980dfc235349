/*
 * Holds one mutable static bound for the keyboard fade level.
 */
package com.brinotro.chocolateime.config;

/**
 * Display limits. The keyboard's fade level runs from minFadeLevel (most faded) to 0 (opaque).
 */
public class DisplayConfig {
	public static int minFadeLevel = -5;
}
