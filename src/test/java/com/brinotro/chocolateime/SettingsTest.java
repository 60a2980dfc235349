/*
 * Drives the running input method through Launcher and checks that AppSettings changes reach what
 * the user meets: key haptics, the cloud and scene switches, the sound file, the badge on the
 * candidate bar, the server host, scene words tied to a location and night dimming of the
 * keyboard. Each job test calls Launcher.start first, then changes settings and reads back
 * getters, views or static Theme fields. The rule tests at the end feed JSON files to
 * importSettingsFromJson. Static switches such as LatinIME.newFlagsLocked and BuildFlavor.CURRENT
 * are put back in finally blocks so they do not leak into later tests.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.brinotro.chocolateime.location.LocationService;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.FileUtils;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.theme.ThemeLoader;
import com.brinotro.chocolateime.util.net.ServerHosts;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Settings jobs in the running input method, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void keysVibrateByTheSwitchAndTheNetworkSwitchGatesCloudInputAndSceneWords() {
		Launcher host = Launcher.start();
		AppSettings.setVibrateOn(true);
		// Tapping a key after vibration is switched on must leave KEYBOARD_TAP as the keyboard
		// view's last haptic feedback.
		host.tap("q");
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(host.keyboardView).lastHapticFeedbackPerformed());
		AppSettings.setCloudInputMode(1);
		AppSettings.setSceneSensitiveStatus(true);
		// Switching cloud input off also turns the network flag off, moves cloud mode from 1 to 2
		// and clears the scene and user-experience switches.
		LatinIME.setCloudInputEnabled(false);
		assertFalse(LatinIME.isNetworkEnabled());
		assertEquals(2, AppSettings.getCloudInputMode());
		assertFalse(AppSettings.isSceneSensitiveStatus());
		assertFalse(AppSettings.isUserExpImproveEnabled());
		// Turning it back on restores mode 1, and the scene switch reads active again even though
		// its status read false while the network was off.
		LatinIME.setCloudInputEnabled(true);
		assertEquals(1, AppSettings.getCloudInputMode());
		assertTrue(AppSettings.isSceneSensitiveActive());
	}

	@Test
	public void resetAllToDefaultsIsSeenByEveryGetterAtOnce() {
		Launcher.start();
		AppSettings.setSoundOn(false);
		AppSettings.setVibrateOn(true);
		AppSettings.setGeekCandidateWordSize(30);
		AppSettings.setQwertyInputCorrection(false);
		AppSettings.setCloudInputMode(1);
		// One reset call must be visible through every getter straight away, so cached values are
		// refreshed along with the stored ones.
		AppSettings.resetAllToDefaults();
		assertTrue(AppSettings.isSoundOn());
		assertFalse(AppSettings.isVibrateOn());
		assertEquals(20, AppSettings.getGeekCandidateWordSize());
		assertTrue(AppSettings.isQwertyInputCorrection());
		assertEquals(0, AppSettings.getCloudInputMode());
		assertTrue(AppSettings.isDefaultsRestored());
	}

	@Test
	public void backupRestoresEveryCachedGetterAndTheOffsets() {
		Launcher.start();
		AppSettings.setSoundOn(false);
		AppSettings.setGeekKeyAlpha(40);
		AppSettings.setGeekKeyboardVolume(5);
		// Offsets live in their own store and are read back through getOffsetInt, so the backup
		// has to carry them as well.
		AppSettings.putOffsetInt(AppSettings.KEY_OFFSET, 7);
		assertTrue(AppSettings.exportSettingsToJson());
		assertTrue(new File(AppSettings.settingsBackupFile).isFile());
		// Every value is changed after the export so that the import has something to undo.
		AppSettings.setSoundOn(true);
		AppSettings.setGeekKeyAlpha(0);
		AppSettings.setGeekKeyboardVolume(3);
		AppSettings.putOffsetInt(AppSettings.KEY_OFFSET, 0);

		assertTrue(AppSettings.importSettingsFromJson(AppSettings.settingsBackupFile));
		assertFalse(AppSettings.isSoundOn());
		assertEquals(40, AppSettings.getGeekKeyAlpha());
		assertEquals(5, AppSettings.getGeekKeyboardVolume());
		assertEquals(7, AppSettings.getOffsetInt(AppSettings.KEY_OFFSET, 0));
	}

	@Test
	public void soundPathFollowsPackMusicKeyboardAndSoundSwitch() {
		Launcher.start();
		Context app = RuntimeEnvironment.getApplication();
		AppSettings.setSoundOn(true);
		AppSettings.setMusicKeyboard(false);
		// With sound on and the music keyboard off, the default pack resolves to the iphone.wav
		// asset.
		assertTrue(AppSettings.getCurrentSoundPath().endsWith("sounds/iphone.wav"));
		// More than 44 bytes means the file holds sample data beyond a canonical WAV header.
		assertTrue(new File(AppSettings.getCurrentSoundPath()).length() > 44);
		AppSettings.setSoundSignature(app.getString(R.string.sound_effect_typewriter));
		assertTrue(AppSettings.getCurrentSoundPath().endsWith("sounds/typewriter.wav"));
		AppSettings.setMusicKeyboard(true);
		// The music keyboard takes precedence over the chosen sound signature.
		assertTrue(AppSettings.getCurrentSoundPath().endsWith("music/piano.wav"));
		AppSettings.setSoundOn(false);
		// With sound off the path is empty rather than any file.
		assertEquals("", AppSettings.getCurrentSoundPath());
	}

	@Test
	public void themeUnreadCountRaisesAndClearsTheBadgeUnlessLocked() {
		// The candidate bar's foreground drawable is the badge: a count above zero sets it and
		// zero removes it.
		View bar = Launcher.start().ime.candidateView;
		AppSettings.setThemeUnreadCount(2);
		assertNotNull(bar.getForeground());
		AppSettings.setThemeUnreadCount(0);
		assertNull(bar.getForeground());
		LatinIME.newFlagsLocked = true;
		try {
			// While new flags are locked, the count still stores the theme icon's new-flag
			// preference, but the bar shows no badge.
			AppSettings.setThemeUnreadCount(1);
			assertTrue(AppSettings.getBooleanPref(AppSettings.KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG, false));
			assertNull(bar.getForeground());
		} finally {
			LatinIME.newFlagsLocked = false;
		}
	}

	@Test
	public void storedHostCountsOnlyInEngineeringModeOnTestBuilds() {
		Launcher.start();
		// The current flavor is saved so the finally block can restore it for later tests.
		BuildFlavor.Level flavor = BuildFlavor.CURRENT;
		try {
			AppSettings.setEngineeringLairHost("http://127.0.0.1:9/");
			AppSettings.setEngineeringMode(true);
			BuildFlavor.CURRENT = BuildFlavor.Level.RELEASE;
			// On a release build the stored host is ignored even in engineering mode, and the
			// getter returns the default host.
			assertTrue(ServerHosts.getDefaultLairHost().startsWith("http://127.0.0.1:"));
			assertEquals(ServerHosts.getDefaultLairHost(), AppSettings.getEngineeringLairHost());
			// On a debug build with engineering mode on, the stored host comes back exactly as
			// written.
			BuildFlavor.CURRENT = BuildFlavor.Level.DBG;
			assertEquals("http://127.0.0.1:9/", AppSettings.getEngineeringLairHost());
			AppSettings.setEngineeringMode(false);
			assertEquals(ServerHosts.getDefaultLairHost(), AppSettings.getEngineeringLairHost());
		} finally {
			BuildFlavor.CURRENT = flavor;
		}
	}

	@Test
	public void sceneWordsMatchOnlyThePlaceTheyWereEnabledAt() {
		// Clears the singleton so that a location from an earlier test cannot satisfy the first
		// check.
		ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
		Launcher.start();
		Application app = RuntimeEnvironment.getApplication();
		LocationService location = LocationService.getInstance() != null ? LocationService.getInstance()
				: LocationService.create(app, state -> { });
		AppSettings.setNewSceneWordEnabled(true);
		// Enabling scene words before any location is known records no place, so nothing matches.
		assertFalse(AppSettings.isNewSceneWordPlaceMatched());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.23, 121.47, 1));
		location.startLocation();
		// Enabling again after a fix has been read stores that place, which the same fix then
		// matches.
		AppSettings.setNewSceneWordEnabled(true);
		assertTrue(AppSettings.isNewSceneWordPlaceMatched());
		// A fix elsewhere becomes the current location, and the stored place no longer matches.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.90, 116.40, 2));
		location.startLocation();
		assertFalse(AppSettings.isNewSceneWordPlaceMatched());
	}

	/**
	 * Builds a GPS-provider fix at the given coordinates and time for the shadow LocationManager
	 * to report.
	 */
	private static Location at(double lat, double lng, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(time);
		return l;
	}

	@Test
	public void geekNightValueDimsTheKeyboardOnlyInGeekMode() {
		Launcher host = Launcher.start();
		AppSettings.setNightMode(true);
		AppSettings.setGeekModeUse(true);
		AppSettings.setGeekNightModeBlackValue(40);
		// settle lets the queued redraw run, so the keyboard background carries the dim layer.
		host.settle();
		LayerDrawable keyboard = (LayerDrawable) host.keyboardView.getBackground();
		// The dim is the top layer of the keyboard's layered background.
		ColorDrawable dim = (ColorDrawable) keyboard.getDrawable(keyboard.getNumberOfLayers() - 1);
		// A black value of 40 gives alpha 40 * 255 / 100 = 102 in integer arithmetic.
		assertEquals(40 * 255 / 100, Color.alpha(dim.getColor()));
		// Popup colours take the same dim: white becomes 153 per channel, which is 255 scaled by
		// the remaining 60 percent.
		assertEquals(Color.rgb(153, 153, 153), PopupUtils.getColor(Color.WHITE));
		AppSettings.setGeekModeUse(false);
		AppSettings.setGeekNightModeBlackValue(70);
		assertEquals(70, AppSettings.getGeekNightModeBlackValue());
		// Leaving geek mode stores the new value, but the static dim keeps its earlier value until
		// the theme is loaded again.
		assertEquals(-40, Theme.nightModeDimValue);
		ThemeLoader.getInstance(host.ime, false);
		assertEquals(-80, Theme.nightModeDimValue);
	}

	// ---- rules ----

	@Test
	public void importTakesOnlyKnownKeysOfEachTypeGroupAndRoutesOffsets() {
		Launcher.start();
		String path = RuntimeEnvironment.getApplication().getFilesDir() + "/in.json";
		// The file lists one object per type group, and a key is taken only when it is known and
		// sits in the group of its own type: sound_on is read as a boolean but not as an int,
		// cloud_input only as an int, and evil nowhere.
		FileUtils.writeFile(path, "[{\"boolean\":{\"sound_on\":false,\"evil\":true,\"cloud_input\":true}},"
				+ "{\"int\":{\"" + AppSettings.KEY_OFFSET + "\":9,\"sound_on\":1,\"cloud_input\":1}},"
				+ "{\"string\":{\"input_language\":\"zh\",\"vibrate_on\":\"x\"}}]");
		AppSettings.setSoundOn(true);
		assertTrue(AppSettings.importSettingsFromJson(path));
		// The false comes from the boolean group; the int 1 given for sound_on is ignored.
		assertFalse(AppSettings.isSoundOn());
		assertFalse(AppSettings.containsPref("evil"));
		assertEquals(1, AppSettings.getIntPref(AppSettings.KEY_CLOUD_INPUT));
		assertEquals(9, AppSettings.getOffsetInt(AppSettings.KEY_OFFSET, 0));
		// The offset key lands only in the offset store, never in the general preferences.
		assertFalse(AppSettings.containsPref(AppSettings.KEY_OFFSET));
		assertEquals("zh", AppSettings.getStringPref(AppSettings.KEY_INPUT_LANGUAGE, ""));
		// The string "x" under vibrate_on is dropped, which leaves vibration off.
		assertFalse(AppSettings.isVibrateOn());
	}

	@Test
	public void importRejectsMissingEmptyAndMalformedFilesWithoutWriting() {
		Launcher.start();
		String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/";
		AppSettings.setCloudInputMode(1);
		// A null path, a missing file, an empty file and truncated JSON all return false.
		assertFalse(AppSettings.importSettingsFromJson(null));
		assertFalse(AppSettings.importSettingsFromJson(dir + "none.json"));
		FileUtils.writeFile(dir + "empty.json", "");
		assertFalse(AppSettings.importSettingsFromJson(dir + "empty.json"));
		FileUtils.writeFile(dir + "bad.json", "[{\"int\":{\"cloud_input\":0}");
		assertFalse(AppSettings.importSettingsFromJson(dir + "bad.json"));
		// Cloud mode still reads 1, so none of the failed imports wrote anything.
		assertEquals(1, AppSettings.getCloudInputMode());
	}
}
