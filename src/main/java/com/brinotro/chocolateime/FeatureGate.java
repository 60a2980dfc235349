/*
 * Holds one static, public and writable switch that callers read through
 * isDisplayStyleCustomizable, so it can be set before any reader checks it.
 */
package com.brinotro.chocolateime;

/**
 * Features that a build may leave out. A build without one sets its switch to false and the
 * settings then keep their default behaviour.
 */
public class FeatureGate {

	/** Whether the user may choose the geek-mode display style. */
	public static boolean displayStyleCustomizable = true;

	public static boolean isDisplayStyleCustomizable() {
		return displayStyleCustomizable;
	}
}
