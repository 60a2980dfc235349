/*
 * Static tables and converters for key popups. Letters are turned into an index from 'a' and
 * mapped to emoticons, Greek letters or full-width forms. Digits become circled or superscript
 * forms. getAlternates finds a key's row by the first character of each ALTERNATES row. Every
 * candidate getter returns a fresh array, so callers may change what they get.
 */
package com.brinotro.chocolateime;

/**
 * What keys offer besides themselves: the converted forms of letters and digits (full-width,
 * Greek, emoticons, circled), the accented alternates of letters, the symbols behind the digits,
 * and the candidate sets of the wide and zone keys. Plain data.
 */
final class KeyCandidates {

	private static final String[] EMOTICONS = {"^_^", "(^o^)", "T_T", ">_<", "=_=", "o(╯□╰)o",
			"(*^▽^*)", "(╥﹏╥)", "╮(╯▽╰)╭", "(⊙o⊙)", "\\(^o^)/", "(ˇˍˇ)", "(=^_^=)"};
	/** Greek letters on the Latin keys, as a Greek keyboard places them. */
	private static final String GREEK = "αβψδεφγηιξκλμνοπ;ρστθωςχυζ";
	private static final String[] ALTERNATES = {"aàáâä", "cçćč", "eèéêë", "iìíîï", "nñń", "oòóôö",
			"sśš", "uùúûü", "yýÿ", "1!①", "2@②", "3#③", "4$④", "5%⑤", "6^⑥", "7&⑦", "8*⑧", "9(⑨",
			"0)⓪"};
	private static final String CIRCLED = "⓪①②③④⑤⑥⑦⑧⑨";
	private static final String SUPERSCRIPT = "⁰¹²³⁴⁵⁶⁷⁸⁹";

	private KeyCandidates() {
	}

	/** A letter in emoticon mode, alphabet (Greek) mode, or else full width; shift gives capitals. */
	static String convertLetter(int code, boolean shift, boolean emoticonMode, boolean alphabetMode) {
		// The index is the offset from 'a', so 'c' or 'C' gives 2; emoticons wrap modulo their
		// count of 13, so 'n' (13) gives "^_^" again.
		int index = Character.toLowerCase(code) - 'a';
		if (emoticonMode) {
			return EMOTICONS[index % EMOTICONS.length];
		}
		// Greek letters come from the same index, so 'b' gives β; they are never widened, because
		// the width flag is off in alphabet mode.
		char c = alphabetMode ? GREEK.charAt(index) : (char) ('a' + index);
		return toWidth(shift ? Character.toUpperCase(c) : c, !alphabetMode);
	}

	static boolean isSymbolKey(String symbolSet, int code) {
		return symbolSet != null && code > 0 && symbolSet.indexOf(code) >= 0;
	}

	/** A digit circled or superscript, or else (and any other character) full width. */
	static String convertDigit(int code, boolean circled, boolean superscript) {
		if (code >= '0' && code <= '9' && (circled || superscript)) {
			// For '3' the index is 3, which gives ③ when circled or ³ when superscript; circled
			// wins when both flags are set.
			return String.valueOf((circled ? CIRCLED : SUPERSCRIPT).charAt(code - '0'));
		}
		return toWidth((char) code, true);
	}

	/** The alternates of a letter (in its case) or the symbols behind a digit; null if none. */
	static String[] getAlternates(int code) {
		for (String row : ALTERNATES) {
			// The row is matched on the lower-case key, so 'E' finds the 'e' row and its
			// alternates come out upper-cased: È, É, Ê, Ë.
			if (row.charAt(0) == Character.toLowerCase(code)) {
				String[] out = new String[row.length() - 1];
				for (int i = 0; i < out.length; i++) {
					char c = row.charAt(i + 1);
					out[i] = String.valueOf(Character.isUpperCase(code) ? Character.toUpperCase(c) : c);
				}
				return out;
			}
		}
		return null;
	}

	static String[] getEmoticonCandidates() {
		// A copy is returned, so callers cannot change the shared table.
		return EMOTICONS.clone();
	}

	static String[] getAlphabetCandidates() {
		return new String[] {"α", "β", "γ", "δ", "ε", "θ", "λ", "μ", "π", "σ", "ω"};
	}

	static String[] getSymbolCandidates() {
		return new String[] {"、", "。", "，", "？", "！", "：", "；"};
	}

	static String[] getCapsLockZoneCandidates() {
		return new String[] {"€", "£", "¥", "$", "¢"};
	}

	static String[] getCapsZoneCandidates() {
		return new String[] {"@", "#", "&", "*", "_", "~"};
	}

	static String[] getSymbolZoneCandidates() {
		return new String[] {".", ",", "?", "!", "'", "\"", ":", ";"};
	}

	static String[] getAlphabetZoneCandidates() {
		return new String[] {"Α", "Β", "Γ", "Δ", "Θ", "Λ", "Π", "Σ", "Ω"};
	}

	/** Printable ASCII moves to its full-width form (U+FF01..); others stay. */
	private static String toWidth(char c, boolean full) {
		// Adding 0xFEE0 maps '!' (0x21) to U+FF01 and 'A' (0x41) to U+FF21; space and anything
		// above '~' come back unchanged.
		return String.valueOf(full && c > ' ' && c <= '~' ? (char) (c + 0xFEE0) : c);
	}
}
