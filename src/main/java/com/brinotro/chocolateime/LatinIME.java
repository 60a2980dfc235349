/*
 * Runs the input method. Keys from the keyboard view reach onKey, which first offers them to the
 * pinyin composition; otherwise they type text, switch layouts or toggle modes. Candidates come
 * from the engine and are kept in two parallel lists, text and pinyin, that the candidate bar
 * shows and pickCandidate consumes. Slow or window-dependent work is posted as numbered messages
 * to mainHandler, which calls back into the methods here. The order of those messages matters for
 * building the background (33 to 35) and for the animation and repeat ticks.
 */
package com.brinotro.chocolateime;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.chocolateime.ad.AdService;
import com.brinotro.chocolateime.config.DisplayConfig;
import com.brinotro.chocolateime.location.LocationService;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.settings.WordsUpdateChecker;
import com.brinotro.chocolateime.theme.AnimatedBackgroundLayer;
import com.brinotro.chocolateime.theme.BaseTheme;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.theme.ThemeLoader;
import com.brinotro.chocolateime.view.EmojiMixController;
import com.brinotro.chocolateime.view.FrameCounter;
import com.brinotro.chocolateime.view.candidatelayout.CandidateLayout;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;
import com.brinotro.chocolateime.view.candidatelayout.CandidateView;
import com.brinotro.octopusime.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method service: owns the keyboard view, the candidate bar, the engine and the
 * message handler, and acts on every key code the keyboard view sends.
 */
public class LatinIME extends InputMethodService implements CustomKeyboardView.OnKeyboardActionListener {

	/**
	 * Set in onCreate so that static helpers (offsets, conversion checks) can reach the running
	 * service; until then they fall back to defaults.
	 */
	public static LatinIME instance;

	public static boolean keyboardThemeApplied;
	public static boolean candidateThemeApplied;
	public static boolean themeApplied;

	CandidateView candidateView;
	CandidateLayout candidateLayout;
	View inputView;
	View screenView;
	Handler mainHandler;
	Engine inputEngine;
	RealPlayer realPlayer;
	NotificationManager notificationManager;

	/**
	 * CODE_ALT_DOT when the shown layout has that key, else 0; showKeyboard sets it each time a
	 * layout is shown.
	 */
	static int altKeyCode;
	static boolean keyFeedbackDisabled;
	/** Editor kind of a text editor; the others are LatinKeyboardView.MODE_NUMBER, _PHONE, _EMAIL. */
	static final int MODE_TEXT = 0;

	LatinKeyboardView keyboardView;
	LatinKeyboard qwertyKeyboard, numberKeyboard, phoneKeyboard;
	InputViewState inputViewState;
	/** Kind of the editor (from its input type). */
	int inputMode;
	/** English instead of Chinese on a text editor; the lang key toggles it. */
	boolean englishMode;
	/** The editor takes raw key events (input type TYPE_NULL). */
	boolean directInput;
	/** Conversions of the key popups and shortcuts: full width (shift + space), emoticons, Greek. */
	boolean fullWidth, emoticonMode, alphabetMode;

	/** Pinyin letters typed and not yet converted. */
	final StringBuilder composing = new StringBuilder();
	/** Words picked so far in this composition and their pinyin; pickCount -1 once one was unknown. */
	final StringBuilder pickedText = new StringBuilder();
	final StringBuilder pickedPinyin = new StringBuilder();
	int pickCount;
	/** What the candidate bar shows, and the pinyin each entry takes from the input ("" none). */
	final List<CharSequence> candidateList = new ArrayList<CharSequence>();
	final List<String> candidatePinyin = new ArrayList<String>();
	/**
	 * The index that space and the pick key commit; every rebuild of the list resets it to 0.
	 */
	int highlightedIndex;
	/** [text, pinyin] pairs of the bar's entries, taken when a delete is asked for. */
	List<String> itemList = new ArrayList<String>();
	/**
	 * When set, the next showItems resets the strip's scroll, and showItems then clears it again.
	 */
	boolean needRefresh;

	/** The "new" badges shown on the settings entry and on the settings panel's theme icon. */
	public static boolean settingsEntryBadge, themeIconBadge;
	/** Held while a settings screen that shows the flags itself is open: the badges stay. */
	static boolean newFlagsLocked;
	/** Theme signature and time of the last load. */
	private String loadedTheme;

	/**
	 * Kept static, so the once-a-day checks hold across service instances within the same process.
	 */
	static long lastUpdateCheckTime;
	static UpdateResponse pendingUpdate;
	static boolean updateNotified;
	static boolean updateHintShown;
	ImeAlertDialog updateDialog;
	long lastHotwordCheckTime;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long UPDATE_CHECK_INTERVAL = 24L * 60 * 60 * 1000;

	/**
	 * Set by offerPendingText just before its paste dialog opens.
	 */
	String pendingText;
	/**
	 * True from startLongPress until the lift; handlePressEvent and updatePressState read it to
	 * stop or continue the delete repeat.
	 */
	boolean longPressing;
	boolean fadingIn;
	/**
	 * Reset to 0 when a delete press starts; handlePressEvent sets -1 once the key is up.
	 */
	int pressCount;
	boolean pressHandled;
	/** The copied text offered last: each copy is offered once. */
	private String offeredClip;
	/** The network prompt while it is open. */
	ImeAlertDialog netPromptDialog;
	/** The keyboard background messages 33 to 35 build: theme background, its mask, night mask. */
	final List<Drawable> backgroundParts = new ArrayList<Drawable>();
	Drawable backgroundDrawable;
	/** Animated background: frames shown so far; star fan: stars, spread and turn per frame (degrees). */
	int animationFrame;
	int starCount, starSpread, starSpeed;
	/**
	 * One animation tick per 100 ms: ten frames a second.
	 */
	static final int ANIMATION_FRAME_MS = 100;
	LocationService locationService;

	int heldKeyCode;
	/**
	 * While held, the delete key repeats ten times a second.
	 */
	static final int KEY_REPEAT_MS = 100;

	@Override
	public void onCreate() {
		super.onCreate();
		// Published first, so static helpers already work during the theme load below.
		instance = this;
		mainHandler = new LatinIMEHandler(this);
		inputEngine = Engine.getInstance();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The theme is read before any view exists; the bar picks it up in applyTheme once
		// loadTheme runs with the bar created.
		loadTheme(false);
		// Message 17 starts the engine load on its own thread, so onCreate returns without waiting
		// for it.
		mainHandler.sendEmptyMessage(17);
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Checked at every input start, so a theme changed in the settings since the last editor
		// is picked up; when the stamp matches, only the badges refresh.
		loadTheme(false);
		mainHandler.sendEmptyMessage(2);
		startUpdateChecks();
		startPrompts(attribute);
	}

	@Override
	public View onCreateInputView() {
		keyboardView = new LatinKeyboardView(this, null);
		keyboardView.setService(this);
		keyboardView.setOnKeyboardActionListener(this);
		qwertyKeyboard = new LatinKeyboard(this, R.xml.kbd_qwerty);
		numberKeyboard = new LatinKeyboard(this, R.xml.kbd_number);
		phoneKeyboard = new LatinKeyboard(this, R.xml.kbd_phone);
		keyboardView.setPhoneKeyboard(phoneKeyboard);
		inputView = keyboardView;
		// Wraps the same view, so popups can ask whether the keyboard is visible.
		inputViewState = new InputViewState(keyboardView);
		// handleStartInput may have run before this view existed, and then it skipped the layout,
		// so the editor's layout is shown here.
		showEditorKeyboard();
		mainHandler.sendEmptyMessage(1);
		return keyboardView;
	}

