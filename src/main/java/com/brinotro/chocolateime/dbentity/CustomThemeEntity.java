/*
 * Builds the custom-theme folder paths once, when the class is first loaded, from the app's files
 * folder. ChocolateIME.appContext must be set by then, or the static initialisation throws.
 */
package com.brinotro.chocolateime.dbentity;

import com.brinotro.chocolateime.ChocolateIME;

import java.io.File;

/**
 * Where a custom theme lives in the app's files folder: the theme package is extracted into
 * THEME_EXTRACTED_RESOURCE_DIR, and ThemeLoader copies what it uses (prefs.ini, images, fonts,
 * key sound) into THEME_PATH and reads it from there. Each path ends with a separator.
 */
public class CustomThemeEntity {

	public static String THEME_PATH = ChocolateIME.appContext.getFilesDir() + File.separator + "theme" + File.separator;
	public static String THEME_EXTRACTED_RESOURCE_DIR = ChocolateIME.appContext.getFilesDir() + File.separator
			+ "theme_extracted" + File.separator;
	/** The name detectAssetType looks under, in both folders. */
	public static String THEME_NINEPATCH_PATH = THEME_PATH + "ninepatch" + File.separator;
	/**
	 * Built from THEME_EXTRACTED_RESOURCE_DIR at class load; reassigning that field later does not
	 * change this one.
	 */
	public static String THEME_EXTRACTED_NINEPATCH_DIR = THEME_EXTRACTED_RESOURCE_DIR + "ninepatch" + File.separator;
	/**
	 * A bare file name rather than a path, unlike the fields above.
	 */
	public static String THEME_KEYBOARD_SOUND_FILE_NAME = "keyboard_sound.wav";
}
