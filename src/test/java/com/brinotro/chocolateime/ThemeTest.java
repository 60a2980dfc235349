/*
 * Builds a custom theme on disk and checks how the running input method takes it up. Tests write
 * prefs.ini, JSON background descriptions, images, a font and a sound into
 * THEME_EXTRACTED_RESOURCE_DIR through the extracted, resource and out helpers. They then start
 * the input method or call ThemeLoader.getInstance and read the static Theme fields, the keyboard
 * and candidate views, and the files that loading leaves under THEME_PATH. setUp and clean delete
 * both theme directories around every test, so a theme written by one test never reaches another.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.FileUtils;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.theme.ThemeLoader;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Theme jobs in the running input method, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	/**
	 * The Robolectric application, fetched again in setUp before each test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleaning before the test as well removes theme files left behind by anything run earlier
		// in the same sandbox.
		clean();
	}

	@After
	public void clean() {
		// The name is fully qualified because the imported FileUtils is the settings class with
		// the same simple name.
		com.brinotro.chocolateime.FileUtils.deletePath(CustomThemeEntity.THEME_PATH);
		com.brinotro.chocolateime.FileUtils.deletePath(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR);
	}

	@Test
	public void customThemeLoadsColoursImagesFontsSoundAndAnimatedLayers() throws IOException {
		// VERSION=2 is what selects the custom theme; the config section turns on the font, the
		// theme sound and snow as the animated element type, and the keyboard section sets the key
		// text colour.
		extracted("prefs.ini", "[info]\nVERSION=2\n[config]\nFONT_ENABLE=true\nTHEME_SOUND=1\n"
				+ "ANIMATION_BG_ELEMENT_TYPES=snow\n[keyboard]\nKEY_TEXT_COLOR=#FF112233\n");
		// A colours array with a corner is expected to become a GradientDrawable keyboard
		// background.
		extracted("keyboard_bg.json", "{\"colors\":[\"#FF000000\",\"#FF222222\"],\"corner\":12}");
		// Bundled drawables are copied in as the theme's images, under the file names the loader
		// looks for.
		resource(R.drawable.sym_keyboard_return, "btn_keyboard_key_normal.png");
		resource(R.drawable.candidate_suggest_strip_google, "ninepatch/btn_keyboard_key_lock_for_candidate.9.png");
		// Two segment files for layer 0 become the two frames of the first animated layer.
		resource(R.drawable.sym_keyboard_space, "keyboard_animated_bg_element_layer_0_segment_0.png");
		resource(R.drawable.sym_keyboard_return, "keyboard_animated_bg_element_layer_0_segment_1.png");
		FileUtils.copyStream(app.getAssets().open("fonts/preset_0.ttf"), out("custom_font.ttf"));
		// The sound is stored under the name the entity defines, and after loading it is found as
		// keyboard_sound.wav in THEME_PATH.
		FileUtils.copyStream(app.getAssets().open("sounds/typewriter.wav"), out(CustomThemeEntity.THEME_KEYBOARD_SOUND_FILE_NAME));
		// Sound has to be on, or the current sound path would be empty.
		AppSettings.setSoundOn(true);
		Launcher.start();

		String theme = CustomThemeEntity.THEME_PATH;
		// Loading copies prefs.ini from the extracted folder into THEME_PATH.
		assertTrue(new File(theme + "prefs.ini").isFile());
		assertTrue(Theme.isCustomTheme);
		assertEquals(0xFF112233, Theme.keyTextColor);
		assertTrue(Theme.keyboardBackground instanceof GradientDrawable);
		assertEquals(2, Theme.animatedBackgroundLayers[0].frames.size());
		assertEquals("snow", Theme.animatedBackgroundLayers[0].elementType);
		assertEquals(theme + "keyboard_sound.wav", AppSettings.getCurrentSoundPath());
		// custom_font.ttf is taken up as the Chinese font under a name ending in _zh.
		assertEquals(theme + "custom_font_zh.ttf", Theme.fontPathZh);
		assertNotSame(Typeface.DEFAULT, ((ChocolateIME) app).getTypeface(true));
		// bundled drawables tinted with the theme's colours are kept as files
		assertTrue(new File(theme + "sym_keyboard_normal_key_space.png").isFile());
		// the lock state of candidate keys comes from the theme's own lock image
		assertTrue(new File(CustomThemeEntity.THEME_NINEPATCH_PATH + "btn_keyboard_key_lock_for_candidate.9.png").isFile());
	}

	@Test
	public void aThemeChangeReachesTheKeysTheCandidateBarAndTheDialogs() throws IOException {
		Launcher host = Launcher.start();
		// The control keys sit in a private container of the candidates view; the first key's
		// built-in background is kept for comparison.
		View controlKey = ((ViewGroup) ReflectionHelpers.getField(host.candidatesView, "controllerKeyView")).getChildAt(0);
		Drawable builtInControlKey = controlKey.getBackground();
		// The new prefs set the key text, candidate text, highlighted candidate text, dialog
		// background and dialog message colours.
		extracted("prefs.ini", "[info]\nVERSION=2\n[keyboard]\nKEY_TEXT_COLOR=#FF778899\n[candidate]\nCANDIDATE_TEXT_COLOR=#FF445566\n"
				+ "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR=#FFAA0000\n[dialog]\nDIALOG_BACKGROUND=#FF0000FF\n"
				+ "DIALOG_MESSAGE_COLOR=#FF00FF00\n");
		extracted("candidate_view_background.json", "{\"color\":\"#FF010203\"}");
		// Storing the custom signature opens a dialog, which is dismissed here; restartInput then
		// applies the theme.
		AppSettings.putKeyboardTheme("custom", 1);
		ShadowDialog.getLatestDialog().dismiss();
		host.restartInput();
		// Drawing makes the keyboard view read the key text colour that it keeps in mKeyTextColor.
		host.keyboardView.draw(new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(0xFF778899, (int) ReflectionHelpers.getField(host.keyboardView, "mKeyTextColor"));
		assertEquals(0xFF445566, Theme.textColor);
		assertEquals(0xFFAA0000, Theme.selectedTextColor);
		assertTrue(host.candidatesView.getBackground() instanceof GradientDrawable);
		// The bar's control keys take the new theme's key background (a copy) and text colour.
		assertTrue(controlKey.getBackground() instanceof StateListDrawable);
		assertNotSame(builtInControlKey, controlKey.getBackground());
		// The control key background must be its own copy, neither the built-in one nor the shared
		// Theme.keyBackground.
		assertNotSame(Theme.keyBackground, controlKey.getBackground());
		assertEquals(0xFF778899, ((Paint) ReflectionHelpers.getField(controlKey, "paint")).getColor());
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The last dialog shown must carry the theme's background as a gradient and the theme's
		// message colour.
		assertEquals(0xFF0000FF, ((GradientDrawable) prompt.getWindow().getDecorView().getBackground()).getColors()[0]);
		assertEquals(0xFF00FF00, ((TextView) prompt.findViewById(android.R.id.message)).getCurrentTextColor());

		// Back to the built-in theme: the keys follow it again.
		Object customKey = ReflectionHelpers.getField(host.keyboardView, "mKeyBackground");
		// Rewriting prefs.ini with VERSION=1 makes the next load fall back to the built-in theme.
		FileUtils.writeFile(CustomThemeEntity.THEME_PATH + "prefs.ini", "[info]\nVERSION=1\n");
		AppSettings.putKeyboardTheme("custom", 2);
		host.restartInput();
		host.keyboardView.draw(new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(app.getResources().getColor(R.color.key_text_color_for_silver_background),
				(int) ReflectionHelpers.getField(host.keyboardView, "mKeyTextColor"));
		// The keyboard view must also drop the custom key background it held.
		assertNotSame(customKey, ReflectionHelpers.getField(host.keyboardView, "mKeyBackground"));
	}

	// ---- rules ----

	@Test
	public void versionOneOtherVersionsAndUnreadableFilesSelectTheBuiltInTheme() throws IOException {
		Launcher.start();
		int builtInColour = app.getResources().getColor(R.color.key_text_color_for_silver_background);
		String prefs = CustomThemeEntity.THEME_PATH + "prefs.ini";
		// Each round first loads a valid VERSION=2 file, so the switch back to built-in is seen
		// for every bad value.
		for (String version : new String[] {"1", "3", "x"}) {
			FileUtils.writeFile(prefs, "[info]\nVERSION=2\n[keyboard]\nKEY_TEXT_COLOR=#FF112233\n");
			ThemeLoader.getInstance(app, false);
			assertFalse(Theme.isBuiltInTheme);
			FileUtils.writeFile(prefs, "[info]\nVERSION=" + version + "\n[keyboard]\nKEY_TEXT_COLOR=#FF112233\n");
			ThemeLoader.getInstance(app, false);
			// VERSION 1, 3 or a non-number all give the built-in theme, its key text colour and
			// the built_in_octopus signature.
			assertTrue(version, Theme.isBuiltInTheme);
			assertEquals(builtInColour, Theme.keyTextColor);
			assertEquals("built_in_octopus", AppSettings.getKeyboardThemeSignature());
		}
		// A VERSION=2 file with no keyboard section still counts as a custom theme.
		FileUtils.writeFile(prefs, "[info]\nVERSION=2\n");
		ThemeLoader.getInstance(app, false);
		assertFalse(Theme.isBuiltInTheme);
		new File(prefs).delete();
		// A directory in place of prefs.ini cannot be read as a file, so the loader falls back to
		// built-in.
		new File(prefs).mkdirs();
		ThemeLoader.getInstance(app, false);
		assertTrue(Theme.isBuiltInTheme);
	}

	@Test
	public void iniValuesParseInEveryFormAndBadOnesFallBack() throws IOException {
		// Lines starting with ; or # are skipped, and spaces around = are allowed.
		extracted("prefs.ini", "[info]\n; a comment\nVERSION = 2\n[config]\nIS_LIGHT_COLOR=0\n"
				+ "[keyboard]\nKEY_TEXT_COLOR=-16777216\nKEY_TEXT_COLOR_PRESSED=#123456\n"
				+ "FUNCTION_KEY_TEXT_COLOR=#zz\nKEY_TEXT_COLOR_ON=0x80FF0000\nKEY_ALPHA=abc\n"
				+ "KEY_TEXT_SIZE=18\n# KEY_SUB_TEXT_POSITION=5\n");
		Launcher.start();
		// The decimal -16777216 is the signed int 0xFF000000, opaque black.
		assertEquals(0xFF000000, Theme.keyTextColor);
		// Six hex digits are read as an opaque colour, giving 0xFF123456.
		assertEquals(0xFF123456, Theme.keyTextColorPressed);
		// #zz does not parse, so the function key colour falls back to the key text colour.
		assertEquals(Theme.keyTextColor, Theme.functionKeyTextColor);
		// A 0x prefix with eight digits keeps its own alpha of 0x80.
		assertEquals(0x80FF0000, Theme.keyTextColorOn);
		// KEY_ALPHA=abc does not parse and leaves the default of 100.
		assertEquals(100, Theme.keyAlpha);
		assertEquals(18, Theme.keyTextSize);
		// The commented-out KEY_SUB_TEXT_POSITION is ignored, which leaves 1.
		assertEquals(1, Theme.keySubTextPosition);
		// IS_LIGHT_COLOR=0 reads as false.
		assertFalse(Theme.isLightColor);
	}

	@Test
	public void suggestStripIsScaledFrom480DpiLikeTheOtherNinePatches() throws IOException {
		extracted("prefs.ini", "[info]\nVERSION=2\n");
		Launcher.start();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Decodes only the bounds of the bundled strip, to get its width in pixels without loading
		// it.
		BitmapFactory.decodeStream(app.getResources().openRawResource(R.drawable.candidate_suggest_strip_google), null, bounds);
		// The strip is scaled by densityDpi / 480, so a 300-pixel strip at 240 dpi becomes 150;
		// the delta of 1 absorbs rounding.
		assertEquals(Math.round(bounds.outWidth * ChocolateIME.densityDpi / 480f), Theme.suggestStrip.getIntrinsicWidth(), 1);
	}

	/**
	 * Writes text to the named file in the extracted resource folder.
	 */
	private void extracted(String name, String text) throws IOException {
		FileUtils.writeFile(file(name).getPath(), text);
	}

	/**
	 * Copies a bundled raw resource into the extracted folder under the given name.
	 */
	private void resource(int id, String name) throws IOException {
		FileUtils.copyStream(app.getResources().openRawResource(id), out(name));
	}

	private FileOutputStream out(String name) throws IOException {
		return new FileOutputStream(file(name));
	}

	/**
	 * Resolves a name, which may include a subfolder such as ninepatch/, inside the extracted
	 * folder, and creates its parent directories first.
	 */
	private static File file(String name) {
		File file = new File(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + name);
		file.getParentFile().mkdirs();
		return file;
	}
}
