/*
 * Persists the input method's settings through static typed helpers over the default
 * SharedPreferences. Keyboard offsets live in a second preferences file named by KEY_OFFSET, and
 * plugin timestamps in a third. Many boolean and int settings are served from lazily filled static
 * caches, and only the matching setter, resetAllToDefaults or importSettingsFromJson refreshes
 * them, so a key written through the generic put helpers keeps its old cached value until a
 * cache-clearing helper runs. resetAllToDefaults writes defaults first and clears caches
 * afterwards. buildSettingsJson produces a three-section JSON array; exportSettingsToJson saves
 * it, and importSettingsFromJson uses its key set as the whitelist of keys it may restore.
 */
package com.brinotro.chocolateime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinotro.chocolateime.BuildFlavor;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.FeatureGate;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.assets.AssetsHelper;
import com.brinotro.chocolateime.location.LocationService;
import com.brinotro.chocolateime.sound.SoundPackRegistry;
import com.brinotro.chocolateime.util.net.ServerHosts;
import com.brinotro.chocolateime.util.storage.StorageUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access point for persisted input-method settings. They are kept in the default
 * SharedPreferences, plus a separate offset file and a plugin timestamp file. Many getters sit
 * next to a static cache. Numeric defaults come from the DEFAULT_ constants; the other default
 * literals in the getters, resetAllToDefaults and buildSettingsJson repeat theirs, and changing one
 * without the others makes first read, reset and backup disagree.
 */
public class AppSettings {

	/**
	 * The string values, not the constant names, are what sit on disk and inside the settings.json
	 * backup. Changing a string leaves any value saved under the old one unreachable, so spellings
	 * such as "swtich", "captial", "palce" or "handWritingMode" have to stay as written for
	 * existing data to be found.
	 */
	public static final String KEY_VERSION_CODE = "version_code";
	/**
	 * Backs the cached isVibrateOn. resetAllToDefaults writes false and the backup exports it in
	 * the boolean section with default false, matching DEFAULT_VIBRATE_ON.
	 */
	public static final String KEY_VIBRATE_ON = "vibrate_on";
	/**
	 * Backs the cached isSoundOn, which getCurrentSoundPath checks before it asks the sound
	 * registry for a path. The getter, the reset and the backup all use true as the default.
	 */
	public static final String KEY_SOUND_ON = "sound_on";
	/**
	 * Decides in getCurrentSoundPath whether the music pack or the regular sound pack supplies the
	 * path. resetAllToDefaults sets it to false, but it is not part of the JSON backup.
	 */
	public static final String KEY_MUSIC_KEYBOARD = "music_keyboard";
	public static final String KEY_MUSIC_SIGNATURE = "music_signature";
	public static final String KEY_SOUND_SIGNATURE = "sound_signature";
	public static final String KEY_AUTO_UPDATE_HOTWORD = "auto_update_hotword";
	public static final String KEY_MANUAL_UPDATE_HOTWORD_SUMMARY = "manual_update_hotword_summary";
	public static final String KEY_QWERTY_ON = "qwerty_on";
	/**
	 * Written as true by resetAllToDefaults and exported in the boolean section with default true;
	 * this class has no dedicated getter for it.
	 */
	public static final String KEY_AUTO_CAP = "auto_cap";
	/**
	 * Unlike KEY_AUTO_CAP, resetAllToDefaults writes this key but buildSettingsJson leaves it out,
	 * so restoring settings.json never changes it.
	 */
	public static final String KEY_QUICK_FIXES = "quick_fixes";
	public static final String KEY_SHOW_SUGGESTIONS = "show_suggestions";
	public static final String KEY_SMART_ENGLISH_AUTO_ADD_SPACE = "smart_english_auto_add_space";
	public static final String KEY_AUTO_COMPLETE = "auto_complete";
	public static final String KEY_MULTITAP_SHOW_CANDIDATE = "multitap_show_candidate";
	/**
	 * Stored as an int mode and read by getCloudInputMode. The reset and the backup both use
	 * DEFAULT_CLOUD_INPUT, and the export records the stored int even while the getter reports 2
	 * because network functions are off.
	 */
	public static final String KEY_CLOUD_INPUT = "cloud_input";
	public static final String KEY_CLOUD_INPUT_NEED_PROMPT = "cloud_input_need_prompt";
	public static final String KEY_AUTO_LOAD_CONTACTS = "auto_load_contacts";
	public static final String KEY_CONTACTS_DATA = "contacts_data";
	public static final String KEY_ONLY_FIRST_AUTO_LOAD_CONTACTS_DATA = "only_first_auto_load_contacts_data";
	public static final String KEY_TEST_CLOUD_LIB_ON = "test_cloud_lib_on";
	public static final String KEY_NEW_VERSION_FOUND = "new_version_found";
	public static final String KEY_VOICE_INPUT = "voice_input";
	/**
	 * Both language keys are reset to their string defaults and exported in the string section; a
	 * restore writes them back through putStringPref.
	 */
	public static final String KEY_SELECTED_LANGUAGES = "selected_languages";
	public static final String KEY_INPUT_LANGUAGE = "input_language";
	public static final String KEY_KEYBOARD_LAYOUT = "keyboard_layout";
	/**
	 * resetAllToDefaults writes the literal 1 here rather than a DEFAULT_ constant, and
	 * buildSettingsJson does not export the key.
	 */
	public static final String KEY_KEYBOARD_LAYOUT_KEEP_MODE = "keyboard_layout_keep_mode";
	public static final String KEY_CHINESE_STROKE_INPUT_MODE = "chinese_stroke_input_mode";
	public static final String KEY_PINYIN_INITIALS_SEPARATOR_MODE = "pinyin_initials_separator_mode";
	public static final String KEY_PUBLIC_STORAGE_PATH = "public_storage_path";
	public static final String KEY_EMOJI_VERSION = "emoji_version";
	public static final String KEY_KEYBOARD_THEME_SIGNATURE = "keyboard_theme_signature";
	public static final String KEY_KEYBOARD_THEME_TIME = "keyboard_theme_time";
	public static final String KEY_KEYBOARD_SOUND_ENABLED = "keyboard_sound_enabled";
	public static final String KEY_ASSOCIATION_ENABLE = "association_enable";
	/**
	 * Int key: the reset and the backup both use DEFAULT_ASSOCIATION_MODE, and no getter for it
	 * appears in this class.
	 */
	public static final String KEY_ASSOCIATION_MODE = "association_mode";
	public static final String KEY_LONGPRESS_DIGIT_KEYS_ENABLE = "longpress_digit_keys_enable";
	public static final String KEY_RESTORE_DEFAULT_SETTING = "restore_default_setting";
	public static final String KEY_AUTO_SHOW_PUNCTUATIONS = "auto_show_punctuations";
	public static final String KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD = "space_key_select_associate_word";
	public static final String KEY_PRESET_USER_DATA_VERSION = "preset_user_data_version";
	/**
	 * Reset to false and exported with default false, the value of
	 * DEFAULT_KEY_PRESS_RHYTHM_SENSITIVE.
	 */
	public static final String KEY_KEY_PRESS_RHYTHM_SENSITIVE = "key_press_rhythm_sensitive";
	public static final String KEY_ENABLE_NETWORK_FUNCTION = "enable_network_function";
	/**
	 * Master switch for the scene-sensitive group. isSceneSensitiveActive and
	 * isSceneSensitiveStatus also require network functions, while isSceneSensitiveAutoHint and
	 * isSceneExperienceImprovement require only this flag plus their own key. Every reader here,
	 * the reset and the backup use true as its default.
	 */
	public static final String KEY_SCENE_SENSITIVE_STATUS = "scene_sensitive_status";
	/**
	 * Backs the cached isAppSensitiveOn; resetAllToDefaults writes neither this key nor its cache,
	 * so the two stay consistent across a reset.
	 */
	public static final String KEY_APP_SENSITIVE_ON = "app_sensitive_on";
	public static final String KEY_SCENE_SENSITIVE_STATUS_NEED_PROMPT = "scene_sensitive_status_need_prompt";
	public static final String KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT = "scene_sensitive_experience_improvement";
	public static final String KEY_SCENE_SENSITIVE_AUTO_HINT = "scene_sensitive_auto_hint";
	public static final String KEY_UMENG_DOWNLOAD_FILE_PATH = "umeng_download_file_path";
	/**
	 * Paired with KEY_PALCE_ID_FOR_NEW_SCENE_WORD: setNewSceneWordEnabled writes both, and
	 * isNewSceneWordPlaceMatched needs both to agree with the current location.
	 */
	public static final String KEY_HAC_NEW_SCENE_WORD = "hac_new_scene_word";
	public static final String KEY_SCENE_WORD_DOWNLOAD_TIME = "scene_word_download_time";
	public static final String KEY_UMENG_START_TIME = "umeng_start_time";
	/**
	 * The four input-type keys are ints reset to their DEFAULT_ constants and exported. Current
	 * and previous values share the same defaults, 1 for the Chinese pair and 7 for the English
	 * pair.
	 */
	public static final String KEY_CH_INPUT_TYPE = "ch_input_type";
	public static final String KEY_CH_INPUT_PREVIOUS_TYPE = "ch_input_previous_type";
	public static final String KEY_EN_INPUT_TYPE = "en_input_type";
	public static final String KEY_EN_INPUT_PREVIOUS_TYPE = "en_input_previous_type";
	public static final String KEY_KEYBOARD_9KEYS_STYLE = "keyboard_9keys_style";
	/**
	 * Read and written only through isNightMode and setNightMode, with no cache, so a value
	 * committed by a reset or an import shows on the next read.
	 */
	public static final String KEY_NIGHT_MODE = "night_mode";
	public static final String KEY_CREATE_NEW_INPUT_SWITCHER_PIC = "create_new_input_switcher_pic";
	public static final String KEY_PINYIN_SELECT_SPELL_CONTINUOUSLY = "pinyin_select_spell_continuously";
	/**
	 * The fuzzy state flag and the fuzzy value are separate keys. isPinyinFuzzyState reads the
	 * boolean, and isPinyinFuzzyUnlocked compares the int with 7967; both are reset and both are
	 * exported.
	 */
	public static final String KEY_PINYIN_FUZZY_STATE = "pinyin_fuzzy_state";
	public static final String KEY_PINYIN_FUZZY_VALUE = "pinyin_fuzzy_value";
	public static final String KEY_VERTICAL_CLOUD_ICON_UPDATE_TIME = "vertical_cloud_icon_update_time";
	public static final String KEY_VERTICAL_CLOUD_ICON_CHECK_TIME = "vertical_cloud_icon_check_time";
	public static final String KEY_AUTO_LOAD_CONTACTS_EXT = "auto_load_contacts_ext";
	/**
	 * Holds the place id computed when the new-scene-word flag was last enabled with a usable
	 * location; setNewSceneWordEnabled removes it in every other case.
	 */
	public static final String KEY_PALCE_ID_FOR_NEW_SCENE_WORD = "palce_id_for_new_scene_word";
	public static final String KEY_CHECK_UPDATE_FOR_CUSTOM_THEME = "check_update_for_custom_theme";
	public static final String KEY_CHECK_LUCKY_DRAW_RESULT = "check_lucky_draw_result";
	/**
	 * Read by isTcInputSwitcherStatus only together with the network check; reset to false and
	 * exported with default false.
	 */
	public static final String KEY_TC_INPUT_SWITCHER_STATUS = "tc_input_switcher_status";
	/**
	 * The stored key is the camelCase string "handWritingMode". It is an int reset to
	 * DEFAULT_HAND_WRITING_MODE and exported in the int section.
	 */
	public static final String KEY_HAND_WRITING_MODE = "handWritingMode";
	public static final String KEY_GUIDE_FUNCTION_DISPLAY = "guide_function_display";
	public static final String KEY_GUIDE_FUNCTION_DISPLAY_VERSION = "guide_function_display_version";
	public static final String KEY_OCTOPUS_TOAST_KEYBOARD_SWTICH = "octopus_toast_keyboard_swtich";
	public static final String KEY_OCTOPUS_TOAST_EMOJI_TEXT = "octopus_toast_emoji_text";
	public static final String KEY_OCTOPUS_TOAST_EMOJI_TEXT_DOWN = "octopus_toast_emoji_text_down";
	public static final String KEY_OCTOPUS_TOAST_TOOL_SORT_CUSTOM = "octopus_toast_tool_sort_custom";
	public static final String KEY_OCTOPUS_TOAST_EN_DISPLAYED = "octopus_toast_en_displayed";
	public static final String KEY_OCTOPUS_TOAST_TUTORIAL_DISPLAYED = "octopus_toast_tutorial_displayed";
	public static final String KEY_OCTOPUS_TOAST_LONG_PRESS_SOUND_AT_COMMON_SETTINGS = "octopus_toast_long_press_sound_at_common_settings";
	public static final String KEY_HAS_USED_INPUT_METHOD = "has_used_input_method";
	public static final String KEY_USE_EXP_HAS_DISPLAYED = "use_exp_has_displayed";
	public static final String KEY_OCTOPUS_TOAST_EXPRESSION_TEXT_DOWN = "octopus_toast_expression_text_down";
	public static final String KEY_GO_INTO_SETTING_FROM_INPUTVIEW = "go_into_setting_from_inputview";
	public static final String KEY_LAST_UPLOAD_HABIT_INFO = "last_upload_habit_info";
	public static final String KEY_CLOUD_USER_DATA_UPDATE_OLD = "cloud_user_data_update_old";
	public static final String KEY_LAST_UPDATE_HOT_WORD = "last_update_hot_word";
	public static final String KEY_LATELY_USE_SYMBOL = "lately_use_symbol";
	/**
	 * Cached by isEngineeringMode, and also one of the two conditions in getEngineeringLairHost.
	 * Turning it off makes that method return the default host without erasing
	 * KEY_ENGINEERING_LAIR_HOST.
	 */
	public static final String KEY_ENGINEERING_MODE_STATUS = "engineering_mode_status";
	public static final String KEY_DISPLAY_MEMORY_STATUS = "display_memory_status_info";
	public static final String KEY_DISPLAY_INPUT_WORDS_COUNT = "display_input_words_count";
	public static final String KEY_ENGINEERING_LAIR_HOST = "engineering_lair_host";
	/**
	 * Cached by isDoubleRowCandidateDisplay. Although the name has no geek prefix,
	 * resetGeekModeDefaults writes it and resetGeekModeCache clears its cache.
	 */
	public static final String KEY_DOUBLE_ROW_CANDIDATE_DISPLAY = "double_row_candidate_display";
	public static final String KEY_AUTO_DOWNLOAD_GIF = "auto_download_gif";
	public static final String KEY_UPDATE_VERSION_ALARM_COUNT = "update_version_alarm_count";
	public static final String KEY_UPDATE_VERSION_ALARM_DATE = "update_version_alarm_date";
	public static final String KEY_LAST_NEW_VERSION = "last_new_version";
	public static final String KEY_SIGN_IN_RECORDED_TIME = "sign_in_recorded_time";
	public static final String KEY_INPUT_TASK_RECORDED_TIME = "input_task_recorded_time";
	public static final String KEY_INPUT_TASK_WORD_COUNT = "input_task_word_count";
	public static final String KEY_INPUT_COUNT_MAX_SPEED = "input_count_max_speed";
	/**
	 * Reset to false and exported with default false; this class has no getter for it.
	 */
	public static final String KEY_TOOL_SORT_SELLECT_ALL = "tool_sort_sellect_all";
	/**
	 * Cached by isGeekModeUse; setGeekNightModeBlackValue consults it to decide whether to apply a
	 * new value at once.
	 */
	public static final String KEY_GEEK_MODE_USE_STATUS = "geek_mode_use_status";
	/**
	 * Flipped by toggleGeekPreviewRequest and exported with default false, but resetAllToDefaults
	 * does not write it.
	 */
	public static final String KEY_GEEK_MODE_PREVIEW_REQUEST = "geek_mode_preview_request";
	public static final String KEY_GEEK_MODE_DISPLAY_STATUS = "geek_mode_display_status";
	public static final String KEY_GEEK_MODE_CANDIDATE_WORD_SIZE = "geek_mode_candidate_word_size";
	public static final String KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG = "geek_mode_general_region_change_flag";
	public static final String KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG = "geek_mode_candidate_region_change_flag";
	public static final String KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG = "geek_mode_keyboard_region_change_flag";
	public static final String KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG = "geek_mode_handwrite_region_change_flag";
	public static final String KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG = "geek_mode_animation_region_change_flag";
	public static final String KEY_GEEK_MODE_KEYBOARD_FONT_CN = "geek_mode_keyboard_font_cn";
	public static final String KEY_GEEK_MODE_KEYBOARD_FONT_EN = "geek_mode_keyboard_font_en";
	public static final String KEY_GEEK_MODE_KEYBOARD_VOLUME = "geek_mode_keyboard_volume";
	public static final String KEY_GEEK_MODE_KEYBOARD_VIBRATE = "geek_mode_keyboard_vibrate";
	public static final String KEY_GEEK_MODE_KEYBOARD_FONT_SIZE = "geek_mode_keyboard_font_size";
	public static final String KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING = "geek_mode_keyboard_letter_captial_setting";
	public static final String KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE = "geek_mode_night_mode_black_value";
	public static final String KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR = "geek_mode_handwrite_light_theme_paint_color";
	public static final String KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR = "geek_mode_handwrite_deep_theme_paint_color";
	public static final String KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS = "geek_mode_handwrite_paint_checkness";
	public static final String KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME = "geek_mode_handwrite_pen_up_time";
	public static final String KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED = "geek_mode_cloud_trigger_speed";
	public static final String KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH = "geek_mode_cloud_trigger_pinyin_length";
	public static final String KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY = "geek_mode_aso_and_auto_punctuation_display";
	public static final String KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR = "geek_mode_candidate_light_theme_color";
	public static final String KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR = "geek_mode_candidate_deep_theme_color";
	public static final String KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE = "geek_mode_display_emoji_candidate";
	public static final String KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE = "geek_mode_display_emoji_word_candidate";
	public static final String KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL = "geek_mode_show_association_symbol";
	public static final String KEY_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE = "geek_mode_show_gif_associton_candidate";
	public static final String KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR = "geek_mode_handwrite_light_theme_paint_use_default_color";
	public static final String KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR = "geek_mode_handwrite_deep_theme_paint_use_default_color";
	public static final String KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR = "geek_mode_candidate_light_theme_use_default_color";
	public static final String KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFALUT_COLOR = "geek_mode_candidate_deep_theme_use_defalut_color";
	public static final String KEY_GEEK_MODE_DISPLAY_STYLE = "geek_mode_display_style";
	public static final String KEY_GEEK_MODE_EMOJI_SIZE_ADJUST = "geek_mode_emoji_size_adjust";
	public static final String KEY_GEEK_MODE_CLOUD_EXP = "geek_mode_cloud_exp";
	public static final String KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE = "geek_mode_display_double_candidate_fixed_mode";
	/**
	 * Key alpha is exported and importable, yet neither reset helper writes it, and its cache is
	 * cleared only at the end of an import.
	 */
	public static final String KEY_GEEK_MODE_KEY_ALPHA = "geek_mode_key_alpha";
	/**
	 * The keyboard background colour and mask colour are exported with their DEFAULT_ values; this
	 * class has no getter or setter for them.
	 */
	public static final String KEY_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR = "geek_mode_keyboard_backgroud_color";
	public static final String KEY_GEEK_MODE_KEYBOARD_BACKGROUD_USE_COLOR = "geek_mode_keyboard_backgroud_use_color";
	public static final String KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE = "geek_mode_hide_left_vert_candidate";
	public static final String KEY_GEEK_MODE_HIDE_0_KEY = "geek_mode_hide_0_key";
	public static final String KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL = "geek_mode_hide_26_key_fast_symbol";
	public static final String KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL = "geek_mode_hide_9_key_fast_symbol";
	public static final String KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT = "geek_mode_open_26_key_press_prompt";
	public static final String KEY_GEEK_MODE_YZYJ_AS_CLEAR = "geek_mode_yzyj_as_clear";
	public static final String KEY_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR = "geek_mode_keyboard_background_mask_color";
	public static final String KEY_GEEK_MODE_STAR_TOTATE_SPEED = "geek_mode_star_totate_speed";
	public static final String KEY_GEEK_MODE_STAR_MAX_NUM = "geek_mode_star_max_num";
	public static final String KEY_GEEK_MODE_STAR_ROTATE_ANGLE = "geek_mode_star_rotate_angle";
	/**
	 * Correction switch and strength are both cached, reset and exported. Only
	 * setQwertyInputCorrectionAdjust also forwards the strength to Engine.
	 */
	public static final String KEY_ENABLE_QWERTY_INPUT_CORRECTION = "enable_qwerty_input_correction";
	public static final String KEY_QWERTY_INPUT_CORRECTION_ADJUST = "qwerty_input_correction_adjust";

