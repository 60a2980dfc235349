/*
 * applyTheme resets every field it touches to the built-in values, so nothing of a previous custom
 * theme survives there before the next one is layered on. Fields it does not assign keep whatever
 * the last load set. Because Theme's fields are static, an instance carries only its context, and
 * the static resources field is replaced by each new constructor. publishMenuColors copies
 * candidate values into the menu fields, so it must run after applyTheme.
 */
package com.brinotro.chocolateime.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.ColorUtil;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.sound.SoundPackRegistry;
import com.brinotro.octopusime.R;

/**
 * The built-in theme over the bundled resources, and what every theme shares: the resources and
 * context, the key sound switch and the keyboard background. ThemeLoader applies this first and
 * then a custom theme's prefs.ini on top; the values land in Theme's static fields.
 */
public class BaseTheme extends Theme {

	protected static Resources resources;
	protected Context context;

	protected BaseTheme(Context context) {
		this.context = context;
		resources = context.getResources();
	}

	/**
	 * Applies the built-in theme: the colours and drawables the keyboard, the candidate bar and
	 * the dialogs draw with, the default fonts and the chosen sound pack.
	 */
	protected void applyTheme(boolean playSound) {
		isBuiltInTheme = true;
		isCustomTheme = false;
		isLightColor = true;
		// Clears font paths and sound path together with the app's custom fonts, so a previous
		// custom theme's files stop being used.
		fontPathZh = fontPathEn = themeSoundPath = null;
		((ChocolateIME) ChocolateIME.appContext).setCustomFonts(null, null);
		useDefaultKeySound();
		// Stored negative: a geek black value of 70 gives -70 (30% kept); otherwise -80 keeps 20%
		// of each channel in resolveColor.
		nightModeDimValue = GeekActivity.NightModeSettings.isEnabled() ? -AppSettings.getGeekNightModeBlackValue() : -80;
		keyAlpha = 100;
		keyTextSize = 0;
		// The off colours, candidate colours, divider and dialog message below all derive from
		// keyTextColor, so this assignment must come first.
		keyTextColor = keyTextColorSelected = keySubTextColor = functionKeyTextColor =
				resources.getColor(R.color.key_text_color_for_silver_background);
		keyTextColorPressed = functionKeyTextColorPressed = resources.getColor(R.color.key_text_pressed_color_sougou);
		keyTextColorOn = resources.getColor(R.color.key_text_color_state_on);
		functionKeyTextColorOn = resources.getColor(R.color.key_text_color_switch_on_for_silver_background);
		keyTextColorOff = functionKeyTextColorOff = ColorUtil.withAlpha(keyTextColor, 127);
		keyTextShadowColor = resources.getColor(R.color.key_text_shadow_color_sougou);
		// One StateListDrawable object serves all three key roles and has only normal and pressed
		// states; views take their own copy through PopupUtils.wrapDrawable.
		keyBackground = mainKeyBackground = secondaryKeyBackground = PopupUtils.createStateList(context,
				resources.getDrawable(R.drawable.btn_keyboard_qwerty_key_normal_miui),
				resources.getDrawable(R.drawable.btn_keyboard_qwerty_key_pressed_miui), null);
		functionKeyBackground = mainFunctionKeyBackground = secondaryFunctionKeyBackground = PopupUtils.createStateList(
				context, resources.getDrawable(R.drawable.btn_keyboard_functional_key_miui),
				resources.getDrawable(R.drawable.btn_keyboard_qwerty_key_pressed_miui), null);
		keyboardBackground = resources.getDrawable(R.drawable.keyboard_background_def);
		hasBackgroundMask = false;
		// null means no animated layers; readers must check before iterating.
		animatedBackgroundLayers = null;
		candidateViewBackground = resources.getDrawable(R.drawable.candidate_view_background);
		candidateTextColor = horizonCandidateTextColor = keyTextColor;
		horizonCandidateHighlightTextColor = candidateTextPressedColor = functionKeyTextColorOn;
		candidateRightRegionBgColor = resources.getColor(R.color.candidate_right_region);
		candidateBottomRegionDividerColor = ColorUtil.withAlpha(keyTextColor, 48);
		keyPreviewBackground = resources.getDrawable(R.drawable.keyboard_key_feedback_background);
		keyPreviewTextColor = resources.getColor(R.color.long_press_default_text_color);
		dialogBackground = resources.getDrawable(R.drawable.custom_dialog_bg);
		dialogMessageColor = keyTextColor;
	}

	/** Style of the theme's dialogs. */
	protected int getThemeStyle() {
		return R.style.custom_theme;
	}

	public Drawable getKeyboardBackground() {
		return keyboardBackground;
	}

	/** Key clicks play the chosen sound pack. */
	protected void useDefaultKeySound() {
		SoundPackRegistry.setThemeSound(null);
	}

	/** Key clicks play the theme's own sound (themeSoundPath). */
	protected void useThemeKeySound() {
		// Set themeSoundPath before calling this; if it is null, clicks fall back to the chosen
		// sound pack, as with useDefaultKeySound.
		SoundPackRegistry.setThemeSound(themeSoundPath);
	}

	/**
	 * Gives the candidate second menu the loaded theme's candidate colours and the dialogs its
	 * style. LatinIME.loadTheme calls it after every load.
	 */
	public void publishMenuColors() {
		dialogStyle = getThemeStyle();
		textColor = candidateTextColor;
		selectedTextColor = horizonCandidateHighlightTextColor;
		selectedBgColor = candidateRightRegionBgColor;
		dividerColor = candidateBottomRegionDividerColor;
	}
}
