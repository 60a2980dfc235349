/*
 * All fields are static, so there is one theme for the whole process: every BaseTheme or
 * ThemeLoader instance writes the same values, and the last load wins. Before any load, ints read
 * 0 and references null. A load overwrites only what it assigns, which is why BaseTheme.applyTheme
 * resets its set first. Colours are raw ARGB ints; views apply the night-mode dim through
 * PopupUtils.getColor or wrapDrawable. Drawables held here are shared, so each view needs its own
 * copy, as wrapDrawable makes.
 */
package com.brinotro.chocolateime.theme;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The values of the theme in use. BaseTheme (and so ThemeLoader) extends this class, so the
 * values a theme load writes land in these static fields, which the views read as Theme.x.
 */
public class Theme {

	/**
	 * Colours (ARGB), sizes, style numbers and resource ids. The last five are the second menu's
	 * colours, taken from the candidate colours by BaseTheme.publishMenuColors(), and the style of
	 * ImeAlertDialog.
	 */
	public static int keyTextOffset, keyPaddingLeft, keyPaddingTop, keyPaddingRight,
			keyPaddingBottom, keyTextShadowColor, keyTextPressedShadowColor, keyTextOnShadowColor,
			functionKeyTextShadowColor, functionKeyTextPressedShadowColor, keySubLabelColor,
			deleteNormalColor, deletePressedColor, hintTextColor, presetFontIndex, themeSoundType,
			backgroundType, candidateBackgroundType, popupWindowBackgroundType,
			floatDoubleCandidateBackgroundType, nightModeDimValue, keyAlpha, keyTextSize,
			keyTextColor, keyTextColorPressed, keyTextColorOn, keyTextColorOff,
			keyTextColorSelected, functionKeyTextColor, functionKeyTextColorPressed,
			functionKeyTextColorOn, functionKeyTextColorOff, keySubTextPosition, keySubTextColor,
			functionKeySubTextColor, functionKeySubTextColorDisabled, keyDigitModeSubTextColor,
			keyEnglishModeTextColor, functionKeyDigitModeTextColor,
			functionKeyEnglishModeTextColor, backgroundMaskColor, topContainerStyle,
			candidateTextColor, horizonCandidateTextColor, horizonCandidateHighlightTextColor,
			candidateTextPressedColor, pagingCandidateTextColor, pagingCandidateSelectedTextColor,
			vertCandidateTextColor, vertCandidateTextPressedColor,
			pagingCandidateHighlightTextColor, candidateRightRegionBgColor,
			candidateRightRegionTextColor, suggestionRightDividerColor,
			candidateBottomRegionBgColor, candidateBottomRegionTextColor,
			candidateBottomRegionTextPressedColor, candidateBottomRegionPressedColor,
			candidateBottomRegionDividerColor, longPressTextColor, longPressSelectedTextColor,
			keyPreviewLayout, keyPreviewTextColor, dialogDividerColor, dialogMessageColor,
			dialogCheckboxResId, dialogTabTextNormalColor, dialogTabTextSelectedColor,
			commonSettingColor, cloudWordFocusColor, cloudWordSecondaryColor, cloudWordNormalColor,
			cloudWordTertiaryColor, cloudDividerColor, cloudWordIndicatorColor,
			handwritingPenColor, voiceInputIconResId, voiceHintTextColor,
			voiceControlButtonTextColor, voiceModeSwitcherTextColor, voiceModeSwitcherItemColor,
			voiceModeSwitcherItemFocusColor, locationTipsColor, locationInfoColor,
			locationFailedTipsColor, locationButtonTextColor, selectedBgColor, textColor,
			selectedTextColor, dividerColor, dialogStyle;
	/** Drawables of the keyboard, the candidate bar, the popups and the dialogs. */
	public static Drawable pageBackIcon, pageMoreIcon, deleteCloseIcon, deleteIcon,
			deleteIconPressed, deleteCloseIconPressed, handWritingIcon, symbolUnlockedIcon,
			secondaryKeyBackground, mainKeyBackground, keyBackground, mainFunctionKeyBackground,
			functionKeyBackground, secondaryFunctionKeyBackground, keyboardBackground, spaceIcon,
			spaceActiveIcon, functionSpaceIcon, functionSpaceActiveIcon, deleteKeyIcon,
			returnKeyIcon, shiftIcon, shiftLockedIcon, shiftLockedOnIcon, shiftLockedDisabledIcon,
			shiftDisabledIcon, searchIcon, searchFunctionIcon, smartIcon, smartActiveIcon,
			cancelIcon, goBackIcon, candidateFeedbackBackground, horzCandidateDivider,
			vertCandidateDivider, suggestStripDividerHorz, candidateViewBackground,
			candidateViewBackgroundInPage, vertCandidateBackground, suggestionLogo,
			contactNameIcon, contactInfoIcon, currencyIcon, englishSymbolIcon, customWordIcon,
			sceneLocationIcon, sceneLocationPendingIcon, showInPageButton, candidateDeleteIcon,
			candidateDeletePressedIcon, emojiDeleteIcon, privateWordDeleteButton,
			backButtonBackground, backButtonPressedBackground, bottomRegionBackground,
			bottomRegionButtonBackground, closeCandidateIcon, suggestionBackground,
			candidateSuggestionBackground, suggestionStripBackground, suggestionDivider,
			vertCandidatePressedBackground, suggestionPressedBackground, suggestStrip,
			suggestStripPressed, defaultSuggestionBackground, closeAutoSuggestionIcon,
			fadingEdgeLeft, fadingEdgeRight, emojiBottomButtonBackground, emojiSwitchIcon,
			emojiSwitchWordIcon, gifAddIcon, popupYzyjLeftRightStyle, popupPinyinLeftRightStyle,
			popupYzyjStyle, popupPinyinStyle, longPressPopupBgUp, longPressPopupBgDown,
			longPressSelectedTextBg, keyPreviewBackground, dialogBackground, dialogLogo,
			topContainerBackground, globalSettingsIcon, topContainerItemBackground,
			topContainerItemSmallPaddingBackground, customPopupWindowBackground,
			inputTypePopupBackground, commonSettingPopupBackground, editTextPopupBackground,
			emojiPopupBackground, voiceInputPopupBackground, inputTypePopupKeyboardBackground,
			commonSettingPopupKeyboardBackground, editTextPopupKeyboardBackground,
			emojiPopupKeyboardBackground, voicePopupKeyboardBackground, settingsItemBackground,
			settingsPrivateWordIcon, settingsAdjustKeyboardIcon, settingsMoreSettingIcon,
			settingsPanelBackground, popupChn9KeyIcon, popupChn26KeyIcon, popupEn9KeyIcon,
			popupEn26KeyIcon, popupHandwritingIcon, popupStrokeIcon, inputTypeItemBackground,
			cloudPopupTopBackground, cloudPopupContentBackground, cloudSceneWordIcon, cloudIcon,
			cloudMinorIcon, cloudPresetFormattedIcon, cloudExpandIcon, cloudUnexpandIcon,
			handwritingPanelBackground, dropDownFocusedIcon, dropDownIcon, dropUpFocusedIcon,
			dropUpIcon, editLeftButton, editUpButton, editRightButton, editDownButton,
			editLeftAllButton, editRightAllButton, editButtonBackground, editSelectBackground,
			voicePopupWindowBackground, voiceWorkingBackground, voiceWorkingIcon, voiceIdleIcon,
			voiceCircleSmall, voiceCircleMedium, voiceCircleLarge, voiceRecognizeIcon,
			voiceModeDropDownIcon, voiceModeButtonBackground, voiceModeListBackground,
			voiceControlButtonDefaultBackground, voiceControlButtonBackground, voiceShortcutIcon,
			voiceShortcutDisabledIcon, listItemFocusBackground, checkedDotIcon,
			addCustomWordBackground, customDialogBackground, locationButtonIcon, locationFindIcon,
			locationFailedIcon, locationInfoIcon;
	/** Switches read from the theme. */
	public static boolean isBuiltInTheme, isCustomTheme, isLightColor, hasThemeType,
			hasBackgroundMask, backgroundUpdated, showSuggestionRightDivider,
			inputTypeItemUseBackground;
	/** Files the theme brings: fonts and key sound (null when absent). */
	public static String fontPathZh, fontPathEn, themeSoundPath;
	/**
	 * Groups of drawables, one per item or state. BaseTheme.applyTheme does not assign them, so
	 * after the built-in theme is applied they keep the last custom theme's arrays or stay null.
	 */
	public static Drawable[] candidateKeyBackgrounds, candidateFunctionKeyBackgrounds,
			candidateTypeIcons, prevPageIcons, nextPageIcons, showInPageIcons, hideInPageIcons,
			settingsThemesIcons, settingsLangIcons, settingsKeySoundIcons, settingsKeyToneIcons,
			settingsKeyVibrateIcons, settingsNightIcons, settingsPointsSystemIcons;
	/**
	 * null unless a theme sets it; a null Rect passed to PopupUtils.createStateListWithPadding
	 * leaves each drawable's own padding in place.
	 */
	public static Rect keyBackgroundPadding;
	public static String[] animationElementTypes;
	/**
	 * BaseTheme.applyTheme sets this to null, so the built-in theme has no animated background; a
	 * custom theme's layers may hold empty frame lists.
	 */
	public static AnimatedBackgroundLayer[] animatedBackgroundLayers;
	public static Drawable[][] emojiClassIcons;
	/**
	 * Each list picks the colour of the first state set that matches, as built by
	 * PopupUtils.createColorStateList or createPressedColorStateList.
	 */
	public static ColorStateList privateWordToolbarTextColors, dialogTextColors,
			inputTypeItemTextColors, editActionTextColors, editSelectTextColors;
	public static int[] dialogGradientColors;
	public static StateListDrawable[][] topContainerIcons;
	public static StateListDrawable[] emotionTopIcons;
}