	/** 以下变量保存在单独的 offset 配置文件中 */
	public static final String KEY_OFFSET = "offset";
	/**
	 * KEY_OFFSET above names both the separate offset preferences file and a key inside it. From
	 * here through the landscape candidate-view width, each key lives in that file, is registered
	 * in offsetKeys, and is read or written through getOffsetInt, putOffsetInt or
	 * putOffsetPreference rather than the default-preferences helpers.
	 */
	public static final String KEY_LANDSCAPE_OFFSET = "landscape_offset";
	public static final String KEY_WIDTHOFFSET = "widthoffset";
	public static final String KEY_LANDSCAPE_WIDTH_OFFSET = "landscape_width_offset";
	public static final String KEY_WIDTHRIGHTOFFSET = "widthrightoffset";
	public static final String KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET = "landscape_width_right_offset";
	public static final String KEY_HEIGHT_MIN_X_OFFSET = "heightminxoffset";
	public static final String KEY_HEIGHTMAXXOFFSET = "heightmaxxoffset";
	public static final String KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET = "landscape_height_min_x_offset";
	public static final String KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET = "landscape_height_max_x_offset";
	public static final String KEY_HEIGHTMINYOFFSET = "heightminyoffset";
	public static final String KEY_HEIGHTMAXYOFFSET = "heightmaxyoffset";
	public static final String KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET = "landscape_height_min_y_offset";
	public static final String KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET = "landscape_height_max_y_offset";
	public static final String KEY_LEFTWIDTHMINOFFSET = "leftwidthminoffset";
	public static final String KEY_LEFTWIDTHMAXOFFSET = "leftwidthmaxoffset";
	public static final String KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET = "landscape_left_width_min_offset";
	public static final String KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET = "landscape_left_width_max_offset";
	public static final String KEY_LEFTWIDTHMINYOFFSET = "leftwidthminyoffset";
	public static final String KEY_LEFTWIDTHMAXYOFFSET = "leftwidthmaxyoffset";
	public static final String KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET = "landscape_left_width_min_y_offset";
	public static final String KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET = "landscape_left_width_max_y_offset";
	public static final String KEY_RIGHTWIDTHMINOFFSET = "rightwidthminoffset";
	public static final String KEY_RIGHTWIDTHMAXOFFSET = "rightwidthmaxoffset";
	public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET = "landscape_right_width_min_offset";
	public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET = "landscape_right_width_max_offset";
	public static final String KEY_RIGHTWIDTHMINYOFFSET = "rightwidthminyoffset";
	public static final String KEY_RIGHTWIDTHMAXYOFFSET = "rightwidthmaxyoffset";
	public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET = "landscape_right_width_min_y_offset";
	public static final String KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET = "landscape_right_width_max_y_offset";
	public static final String KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST = "diagonal_scal_left_min_x_offest";
	public static final String KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST = "diagonal_scal_left_max_x_offest";
	public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST = "landscape_diagonal_scal_left_min_x_offest";
	public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST = "landscape_diagonal_scal_left_max_x_offest";
	public static final String KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST = "diagonal_scal_right_min_x_offest";
	public static final String KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST = "diagonal_scal_right_max_x_offest";
	public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST = "landscape_diagonal_scal_right_min_x_offest";
	public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST = "landscape_diagonal_scal_right_max_x_offest";
	public static final String KEY_DIAGONAL_SCAL_MIN_Y_OFFEST = "diagonal_scal_min_y_offest";
	public static final String KEY_DIAGONAL_SCAL_MAX_Y_OFFEST = "diagonal_scal_max_y_offest";
	public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST = "landscape_diagonal_scal_min_y_offest";
	public static final String KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST = "landscape_diagonal_scal_max_y_offest";
	public static final String KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH = "candidateview_right_button_region_width";
	public static final String KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH = "landscape_candidateview_right_button_region_width";

	/**
	 * Of this group, this class itself uses only the habit backup and restore keys, the new-flag
	 * keys driven by setThemeUnreadCount, the local words-engine MD5 and the delete-key hint.
	 */
	public static final String KEY_PRIVATE_WORD_UPDATE_TIME = "private_word_update_time";
	public static final String KEY_PRIVATE_WORD_CHECK_UPDATE = "private_word_check_update";
	public static final String KEY_PRIVATE_WORD_LIST = "private_word_list";
	public static final String KEY_NEW_RECOMMEND_PRIVATE_WORD = "new_recommend_private_word";
	public static final String KEY_AGREE_PERMISSION_OF_MANUAL_UPDATE_VERSION = "agree_permission_of_manual_update_version";
	public static final String KEY_AGREE_PERMISSION_OF_AUTO_UPDATE_VERSION = "agree_permission_of_auto_update_version";
	public static final String KEY_AUTO_UPDATE_VERSION = "auto_update_version";
	public static final String KEY_AGREE_PERMISSION_OF_VOICE = "agree_permission_of_voice";
	public static final String KEY_AGREE_PERMISSION_OF_HANDWRITING = "agree_permission_of_handwriting";
	public static final String KEY_AGREE_PERMISSION_OF_THEME = "agree_permission_of_theme";
	public static final String KEY_AGREE_PERMISSION_OF_KEYBOARD_MUSIC = "agree_permission_of_keyboard_music";
	public static final String KEY_FIRST_ASK_NETWORK_ACTIVATION = "first_ask_network_activation";
	public static final String KEY_NEED_GUIDE_FUNCTION_NET_CON_PROMPT = "need_guide_function_net_con_prompt";
	/**
	 * The two habit backup flags are booleans exported with default true, while KEY_HABIT_RESTORE
	 * is exported as an int with default 0. resetAllToDefaults removes all three instead of
	 * writing values, so afterwards each reader falls back to its own default.
	 */
	public static final String KEY_HABIT_BACKUP_FOR_CLOUD = "habit_backup_for_cloud";
	public static final String KEY_HABIT_BACKUP_FOR_LOCAL = "habit_backup_for_local";
	public static final String KEY_HABIT_RESTORE = "habit_restore";
	public static final String KEY_AGREE_PERMISSION_OF_CONTACTS = "agree_permission_of_contacts";
	/**
	 * These new-flag keys are set and cleared by setThemeUnreadCount.
	 * KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG is only read there, and it decides whether clearing
	 * the theme count may also clear the setting-more flag.
	 */
	public static final String KEY_SETTING_ENTRY_NEW_FLAG = "setting_entry_new_flag";
	public static final String KEY_PRIVATE_WORD_ENTRY_NEW_FLAG = "private_word_entry_new_flag";
	public static final String KEY_PRIVATE_WORD_RECOMMEND_NEW_FLAG = "private_word_recommend_new_flag";
	public static final String KEY_SETTING_MORE_NEW_FLAG = "setting_more_new_flag";
	public static final String KEY_THEME_SETTING_ENTRY_NEW_FLAG = "theme_setting_entry_new_flag";
	public static final String KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG = "common_setting_theme_icon_new_flag";
	public static final String KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG = "check_update_setting_entry_new_flag";
	public static final String KEY_LOTTERY_TIME_DIFF = "lottery_time_diff";
	public static final String KEY_LOTTERY_USER_NUMBER = "lottery_user_number";
	public static final String KEY_TIME_UPDATE_GIFWORD = "time_update_gifword";
	public static final String KEY_TIME_CHECK_GIFWORD = "time_check_gifword";
	public static final String KEY_TIME_UPDATE_WORDS_ENGINE = "time_update_words_engine";
	public static final String KEY_WORDS_ENGINE_CONTENT = "words_engine_content";
	public static final String KEY_WORDS_ENGINE_FILE_MD5 = "words_engine_file_md5";
	/**
	 * Written by setLocalWordsEngineMd5. getLocalWordsEngineMd5 returns the hash of the given file
	 * when this key is absent.
	 */
	public static final String KEY_WORDS_ENGINE_LOCAL_FILE_MD5 = "words_engine_local_file_md5";
	/**
	 * Cached by isDeleteKeyClearActionHint. Its setter discards its first two calls after startup
	 * or a reset, as traced at setDeleteKeyClearActionHint.
	 */
	public static final String KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON = "delete_key_clear_action_hint_on";

	// 极客模式默认值
	public static final boolean DEFAULT_GEEK_MODE_USE_STATUS = false;
	public static final boolean DEFAULT_GEEK_MODE_DISPLAY_STATUS = true;
	public static final boolean DEFAULT_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG = true;
	public static final boolean DEFAULT_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG = true;
	public static final boolean DEFAULT_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG = true;
	public static final boolean DEFAULT_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG = true;
	public static final boolean DEFAULT_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG = true;
	/**
	 * Default for the cached getGeekCandidateWordSize. resetGeekModeDefaults does not write this
	 * key, so resetAllToDefaults writes it directly.
	 */
	public static final int DEFAULT_GEEK_MODE_CANDIDATE_WORD_SIZE = 20;
	public static final boolean DEFAULT_GEEK_MODE_KEYBOARD_FONT_CN = false;
	public static final boolean DEFAULT_GEEK_MODE_KEYBOARD_FONT_EN = false;
	/**
	 * Volume and the int vibrate level default to 3 and 0. Like the candidate word size, they are
	 * reset by resetAllToDefaults, and their caches are cleared by resetPreferenceCaches rather
	 * than resetGeekModeCache.
	 */
	public static final int DEFAULT_GEEK_MODE_KEYBOARD_VOLUME = 3;
	public static final int DEFAULT_GEEK_MODE_KEYBOARD_VIBRATE = 0;
	public static final int DEFAULT_GEEK_MODE_KEYBOARD_FONT_SIZE = 20;
	public static final boolean DEFAULT_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING = true;
	/**
	 * Default for getGeekNightModeBlackValue. resetGeekModeDefaults writes it to the preferences
	 * without calling PopupUtils, unlike setGeekNightModeBlackValue.
	 */
	public static final int DEFAULT_GEEK_MODE_NIGHT_MODE_BLACK_VALUE = 60;
	/**
	 * The paint and candidate colour defaults are stored with putIntPref as plain ints and
	 * exported in the int section like any other int setting.
	 */
	public static final int DEFAULT_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR = -16733953;
	public static final int DEFAULT_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR = -1;
	public static final int DEFAULT_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS = 5;
	/**
	 * Default for the cached getGeekHandwritePenUpTime. resetAllToDefaults and the backup use it,
	 * and resetPreferenceCaches clears that cache.
	 */
	public static final int DEFAULT_GEEK_MODE_HANDWRITE_PEN_UP_TIME = 500;
	public static final int DEFAULT_GEEK_MODE_CLOUD_TRIGGER_SPEED = 300;
	public static final int DEFAULT_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH = 4;
	public static final boolean DEFAULT_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY = true;
	public static final int DEFAULT_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR = -13421773;
	public static final int DEFAULT_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR = -16725761;
	public static final boolean DEFAULT_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE = true;
	public static final boolean DEFAULT_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL = true;
	public static final boolean DEFAULT_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE = true;
	public static final boolean DEFAULT_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR = true;
	public static final boolean DEFAULT_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR = true;
	public static final boolean DEFAULT_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE = false;
	public static final boolean DEFAULT_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR = true;
	public static final boolean DEFAULT_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFAULT_COLOR = true;
	public static final boolean DEFAULT_GEEK_MODE_DISPLAY_STYLE = true;
	public static final int DEFAULT_GEEK_MODE_EMOJI_SIZE_ADJUST = 2;
	public static final boolean DEFAULT_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE = true;
	public static final boolean DEFAULT_GEEK_MODE_CLOUD_EXP = false;
	public static final int DEFAULT_GEEK_MODE_KEY_ALPHA = 0;
	public static final int DEFAULT_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR = -16725761;
	public static final int DEFAULT_GEEK_MODE_KEYBOARD_BACKGROUD_USE_COLOR = 1;
	public static final boolean DEFAULT_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE = false;
	public static final boolean DEFAULT_GEEK_MODE_HIDE_0_KEY = false;
	public static final boolean DEFAULT_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL = false;
	public static final boolean DEFAULT_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL = false;
	public static final boolean DEFAULT_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT = true;
	public static final boolean DEFAULT_GEEK_MODE_YZYJ_AS_CLEAR = false;
	public static final int DEFAULT_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR = 0;
	/**
	 * The three star settings share one pattern: resetGeekModeDefaults writes these defaults,
	 * resetGeekModeCache clears their caches, and the backup exports them in the int section.
	 */
	public static final int DEFAULT_GEEK_MODE_STAR_TOTATE_SPEED = 2;
	public static final int DEFAULT_GEEK_MODE_STAR_MAX_NUM = 3;
	public static final int DEFAULT_GEEK_MODE_STAR_ROTATE_ANGLE = 340;
	public static final boolean DEFAULT_ENABLE_QWERTY_INPUT_CORRECTION = true;
	/**
	 * Used by the getter, the reset and the backup. The reset writes only the preference and does
	 * not call Engine.setCorrectionAdjust.
	 */
	public static final int DEFAULT_QWERTY_INPUT_CORRECTION_ADJUST = 2;
	public static final boolean DEFAULT_SPACE_KEY_SELECT_ASSOCIATE_WORD = false;

	/**
	 * Both voice-input flags are written as false by resetAllToDefaults and are not exported.
	 */
	public static final String KEY_HAS_USED_VOICE_INPUT = "has_used_voice_input";
	public static final String KEY_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE = "has_used_voice_input_unsupported_locale";
	/**
	 * Each of the three top-animation keys has a cached getter defaulting to true. Neither the
	 * reset nor the backup touches them, so their caches stay valid across a reset.
	 */
	public static final String KEY_TOP_ANIMOTION_ACTION = "top_animotion_action";
	public static final String KEY_TOP_ANIMOTION_ACTION_TO_RIGHT = "top_animotion_action_to_right";
	public static final String KEY_TOP_ANIMOTION_ACTION_TO_LEFT = "top_animotion_action_to_left";

