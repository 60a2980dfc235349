/*
 * themeSound is the only state. The shipped packs are built anew on each lookup from the current
 * resources, so a stored sound signature matches only the string of the locale in use.
 */
package com.brinotro.chocolateime.sound;

import android.content.Context;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.assets.AssetsHelper;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.octopusime.R;

/**
 * The sound packs shipped in assets/sounds and the music packs in assets/music, picked by the
 * signatures the settings store. While the theme in use brings its own key sound, that sound
 * takes the sound pack's place.
 */
public class SoundPackRegistry {

	private static SoundPack themeSound;

	/** The theme's key sound file, or null to go back to the chosen sound pack. */
	public static void setThemeSound(String path) {
		themeSound = path == null ? null : new SoundPack("theme", null, path);
	}

	/** The chosen key-click pack (null for an unknown signature). */
	public static SoundPack getSoundPack() {
		// A theme sound bypasses the stored signature, so the settings choice has no effect until
		// setThemeSound(null).
		if (themeSound != null) {
			return themeSound;
		}
		Context context = ChocolateIME.appContext;
		return find(AppSettings.getSoundSignature(),
				new SoundPack(context.getString(R.string.sound_effect_iphone), "sounds/iphone.wav", null),
				new SoundPack(context.getString(R.string.sound_effect_typewriter), "sounds/typewriter.wav", null));
	}

	/** The chosen music-keyboard pack (null for an unknown signature). */
	public static SoundPack getMusicPack() {
		return find(AppSettings.getMusicSignature(), new SoundPack(AssetsHelper.DEFAULT_MUSIC_SIGNATURE, "music/piano.wav", null));
	}

	private static SoundPack find(String signature, SoundPack... packs) {
		for (SoundPack pack : packs) {
			// equals is called on the pack's side, so a null stored signature matches nothing and
			// the result is null.
			if (pack.signature.equals(signature)) {
				return pack;
			}
		}
		return null;
	}
}
