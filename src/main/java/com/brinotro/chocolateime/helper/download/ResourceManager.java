/*
 * Loads a kaomoji table from an asset into a map from pinyin to a list of kaomoji. load then
 * publishes the map by replacing a volatile field, so readers see either the old table or the
 * complete new one. getEmoticons is a plain lookup that gives an empty list for unknown pinyin.
 */
package com.brinotro.chocolateime.helper.download;

import com.brinotro.chocolateime.ChocolateIME;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resources the engine offers besides its dictionary: the kaomoji table (asset emoticons.txt,
 * "pinyin emoticon" lines), loaded once the engine starts (message 17).
 */
public class ResourceManager {
	static final String EMOTICON_ASSET = "emoticons.txt";
	private static final ResourceManager instance = new ResourceManager();
	/**
	 * Empty until load finishes, so lookups before then find nothing.
	 */
	private volatile Map<String, List<String>> emoticons = new HashMap<String, List<String>>();

	public static ResourceManager getInstance() {
		return instance;
	}

	public void load() {
		Map<String, List<String>> table = new HashMap<String, List<String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ChocolateIME.appContext.getAssets().open(EMOTICON_ASSET), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Splits only at the first run of whitespace, so the kaomoji keeps its own
					// spaces: "haha ( ^_^ ) x" gives key haha and value "( ^_^ ) x".
					String[] f = line.trim().split("\\s+", 2);
					// Lines with only one field and lines starting with # are skipped; a repeated
					// pinyin collects its kaomoji in file order.
					if (f.length == 2 && !f[0].startsWith("#")) {
						if (!table.containsKey(f[0])) {
							table.put(f[0], new ArrayList<String>());
						}
						table.get(f[0]).add(f[1]);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// On a read error, the lines read so far are still published below.
			e.printStackTrace();
		}
		emoticons = table;
	}

	/** The kaomoji for a pinyin, or none. */
	public List<String> getEmoticons(String pinyin) {
		List<String> list = emoticons.get(pinyin);
		// A found key returns the table's own list, not a copy.
		return list == null ? Collections.<String>emptyList() : list;
	}
}