	/** Modes follow the editor's input type: number, phone, e-mail (English) or text (Chinese). */
	void handleStartInput(EditorInfo attribute) {
		// A null editor counts as TYPE_NULL, which means direct input and English.
		int type = attribute == null ? InputType.TYPE_NULL : attribute.inputType;
		// The variation only matters in the text class, where it picks out e-mail fields.
		int variation = type & InputType.TYPE_MASK_VARIATION;
		switch (type & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
			inputMode = LatinKeyboardView.MODE_NUMBER;
			break;
		case InputType.TYPE_CLASS_PHONE:
			inputMode = LatinKeyboardView.MODE_PHONE;
			break;
		default:
			inputMode = variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS ? LatinKeyboardView.MODE_EMAIL : MODE_TEXT;
		}
		directInput = type == InputType.TYPE_NULL;
		// Only a plain text editor without raw keys types Chinese; number, phone, e-mail and
		// raw-key editors always start in English.
		englishMode = inputMode != MODE_TEXT || directInput;
		if (keyboardView != null) {
			showEditorKeyboard();
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (primaryCode == LatinKeyboardView.CODE_SPACE_CYCLE || primaryCode == LatinKeyboardView.CODE_SPACE_LONG) {
			// The space key's tap and long press type a space.
			primaryCode = ' ';
		}
		// Pinyin gets the key first, and it may commit the letters as typed before returning
		// false; only keys it does not consume reach the switch.
		if (isPinyinMode() && handleComposingKey(primaryCode)) {
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		switch (primaryCode) {
		case Keyboard.KEYCODE_DELETE:
			if (ic != null) {
				// With no selection, delete removes the character before the cursor; with a
				// selection, committing empty text replaces it.
				if (TextUtils.isEmpty(ic.getSelectedText(0))) {
					ic.deleteSurroundingText(1, 0);
				} else {
					ic.commitText("", 1);
				}
			}
			break;
		case LatinKeyboardView.CODE_SEND:
			EditorInfo ei = getCurrentInputEditorInfo();
			// Enter runs the editor's action (search, go, send), unless the editor asks for no
			// action or sets the no-enter-action flag; then a newline is typed.
			int action = ei.imeOptions & EditorInfo.IME_MASK_ACTION;
			if ((ei.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || action == EditorInfo.IME_ACTION_NONE
					|| action == EditorInfo.IME_ACTION_UNSPECIFIED) {
				onText("\n");
			} else if (ic != null) {
				ic.performEditorAction(action);
			}
			break;
		case LatinKeyboardView.CODE_SPACE_SHIFT:
			fullWidth = !fullWidth;
			break;
		case LatinKeyboardView.CODE_LANG_SWITCH:
		case LatinKeyboardView.CODE_SPACE_ALT:
			// Language switching applies only to a text editor with normal input; elsewhere
			// English stays fixed.
			if (inputMode == MODE_TEXT && !directInput) {
				if (isPinyinMode()) {
					// handleComposingKey has already committed any letters as typed, so only the
					// strip is left to close before leaving Chinese.
					closeCandidates();
				}
				englishMode = !englishMode;
				updateLanguageKey();
				updateShiftState();
				// Message 36 briefly shows the new language over the keyboard.
				mainHandler.sendEmptyMessage(36);
			}
			break;
		case LatinKeyboardView.CODE_SHIFT_LOCK:
		case LatinKeyboardView.CODE_CAPS_LOCK:
			// One-shot shift is cleared, and caps now lives in capsLocked: the shift-lock code
			// sets it and the caps-lock code clears it.
			keyboardView.setShifted(false);
			((LatinKeyboard) keyboardView.getKeyboard()).capsLocked = primaryCode == LatinKeyboardView.CODE_SHIFT_LOCK;
			keyboardView.invalidateAllKeys();
			break;
		case LatinKeyboardView.CODE_NUMBER_MODE:
		case LatinKeyboardView.CODE_SKIN:
		case LatinKeyboardView.CODE_ALT_DOT:
			// With characters (a converted letter, '.', a digit in direct input) they type them.
			if (keyCodes != null && keyCodes.length > 0 && keyCodes[0] > 0) {
				// The key codes are joined as code points, in order.
				onText(new String(keyCodes, 0, keyCodes.length));
			} else if (primaryCode == LatinKeyboardView.CODE_NUMBER_MODE) {
				showKeyboard(numberKeyboard, LatinKeyboardView.MODE_NUMBER);
			}
			break;
		case LatinKeyboardView.CODE_SYMBOL_PANEL:
			// When the number layout shows with its symbols locked, this key returns to the
			// editor's own keyboard; otherwise the number layout opens in symbol mode.
			if (keyboardView.getKeyboard() == numberKeyboard && numberKeyboard.isSymbolLocked()) {
				showEditorKeyboard();
			} else {
				showKeyboard(numberKeyboard, LatinKeyboardView.MODE_SYMBOL);
			}
			break;
		case LatinKeyboardView.CODE_BACK_TOGGLE:
			// Going back to letters keeps e-mail mode for e-mail fields; every other editor gets
			// text mode, even a number or phone editor, whose inputMode itself stays unchanged.
			showKeyboard(qwertyKeyboard, inputMode == LatinKeyboardView.MODE_EMAIL ? inputMode : MODE_TEXT);
			break;
		case LatinKeyboardView.CODE_EMOTICON:
			emoticonMode = !emoticonMode;
			showEmojiMix();
			break;
		case LatinKeyboardView.CODE_ALT_MODE:
			alphabetMode = !alphabetMode;
			break;
		case LatinKeyboardView.CODE_MENU_M:
		case LatinKeyboardView.CODE_MENU_N:
		case LatinKeyboardView.CODE_MENU_O:
		case LatinKeyboardView.CODE_MENU_P:
			openMenu(primaryCode);
			break;
		default:
			// Plain characters; no voice input, skins or emoji pages in this build.
			if (primaryCode > 0) {
				String text = new String(Character.toChars(primaryCode));
				// Capitals follow one-shot shift or caps lock; toChars also covers code points
				// beyond the basic plane.
				onText(isCapsOn(true) ? text.toUpperCase() : text);
			}
			break;
		}
	}

	/** An open composition is first committed as typed, as before any other key. */
	@Override
	public void onText(CharSequence text) {
		// Any text first flushes the open composition, so the typed letters come before the new
		// text.
		if (isComposing()) {
			// 0xffff plus the length commits all of the typed letters.
			commitWord(0xffff + composing.length(), composing.toString(), 0);
		}
		InputConnection ic = getCurrentInputConnection();
		// Raw-key editors take key events rather than committed text, so each character is sent
		// through sendKeyChar.
		if (ic != null && directInput) {
			for (int i = 0; i < text.length(); i++) {
				sendKeyChar(text.charAt(i));
			}
		} else if (ic != null) {
			ic.commitText(text, 1);
		}
		updateShiftState();
	}

	/** Every lift of a finger ends a long press (message 9). */
	@Override
	public void onMenuKey(int code) {
		if (code == LatinKeyboardView.CODE_MENU_R) {
			mainHandler.sendEmptyMessage(9);
		} else {
			openMenu(code);
		}
	}

	/** A long press passes shift or caps lock, and on a letter of a text editor the language. */
	@Override
	public int getKeyModifiers(Keyboard.Key key) {
		startLongPress(key);
		// Shift comes first: caps is reported only while one-shot shift is off.
		int bits = isShiftOn(true) ? LatinKeyboardView.FLAG_SHIFT : isCapsLockMode() ? LatinKeyboardView.FLAG_CAPS : 0;
		// Language bits go only to letter keys in a text editor, telling the view whether pinyin
		// or English is active.
		if (key.codes[0] >= 'a' && key.codes[0] <= 'z' && inputMode == MODE_TEXT) {
			bits |= isPinyinMode() ? LatinKeyboardView.FLAG_CHINESE : LatinKeyboardView.FLAG_ENGLISH;
		}
		return bits;
	}

	/** The editor's own keyboard: numbers, phone, or letters. */
	private void showEditorKeyboard() {
		if (inputMode == LatinKeyboardView.MODE_NUMBER || inputMode == LatinKeyboardView.MODE_PHONE) {
			showKeyboard(inputMode == LatinKeyboardView.MODE_PHONE ? phoneKeyboard : numberKeyboard, inputMode);
		} else {
			showKeyboard(qwertyKeyboard, inputMode);
		}
	}

	private void showKeyboard(LatinKeyboard keyboard, int mode) {
		keyboard.mode = mode;
		keyboardView.setKeyboard(keyboard);
		// The alt key of the layout shown: its '.' key, if it has one.
		altKeyCode = 0;
		// The scan covers every key, so altKeyCode is CODE_ALT_DOT when any key of the layout has
		// that code.
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.codes[0] == LatinKeyboardView.CODE_ALT_DOT) {
				altKeyCode = key.codes[0];
			}
		}
		// The lang label and shift are refreshed on every layout change, so the state they show is
		// current.
		updateLanguageKey();
		updateShiftState();
	}

	/** The lang key shows the language typed. */
	private void updateLanguageKey() {
		// Only the qwerty layout carries the lang key; its label changes even while another layout
		// shows, and is redrawn at once only when qwerty is visible.
		for (Keyboard.Key key : qwertyKeyboard.getKeys()) {
			if (key.codes[0] == LatinKeyboardView.CODE_LANG_SWITCH) {
				key.label = getString(englishMode ? R.string.kbd_lang_english : R.string.kbd_lang_chinese);
				if (keyboardView.getKeyboard() == qwertyKeyboard) {
					keyboardView.refreshKeyState(LatinKeyboardView.CODE_LANG_SWITCH);
				}
			}
		}
	}

	/** Shift follows the editor's caps mode (English letters only), unless caps lock is on. */
	void updateShiftState() {
		LatinKeyboard keyboard = keyboardView == null ? null : (LatinKeyboard) keyboardView.getKeyboard();
		EditorInfo ei = getCurrentInputEditorInfo();
		InputConnection ic = getCurrentInputConnection();
		// Skipped while caps lock is on, so auto-capitalisation never turns shift off under it,
		// and skipped when there is no editor or keyboard.
		if (keyboard != null && !keyboard.capsLocked && ei != null && ic != null) {
			// getCursorCapsMode is nonzero where the editor wants a capital, such as the start of
			// a sentence; pinyin and raw-key input never auto-shift.
			keyboardView.setShifted(!isPinyinMode() && !directInput && ic.getCursorCapsMode(ei.inputType) != 0);
		}
	}

	/** Chinese mode on a text editor. */
	public boolean isPinyinMode() {
		return inputMode == MODE_TEXT && !englishMode;
	}

	private LatinKeyboard currentKeyboard() {
		return keyboardView == null ? null : (LatinKeyboard) keyboardView.getKeyboard();
	}

	/** One-shot shift. */
	boolean isShiftOn(boolean checkKeyboard) {
		LatinKeyboard keyboard = currentKeyboard();
		return keyboard != null && keyboard.isShifted();
	}

	/** Capitals: one-shot shift or caps lock. */
	boolean isCapsOn(boolean checkKeyboard) {
		LatinKeyboard keyboard = currentKeyboard();
		return keyboard != null && (keyboard.isShifted() || keyboard.capsLocked);
	}

	boolean isCapsLockMode() {
		LatinKeyboard keyboard = currentKeyboard();
		return keyboard != null && keyboard.capsLocked;
	}

	boolean isEmoticonMode() {
		return emoticonMode;
	}

	boolean isAlphabetMode() {
		return alphabetMode;
	}

	/** The number layout types a number editor's digits. */
	boolean isDigitInputMode() {
		LatinKeyboard keyboard = currentKeyboard();
		return keyboard != null && keyboard.mode == LatinKeyboardView.MODE_NUMBER;
	}

	boolean isDirectInputMode(boolean checkEditor, boolean checkKeys) {
		return directInput;
	}

	/** Letters editors have the symbol panel; number and phone editors get it instead of letters. */
	boolean isSymbolPanelEnabled(boolean checkKeyboard) {
		return inputMode == MODE_TEXT;
	}

	boolean isSymbolPanelForced() {
		return inputMode == LatinKeyboardView.MODE_NUMBER || inputMode == LatinKeyboardView.MODE_PHONE;
	}

	boolean isSymbolKeyEnabled() {
		return !AppSettings.isGeekHide26KeyFastSymbol();
	}

	boolean isNumericInput(boolean checkEditor) {
		return inputMode == LatinKeyboardView.MODE_NUMBER || inputMode == LatinKeyboardView.MODE_PHONE;
	}

	boolean isDialMode() {
		return inputMode == LatinKeyboardView.MODE_PHONE;
	}

	/** Digits are converted (full width) while full width is on. */
	boolean isAltNumberEnabled() {
		return fullWidth;
	}

	boolean isNumberPopupEnabled(boolean checkEditor, boolean checkKeyboard) {
		return inputMode == MODE_TEXT;
	}

	boolean isSymbolPopupEnabled(boolean checkKeyboard) {
		return !AppSettings.isGeekHide26KeyFastSymbol();
	}

	boolean isAltModeAvailable(boolean checkEditor, boolean checkKeyboard) {
		return inputMode == MODE_TEXT;
	}

	static boolean isLetterConversionEnabled() {
		// False before the service exists; otherwise any one of the three conversions turns it on.
		return instance != null && (instance.fullWidth || instance.emoticonMode || instance.alphabetMode);
	}

	/** Key previews and popups are placed in the keyboard window: the view's left there... */
	static int getKeyboardOffsetX() {
		return keyboardLocation()[0];
	}

	/** ...and minus its top, so key.y - offset is the key's top in the window. */
	static int getKeyboardOffsetY() {
		return -keyboardLocation()[1];
	}

	private static int[] keyboardLocation() {
		// Stays (0, 0) until there is a service with a keyboard view, so the offsets are zero
		// then.
		int[] location = new int[2];
		if (instance != null && instance.inputView != null) {
			instance.inputView.getLocationInWindow(location);
		}
		return location;
	}

	/** No setting turns key popups off: shifted letters, digits and the wide and zone keys type through them. */
	static boolean isKeyPopupDisabled() {
		return false;
	}

	/** The key's text preview goes away before a key popup shows. */
	void prepareKeyPopup() {
		PopupUtils.resetPressState();
	}

	InputViewState getInputViewState() {
		return inputViewState;
	}

	/** Drawing ran out of memory: frees the key buffer and popups, and lets the keys draw again. */
	void handleOutOfMemory() {
		// closing drops the view's buffers and popups, and invalidateAllKeys makes every key draw
		// again.
		keyboardView.closing();
		keyboardView.invalidateAllKeys();
	}

	/**
	 * In Chinese mode letters build the pinyin. While composing, delete removes a letter, space
	 * and the pick key commit the highlighted candidate, and any other key but shift (the view
	 * sends it as CODE_CANDIDATE_NEXT) first commits the letters as typed. Returns false for
	 * what it does not consume.
	 */
	public boolean handleComposingKey(int primaryCode) {
		// A letter always extends the pinyin, and starts a composition when none is open.
		if (primaryCode >= 'a' && primaryCode <= 'z') {
			composing.append((char) primaryCode);
		} else if (!isComposing()) {
			return false;
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// This branch is only reached while composing, so there is at least one letter to
			// remove.
			composing.setLength(composing.length() - 1);
		} else if (primaryCode == ' ' || primaryCode == LatinKeyboardView.CODE_CANDIDATE_PICK) {
			// Space and pick are consumed even when the bar is empty; pickCandidate ignores an
			// index outside the list.
			pickCandidate(highlightedIndex);
			return true;
		} else {
			// CODE_CANDIDATE_NEXT leaves the composition open; any other key flushes the letters
			// and then goes on to act in onKey.
			if (primaryCode != LatinKeyboardView.CODE_CANDIDATE_NEXT) {
				commitWord(0xffff + composing.length(), composing.toString(), 0);
			}
			return false;
		}
		// Deleting the last letter ends the composition and clears the picked words with it.
		if (!isComposing()) {
			endComposition();
		}
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// Shows the letters as composing text in the editor; an empty builder clears it.
			ic.setComposingText(composing, 1);
		}
		// Message 3 rebuilds the candidates for the new letters.
		mainHandler.sendEmptyMessage(3);
		return true;
	}

