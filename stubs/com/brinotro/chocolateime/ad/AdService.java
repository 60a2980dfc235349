package com.brinotro.chocolateime.ad;

/**
 * Stand-in for the ad service, which is not rebuilt: it never has an ad candidate.
 */
public class AdService {
	/** The ad to show as a candidate for the editor type at the position, or null for none. */
	public static String getAdCandidate(int type, int position) {
		return null;
	}
}
