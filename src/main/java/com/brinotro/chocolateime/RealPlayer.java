/*
 * Gives key feedback. play() first vibrates when vibration is on. When sound is on, it then either
 * asks the view for the system click (empty sound path) or plays from a SoundPool. init creates
 * that pool, so it must run before play meets a non-empty path; load keeps one sound and reloads
 * only when the settings' path changes.
 */
package com.brinotro.chocolateime;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import com.brinotro.chocolateime.settings.AppSettings;

/**
 * The key sound: on each key press, while key sounds are on, plays the sound the settings choose
 * (a sound pack, the music keyboard's pack, or the theme's own sound), or the system click when
 * none of them gives a file. While vibration is on, the press is also felt (a keyboard tap).
 */
class RealPlayer {

	private final View inputView;
	SoundPool pool;
	/**
	 * Path behind soundId; an empty path never becomes the loaded one.
	 */
	private String loadedPath;
	private int soundId;

	/** The service starts it (message 1) once the input view is shown. */
	RealPlayer(LatinIME ime, View inputView) {
		// The ime argument is not kept.
		this.inputView = inputView;
	}

	void init() {
		pool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
		load(AppSettings.getCurrentSoundPath());
	}

	void play() {
		if (AppSettings.isVibrateOn()) {
			inputView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		if (!AppSettings.isSoundOn()) {
			return;
		}
		String path = AppSettings.getCurrentSoundPath();
		// An empty path means there is no file: the view's click plays and the pool is not used.
		if (path.isEmpty()) {
			inputView.playSoundEffect(SoundEffectConstants.CLICK);
			return;
		}
		load(path);
		// Full volume on both sides, priority 1, no loop, normal rate; SoundPool loads
		// asynchronously, so a play right after a path change may be silent.
		pool.play(soundId, 1f, 1f, 1, 0, 1f);
	}

	/** Loads the sound of this path unless it is the one loaded. */
	private void load(String path) {
		if (!path.isEmpty() && !path.equals(loadedPath)) {
			soundId = pool.load(path, 1);
			loadedPath = path;
		}
	}
}