	// 常规设置默认值
	public static final boolean DEFAULT_VIBRATE_ON = false;
	public static final boolean DEFAULT_SOUND_ON = true;
	public static final boolean DEFAULT_AUTO_CAP = true;
	public static final boolean DEFAULT_QUICK_FIXES = true;
	public static final boolean DEFAULT_SHOW_SUGGESTIONS = true;
	public static final boolean DEFAULT_SMART_ENGLISH_AUTO_ADD_SPACE = true;
	public static final boolean DEFAULT_HAS_USED_VOICE_INPUT = false;
	public static final boolean DEFAULT_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE = false;
	public static final boolean DEFAULT_AUTO_SHOW_PUNCTUATIONS = true;
	public static final boolean DEFAULT_MULTITAP_SHOW_CANDIDATE = true;
	public static final int DEFAULT_ASSOCIATION_MODE = 0;
	public static final String DEFAULT_SELECTED_LANGUAGES = "";
	public static final String DEFAULT_INPUT_LANGUAGE = "";
	public static final boolean DEFAULT_ENABLE_NETWORK_FUNCTION = true;
	public static final boolean DEFAULT_KEY_PRESS_RHYTHM_SENSITIVE = false;
	public static final boolean DEFAULT_PINYIN_INITIALS_SEPARATOR_MODE = false;
	public static final boolean DEFAULT_ASSOCIATION_ENABLE = true;
	public static final int DEFAULT_CH_INPUT_TYPE = 1;
	public static final int DEFAULT_EN_INPUT_TYPE = 7;
	public static final int DEFAULT_CH_INPUT_PREVIOUS_TYPE = 1;
	public static final int DEFAULT_EN_INPUT_PREVIOUS_TYPE = 7;
	public static final int DEFAULT_KEYBOARD_9KEYS_STYLE = 1;
	/**
	 * Signature returned by getKeyboardThemeSignature when none is stored; resetAllToDefaults
	 * writes it back with the current time as its update time.
	 */
	public static final String DEFAULT_KEYBOARD_THEME = "built_in_octopus";
	public static final boolean DEFAULT_AUTO_UPDATE_HOTWORD = true;
	public static final boolean DEFAULT_QWERTY_ON = true;
	public static final int DEFAULT_CLOUD_INPUT = 0;
	public static final boolean DEFAULT_AUTO_LOAD_CONTACTS = false;
	public static final boolean DEFAULT_TEST_CLOUD_LIB_ON = false;
	public static final int DEFAULT_VOICE_INPUT = 1;
	public static final int DEFAULT_KEYBOARD_LAYOUT = 1;
	public static final boolean DEFAULT_CHINESE_STROKE_INPUT_MODE = false;
	public static final boolean DEFAULT_LONGPRESS_DIGIT_KEYS_ENABLE = false;
	public static final boolean DEFAULT_SCENE_SENSITIVE_STATUS = true;
	public static final boolean DEFAULT_SCENE_SENSITIVE_STATUS_NEED_PROMPT = false;
	public static final boolean DEFAULT_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT = true;
	public static final boolean DEFAULT_SCENE_SENSITIVE_AUTO_HINT = false;
	public static final boolean DEFAULT_NIGHT_MODE = false;
	public static final boolean DEFAULT_APP_SENSITIVE_ON = true;
	public static final boolean DEFAULT_PINYIN_SELECT_SPELL_CONTINUOUSLY = false;
	public static final int DEFAULT_HAND_WRITING_MODE = 1;
	public static final boolean DEFAULT_PINYIN_FUZZY_STATE = false;
	public static final int DEFAULT_PINYIN_FUZZY_VALUE = 0;
	public static final boolean DEFAULT_MUSIC_KEYBOARD = false;
	public static final boolean DEFAULT_TC_INPUT_SWITCHER_STATUS = false;
	public static final boolean DEFAULT_ENGINEERING_MODE_STATUS = false;
	public static final boolean DEFAULT_DISPLAY_MEMORY_STATUS_INFO = false;
	public static final boolean DEFAULT_DISPLAY_INPUT_WORDS_COUNT = false;
	public static final boolean DEFAULT_GEEK_MODE_PREVIEW_REQUEST = false;
	public static final boolean DEFAULT_CREATE_NEW_INPUT_SWITCHER_PIC = false;
	public static final String DEFAULT_PUBLIC_STORAGE_PATH = "";
	public static final String DEFAULT_EMOJI_VERSION = "";
	public static final boolean DEFAULT_DELETE_KEY_CLEAR_ACTION_HINT_ON = true;
	public static final boolean DEFAULT_USER_EXP_IMPROVE_PLANS = true;

	/**
	 * Private keys reachable only through this class. The experience-plan switch is exported in
	 * the boolean section, the unread count is reset to DEFAULT_THEME_UNREAD_COUNT but not
	 * exported, and the lucky flag uses a dotted key string.
	 */
	private static final String KEY_USER_EXP_IMPROVE_PLANS_SWTICH = "user_exp_improve_plans_swtich";
	private static final String KEY_THEME_UNREAD_COUNT = "theme_unread_count";
	private static final String KEY_I_AM_LUCKY = "pref.key.i.am.lucky";
	private static final int DEFAULT_THEME_UNREAD_COUNT = 0;

