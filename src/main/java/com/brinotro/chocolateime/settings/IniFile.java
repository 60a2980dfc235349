/*
 * Parses the INI text once into a map of sections, each mapping keys to trimmed values, then
 * answers typed lookups from memory. Every getter goes through get, which turns a missing section,
 * a missing key or an empty value into null; each getter then maps null or an unparsable value to
 * its default.
 */
package com.brinotro.chocolateime.settings;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A theme's prefs.ini: "[section]" lines, "KEY=VALUE" lines and comment lines starting with ';'
 * or '#'. Every getter returns its default when the key is absent or its value does not parse.
 */
public class IniFile {

	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public IniFile(String path) throws IOException {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			// Key lines before the first section header have no section and are dropped.
			Map<String, String> section = null;
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf('=');
				// The header test comes first, so "[a=b]" becomes a section named a=b.
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<String, String>();
					// A repeated section name replaces the earlier section and all its keys.
					sections.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					// The value keeps any further '=': a=b=c stores key a with value b=c.
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
	}

	private String get(String section, String key) {
		Map<String, String> values = sections.get(section);
		String value = values == null ? null : values.get(key);
		return value == null || value.isEmpty() ? null : value;
	}

	public int getInt(String section, String key, int def) {
		try {
			// parseInt(null) throws NumberFormatException, so an absent key also falls back to
			// def; only decimal parses, so "0x10" gives def.
			return Integer.parseInt(get(section, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** "true" or "1" is true, "false" or "0" is false. */
	public boolean getBoolean(String section, String key, boolean def) {
		String value = get(section, key);
		if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
			return true;
		}
		// Anything else gives def, absent included: "yes" gives def, while "0" gives false
		// whatever def is.
		return !("false".equalsIgnoreCase(value) || "0".equals(value)) && def;
	}

	/** "#RRGGBB", "#AARRGGBB", "0xAARRGGBB" or a decimal ARGB int. */
	public int getColor(String section, String key, int def) {
		String value = get(section, key);
		if (value == null) {
			return def;
		}
		try {
			// NumberFormatException is an IllegalArgumentException, so both branches fall back to
			// def; Long.decode takes 0x, # and decimal, and going through long lets 0xFF336699
			// parse before intValue keeps its low 32 bits.
			return value.startsWith("#") ? Color.parseColor(value) : Long.decode(value).intValue();
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/** The comma-separated items of the value, or null when the key is absent. */
	public String[] getArray(String section, String key) {
		String value = get(section, key);
		// Commas with surrounding spaces separate items: "a , b,c" gives a, b, c; split drops
		// trailing empty items.
		return value == null ? null : value.split("\\s*,\\s*");
	}
}
