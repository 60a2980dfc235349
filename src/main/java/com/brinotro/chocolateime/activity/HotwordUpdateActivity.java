/*
 * Holds two static helpers for the download code: a check that accepts only dictionary type 1, and
 * a trigger that reloads the engine's words on a new thread.
 */
package com.brinotro.chocolateime.activity;

import android.app.Activity;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;

/**
 * The hot-word and dictionary update screen; the download code uses its two statics.
 */
public class HotwordUpdateActivity extends Activity {

	/** Dictionary type 1 is the pinyin dictionary (py_gbk_level1_96k_digit.le) the engine reads. */
	public static boolean isSupportedType(int type) {
		return type == 1;
	}

	/** A new dictionary or hot-word file is in place: the engine loads its words again, off the main thread. */
	public static void notifyWordsEngineUpdated() {
		// Each call starts a separate thread; calls that come close together are not merged.
		new Thread(() -> Engine.loadResources(ChocolateIME.appContext), "words-reload").start();
	}
}
