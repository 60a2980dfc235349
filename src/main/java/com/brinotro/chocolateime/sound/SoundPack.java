/*
 * getSoundPath prefers the file: a theme pack carries only a file path, and a shipped pack only an
 * asset path that AssetsHelper.extract turns into a playable path.
 */
package com.brinotro.chocolateime.sound;

import com.brinotro.chocolateime.assets.AssetsHelper;

/**
 * A key-click or music sound, known by its signature (the name the settings store). It is an
 * asset of the app, or a file of the theme in use.
 */
public class SoundPack {

	final String signature;
	private final String asset;
	private final String file;

	SoundPack(String signature, String asset, String file) {
		this.signature = signature;
		this.asset = asset;
		this.file = file;
	}

	/** A path a player can open. */
	public String getSoundPath() {
		return file != null ? file : AssetsHelper.extract(asset);
	}
}
