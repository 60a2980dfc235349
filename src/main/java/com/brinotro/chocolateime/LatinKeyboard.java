/*
 * Adds per-layout state to the framework keyboard. The constructor scans the keys once to collect
 * the printable ASCII symbols they type and to note whether a language-switch key exists. While
 * typing, pressKey records each key that goes down, plays feedback through the service's player
 * and times shift presses to set a pending shift action for the view. The mode field, set after
 * construction, drives every layout query. resetPressedKeys clears both the down set and the
 * pending action.
 */
package com.brinotro.chocolateime;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import java.util.HashSet;
import java.util.Set;

/**
 * A keyboard of the input method, loaded from a keyboard XML. It knows which keys are down (each
 * press plays the key sound once), caps lock (shift double-tapped: a pending shift action the view
 * sends on lift), and what the layout is used for ({@link #mode}: 0 letters, or the
 * LatinKeyboardView MODE_* of numbers, phone, symbols or e-mail), which decides its digit, symbol
 * and language behaviour.
 */
public class LatinKeyboard extends Keyboard {

	/** A key with a second meaning in the alternate state, and that meaning; no layout has one yet. */
	Keyboard.Key primaryKey, alternateKey;
	/**
	 * Set outside this class; setShifted is the only place here that clears it, and pressKey
	 * copies it into lockedAtFirstTap.
	 */
	boolean capsLocked;
	/**
	 * No query caches this, so a change takes effect on the next call.
	 */
	int mode;

	/**
	 * Kept only to reach its realPlayer on each press; pressKey skips the sound while that player
	 * is still null.
	 */
	private final LatinIME ime;
	/**
	 * Filled by pressKey and emptied only by resetPressedKeys; no single key is removed on release
	 * here.
	 */
	private final Set<Keyboard.Key> pressed = new HashSet<Keyboard.Key>();
	/**
	 * Written only by a second quick shift press, and kept until resetPressedKeys, so later
	 * ordinary presses leave it in place.
	 */
	private int pendingShiftAction;
	/**
	 * Time of a first shift tap awaiting its second, or Long.MIN_VALUE / 2 when none is waiting;
	 * half the minimum keeps now - lastShiftPress from overflowing while staying far beyond any
	 * double-tap timeout.
	 */
	private long lastShiftPress = Long.MIN_VALUE / 2;
	/** Caps lock was on at the first tap of a double tap (that tap has already ended it). */
	private boolean lockedAtFirstTap;
	private final String symbolSet;
	private final boolean hasLanguageKey;

	public LatinKeyboard(LatinIME ime, int xmlLayoutResId) {
		super(ime, xmlLayoutResId);
		this.ime = ime;
		StringBuilder symbols = new StringBuilder();
		boolean languageKey = false;
		// Only each key's first code counts, so further codes on a key add no symbols.
		for (Keyboard.Key key : getKeys()) {
			int code = key.codes[0];
			// Printable ASCII after the space through '~' that is neither letter nor digit: '@' is
			// kept, while 'a', '5' and the space are not; a symbol on two keys is appended twice.
			if (code > ' ' && code <= '~' && !Character.isLetterOrDigit(code)) {
				symbols.append((char) code);
			}
			// OR across all keys, so one language key anywhere in the layout is enough.
			languageKey |= code == LatinKeyboardView.CODE_LANG_SWITCH;
		}
		symbolSet = symbols.toString();
		hasLanguageKey = languageKey;
	}

	/** Any shift change ends caps lock, and a shift-on that ends it turns shift off instead. */
	@Override
	public boolean setShifted(boolean shiftState) {
		// While locked, even setShifted(true) ends up unshifted, and the base class result
		// reflects that state.
		if (capsLocked) {
			capsLocked = false;
			shiftState = false;
		}
		return super.setShifted(shiftState);
	}

	boolean isKeyPressed(Keyboard.Key key) {
		return pressed.contains(key);
	}

	/** A key goes down: key sound; shift pressed twice in a row within the double-tap time locks. */
	void pressKey(Keyboard.Key key, int modifiers) {
		// Every press, shift included, gives feedback once; holding a key does not repeat it here.
		pressed.add(key);
		if (ime.realPlayer != null) {
			ime.realPlayer.play();
		}
		long now = SystemClock.uptimeMillis();
		// Example: first tap at 1000 ms, second at 1200 ms, timeout 300 ms: 200 <= 300, so this
		// branch runs; at 1400 ms the second press starts a new pair instead.
		if (key.codes[0] == KEYCODE_SHIFT && now - lastShiftPress <= ViewConfiguration.getDoubleTapTimeout()) {
			// Value 2 (caps lock off) when caps lock was on at the first tap or the modifiers
			// carry FLAG_CAPS, else 1 (lock).
			pendingShiftAction = lockedAtFirstTap || (modifiers & LatinKeyboardView.FLAG_CAPS) != 0 ? 2 : 1;
			// Reset so that a third quick tap starts a new pair rather than counting as another
			// second tap.
			lastShiftPress = Long.MIN_VALUE / 2;
		} else {
			// Caps lock as it stands at the start of this press; for a first shift tap, this is
			// what the second tap checks.
			lockedAtFirstTap = capsLocked;
			// A non-shift press also cancels a waiting first shift tap.
			lastShiftPress = key.codes[0] == KEYCODE_SHIFT ? now : Long.MIN_VALUE / 2;
		}
	}

	/**
	 * A pending shift action not read through getPendingShiftAction before this call is lost.
	 */
	void resetPressedKeys() {
		pressed.clear();
		pendingShiftAction = 0;
	}

	/** 0 none, 1 lock shift (caps lock on), 2 caps lock off. */
	int getPendingShiftAction() {
		return pendingShiftAction;
	}

	/** Symbols are typed as they are: the symbol layout. */
	boolean isSymbolLocked() {
		return mode == LatinKeyboardView.MODE_SYMBOL;
	}

	boolean isPhoneLayout() {
		return mode == LatinKeyboardView.MODE_PHONE;
	}

	/** Chinese and English on the letters layout, one language elsewhere. */
	int getLanguageCount() {
		// Follows supportsKeyPopup, so e-mail layouts count two languages even though
		// isLanguageSwitchLocked keeps them on English.
		return supportsKeyPopup() ? 2 : 1;
	}

	boolean isLanguageSwitchEnabled() {
		return hasLanguageKey;
	}

	/** E-mail editors keep English. */
	boolean isLanguageSwitchLocked() {
		return mode == LatinKeyboardView.MODE_EMAIL;
	}

	/** The symbol characters this layout's keys type. */
	String getSymbolSet() {
		return symbolSet;
	}

	/** The number layout in a number editor converts digits; shifted asks for it shifted too. */
	boolean isAltActive(boolean shifted) {
		// With shifted false, only the number layout qualifies; with shifted true, the keyboard
		// must also be shifted; every other mode gives false.
		return mode == LatinKeyboardView.MODE_NUMBER && (!shifted || isShifted());
	}

	/** Letter layouts have key popups. */
	boolean supportsKeyPopup() {
		// Compares against constants from two classes, LatinIME.MODE_TEXT and
		// LatinKeyboardView.MODE_EMAIL.
		return mode == LatinIME.MODE_TEXT || mode == LatinKeyboardView.MODE_EMAIL;
	}

	boolean isEnterLongPressEnabled() {
		// Follows supportsKeyPopup, so enter long-press exists exactly where key popups do.
		return supportsKeyPopup();
	}
}
