/*
 * Exposes geek-mode settings through static nested readers, each forwarding to one AppSettings
 * getter and reading it fresh on every call; the activity itself adds no behaviour.
 */
package com.brinotro.chocolateime.activity;

import android.app.Activity;

import com.brinotro.chocolateime.settings.AppSettings;

/**
 * Geek-mode screen. The input method uses only its nested readers of the stored geek settings.
 */
public class GeekActivity extends Activity {

	/** The geek settings the engine takes (message 28). */
	public static class GeekConfig {
		/** Geek mode on or off. */
		public static boolean getGeekMode() {
			return AppSettings.isGeekModeUse();
		}

		/** Cloud trigger speed in ms. */
		public static int getGeekLevel() {
			return AppSettings.getGeekCloudTriggerSpeed();
		}

		/** Pinyin length that triggers the cloud. */
		public static int getGeekScale() {
			return AppSettings.getGeekCloudTriggerPinyinLength();
		}
	}

	/** The geek screen's night-mode black value applies while geek mode is in use. */
	public static class NightModeSettings {
		/**
		 * Reads the same setting as GeekConfig.getGeekMode, so the two always agree.
		 */
		public static boolean isEnabled() {
			return AppSettings.isGeekModeUse();
		}
	}
}