	public boolean isComposing() {
		return composing.length() > 0;
	}

	private void endComposition() {
		composing.setLength(0);
		pickedText.setLength(0);
		pickedPinyin.setLength(0);
		pickCount = 0;
	}

	public List<CharSequence> getCandidates() {
		return candidateList;
	}

	/**
	 * Commits the bar's entry. While composing a word takes its pinyin from the input (the rest
	 * stays composing) and is counted by the engine; an entry without pinyin commits the letters
	 * as typed. A composition of several known words becomes a user word. Outside composing the
	 * entry is committed as it is.
	 */
	public void pickCandidate(int index) {
		// Indices outside the list are ignored, for example space on an empty bar.
		if (index < 0 || index >= candidateList.size()) {
			return;
		}
		String text = candidateList.get(index).toString();
		// candidatePinyin runs parallel to candidateList, so the same index gives the entry's
		// pinyin.
		String pinyin = candidatePinyin.get(index);
		if (!isComposing()) {
			commitWord(0xffff + text.length(), text, 0);
			return;
		}
		// An entry without pinyin, such as the menu entry or an ad, commits the letters themselves
		// and consumes the whole input.
		if (pinyin.isEmpty()) {
			text = pinyin = composing.toString();
		}
		// Once a pick is unknown (learn returns false), pickCount stays -1, so no later pick in
		// this composition is learned and no user word is made.
		if (pickCount >= 0 && inputEngine.learn(pinyin, text)) {
			pickedText.append(text);
			pickedPinyin.append(pinyin);
			pickCount++;
		} else {
			pickCount = -1;
		}
		// Removes the letters the pick used: for input "nihao" and a pick with pinyin "ni", "hao"
		// stays composing.
		composing.delete(0, pinyin.length());
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(text, 1);
			if (isComposing()) {
				ic.setComposingText(composing, 1);
			}
		}
		// Letters remain, so the bar is refreshed for them and the composition stays open.
		if (isComposing()) {
			mainHandler.sendEmptyMessage(3);
			return;
		}
		// Two or more known picks make a user word: "ni" then "hao" adds pinyin "nihao" with the
		// two texts joined.
		if (pickCount > 1) {
			inputEngine.addUserWord(pickedPinyin.toString(), pickedText.toString());
		}
		endComposition();
		// Message 15 then offers predictions after the text just committed.
		mainHandler.sendEmptyMessage(5);
		mainHandler.sendEmptyMessage(15);
	}

	/** From the second menu: the entry becomes the highlighted one, which space commits. */
	public void highlightCandidate(int index) {
		highlightedIndex = index;
		// false keeps the strip scrolled where it is.
		updateSuggestionBar(false);
	}

	/**
	 * Commits a word outright and ends any composition; separatorIndex 0xffff + n commits its
	 * first n characters. The flag (0 from the candidate strip) is not used.
	 */
	public void commitWord(int separatorIndex, String word, int flag) {
		// A value of 0xffff plus n commits n characters, capped at the word's length: 0xffff + 3
		// commits "abc" of "abcdef". Any value below 0xffff commits the whole word.
		int n = separatorIndex >= 0xffff ? Math.min(separatorIndex - 0xffff, word.length()) : word.length();
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(word.substring(0, n), 1);
		}
		// The composition always ends here, and message 15 then looks for predictions.
		endComposition();
		mainHandler.sendEmptyMessage(15);
	}

	/** Closes the candidate strip, which gives way to the second menu. */
	public void closeCandidates() {
		if (candidateView != null) {
			candidateView.closeStrip();
		}
	}

	/** Opens the second menu on the highlighted candidate. */
	public void openSecondMenu() {
		if (candidateLayout != null) {
			candidateLayout.openSecondMenu(highlightedIndex);
		}
	}

	@Override
	public View onCreateCandidatesView() {
		candidateLayout = new CandidateLayout(this);
		candidateView = candidateLayout.candidateView;
		candidateView.setOnCandidateLongPressListener(new CandidateRegionView.OnCandidateLongPressListener() {
			public void onCandidateLongPressed(int index, String item) {
				// A long press on an entry asks whether to delete it.
				confirmDelete(index, item);
			}
		});
		// Fills the new strip with the list already kept, scrolled back to its start.
		updateSuggestionBar(true);
		return candidateLayout;
	}

	/** Message 3: asks the engine for the pinyin; while composing the menu entry comes last. */
	void updateSuggestions() {
		candidateList.clear();
		candidatePinyin.clear();
		if (isComposing()) {
			// Each word comes with the pinyin it covers, kept at the same index for pickCandidate.
			for (Engine.Word w : inputEngine.search(composing.toString())) {
				candidateList.add(w.text);
				candidatePinyin.add(w.pinyin);
			}
			// The menu entry's empty pinyin makes a pick of it commit the letters as typed.
			candidateList.add(getString(R.string.candidate_menu_entry));
			candidatePinyin.add("");
		}
		highlightedIndex = 0;
		updateSuggestionBar(true);
	}

	/** Message 4: shows the kept list again without asking the engine. */
	public void updateOldSuggestions(boolean resetHighlight) {
		if (resetHighlight) {
			highlightedIndex = 0;
		}
		updateSuggestionBar(false);
	}

	/** Message 10: redraws the bar; relayout measures its entries again first. */
	void redrawCandidates(boolean relayout) {
		if (candidateLayout != null) {
			candidateLayout.redraw(relayout);
		}
	}

	/** Message 15: outside composing, offers the words that may follow the text before the cursor. */
	void restartPrediction() {
		if (isComposing()) {
			return;
		}
		InputConnection ic = getCurrentInputConnection();
		// Only the last character before the cursor goes to the engine, and only in pinyin mode;
		// otherwise the bar is emptied.
		CharSequence before = ic != null && isPinyinMode() ? ic.getTextBeforeCursor(1, 0) : null;
		candidateList.clear();
		candidatePinyin.clear();
		for (String word : before == null ? new ArrayList<String>() : inputEngine.predict(before.toString())) {
			candidateList.add(word);
			// Predictions carry no pinyin, and picking one outside composing commits it as it is.
			candidatePinyin.add("");
		}
		highlightedIndex = 0;
		updateSuggestionBar(true);
	}

	/** Message 16 and every list change: puts the list into the strip and the second menu. */
	void updateSuggestionBar(boolean resetScroll) {
		if (candidateView != null) {
			candidateView.setCandidates(candidateList, highlightedIndex, resetScroll);
		}
		// The bar is shown while the keyboard is; this method never hides it.
		if (isInputViewShown()) {
			setCandidatesViewShown(true);
		}
	}

	/** Message 17: EngineInitTask loads the engine off the main thread. */
	void initEngine() {
		// EngineInitTask runs on its own thread, so loading never blocks the main thread.
		new Thread(new EngineInitTask(this), "EngineInit").start();
	}

	/**
	 * A long press outside idle pinyin mode asks whether to delete the word. The answer's index
	 * is 2 * index, plus 1 for a user word, which DeleteResultClickListener deletes.
	 */
	void confirmDelete(int index, String word) {
		// Takes a copy of the bar as pairs: entry i is at 2i and its pinyin at 2i + 1, the layout
		// deleteItem relies on.
		itemList = new ArrayList<String>();
		for (int i = 0; i < candidateList.size(); i++) {
			itemList.add(candidateList.get(i).toString());
			itemList.add(candidatePinyin.get(i));
		}
		// The size check keeps an index past the pinyin list from being looked up; such an entry
		// counts as no user word.
		boolean userWord = index < candidatePinyin.size() && inputEngine.isUserWord(candidatePinyin.get(index), word);
		ImeAlertDialog dialog = new ImeAlertDialog(this);
		dialog.setTitle(R.string.candidate_delete_title);
		dialog.setMessageText(getString(R.string.candidate_delete_message, word));
		// Both facts go into one number: entry 3 that is a user word gives 2 × 3 + 1 = 7.
		dialog.setPositiveButton(R.string.ok, new DeleteResultClickListener(this, 2 * index + (userWord ? 1 : 0)));
		dialog.setNegativeButton(R.string.candidate_delete_cancel, null);
		dialog.setOnDismissListener(new CandidateDismissListener(this));
		// The dialog is attached to the candidate bar's window, where the long press happened.
		dialog.setWindowToken(candidateLayout.getWindowToken());
		dialog.show();
	}

	/** Deletes the word at an even itemList index (its pinyin follows) from the engine and the list. */
	void deleteItem(int index) {
		// index is even, so index + 1 holds the pinyin, which deleteUserWord takes before the
		// text.
		inputEngine.deleteUserWord(itemList.get(index + 1), itemList.get(index));
		// Text and pinyin are removed together, so later pairs keep even indices.
		itemList.subList(index, index + 2).clear();
		mainHandler.sendEmptyMessage(5);
	}

	void setNeedRefresh(boolean refresh) {
		needRefresh = refresh;
	}

	List<String> getItemList() {
		return itemList;
	}

	/** Shows [text, pinyin] pairs in the bar; with needRefresh the strip starts over at its start. */
	void showItems(List<String> items) {
		candidateList.clear();
		candidatePinyin.clear();
		// The loop walks whole pairs, so a trailing item without a pinyin is skipped.
		for (int i = 0; i + 1 < items.size(); i += 2) {
			candidateList.add(items.get(i));
			candidatePinyin.add(items.get(i + 1));
		}
		highlightedIndex = 0;
		updateSuggestionBar(needRefresh);
		needRefresh = false;
	}

	/** Whether the bar shows candidates (not just hints). */
	boolean isCandidateBarShown() {
		return candidateView != null && candidateView.isShown() && candidateView.getCandidateState() != 0;
	}

	/** Whether v stands for ü: in pinyin mode and, when asked, while composing. */
	public boolean isUmlautEnabled(boolean whileComposing) {
		return isPinyinMode() && (!whileComposing || isComposing());
	}

	/** Scales a candidate text size by the geek candidate word size (20 is the setting's default). */
	public static float scaleTextSize(int px) {
		// With a geek size of 30, a 40-pixel text becomes 40 × 30 / 20 = 60; outside geek mode the
		// size is unchanged.
		return AppSettings.isGeekModeUse() ? px * AppSettings.getGeekCandidateWordSize() / 20f : px;
	}

	/** Hint entries of the empty bar: 0 the update hint, 1 the network-activation hint. */
	public boolean hasCandidateHint(int kind) {
		return kind == 0 ? canShowUpdateHint() : shouldAskNetworkActivation();
	}

	public void onCandidateHintClicked(int kind) {
		if (kind == 0) {
			onUpdateHintClicked();
		} else {
			showNetworkActivationDialog();
		}
	}

	/** The network-function switch; network features (cloud input, scene words) follow it. */
	public static boolean isNetworkEnabled() {
		return AppSettings.getBooleanPref(AppSettings.KEY_ENABLE_NETWORK_FUNCTION,
				AppSettings.DEFAULT_ENABLE_NETWORK_FUNCTION);
	}

	/** Cloud input needs the network function, so this turns that switch on or off. */
	public static void setCloudInputEnabled(boolean enabled) {
		AppSettings.putBooleanPref(AppSettings.KEY_ENABLE_NETWORK_FUNCTION, enabled);
	}

	public static boolean isNewFlagsLocked() {
		return newFlagsLocked;
	}

	/**
	 * Refreshes the badges from the stored flags: while the theme icon has news (unread themes),
	 * a dot shows at the top end of the candidate bar.
	 */
	public static void updateNewFlags() {
		settingsEntryBadge = AppSettings.getBooleanPref(AppSettings.KEY_SETTING_ENTRY_NEW_FLAG, false);
		themeIconBadge = AppSettings.getBooleanPref(AppSettings.KEY_COMMON_SETTING_THEME_ICON_NEW_FLAG, false);
		if (instance != null && instance.candidateView != null) {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			// A 6 dp red dot is set as the bar's foreground at its top end; null removes it.
			dot.setIntrinsicWidth((int) PopupUtils.dp(6));
			dot.setIntrinsicHeight((int) PopupUtils.dp(6));
			dot.getPaint().setColor(Color.RED);
			instance.candidateView.setForegroundGravity(Gravity.TOP | Gravity.END);
			instance.candidateView.setForeground(themeIconBadge ? dot : null);
		}
	}

	/**
	 * Loads the theme in use (ThemeLoader) when its signature or time differs from the last load:
	 * at start and at each input start after the theme changed; the keys, custom or built-in, then
	 * take its look as they draw, and the candidate bar its background and control keys. The
	 * badges are refreshed each time.
	 */
	public void loadTheme(boolean playSound) {
		// The stamp joins signature and save time, so saving the same theme again also reloads it.
		if (!themeStamp().equals(loadedTheme)) {
			ThemeLoader.getInstance(this, playSound).publishMenuColors();
			loadedTheme = themeStamp();
			keyboardThemeApplied = false;
			// The bar is themed at once only if it exists; otherwise candidateThemeApplied is left
			// as it was.
			if (candidateLayout != null) {
				candidateLayout.applyTheme();
				candidateThemeApplied = true;
			}
		}
		// The badges refresh even when the theme is unchanged.
		updateNewFlags();
	}

	private static String themeStamp() {
		// The time defaults to 0 when none was stored.
		return AppSettings.getKeyboardThemeSignature() + "@"
				+ AppSettings.getLongPref(AppSettings.KEY_KEYBOARD_THEME_TIME, 0);
	}

	/** Makes the keyboard background again (messages 33 to 35), e.g. for a new night-mode dim. */
	public void remakeKeyboardBackground() {
		// The handler runs these in the order sent: 33 starts a new part list, 34 adds the mask,
		// and 35 adds the night dim and installs the layers.
		mainHandler.sendEmptyMessage(33);
		mainHandler.sendEmptyMessage(34);
		mainHandler.sendEmptyMessage(35);
	}

	/** The keyboard view (null before onCreateInputView). */
	public View getInputView() {
		return inputView;
	}

	/**
	 * At input start, while the network function is on: once a day the app update check (its
	 * result may raise the update hint and a notification) and the dictionary check; once a day
	 * too, while auto_update_hotword is on, the hot-word check.
	 */
	void startUpdateChecks() {
		if (!isNetworkEnabled()) {
			return;
		}
		long now = System.currentTimeMillis();
		// lastUpdateCheckTime starts at 0, so the first input start in a process always checks.
		if (now - lastUpdateCheckTime >= UPDATE_CHECK_INTERVAL) {
			// The time is recorded before any result arrives, so a failed check also waits a full
			// day.
			lastUpdateCheckTime = now;
			// false makes the callback act without opening a dialog, unlike the tap on the hint.
			UmengUpdateAgent.update(this, new UpdateCheckCallback(this, false));
			WordsUpdateChecker.checkWordsEngine(new WordsEngineUpdateListener(this));
		}
		// The hot-word check keeps its own clock and also needs its switch to be on.
		if (AppSettings.getBooleanPref(AppSettings.KEY_AUTO_UPDATE_HOTWORD, AppSettings.DEFAULT_AUTO_UPDATE_HOTWORD)
				&& now - lastHotwordCheckTime >= UPDATE_CHECK_INTERVAL) {
			lastHotwordCheckTime = now;
			WordsUpdateChecker.checkHotword(new HotwordDownloadListener(this));
		}
	}

	/** The update hint in the candidate bar was tapped: check now and answer in a dialog. */
	public void onUpdateHintClicked() {
		UmengUpdateAgent.update(this, new UpdateCheckCallback(this, true));
	}

	/** True while a version newer than the installed one has been found (saveNewVersion). */
	public static boolean canShowUpdateHint() {
		// A null stored version means none was found, which isNewerVersion treats as false.
		return isNewerVersion(ChocolateIME.getVersionName(),
				AppSettings.getStringPref(AppSettings.KEY_LAST_NEW_VERSION, null));
	}

	static void saveNewVersion(String version) {
		AppSettings.putStringPref(AppSettings.KEY_LAST_NEW_VERSION, version);
	}

	/**
	 * True when version apk is newer than installed, comparing the numbers of the dot-separated
	 * parts in turn ("1.10" > "1.9" > "1.8.5"; a part's non-digit tail is ignored, a missing
	 * part counts 0); false when either is null.
	 */
	public static boolean isNewerVersion(String installed, String apk) {
		if (installed == null || apk == null) {
			return false;
		}
		// split takes a regex, hence the escaped dot.
		String[] a = installed.split("\\.");
		String[] b = apk.split("\\.");
		// The loop walks the longer list: "1.2" against "1.2.1" compares 1 with 1, 2 with 2, then
		// 0 with 1, so the apk is newer.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? versionPart(a[i]) : 0;
			long y = i < b.length ? versionPart(b[i]) : 0;
			if (x != y) {
				// The first differing part decides; equal versions fall through to false.
				return y > x;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		// Keeps at most 18 leading digits, which always fit a long: "10beta" gives 10, and "rc1"
		// gives 0.
		String digits = part.replaceAll("^(\\d{0,18}).*$", "$1");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	@Override
	public void onDestroy() {
		// Stops the location service before the service goes away.
		if (locationService != null) {
			locationService.stop();
		}
		super.onDestroy();
	}

	/**
	 * Input start: the location service (once), the whole screen view, the debug log line, the
	 * keyboard background and its animation, the ad candidate, then, once the keyboard has a window,
	 * the network prompt and the offer to paste copied text.
	 */
	void startPrompts(EditorInfo attribute) {
		if (locationService == null) {
			// Created only once per service instance.
			locationService = LocationService.create(this, new NetworkStateListener(this));
		}
		if (BuildFlavor.debugEnabled) {
			mainHandler.sendEmptyMessage(22);
		}
		remakeKeyboardBackground();
		mainHandler.sendEmptyMessage(37);
		if (Theme.animatedBackgroundLayers != null) {
			mainHandler.sendEmptyMessage(31);
			mainHandler.sendEmptyMessage(29);
		}
		// Message 27 carries the editor's input type in arg1.
		mainHandler.obtainMessage(27, attribute.inputType, 0).sendToTarget();
		// The prompts need the keyboard's window token; before the keyboard is attached they are
		// skipped for this input start.
		if (inputView == null || inputView.getWindowToken() == null) {
			return;
		}
		screenView = inputView.getRootView();
		// The flag defaults to true, so the network prompt shows until the stored flag is turned
		// off.
		if (AppSettings.getBooleanPref(AppSettings.KEY_NEED_GUIDE_FUNCTION_NET_CON_PROMPT, true)) {
			showNetPrompt();
		}
		offerPendingText();
	}

	/** Asks to use the network features (turned on by OK when off), loads contacts, locates. */
	void showNetPrompt() {
		// Only one network prompt at a time: an input start while it shows does nothing.
		if (netPromptDialog != null && netPromptDialog.isShowing()) {
			return;
		}
		netPromptDialog = new ImeAlertDialog(this);
		netPromptDialog.setTitle(R.string.prompt_net_title);
		netPromptDialog.setMessageText(R.string.prompt_net_message);
		// The listener is told whether the network switch is off now, so OK turns it on only in
		// that case.
		netPromptDialog.setPositiveButton(R.string.ok, new NetPromptClickListener(this, !isNetworkEnabled()));
		netPromptDialog.setNegativeButton(R.string.prompt_cancel, new DismissClickListener(this));
		showPrompt(netPromptDialog);
	}

	/** Shown over the keyboard's window; closing it redraws the candidate bar. */
	private void showPrompt(ImeAlertDialog dialog) {
		dialog.setOnDismissListener(new CandidateDismissListener(this));
		dialog.setWindowToken(inputView.getWindowToken());
		dialog.show();
	}

	/** The candidate bar's hint asks for network activation until it was answered. */
	public boolean shouldAskNetworkActivation() {
		return AppSettings.getBooleanPref(AppSettings.KEY_FIRST_ASK_NETWORK_ACTIVATION, true);
	}

	public void showNetworkActivationDialog() {
		ImeAlertDialog dialog = new ImeAlertDialog(this);
		dialog.setTitle(R.string.prompt_activation_title);
		dialog.setMessageText(R.string.prompt_activation_message);
		dialog.setPositiveButton(R.string.ok, new NetworkActivationClickListener(this));
		dialog.setNegativeButton(R.string.prompt_cancel, new SimpleDismissListener());
		showPrompt(dialog);
	}

	/** Text copied since the last offer becomes pendingText, and a dialog offers to paste it. */
	void offerPendingText() {
		ClipData clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
		// Only the clip's first item is offered, coerced to text.
		CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(this);
		// The comparison is with the last offered text, so copying that same text again later
		// never prompts again.
		if (TextUtils.isEmpty(text) || text.toString().equals(offeredClip)) {
			return;
		}
		offeredClip = text.toString();
		pendingText = offeredClip;
		ImeAlertDialog dialog = new ImeAlertDialog(this);
		dialog.setTitle(R.string.prompt_paste_title);
		dialog.setMessageText(pendingText);
		dialog.setPositiveButton(R.string.prompt_paste, new PendingTextPasteListener(this));
		dialog.setNegativeButton(R.string.prompt_cancel, new PendingTextCancelListener(this));
		showPrompt(dialog);
	}

	void commitPendingText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(text, 1);
		}
	}

	/** The app's label, or the package name when it is not installed. */
	static String getPackageLabel(String packageName) {
		PackageManager pm = ChocolateIME.appContext.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}

	/** The user tapped the editor (message 8). */
	@Override
	public void onViewClicked(boolean focusChanged) {
		super.onViewClicked(focusChanged);
		mainHandler.sendEmptyMessage(8);
	}

	/** Message 8: a faded keyboard fades in, at once when immediate, else a level a message. */
	void onUserActivity(boolean immediate) {
		if (immediate) {
			PopupUtils.setFadeLevel(0);
			applyFade();
		} else {
			startFade(true);
		}
	}

	/** The keyboard fades in as its window shows and out as it hides (message 26). */
	@Override
	public void onWindowShown() {
		super.onWindowShown();
		startFade(true);
	}

	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
		startFade(false);
		// Message 30 is the animation tick, so removing it stops the animation while the keyboard
		// is hidden.
		mainHandler.removeMessages(30);
	}

	void startFade(boolean in) {
		fadingIn = in;
		// Removing the pending step first keeps only one fade step queued.
		mainHandler.removeMessages(26);
		mainHandler.sendEmptyMessage(26);
	}

	/** Message 26: the keyboard's opacity follows the fade level, minFadeLevel (clear) to 0 (opaque). */
	void applyFade() {
		if (inputView != null) {
			// Maps the fade level to alpha: if minFadeLevel were -10, level 0 gives 1, -5 gives
			// 0.5 and -10 gives 0.
			inputView.setAlpha((float) (PopupUtils.getFadeLevel() - DisplayConfig.minFadeLevel) / -DisplayConfig.minFadeLevel);
		}
	}

	/** A rotation or night-mode change re-lays out the candidate bar twice and redraws the rest. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Messages run in the order sent: 11 requests layout before 12 measures the entries again,
		// then 13 redraws the keyboard.
		mainHandler.sendEmptyMessage(11);
		mainHandler.sendEmptyMessage(12);
		mainHandler.sendEmptyMessage(13);
		mainHandler.sendEmptyMessage(14);
	}

	/** Message 11: the candidate bar is laid out again. */
	void refreshFlowLayout() {
		if (candidateLayout != null) {
			candidateLayout.requestLayout();
		}
	}

	/** Message 12: after that, the bar measures its entries again. */
	void refreshFlowLayoutAgain() {
		redrawCandidates(true);
	}

	/** Message 13: the keyboard view is redrawn. */
	void refreshRealViewContent() {
		if (inputView != null) {
			inputView.invalidate();
		}
	}

	/** Message 21: geek mode on or off; the choice is applied to the engine by message 28. */
	void showGeekSelection() {
		DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener, and which tells them apart: positive turns
				// geek mode on, negative turns it off.
				AppSettings.setGeekModeUse(which == DialogInterface.BUTTON_POSITIVE);
				mainHandler.sendEmptyMessage(28);
			}
		};
		ImeAlertDialog dialog = new ImeAlertDialog(this);
		dialog.setTitle(R.string.prompt_geek_title);
		dialog.setMessageText(R.string.prompt_geek_message);
		dialog.setPositiveButton(R.string.prompt_geek_on, choice);
		dialog.setNegativeButton(R.string.prompt_geek_off, choice);
		showPrompt(dialog);
	}

	/** Debug builds dump the heap when memory runs low (message 23). */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (BuildFlavor.debugEnabled) {
			mainHandler.sendEmptyMessage(23);
		}
	}

	/** Message 27: the ad service's candidate for the editor type at a position; its stand-in has none. */
	void handleUpdateAdCandidate(int type, int position) {
		String ad = AdService.getAdCandidate(type, position);
		// A position equal to the size appends, and a larger one is ignored; the ad's empty pinyin
		// means picking it while composing commits the letters as typed.
		if (ad != null && position <= candidateList.size()) {
			candidateList.add(position, ad);
			candidatePinyin.add(position, "");
			updateSuggestionBar(false);
		}
	}

	/** Message 29: the theme's animated background starts at its first frames. */
	void testAnimation() {
		animationFrame = 0;
		// Removing pending ticks first keeps a single tick chain; each restart would otherwise add
		// another chain and speed the animation up.
		mainHandler.removeMessages(30);
		mainHandler.sendEmptyMessage(32);
		mainHandler.sendEmptyMessageDelayed(30, ANIMATION_FRAME_MS);
	}

	/** Message 30: each layer goes on to its next frame, and the stars turn on. */
	void testAnimationAlt() {
		animationFrame++;
		mainHandler.sendEmptyMessage(32);
		// The tick reschedules itself, so it goes on until message 30 is removed, when the window
		// hides or the animation restarts.
		mainHandler.sendEmptyMessageDelayed(30, ANIMATION_FRAME_MS);
	}

	/** Message 31: the star fan from the geek star settings: number, spread and turn per frame. */
	void testSetFan() {
		starCount = AppSettings.getGeekStarMaxNum();
		starSpread = AppSettings.getGeekStarRotateAngle();
		starSpeed = AppSettings.getGeekStarRotateSpeed();
		mainHandler.sendEmptyMessage(32);
	}

	/**
	 * Message 32, once the keyboard has a window: the keyboard background under each layer's current
	 * frame drawn as a fan of stars, starSpread / starCount degrees apart.
	 */
	void updateAnimation() {
		AnimatedBackgroundLayer[] layers = Theme.animatedBackgroundLayers;
		if (layers == null) {
			return;
		}
		List<Drawable> parts = new ArrayList<Drawable>();
		// Starts from the background built by messages 33 to 35, or from the theme's when none has
		// been built.
		parts.add(backgroundDrawable != null ? backgroundDrawable : Theme.keyboardBackground);
		for (AnimatedBackgroundLayer layer : layers) {
			if (layer == null || layer.frames.isEmpty()) {
				continue;
			}
			// Frames cycle: with three frames, tick 7 shows frame 7 % 3 = 1.
			Drawable frame = layer.frames.get(animationFrame % layer.frames.size());
			// At least one copy per layer, even with starCount 0.
			for (int i = 0; i < Math.max(1, starCount); i++) {
				RotateDrawable star = new RotateDrawable();
				star.setDrawable(frame.getConstantState().newDrawable());
				// With 5 stars, spread 180 and speed 10, star 2 at tick 3 turns 2 × 180 / 5 + 3 ×
				// 10 = 72 + 30 = 102 degrees; integer division drops any remainder.
				star.setFromDegrees(i * starSpread / Math.max(1, starCount) + animationFrame * starSpeed);
				// From and to are equal, so the angle is fixed whatever the drawable's level.
				star.setToDegrees(star.getFromDegrees());
				parts.add(star);
			}
		}
		// The whole layer stack is replaced on every tick.
		inputView.setBackground(new LayerDrawable(parts.toArray(new Drawable[parts.size()])));
		FrameCounter.frameCount++;
	}

	/** Message 33: a new keyboard background starts from the theme's. */
	void initBackgroundDrawable() {
		backgroundParts.clear();
		// A new drawable from the theme's constant state keeps the theme's own drawable out of
		// this stack.
		backgroundParts.add(Theme.keyboardBackground.getConstantState().newDrawable());
	}

	/** Message 34: the theme's mask colour goes over it. */
	void beginMakeBackgroundDrawable() {
		if (Theme.hasBackgroundMask) {
			backgroundParts.add(new ColorDrawable(Theme.backgroundMaskColor));
		}
	}

	/** Message 35: in night mode the night mask goes on top, and the keyboard takes the background. */
	void endMakeBackgroundDrawable() {
		if (AppSettings.isNightMode()) {
			// Alpha is the negated nightModeDimValue taken as a percentage of 255: a value of -40
			// gives 40 × 255 / 100 = 102.
			backgroundParts.add(new ColorDrawable(Color.argb(-Theme.nightModeDimValue * 255 / 100, 0, 0, 0)));
		}
		// Layers stack in list order: theme background at the bottom, then the mask, then the
		// night dim on top.
		backgroundDrawable = new LayerDrawable(backgroundParts.toArray(new Drawable[backgroundParts.size()]));
		if (inputView != null) {
			inputView.setBackground(backgroundDrawable);
		}
	}

	/** The cursor moved: shift follows the editor's caps mode there (message 0). */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// Removing the pending message first folds rapid cursor moves into a single shift update.
		mainHandler.removeMessages(0);
		mainHandler.sendEmptyMessage(0);
	}

	/**
	 * A long press began (the keyboard asks for its state bits). The lift ends it (message 9);
	 * till then a held delete key repeats: message 24 every KEY_REPEAT_MS.
	 */
	void startLongPress(Keyboard.Key key) {
		longPressing = true;
		// Only delete repeats; other keys just mark the long press.
		if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
			heldKeyCode = key.codes[0];
			pressCount = 0;
			// Cancels any tick left from an earlier press, so only one repeat chain runs.
			mainHandler.removeMessages(24);
			mainHandler.sendEmptyMessageDelayed(24, KEY_REPEAT_MS);
		}
	}

	/** Message 24: once the key is up, the repeat ends here. */
	void handlePressEvent() {
		if (!longPressing) {
			pressCount = -1;
		}
	}

	/** ...else the next tick is queued. */
	void updatePressState() {
		if (longPressing) {
			mainHandler.sendEmptyMessageDelayed(24, KEY_REPEAT_MS);
		}
	}

	/** From the third tick of a held key on, the key acts again at each tick. */
	void onRepeatedPress() {
		// keyCodes is null, so each repeat goes through onKey as an ordinary delete tap,
		// composition handling included.
		onKey(heldKeyCode, null);
	}

	/** Message 36: the language typed now shows in the middle of the keyboard a moment and goes. */
	void showAndHideSpecialHint() {
		// The popup is a square a third of the keyboard's height, centred on the keyboard in
		// window coordinates.
		int size = inputView.getHeight() / 3;
		PopupUtils.showTextPopup(this, getString(isPinyinMode() ? R.string.prompt_mode_chinese : R.string.prompt_mode_english),
				0, getKeyboardOffsetX() + (inputView.getWidth() - size) / 2,
				-getKeyboardOffsetY() + (inputView.getHeight() - size) / 2, size, size,
				Gravity.TOP | Gravity.LEFT, true, 0, true);
	}

	/** Message 37: the key previews follow the press-prompt setting. */
	void updatePopupKeyboard() {
		if (keyboardView != null) {
			keyboardView.setPreviewEnabled(AppSettings.isGeekOpen26KeyPressPrompt());
		}
	}

	/** The menu keys: geek mode (21), private words (38), screen capture (39), floating keyboard (41). */
	void openMenu(int code) {
		switch (code) {
		case LatinKeyboardView.CODE_MENU_M:
			mainHandler.sendEmptyMessage(21);
			break;
		case LatinKeyboardView.CODE_MENU_N:
			mainHandler.sendEmptyMessage(38);
			break;
		case LatinKeyboardView.CODE_MENU_O:
			mainHandler.sendEmptyMessage(39);
			break;
		case LatinKeyboardView.CODE_MENU_P:
			// Floats the keyboard in the middle of its window, or docks it again.
			int y = inputView.getTranslationY() != 0 ? 0 : (inputView.getHeight() - inputView.getRootView().getHeight()) / 2;
			// x travels as 0 in arg1 and y in arg2.
			mainHandler.obtainMessage(41, 0, y).sendToTarget();
			break;
		}
	}

	/** Message 38: the private words (stored one a line) in a menu. */
	void showPrivateMenu() {
		String words = AppSettings.getStringPref(AppSettings.KEY_PRIVATE_WORD_LIST, "").trim();
		ImeAlertDialog dialog = new ImeAlertDialog(this);
		dialog.setTitle(R.string.prompt_private_title);
		// Stored lines are joined with the ideographic comma, so the list reads as one line.
		dialog.setMessageText(words.isEmpty() ? getString(R.string.prompt_private_empty) : words.replace('\n', '、'));
		dialog.setPositiveButton(R.string.ok, new SimpleDismissListener());
		showPrompt(dialog);
	}

	/** Message 41: the keyboard floats at (x, y) from its docked place; (0, 0) docks it. */
	void showFloatKeyboard(int x, int y) {
		inputView.setTranslationX(x);
		inputView.setTranslationY(y);
	}

	/** Emoticon mode shows the emoji-mix view over the keyboard; leaving it hides the view (message 40). */
	void showEmojiMix() {
		// Leaving emoticon mode passes null, which clears the items.
		EmojiMixController.getInstance().setItems(emoticonMode ? KeyCandidates.getEmoticonCandidates() : null);
		mainHandler.sendEmptyMessage(40);
	}
}
