/*
 * Loads a user theme, described by a prefs.ini file and a folder of images, into the inherited
 * theme fields used by the keyboard, candidate strip, popups and dialogs. applyThemeWithCache
 * makes sure the nine-patch folder and prefs.ini exist, then reads the INI. A VERSION of 2 hands
 * it to loadThemeConfig; any other version or a read failure only records the built-in theme
 * signature. loadThemeConfig reads colors and flags whose defaults cascade from values read
 * earlier, then loads each image through helpers that look first in THEME_PATH, then in the
 * extracted resource folder (copying or saving the result into THEME_PATH), and finally fall back
 * to a bundled resource, usually tinted with a configured color. The static backButtonBgColor must
 * be set before the back button drawables are built, and the static singleton is shared by every
 * getInstance caller.
 */
package com.brinotro.chocolateime.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.ColorUtil;
import com.brinotro.chocolateime.settings.FileUtils;
import com.brinotro.chocolateime.settings.IniFile;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.theme.json.JsonDrawableSpec;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader extends BaseTheme implements ThemeSource {

	/**
	 * Shared instance created lazily by getInstance; newInstance never touches it.
	 */
	protected static ThemeLoader instance = null;
	/**
	 * Fill color for both back button state lists. It is static, so loadThemeConfig must assign it
	 * before getBackButtonDrawable and getBackButtonPressedDrawable read it, and every instance
	 * sees the last value written.
	 */
	private static int backButtonBgColor;
	/**
	 * Each row is one top-container button, and rows with several items hold the alternative icons
	 * of one toggle; the cloud word row, for example, has three states. Each item gives a PNG base
	 * name without extension, a bundled normal resource and, for three-argument items, a bundled
	 * selected resource. Two-argument items have selectedResId 0, so their selected icon is the
	 * normal icon tinted. loadThemeConfig builds topContainerIcons with exactly this shape, so row
	 * and column indices match this table.
	 */
	private static final TopContainerItem[][] topContainerItems = {
			{new TopContainerItem("ic_top_container_keyboard", R.drawable.ic_top_container_keyboard_def,
					R.drawable.ic_top_container_keyboard_selected_custom)},
			{new TopContainerItem("ic_top_container_edit", R.drawable.ic_top_container_edit_def,
					R.drawable.ic_top_container_edit_selected_cutsom)},
			{new TopContainerItem("ic_top_container_emotion", R.drawable.ic_top_container_emotion_def,
					R.drawable.ic_top_container_emotion_selected_custom)},
			{new TopContainerItem("ic_top_container_voice_input", R.drawable.ic_top_container_voice_def,
					R.drawable.ic_top_container_voice_selected_custom)},
			{new TopContainerItem("ic_top_container_raffle", R.drawable.ic_top_container_raffle)},
			{new TopContainerItem("ic_top_container_settings_private_word", R.drawable.ic_top_container_private_word)},
			{new TopContainerItem("ic_top_container_settings_themes", R.drawable.ic_top_container_themes,
					R.drawable.ic_top_container_themes_selected)},
			{new TopContainerItem("ic_top_container_settings_keyboard_music", R.drawable.ic_top_container_keyboard_music)},
			{new TopContainerItem("ic_top_container_settings_key_tone_on", R.drawable.ic_top_container_key_sound_on)},
			{new TopContainerItem("ic_top_container_settings_geek_mode", R.drawable.ic_top_container_geek_mode)},
			{new TopContainerItem("ic_top_container_settings_simplified", R.drawable.ic_top_container_lang_simplified),
					new TopContainerItem("ic_top_container_settings_traditional", R.drawable.ic_top_container_lang_traditional)},
			{new TopContainerItem("ic_top_container_settings_night_off", R.drawable.ic_top_container_night_off),
					new TopContainerItem("ic_top_container_settings_night_on", R.drawable.ic_top_container_night_on)},
			{new TopContainerItem("ic_top_container_settings_cloud_word_switch_on_wifi",
					R.drawable.ic_top_container_cloud_word_switch_on_wifi),
					new TopContainerItem("ic_top_container_settings_cloud_word_switch_on_all",
							R.drawable.ic_top_container_cloud_word_switch_on_all),
					new TopContainerItem("ic_top_container_settings_cloud_word_switch_off",
							R.drawable.ic_top_container_cloud_word_switch_off)},
			{new TopContainerItem("ic_top_container_settings_scene_sensitive_switch_off",
					R.drawable.ic_top_container_scene_sensitive_switch_off),
					new TopContainerItem("ic_top_container_settings_scene_sensitive_switch_on",
							R.drawable.ic_top_container_scene_sensitive_switch_on)},
			{new TopContainerItem("ic_top_container_settings_backup_restore", R.drawable.ic_top_container_backup_restore)},
			{new TopContainerItem("ic_top_container_settings_adjust_keyboard", R.drawable.ic_top_container_adjust_keyboard)},
			{new TopContainerItem("ic_top_container_settings_more_setting", R.drawable.ic_top_container_settings_def)},
			{new TopContainerItem("ic_top_container_tool_sort", R.drawable.ic_top_container_tool_sort_def)}};
	/**
	 * Tabs of the emotion panel's top bar. Every tab has its own bundled selected resource, so
	 * buildStateList tints that resource for the selected state instead of reusing the normal
	 * icon.
	 */
	private static final TopContainerItem[] emotionTopItems = {
			new TopContainerItem("ic_emotion_top_emoji", R.drawable.ic_emotion_top_emoji,
					R.drawable.ic_emotion_top_emoji_selected),
			new TopContainerItem("ic_emotion_top_emotion", R.drawable.ic_emotion_top_emotion,
					R.drawable.ic_emotion_top_emotion_selected),
			new TopContainerItem("ic_emotion_top_gif", R.drawable.ic_emotion_top_gif,
					R.drawable.ic_emotion_top_gif_selected)};

	protected ThemeLoader(Context context) {
		super(context);
	}

	/**
	 * Get or create the instance of ThemeLoader and apply the theme to it.
	 */
	public static BaseTheme getInstance(Context context, boolean playSound) {
		// Created once; later calls reuse the first object and ignore the context passed in, but
		// applyTheme runs on every call so changed theme files and settings are read again.
		if (instance == null) {
			instance = new ThemeLoader(context);
		}
		instance.applyTheme(playSound);
		return instance;
	}

	/**
	 * Create a new instance of ThemeLoader
	 */
	public static ThemeLoader newInstance(Context context) {
		// Returns a separate object that is not stored in the singleton and has no theme applied;
		// the caller must apply one itself.
		return new ThemeLoader(context);
	}

	/**
	 * Apply the settings specified in PREFS.INI file, or use preset theme if
	 * none is found.
	 */
	@Override
	protected void applyTheme(boolean playSound) {
		// The usual path passes createCache false, so fallback images that get tinted are also
		// written into THEME_PATH (see loadPngDrawableWithFallback).
		applyThemeWithCache(playSound, false);
	}

	/**
	 * With createCache true, tinted fallback images stay in memory only and loadBitmapDrawable
	 * keeps images at the 480 dpi art density instead of the device density; with false, tinted
	 * images are saved and everything is scaled for the device.
	 */
	protected void applyThemeWithCache(boolean playSound, boolean createCache) {
		// The base class version runs first, so any field it sets that loadThemeConfig also
		// assigns ends up with the value loaded here.
		super.applyTheme(playSound);
		File ninePatchDir = new File(CustomThemeEntity.THEME_NINEPATCH_PATH);
		// The nine-patch helpers copy into this folder; creating it up front gives those copies a
		// parent directory.
		if ((!ninePatchDir.exists()) || (!ninePatchDir.isDirectory())) {
			ninePatchDir.mkdirs();
		}
		// Seeds the user theme's prefs.ini from the extracted copy only when absent, so an
		// existing user file is never replaced here.
		if (!new File(CustomThemeEntity.THEME_PATH + "prefs.ini").exists()) {
			copyFile(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "prefs.ini",
					CustomThemeEntity.THEME_PATH + "prefs.ini");
		}

		IniFile config = null;
		// A missing or unreadable INI records the built-in theme signature and leaves every theme
		// field as the base class left it.
		try {
			config = new IniFile(CustomThemeEntity.THEME_PATH + "prefs.ini");
		} catch (IOException e) {
			e.printStackTrace();
			useBuiltInTheme();
			return;
		}

		// VERSION defaults to 1 when the key is absent. Version 1 and every value other than 2 end
		// in useBuiltInTheme without reading anything else from the INI; only version 2 is loaded.
		int version = config.getInt("info", "VERSION", 1);
		if (version == 1) {
			useBuiltInTheme();
		}
		else if (version == 2){
			loadThemeConfig(config, playSound, createCache);
		}
		else {
			useBuiltInTheme();
			return;
		}
	}

	/**
	 * Reads the config, keyboard, candidate, emoji_popup, privateword_popup, dialog, topcontainer,
	 * inputtype, cloudword, handwriting, edittext and voice sections. Order matters because many
	 * defaults are values read earlier, for example functionKeyTextColor defaults to keyTextColor,
	 * which itself defaults to a bundled color. The method can return early while building
	 * animated background layers, in which case every field assigned after that point keeps its
	 * previous value.
	 */
	private void loadThemeConfig(IniFile config, boolean playSound, boolean createCache) {
		// On API level 10 or below the candidate pressed text color ignores its INI key and the
		// suggestion pressed background is transparent.
		final boolean isApiLevel10OrBelow = PopupUtils.getApiLevel() <= 10;
		// Marks keyboard, candidate and overall theme as not applied before any new value is
		// assigned.
		LatinIME.keyboardThemeApplied = false;
		LatinIME.candidateThemeApplied = false;
		LatinIME.themeApplied = false;
		// This loader reads no INI key for text offset and key padding; they are always reset to
		// zero.
		keyTextOffset = 0;
		keyPaddingLeft = 0;
		keyPaddingTop = 0;
		keyPaddingRight = 0;
		keyPaddingBottom = 0;
		// Shadow colors, the sub label color and these page, delete, handwriting and symbol icons
		// come only from bundled resources; no INI key overrides them.
		keyTextShadowColor = resources.getColor(R.color.key_text_shadow_color_sougou);
		keyTextPressedShadowColor = resources.getColor(R.color.key_text_pressed_shadow_color_sougou);
		keyTextOnShadowColor = resources.getColor(R.color.key_text_shadow_color_state_on);
		functionKeyTextShadowColor = resources.getColor(R.color.function_key_text_shadow_color_sougou);
		functionKeyTextPressedShadowColor = functionKeyTextShadowColor;
		keySubLabelColor = resources.getColor(R.color.key_text_sub_label_color_sougou);
		pageBackIcon = resources.getDrawable(R.drawable.ic_page_back_sogou);
		pageMoreIcon = resources.getDrawable(R.drawable.ic_page_more_sogou);
		deleteCloseIcon = resources.getDrawable(R.drawable.del_close_icon_google);
		deleteNormalColor = Color.rgb(135, 135, 135);
		deletePressedColor = Color.rgb(137, 137, 137);
		deleteIcon = resources.getDrawable(R.drawable.del_icon);
		// Pressed delete icons are cleared, so any value left from a previous theme is dropped.
		deleteIconPressed = null;
		deleteCloseIconPressed = null;
		handWritingIcon = resources.getDrawable(R.drawable.hand_writing_sogou);
		symbolUnlockedIcon = resources.getDrawable(R.drawable.keyboard_symbol_unlocked_sogou);
		isBuiltInTheme = false;
		isCustomTheme = true;
		hintTextColor = Color.rgb(0x6D, 0x6D, 0x6D);
		// For each language the font file in THEME_PATH is created on first use from the
		// language-specific extracted font, else from the shared custom_font.ttf, else that
		// language's path becomes null. Example: only custom_font.ttf was extracted, so both
		// custom_font_en.ttf and custom_font_zh.ttf are copied from it.
		if (config.getBoolean("config", "FONT_ENABLE", false)) {
			String defFontEn = CustomThemeEntity.THEME_PATH + "custom_font_en.ttf";
			String defFontZh = CustomThemeEntity.THEME_PATH + "custom_font_zh.ttf";
			String fontDefPre = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font.ttf";
			// Checked once and reused for both languages.
			boolean isFontDefExist = new File(fontDefPre).exists();
			if (!new File(defFontEn).exists()) {
				String fontEnPre = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font_en.ttf";
				if (new File(fontEnPre).exists()) {
					copyFile(fontEnPre, defFontEn);
				}else if (isFontDefExist) {
					copyFile(fontDefPre, defFontEn);
				} else {
					defFontEn = null;
				}
			}
			if (!new File(defFontZh).exists()) {
				String fontZhPre = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font_zh.ttf";
				if (new File(fontZhPre).exists()) {
					copyFile(fontZhPre, defFontZh);
				}else if (isFontDefExist) {
					copyFile(fontDefPre, defFontZh);
				} else {
					defFontZh = null;
				}
			}
			fontPathZh = defFontZh;
			fontPathEn = defFontEn;
		} else {
			fontPathEn = null;
			fontPathZh = null;
		}
		// When neither font path is set, PRESET_FONT_INDEX picks a bundled typeface; its default
		// of -1 instead passes the two null paths to setCustomFonts. When either path is set, the
		// preset index is not read and presetFontIndex keeps whatever value it held.
		if (TextUtils.isEmpty(fontPathZh) && TextUtils.isEmpty(fontPathEn)) {
			presetFontIndex = config.getInt("config", "PRESET_FONT_INDEX", -1);
			if (presetFontIndex != -1) {
				((ChocolateIME)ChocolateIME.appContext).setTypeface(((ChocolateIME)ChocolateIME.appContext).getPresetTypeface(presetFontIndex));
			}else {
				((ChocolateIME)ChocolateIME.appContext).setCustomFonts(fontPathZh, fontPathEn);
			}
		} else {
			((ChocolateIME)ChocolateIME.appContext).setCustomFonts(fontPathZh, fontPathEn);
		}
		// THEME_SOUND 1 selects the theme's key sound file, seeded from the extracted folder on
		// first use; any other value leaves themeSoundPath as it was.
		themeSoundType = config.getInt("config", "THEME_SOUND", 0);
		if (themeSoundType == 1) {
			String keySound = CustomThemeEntity.THEME_PATH + CustomThemeEntity.THEME_KEYBOARD_SOUND_FILE_NAME;
			if (!new File(keySound).exists()) {
				copyFile(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + CustomThemeEntity.THEME_KEYBOARD_SOUND_FILE_NAME,keySound);
			}
			themeSoundPath = keySound;
		}
		// The default sound is used when the type is 0, no sound path is known, or a sound should
		// play while keyboard sound is turned off in settings. Example: THEME_SOUND=1, playSound
		// true, sound disabled gives the default sound.
		if (themeSoundType == 0 || TextUtils.isEmpty(themeSoundPath) ||
				(playSound && !AppSettings.isKeyboardSoundEnabled())) {
			useDefaultKeySound();
		}else{
			useThemeKeySound();
		}
		// isLightColor also sets defaultTypeValue, 0 for light and 1 for dark, which later picks
		// the default logo styles.
		isLightColor = config.getBoolean("config", "IS_LIGHT_COLOR", true);
		int defaultTypeValue = isLightColor ? 0 : 1;
		hasThemeType = (config.getInt("config", "THEME_TYPE", 0) >= 1);
		backgroundType = config.getInt("config", "BACKGROUND_TYPE", 1);
		// Candidate, popup and floating double candidate background types each default to
		// BACKGROUND_TYPE, itself defaulting to 1.
		candidateBackgroundType = config.getInt("config", "CANDIDATE_BG_TYPE", backgroundType);
		popupWindowBackgroundType = config.getInt("config", "POPUPWINDOW_BG_TYPE", backgroundType);
		floatDoubleCandidateBackgroundType = config.getInt("config", "FLOAT_DOUBLE_CANDIDATE_BG_TYPE", backgroundType);
		// Default corner radius for dialogs, the handwriting panel and voice control buttons.
		int cornerRadius = config.getInt("config", "CORNER_RADIUS", 6);
		// The dim value is negative: the negated geek night mode black value when that mode is on,
		// otherwise -80.
		nightModeDimValue = GeekActivity.NightModeSettings.isEnabled() ? -AppSettings.getGeekNightModeBlackValue() : -80;
		keyAlpha = config.getInt("keyboard", "KEY_ALPHA", 100);
		keyTextSize = config.getInt("keyboard", "KEY_TEXT_SIZE", 0);
		// keyTextColor and keyTextColorPressed are the roots of most later color defaults. Each
		// OFF color defaults to its base color passed through ColorUtil.withAlpha with 127.
		keyTextColor = config.getColor("keyboard", "KEY_TEXT_COLOR", resources.getColor(R.color.key_text_color_for_silver_background));
		keyTextColorPressed = config.getColor("keyboard", "KEY_TEXT_COLOR_PRESSED", resources.getColor(R.color.key_text_pressed_color_sougou));
		keyTextColorOn = config.getColor("keyboard", "KEY_TEXT_COLOR_ON", resources.getColor(R.color.key_text_color_state_on));
		keyTextColorOff = config.getColor("keyboard", "KEY_TEXT_COLOR_OFF", ColorUtil.withAlpha(keyTextColor, 127));
		// Selected key text has no INI key and always equals the normal key text color.
		keyTextColorSelected = keyTextColor;
		functionKeyTextColor = config.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR", keyTextColor);
		functionKeyTextColorPressed = config.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR_PRESSED", keyTextColorPressed);
		functionKeyTextColorOn = config.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR_ON", resources.getColor(R.color.key_text_color_switch_on_for_silver_background));
		functionKeyTextColorOff = config.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR_OFF", ColorUtil.withAlpha(functionKeyTextColor, 127));
		keySubTextPosition = config.getInt("keyboard", "KEY_SUB_TEXT_POSITION", 1);
		keySubTextColor = config.getColor("keyboard", "KEY_SUB_TEXT_COLOR", keyTextColor);
		functionKeySubTextColor = config.getColor("keyboard", "FUNCTION_KEY_SUB_TEXT_COLOR", functionKeyTextColor);
		functionKeySubTextColorDisabled = config.getColor("keyboard", "FUNCTION_KEY_SUB_TEXT_COLOR_DISABLED", ColorUtil.withAlpha(functionKeySubTextColor, 127));
		keyDigitModeSubTextColor = config.getColor("keyboard", "KEY_DIGIT_MODE_SUB_TEXT_COLOR", resources.getColor(R.color.pinyin_input_digit_mode_key_text_color_google));
		keyEnglishModeTextColor = config.getColor("keyboard", "KEY_ENGLISH_MODE_TEXT_COLOR", keyDigitModeSubTextColor);
		functionKeyDigitModeTextColor = config.getColor("keyboard", "FUNCTION_KEY_DIGIT_MODE_TEXT_COLOR", keyDigitModeSubTextColor);
		functionKeyEnglishModeTextColor = config.getColor("keyboard", "FUNCTION_KEY_ENGLISH_MODE_TEXT_COLOR", keyEnglishModeTextColor);
		// Each background name is looked up as JSON, nine-patch, PNG or JPG, first in THEME_PATH
		// and then in the extracted folder, else the bundled resource is used. The lock
		// backgrounds have no bundled resource and default to the pressed drawable object itself.
		Drawable keyBg = loadDrawableByResId("btn_keyboard_key_normal", createCache, R.drawable.btn_keyboard_qwerty_key_normal_miui, 0);
		Drawable keyPressedBg = loadDrawableByResId("btn_keyboard_key_pressed", createCache, R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0);
		Drawable keyLockBg = loadDrawableByName("btn_keyboard_key_lock", createCache, keyPressedBg, 0);
		Drawable functionKeyBg = loadDrawableByResId("btn_keyboard_function_key_normal", createCache, R.drawable.btn_keyboard_functional_key_miui, 0);
		Drawable functionKeyPressedBg = loadDrawableByResId("btn_keyboard_function_key_pressed", createCache, R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0);
		Drawable functionKeyLockBg = loadDrawableByName("btn_keyboard_function_key_lock", createCache, functionKeyPressedBg, 0);
		// All three fields refer to one StateListDrawable object, so a change made through one
		// field is seen through the others.
		secondaryKeyBackground = mainKeyBackground = keyBackground = PopupUtils.createStateList(context, keyBg, keyPressedBg, keyLockBg);
		// Ordered normal, pressed, lock. Each uses its dedicated _for_candidate nine-patch when
		// present, else the matching key drawable object from above.
		candidateKeyBackgrounds = new Drawable[]{
				loadNinePatch("btn_keyboard_key_normal_for_candidate.9.png", DensityConstants.densityXxHigh, keyBg, createCache),
				loadNinePatch("btn_keyboard_key_pressed_for_candidate.9.png", DensityConstants.densityXxHigh, keyPressedBg, createCache),
				loadNinePatch("btn_keyboard_key_lock_for_candidate.9.png", DensityConstants.densityXxHigh, keyLockBg, createCache)
		};
		mainFunctionKeyBackground = functionKeyBackground = secondaryFunctionKeyBackground = PopupUtils.createStateList(context, functionKeyBg, functionKeyPressedBg, functionKeyLockBg);
		candidateFunctionKeyBackgrounds = new Drawable[]{
				loadNinePatch("btn_keyboard_function_key_normal_for_candidate.9.png", DensityConstants.densityXxHigh, functionKeyBg, createCache),
				loadNinePatch("btn_keyboard_function_key_pressed_for_candidate.9.png", DensityConstants.densityXxHigh, functionKeyPressedBg, createCache),
				loadNinePatch("btn_keyboard_function_key_lock_for_candidate.9.png", DensityConstants.densityXxHigh, functionKeyLockBg, createCache)
		};
		secondaryKeyBackground = mainKeyBackground;
		// The padding Rect is kept across reloads and refilled from the main key background's
		// padding.
		if (keyBackgroundPadding == null) {
			keyBackgroundPadding = new Rect();
		}
		mainKeyBackground.getPadding(keyBackgroundPadding);
		keyboardBackground = loadDrawableByResId("keyboard_bg", createCache, R.drawable.keyboard_background_def, 0);
		// One layer per ANIMATION_BG_ELEMENT_TYPES entry, built only when animation is supported.
		// Layer i uses the image keyboard_animated_bg_element_layer_i in any asset type, or
		// otherwise frames _segment_0, _segment_1 and so on until the first missing index.
		// Example: two entries, layer 0 has an image and layer 1 has segments 0 to 2, giving one
		// static layer and one three-frame layer.
		animationElementTypes = config.getArray("config", "ANIMATION_BG_ELEMENT_TYPES");
		if (PopupUtils.isAnimationSupported() && animationElementTypes != null) {
			final int layers = animationElementTypes.length;
			animatedBackgroundLayers = new AnimatedBackgroundLayer[layers];
			for (int i = 0; i < layers; i++) {
				final String name = String.format("keyboard_animated_bg_element_layer_%d", i);
				if (detectAssetType(name) == AssetType.NO_EXIST) {
					// A layer without its own image is built from numbered segments
					final AnimatedBackgroundLayer layer = new AnimatedBackgroundLayer(animationElementTypes[i]);
					String segmentName = String.format("keyboard_animated_bg_element_layer_%d_segment_%d", i, 0);
					AssetType segmentFormat = detectAssetType(segmentName);
					// Neither the layer image nor segment 0 exists, so loading stops and the
					// built-in theme signature is recorded.
					if (segmentFormat == AssetType.NO_EXIST) {
						useBuiltInTheme();
						return;
					}
					int j = 0;
					do {
						layer.addFrame(loadDrawableByTypeRes(segmentFormat, segmentName, createCache, 0, 0));
						j++;
						segmentName = String.format("keyboard_animated_bg_element_layer_%d_segment_%d", i, j);
						segmentFormat = detectAssetType(segmentName);
					} while (segmentFormat != AssetType.NO_EXIST);
					animatedBackgroundLayers[i] = layer;
				}else {
					animatedBackgroundLayers[i] = new AnimatedBackgroundLayer(loadDrawableByResId(name, createCache, 0, 0),animationElementTypes[i]);
				}
			}
		} else {
			animatedBackgroundLayers = null;
		}
		// A mask color of 0 means no mask.
		backgroundMaskColor = config.getColor("keyboard", "BACKGROUND_MASK_COLOR", 0);
		hasBackgroundMask = backgroundMaskColor != 0;
		backgroundUpdated = true;
		// loadPngDrawableRes tries the theme PNG, then the extracted PNG, then the bundled
		// resource tinted with the configured color. The active space icons have no tint and fall
		// back to a plain copy of their normal icon.
		spaceIcon = loadPngDrawableRes("sym_keyboard_normal_key_space.png", R.drawable.sym_keyboard_space, config.getColor("keyboard", "KEYBOARD_SPACE", keyTextColor), createCache);
		spaceActiveIcon = loadBitmapDrawable("normal_keyboard_space_active.png", spaceIcon, createCache);
		functionSpaceIcon = loadPngDrawableRes("sym_keyboard_space.png", R.drawable.sym_keyboard_space, config.getColor("keyboard", "FUNCTION_KEYBOARD_SPACE", functionKeyTextColor), createCache);
		functionSpaceActiveIcon = loadBitmapDrawable("keyboard_space_active.png", functionSpaceIcon, createCache);
		deleteKeyIcon = loadPngDrawableRes("sym_keyboard_delete.png" , R.drawable.sym_keyboard_delete_sougou, config.getColor("keyboard", "KEYBOARD_DELETE", functionKeyTextColor), createCache);
		returnKeyIcon = loadPngDrawableRes("sym_keyboard_return.png", R.drawable.sym_keyboard_return, config.getColor("keyboard", "KEYBOARD_ENTER", functionKeyTextColor), createCache);
		int shiftColor = config.getColor("keyboard", "KEYBOARD_SHIFT", functionKeyTextColor);
		shiftIcon = loadPngDrawableRes("sym_keyboard_shift.png", R.drawable.sym_keyboard_shift_sougou, shiftColor, createCache);
		// Shift locked defaults to the shift color and shift locked on to keyTextColorOn; both
		// disabled icons are always tinted functionKeyTextColorOff with no INI key.
		shiftLockedIcon = loadPngDrawableRes("key_board_shift_locked.png", R.drawable.sym_keyboard_shift_locked_google, config.getColor("keyboard", "KEYBOARD_SHIFT_LOCKED", shiftColor), createCache);
		shiftLockedOnIcon = loadPngDrawableRes("keyboard_shift_locked_on.png", R.drawable.sym_keyboard_shift_locked_google, config.getColor("keyboard", "KEYBOARD_SHIFT_LOCKED_ON", keyTextColorOn), createCache);
		shiftLockedDisabledIcon = loadPngDrawableRes("sym_keyboard_shift_locked_disabled.png", R.drawable.sym_keyboard_shift_locked_disabled, functionKeyTextColorOff, createCache);
		shiftDisabledIcon = loadPngDrawableRes("keyboard_shift_disabled.png", R.drawable.sym_keyboard_shift_disabled, functionKeyTextColorOff, createCache);
		// The search and search function fields share one drawable object.
		searchIcon = searchFunctionIcon = loadPngDrawableRes("sym_keyboard_search.png", R.drawable.sym_keyboard_search_sogou, config.getColor("keyboard", "KEYBOARD_SEARCH", functionKeyTextColor), createCache);
		smartIcon = loadPngDrawableRes("sym_keyboard_smart.png", R.drawable.sym_keyboard_smart_google, config.getColor("keyboard", "KEYBOARD_SMART", functionKeyTextColor), createCache);
		smartActiveIcon = loadPngDrawableRes("sym_keyboard_smart_active.png", R.drawable.sym_keyboard_smart_google, config.getColor("keyboard", "KEYBOARD_SMART_ACTIVE", functionKeyTextColor), createCache);
		cancelIcon = loadPngDrawableRes("keyboard_cancel.png", R.drawable.ic_keyboard_cancel_miui, config.getColor("keyboard", "KEYBOARD_CANCEL", keyTextColor), createCache);
		goBackIcon = loadPngDrawableRes("keyboard_goback_icon.png", R.drawable.ic_close_candidate_default, config.getColor("keyboard", "KEYBOARD_GO_BACK", keyTextColorOn), createCache);
		// Style 1, the default, later makes the suggestion strip background transparent.
		topContainerStyle = config.getInt("topcontainer", "TOP_CONTAINER_STYLE", 1);
		candidateFeedbackBackground = resources.getDrawable(R.drawable.candidate_feedback_background);
		candidateTextColor = config.getColor("candidate", "CANDIDATE_TEXT_COLOR", keyTextColor);
		horizonCandidateTextColor = config.getColor("candidate", "HORIZON_CANDIDATE_TEXT_COLOR", candidateTextColor);
		// The highlight default is ColorUtil.contrastColor of the horizontal text color, with the
		// flag set for dark themes.
		horizonCandidateHighlightTextColor = config.getColor("candidate", "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR", ColorUtil.contrastColor(horizonCandidateTextColor, !isLightColor));
		candidateTextPressedColor = isApiLevel10OrBelow ? horizonCandidateHighlightTextColor : config.getColor("candidate", "CANDIDATE_TEXT_PRESSED_COLOR", horizonCandidateHighlightTextColor);
		pagingCandidateTextColor = config.getColor("candidate", "PAGING_CANDIDATE_TEXT_COLOR", horizonCandidateTextColor);
		pagingCandidateSelectedTextColor = config.getColor("candidate", "PAGING_CANDIDATE_SELECTED_TEXT_COLOR", horizonCandidateHighlightTextColor);
		vertCandidateTextColor = config.getColor("candidate", "VERT_CANDIDATE_TEXT_COLOR", functionKeyTextColor);
		vertCandidateTextPressedColor = config.getColor("candidate", "VERT_CANDIDATE_TEXT_PRESSED_COLOR", functionKeyTextColorPressed);
		horzCandidateDivider = loadPngDrawableRes("horz_candidate_divider.png", R.drawable.keyboard_suggest_strip_divider, 0, createCache);
		vertCandidateDivider = loadPngDrawableRes("candidate_divider_vertical.png", R.drawable.keyboard_suggest_strip_divider_vert, 0, createCache);
		suggestStripDividerHorz = loadNinePatchDrawable("keyboard_suggest_strip_divider_horz.9.png", R.drawable.keyboard_suggest_strip_divider_horz, 0, createCache);
		// The in-page candidate background falls back to this same drawable object.
		Drawable suggestBg = loadDrawableByResId("candidate_view_background", createCache, R.drawable.candidate_view_background, 0);
		candidateViewBackground = suggestBg;
		candidateViewBackgroundInPage = loadDrawableByName("candidate_view_background_for_shown_in_page", createCache, suggestBg, 0);
		vertCandidateBackground = loadDrawableByResId("vert_candidate_bg", createCache, R.drawable.btn_keyboard_qwerty_key_normal_miui, 0);
		pagingCandidateHighlightTextColor = config.getColor("candidate", "PAGING_CANDIDATE_HIGHLIGHT_TEXT_COLOR", horizonCandidateHighlightTextColor);
		// SUGGESTION_LOGO_STYLE 1 picks the background_logo_google resource, any other value
		// background_logo; the default follows the theme, so dark themes default to 1.
		suggestionLogo = loadPngDrawableRes("suggestion_logo.png",config.getInt("candidate", "SUGGESTION_LOGO_STYLE", defaultTypeValue) == 1 ? R.drawable.background_logo_google : R.drawable.background_logo, config.getColor("candidate", "CANDIDATE_BG_LOGO_COLOR", 0), createCache);
		// The word type indicator defaults to a contrast of the candidate text color, used to tint
		// every indicator icon below.
		int wordTypeIndicatorColor = config.getColor("candidate", "CANDIDATE_WORD_TYPE_INDICATOR_COLOR", ColorUtil.contrastColor(candidateTextColor, isLightColor));
		// Three slots with only index 1 filled; indices 0 and 2 are null.
		candidateTypeIcons = new Drawable[]{
				null,
				loadPngDrawableRes("candidate_yzyj.png", R.drawable.ic_yzyj_logo, wordTypeIndicatorColor, createCache),
				null
		};
		contactNameIcon = loadPngDrawableRes("contact_name_iden.png", R.drawable.contact_name_iden, wordTypeIndicatorColor, createCache);
		contactInfoIcon = loadPngDrawableRes("contact_info.png", R.drawable.contact_info_iden, wordTypeIndicatorColor, createCache);
		currencyIcon = loadPngDrawableRes("currency_iden.png", R.drawable.currency_iden, wordTypeIndicatorColor, createCache);
		englishSymbolIcon = loadPngDrawableRes("english_symbol_iden.png", R.drawable.english_symbol_iden, wordTypeIndicatorColor, createCache);
		customWordIcon = loadPngDrawableRes("custom_word_iden.png", R.drawable.custom_word_iden, wordTypeIndicatorColor, createCache);
		sceneLocationIcon = loadPngDrawableRes("scene_location_iden.png", R.drawable.scene_location_iden, wordTypeIndicatorColor, createCache);
		sceneLocationPendingIcon = loadPngDrawableRes("scene_location_iden_pending.png", R.drawable.scene_location_iden_pending, wordTypeIndicatorColor, createCache);
		candidateRightRegionBgColor = config.getColor("candidate", "CANDIDATE_RIGHT_REGION_BG", resources.getColor(R.color.candidate_right_region));
		candidateRightRegionTextColor = config.getColor("candidate", "CANDIDATE_RIGHT_REGION_TEXT", keyTextColor);
		showSuggestionRightDivider = config.getBoolean("candidate", "SHOW_DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT", true);
		suggestionRightDividerColor = config.getColor("candidate", "DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT", candidateTextColor);
		// Pressed and disabled right button colors both default to the region text color passed
		// through ColorUtil.withAlpha with 127.
		int rightButtonColor = config.getColor("candidate", "CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR", candidateRightRegionTextColor);
		int rightButtonPressedColor = config.getColor("candidate", "CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR", ColorUtil.withAlpha(candidateRightRegionTextColor, 127));
		int rightButtonDisabledColor = config.getColor("candidate", "CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR", ColorUtil.withAlpha(candidateRightRegionTextColor, 127));
		BitmapDrawable prevPageIcon = loadPngDrawableRes("ic_prev_page_active.png", R.drawable.ic_prev_page_active, rightButtonColor, createCache);
		BitmapDrawable nextPageIcon = loadPngDrawableRes("ic_next_page_active.png", R.drawable.ic_next_page_active, rightButtonColor, createCache);
		BitmapDrawable showInPageIcon = loadPngDrawableRes("ic_suggest_show_in_page.png", R.drawable.ic_suggest_show_in_page, rightButtonColor, createCache);
		BitmapDrawable hideInPageIcon = loadPngDrawableRes("ic_suggest_hide_in_page.png", R.drawable.ic_suggest_hide_in_page, rightButtonColor, createCache);
		// Each array is ordered normal, pressed, disabled. Missing pressed or disabled images are
		// the normal image tinted with rightButtonPressedColor or rightButtonDisabledColor.
		prevPageIcons = new Drawable[]{
				prevPageIcon,
				loadPngDrawableWithFallback("ic_prev_page_pressed.png", prevPageIcon, rightButtonPressedColor, createCache),
				loadPngDrawableWithFallback("ic_prev_page_disable.png", prevPageIcon, rightButtonDisabledColor, createCache)
		};
		nextPageIcons = new Drawable[]{
				nextPageIcon,
				loadPngDrawableWithFallback("ic_next_page_pressed.png", nextPageIcon, rightButtonPressedColor, createCache),
				loadPngDrawableWithFallback("ic_next_page_disable.png", nextPageIcon, rightButtonDisabledColor, createCache)
		};
		showInPageIcons = new Drawable[]{
				showInPageIcon,
				loadPngDrawableWithFallback("ic_suggest_show_in_page_pressed.png", showInPageIcon, rightButtonPressedColor, createCache),
				loadPngDrawableWithFallback("ic_suggest_show_in_page_disable.png", showInPageIcon, rightButtonDisabledColor, createCache)
		};
		hideInPageIcons = new Drawable[]{
				hideInPageIcon,
				loadPngDrawableWithFallback("ic_suggest_hide_in_page_pressed.png", hideInPageIcon, rightButtonPressedColor, createCache),
				loadPngDrawableWithFallback("ic_suggest_hide_in_page_disable.png", hideInPageIcon, rightButtonDisabledColor, createCache)
		};
		// The pressed icon fills both the second and third states of this state list.
		showInPageButton = PopupUtils.createStateList(context, showInPageIcons[0], showInPageIcons[1], showInPageIcons[1]);
		candidateDeleteIcon = loadPngDrawableRes("candidate_delete_icon.png", R.drawable.emoji_delete_custom, config.getColor("candidate", "CANDIDATE_DELETE_ICON", rightButtonColor), createCache);
		candidateDeletePressedIcon = loadPngDrawableRes("candidate_delete_pressed_icon.png", R.drawable.emoji_delete_custom, config.getColor("candidate", "CANDIDATE_DELETE_ICON_PRESSED", rightButtonPressedColor), createCache);
		// Bottom region defaults are packed ARGB ints. The divider defaults to the pressed color
		// and the back button to the region background.
		candidateBottomRegionBgColor = config.getColor("candidate", "CANDIDATE_BOTTOM_REGION_BG", -986894);
		candidateBottomRegionTextColor = config.getColor("candidate", "CANDIDATE_BOTTOM_REGION_TEXT_COLOR", candidateTextColor);
		candidateBottomRegionTextPressedColor = config.getColor("candidate", "CANDIDATE_BOTTOM_REGION_TEXT_PRESSED_COLOR", -1);
		candidateBottomRegionPressedColor = config.getColor("candidate", "CANDIDATE_BOTTOM_REGION_PRESSED", -1442840576);
		candidateBottomRegionDividerColor = config.getColor("candidate", "CANDIDATE_BOTTOM_REGION_DIVIDER_NEW", candidateBottomRegionPressedColor);
		// Emoji and private word delete icons fall back to the candidate delete icon tinted with
		// their own colors.
		emojiDeleteIcon = loadPngDrawableWithFallback("emoji_delete_icon.png", candidateDeleteIcon, config.getColor("emoji_popup", "EMOJI_DELETE_ICON", candidateBottomRegionTextColor), createCache);
		BitmapDrawable privateWordDeleteIcon = loadPngDrawableWithFallback("private_word_delete.png", candidateDeleteIcon, config.getColor("privateword_popup", "PRIVATE_WORD_DELETE", candidateBottomRegionTextColor), createCache);
		BitmapDrawable privateWordDeletePressedIcon = loadPngDrawableWithFallback("private_word_delete_pressed.png", candidateDeleteIcon, config.getColor("privateword_popup", "PRIVATE_WORD_DELETE_PRESSED", candidateBottomRegionTextPressedColor), createCache);
		// Only normal and pressed states are given; the third drawable is null.
		privateWordDeleteButton = PopupUtils.createStateList(context, privateWordDeleteIcon, privateWordDeletePressedIcon, null);
		// Must run before the two calls below, which read this static field.
		backButtonBgColor = config.getColor("candidate", "CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG", candidateBottomRegionBgColor);
		backButtonBackground = getBackButtonDrawable();
		backButtonPressedBackground = getBackButtonPressedDrawable();
		// Both fields hold the same ColorDrawable object.
		bottomRegionBackground = bottomRegionButtonBackground = new ColorDrawable(candidateBottomRegionBgColor);
		closeCandidateIcon = loadPngDrawableRes("ic_close_candidate_default.png", R.drawable.ic_close_candidate_default, config.getColor("candidate", "CANDIDATE_CLOSE_ICON", keyTextColorOn), createCache);
		suggestionBackground = loadDrawableByResId("suggestion_background", createCache, R.drawable.suggestion_bg, 0);
		candidateSuggestionBackground = suggestionBackground;
		// The default style 1 gives a transparent strip; other styles reuse the suggestion
		// background object.
		if (topContainerStyle == 1) {
			suggestionStripBackground = new ColorDrawable(0);
		}else{
			suggestionStripBackground = candidateSuggestionBackground;
		}
		suggestionDivider = new ColorDrawable(config.getColor("candidate", "CANDIDATE_SUGGESTION_DIVIDER", keyTextColor));
		vertCandidatePressedBackground = new ColorDrawable(config.getColor("candidate", "VERT_CANDIDATE_PRESSED_BG_COLOR", candidateBottomRegionBgColor));
		// Transparent on API level 10 or below, otherwise the configured pressed color.
		suggestionPressedBackground = new ColorDrawable(isApiLevel10OrBelow ? 0 : config.getColor("candidate", "CANDIDATE_SUGGESTION_PRESSED_COLOR", -1710619));
		// Normal and pressed strips are one drawable object.
		suggestStrip = suggestStripPressed = loadNinePatchFromRes("candidate_suggest_strip.9.png", DensityConstants.densityXxHigh, R.drawable.candidate_suggest_strip_google, 0, createCache);
		defaultSuggestionBackground = resources.getDrawable(R.drawable.default_def_suggestion_background_google);
		closeAutoSuggestionIcon = loadPngDrawableRes("close_auto_suggestion.png", R.drawable.img_aso_atuo_pun_google_theme, config.getColor("candidate", "CANDIDATE_ICON_CLOSE_AUTO_SUGGESTION_COLOR", horizonCandidateTextColor), createCache);
		int fadingEdgeColor = config.getColor("candidate", "CANDIDATE_FADING_EGDE_COLOR", 0);
		// Both fading edges are one ColorDrawable, transparent by default.
		fadingEdgeLeft = fadingEdgeRight = new ColorDrawable(fadingEdgeColor);
		emojiBottomButtonBackground = new ColorDrawable(config.getColor("emoji_popup", "EMOJI_BOTTOM_BUTTON_BG", candidateBottomRegionBgColor));
		// Emoji class icon colors default to the paging candidate normal and selected text colors.
		int emojiClassNormalColor = config.getColor("emoji_popup", "EMOJI_CLASS_ICON_NORMAL", pagingCandidateTextColor);
		int emojiClassSelectedColor = config.getColor("emoji_popup", "EMOJI_CLASS_ICON_SELECTED", pagingCandidateSelectedTextColor);
		emojiSwitchIcon = loadPngDrawableRes("emoji_switch.png", R.drawable.switch_emoji_sogou, emojiClassSelectedColor, createCache);
		emojiSwitchWordIcon = loadPngDrawableRes("emoji_switch_word.png", R.drawable.emoji_word_text_sogou, emojiClassSelectedColor, createCache);
		// Each inner pair is ordered selected first, then normal, unlike the normal-first arrays
		// elsewhere in this method.
		emojiClassIcons = new Drawable[][]{
				new Drawable[]{
						loadPngDrawableRes("emoji_last_selected.png", R.drawable.emoji_last_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_last.png", R.drawable.emoji_last, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_feeling_selected.png", R.drawable.emoji_feeling_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_feeling.png", R.drawable.emoji_feeling, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_animal_selected.png", R.drawable.emoji_animal_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_animal.png", R.drawable.emoji_animal, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_hamburger_selected.png", R.drawable.emoji_hamburger_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_hamburger.png", R.drawable.emoji_hamburger, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_football_selected.png", R.drawable.emoji_football_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_football.png", R.drawable.emoji_football, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_traffic_selected.png", R.drawable.emoji_traffic_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_traffic.png", R.drawable.emoji_traffic, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_bulb_selected.png", R.drawable.emoji_bulb_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_bulb.png", R.drawable.emoji_bulb, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_character_selected.png", R.drawable.emoji_character_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_character.png", R.drawable.emoji_character, emojiClassNormalColor, createCache)
				},
				new Drawable[]{
						loadPngDrawableRes("emoji_flag_selected.png", R.drawable.emoji_flag_selected, emojiClassSelectedColor, createCache),
						loadPngDrawableRes("emoji_flag.png", R.drawable.emoji_flag, emojiClassNormalColor, createCache)
				}
		};
		gifAddIcon = loadPngDrawableRes("gif_add.png", R.drawable.gif_add, emojiClassNormalColor, createCache);
		// Arguments are the normal, pressed, selected and disabled colors; pressed and selected
		// default to the bottom region pressed text color.
		privateWordToolbarTextColors = PopupUtils.createColorStateList(config.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_NORMAL", candidateBottomRegionTextColor), config.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_PRESSED", candidateBottomRegionTextPressedColor), config.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_SELECTED", candidateBottomRegionTextPressedColor), config.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_DISABLE", ColorUtil.withAlpha(candidateBottomRegionTextColor, 127)));
		popupYzyjLeftRightStyle = resources.getDrawable(R.drawable.popup_yzyj_left_right_style);
		popupPinyinLeftRightStyle = resources.getDrawable(R.drawable.popup_pinyin_left_right_style);
		popupYzyjStyle = resources.getDrawable(R.drawable.popup_yzyj_style);
		popupPinyinStyle = resources.getDrawable(R.drawable.popup_pinyin_style);
		longPressPopupBgUp = loadNinePatchDrawable("long_press_show_pop_bg_up.9.png", R.drawable.long_press_show_pop_bg_up, 0, createCache);
		// The down popup is tinted with the average color of the up nine-patch, so the two halves
		// match unless a theme PNG is given.
		longPressPopupBgDown = loadPngDrawableRes("long_press_show_pop_bg_down.png", R.drawable.long_press_show_pop_bg_down, ColorUtil.averageColor(longPressPopupBgUp), createCache);
		BitmapDrawable longPressBg = loadPngDrawableRes("long_press_selected_text_bg.png", R.drawable.long_press_selected_text_bg, config.getColor("keyboard", "LONG_PRESS_POPUP_SELECTED_BG", 0), createCache);
		// The selected text background uses a theme nine-patch when present, else the tinted PNG
		// loaded just before.
		longPressSelectedTextBg = loadNinePatch("long_press_selected_text_bg.9.png", DensityConstants.densityXxHigh, longPressBg, createCache);
		longPressTextColor = config.getColor("keyboard", "LONG_PRESS_POPUP_TEXT_NORMAL", resources.getColor(R.color.long_press_default_text_color));
		longPressSelectedTextColor = config.getColor("keyboard", "LONG_PRESS_POPUP_TEXT_SELECTED", resources.getColor(R.color.white));
		keyPreviewLayout = R.layout.keyboard_key_preview;
		keyPreviewBackground = loadPngDrawableRes("key_preview_bg.png", R.drawable.keyboard_key_feedback_background, ColorUtil.averageColor(longPressPopupBgUp), createCache);
		keyPreviewTextColor = config.getColor("keyboard", "KEY_PREVIEW_TEXT_COLOR", longPressTextColor);
		// Dialog corners default to CORNER_RADIUS and all four use the same value.
		int dialogBgRadius = config.getInt("dialog", "DIALOG_CORNER_RADIUS", cornerRadius);
		dialogBackground = createRoundedRect(config.getColor("dialog", "DIALOG_BACKGROUND", candidateBottomRegionBgColor), dialogBgRadius, dialogBgRadius, dialogBgRadius, dialogBgRadius);
		dialogDividerColor = config.getColor("dialog", "DIALOG_DIVIDER_COLOR", -2002081110);
		dialogMessageColor = config.getColor("dialog", "DIALOG_MESSAGE_COLOR", keyTextColor);
		int dialogTextColor = config.getColor("dialog", "DIALOG_TEXT_COLOR", dialogMessageColor);
		int dialogLogoColor = config.getColor("dialog", "DIALOG_LOGO", dialogMessageColor);
		// DIALOG_LOGO_STYLE 0 picks ic_dialog_logo, anything else ic_dialog_logo_google; light
		// themes default to 0.
		int dialogLogoResId = config.getInt("dialog", "DIALOG_LOGO_STYLE", defaultTypeValue) == 0 ? R.drawable.ic_dialog_logo : R.drawable.ic_dialog_logo_google;
		// The disabled color halves the alpha with integer division, for example alpha 255 becomes
		// 127.
		dialogTextColors = PopupUtils.createColorStateList(dialogTextColor, dialogTextColor, dialogTextColor, ColorUtil.withAlpha(dialogTextColor, Color.alpha(dialogTextColor) / 2));
		dialogGradientColors = new int[]{-4802890, 0, -5592406};
		dialogLogo = loadPngDrawableRes("dialog_logo.png", dialogLogoResId, dialogLogoColor, createCache);
		// DIALOG_CHECKBOX_STYLE defaults to 1 for light themes and 0 for dark; 1 picks
		// btn_check_def.
		dialogCheckboxResId = config.getInt("dialog", "DIALOG_CHECKBOX_STYLE", isLightColor ? 1 : 0) == 1 ? R.drawable.btn_check_def : R.drawable.btn_check_google;
		dialogTabTextNormalColor = config.getColor("dialog", "DIALOG_TAB_TEXT_NORMAL", dialogTextColors.getDefaultColor());
		dialogTabTextSelectedColor = config.getColor("dialog", "DIALOG_TAB_TEXT_SELECTED", functionKeyTextColorOn);
		topContainerBackground = new ColorDrawable(config.getColor("topcontainer", "CANDIDATE_TOP_CONTAINER_BG", -986894));
		int topButtonNormalColor = config.getColor("topcontainer", "TOP_CONTAINER_BUTTON_NORMAL_COLOR", keyTextColor);
		int topButtonSelectedColor = config.getColor("topcontainer", "TOP_CONTAINER_BUTTON_SELECTED_COLOR", horizonCandidateHighlightTextColor);
		int globalSettingsIconResId = config.getInt("topcontainer", "TOP_CONTAINER_LOGO_STYLE", defaultTypeValue) == 0 ? R.drawable.ic_global_settings : R.drawable.ic_global_settings_google;
		// The settings icon has a tinted normal drawable, no second state and a tinted selected
		// drawable.
		globalSettingsIcon = PopupUtils.createStateList(context, loadPngDrawableRes("ic_global_settings.png", globalSettingsIconResId, topButtonNormalColor, createCache), null, loadPngDrawableRes("ic_global_settings_selected.png", globalSettingsIconResId, topButtonSelectedColor, createCache));
		// Normal and pressed backgrounds fall back to the same bundled resource, so without theme
		// files both states look alike; the pressed drawable also fills the third state.
		Drawable bg = loadNinePatchDrawable("ic_top_container_item_bg.9.png", R.drawable.ic_topcontainer_item_bg_def, 0, createCache);
		Drawable pressedBg = loadNinePatchDrawable("ic_top_container_item_bg_selected.9.png", R.drawable.ic_topcontainer_item_bg_def, 0, createCache);
		topContainerItemBackground = PopupUtils.createStateListWithPadding(ChocolateIME.appContext, bg, pressedBg, pressedBg, null);
		bg = loadNinePatchDrawable("ic_top_container_item_bg_small_padding.9.png", R.drawable.ic_topcontainer_item_bg_def_small_padding, 0, createCache);
		pressedBg = loadNinePatchDrawable("ic_top_container_item_bg_small_padding_selected.9.png", R.drawable.ic_topcontainer_item_bg_def_small_padding, 0, createCache);
		topContainerItemSmallPaddingBackground = PopupUtils.createStateListWithPadding(ChocolateIME.appContext, bg, pressedBg, pressedBg, null);
		// Secondary menu icon colors default to the top button colors and tint every icon built
		// below.
		int secondMenuNormalColor = config.getColor("topcontainer", "SECOND_MENU_ICON_NORMAL_COLOR", topButtonNormalColor);
		int secondMenuSelectedColor = config.getColor("topcontainer", "SECOND_MENU_ICON_SELECTED_COLOR", topButtonSelectedColor);
		// Mirrors the jagged shape of topContainerItems.
		topContainerIcons = new StateListDrawable[topContainerItems.length][];
		for (int i = 0; i < topContainerItems.length; i++) {
			topContainerIcons[i] = new StateListDrawable[topContainerItems[i].length];
			for (int j = 0; j < topContainerItems[i].length; j++) {
				topContainerIcons[i][j] = topContainerItems[i][j].buildStateList(secondMenuNormalColor, secondMenuSelectedColor, createCache);
			}
		}
		emotionTopIcons = new StateListDrawable[emotionTopItems.length];
		for (int i = 0; i < emotionTopItems.length; i++) {
			emotionTopIcons[i] = emotionTopItems[i].buildStateList(secondMenuNormalColor, secondMenuSelectedColor, createCache);
		}
		// Custom popups fall back to the keyboard background object; each popup below can instead
		// use a fresh copy of it, chosen by its own POPUP_*_USE_KEYBOARD_BG flag.
		customPopupWindowBackground = loadNinePatch("custom_popup_window_background.9.png", DensityConstants.densityXxHigh, getKeyboardBackground(), createCache);
		inputTypePopupBackground = loadNinePatch("input_type_common_setting_popup_window_background.9.png", DensityConstants.densityXxHigh, config.getBoolean("config", "POPUP_INPUT_TYPE_USE_KEYBOARD_BG", false)?getKeyboardBackground().getConstantState().newDrawable():customPopupWindowBackground, createCache);
		commonSettingPopupBackground = loadNinePatch("common_setting_popup_window_background.9.png", DensityConstants.densityXxHigh, config.getBoolean("config", "POPUP_SETTING_USE_KEYBOARD_BG", false)?getKeyboardBackground().getConstantState().newDrawable():customPopupWindowBackground, createCache);
		editTextPopupBackground = loadNinePatch("edittext_popup_window_background.9.png", DensityConstants.densityXxHigh, config.getBoolean("config", "POPUP_EDIT_USE_KEYBOARD_BG", false)?getKeyboardBackground().getConstantState().newDrawable():customPopupWindowBackground, createCache);
		emojiPopupBackground = loadNinePatch("emoji_popup_window_background.9.png", DensityConstants.densityXxHigh, config.getBoolean("config", "POPUP_EMOTION_USE_KEYBOARD_BG", false)?getKeyboardBackground().getConstantState().newDrawable():customPopupWindowBackground, createCache);
		voiceInputPopupBackground = loadNinePatch("voice_input_popup_window_background.9.png", DensityConstants.densityXxHigh, config.getBoolean("config", "POPUP_VOICE_USE_KEYBOARD_BG", false)?getKeyboardBackground().getConstantState().newDrawable():customPopupWindowBackground, createCache);
		// Each popup gets its own newDrawable copy of the keyboard background, so none shares a
		// Drawable instance with the keyboard itself.
		inputTypePopupKeyboardBackground = com.brinotro.chocolateime.view.BackgroundWrapper.wrap(getKeyboardBackground().getConstantState().newDrawable());
		commonSettingPopupKeyboardBackground = com.brinotro.chocolateime.view.BackgroundWrapper.wrap(getKeyboardBackground().getConstantState().newDrawable());
		editTextPopupKeyboardBackground = com.brinotro.chocolateime.view.BackgroundWrapper.wrap(getKeyboardBackground().getConstantState().newDrawable());
		emojiPopupKeyboardBackground = com.brinotro.chocolateime.view.BackgroundWrapper.wrap(getKeyboardBackground().getConstantState().newDrawable());
		voicePopupKeyboardBackground = com.brinotro.chocolateime.view.BackgroundWrapper.wrap(getKeyboardBackground().getConstantState().newDrawable());
		bg = loadNinePatchDrawable("ic_settings_item_bg.9.png", R.drawable.ic_settings_item_bg_custom, 0,createCache);
		// The pressed settings item background falls back to the normal one, and it also fills the
		// third state.
		pressedBg = loadNinePatch("ic_settings_item_bg_selected.9.png", DensityConstants.densityXxHigh, bg,createCache);
		settingsItemBackground = PopupUtils.createStateList(context, bg, pressedBg, pressedBg);
		commonSettingColor = config.getColor("keyboard", "COMMON_SETTING_COLOR", keyTextColor);
		// Every settings icon below is tinted with the common setting color.
		int settingsIconColor = commonSettingColor;
		settingsThemesIcons = new Drawable[]{loadPngDrawableRes("ic_settings_themes.png", R.drawable.ic_settings_themes,settingsIconColor, createCache)};
		settingsPrivateWordIcon = loadPngDrawableRes("ic_settings_private_word.png", R.drawable.ic_settings_private_word,settingsIconColor, createCache);
		settingsAdjustKeyboardIcon = loadPngDrawableRes("ic_settings_adjust_keyboard.png", R.drawable.ic_settings_adjust_keyboard,settingsIconColor, createCache);
		settingsMoreSettingIcon = loadPngDrawableRes("ic_settings_more_setting.png", R.drawable.ic_settings_more_setting,settingsIconColor, createCache);
		settingsPanelBackground = getKeyboardBackground();
		settingsLangIcons = new Drawable[]{
				loadPngDrawableRes("ic_settings_lang_simplified.png", R.drawable.ic_settings_lang_simplified,settingsIconColor, createCache),
				loadPngDrawableRes("ic_settings_lang_traditional.png", R.drawable.ic_settings_lang_traditional,settingsIconColor, createCache)
		};
		settingsKeySoundIcons = new Drawable[]{
				loadPngDrawableRes("ic_settings_key_sound_off.png", R.drawable.ic_settings_key_sound_off,settingsIconColor, createCache),
				loadPngDrawableRes("ic_settings_key_sound_on.png", R.drawable.ic_settings_key_sound_on,settingsIconColor, createCache)
		};
		// Key tone and key sound share one array object.
		settingsKeyToneIcons = settingsKeySoundIcons;
		settingsKeyVibrateIcons = new Drawable[]{
				loadPngDrawableRes("ic_settings_key_vibrate_off.png", R.drawable.ic_settings_key_vibrate_off,settingsIconColor, createCache),
				loadPngDrawableRes("ic_settings_key_vibrate_on.png", R.drawable.ic_settings_key_vibrate_on,settingsIconColor, createCache)
		};
		settingsNightIcons = new Drawable[]{
				loadPngDrawableRes("ic_settings_night_off.png", R.drawable.ic_settings_night_off,settingsIconColor, createCache),
				loadPngDrawableRes("ic_settings_night_on.png", R.drawable.ic_settings_night_on,settingsIconColor, createCache)
		};
		settingsPointsSystemIcons = new Drawable[]{loadPngDrawableRes("ic_settings_points_system.png", R.drawable.ic_settings_points_system,settingsIconColor, createCache)};
		int inputTypeItemNormalColor = config.getColor("inputtype", "INPUT_TYPE_ITEM_COLOR_NORMAL",keyTextColor);
		int inputTypeItemSelectedColor = config.getColor("inputtype", "INPUT_TYPE_ITEM_COLOR_SELECTED",horizonCandidateHighlightTextColor);
		// Each input type icon tints the normal file with the normal color; pressed and selected
		// both load the selected file with the selected color, as two separate objects.
		popupChn9KeyIcon = PopupUtils.createStateList(context,loadPngDrawableRes("ic_popup_chn_9_key_normal.png", R.drawable.ic_popup_chn_9_key_custom,inputTypeItemNormalColor, createCache),loadPngDrawableRes("ic_popup_chn_9_key_selected.png", R.drawable.ic_popup_chn_9_key_custom,inputTypeItemSelectedColor, createCache),loadPngDrawableRes("ic_popup_chn_9_key_selected.png", R.drawable.ic_popup_chn_9_key_custom,inputTypeItemSelectedColor, createCache));
		popupChn26KeyIcon = PopupUtils.createStateList(context,loadPngDrawableRes("ic_popup_chn_26_key_normal.png", R.drawable.ic_popup_chn_26_key_custom,inputTypeItemNormalColor, createCache),loadPngDrawableRes("ic_popup_chn_26_key_selected.png", R.drawable.ic_popup_chn_26_key_custom,inputTypeItemSelectedColor, createCache),loadPngDrawableRes("ic_popup_chn_26_key_selected.png", R.drawable.ic_popup_chn_26_key_custom,inputTypeItemSelectedColor, createCache));
		popupEn9KeyIcon = PopupUtils.createStateList(context,loadPngDrawableRes("ic_popup_en_9_key_normal.png", R.drawable.ic_popup_en_9_key_custom,inputTypeItemNormalColor, createCache),loadPngDrawableRes("ic_popup_en_9_key_seleted.png", R.drawable.ic_popup_en_9_key_custom,inputTypeItemSelectedColor, createCache),loadPngDrawableRes("ic_popup_en_9_key_seleted.png", R.drawable.ic_popup_en_9_key_custom,inputTypeItemSelectedColor, createCache));
		popupEn26KeyIcon = PopupUtils.createStateList(context,loadPngDrawableRes("ic_popup_en_26_key_normal.png", R.drawable.ic_popup_en_26_key_custom,inputTypeItemNormalColor, createCache),loadPngDrawableRes("ic_popup_en_26_key_selected.png", R.drawable.ic_popup_en_26_key_custom,inputTypeItemSelectedColor, createCache),loadPngDrawableRes("ic_popup_en_26_key_selected.png", R.drawable.ic_popup_en_26_key_custom,inputTypeItemSelectedColor, createCache));
		popupHandwritingIcon = PopupUtils.createStateList(context,loadPngDrawableRes("ic_popup_handwriting_normal.png", R.drawable.ic_popup_handwriting_custom,inputTypeItemNormalColor, createCache),loadPngDrawableRes("ic_popup_handwriting_selected.png", R.drawable.ic_popup_handwriting_custom,inputTypeItemSelectedColor, createCache),loadPngDrawableRes("ic_popup_handwriting_selected.png", R.drawable.ic_popup_handwriting_custom,inputTypeItemSelectedColor, createCache));
		popupStrokeIcon = PopupUtils.createStateList(context,loadPngDrawableRes("ic_popup_stroke_normal.png", R.drawable.ic_popup_stroke_custom,inputTypeItemNormalColor, createCache),loadPngDrawableRes("ic_popup_stroke_selected.png", R.drawable.ic_popup_stroke_custom,inputTypeItemSelectedColor, createCache),loadPngDrawableRes("ic_popup_stroke_selected.png", R.drawable.ic_popup_stroke_custom,inputTypeItemSelectedColor, createCache));
		inputTypeItemTextColors = PopupUtils.createPressedColorStateList(inputTypeItemNormalColor, inputTypeItemSelectedColor, inputTypeItemSelectedColor);
		inputTypeItemUseBackground = config.getBoolean("inputtype", "INPUT_TYPE_ITEM_USE_BG", false);
		// The background is forced on when the extracted folder has no
		// ic_popup_chn_9_key_normal.png, treating the theme as lacking its own input type icons.
		if(!inputTypeItemUseBackground && !(new File(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR+"ic_popup_chn_9_key_normal.png").exists())){
			inputTypeItemUseBackground = true;
		}
		if(inputTypeItemUseBackground){
			inputTypeItemBackground = settingsItemBackground;
		}else{
			inputTypeItemBackground = null;
		}
		// Only the top-left corner is rounded, by 6.
		cloudPopupTopBackground = createRoundedRect(config.getColor("cloudword", "CLOUD_POPUP_TOP_BG", ColorUtil.withAlpha(candidateRightRegionBgColor, 255)), 6.0f, 0.0f, 0.0f, 0.0f);
		cloudPopupContentBackground = createRoundedRect(config.getColor("cloudword", "CLOUD_POPUP_CONTENT_BG", ColorUtil.contrastColor(ColorUtil.withAlpha(candidateRightRegionBgColor, 224), true)), 6.0f, 0.0f, 0.0f, 0.0f);
		cloudWordFocusColor = config.getColor("cloudword", "CLOUD_WORD_TEXT_FOCUS_COLOR", horizonCandidateHighlightTextColor);
		int cloudWordTextColor = config.getColor("cloudword", "CLOUD_WORD_TEXT_COLOR", keyTextColor);
		// Normal, secondary and tertiary cloud word colors all share one value.
		cloudWordSecondaryColor = cloudWordNormalColor = cloudWordTertiaryColor = cloudWordTextColor;
		cloudDividerColor = config.getColor("cloudword", "CLOUD_DIVIDER_COLOR", 1155390941);
		cloudWordIndicatorColor = config.getColor("cloudword", "CLOUD_WORD_INDICATOR_COLOR", ColorUtil.contrastColor(cloudWordNormalColor, false));
		cloudSceneWordIcon = loadPngDrawableRes("cloud_scene_word_iden.png", R.drawable.cloud_scene_word_iden_google, cloudWordIndicatorColor, createCache);
		cloudIcon = loadPngDrawableRes("cloud_icon.png", R.drawable.cloud_icon, cloudWordIndicatorColor, createCache);
		cloudMinorIcon = loadPngDrawableRes("cloud_word_icon_minor.png", R.drawable.cloud_icon_minor, cloudWordIndicatorColor, createCache);
		cloudPresetFormattedIcon = loadPngDrawableRes("cloud_icon_preset_formatted_suggestion.png", R.drawable.cloud_icon_preset_formatted_suggestion, cloudWordIndicatorColor, createCache);
		int cloudExpColor = config.getColor("cloudword", "CLOUD_EXPAND_ARROW_COLOR", cloudWordIndicatorColor);
		cloudExpandIcon = loadPngDrawableRes("cloud_expand.png", R.drawable.ic_cloud_suggestion_expand, cloudExpColor, createCache);
		cloudUnexpandIcon = loadPngDrawableRes("cloud_unexpand.png", R.drawable.ic_cloud_suggestion_unexpand, cloudExpColor, createCache);
		handwritingPenColor = config.getColor("keyboard", "HANDWRITING_PEN_COLOR", keyTextColor);
		handwritingPanelBackground = createRoundedRect(config.getColor("keyboard", "HANDWRITING_PANEL_BACKGROUND", candidateRightRegionBgColor), cornerRadius, cornerRadius, cornerRadius, cornerRadius);
		dropDownFocusedIcon = loadPngDrawableRes("drop_down.png", R.drawable.drop_down, config.getColor("handwriting", "HW_MODE_DROP_DOWN_FOCUSED", keyTextColor), createCache);
		dropDownIcon = loadPngDrawableRes("drop_down_normal.png", R.drawable.drop_down, config.getColor("handwriting", "HW_MODE_DROP_DOWN", functionKeyTextColor), createCache);
		dropUpFocusedIcon = loadPngDrawableRes("drop_up.png", R.drawable.drop_up, config.getColor("handwriting", "HW_MODE_DROP_UP_FOCUSED", keyTextColor), createCache);
		dropUpIcon = loadPngDrawableRes("drop_up_normal.png", R.drawable.drop_up, config.getColor("handwriting", "HW_MODE_DROP_UP", functionKeyTextColor), createCache);
		// These three variables are reused for icon tints, then button backgrounds, then text
		// colors; each later default reads the value from the previous stage.
		int editColor = config.getColor("edittext", "EDITTEXT_ICON_COLOR", keyTextColor);
		int editDownColor = config.getColor("edittext", "EDITTEXT_ICON_COLOR_PRESSED", keyTextColorPressed);
		int editSelColor = config.getColor("edittext", "EDITTEXT_ICON_COLOR_SELECTED", keyTextColorSelected);
		BitmapDrawable editLeftIcon = loadPngDrawableRes("edit_left.png", R.drawable.text_edit_left_direction_key, editColor, createCache);
		// Missing pressed and selected arrows are the normal arrow tinted with the pressed or
		// selected color.
		editLeftButton = PopupUtils.createStateList(context, editLeftIcon,loadPngDrawableWithFallback("edit_left_pressed.png", editLeftIcon, editDownColor, createCache),loadPngDrawableWithFallback("edit_left_selected.png", editLeftIcon, editSelColor, createCache));
		BitmapDrawable editUpIcon = loadPngDrawableRes("edit_up.png", R.drawable.text_edit_up_direction_key, editColor, createCache);
		editUpButton = PopupUtils.createStateList(context, editUpIcon,loadPngDrawableWithFallback("edit_up_pressed.png", editUpIcon, editDownColor, createCache),loadPngDrawableWithFallback("edit_up_selected.png", editUpIcon, editSelColor, createCache));
		BitmapDrawable editRightIcon = loadPngDrawableRes("edit_right.png", R.drawable.text_edit_right_direction_key, editColor, createCache);
		editRightButton = PopupUtils.createStateList(context, editRightIcon,loadPngDrawableWithFallback("edit_right_pressed.png", editRightIcon, editDownColor, createCache),loadPngDrawableWithFallback("edit_right_selected.png", editRightIcon, editSelColor, createCache));
		BitmapDrawable editDownIcon = loadPngDrawableRes("edit_down.png", R.drawable.text_edit_down_direction_key, editColor, createCache);
		editDownButton = PopupUtils.createStateList(context, editDownIcon,loadPngDrawableWithFallback("edit_down_pressed.png", editDownIcon, editDownColor, createCache),loadPngDrawableWithFallback("edit_down_selected.png", editDownIcon, editSelColor, createCache));
		BitmapDrawable editLeftAllIcon = loadPngDrawableRes("edit_left_all.png", R.drawable.text_edit_left_all_key, editColor, createCache);
		editLeftAllButton = PopupUtils.createStateList(context, editLeftAllIcon,loadPngDrawableWithFallback("edit_left_all_pressed.png", editLeftAllIcon, editDownColor, createCache),loadPngDrawableWithFallback("edit_left_all_selected.png", editLeftAllIcon, editSelColor, createCache));
		BitmapDrawable editRightAllIcon = loadPngDrawableRes("edit_right_all.png", R.drawable.text_edit_right_all_key, editColor, createCache);
		editRightAllButton = PopupUtils.createStateList(context, editRightAllIcon,loadPngDrawableWithFallback("edit_right_all_pressed.png", editRightAllIcon, editDownColor, createCache),loadPngDrawableWithFallback("edit_right_all_selected.png", editRightAllIcon, editSelColor, createCache));
		editColor = config.getColor("edittext", "EDITTEXT_ICON_BG_COLOR", 16777215);
		editDownColor = config.getColor("edittext", "EDITTEXT_ICON_BG_COLOR_PRESSED", 16777215);
		editSelColor = config.getColor("edittext", "EDITTEXT_ICON_BG_COLOR_SELECTED", 16777215);
		editButtonBackground = PopupUtils.createStateList(context, loadPngDrawableRes("edit_btn_bg.png", R.drawable.edittext_button_normal, editColor, createCache),loadPngDrawableRes("edit_btn_bg_pressed.png", R.drawable.edittext_button_normal, editDownColor, createCache),loadPngDrawableRes("edit_btn_bg_selected.png", R.drawable.edittext_button_normal, editSelColor, createCache));
		// With a theme image, pressed and selected variants come from their own files or that
		// image tinted. The pressed variant is loaded only when the selected color has nonzero
		// alpha; otherwise pressed and selected are one object. Without a theme image, the
		// SELECT_BG colors tint the bundled resource.
		BitmapDrawable editSelectBg = loadPngDrawable("edittext_select_bg.png", createCache);
		if (editSelectBg != null) {
			BitmapDrawable editSelectPressedBg, editSelectSelectedBg = editSelectPressedBg = loadPngDrawableWithFallback("edittext_select_selected_bg.png", editSelectBg, editSelColor, createCache);
			if (Color.alpha(editSelColor) != 0) {
				editSelectPressedBg = loadPngDrawableWithFallback("edittext_select_pressed_bg.png", editSelectBg, editDownColor, createCache);
			}
			editSelectBackground = PopupUtils.createStateList(context,editSelectBg, editSelectPressedBg, editSelectSelectedBg);
		}else {
			editColor = config.getColor("edittext", "EDITTEXT_ICON_SELECT_BG_COLOR", editColor);
			editDownColor = config.getColor("edittext", "EDITTEXT_ICON_SELECT_BG_COLOR_PRESSED", editDownColor);
			editSelColor = config.getColor("edittext", "EDITTEXT_ICON_SELECT_BG_COLOR_SELECTED", editSelColor);
			editSelectBg = loadPngDrawableRes("edittext_select_bg.png", R.drawable.edittext_select_bg, editColor, createCache);
			BitmapDrawable editSelectSelectedBg = loadPngDrawableWithFallback("edittext_select_selected_bg.png", editSelectBg, editSelColor, createCache);
			BitmapDrawable editSelectPressedBg = loadPngDrawableWithFallback("edittext_select_pressed_bg.png", editSelectBg, editDownColor, createCache);
			editSelectBackground = PopupUtils.createStateList(context,editSelectBg, editSelectPressedBg, editSelectSelectedBg);
		}
		editColor = config.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_NORMAL", keyTextColor);
		editDownColor = config.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_PRESSED", horizonCandidateHighlightTextColor);
		editSelColor = config.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_SELECTED", candidateRightRegionBgColor);
		int actionBtnDis = config.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_DISABLE", keyTextColorOff);
		// Ordered normal, pressed, selected and disabled; disabled defaults to keyTextColorOff.
		editActionTextColors = PopupUtils.createColorStateList(editColor, editDownColor, editSelColor, actionBtnDis);
		editColor = config.getColor("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR", editColor);
		editDownColor = config.getColor("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR_PRESSED", editDownColor);
		editSelColor = config.getColor("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR_SELECTED", editSelColor);
		// A fully transparent normal select text color means the action text colors are reused.
		if (Color.alpha(editColor) != 0) {
			editSelectTextColors = PopupUtils.createColorStateList(editColor, editDownColor, editSelColor, actionBtnDis);
		}else {
			editSelectTextColors = editActionTextColors;
		}
		voiceInputIconResId = R.drawable.handwritingvoice_input;
		// Reads IS_LIGHT_COLOR again with the same default, so it agrees with isLightColor.
		voicePopupWindowBackground = loadNinePatchDrawable("voice_popup_window_bg.9.png", config.getBoolean("config", "IS_LIGHT_COLOR",true) ? R.drawable.voice_popup_window_bg : R.drawable.voice_popwindow_bg_google, 0, createCache);
		voiceWorkingBackground = loadPngDrawableRes("voice_pop_working_bg.png", R.drawable.voice_pop_working_bg, config.getColor("voice", "VOICE_ICON_BG", ColorUtil.contrastColor(ColorUtil.averageColor(customPopupWindowBackground), !isLightColor)), createCache);
		voiceWorkingIcon = loadPngDrawableRes("voice_pop_working.png", R.drawable.voice_pop_working_google, config.getColor("voice", "VOICE_ICON_WORKING", horizonCandidateHighlightTextColor), createCache);
		voiceIdleIcon =loadPngDrawableRes("voice_pop_normal.png", R.drawable.voice_pop_idle, config.getColor("voice", "VOICE_ICON_NORMAL", 0), createCache);
		int micColor = config.getColor("voice", "VOICE_ICON_CIRCLE_COLOR", keyTextColor);
		voiceCircleSmall = loadPngDrawableRes("voice_working_cicle_1.png",R.drawable.voice_db1, micColor, createCache);
		voiceCircleMedium = loadPngDrawableRes("voice_working_cicle_2.png",R.drawable.voice_db2, micColor, createCache);
		voiceCircleLarge = loadPngDrawableRes("voice_working_cicle_3.png",R.drawable.voice_db3, micColor, createCache);
		voiceRecognizeIcon = loadPngDrawableRes("voice_recongnize.png", R.drawable.voice_recongnize, micColor, createCache);
		int micTextColor = config.getColor("voice", "VOICE_DEFAULT_TEXT_COLOR", pagingCandidateTextColor);
		voiceHintTextColor = config.getColor("voice", "VOICE_HINT_TEXT_COLOR", micTextColor);
		voiceControlButtonTextColor = config.getColor("voice", "VOICE_CONTROL_BUTTON_TEXT_COLOR", micTextColor);
		voiceModeSwitcherTextColor = config.getColor("voice", "VOICE_MODE_SWITCHER_TEXT_COLOR", micTextColor);
		voiceModeDropDownIcon = loadPngDrawableRes("voice_mode_drop_down.png", R.drawable.voice_mode_drop_down, config.getColor("voice", "VOICE_MODE_SWITCHER_DROP_DOWN_ICON_COLOR", pagingCandidateTextColor), createCache);
		// Falls back to a ColorDrawable of the configured color, and the mode list uses the same
		// object.
		voiceModeButtonBackground = loadNinePatch("voice_mode_button_background.9.png", DensityConstants.densityXxHigh, new ColorDrawable(config.getColor("voice", "VOICE_MODE_SWITCHER_BG_COLOR", candidateRightRegionBgColor)), createCache);
		voiceModeListBackground = voiceModeButtonBackground;
		voiceModeSwitcherItemColor = config.getColor("voice", "VOICE_MODE_SWITCHER_ITEM_COLOR", candidateRightRegionBgColor);
		voiceModeSwitcherItemFocusColor = config.getColor("voice", "VOICE_MODE_SWITCHER_ITEM_FOCUS_COLOR", ColorUtil.contrastColor(voiceModeSwitcherItemColor, !isLightColor));
		voiceControlButtonDefaultBackground = createRoundedRect(config.getColor("voice", "VOICE_CONTROL_BUTTON_COLOR_BG_DEFAULT", ColorUtil.withAlpha(candidateRightRegionBgColor, 255)), cornerRadius, cornerRadius, cornerRadius, cornerRadius);
		int voiceBtnCorner = config.getInt("voice", "VOICE_CONTROL_BUTTON_CORNER_RADIUS", cornerRadius);
		int voiceBtnBg = config.getColor("voice", "VOICE_CONTROL_BUTTON_BG", voiceModeSwitcherItemColor);
		int voiceBtnBgDown = config.getColor("voice", "VOICE_CONTROL_BUTTON_BG_PRESSED", ColorUtil.contrastColor(voiceBtnBg, !isLightColor));
		// A theme image for the control button is used with its pressed image or a copy of it for
		// pressed and third states; otherwise rounded rectangles in voiceBtnBg and voiceBtnBgDown
		// are built.
		Drawable vBgNml = loadPngDrawable("voice_bottom_background.png", createCache);
		Drawable vBgDown, vBgSel;
		if (vBgNml != null) {
			vBgDown = loadBitmapDrawable("voice_bottom_pressed_background.png", vBgNml, createCache);
			voiceControlButtonBackground = PopupUtils.createStateList(context, vBgNml, vBgDown, vBgDown);
		}else {
			vBgNml = createRoundedRect(voiceBtnBg, voiceBtnCorner, voiceBtnCorner, voiceBtnCorner, voiceBtnCorner);
			vBgDown = createRoundedRect(voiceBtnBgDown, voiceBtnCorner, voiceBtnCorner, voiceBtnCorner, voiceBtnCorner);
			vBgSel = createRoundedRect(voiceBtnBg, voiceBtnCorner, voiceBtnCorner, voiceBtnCorner, voiceBtnCorner);
			voiceControlButtonBackground = PopupUtils.createStateList(context, vBgNml,vBgDown, vBgSel);
		}
		voiceShortcutIcon = loadPngDrawableRes("ic_voice_shortcut.png", R.drawable.ic_voice_shortcut, config.getColor("keyboard", "SPACE_VOICE_ICON", keyTextColor), createCache);
		voiceShortcutDisabledIcon = loadPngDrawableRes("ic_voice_shortcut_disable.png", R.drawable.ic_voice_shortcut, config.getColor("keyboard", "SPACE_VOICE_DISABLE_ICON", keyTextColorOff), createCache);
		// List item focus defaults differ for light and dark themes and are packed ARGB ints.
		ColorDrawable listItemFocusDrawable = new ColorDrawable(config.getColor("keyboard", "LIST_ITEM_FOCUS_BG", isLightColor ? -1728053248 : -1711276033));
		// Only the pressed slot is filled.
		listItemFocusBackground = PopupUtils.createStateList(context, null, listItemFocusDrawable, null);
		checkedDotIcon = resources.getDrawable(R.drawable.ic_checked_dot_google_shape);
		addCustomWordBackground = loadNinePatchDrawable("add_custom_word_bg.9.png", R.drawable.add_custom_word_bg, 0, createCache);
		// Dialog and location assets are chosen only by isLightColor; no INI key overrides them.
		if (isLightColor) {
			customDialogBackground = resources.getDrawable(R.drawable.custom_dialog_bg);
			locationButtonIcon = resources.getDrawable(R.drawable.ic_button_default_location);
			locationFindIcon = resources.getDrawable(R.drawable.ic_location_find_expression);
			locationFailedIcon = resources.getDrawable(R.drawable.ic_location_failed_expression);
			locationInfoIcon = resources.getDrawable(R.drawable.ic_default_location_info);
			locationTipsColor = resources.getColor(R.color.location_default_tips_color);
			locationInfoColor = resources.getColor(R.color.white);
			locationFailedTipsColor = resources.getColor(R.color.location_default_button_color);
			locationButtonTextColor = resources.getColor(R.color.location_default_button_color);
		} else {
			customDialogBackground = resources.getDrawable(R.drawable.custom_dialog_bg_google);
			locationButtonIcon = resources.getDrawable(R.drawable.ic_button_google_location);
			locationFindIcon = resources.getDrawable(R.drawable.ic_location_find_expression);
			locationFailedIcon = resources.getDrawable(R.drawable.ic_location_failed_expression);
			locationInfoIcon = resources.getDrawable(R.drawable.ic_google_location_info);
			locationTipsColor = resources.getColor(R.color.white);
			locationInfoColor = resources.getColor(R.color.location_google_info_color);
			locationButtonTextColor = resources.getColor(R.color.white);
			locationFailedTipsColor = resources.getColor(R.color.location_google_failed_tips_color);
		}
	}

	@Override
	protected int getThemeStyle() {
		// Light themes use custom_theme, dark themes custom_dark_theme.
		return isLightColor ? R.style.custom_theme : R.style.custom_dark_theme;
	}

	/**
	 * Copies the JSON file from the extracted folder on first use, then parses it through
	 * JsonDrawableSpec. Throws on read or parse errors; the loadDrawableByType methods catch these
	 * and fall through to their fallback.
	 */
	protected static Drawable loadJsonDrawable(String fileName)
			throws IOException, JSONException {
		String filePathTarget = CustomThemeEntity.THEME_PATH + fileName;
		String filePathSource = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR
				+ fileName;

		File targetFile = new File(filePathTarget);
		if (!targetFile.exists()) {
			FileUtils.copy(filePathSource, filePathTarget);
		}
		String jsonStr = PopupUtils.readFile(targetFile);

		return JsonDrawableSpec.parse(new JSONObject(jsonStr)).createDrawable();
	}

	/**
	 * A theme file is decoded without scaling; an extracted file is decoded from 480 dpi to the
	 * device density and saved to THEME_PATH. With createCacheFile both bitmap and drawable use
	 * 480, otherwise both use the device density, so no further scaling happens when drawn.
	 * Requires a non-null defaultDrawable with a constant state when no bitmap is found.
	 */
	protected static Drawable loadBitmapDrawable(String filename, Drawable defaultDrawable, boolean createCacheFile) {
		final String destPath = CustomThemeEntity.THEME_PATH + filename;
		final String sourcePath = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + filename;

		Bitmap bmp = BitmapFactory.decodeFile(destPath);
		if (bmp == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DensityConstants.densityXxHigh;
			options.inTargetDensity = ChocolateIME.densityDpi;
			bmp = BitmapFactory.decodeFile(sourcePath, options);
			PopupUtils.saveBitmap(bmp, destPath);
		}
		Drawable drawable = null;
		if (bmp != null) {
			if (createCacheFile) {
				bmp.setDensity(DensityConstants.densityXxHigh);
			}else{
				bmp.setDensity(ChocolateIME.densityDpi);
			}
			drawable = new BitmapDrawable(resources, bmp);
			if (createCacheFile){
				((BitmapDrawable)drawable).setTargetDensity(DensityConstants.densityXxHigh);
			}else{
				((BitmapDrawable)drawable).setTargetDensity(ChocolateIME.densityDpi);
			}
	    } else{
			drawable = defaultDrawable.getConstantState().newDrawable();
		}
		return drawable;
	}

	/**
	 * A res of 0 means there is no bundled fallback drawable.
	 */
	protected static BitmapDrawable loadPngDrawable(String filename, boolean createCacheFile) {
		return loadPngDrawableRes(filename, 0, 0, createCacheFile);
	}

	/**
	 * The bundled resource is decoded scaled from 480 dpi to the device density; for example 96 by
	 * 96 art on a 320 dpi device becomes 64 by 64. It then serves as the fallback tinted with
	 * defaultColor.
	 */
	protected static BitmapDrawable loadPngDrawableRes(String filename, int res, int defaultColor, boolean createCacheFile){
		BitmapDrawable bundledDrawable = null;
		TypedValue value = new TypedValue();
		value.density = DensityConstants.densityXxHigh;
		if (res != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DensityConstants.densityXxHigh;
			options.inTargetDensity = ChocolateIME.densityDpi;
			InputStream is = resources.openRawResource(res, value);
			bundledDrawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(is, null, options));
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return loadPngDrawableWithFallback(filename, bundledDrawable, defaultColor, createCacheFile);
	}

	/**
	 * Lookup order is the theme file decoded unscaled, then the extracted file scaled from 480 dpi
	 * and saved to THEME_PATH, then defaultDrawable tinted with defaultColor. The tinted bitmap is
	 * saved to THEME_PATH unless createCacheFile is set. Returns null when no bitmap was produced.
	 */
	protected static BitmapDrawable loadPngDrawableWithFallback(String filename, Drawable defaultDrawable, int defaultColor, boolean createCacheFile) {
		final String destPath = CustomThemeEntity.THEME_PATH + filename;
		final String sourcePath = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + filename;

		Bitmap bmp = BitmapFactory.decodeFile(destPath);
		if (bmp == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DensityConstants.densityXxHigh;
			options.inTargetDensity = ChocolateIME.densityDpi;
			bmp = BitmapFactory.decodeFile(sourcePath,options);
			PopupUtils.saveBitmap(bmp, destPath);
		}
		if (bmp == null) {
			if (createCacheFile) {
				bmp = PopupUtils.tintToBitmap(defaultDrawable, defaultColor);
			}else{
				bmp = PopupUtils.tintToBitmapAndSave(defaultDrawable,destPath,defaultColor);
			}
		}
		BitmapDrawable bmpDrawable = null;
		if (bmp != null) {
			// Bitmap and drawable both use the device density, so the image draws at its pixel
			// size.
			bmp.setDensity(ChocolateIME.densityDpi);
			bmpDrawable = new BitmapDrawable(resources, bmp);
			bmpDrawable.setTargetDensity(ChocolateIME.densityDpi);
	    }

		return bmpDrawable;
	}

	/**
	 * Copies the extracted nine-patch into the cache folder on first use. When that copy fails,
	 * defaultDrawable itself is returned, not a copy. Otherwise the file is decoded with the given
	 * density scaled to the device density.
	 */
	protected static Drawable loadNinePatch(String fileName, int density, Drawable defaultDrawable, boolean createCacheFile) {
		String filePathSource = CustomThemeEntity.THEME_EXTRACTED_NINEPATCH_DIR + fileName;
		String filePathTarget = CustomThemeEntity.THEME_NINEPATCH_PATH + fileName;
		File targetFile = new File(filePathTarget);
		if (!targetFile.exists()) {
			if (!copyFile(filePathSource, filePathTarget)) {
				return defaultDrawable;
			}
		}

		InputStream is = null;
		try {
			is = new FileInputStream(filePathTarget);
		} catch (FileNotFoundException e) {
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = density;
		options.inTargetDensity = ChocolateIME.densityDpi;
		Drawable returnObject = NinePatchDrawable
				.createFromResourceStream(resources, null, is, null, options);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
		}
		return returnObject;
	}

	protected static Drawable loadNinePatchDrawable(String fileName, int resourceID, int defaultResourceID, boolean createCacheFile) {
		return loadNinePatchFromRes(fileName, DensityConstants.densityXxHigh, resourceID, defaultResourceID, createCacheFile);
	}

	/**
	 * When neither the cached nor the extracted nine-patch exists, the bundled resource's raw
	 * bytes are written to the cache path, so this and every later load read that file.
	 */
	protected static Drawable loadNinePatchFromRes(String fileName, int density, int resourceID, int defaultResourceID, boolean createCacheFile) {
		String filePathSource = CustomThemeEntity.THEME_EXTRACTED_NINEPATCH_DIR + fileName;
		String filePathTarget =  CustomThemeEntity.THEME_NINEPATCH_PATH + fileName;
		File targetFile = new File(filePathTarget);
		if (!targetFile.exists()) {
			if (!copyFile(filePathSource,filePathTarget)) {
				// Fall back to the bundled resource, written out as the cached nine-patch
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDensity = density;
				options.inTargetDensity = density;
				InputStream is = resources.openRawResource(resourceID);
				copyStreamToFile(is, filePathTarget);
			}
		}

		InputStream is = null;
		try {
			is = new FileInputStream(filePathTarget);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = density;
		options.inTargetDensity = ChocolateIME.densityDpi;
		Drawable returnObject = NinePatchDrawable.createFromResourceStream(resources, null, is, null, options);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1 and closes both streams after a full copy;
	 * errors are only printed. FileOutputStream replaces any existing contents.
	 */
	private static void copyStreamToFile(InputStream is, String destFile) {
		File file = new File(destFile);
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			final byte[] buf = new byte[8192];
			int len = 0;
			while (true) {
				len = is.read(buf, 0, buf.length);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Corner radii are x and y pairs clockwise from top-left, each radius used for both. Three
	 * identical gradient stops give a solid fill.
	 */
	private static GradientDrawable createRoundedRect(int backgroundColor, float topLeft, float topRight, float bottomRight, float bottomLeft) {

		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,new int[]{backgroundColor, backgroundColor, backgroundColor});
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
		return drawable;
	}

	/**
	 * Only records the built-in theme signature in settings; no theme field is changed.
	 */
	public static void useBuiltInTheme() {
		AppSettings.setKeyboardThemeSignature("built_in_octopus");
	}

	@Override
	public StateListDrawable getBackButtonDrawable() {
		return createStateListDrawable(backButtonBgColor, candidateBottomRegionPressedColor, candidateBottomRegionPressedColor);
	}

	@Override
	public StateListDrawable getBackButtonPressedDrawable() {
		return createStateListDrawable(backButtonBgColor, candidateBottomRegionPressedColor, candidateBottomRegionPressedColor);
	}

	/**
	 * Each color goes through PopupUtils.resolveColor before being wrapped in a ColorDrawable.
	 */
	public static StateListDrawable createStateListDrawable(int backgroundColor, int pressedColor, int focusedColor) {
		return PopupUtils.createStateList(ChocolateIME.appContext, new ColorDrawable(PopupUtils.resolveColor(backgroundColor)), new ColorDrawable(PopupUtils.resolveColor(pressedColor)), new ColorDrawable(PopupUtils.resolveColor(focusedColor)));
	}

	/**
	 * Returns false if the destination cannot be deleted or any exception occurs, including a
	 * destination with no parent folder. Missing parent folders are created.
	 */
	public static boolean copyFile(String srcFile, String destFile) {
		boolean success = false;
		try {
			InputStream in;
			OutputStream out;
			File df = new File(destFile);
			if (!df.exists()) {
				File parentFile = df.getParentFile();
				if (!parentFile.exists() && !parentFile.isDirectory()) {
					parentFile.mkdirs();
				}
			} else {
				// The old destination is removed first, so a missing source leaves no destination
				// file, which the callers' exists checks then see.
				if (!df.delete()) {
					return success;
				}
			}
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			success = FileUtils.copyStream(in, out);
		} catch (Exception e) {
			Log.d("ThemeLoader", srcFile + " Copied failed.");
		}
		return success;
	}
	/**
	 * Uses defaultDrawable as the fallback object.
	 */
	private static Drawable loadDrawableByName(String fileName, boolean createCache, Drawable defaultDrawable, int color) {
		return loadDrawableByType(detectAssetType(fileName), fileName, createCache, defaultDrawable, color);
	}

	/**
	 * Uses a bundled resource id as the fallback; an id of 0 can produce null.
	 */
	private static Drawable loadDrawableByResId(String fileName, boolean createCache, int defaultResId, int color) {
		return loadDrawableByTypeRes(detectAssetType(fileName), fileName, createCache, defaultResId, color);
	}

	/**
	 * When the asset is absent or its JSON fails, a NinePatchDrawable default routes through
	 * loadNinePatch, which returns that default when no file exists; any other default is tinted
	 * through the PNG path.
	 */
	private static Drawable loadDrawableByType(AssetType format, String fileName, boolean createCache, Drawable defaultDrawable, int color) {
		switch (format) {
		case PNG:
			return loadPngDrawableWithFallback(fileName + ".png", defaultDrawable, color, createCache);
		case NINE_PATCH:
			return loadNinePatch(fileName + ".9.png", DensityConstants.densityXxHigh, defaultDrawable, createCache);
		case JSON:
			try {
				return loadJsonDrawable(fileName + ".json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case JPG:
			return loadPngDrawableWithFallback(fileName + ".jpg", defaultDrawable, color, createCache);
		}
		if (defaultDrawable instanceof NinePatchDrawable) {
			return loadNinePatch(fileName + ".9.png", DensityConstants.densityXxHigh, defaultDrawable, createCache);
		}
		return loadPngDrawableWithFallback(fileName + ".png", defaultDrawable, color, createCache);
	}

	/**
	 * Same dispatch as loadDrawableByType but with a resource id. Returns null when nothing is
	 * found and defaultResId is 0, as the animated segment frames pass.
	 */
	private static Drawable loadDrawableByTypeRes(AssetType format, String fileName, boolean createCache, int defaultResId, int color) {
		switch (format) {
		case PNG:
			return loadPngDrawableRes(fileName + ".png", defaultResId, color, createCache);
		case NINE_PATCH:
			return loadNinePatchFromRes(fileName + ".9.png", DensityConstants.densityXxHigh, defaultResId, color, createCache);
		case JSON:
			try {
				return loadJsonDrawable(fileName + ".json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case JPG:
			return loadPngDrawableRes(fileName + ".jpg", defaultResId, color, createCache);
		}
		if (defaultResId != 0) {
			// The resource is instantiated only to learn whether it is a nine-patch.
			Drawable defaultDrawable = resources.getDrawable(defaultResId);
			if (defaultDrawable instanceof NinePatchDrawable) {
				return loadNinePatchFromRes(fileName + ".9.png", DensityConstants.densityXxHigh, defaultResId, 0, createCache);
			}
			return loadPngDrawableRes(fileName + ".png", defaultResId, color, createCache);
		} else {
			return null;
		}
	}

	/**
	 * The user theme folder is searched before the extracted folder.
	 */
	private static AssetType detectAssetType(String name) {
		AssetType format = detectAssetTypeIn(name, false);
		if (format == AssetType.NO_EXIST) {
			format = detectAssetTypeIn(name, true);
		}
		return format;
	}

	/**
	 * Priority is JSON, then nine-patch in the ninepatch subfolder, then PNG, then JPG. Example:
	 * with both bg.json and bg.png present, the result is JSON.
	 */
	private static AssetType detectAssetTypeIn(String name, boolean builtIn) {
		AssetType result = AssetType.NO_EXIST;
		String basePath = builtIn ? CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR
				: CustomThemeEntity.THEME_PATH;
		final String jsonPath = basePath + name + ".json";
		if (new File(jsonPath).exists()) {
			result = AssetType.JSON;
		}else {
			final String ninePatchPath =
					basePath + "ninepatch" + File.separator + name + ".9.png";
			if (new File(ninePatchPath).exists()) {
				result = AssetType.NINE_PATCH;
			}else {
				final String pngPath = basePath + name + ".png";
				if (new File(pngPath).exists()) {
					result = AssetType.PNG;
				}else {
					final String jpgPath = basePath + name + ".jpg";
					if (new File(jpgPath).exists()) {
						result = AssetType.JPG;
					}
				}
			}
		}
		return result;
	}

	/**
	 * These values are dots per inch. Theme and bundled images here are decoded as densityXxHigh
	 * art.
	 */
	public class DensityConstants {
		public static final int densityNone = 0;
		public static final int densityMedium = 160;
		public static final int densityHigh = 240;
		public static final int densityXHigh = 320;
		/**
		 * The density every theme and bundled image is decoded as.
		 */
		public static final int densityXxHigh = 480;
	 }

	enum AssetType {
		NO_EXIST,
		PNG,
		JPG,
		NINE_PATCH,
		JSON
	}

	/**
	 * Holds the PNG file names with the extension appended, and the bundled resource ids used when
	 * the files are missing.
	 */
	private static class TopContainerItem {
		private static final String selectedSuffix = "_selected";
		private static final String pngExtension = ".png";
		String normalFileName;
		String selectedFileName;
		int normalResId;
		int selectedResId;
		public TopContainerItem(String fileNameNormal, int resIdNormal){
			this(fileNameNormal, resIdNormal, null, 0);
		}
		public TopContainerItem(String fileNameNormal, int resIdNormal, int resIdSelected){
			this(fileNameNormal, resIdNormal, null, resIdSelected);
		}
		public TopContainerItem(String fileNameNormal, int resIdNormal, String fileNameSelected, int resIdSelected){
			// Names must be given without extension, otherwise construction throws.
			if(fileNameNormal.endsWith(".png") || (fileNameSelected!=null && fileNameSelected.endsWith(".png"))){
				throw new RuntimeException("TopContainerItemThemePojo: file name should have no \".png\"");
			}
			normalResId = resIdNormal;
			normalFileName = fileNameNormal + pngExtension;
			selectedResId = resIdSelected;
			// Without an explicit selected name, the normal base gets the suffix, for example
			// ic_top_container_edit becomes ic_top_container_edit_selected.png.
			if(TextUtils.isEmpty(fileNameSelected)){
				selectedFileName = fileNameNormal + selectedSuffix + pngExtension;
			}else{
				selectedFileName = fileNameSelected + pngExtension;
			}
		}

		private Drawable loadNormalDrawable(Drawable defaultDrawable, int defaultColor, boolean createCache) {
			return defaultDrawable == null ? loadPngDrawableRes(normalFileName, normalResId, defaultColor, createCache)
					: loadPngDrawableWithFallback(normalFileName, defaultDrawable, defaultColor, createCache);
		}

		private Drawable loadSelectedDrawable(Drawable defaultDrawable, int defaultColor, boolean createCache) {
			return selectedFileName == null ? null :
					(defaultDrawable == null ? loadPngDrawableRes(selectedFileName, selectedResId, defaultColor, createCache)
							: loadPngDrawableWithFallback(selectedFileName, defaultDrawable, defaultColor, createCache));
		}

		public StateListDrawable buildStateList(int normalColor, int selectedColor, boolean createCache) {
			return buildStateListFull(null, normalColor, null, selectedColor, createCache);
		}

		/**
		 * The selected drawable comes from an explicit default tinted with selectedColor, else
		 * from the bundled selected resource when selectedResId is above 0, else from the normal
		 * drawable tinted with selectedColor. Example: the raffle item has selectedResId 0, so its
		 * selected icon is its normal icon retinted.
		 */
		public StateListDrawable buildStateListFull(Drawable defaultNormalDrawable, int normalColor,
				Drawable defaultSelectedDrawable, int selectedColor, boolean createCache) {
			Drawable normalDrawable = loadNormalDrawable(defaultNormalDrawable, normalColor, createCache);
			Drawable selectedDrawable;
			if (defaultSelectedDrawable != null) {
				selectedDrawable = loadSelectedDrawable(defaultSelectedDrawable, selectedColor, createCache);
			}else if (selectedResId > 0) {
				selectedDrawable = loadSelectedDrawable(defaultSelectedDrawable, selectedColor, createCache);
			}else {
				// Without a selected resource, tint the normal icon instead
				selectedDrawable = loadSelectedDrawable(normalDrawable, selectedColor, createCache);
			}
			// The selected drawable fills both the pressed and the third state.
			return PopupUtils.createStateListWithPadding(ChocolateIME.appContext, normalDrawable, selectedDrawable, selectedDrawable, null);
		}
	}
}