	/** 保存在 offset 配置文件中的键，导入时按此区分存储位置 */
	public static Map<String, Boolean> offsetKeys = new HashMap<String, Boolean>();
	static {
		// Every entry maps to true. importSettingsFromJson only tests whether get returns
		// non-null, so membership alone routes an imported int to the offset file instead of the
		// default preferences. A new offset key needs an entry here as well as in
		// buildSettingsJson, or a restore would put its value into the default preferences while
		// getOffsetInt keeps reading the offset file.
		offsetKeys.put(KEY_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_OFFSET, true);
		offsetKeys.put(KEY_WIDTHOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_WIDTH_OFFSET, true);
		offsetKeys.put(KEY_WIDTHRIGHTOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, true);
		offsetKeys.put(KEY_HEIGHT_MIN_X_OFFSET, true);
		offsetKeys.put(KEY_HEIGHTMAXXOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET, true);
		offsetKeys.put(KEY_HEIGHTMINYOFFSET, true);
		offsetKeys.put(KEY_HEIGHTMAXYOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET, true);
		offsetKeys.put(KEY_LEFTWIDTHMINOFFSET, true);
		offsetKeys.put(KEY_LEFTWIDTHMAXOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET, true);
		offsetKeys.put(KEY_LEFTWIDTHMINYOFFSET, true);
		offsetKeys.put(KEY_LEFTWIDTHMAXYOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET, true);
		offsetKeys.put(KEY_RIGHTWIDTHMINOFFSET, true);
		offsetKeys.put(KEY_RIGHTWIDTHMAXOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET, true);
		offsetKeys.put(KEY_RIGHTWIDTHMINYOFFSET, true);
		offsetKeys.put(KEY_RIGHTWIDTHMAXYOFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET, true);
		offsetKeys.put(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET, true);
		offsetKeys.put(KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, true);
		offsetKeys.put(KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, true);
		offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, true);
		offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, true);
		offsetKeys.put(KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, true);
		offsetKeys.put(KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, true);
		offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, true);
		offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, true);
		offsetKeys.put(KEY_DIAGONAL_SCAL_MIN_Y_OFFEST, true);
		offsetKeys.put(KEY_DIAGONAL_SCAL_MAX_Y_OFFEST, true);
		offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST, true);
		offsetKeys.put(KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST, true);
		offsetKeys.put(KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, true);
		offsetKeys.put(KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, true);
	}

	/** 设置备份目录与备份文件 */
	public static String backupDirectory =
			StorageUtils.getRootPath() + "backup" + File.separator;
	/**
	 * Both paths are fixed once, at class initialisation, from StorageUtils.getRootPath(). The
	 * file path is built by string concatenation, so assigning a new backupDirectory later leaves
	 * settingsBackupFile pointing at the old directory. exportSettingsToJson creates the directory
	 * when it is missing and writes this file.
	 */
	public static String settingsBackupFile = backupDirectory + "settings.json";

	/**
	 * Looks the preferences up through ChocolateIME.appContext on every call, so that static field
	 * has to be set before any getter or setter in this class runs.
	 */
	public static SharedPreferences getDefaultPrefs(){
		return PreferenceManager.getDefaultSharedPreferences(ChocolateIME.appContext);
	}

	/**
	 * Returns defaultValue when the key is absent; each cached getter passes its default here on
	 * its first load only.
	 */
	public static boolean getBooleanPref(String prefName, boolean defaultValue) {
		return getDefaultPrefs().getBoolean(prefName, defaultValue);
	}
	
	/**
	 * commit writes to disk synchronously and its boolean result is not checked. The lock is the
	 * class object, which putBooleanPref and putLongPref share.
	 */
	public static synchronized void putIntPref(String prefName, int value) {
		SharedPreferences.Editor editor = getDefaultPrefs().edit();
		editor.putInt(prefName, value);
		editor.commit();
	}
	
	public static synchronized void putBooleanPref(String prefName, boolean value) {
		SharedPreferences.Editor editor = getDefaultPrefs().edit();
		editor.putBoolean(prefName, value);
		editor.commit();
	}

	/**
	 * Returns defaultValue for an absent key; the scene-word download time reads 0 that way until
	 * it is first set.
	 */
	public static long getLongPref(String prefName, long defaultValue) {
		return getDefaultPrefs().getLong(prefName, defaultValue);
	}

	public static synchronized void putLongPref(String prefName, long value) {
		SharedPreferences.Editor editor = getDefaultPrefs().edit();
		editor.putLong(prefName, value);
		editor.commit();
	}
	
	/**
	 * An absent key reads as 0; callers that need another default use getIntPrefOrDefault.
	 */
	public static int getIntPref(String prefName) {
		return getDefaultPrefs().getInt(prefName, 0);
	}
	
	public static int getIntPrefOrDefault(String prefName, int defaultValue) {
		return getDefaultPrefs().getInt(prefName, defaultValue);
	}

	public static String getStringPref(String prefName, String defaultValue) {
		return getDefaultPrefs().getString(prefName, defaultValue);
	}
	
	/**
	 * Commits at once, like the other put helpers, so a getter called right afterwards sees the
	 * value.
	 */
	public static void putStringPref(String prefName, String value) {
		SharedPreferences.Editor editor = getDefaultPrefs().edit();
		editor.putString(prefName, value);
		editor.commit();	
	}
	
	/**
	 * Checks containsPref first, so removing an absent key opens no editor and commits nothing.
	 */
	public static void removePref(String prefName) {
		SharedPreferences pref = getDefaultPrefs();
		if (containsPref(prefName)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.remove(prefName);
			editor.commit();
		}
	}
	
	public static boolean containsPref(String prefName) {
		return getDefaultPrefs().contains(prefName);
	}
	
	/**
	 * Uses the separate "time_stamp_for_plugin" preferences file, which resetAllToDefaults and the
	 * JSON backup do not touch.
	 */
	public static void putTimestampPref(String prefName, long value) {
		Context context = ChocolateIME.appContext;
		SharedPreferences pref = context.getSharedPreferences("time_stamp_for_plugin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(prefName, value);
		editor.commit();
	}
	
	/**
	 * A timestamp that was never stored reads as 0.
	 */
	public static long getTimestampPref(String prefName) {
		Context context = ChocolateIME.appContext;
		SharedPreferences pref = context.getSharedPreferences("time_stamp_for_plugin", Context.MODE_PRIVATE);
		return pref.getLong(prefName, 0);
	}
	
	public static void setLocalWordsEngineMd5(String md5) {
		putStringPref(KEY_WORDS_ENGINE_LOCAL_FILE_MD5, md5);
	}
	
	/**
	 * Java evaluates the default argument before getStringPref runs, so the file is hashed on
	 * every call, even when a stored MD5 exists. The hash becomes the result only when
	 * KEY_WORDS_ENGINE_LOCAL_FILE_MD5 is absent.
	 */
	public static String getLocalWordsEngineMd5(String filepath) {
		return getStringPref(KEY_WORDS_ENGINE_LOCAL_FILE_MD5, FileUtils.getFileMd5(new File(filepath)));
	}
	
	/** 模糊音值为特定值时表示已解锁 */
	public static boolean isPinyinFuzzyUnlocked() {
		// True only when the stored int equals 7967. An absent key reads as 0, and
		// resetAllToDefaults writes 0, so a reset locks it again, while restoring settings.json
		// brings back whatever value was exported.
		return getIntPrefOrDefault(KEY_PINYIN_FUZZY_VALUE, 0) == 7967
				? true
				: false;
	}
	
	public static boolean isPinyinFuzzyState() {
		return getBooleanPref(KEY_PINYIN_FUZZY_STATE, false);
	}

	/** 10000 表示位置不可用 */
	public static void setNewSceneWordEnabled(boolean enabled) {
		// The flag is committed before the location lookup, so it is stored even when no place id
		// can be recorded.
		putBooleanPref(KEY_HAC_NEW_SCENE_WORD, enabled);
		// Starts from the 10000 sentinel, so a missing LocationService instance reads as no
		// location.
		float lat = 10000f;
		float lng = 10000f;
		if (LocationService.getInstance() != null) {
			lat = LocationService.getInstance().getLatitude();
			lng = LocationService.getInstance().getLongitude();
		}
		// Both coordinates must differ from the sentinel. For example, enabled with a location of
		// 30.0 and 120.0 stores the place id for that point, while enabled with 10000 and 10000
		// removes it.
		if (enabled && lat != 10000f && lng != 10000f) {
			// The coordinates are fetched again from the service rather than taken from lat and
			// lng.
			putStringPref(KEY_PALCE_ID_FOR_NEW_SCENE_WORD,
					LocationService.getInstance().getPlaceId(
							LocationService.getInstance().getLatitude(),
							LocationService.getInstance().getLongitude()));
		} else {
			// Disabling, or enabling without a usable location, removes the stored place id, so a
			// later match compares against no stored id.
			removePref(KEY_PALCE_ID_FOR_NEW_SCENE_WORD);
		}
	}
	
	public static boolean isNewSceneWordPlaceMatched() {
		float lat = 10000f;
		float lng = 10000f;
		if (LocationService.getInstance() != null) {
			lat = LocationService.getInstance().getLatitude();
			lng = LocationService.getInstance().getLongitude();
		}
		// Needs a usable location, a stored place id equal to the current one, and the flag set.
		// Because && short-circuits left to right, getPlaceId is reached only when a coordinate
		// differs from the sentinel, which can happen only after the null check found an instance.
		return (lat != 10000f && lng != 10000f)
			&& getStringPref(KEY_PALCE_ID_FOR_NEW_SCENE_WORD, "").equals(
					LocationService.getInstance().getPlaceId(lat, lng))
			&& getBooleanPref(KEY_HAC_NEW_SCENE_WORD, false);
	}
	
	public static long getSceneWordDownloadTime() {
		return getLongPref(KEY_SCENE_WORD_DOWNLOAD_TIME, 0);
	}
	
	public static void setSceneWordDownloadTime(long time) {
		putLongPref(KEY_SCENE_WORD_DOWNLOAD_TIME, time);
	}

	/**
	 * Requires both the stored status, default true, and network functions; isSceneSensitiveStatus
	 * tests the same two conditions in the opposite order.
	 */
	public static boolean isSceneSensitiveActive() {
		return getBooleanPref(KEY_SCENE_SENSITIVE_STATUS, true)
				&& LatinIME.isNetworkEnabled();
	}
	
	/**
	 * The auto hint reports true only while the master scene-sensitive status is on, so turning
	 * the status off hides the hint without changing its stored value.
	 */
	public static boolean isSceneSensitiveAutoHint() {
		return getBooleanPref(KEY_SCENE_SENSITIVE_STATUS, true)
				&& getBooleanPref(KEY_SCENE_SENSITIVE_AUTO_HINT, false);
	}
	
	/**
	 * Gated like the auto hint, but this setting defaults to true when its key is absent.
	 */
	public static boolean isSceneExperienceImprovement() {
		return getBooleanPref(KEY_SCENE_SENSITIVE_STATUS, true)
				&& getBooleanPref(KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT, true);
	}

	public static void setNightMode(boolean stat) {
		putBooleanPref(KEY_NIGHT_MODE, stat);
	}
	
	/**
	 * Uncached, so a value committed by a reset or an import shows on the next call.
	 */
	public static boolean isNightMode() {
		return getBooleanPref(KEY_NIGHT_MODE, false);
	}
	
	public static void setCreateNewInputSwitcherPic(boolean stat) {
		// Neither resetAllToDefaults nor the backup writes this key; only this setter does.
		putBooleanPref(KEY_CREATE_NEW_INPUT_SWITCHER_PIC, stat);
	}
	
	public static boolean isCreateNewInputSwitcherPic() {
		return getBooleanPref(KEY_CREATE_NEW_INPUT_SWITCHER_PIC, false);
	}
	
	/**
	 * Only sets the flag to true; nothing in this class clears it, resetAllToDefaults included.
	 */
	public static void markCloudUserDataUpdateOld() {
		putBooleanPref(KEY_CLOUD_USER_DATA_UPDATE_OLD, true);
	}
	
	public static boolean isCloudUserDataUpdateOld() {
		return getBooleanPref(KEY_CLOUD_USER_DATA_UPDATE_OLD, false);
	}
	
	/**
	 * Lazy cache: null means not yet loaded. The first call stores the preference into the field
	 * and returns it through the same assignment; later calls return the field without reading
	 * preferences. A write that bypasses setSoundOn, such as putBooleanPref during an import, is
	 * seen only after resetPreferenceCaches sets the field back to null.
	 */
	private static Boolean soundOnCache = null;
	public static boolean isSoundOn() {
		if (soundOnCache == null) {
			return soundOnCache = getBooleanPref(KEY_SOUND_ON, true);
		}
		return soundOnCache;
	}
	
	public static void setSoundOn(boolean soundON) {
		soundOnCache = soundON;
		putBooleanPref(KEY_SOUND_ON, soundOnCache);
	}

	/**
	 * Same lazy pattern as soundOnCache. Neither reset helper clears this cache, which fits
	 * resetAllToDefaults never writing KEY_APP_SENSITIVE_ON.
	 */
	private static Boolean appSensitiveOnCache = null;
	public static boolean isAppSensitiveOn() {
		if (appSensitiveOnCache == null) {
			return appSensitiveOnCache = getBooleanPref(KEY_APP_SENSITIVE_ON, true);
		}
		return appSensitiveOnCache;
	}
	
	public static void setAppSensitiveOn(boolean appSensitiveOn) {
		appSensitiveOnCache = appSensitiveOn;
		putBooleanPref(KEY_APP_SENSITIVE_ON, appSensitiveOn);
	}
	
	/**
	 * Uncached: the reset writes false, and the flag is not exported.
	 */
	public static boolean isMusicKeyboard() {
		return getBooleanPref(KEY_MUSIC_KEYBOARD, false);
	}
	
	public static void setMusicKeyboard(boolean musicKeyboard) {
		putBooleanPref(KEY_MUSIC_KEYBOARD, musicKeyboard);
	}
	
	/**
	 * The music and sound signatures are neither reset nor exported; each setter commits straight
	 * to the default preferences.
	 */
	public static void setMusicSignature(String musicSignature) {
		putStringPref(KEY_MUSIC_SIGNATURE, musicSignature);
	}
	
	/**
	 * Falls back to AssetsHelper.DEFAULT_MUSIC_SIGNATURE when nothing is stored.
	 */
	public static String getMusicSignature() {
		return getStringPref(KEY_MUSIC_SIGNATURE, AssetsHelper.DEFAULT_MUSIC_SIGNATURE);
	}
	
	public static void setSoundSignature(String soundSignature) {
		putStringPref(KEY_SOUND_SIGNATURE, soundSignature);
	}
	
	/**
	 * The fallback is a string resource, resolved through the application context on each call in
	 * which the key is absent.
	 */
	public static String getSoundSignature() {
		return getStringPref(KEY_SOUND_SIGNATURE, ChocolateIME.appContext
				.getString(R.string.sound_effect_iphone));
	}
	
	/** 按键音开启时返回当前音效路径，否则返回空串 */
	public static String getCurrentSoundPath() {
		// Checked first, so a muted keyboard returns "" without touching the sound registry;
		// isSoundOn may fill its cache here.
		if (! isSoundOn()) {
			return "";
		}
		// Any exception from the registry or the chosen pack is printed and becomes the same "" as
		// the muted case.
		try {
			// The music-keyboard flag picks the music pack; otherwise the regular sound pack
			// supplies the path.
			return AppSettings.isMusicKeyboard() ? SoundPackRegistry.getMusicPack().getSoundPath() : SoundPackRegistry.getSoundPack().getSoundPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Lazy cache defaulting to true. This class never writes the top-animation keys during a reset
	 * and never clears these caches, so only their setters change what these getters return.
	 */
	private static Boolean topAnimationActionCache = null;
	public static boolean isTopAnimationAction() {
		if (topAnimationActionCache == null) {
			return topAnimationActionCache = getBooleanPref(KEY_TOP_ANIMOTION_ACTION, true);
		}
		return topAnimationActionCache;
	}
	
	public static void setTopAnimationAction(boolean topAnimationAction) {
		topAnimationActionCache = topAnimationAction;
		putBooleanPref(KEY_TOP_ANIMOTION_ACTION, topAnimationActionCache);
	}
	
	//右滑设置按钮
	private static Boolean topAnimationToRightCache = null;
	/**
	 * Same pattern for the right-swipe setting, also defaulting to true, with no reset or export.
	 */
	public static boolean isTopAnimationToRight() {
		if ( topAnimationToRightCache == null ) {
			return topAnimationToRightCache = getBooleanPref( KEY_TOP_ANIMOTION_ACTION_TO_RIGHT, true );
		}
		return topAnimationToRightCache;
	}

	public static void setTopAnimationToRight(boolean topAnimationToRight) {
		topAnimationToRightCache = topAnimationToRight;
		putBooleanPref(KEY_TOP_ANIMOTION_ACTION_TO_RIGHT, topAnimationToRightCache );
	}
	
	//左滑设置按钮
	private static Boolean topAnimationToLeftCache = null;
	public static boolean isTopAnimationToLeft() {
		if ( topAnimationToLeftCache == null ) {
			return topAnimationToLeftCache = getBooleanPref( KEY_TOP_ANIMOTION_ACTION_TO_LEFT, true );
		}
		return topAnimationToLeftCache;
	}

	public static void setTopAnimationToLeft(boolean topAnimationToLeft) {
		topAnimationToLeftCache = topAnimationToLeft;
		putBooleanPref(KEY_TOP_ANIMOTION_ACTION_TO_LEFT, topAnimationToLeftCache );
	}
	
	/**
	 * Shared state of the delete-key hint. The cache follows the lazy pattern, and the counter
	 * records setter calls that were discarded, up to 2; resetAllToDefaults resets both.
	 */
	private static Boolean deleteKeyClearHintCache = null;
	private static int deleteKeyClearHintCounter = 0;

	/**
	 * Loaded with default false, matching DEFAULT_VIBRATE_ON; resets and imports clear it through
	 * resetPreferenceCaches.
	 */
	private static Boolean vibrateOnCache = null;
	public static boolean isVibrateOn() {
		if (vibrateOnCache == null) {
			return vibrateOnCache = getBooleanPref(KEY_VIBRATE_ON, false);
		}
		return vibrateOnCache;
	}
	
	public static void setVibrateOn(boolean vibrateOn) {
		vibrateOnCache = vibrateOn;
		putBooleanPref(KEY_VIBRATE_ON, vibrateOnCache);
	}

	/**
	 * Cleared by resetGeekModeCache, because resetGeekModeDefaults writes this key too.
	 */
	private static Boolean doubleRowCandidateCache = null;
	public static boolean isDoubleRowCandidateDisplay() {
		if (doubleRowCandidateCache == null) {
			return doubleRowCandidateCache = getBooleanPref(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, false);
		}
		return doubleRowCandidateCache;
	}
	
	public static void setDoubleRowCandidateDisplay(boolean doubleRowCandidate) {
		doubleRowCandidateCache = doubleRowCandidate;
		putBooleanPref(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, doubleRowCandidate);
	}

	/**
	 * Written false by resetGeekModeDefaults; its cache is cleared by resetGeekModeCache and after
	 * an import.
	 */
	private static Boolean geekCloudExpCache = null;
	public static boolean isGeekCloudExp() {
		if (geekCloudExpCache == null) {
			return geekCloudExpCache = getBooleanPref(KEY_GEEK_MODE_CLOUD_EXP, false);
		}
		return geekCloudExpCache;
	}
	
	public static void setGeekCloudExp(boolean geekCloudExp) {
		geekCloudExpCache = geekCloudExp;
		putBooleanPref(KEY_GEEK_MODE_CLOUD_EXP, geekCloudExp);
	}
	
	/**
	 * Assigned by the setter and by resolveUserExpImprovePlans; isUserExpImproveEnabled does not
	 * read it and recomputes on each call.
	 */
	private static Boolean userExpImproveCache = null;
	public static void setUserExpImprovePlans ( boolean on ) {
		userExpImproveCache = on;
		putBooleanPref( KEY_USER_EXP_IMPROVE_PLANS_SWTICH, on );
	}

	/** 网络功能关闭时始终为 false */
	public static boolean resolveUserExpImprovePlans(boolean defaultState) {
		// With network functions off the answer is false whatever the stored switch says, and the
		// cache is overwritten with false. With them on, the stored switch is read on every call,
		// falling back to defaultState.
		if (LatinIME.isNetworkEnabled()) {
			userExpImproveCache = getBooleanPref(
					KEY_USER_EXP_IMPROVE_PLANS_SWTICH, defaultState );
		} else {
			userExpImproveCache = false;
		}
		return userExpImproveCache;
	}

	/**
	 * An absent switch reads as true, the same default the backup uses for this key.
	 */
	public static boolean isUserExpImproveEnabled() {
		return resolveUserExpImprovePlans(true);
	}

	/**
	 * This getter and the next two assign the cache and return it in a separate step, with the
	 * same effect as the sound getters. resetAllToDefaults writes false to each of the three keys
	 * and then nulls these caches itself.
	 */
	private static Boolean engineeringModeCache = null;
	public static void setEngineeringMode(boolean isEngineeringMode) {
		engineeringModeCache = isEngineeringMode;
        AppSettings.putBooleanPref(KEY_ENGINEERING_MODE_STATUS, isEngineeringMode);
	}
	public static boolean isEngineeringMode() {
		if (engineeringModeCache == null) {
			engineeringModeCache =  getBooleanPref(KEY_ENGINEERING_MODE_STATUS, false);
		}
		return engineeringModeCache;
	}

	private static Boolean displayMemoryStatusCache = null;
	public static void setDisplayMemoryStatus(boolean displayMemoryStatus) {
		displayMemoryStatusCache = displayMemoryStatus;
        AppSettings.putBooleanPref(KEY_DISPLAY_MEMORY_STATUS, displayMemoryStatus);
	}
	public static boolean isDisplayMemoryStatus() {
		if (displayMemoryStatusCache == null) {
			displayMemoryStatusCache =  getBooleanPref(KEY_DISPLAY_MEMORY_STATUS, false);
		}
		return displayMemoryStatusCache;
	}

	private static Boolean displayInputWordsCountCache = null;
	public static void setDisplayInputWordsCount(boolean displayInputWordsCount) {
		displayInputWordsCountCache = displayInputWordsCount;
        AppSettings.putBooleanPref(KEY_DISPLAY_INPUT_WORDS_COUNT, displayInputWordsCount);
	}
	public static boolean isDisplayInputWordsCount() {
		if (displayInputWordsCountCache == null) {
			displayInputWordsCountCache =  getBooleanPref(KEY_DISPLAY_INPUT_WORDS_COUNT, false);
		}
		return displayInputWordsCountCache;
	}

	/**极客模式*/
	private static Boolean geekModeUseCache = null;
	
	/**
	 * Setting the cache here also decides what isGeekModeUseWithDefault returns, whatever default
	 * a later caller passes.
	 */
	public static void setGeekModeUse(boolean geekModeUse) {
		geekModeUseCache = geekModeUse;
        AppSettings.putBooleanPref(KEY_GEEK_MODE_USE_STATUS, geekModeUse);
	}
	/**
	 * defValue matters only on the first load; once geekModeUseCache holds a value, later calls
	 * return it regardless of the default they pass. For example, with the key absent, a first
	 * call with true caches true, and a later isGeekModeUse() also returns true.
	 */
	public static boolean isGeekModeUseWithDefault(boolean defValue) {
		if (geekModeUseCache == null) {
			geekModeUseCache =  getBooleanPref(KEY_GEEK_MODE_USE_STATUS, defValue);
		}
		return geekModeUseCache;
	}
	public static boolean isGeekModeUse() {
		return isGeekModeUseWithDefault(false);
	}

	/**
	 * The geek boolean getters from here on follow one pattern. Each loads once with a literal
	 * default and then returns the cache, its setter updates cache and preference together, and
	 * resetGeekModeCache clears the cache after resets and imports.
	 */
	private static Boolean geekModeDisplayStatusCache = null;
	public static boolean isGeekModeDisplayStatus () {
		if (geekModeDisplayStatusCache == null) {
			geekModeDisplayStatusCache = getBooleanPref(KEY_GEEK_MODE_DISPLAY_STATUS, true);
		}
		return geekModeDisplayStatusCache;
	}
	public static void setGeekModeDisplayStatus (boolean geekModeDisplayStatus) {
		geekModeDisplayStatusCache = geekModeDisplayStatus;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_STATUS, geekModeDisplayStatus);
	}
	
	private static Boolean geekGeneralRegionChangeCache = null;
	/**
	 * Defaults to true when absent. A new value takes effect only through the setter or after a
	 * cache reset.
	 */
	public static boolean isGeekGeneralRegionChange () {
		if (geekGeneralRegionChangeCache == null) {
			geekGeneralRegionChangeCache = getBooleanPref(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, true);
		}
		return geekGeneralRegionChangeCache;
	}
	public static void setGeekGeneralRegionChange (boolean geekGeneralRegionChange) {
		geekGeneralRegionChangeCache = geekGeneralRegionChange;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, geekGeneralRegionChange);
	}

	private static Boolean geekCandidateRegionChangeCache = null;
	public static boolean isGeekCandidateRegionChange () {
		if (geekCandidateRegionChangeCache == null) {
			geekCandidateRegionChangeCache = getBooleanPref(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, true);
		}
		return geekCandidateRegionChangeCache;
	}
	public static void setGeekCandidateRegionChange (boolean geekCandidateRegionChange) {
		geekCandidateRegionChangeCache = geekCandidateRegionChange;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, geekCandidateRegionChange);
	}

	private static Boolean geekKeyboardRegionChangeCache = null;
	public static boolean isGeekKeyboardRegionChange () {
		if (geekKeyboardRegionChangeCache == null) {
			geekKeyboardRegionChangeCache = getBooleanPref(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, true);
		}
		return geekKeyboardRegionChangeCache;
	}
	public static void setGeekKeyboardRegionChange (boolean geekKeyboardRegionChange) {
		geekKeyboardRegionChangeCache = geekKeyboardRegionChange;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, geekKeyboardRegionChange);
	}

	private static Boolean geekHandwriteRegionChangeCache = null;
	public static boolean isGeekHandwriteRegionChange () {
		if (geekHandwriteRegionChangeCache == null) {
			geekHandwriteRegionChangeCache = getBooleanPref(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, true);
		}
		return geekHandwriteRegionChangeCache;
	}
	public static void setGeekHandwriteRegionChange (boolean geekHandwriteRegionChange) {
		geekHandwriteRegionChangeCache = geekHandwriteRegionChange;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, geekHandwriteRegionChange);
	}

	private static Boolean geekAnimationRegionChangeCache = null;
	public static boolean isGeekAnimationRegionChange () {
		if (geekAnimationRegionChangeCache == null) {
			geekAnimationRegionChangeCache = getBooleanPref(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, true);
		}
		return geekAnimationRegionChangeCache;
	}
	public static void setGeekAnimationRegionChange (boolean geekAnimationRegionChange) {
		geekAnimationRegionChangeCache = geekAnimationRegionChange;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, geekAnimationRegionChange);
	}

	/**
	 * Integer caches work like the Boolean ones but take their defaults from the DEFAULT_GEEK_
	 * constants. This one is cleared by resetPreferenceCaches, not by resetGeekModeCache.
	 */
	private static Integer geekCandidateWordSizeCache = null;
	public static int getGeekCandidateWordSize () {
		if (geekCandidateWordSizeCache == null) {
			geekCandidateWordSizeCache = getIntPrefOrDefault(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, DEFAULT_GEEK_MODE_CANDIDATE_WORD_SIZE);
		}
		return geekCandidateWordSizeCache;
	}
	public static void setGeekCandidateWordSize (int geekCandidateWordSize) {
		geekCandidateWordSizeCache = geekCandidateWordSize;
		AppSettings.putIntPref(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, geekCandidateWordSize);
	}

	private static Boolean geekKeyboardFontCnCache = null;
	public static boolean isGeekKeyboardFontCn () {
		if (geekKeyboardFontCnCache == null) {
			geekKeyboardFontCnCache = getBooleanPref(KEY_GEEK_MODE_KEYBOARD_FONT_CN, false);
		}
		return geekKeyboardFontCnCache;
	}
	public static void setGeekKeyboardFontCn (boolean geekKeyboardFontCn) {
		geekKeyboardFontCnCache = geekKeyboardFontCn;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_KEYBOARD_FONT_CN, geekKeyboardFontCn);
	}

	private static Boolean geekKeyboardFontEnCache = null;
	public static boolean isGeekKeyboardFontEn () {
		if (geekKeyboardFontEnCache == null) {
			geekKeyboardFontEnCache = getBooleanPref(KEY_GEEK_MODE_KEYBOARD_FONT_EN, false);
		}
		return geekKeyboardFontEnCache;
	}
	public static void setGeekKeyboardFontEn (boolean geekKeyboardFontEn) {
		geekKeyboardFontEnCache = geekKeyboardFontEn;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_KEYBOARD_FONT_EN, geekKeyboardFontEn);
	}

	private static Boolean geekKeyboardCapitalCache = null;
	public static boolean isGeekKeyboardCapital () {
		if (geekKeyboardCapitalCache == null) {
			geekKeyboardCapitalCache = getBooleanPref(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, true);
		}
		return geekKeyboardCapitalCache;
	}
	public static void setGeekKeyboardCapital (boolean geekKeyboardCapital) {
		geekKeyboardCapitalCache = geekKeyboardCapital;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, geekKeyboardCapital);
	}

	private static Boolean geekAsoPunctuationCache = null;
	public static boolean isGeekAsoPunctuation () {
		if (geekAsoPunctuationCache == null) {
			geekAsoPunctuationCache = getBooleanPref(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, true);
		}
		return geekAsoPunctuationCache;
	}
	public static void setGeekAsoPunctuation (boolean geekAsoPunctuation) {
		geekAsoPunctuationCache = geekAsoPunctuation;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, geekAsoPunctuation);
	}

	private static Boolean geekHandwriteLightDefaultColorCache = null;
	public static boolean isGeekHandwriteLightDefaultColor () {
		if (geekHandwriteLightDefaultColorCache == null) {
			geekHandwriteLightDefaultColorCache = getBooleanPref(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, true);
		}
		return geekHandwriteLightDefaultColorCache;
	}
	public static void setGeekHandwriteLightDefaultColor (boolean geekHandwriteLightDefaultColor) {
		geekHandwriteLightDefaultColorCache = geekHandwriteLightDefaultColor;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, geekHandwriteLightDefaultColor);
	}

	private static Boolean geekHandwriteDeepDefaultColorCache = null;
	public static boolean isGeekHandwriteDeepDefaultColor () {
		if (geekHandwriteDeepDefaultColorCache == null) {
			geekHandwriteDeepDefaultColorCache = getBooleanPref(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, true);
		}
		return geekHandwriteDeepDefaultColorCache;
	}
	public static void setGeekHandwriteDeepDefaultColor (boolean geekHandwriteDeepDefaultColor) {
		geekHandwriteDeepDefaultColorCache = geekHandwriteDeepDefaultColor;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, geekHandwriteDeepDefaultColor);
	}
	
	private static Boolean geekDoubleCandidateFixedCache = null;
	public static boolean isGeekDoubleCandidateFixed () {
		if (geekDoubleCandidateFixedCache == null) {
			geekDoubleCandidateFixedCache = getBooleanPref(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true);
		}
		return geekDoubleCandidateFixedCache;
	}
	public static void setGeekDoubleCandidateFixed (boolean geekDoubleCandidateFixed) {
		geekDoubleCandidateFixedCache = geekDoubleCandidateFixed;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, geekDoubleCandidateFixed);
	}
	
	private static Boolean geekDisplayEmojiCandidateCache = null;
	public static boolean isGeekDisplayEmojiCandidate () {
		if (geekDisplayEmojiCandidateCache == null) {
			geekDisplayEmojiCandidateCache = getBooleanPref(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true);
		}
		return geekDisplayEmojiCandidateCache;
	}
	public static void setGeekDisplayEmojiCandidate (boolean geekDisplayEmojiCandidate) {
		geekDisplayEmojiCandidateCache = geekDisplayEmojiCandidate;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, geekDisplayEmojiCandidate);
	}

	private static Boolean geekDisplayEmojiWordCandidateCache = null;
	public static boolean isGeekDisplayEmojiWordCandidate () {
		if (geekDisplayEmojiWordCandidateCache == null) {
			geekDisplayEmojiWordCandidateCache = getBooleanPref(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false);
		}
		return geekDisplayEmojiWordCandidateCache;
	}
	public static void setGeekDisplayEmojiWordCandidate (boolean geekDisplayEmojiWordCandidate) {
		geekDisplayEmojiWordCandidateCache = geekDisplayEmojiWordCandidate;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, geekDisplayEmojiWordCandidate);
	}

	private static Boolean geekShowAssociationSymbolCache = null;
	public static boolean isGeekShowAssociationSymbol () {
		if (geekShowAssociationSymbolCache == null) {
			geekShowAssociationSymbolCache = getBooleanPref(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true);
		}
		return geekShowAssociationSymbolCache;
	}
	public static void setGeekShowAssociationSymbol (boolean geekShowAssociationSymbol) {
		geekShowAssociationSymbolCache = geekShowAssociationSymbol;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, geekShowAssociationSymbol);
	}

	private static Boolean geekShowGifAssociationCache = null;
	public static boolean isGeekShowGifAssociationCandidate () {
		if (geekShowGifAssociationCache == null) {
			geekShowGifAssociationCache = getBooleanPref(KEY_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE, true);
		}
		return geekShowGifAssociationCache;
	}
	public static void setGeekShowGifAssociationCandidate (boolean geekShowGifAssociationCandidate) {
		geekShowGifAssociationCache = geekShowGifAssociationCandidate;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE, geekShowGifAssociationCandidate);
	}

	private static Boolean geekHideLeftVertCandidateCache = null;
	public static boolean isGeekHideLeftVertCandidate () {
		if (geekHideLeftVertCandidateCache == null) {
			geekHideLeftVertCandidateCache = getBooleanPref(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, false);
		}
		return geekHideLeftVertCandidateCache;
	}
	public static void setGeekHideLeftVertCandidate (boolean geekHideLeftVertCandidate) {
		geekHideLeftVertCandidateCache = geekHideLeftVertCandidate;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, geekHideLeftVertCandidate);
	}

	private static Boolean geekHide0KeyCache = null;
	public static boolean isGeekHide0Key () {
		if (geekHide0KeyCache == null) {
			geekHide0KeyCache = getBooleanPref(KEY_GEEK_MODE_HIDE_0_KEY, false);
		}
		return geekHide0KeyCache;
	}
	public static void setGeekHide0Key (boolean geekHide0Key) {
		geekHide0KeyCache = geekHide0Key;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_0_KEY, geekHide0Key);
	}

	private static Boolean geekHide26KeyFastSymbolCache = null;
	public static boolean isGeekHide26KeyFastSymbol () {
		if (geekHide26KeyFastSymbolCache == null) {
			geekHide26KeyFastSymbolCache = getBooleanPref(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false);
		}
		return geekHide26KeyFastSymbolCache;
	}
	public static void setGeekHide26KeyFastSymbol (boolean geekHide26KeyFastSymbol) {
		geekHide26KeyFastSymbolCache = geekHide26KeyFastSymbol;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, geekHide26KeyFastSymbol);
	}

	private static Boolean geekHide9KeyFastSymbolCache = null;
	public static boolean isGeekHide9KeyFastSymbol () {
		if (geekHide9KeyFastSymbolCache == null) {
			geekHide9KeyFastSymbolCache = getBooleanPref(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, false);
		}
		return geekHide9KeyFastSymbolCache;
	}
	public static void setGeekHide9KeyFastSymbol (boolean geekHide9KeyFastSymbol) {
		geekHide9KeyFastSymbolCache = geekHide9KeyFastSymbol;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, geekHide9KeyFastSymbol);
	}

	private static Boolean geekOpen26KeyPressPromptCache = null;
	public static boolean isGeekOpen26KeyPressPrompt () {
		if (geekOpen26KeyPressPromptCache == null) {
			geekOpen26KeyPressPromptCache = getBooleanPref(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true);
		}
		return geekOpen26KeyPressPromptCache;
	}
	public static void setGeekOpen26KeyPressPrompt (boolean geekOpen26KeyPressPrompt) {
		geekOpen26KeyPressPromptCache = geekOpen26KeyPressPrompt;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, geekOpen26KeyPressPrompt);
	}

	private static Boolean geekYzyjAsClearCache = null;
	public static boolean isGeekYzyjAsClear () {
		if (geekYzyjAsClearCache == null) {
			geekYzyjAsClearCache = getBooleanPref(KEY_GEEK_MODE_YZYJ_AS_CLEAR, false);
		}
		return geekYzyjAsClearCache;
	}
	public static void setGeekYzyjAsClear (boolean geekYzyjAsClear) {
		geekYzyjAsClearCache = geekYzyjAsClear;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_YZYJ_AS_CLEAR, geekYzyjAsClear);
	}

	private static Boolean geekDisplayStyleCache = null;
	/** 不支持自定义显示样式时始终为 true */
	public static boolean isGeekDisplayStyle () {
		// Returned instead of the cached value while FeatureGate does not allow a customisable
		// display style.
		final boolean defaultValue = true;
		// The stored value is still loaded and kept while the gate is closed, so it applies again
		// once the gate opens.
		if (geekDisplayStyleCache == null) {
			geekDisplayStyleCache = getBooleanPref(KEY_GEEK_MODE_DISPLAY_STYLE, true);
		}
		if(FeatureGate.isDisplayStyleCustomizable()){
			return geekDisplayStyleCache;
		}else{
			return defaultValue;
		}
	}
	/**
	 * Stores the value even while the gate is closed; isGeekDisplayStyle keeps returning true
	 * until the gate opens.
	 */
	public static void setGeekDisplayStyle (boolean geekDisplayStyle) {
		geekDisplayStyleCache = geekDisplayStyle;
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_STYLE, geekDisplayStyle);
	}

	/**
	 * Key absent: the first call returns 2 and caches it. setGeekEmojiSizeAdjust(3) then makes
	 * later calls return 3 without a preference read.
	 */
	private static Integer geekEmojiSizeAdjustCache = null;
	public static int getGeekEmojiSizeAdjust () {
		if (geekEmojiSizeAdjustCache == null) {
			geekEmojiSizeAdjustCache = getIntPrefOrDefault(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, DEFAULT_GEEK_MODE_EMOJI_SIZE_ADJUST);
		}
		return geekEmojiSizeAdjustCache;
	}
	public static void setGeekEmojiSizeAdjust (int geekEmojiSizeAdjust) {
		geekEmojiSizeAdjustCache = geekEmojiSizeAdjust;
		AppSettings.putIntPref(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, geekEmojiSizeAdjust);
	}

	/**
	 * Default 3. resetAllToDefaults writes the key, and resetPreferenceCaches clears this cache.
	 */
	private static Integer geekKeyboardVolumeCache = null;
	public static int getGeekKeyboardVolume () {
		if (geekKeyboardVolumeCache == null) {
			geekKeyboardVolumeCache = getIntPrefOrDefault(KEY_GEEK_MODE_KEYBOARD_VOLUME, DEFAULT_GEEK_MODE_KEYBOARD_VOLUME);
		}
		return geekKeyboardVolumeCache;
	}
	public static void setGeekKeyboardVolume (int geekKeyboardVolume) {
		geekKeyboardVolumeCache = geekKeyboardVolume;
		AppSettings.putIntPref(KEY_GEEK_MODE_KEYBOARD_VOLUME, geekKeyboardVolume);
	}
	
	private static Integer geekKeyboardVibrateCache = null;
	public static int getGeekKeyboardVibrate () {
		if (geekKeyboardVibrateCache == null) {
			geekKeyboardVibrateCache = getIntPrefOrDefault(KEY_GEEK_MODE_KEYBOARD_VIBRATE, DEFAULT_GEEK_MODE_KEYBOARD_VIBRATE);
		}
		return geekKeyboardVibrateCache;
	}
	public static void setGeekKeyboardVibrate (int geekKeyboardVibrate) {
		geekKeyboardVibrateCache = geekKeyboardVibrate;
		AppSettings.putIntPref(KEY_GEEK_MODE_KEYBOARD_VIBRATE, geekKeyboardVibrate);
	}

	/**
	 * Default 20. resetGeekModeDefaults writes the key, and resetGeekModeCache clears this cache.
	 */
	private static Integer geekKeyboardFontSizeCache = null;
	public static int getGeekKeyboardFontSize () {
		if (geekKeyboardFontSizeCache == null) {
			geekKeyboardFontSizeCache = getIntPrefOrDefault(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, DEFAULT_GEEK_MODE_KEYBOARD_FONT_SIZE);
		}
		return geekKeyboardFontSizeCache;
	}
	public static void setGeekKeyboardFontSize (int geekKeyboardFontSize) {
		geekKeyboardFontSizeCache = geekKeyboardFontSize;
		AppSettings.putIntPref(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, geekKeyboardFontSize);
	}

	private static Integer geekNightModeBlackValueCache = null;
	public static int getGeekNightModeBlackValue () {
		if (geekNightModeBlackValueCache == null) {
			geekNightModeBlackValueCache = getIntPrefOrDefault(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, DEFAULT_GEEK_MODE_NIGHT_MODE_BLACK_VALUE);
		}
		return geekNightModeBlackValueCache;
	}
	public static void setGeekNightModeBlackValue (int geekNightModeBlackValue) {
		geekNightModeBlackValueCache = geekNightModeBlackValue;
		// The new level is pushed to PopupUtils only while geek mode is in use; isGeekModeUse
		// loads its cache with false if needed. Otherwise the value is only cached and stored.
		if(isGeekModeUse()){
			PopupUtils.applyNightModeBlackValue(geekNightModeBlackValue);
		}
		// Committed after the optional apply step, so the stored and cached values agree once the
		// method returns.
		AppSettings.putIntPref(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, geekNightModeBlackValue);
	}

	private static Integer geekStarRotateSpeedCache = null;
	public static int getGeekStarRotateSpeed () {
		if (geekStarRotateSpeedCache == null) {
			geekStarRotateSpeedCache = getIntPrefOrDefault(KEY_GEEK_MODE_STAR_TOTATE_SPEED, DEFAULT_GEEK_MODE_STAR_TOTATE_SPEED);
		}
		return geekStarRotateSpeedCache;
	}
	public static void setGeekStarRotateSpeed (int geekStarRotateSpeed) {
		geekStarRotateSpeedCache = geekStarRotateSpeed;
		AppSettings.putIntPref(KEY_GEEK_MODE_STAR_TOTATE_SPEED, geekStarRotateSpeed);
	}

	/**
	 * Default 3. Like the other star settings, it is written by resetGeekModeDefaults and exported
	 * in the int section.
	 */
	private static Integer geekStarMaxNumCache = null;
	public static int getGeekStarMaxNum () {
		if (geekStarMaxNumCache == null) {
			geekStarMaxNumCache = getIntPrefOrDefault(KEY_GEEK_MODE_STAR_MAX_NUM, DEFAULT_GEEK_MODE_STAR_MAX_NUM);
		}
		return geekStarMaxNumCache;
	}
	public static void setGeekStarMaxNum (int geekStarMaxNum) {
		geekStarMaxNumCache = geekStarMaxNum;
		AppSettings.putIntPref(KEY_GEEK_MODE_STAR_MAX_NUM, geekStarMaxNum);
	}

	private static Integer geekStarRotateAngleCache = null;
	public static int getGeekStarRotateAngle () {
		if (geekStarRotateAngleCache == null) {
			geekStarRotateAngleCache = getIntPrefOrDefault(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, DEFAULT_GEEK_MODE_STAR_ROTATE_ANGLE);
		}
		return geekStarRotateAngleCache;
	}
	public static void setGeekStarRotateAngle (int geekStarRotateAngle) {
		geekStarRotateAngleCache = geekStarRotateAngle;
		AppSettings.putIntPref(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, geekStarRotateAngle);
	}

	private static Integer geekHandwriteLightPaintColorCache = null;
	public static int getGeekHandwriteLightPaintColor () {
		if (geekHandwriteLightPaintColorCache == null) {
			geekHandwriteLightPaintColorCache = getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, DEFAULT_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR);
		}
		return geekHandwriteLightPaintColorCache;
	}
	public static void setGeekHandwriteLightPaintColor (int geekHandwriteLightPaintColor) {
		geekHandwriteLightPaintColorCache = geekHandwriteLightPaintColor;
		AppSettings.putIntPref(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, geekHandwriteLightPaintColor);
	}

	private static Integer geekHandwriteDeepPaintColorCache = null;
	public static int getGeekHandwriteDeepPaintColor () {
		if (geekHandwriteDeepPaintColorCache == null) {
			geekHandwriteDeepPaintColorCache = getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, DEFAULT_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR);
		}
		return geekHandwriteDeepPaintColorCache;
	}
	public static void setGeekHandwriteDeepPaintColor (int geekHandwriteDeepPaintColor) {
		geekHandwriteDeepPaintColorCache = geekHandwriteDeepPaintColor;
		AppSettings.putIntPref(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, geekHandwriteDeepPaintColor);
	}

	private static Integer geekHandwritePenUpTimeCache = null;
	public static int getGeekHandwritePenUpTime () {
		if (geekHandwritePenUpTimeCache == null) {
			geekHandwritePenUpTimeCache = getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, DEFAULT_GEEK_MODE_HANDWRITE_PEN_UP_TIME);
		}
		return geekHandwritePenUpTimeCache;
	}
	public static void setGeekHandwritePenUpTime (int geekHandwritePenUpTime) {
		geekHandwritePenUpTimeCache = geekHandwritePenUpTime;
		AppSettings.putIntPref(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, geekHandwritePenUpTime);
	}

	private static Integer geekHandwritePaintCheckCache = null;
	public static int getGeekHandwritePaintCheckness () {
		if (geekHandwritePaintCheckCache == null) {
			geekHandwritePaintCheckCache = getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, DEFAULT_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS);
		}
		return geekHandwritePaintCheckCache;
	}
	public static void setGeekHandwritePaintCheckness (int geekHandwritePaintCheckness) {
		geekHandwritePaintCheckCache = geekHandwritePaintCheckness;
		AppSettings.putIntPref(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, geekHandwritePaintCheckness);
	}

	/**
	 * Key absent: the first call returns 300 and caches it. After setGeekCloudTriggerSpeed(250),
	 * later calls return 250 without a read until a reset or an import nulls the cache.
	 */
	private static Integer geekCloudTriggerSpeedCache = null;
	public static int getGeekCloudTriggerSpeed () {
		if (geekCloudTriggerSpeedCache == null) {
			geekCloudTriggerSpeedCache = getIntPrefOrDefault(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, DEFAULT_GEEK_MODE_CLOUD_TRIGGER_SPEED);
		}
		return geekCloudTriggerSpeedCache;
	}
	public static void setGeekCloudTriggerSpeed (int geekCloudTriggerSpeed) {
		geekCloudTriggerSpeedCache = geekCloudTriggerSpeed;
		AppSettings.putIntPref(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, geekCloudTriggerSpeed);
	}

	/**
	 * Default 4, written back by resetGeekModeDefaults and exported like the trigger speed.
	 */
	private static Integer geekCloudTriggerPinyinLengthCache = null;
	public static int getGeekCloudTriggerPinyinLength () {
		if (geekCloudTriggerPinyinLengthCache == null) {
			geekCloudTriggerPinyinLengthCache = getIntPrefOrDefault(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, DEFAULT_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH);
		}
		return geekCloudTriggerPinyinLengthCache;
	}
	public static void setGeekCloudTriggerPinyinLength (int geekCloudTriggerPinyinLength) {
		geekCloudTriggerPinyinLengthCache = geekCloudTriggerPinyinLength;
		AppSettings.putIntPref(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, geekCloudTriggerPinyinLength);
	}

	public static void setKeyboardThemeSignature(String themeSignature) {
		// Records 0 as KEY_KEYBOARD_THEME_TIME. resetAllToDefaults calls putKeyboardTheme with the
		// current time instead.
		putKeyboardTheme(themeSignature, 0L);
	}

	public static void putKeyboardTheme(String themeSignature, long updateTime) {
		// Both keys go through one editor and one commit, so the signature and its time are
		// written together.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ChocolateIME.appContext).edit();
		editor.putString(KEY_KEYBOARD_THEME_SIGNATURE, themeSignature);
		editor.putLong(KEY_KEYBOARD_THEME_TIME, updateTime);
		editor.commit();
	}

	public static String getKeyboardThemeSignature() {
		// Falls back to DEFAULT_KEYBOARD_THEME when no signature is stored.
		return getStringPref(KEY_KEYBOARD_THEME_SIGNATURE, DEFAULT_KEYBOARD_THEME);
	}

	public static boolean isKeyboardSoundEnabled() {
		return getBooleanPref(KEY_KEYBOARD_SOUND_ENABLED, false);
	}

	public static void setKeyboardSoundEnabled(boolean enabled) {
		putBooleanPref(KEY_KEYBOARD_SOUND_ENABLED, enabled);
	}
	
	/**
	 * Cleared only in the finally block of importSettingsFromJson, since the key is importable;
	 * neither reset helper writes this key or clears this cache.
	 */
	private static Integer geekKeyAlphaCache = null;
	public static int getGeekKeyAlpha () {
		if (geekKeyAlphaCache == null) {
			geekKeyAlphaCache = getIntPrefOrDefault(KEY_GEEK_MODE_KEY_ALPHA, DEFAULT_GEEK_MODE_KEY_ALPHA);
		}
		return geekKeyAlphaCache;
	}
	public static void setGeekKeyAlpha (int geekKeyAlpha) {
		geekKeyAlphaCache = geekKeyAlpha;
		AppSettings.putIntPref(KEY_GEEK_MODE_KEY_ALPHA, geekKeyAlpha);
	}

	private static Boolean pinyinSelectSpellCache = null;
	
	/**
	 * resetAllToDefaults calls this with false and then nulls the cache again, so the next read
	 * goes to the preferences.
	 */
	public static void setPinyinSelectSpellContinuously ( boolean flag ) {
		pinyinSelectSpellCache = flag;
		putBooleanPref( KEY_PINYIN_SELECT_SPELL_CONTINUOUSLY, flag );
	}
	
	public static boolean isPinyinSelectSpellContinuously () {
		if( pinyinSelectSpellCache == null ) {
			pinyinSelectSpellCache = getBooleanPref(
					KEY_PINYIN_SELECT_SPELL_CONTINUOUSLY, false );
		}
		return pinyinSelectSpellCache;
	}
	
	/**
	 * Reads the stored flag, default false, and commits its negation. On a fresh install the first
	 * call stores true and the second stores false. The read and the write are separate preference
	 * operations.
	 */
	public static void toggleGeekPreviewRequest () {
		putBooleanPref( KEY_GEEK_MODE_PREVIEW_REQUEST,
				! getBooleanPref( KEY_GEEK_MODE_PREVIEW_REQUEST, false ) );
	}
	
	/** 恢复默认设置后置为 true */
	private static boolean defaultsRestoredFlag = false;
	/**
	 * In-memory only: resetAllToDefaults sets it to true as its final step, it is lost when the
	 * process restarts, and only setDefaultsRestored can clear it.
	 */
	public static boolean isDefaultsRestored() {
		return defaultsRestoredFlag;
	}
	
	public static void setDefaultsRestored( boolean flag ) {
		defaultsRestoredFlag = flag;
	}
	
	/**
	 * Public in-memory Boolean; null and false both read as false in isSessionFlagA, and
	 * resetAllToDefaults sets it back to null.
	 */
	public static Boolean sessionFlagA;
	public static void setSessionFlagA ( boolean flag ) {
		sessionFlagA =  flag;
	}
	
	/**
	 * The null check comes first, so the Boolean is unboxed only when set.
	 */
	public static boolean isSessionFlagA () {
		return sessionFlagA != null && sessionFlagA;
	}
	
	/**
	 * Same in-memory behaviour as sessionFlagA, and resetAllToDefaults clears it the same way.
	 */
	public static Boolean sessionFlagB;
	
	public static void setSessionFlagB ( boolean flag ) {
		sessionFlagB =  flag;
	}
	
	public static boolean isSessionFlagB () {
		return sessionFlagB != null && sessionFlagB;
	}

	/**
	 * 获取云候选模式，网络功能关闭时返回 2
	 */
	public static int getCloudInputMode ( ) {
		// With network functions off this returns 2 without reading the stored mode; otherwise it
		// returns the stored int, or DEFAULT_CLOUD_INPUT when absent.
		return LatinIME.isNetworkEnabled() ? getIntPrefOrDefault( KEY_CLOUD_INPUT, DEFAULT_CLOUD_INPUT ) : 2;
	}
	
	public static void setCloudInputMode ( int mode ) {
		// Stores the mode even while network functions are off; the getter returns it once they
		// are on again.
		putIntPref( KEY_CLOUD_INPUT, mode );
	}
	
	/**
	 * Same two conditions as isSceneSensitiveActive, but the network check runs first, so the
	 * preference is not read while network functions are off.
	 */
	public static boolean isSceneSensitiveStatus () {
		return LatinIME.isNetworkEnabled() && getBooleanPref(KEY_SCENE_SENSITIVE_STATUS, true);
	}
	
	public static void setSceneSensitiveStatus (boolean sceneSensitiveStatus) {
		putBooleanPref(KEY_SCENE_SENSITIVE_STATUS, sceneSensitiveStatus);
	}
	
	public static boolean isTcInputSwitcherStatus() {
		// Stored default false; the network check short-circuits first, so the preference is not
		// consulted while network functions are off.
		return LatinIME.isNetworkEnabled() && getBooleanPref(KEY_TC_INPUT_SWITCHER_STATUS, false);
	}

	public static void setTcInputSwitcherStatus(boolean status) {
		putBooleanPref(KEY_TC_INPUT_SWITCHER_STATUS, status);
	}
	
	/**
	 * Public cache field, so code outside this class can assign it directly; resetPreferenceCaches
	 * sets it to null.
	 */
	public static Boolean qwertyCorrectionCache;
	public static boolean isQwertyInputCorrection() {
		if (qwertyCorrectionCache == null) {
			return qwertyCorrectionCache = getBooleanPref(
					KEY_ENABLE_QWERTY_INPUT_CORRECTION,
					true );
		}
		return qwertyCorrectionCache;
	}
	
	public static void setQwertyInputCorrection(boolean enable) {
		qwertyCorrectionCache = enable;
		putBooleanPref(KEY_ENABLE_QWERTY_INPUT_CORRECTION, enable);
	}
	
	/**
	 * Public like qwertyCorrectionCache; a direct assignment changes what the getter returns
	 * without touching the preference or Engine.
	 */
	public static Integer qwertyCorrectionAdjustCache;
	public static int getQwertyInputCorrectionAdjust() {
		if (qwertyCorrectionAdjustCache == null) {
			return qwertyCorrectionAdjustCache = getIntPrefOrDefault(
					KEY_QWERTY_INPUT_CORRECTION_ADJUST,
					DEFAULT_QWERTY_INPUT_CORRECTION_ADJUST );
		}
		return qwertyCorrectionAdjustCache;
	}
	
	public static void setQwertyInputCorrectionAdjust(int adjust) {
		qwertyCorrectionAdjustCache = adjust;
		// resetAllToDefaults and importSettingsFromJson write this key without the Engine step
		// that follows here.
		putIntPref(KEY_QWERTY_INPUT_CORRECTION_ADJUST,
				qwertyCorrectionAdjustCache);
		/* 同时修改引擎的值 */
		Engine.setCorrectionAdjust( adjust );
	}
	
	//空格键选联想词
    public static Boolean spaceKeyAssociateCache;
	/**
	 * Lazy cache with default false, matching DEFAULT_SPACE_KEY_SELECT_ASSOCIATE_WORD; cleared by
	 * resetPreferenceCaches.
	 */
	public static boolean isSpaceKeyAssociateWord() {
		if (spaceKeyAssociateCache == null) {
			spaceKeyAssociateCache = getBooleanPref(
					KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD,
					false );
		}
		return spaceKeyAssociateCache;
	}
	public static void setSpaceKeyAssociateWord(boolean enabled) {
		spaceKeyAssociateCache = enabled;
		putBooleanPref( 
				KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD,
				spaceKeyAssociateCache );
	}

	/**
	 * The flags follow transitions of the stored count. From 0 to 3 the four flags are set; from 3
	 * to 5 no flag changes, only the count. From 5 to 0, or to any count at or below 0, the theme
	 * entry and theme icon flags are cleared, and the setting-more flag is cleared only when
	 * KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG is false. KEY_SETTING_ENTRY_NEW_FLAG is not cleared
	 * anywhere in this method.
	 */
	public static void setThemeUnreadCount(int unreadCount) {
		if (unreadCount > 0) {
			// Reads the previous count, which is why the new count is committed only at the end of
			// the method.
			if (getThemeUnreadCount() == 0) {
				// change from 0 to > 0, set flag to true.
				putBooleanPref(AppSettings.KEY_SETTING_ENTRY_NEW_FLAG, true);
				putBooleanPref(AppSettings.KEY_SETTING_MORE_NEW_FLAG, true);
				putBooleanPref(AppSettings.KEY_THEME_SETTING_ENTRY_NEW_FLAG, true);
				putBooleanPref(AppSettings.KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG, true);
			}
		} else {
			// While the check-update flag is still set, the setting-more flag is left on.
			if (!getBooleanPref(AppSettings.KEY_CHECK_UPDATE_SETTING_ENTRY_NEW_FLAG, false)) {
				// this flag controls the other use cases.
				putBooleanPref(AppSettings.KEY_SETTING_MORE_NEW_FLAG, false);
			}
			putBooleanPref(AppSettings.KEY_THEME_SETTING_ENTRY_NEW_FLAG, false);
			putBooleanPref(AppSettings.KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG, false);
		}
		putIntPref(KEY_THEME_UNREAD_COUNT, unreadCount);
		// LatinIME.updateNewFlags runs only when LatinIME.isNewFlagsLocked() returns false; the
		// preferences above are committed either way.
		if (!LatinIME.isNewFlagsLocked()) {
			LatinIME.updateNewFlags();
		}
	}

	/**
	 * Default 0, the same value resetAllToDefaults writes.
	 */
	public static int getThemeUnreadCount() {
		return getIntPrefOrDefault(KEY_THEME_UNREAD_COUNT, DEFAULT_THEME_UNREAD_COUNT);
	}

	public static void setIAmLucky(boolean isLucky) {
		putBooleanPref(KEY_I_AM_LUCKY, isLucky);
	}

	public static boolean isIAmLucky() {
		return getBooleanPref(KEY_I_AM_LUCKY, false);
	}

    /**
     * Lazy cache with default true; cleared by resetPreferenceCaches.
     */
    public static boolean isDeleteKeyClearActionHint() {
    	if (deleteKeyClearHintCache == null) {
    		deleteKeyClearHintCache = getBooleanPref(
					KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, true);
		}
		return deleteKeyClearHintCache;
	}
    
    /** 前两次调用被忽略 */
    public static void setDeleteKeyClearActionHint(boolean enable) {
    	// The counter starts at 0, and resetAllToDefaults resets it, so the first two calls after
    	// startup or a reset only increment it. For three calls passing false, false, true, only
    	// the third is cached and committed, and the stored value becomes true.
    	if (deleteKeyClearHintCounter < 2) {
			deleteKeyClearHintCounter++;
		} else {
			deleteKeyClearHintCache = enable;
			putBooleanPref( 
					KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON,
					enable );
		}
	}
    
    /**
     * Writes each reset default with its own commit, then clears the affected caches. If a write
     * fails part-way, the earlier keys are already reset. The cache clearing has to come after the
     * writes, or a getter could reload a pre-reset value into its cache.
     */
    public static void resetAllToDefaults() {
		putBooleanPref(KEY_VIBRATE_ON, false);
		putBooleanPref(KEY_SOUND_ON, true);
		putBooleanPref(KEY_AUTO_CAP, true);
		putBooleanPref(KEY_QUICK_FIXES, true);
		putBooleanPref(KEY_HAS_USED_VOICE_INPUT, false);
		putBooleanPref(KEY_HAS_USED_VOICE_INPUT_UNSUPPORTED_LOCALE, false);
		putBooleanPref(KEY_SHOW_SUGGESTIONS, true);
		putBooleanPref(KEY_SMART_ENGLISH_AUTO_ADD_SPACE, true);
		putBooleanPref(KEY_AUTO_SHOW_PUNCTUATIONS, true);
		putBooleanPref(KEY_KEY_PRESS_RHYTHM_SENSITIVE, false);
		putBooleanPref(KEY_ENABLE_NETWORK_FUNCTION, true);
		putBooleanPref(KEY_MULTITAP_SHOW_CANDIDATE, true);
		putIntPref(KEY_ASSOCIATION_MODE, DEFAULT_ASSOCIATION_MODE);
		putStringPref(KEY_SELECTED_LANGUAGES, "");
		putStringPref(KEY_INPUT_LANGUAGE, "");
		putIntPref(KEY_CH_INPUT_TYPE, DEFAULT_CH_INPUT_TYPE);
		putIntPref(KEY_EN_INPUT_TYPE, DEFAULT_EN_INPUT_TYPE);
		putIntPref(KEY_CH_INPUT_PREVIOUS_TYPE, DEFAULT_CH_INPUT_PREVIOUS_TYPE);
		putIntPref(KEY_EN_INPUT_PREVIOUS_TYPE, DEFAULT_EN_INPUT_PREVIOUS_TYPE);
		putIntPref(KEY_KEYBOARD_9KEYS_STYLE, DEFAULT_KEYBOARD_9KEYS_STYLE);
		// Unlike setKeyboardThemeSignature, the reset stamps the default theme with
		// System.currentTimeMillis() as its update time.
		putKeyboardTheme(DEFAULT_KEYBOARD_THEME, System.currentTimeMillis());
		putBooleanPref(KEY_AUTO_UPDATE_HOTWORD, true);
		putBooleanPref(KEY_QWERTY_ON, true);
		putIntPref(KEY_CLOUD_INPUT, DEFAULT_CLOUD_INPUT);
		putIntPref(KEY_VOICE_INPUT, DEFAULT_VOICE_INPUT);
		putIntPref(KEY_KEYBOARD_LAYOUT, DEFAULT_KEYBOARD_LAYOUT);
		// The keep mode has no DEFAULT_ constant; the reset writes the literal 1.
		putIntPref(KEY_KEYBOARD_LAYOUT_KEEP_MODE, 1);
		putBooleanPref(KEY_CHINESE_STROKE_INPUT_MODE, false);
		putBooleanPref(KEY_LONGPRESS_DIGIT_KEYS_ENABLE, false);
		putBooleanPref(KEY_SCENE_SENSITIVE_STATUS, true);
		putBooleanPref(KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT, true);
		putBooleanPref(KEY_SCENE_SENSITIVE_AUTO_HINT, false);
		putBooleanPref(KEY_NIGHT_MODE , false);
		putIntPref(KEY_HAND_WRITING_MODE, DEFAULT_HAND_WRITING_MODE);
		putBooleanPref(KEY_PINYIN_FUZZY_STATE, false);
		// Writing 0 locks the fuzzy value checked by isPinyinFuzzyUnlocked again.
		putIntPref(KEY_PINYIN_FUZZY_VALUE, 0);
		putBooleanPref(KEY_MUSIC_KEYBOARD, false);
		putBooleanPref(KEY_TC_INPUT_SWITCHER_STATUS, false);
		putStringPref(KEY_PUBLIC_STORAGE_PATH, "");
		putStringPref(KEY_EMOJI_VERSION, "");
		putBooleanPref(KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, true);
		
		// Only the six basic offsets go back to 0; the height, left, right, diagonal and
		// candidate-view width offsets keep their values.
		resetOffsetPreferences();
		// Both helpers update their own caches as well as the preferences; pinyinSelectSpellCache
		// is nulled again a few lines below.
		setUserExpImprovePlans( true );
		setPinyinSelectSpellContinuously( false );
		
		//极客模式
		resetGeekModeDefaults();

		// resetGeekModeDefaults has already nulled geekModeDisplayStatusCache and
		// geekModeUseCache, so these writes are picked up on the next read.
		putBooleanPref(KEY_GEEK_MODE_DISPLAY_STATUS, true);
		putBooleanPref(KEY_GEEK_MODE_USE_STATUS, false);
		putBooleanPref(KEY_ENGINEERING_MODE_STATUS, false);
		putBooleanPref(KEY_DISPLAY_MEMORY_STATUS, false);
		putBooleanPref(KEY_DISPLAY_INPUT_WORDS_COUNT, false);
		// These four caches belong to keys written in this method, but neither
		// resetPreferenceCaches nor resetGeekModeCache covers them, so they are cleared here.
		pinyinSelectSpellCache = null;
		engineeringModeCache = null;
		displayMemoryStatusCache = null;
		displayInputWordsCountCache = null;
		putBooleanPref(KEY_USE_EXP_HAS_DISPLAYED, false);
		putIntPref(KEY_THEME_UNREAD_COUNT, DEFAULT_THEME_UNREAD_COUNT);
		// Removing instead of writing lets each reader fall back to its default; after this the
		// backup exports true, true and 0 for these three keys.
		removePref(KEY_HABIT_BACKUP_FOR_CLOUD);
		removePref(KEY_HABIT_BACKUP_FOR_LOCAL);
		removePref(KEY_HABIT_RESTORE);
		// These geek ints and handwriting settings lie outside resetGeekModeDefaults, so the full
		// reset writes them here, and resetPreferenceCaches clears their caches.
		putIntPref(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, DEFAULT_GEEK_MODE_CANDIDATE_WORD_SIZE);
		putIntPref(KEY_GEEK_MODE_KEYBOARD_VOLUME, DEFAULT_GEEK_MODE_KEYBOARD_VOLUME);
		putIntPref(KEY_GEEK_MODE_KEYBOARD_VIBRATE, DEFAULT_GEEK_MODE_KEYBOARD_VIBRATE);
		putIntPref(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, DEFAULT_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS);
		putIntPref(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, DEFAULT_GEEK_MODE_HANDWRITE_PEN_UP_TIME);
		putBooleanPref(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, true);
		putIntPref(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, DEFAULT_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR);
		putIntPref(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, DEFAULT_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR);
		putBooleanPref(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, true);
		putBooleanPref(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, true);
		//键盘输入纠错
		putBooleanPref( KEY_ENABLE_QWERTY_INPUT_CORRECTION, true );
		// Only the preference changes here; the reset does not call Engine.setCorrectionAdjust.
		putIntPref( KEY_QWERTY_INPUT_CORRECTION_ADJUST, DEFAULT_QWERTY_INPUT_CORRECTION_ADJUST );
		//空格键选联想
		putBooleanPref( KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD,
				false );
		// Reset to false; it has no cache in this class.
		putBooleanPref(KEY_TOOL_SORT_SELLECT_ALL, false);
		// Clears the sound, vibrate, handwriting, correction, space-key and delete-hint caches now
		// that all their keys have been written.
		resetPreferenceCaches();
		// The session flags and the delete-hint counter are in-memory state and are reset without
		// touching preferences.
		sessionFlagB = null;
		sessionFlagA = null;
		deleteKeyClearHintCounter = 0;
		// Set last, so isDefaultsRestored reports true only after every write above has run.
		defaultsRestoredFlag = true;
	}

	/** 重置 offset 值 */
	private static void resetOffsetPreferences() {
		// Writes the portrait and landscape values of the three basic offsets to the offset file;
		// the other offset keys have no reset in this class.
		putOffsetPreference(KEY_OFFSET, 0);
		putOffsetPreference(KEY_LANDSCAPE_OFFSET, 0);
		putOffsetPreference(KEY_WIDTHOFFSET, 0);
		putOffsetPreference(KEY_LANDSCAPE_WIDTH_OFFSET, 0);
		putOffsetPreference(KEY_WIDTHRIGHTOFFSET, 0);
		putOffsetPreference(KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, 0);
	}

	/**
	 * Writes to the same offset file as putOffsetInt, with an immediate commit per key.
	 */
	private static void putOffsetPreference(String key, int value) {
		SharedPreferences pref = ChocolateIME.appContext
				.getSharedPreferences(KEY_OFFSET,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Can be called on its own. It writes the font, region, display, candidate, hide-key,
	 * cloud-trigger and star defaults and ends by clearing their caches. It leaves candidate word
	 * size, keyboard volume and vibrate, the handwriting settings, key alpha and the geek use and
	 * display status untouched; resetAllToDefaults writes most of those separately.
	 */
	public static void resetGeekModeDefaults () {
		putBooleanPref(KEY_GEEK_MODE_KEYBOARD_FONT_CN, false);
		putBooleanPref(KEY_GEEK_MODE_KEYBOARD_FONT_EN, false);
		putBooleanPref(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, true);
		putIntPref(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, DEFAULT_GEEK_MODE_NIGHT_MODE_BLACK_VALUE);
		putBooleanPref(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, true);
		
		putBooleanPref(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, true);
		putBooleanPref(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, true);
		putBooleanPref(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, true);
		putBooleanPref(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, true);
		
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_STYLE, true);
		AppSettings.putIntPref(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, DEFAULT_GEEK_MODE_EMOJI_SIZE_ADJUST);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_CLOUD_EXP, false);
		AppSettings.putBooleanPref(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, false);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE, true);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, false);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_0_KEY, false);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, false);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true);
		AppSettings.putBooleanPref(KEY_GEEK_MODE_YZYJ_AS_CLEAR, false);
		
		AppSettings.putIntPref(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, DEFAULT_GEEK_MODE_CLOUD_TRIGGER_SPEED);
		AppSettings.putIntPref(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, DEFAULT_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH);
		AppSettings.putIntPref(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, DEFAULT_GEEK_MODE_KEYBOARD_FONT_SIZE);
		AppSettings.putIntPref(KEY_GEEK_MODE_STAR_TOTATE_SPEED, DEFAULT_GEEK_MODE_STAR_TOTATE_SPEED);
		AppSettings.putIntPref(KEY_GEEK_MODE_STAR_MAX_NUM, DEFAULT_GEEK_MODE_STAR_MAX_NUM);
		AppSettings.putIntPref(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, DEFAULT_GEEK_MODE_STAR_ROTATE_ANGLE);
		// The caches are cleared after every write, so the next getter call loads the new
		// defaults.
		resetGeekModeCache();
	}

	/** The caches of the sound, vibrate, handwriting, input-correction and delete-hint settings. */
	private static void resetPreferenceCaches() {
		// Called at the end of resetAllToDefaults and from the finally block of
		// importSettingsFromJson. A new cached getter whose key either of them writes needs a line
		// here or in resetGeekModeCache, or it keeps returning its old value.
		vibrateOnCache = null;
		soundOnCache = null;
		geekCandidateWordSizeCache = null;
		geekKeyboardVolumeCache = null;
		geekKeyboardVibrateCache = null;
		geekHandwriteLightPaintColorCache = null;
		geekHandwriteDeepPaintColorCache = null;
		geekHandwritePenUpTimeCache = null;
		geekHandwritePaintCheckCache = null;
		geekHandwriteRegionChangeCache = null;
		geekHandwriteLightDefaultColorCache = null;
		geekHandwriteDeepDefaultColorCache = null;
		qwertyCorrectionCache = null;
		qwertyCorrectionAdjustCache = null;
		spaceKeyAssociateCache = null;
		deleteKeyClearHintCache = null;
	}

	private static void resetGeekModeCache() {
		// Clears every cache fed by a key that resetGeekModeDefaults writes, plus the geek use and
		// display status caches whose keys resetAllToDefaults and imports write.
		geekModeDisplayStatusCache = null;
		geekModeUseCache = null;
		geekKeyboardCapitalCache = null;
		geekAsoPunctuationCache = null;
		geekNightModeBlackValueCache = null;
		geekGeneralRegionChangeCache = null;
		geekCandidateRegionChangeCache = null;
		geekKeyboardRegionChangeCache = null;
		geekDisplayStyleCache = null;
		geekEmojiSizeAdjustCache = null;
		geekCloudExpCache = null;
		doubleRowCandidateCache = null;
		geekDoubleCandidateFixedCache = null;
		geekDisplayEmojiCandidateCache = null;
		geekDisplayEmojiWordCandidateCache = null;
		geekShowAssociationSymbolCache = null;
		geekShowGifAssociationCache = null;
		geekHideLeftVertCandidateCache = null;
		geekHide0KeyCache = null;
		geekHide26KeyFastSymbolCache = null;
		geekHide9KeyFastSymbolCache = null;
		geekOpen26KeyPressPromptCache = null;
		geekYzyjAsClearCache = null;
		geekCloudTriggerSpeedCache = null;
		geekCloudTriggerPinyinLengthCache = null;
		geekKeyboardFontSizeCache = null;
		geekKeyboardFontCnCache = null;
		geekKeyboardFontEnCache = null;
		geekStarRotateSpeedCache = null;
		geekStarRotateAngleCache = null;
		geekStarMaxNumCache = null;
		geekAnimationRegionChangeCache = null;
	}
	
	/**
	 * 将设置导出到JSON文件
	 */
	public static boolean exportSettingsToJson() {
		// Returns false when the backup directory is missing and cannot be created, when
		// FileUtils.writeFile reports failure, or when any exception is thrown, which is
		// swallowed. It returns true only after a successful write.
		boolean ok = false;
		try {
			File f = new File(backupDirectory);
			if (!f.exists()) {
				if (!f.mkdirs()) {
					return ok;
				}
			}

			// The whole array is serialised with toString, so the file holds compact JSON in the
			// shape produced by buildSettingsJson.
			if (FileUtils.writeFile(settingsBackupFile, buildSettingsJson().toString())) {
				ok = true;
			}

		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * 生成可备份设置的JSON内容
	 */
	private static JSONArray buildSettingsJson() throws JSONException {
		// Builds a JSON array of three objects, each with one key naming a value type, shaped like
		// [{"boolean":{...}},{"int":{...}},{"string":{...}}]. Each value is the stored one, or the
		// literal default when the key is absent. importSettingsFromJson calls this too and uses
		// only the key names, as the list of settings it may restore.
		JSONArray mainJa = new JSONArray();
			// booleanObj is reused as the inner object for all three sections; a fresh JSONObject
			// is created before each section, so the sections share no entries.
			JSONObject booleanObj = new JSONObject();
			JSONObject typeObj = new JSONObject();

			booleanObj.put(KEY_NIGHT_MODE, getBooleanPref(
					KEY_NIGHT_MODE, false));
			booleanObj.put(KEY_SOUND_ON, getBooleanPref(KEY_SOUND_ON, true));
			booleanObj.put(KEY_VIBRATE_ON, getBooleanPref(KEY_VIBRATE_ON, false));
			booleanObj.put(KEY_SCENE_SENSITIVE_STATUS, getBooleanPref(
					KEY_SCENE_SENSITIVE_STATUS, true));
			booleanObj.put(KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT,
					getBooleanPref(KEY_SCENE_SENSITIVE_EXPERIENCE_IMPROVEMENT,
							true));
			booleanObj.put(KEY_SCENE_SENSITIVE_AUTO_HINT, getBooleanPref(
					KEY_SCENE_SENSITIVE_AUTO_HINT, false));
			booleanObj.put(KEY_AUTO_CAP, getBooleanPref(KEY_AUTO_CAP, true));
			booleanObj.put(KEY_SMART_ENGLISH_AUTO_ADD_SPACE, getBooleanPref(
					KEY_SMART_ENGLISH_AUTO_ADD_SPACE, true));
			booleanObj.put(KEY_AUTO_SHOW_PUNCTUATIONS, getBooleanPref(
					KEY_AUTO_SHOW_PUNCTUATIONS, true));
			booleanObj.put(KEY_KEY_PRESS_RHYTHM_SENSITIVE, getBooleanPref(
					KEY_KEY_PRESS_RHYTHM_SENSITIVE, false));
			booleanObj.put(KEY_PINYIN_FUZZY_STATE, getBooleanPref(
					KEY_PINYIN_FUZZY_STATE, false));
			// The private experience-plan switch is exported under its key string with default
			// true, the same default isUserExpImproveEnabled uses.
			booleanObj.put(KEY_USER_EXP_IMPROVE_PLANS_SWTICH, getBooleanPref(
					KEY_USER_EXP_IMPROVE_PLANS_SWTICH, true ));
			
			booleanObj.put(KEY_GEEK_MODE_USE_STATUS, getBooleanPref(
					KEY_GEEK_MODE_USE_STATUS, false ));
			booleanObj.put(KEY_GEEK_MODE_PREVIEW_REQUEST, getBooleanPref(
					KEY_GEEK_MODE_PREVIEW_REQUEST, false ));
			booleanObj.put(KEY_GEEK_MODE_DISPLAY_STATUS, getBooleanPref(
					KEY_GEEK_MODE_DISPLAY_STATUS, true ));

			booleanObj.put(KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, getBooleanPref(
					KEY_GEEK_MODE_GENERAL_REGION_CHANGE_FLAG, true ));
			booleanObj.put(KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, getBooleanPref(
					KEY_GEEK_MODE_CANDIDATE_REGION_CHANGE_FLAG, true ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, getBooleanPref(
					KEY_GEEK_MODE_KEYBOARD_REGION_CHANGE_FLAG, true ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, getBooleanPref(
					KEY_GEEK_MODE_HANDWRITE_REGION_CHANGE_FLAG, true ));
			booleanObj.put(KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, getBooleanPref(
					KEY_GEEK_MODE_ANIMATION_REGION_CHANGE_FLAG, true ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_FONT_CN, getBooleanPref(
					KEY_GEEK_MODE_KEYBOARD_FONT_CN, false ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_FONT_EN, getBooleanPref(
					KEY_GEEK_MODE_KEYBOARD_FONT_EN, false ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, getBooleanPref(
					KEY_GEEK_MODE_KEYBOARD_LETTER_CAPTIAL_SETTING, true ));
			booleanObj.put(KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, getBooleanPref(
					KEY_GEEK_MODE_ASO_AND_AUTO_PUNCTUATION_DISPLAY, true ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR,
					getBooleanPref( KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_USE_DEFAULT_COLOR, true ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, 
					getBooleanPref( KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_USE_DEFAULT_COLOR, true ));
			booleanObj.put(KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR,
					getBooleanPref( KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_USE_DEFAULT_COLOR, true ));
			booleanObj.put(KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFALUT_COLOR,
					getBooleanPref( KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_USE_DEFALUT_COLOR, true ));
			booleanObj.put(KEY_GEEK_MODE_DISPLAY_STYLE, getBooleanPref(
					KEY_GEEK_MODE_DISPLAY_STYLE, true ));
			booleanObj.put(KEY_GEEK_MODE_CLOUD_EXP, getBooleanPref(
					KEY_GEEK_MODE_CLOUD_EXP, false ));
			booleanObj.put(KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, getBooleanPref(
					KEY_GEEK_MODE_DISPLAY_DOUBLE_CANDIDATE_FIXED_MODE, true ));
			booleanObj.put(KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, getBooleanPref(
					KEY_GEEK_MODE_DISPLAY_EMOJI_CANDIDATE, true ));
			booleanObj.put(KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, getBooleanPref(
					KEY_GEEK_MODE_DISPLAY_EMOJI_WORD_CANDIDATE, false ));
			booleanObj.put(KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, getBooleanPref(
					KEY_GEEK_MODE_SHOW_ASSOCIATION_SYMBOL, true ));
			booleanObj.put(KEY_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE, getBooleanPref(
					KEY_GEEK_MODE_SHOW_GIF_ASSOCITON_CANDIDATE, true ));
			booleanObj.put(KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, getBooleanPref(
					KEY_GEEK_MODE_HIDE_LEFT_VERT_CANDIDATE, false ));
			booleanObj.put(KEY_GEEK_MODE_HIDE_0_KEY, getBooleanPref(
					KEY_GEEK_MODE_HIDE_0_KEY, false ));
			booleanObj.put(KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, getBooleanPref(
					KEY_GEEK_MODE_HIDE_26_KEY_FAST_SYMBOL, false ));
			booleanObj.put(KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, getBooleanPref(
					KEY_GEEK_MODE_HIDE_9_KEY_FAST_SYMBOL, false ));
			booleanObj.put(KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, getBooleanPref(
					KEY_GEEK_MODE_OPEN_26_KEY_PRESS_PROMPT, true ));
			booleanObj.put(KEY_GEEK_MODE_YZYJ_AS_CLEAR, getBooleanPref(
					KEY_GEEK_MODE_YZYJ_AS_CLEAR, false ));
			booleanObj.put(KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, getBooleanPref(
					KEY_DOUBLE_ROW_CANDIDATE_DISPLAY, false));
			
			// Default true here, while resetAllToDefaults removes these keys instead of writing
			// them.
			booleanObj.put(KEY_HABIT_BACKUP_FOR_CLOUD,
					getBooleanPref(KEY_HABIT_BACKUP_FOR_CLOUD, true));
			booleanObj.put(KEY_HABIT_BACKUP_FOR_LOCAL,
					getBooleanPref(KEY_HABIT_BACKUP_FOR_LOCAL, true));
			booleanObj.put(KEY_AUTO_UPDATE_HOTWORD,
					getBooleanPref(KEY_AUTO_UPDATE_HOTWORD, true));
			
			booleanObj.put(KEY_TC_INPUT_SWITCHER_STATUS, getBooleanPref(KEY_TC_INPUT_SWITCHER_STATUS, false));
			booleanObj.put(KEY_ENABLE_QWERTY_INPUT_CORRECTION, getBooleanPref(
					KEY_ENABLE_QWERTY_INPUT_CORRECTION, true ));
			booleanObj.put(KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, getBooleanPref(
					KEY_SPACE_KEY_SELECT_ASSOCIATE_WORD, false ));
			booleanObj.put(KEY_TOOL_SORT_SELLECT_ALL, getBooleanPref( KEY_TOOL_SORT_SELLECT_ALL, false ));
			
			booleanObj.put(KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, getBooleanPref(KEY_DELETE_KEY_CLEAR_ACTION_HINT_ON, true));

			// Sections are appended in a fixed order: boolean, int, string.
			typeObj.put("boolean", booleanObj);
			mainJa.put(typeObj);

			booleanObj = new JSONObject();
			typeObj = new JSONObject();

			// The int section mixes default-preference ints with offset ints. getOffsetInt reads
			// the latter from the offset file, and on import offsetKeys sends them back there.
			booleanObj.put(KEY_CLOUD_INPUT, getIntPrefOrDefault(KEY_CLOUD_INPUT, DEFAULT_CLOUD_INPUT));
			
			booleanObj.put(KEY_OFFSET, getOffsetInt(KEY_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_OFFSET, getOffsetInt(
					KEY_LANDSCAPE_OFFSET, 0));
			booleanObj.put(KEY_WIDTHOFFSET, getOffsetInt(KEY_WIDTHOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_WIDTH_OFFSET, getOffsetInt(
					KEY_LANDSCAPE_WIDTH_OFFSET, 0));
			booleanObj.put(KEY_WIDTHRIGHTOFFSET, getOffsetInt(
					KEY_WIDTHRIGHTOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, getOffsetInt(
					KEY_LANDSCAPE_WIDTH_RIGHT_OFFSET, 0));
			booleanObj.put(KEY_HEIGHT_MIN_X_OFFSET, getOffsetInt(
					KEY_HEIGHT_MIN_X_OFFSET, 0));
			booleanObj.put(KEY_HEIGHTMAXXOFFSET, getOffsetInt(
					KEY_HEIGHTMAXXOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET, getOffsetInt(KEY_LANDSCAPE_HEIGHT_MIN_X_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET, getOffsetInt(KEY_LANDSCAPE_HEIGHT_MAX_X_OFFSET, 0));
			booleanObj.put(KEY_HEIGHTMINYOFFSET, getOffsetInt(
					KEY_HEIGHTMINYOFFSET, 0));
			booleanObj.put(KEY_HEIGHTMAXYOFFSET, getOffsetInt(
					KEY_HEIGHTMAXYOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET, getOffsetInt(KEY_LANDSCAPE_HEIGHT_MIN_Y_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET, getOffsetInt(KEY_LANDSCAPE_HEIGHT_MAX_Y_OFFSET, 0));
			booleanObj.put(KEY_LEFTWIDTHMINOFFSET, getOffsetInt(
					KEY_LEFTWIDTHMINOFFSET, 0));
			booleanObj.put(KEY_LEFTWIDTHMAXOFFSET, getOffsetInt(
					KEY_LEFTWIDTHMAXOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET, getOffsetInt(KEY_LANDSCAPE_LEFT_WIDTH_MIN_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET, getOffsetInt(KEY_LANDSCAPE_LEFT_WIDTH_MAX_OFFSET, 0));
			booleanObj.put(KEY_LEFTWIDTHMINYOFFSET, getOffsetInt(
					KEY_LEFTWIDTHMINYOFFSET, 0));
			booleanObj.put(KEY_LEFTWIDTHMAXYOFFSET, getOffsetInt(
					KEY_LEFTWIDTHMAXYOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET, getOffsetInt(KEY_LANDSCAPE_LEFT_WIDTH_MIN_Y_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET, getOffsetInt(KEY_LANDSCAPE_LEFT_WIDTH_MAX_Y_OFFSET, 0));
			booleanObj.put(KEY_RIGHTWIDTHMINOFFSET, getOffsetInt(
					KEY_RIGHTWIDTHMINOFFSET, 0));
			booleanObj.put(KEY_RIGHTWIDTHMAXOFFSET, getOffsetInt(
					KEY_RIGHTWIDTHMAXOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET, getOffsetInt(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET, getOffsetInt(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_OFFSET, 0));
			booleanObj.put(KEY_RIGHTWIDTHMINYOFFSET, getOffsetInt(KEY_RIGHTWIDTHMINYOFFSET, 0));
			booleanObj.put(KEY_RIGHTWIDTHMAXYOFFSET, getOffsetInt(
					KEY_RIGHTWIDTHMAXYOFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET, getOffsetInt(KEY_LANDSCAPE_RIGHT_WIDTH_MIN_Y_OFFSET, 0));
			booleanObj.put(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET, getOffsetInt(KEY_LANDSCAPE_RIGHT_WIDTH_MAX_Y_OFFSET, 0));
			booleanObj.put(KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, getOffsetInt(KEY_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, 0));
			booleanObj.put(KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, getOffsetInt(KEY_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, 0));
			booleanObj.put(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, getOffsetInt(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MIN_X_OFFEST, 0));
			booleanObj.put(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, getOffsetInt(KEY_LANDSCAPE_DIAGONAL_SCAL_LEFT_MAX_X_OFFEST, 0));
			booleanObj.put(KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, getOffsetInt(KEY_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, 0));
			booleanObj.put(KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, getOffsetInt(KEY_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, 0));
			booleanObj.put(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, getOffsetInt(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MIN_X_OFFEST, 0));
			booleanObj.put(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, getOffsetInt(KEY_LANDSCAPE_DIAGONAL_SCAL_RIGHT_MAX_X_OFFEST, 0));
			booleanObj.put(KEY_DIAGONAL_SCAL_MIN_Y_OFFEST, getOffsetInt(KEY_DIAGONAL_SCAL_MIN_Y_OFFEST, 0));
			booleanObj.put(KEY_DIAGONAL_SCAL_MAX_Y_OFFEST, getOffsetInt(KEY_DIAGONAL_SCAL_MAX_Y_OFFEST, 0));
			booleanObj.put(KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST, getOffsetInt(KEY_LANDSCAPE_DIAGONAL_SCAL_MIN_Y_OFFEST, 0));
			booleanObj.put(KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST, getOffsetInt(KEY_LANDSCAPE_DIAGONAL_SCAL_MAX_Y_OFFEST, 0));
			booleanObj.put(KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, getOffsetInt(KEY_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, 0));
			booleanObj.put(KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, getOffsetInt(KEY_LANDSCAPE_CANDIDATEVIEW_RIGHT_BUTTON_REGION_WIDTH, 0));
			
			booleanObj.put(KEY_CH_INPUT_TYPE, getIntPrefOrDefault(
					KEY_CH_INPUT_TYPE, DEFAULT_CH_INPUT_TYPE));
			booleanObj.put(KEY_CH_INPUT_PREVIOUS_TYPE, getIntPrefOrDefault(
					KEY_CH_INPUT_PREVIOUS_TYPE, DEFAULT_CH_INPUT_PREVIOUS_TYPE));
			booleanObj.put(KEY_EN_INPUT_TYPE, getIntPrefOrDefault(
					KEY_EN_INPUT_TYPE, DEFAULT_EN_INPUT_TYPE));
			booleanObj.put(KEY_EN_INPUT_PREVIOUS_TYPE, getIntPrefOrDefault(
					KEY_EN_INPUT_PREVIOUS_TYPE, DEFAULT_EN_INPUT_PREVIOUS_TYPE));
			booleanObj.put(KEY_ASSOCIATION_MODE, getIntPrefOrDefault(
					KEY_ASSOCIATION_MODE, DEFAULT_ASSOCIATION_MODE));
			// The raw fuzzy value is exported, so a restore can bring back the state checked by
			// isPinyinFuzzyUnlocked.
			booleanObj.put(KEY_PINYIN_FUZZY_VALUE, getIntPrefOrDefault(
					KEY_PINYIN_FUZZY_VALUE, 0));
			
			booleanObj.put(KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, 
					getIntPrefOrDefault( KEY_GEEK_MODE_CANDIDATE_WORD_SIZE, DEFAULT_GEEK_MODE_CANDIDATE_WORD_SIZE ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_VOLUME, 
					getIntPrefOrDefault( KEY_GEEK_MODE_KEYBOARD_VOLUME, DEFAULT_GEEK_MODE_KEYBOARD_VOLUME ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_VIBRATE, 
					getIntPrefOrDefault( KEY_GEEK_MODE_KEYBOARD_VIBRATE, DEFAULT_GEEK_MODE_KEYBOARD_VIBRATE ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, 
					getIntPrefOrDefault( KEY_GEEK_MODE_KEYBOARD_FONT_SIZE, DEFAULT_GEEK_MODE_KEYBOARD_FONT_SIZE ));
			booleanObj.put(KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, 
					getIntPrefOrDefault( KEY_GEEK_MODE_NIGHT_MODE_BLACK_VALUE, DEFAULT_GEEK_MODE_NIGHT_MODE_BLACK_VALUE ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR, DEFAULT_GEEK_MODE_HANDWRITE_LIGHT_THEME_PAINT_COLOR ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR, DEFAULT_GEEK_MODE_HANDWRITE_DEEP_THEME_PAINT_COLOR ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS, DEFAULT_GEEK_MODE_HANDWRITE_PAINT_CHECKNESS ));
			booleanObj.put(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, getIntPrefOrDefault(KEY_GEEK_MODE_HANDWRITE_PEN_UP_TIME, DEFAULT_GEEK_MODE_HANDWRITE_PEN_UP_TIME ));
			booleanObj.put(KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, 
					getIntPrefOrDefault( KEY_GEEK_MODE_CLOUD_TRIGGER_SPEED, DEFAULT_GEEK_MODE_CLOUD_TRIGGER_SPEED ));
			booleanObj.put(KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, 
					getIntPrefOrDefault( KEY_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH, DEFAULT_GEEK_MODE_CLOUD_TRIGGER_PINYIN_LENGTH ));
			booleanObj.put(KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR, 
					getIntPrefOrDefault( KEY_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR, DEFAULT_GEEK_MODE_CANDIDATE_LIGHT_THEME_COLOR ));
			booleanObj.put(KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR, 
					getIntPrefOrDefault( KEY_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR, DEFAULT_GEEK_MODE_CANDIDATE_DEEP_THEME_COLOR ));
			booleanObj.put(KEY_GEEK_MODE_KEY_ALPHA, 
					getIntPrefOrDefault( KEY_GEEK_MODE_KEY_ALPHA, DEFAULT_GEEK_MODE_KEY_ALPHA ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR, 
					getIntPrefOrDefault( KEY_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR, DEFAULT_GEEK_MODE_KEYBOARD_BACKGROUD_COLOR ));
			booleanObj.put(KEY_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR, 
					getIntPrefOrDefault( KEY_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR, DEFAULT_GEEK_MODE_KEYBOARD_BACKGROUND_MASK_COLOR ));
			booleanObj.put(KEY_GEEK_MODE_STAR_TOTATE_SPEED, 
					getIntPrefOrDefault( KEY_GEEK_MODE_STAR_TOTATE_SPEED, DEFAULT_GEEK_MODE_STAR_TOTATE_SPEED ));
			booleanObj.put(KEY_GEEK_MODE_STAR_MAX_NUM, 
					getIntPrefOrDefault( KEY_GEEK_MODE_STAR_MAX_NUM, DEFAULT_GEEK_MODE_STAR_MAX_NUM ));
			booleanObj.put(KEY_GEEK_MODE_STAR_ROTATE_ANGLE, 
					getIntPrefOrDefault( KEY_GEEK_MODE_STAR_ROTATE_ANGLE, DEFAULT_GEEK_MODE_STAR_ROTATE_ANGLE ));
			booleanObj.put(KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, 
					getIntPrefOrDefault( KEY_GEEK_MODE_EMOJI_SIZE_ADJUST, DEFAULT_GEEK_MODE_EMOJI_SIZE_ADJUST));
			
			booleanObj.put(
					KEY_VOICE_INPUT,
					getIntPrefOrDefault(KEY_VOICE_INPUT,
							DEFAULT_VOICE_INPUT));
			booleanObj.put(
					KEY_HAND_WRITING_MODE,
					getIntPrefOrDefault(KEY_HAND_WRITING_MODE,
							DEFAULT_HAND_WRITING_MODE));
			// Exported as an int with default 0, even though resetAllToDefaults only ever removes
			// this key.
			booleanObj.put(KEY_HABIT_RESTORE,
					getIntPrefOrDefault(KEY_HABIT_RESTORE, 0));
			booleanObj.put(KEY_QWERTY_INPUT_CORRECTION_ADJUST, getIntPrefOrDefault( 
					KEY_QWERTY_INPUT_CORRECTION_ADJUST, DEFAULT_QWERTY_INPUT_CORRECTION_ADJUST ));
			typeObj.put("int", booleanObj);
			mainJa.put(typeObj);

			booleanObj = new JSONObject();
			typeObj = new JSONObject();

			// String settings fall back to their literal defaults when absent; on import they are
			// written with putStringPref.
			booleanObj.put(KEY_INPUT_LANGUAGE, getStringPref(KEY_INPUT_LANGUAGE, ""));
			booleanObj.put(KEY_SELECTED_LANGUAGES, getStringPref(KEY_SELECTED_LANGUAGES, ""));
			booleanObj.put(KEY_PUBLIC_STORAGE_PATH, getStringPref(KEY_PUBLIC_STORAGE_PATH, ""));
			booleanObj.put(KEY_EMOJI_VERSION, getStringPref(KEY_EMOJI_VERSION, ""));

			typeObj.put("string", booleanObj);
			mainJa.put(typeObj);

		return mainJa;
	}

	/**
	 * Scans the array for the first element that has the requested type key with an object value.
	 * It returns an empty JSONObject when none matches, so has() is false for every key of that
	 * type and the import skips them all.
	 */
	private static JSONObject backupKeysOfType(JSONArray backupKeys, String type) {
		for (int i = 0; i < backupKeys.length(); i++) {
			JSONObject obj = backupKeys.optJSONObject(i);
			if (obj != null && obj.has(type)) {
				JSONObject keys = obj.optJSONObject(type);
				if (keys != null) {
					return keys;
				}
			}
		}
		return new JSONObject();
	}

	/**
	 * 从JSON文件读取导入设置；遇到未知类型时停止处理该项
	 */
	public static boolean importSettingsFromJson(String backupFilePath) {
		// Returns false before touching any preference for a null path, a missing file, or
		// contents that are null or empty.
		if (backupFilePath == null) {
			return false;
		}

		File f = new File(backupFilePath);
		if (!f.exists()) {
			return false;
		}
		
		String jsonStr = FileUtils.readFile(backupFilePath);
		if (jsonStr == null || jsonStr.length() == 0) {
			return false;
		}

		try {
			// Built from the current preferences, but only its key names are used here; its values
			// never reach the import.
			JSONArray backupKeys = buildSettingsJson();
			// Malformed JSON throws here, before any preference is written, and the method returns
			// false.
			JSONArray array = new JSONArray(jsonStr);
			for(int i = 0; i < array.length(); i++) {
				// getJSONObject throws for an element that is not an object and ends the import
				// with false; writes already committed from earlier elements remain.
				JSONObject typeObj = array.getJSONObject(i);

				@SuppressWarnings("unchecked")
				Iterator<String> keys = typeObj.keys();
				// An exported file has one type key per element, so for such files this loop runs
				// once per element.
				while (keys.hasNext()) {
					String key = keys.next();
					if (key.equals("boolean")) {
						// typeObj is rebound to the inner map for this type; the keys iterator was
						// created from the element before this rebinding.
						typeObj = typeObj.getJSONObject(key);
						JSONObject knownKeys = backupKeysOfType(backupKeys, key);

						for (@SuppressWarnings("unchecked")
						Iterator<String> subKeys = typeObj.keys(); subKeys.hasNext();) {
							String subKey = subKeys.next();
							// Keys that the current export does not produce are skipped, so a file
							// carrying extra settings writes none of them.
							if (!knownKeys.has(subKey)) {
								continue;
							}
							// getBoolean throws when the JSON value cannot be read as a boolean,
							// which ends the import with false after the earlier keys were
							// committed.
							putBooleanPref(subKey, typeObj.getBoolean(subKey));
						}

					} else if (key.equals("int")) {
						typeObj = typeObj.getJSONObject(key);
						JSONObject knownKeys = backupKeysOfType(backupKeys, key);
						for (@SuppressWarnings("unchecked")
						Iterator<String> subKeys = typeObj.keys(); subKeys.hasNext();) {
							String subKey = subKeys.next();
							if (!knownKeys.has(subKey)) {
								continue;
							}
							// Offset keys go to the offset file and every other int to the default
							// preferences. For example, "offset":12 is written with putOffsetInt,
							// and "cloud_input":1 with putIntPref.
							if (offsetKeys.get(subKey) != null) {
								putOffsetInt(subKey, typeObj.getInt(subKey));
							} else {
								putIntPref(subKey, typeObj.getInt(subKey));
							}
						}
					} else if (key.equals("string")) {
						typeObj = typeObj.getJSONObject(key);
						JSONObject knownKeys = backupKeysOfType(backupKeys, key);
						for (@SuppressWarnings("unchecked")
						Iterator<String> subKeys = typeObj.keys(); subKeys.hasNext();) {
							String subKey = subKeys.next();
							if (!knownKeys.has(subKey)) {
								continue;
							}
							putStringPref(subKey, typeObj.getString(subKey));
						}
					} else {
						// After the break, the outer for loop continues with the next array
						// element.
						break;
					}
				}
			}

		} catch (Exception e) {
			// Any exception, a JSON type mismatch included, turns into false; the finally block
			// below runs before the method returns.
			return false;
		} finally {
			// This runs on success and on failure, so the cached getters of imported keys reload
			// whatever was committed, including the values from a partial import.
			resetGeekModeCache();
			resetPreferenceCaches();
			// Key alpha is imported in the int section, but its cache is in neither reset helper,
			// so it is cleared here.
			geekKeyAlphaCache = null;
		}

		return true;
	}
	
	/**
	 * Writes to the offset file named by KEY_OFFSET with an immediate commit; the import uses it
	 * for keys listed in offsetKeys.
	 */
	public static void putOffsetInt(String prefName, int value) {
		Context context = ChocolateIME.appContext;
		SharedPreferences pref = context.getSharedPreferences(KEY_OFFSET,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(prefName, value);
		editor.commit();
	}

 	/**
 	 * Reads from the offset file and returns defaultValue when the key is absent;
 	 * buildSettingsJson reads every offset with default 0.
 	 */
 	public static int getOffsetInt(String prefName, int defaultValue) {
		Context context = ChocolateIME.appContext;
		SharedPreferences pref = context.getSharedPreferences(KEY_OFFSET,
				Context.MODE_PRIVATE);
		return pref.getInt(prefName, defaultValue);
	}

	public static void setEngineeringLairHost(String host) {
		// Stored as given; getEngineeringLairHost decides whether it is used.
		putStringPref(KEY_ENGINEERING_LAIR_HOST, host);
	}

	/** 仅在工程模式且为 ALPHA 或 DBG 版本时使用自定义地址 */
	public static String getEngineeringLairHost() {
		// The default host also serves as the fallback when no host is stored. In any other
		// flavour, or with engineering mode off, a stored host stays in the preferences but is not
		// returned.
		String host = ServerHosts.getDefaultLairHost();
		if (isEngineeringMode()
				&& (BuildFlavor.CURRENT == BuildFlavor.Level.ALPHA || BuildFlavor.CURRENT == BuildFlavor.Level.DBG)) {
			host = getStringPref(KEY_ENGINEERING_LAIR_HOST, host);
		}
		return host;
	}
}
