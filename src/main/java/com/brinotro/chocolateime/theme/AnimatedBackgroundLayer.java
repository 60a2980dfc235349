/*
 * Frames sit in a public list in the order they were added. A single-image layer whose image
 * failed to load has an empty list, so readers must allow for zero frames.
 */
package com.brinotro.chocolateime.theme;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a theme's animated keyboard background: one image, or frames shown in turn, moved
 * over the keyboard as its element type (a name from ANIMATION_BG_ELEMENT_TYPES) says.
 */
public class AnimatedBackgroundLayer {

	public final String elementType;
	public final List<Drawable> frames = new ArrayList<Drawable>();

	/** A layer whose frames follow through addFrame. */
	public AnimatedBackgroundLayer(String elementType) {
		this.elementType = elementType;
	}

	/** A layer of one image (none when the image failed to load). */
	public AnimatedBackgroundLayer(Drawable image, String elementType) {
		this(elementType);
		if (image != null) {
			frames.add(image);
		}
	}

	/**
	 * Unlike the image constructor, this adds null as given.
	 */
	public void addFrame(Drawable frame) {
		frames.add(frame);
	}
}
