/*
 * Builds a pinyin-to-words lookup, shared by the whole process, from the dictionary and hot-word
 * files. Each instance keeps its own user words, contact names and pick counts, which add words
 * and raise their rank. search and predict merge all three sources through sources() and order
 * each group by score: a word's frequency plus a bonus for every pick. learn, addUserWord,
 * addContactWord and deleteUserWord change the instance data, syncUserData writes it and
 * loadUserData replaces it. loadResources should run first, because contact spellings come from
 * the readings it derives.
 */
package com.brinotro.chocolateime;

import android.content.Context;

import com.brinotro.chocolateime.helper.download.ResourceManager;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.settings.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pinyin input engine, in plain Java. The dictionary (the bundled asset, or the downloaded
 * one when it exists) and the hot words are shared by every instance; the user data (counts of
 * picked words, the user's own words and the contact names) belongs to an instance and is saved
 * by syncUserData and read back by loadUserData. Dictionary, hot-word and user files are plain
 * text, one word a line: "pinyin word frequency" (user lines add a kind: u, c or l).
 */
public class Engine {
	static final String DICT_ASSET = "pinyin_dict.txt";
	/**
	 * A downloaded dictionary in PathUtils.getDictPath(); when it exists it is read instead of the
	 * bundled asset, not on top of it.
	 */
	static final String DICT_FILE = "py_gbk_level1_96k_digit.le";
	static final String USER_FILE = "user_words.txt";
	/** Score a word gains each time it is picked, and the frequency of a new user word. */
	static final int PICK_BONUS = 1000;
	static final int USER_WORD_FREQ = 500;

	/** A candidate: the word and the pinyin letters it takes from the input. */
	public static class Word {
		public final String pinyin;
		public final String text;
		final int freq;

		Word(String pinyin, String text, int freq) {
			this.pinyin = pinyin;
			this.text = text;
			this.freq = freq;
		}
	}

	/**
	 * Keyed by pinyin, each list in file order; loadResources replaces the whole map at once, so a
	 * reader sees either the old map or the new one, never a half-built one.
	 */
	private static volatile Map<String, List<Word>> dictionary = new HashMap<String, List<Word>>();
	/** The reading of each single-character word, for spelling contact names. */
	private static volatile Map<Character, String> readings = new HashMap<Character, String>();
	/** How many typo corrections (two swapped letters) a search may add; 0 turns them off. */
	static int correctionAdjust = 2;
	/** Geek settings: in geek mode, longer words are offered only from triggerLength letters on. */
	static boolean geekMode;
	static boolean geekPreview;
	static int geekTriggerSpeed;
	static int geekTriggerLength;
	private static Engine instance;

	private final Map<String, List<Word>> userWords = new HashMap<String, List<Word>>();
	private final Map<String, Word> contactWords = new HashMap<String, Word>();
	/**
	 * Keyed by the pinyin and the text joined by one space, counting how often learn accepted the
	 * pair.
	 */
	private final Map<String, Integer> picks = new HashMap<String, Integer>();
	private boolean needLoadContacts;

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/** Loads the dictionary (the downloaded one when present) and the hot words. */
	public static void loadResources(Context context) {
		Map<String, List<Word>> dict = new HashMap<String, List<Word>>();
		File updated = new File(PathUtils.getDictPath() + DICT_FILE);
		try {
			// The downloaded file and the asset exclude each other; the hot words are read into
			// the same map afterwards, so they add words, duplicates included. On a read failure
			// the words read so far still become the dictionary.
			read(updated.exists() ? new FileInputStream(updated) : context.getAssets().open(DICT_ASSET), dict);
			if (ChocolateIME.hotWordFilePath != null && new File(ChocolateIME.hotWordFilePath).exists()) {
				read(new FileInputStream(ChocolateIME.hotWordFilePath), dict);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<Character, String> chars = new HashMap<Character, String>();
		Map<Character, Integer> best = new HashMap<Character, Integer>();
		for (List<Word> list : dict.values()) {
			for (Word w : list) {
				Integer f = w.text.length() == 1 ? best.get(w.text.charAt(0)) : null;
				// Each character takes the reading of its most frequent one-character entry, and
				// on a tie the first one seen stays; e.g. entries at frequency 800 and 300 give
				// the reading of the 800 one.
				if (w.text.length() == 1 && (f == null || f < w.freq)) {
					best.put(w.text.charAt(0), w.freq);
					chars.put(w.text.charAt(0), w.pinyin);
				}
			}
		}
		dictionary = dict;
		readings = chars;
		// Re-read from the settings on each load; 0 when correction is off.
		correctionAdjust = AppSettings.isQwertyInputCorrection() ? AppSettings.getQwertyInputCorrectionAdjust() : 0;
	}

	/** Reads "pinyin word frequency" lines into the map; other lines are skipped. */
	private static void read(InputStream in, Map<String, List<Word>> into) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				// A line needs three or more whitespace-separated fields, no leading "#" and a
				// third field of digits only; extra fields are ignored. Digits beyond int range
				// pass the check and make parseInt throw NumberFormatException, which is not
				// caught here.
				if (f.length >= 3 && !f[0].startsWith("#") && f[2].matches("\\d+")) {
					add(into, new Word(f[0], f[1], Integer.parseInt(f[2])));
				}
			}
		} finally {
			reader.close();
		}
	}

	private static void add(Map<String, List<Word>> map, Word word) {
		List<Word> list = map.get(word.pinyin);
		if (list == null) {
			map.put(word.pinyin, list = new ArrayList<Word>());
		}
		list.add(word);
	}

	public static void setCorrectionAdjust(int adjust) {
		correctionAdjust = adjust;
	}

	/** Message 28: geek mode, preview, cloud trigger speed (ms) and trigger pinyin length. */
	public static void applyGeekSettings(boolean mode, boolean preview, int triggerSpeed, int triggerLength) {
		geekMode = mode;
		geekPreview = preview;
		geekTriggerSpeed = triggerSpeed;
		geekTriggerLength = triggerLength;
	}

	/**
	 * The candidates for the pinyin letters: the words spelled exactly so, then kaomoji, then
	 * longer words starting with the letters, each group by score. Without any, up to
	 * correctionAdjust words of the letters with two neighbours swapped; without those, the words
	 * of the longest leading part that has some. The letters themselves come last unless a
	 * word takes all of them.
	 */
	public synchronized List<Word> search(String letters) {
		List<Word> result = new ArrayList<Word>();
		// Exact spellings from all sources come first, best score first, and a text already listed
		// is dropped.
		addSorted(result, lookup(letters));
		// Kaomoji follow in ResourceManager's order, each with score 0 and tied to the whole
		// input; they skip the duplicate check.
		for (String e : ResourceManager.getInstance().getEmoticons(letters)) {
			result.add(new Word(letters, e, 0));
		}
		// In geek mode, longer words appear only once the input is long enough; with a trigger
		// length of 3, "ni" gets only exact matches, while "nih" adds the longer words.
		if (!geekMode || letters.length() >= geekTriggerLength) {
			List<Word> longer = new ArrayList<Word>();
			for (Map<String, List<Word>> map : sources()) {
				for (Map.Entry<String, List<Word>> e : map.entrySet()) {
					// Scans every key of every source on each search.
					if (e.getKey().length() > letters.length() && e.getKey().startsWith(letters)) {
						longer.addAll(e.getValue());
					}
				}
			}
			addSorted(result, longer);
		}
		if (result.isEmpty()) {
			List<Word> fixed = new ArrayList<Word>();
			// Each pair of neighbours is swapped once, so "ihao" tries "hiao", "iaho" and "ihoa".
			for (int i = 0; i + 1 < letters.length(); i++) {
				fixed.addAll(lookup(letters.substring(0, i) + letters.charAt(i + 1) + letters.charAt(i) + letters.substring(i + 2)));
			}
			addSorted(result, fixed);
			// Only the best correctionAdjust corrections stay, e.g. 2 of 5; with 0, none stay.
			result.subList(Math.min(correctionAdjust, result.size()), result.size()).clear();
		}
		// covered records whether a word for the whole input (or a correction) was found before
		// the prefix fallback adds shorter ones.
		boolean covered = !result.isEmpty();
		// Tries ever shorter leading parts and stops at the first one that has words; "nihx" tries
		// "nih" and then "ni".
		for (int n = letters.length() - 1; result.isEmpty() && n > 0; n--) {
			addSorted(result, lookup(letters.substring(0, n)));
		}
		// The raw letters come last whenever no word covered them all, even after prefix words;
		// "nihx" gives the words of "ni" and then "nihx" itself.
		if (!covered) {
			result.add(new Word(letters, letters, 0));
		}
		return result;
	}

	/** Words that may follow the text: the rest of each word that starts with its last character. */
	public synchronized List<String> predict(String before) {
		List<Word> found = new ArrayList<Word>();
		// Only the final character counts; empty text gives an empty list.
		String last = before.isEmpty() ? null : before.substring(before.length() - 1);
		for (Map<String, List<Word>> map : sources()) {
			for (List<Word> list : map.values()) {
				for (Word w : list) {
					if (last != null && w.text.length() > 1 && w.text.startsWith(last)) {
						// The remainder's score is taken from the whole word, picks included, and
						// kept as its frequency, so it ranks like the word it came from.
						found.add(new Word(w.pinyin, w.text.substring(1), score(w)));
					}
				}
			}
		}
		List<Word> sorted = new ArrayList<Word>();
		addSorted(sorted, found);
		List<String> result = new ArrayList<String>();
		for (Word w : sorted) {
			// A remainder given by several words is listed once, at its best position.
			if (!result.contains(w.text)) {
				result.add(w.text);
			}
		}
		return result;
	}

	private List<Map<String, List<Word>>> sources() {
		List<Map<String, List<Word>>> maps = new ArrayList<Map<String, List<Word>>>();
		maps.add(dictionary);
		maps.add(userWords);
		// The contact map is rebuilt on every call and keyed by spelling, so names of one spelling
		// share one list.
		Map<String, List<Word>> contacts = new HashMap<String, List<Word>>();
		for (Word w : contactWords.values()) {
			add(contacts, w);
		}
		maps.add(contacts);
		return maps;
	}

	private List<Word> lookup(String pinyin) {
		List<Word> found = new ArrayList<Word>();
		for (Map<String, List<Word>> map : sources()) {
			List<Word> list = map.get(pinyin);
			if (list != null) {
				found.addAll(list);
			}
		}
		return found;
	}

	private int score(Word w) {
		Integer n = picks.get(w.pinyin + " " + w.text);
		return w.freq + (n == null ? 0 : n * PICK_BONUS);
	}

	/** Appends the words best score first, skipping a text already in the list. */
	private void addSorted(List<Word> into, List<Word> words) {
		List<Word> sorted = new ArrayList<Word>(words);
		// Collections.sort is stable, so words with equal scores keep source order: dictionary,
		// then user words, then contacts.
		Collections.sort(sorted, (a, b) -> score(b) - score(a));
		for (Word w : sorted) {
			boolean seen = false;
			for (Word o : into) {
				// Only the text is compared, so a text already listed under another pinyin is
				// skipped.
				seen |= o.text.equals(w.text);
			}
			if (!seen) {
				into.add(w);
			}
		}
	}

	/** Counts a pick of a known word, so it ranks higher; returns false for any other text. */
	public synchronized boolean learn(String pinyin, String text) {
		// Only a text found for that pinyin in some source is counted; any other text leaves the
		// counts unchanged.
		boolean known = isKnown(pinyin, text);
		if (known) {
			Integer n = picks.get(pinyin + " " + text);
			picks.put(pinyin + " " + text, n == null ? 1 : n + 1);
		}
		return known;
	}

	/** Adds a word of the user's own unless a word of that spelling and text is known. */
	public synchronized void addUserWord(String pinyin, String text) {
		if (!isKnown(pinyin, text)) {
			// A new user word gets frequency 500; a pair already in any source adds nothing.
			add(userWords, new Word(pinyin, text, USER_WORD_FREQ));
		}
	}

	/** Whether a word of that spelling and text is in the dictionary, the user words or the contacts. */
	private boolean isKnown(String pinyin, String text) {
		for (Word w : lookup(pinyin)) {
			if (w.text.equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the word is one the user made or a contact name (only those can be deleted). */
	public synchronized boolean isUserWord(String pinyin, String text) {
		// Contacts are matched by text alone, whatever the pinyin.
		return findUserWord(pinyin, text) != null || contactWords.containsKey(text);
	}

	private Word findUserWord(String pinyin, String text) {
		List<Word> list = userWords.get(pinyin);
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).text.equals(text)) {
				return list.get(i);
			}
		}
		return null;
	}

	/** Removes a user word or contact name; returns false for a dictionary word. */
	public synchronized boolean deleteUserWord(String pinyin, String text) {
		Word w = findUserWord(pinyin, text);
		if (w != null) {
			userWords.get(pinyin).remove(w);
		}
		// The pick count goes even when nothing else is removed, as for a dictionary word, which
		// still returns false.
		picks.remove(pinyin + " " + text);
		// The contact is removed only when no user word matched, because || stops at the first
		// true operand.
		return w != null || contactWords.remove(text) != null;
	}

	/** Adds a contact name spelled by its characters' readings; unknown characters skip it. */
	public synchronized void addContactWord(String name) {
		StringBuilder pinyin = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			String r = readings.get(name.charAt(i));
			if (r == null) {
				// A name with any character lacking a reading is left out entirely; an empty name
				// is stored with empty pinyin.
				return;
			}
			pinyin.append(r);
		}
		// Keyed by the name, so adding a name again replaces its spelling.
		contactWords.put(name, new Word(pinyin.toString(), name, USER_WORD_FREQ));
	}

	public synchronized void clearContactDataNative() {
		contactWords.clear();
	}

	public synchronized void setNeedLoadContacts(boolean need) {
		needLoadContacts = need;
	}

	/** Writes the user data: user words (u), contact names (c) and pick counts (l). */
	public synchronized void syncUserData(Context context) {
		try {
			// The file is rewritten whole on each call; a write failure is only printed.
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), USER_FILE)), StandardCharsets.UTF_8);
			try {
				for (List<Word> list : userWords.values()) {
					for (Word w : list) {
						out.write(w.pinyin + " " + w.text + " " + w.freq + " u\n");
					}
				}
				for (Word w : contactWords.values()) {
					out.write(w.pinyin + " " + w.text + " " + w.freq + " c\n");
				}
				for (Map.Entry<String, Integer> e : picks.entrySet()) {
					// The pick key already holds the pinyin and the text, so a pick line also
					// splits into four fields.
					out.write(e.getKey() + " " + e.getValue() + " l\n");
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Replaces the user data with what syncUserData wrote last. */
	public synchronized void loadUserData(Context context) {
		userWords.clear();
		contactWords.clear();
		picks.clear();
		File file = new File(context.getFilesDir(), USER_FILE);
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Split on single spaces, so only four-field lines are kept; any kind other
					// than u or c is read as a pick whose count is the third field.
					String[] f = line.split(" ");
					if (f.length != 4) {
						continue;
					}
					// A third field that is not a number throws NumberFormatException, which the
					// IOException handler does not catch.
					Word w = new Word(f[0], f[1], Integer.parseInt(f[2]));
					if (f[3].equals("u")) {
						add(userWords, w);
					} else if (f[3].equals("c")) {
						contactWords.put(w.text, w);
					} else {
						picks.put(f[0] + " " + f[1], w.freq);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
