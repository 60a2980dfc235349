/*
 * Turns key presses, modifier-flag presses and touch moves into synthetic key codes, committed
 * text or a KeySwitchScale choice popup before handing anything left over to the parent view.
 * dispatchKey maps a key plus its modifier bits to listener calls, and routes unhandled
 * Chinese-flag presses into handleSpecialKey. handleSpecialKey either commits text directly or
 * fills a candidate array and calls showPopup, which wraps keySwitchPopup in a full-size
 * PopupWindow and records the touch anchor. onTouchEvent then moves the popup's selection relative
 * to that anchor and commits the selected text on release or cancel, while trackSwipe turns long
 * moves into a synthetic release. setService must run before keys or touches arrive, because
 * handleSpecialKey and most branches of dispatchKey call ime without a null check.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.view.TouchState;

import java.util.List;

public class LatinKeyboardView extends CustomKeyboardView {

    /**
     * Synthetic codes sent through the action listener's onKey. They start at -100, so they never
     * equal a printable character or the small negative Keyboard.KEYCODE_* values this class also
     * tests.
     */
    static final int CODE_CANDIDATE_PICK = -100;
    static final int CODE_CANDIDATE_NEXT = -101;
    static final int CODE_CANDIDATE_PREV = -102;
    static final int CODE_BACK_TOGGLE = -103;
    static final int CODE_SHIFT_LOCK = -104;
    static final int CODE_CAPS_LOCK = -105;
    static final int CODE_LANG_SWITCH = -106;
    static final int CODE_EMOJI_PAGE = -107;
    static final int CODE_CLIPBOARD = -108;
    static final int CODE_UNDO = -109;
    static final int CODE_REDO = -110;
    static final int CODE_SELECT_ALL = -111;
    static final int CODE_COPY = -112;
    static final int CODE_PASTE = -113;
    static final int CODE_CUT = -114;
    static final int CODE_SEARCH = -115;
    static final int CODE_SEND = -116;
    static final int CODE_VOICE_TOGGLE = -117;
    static final int CODE_HALF_WIDTH = -118;
    static final int CODE_FULL_WIDTH = -119;
    static final int CODE_PUNCT = -120;
    static final int CODE_EMOTICON = -121;
    static final int CODE_SYMBOL_PANEL = -122;
    static final int CODE_SKIN = -123;
    static final int CODE_THEME = -124;
    static final int CODE_VOICE_INPUT = -125;
    static final int CODE_ALT_DOT = -126;
    static final int CODE_ALT_MODE = -127;
    // 模式
    static final int CODE_SYMBOL_MODE = -128;
    static final int CODE_EMOJI_MODE = -129;
    static final int CODE_NUMBER_MODE = -130;
    static final int CODE_FN_MODE = -131;
    static final int CODE_HANDWRITE_MODE = -132;
    // 空格
    static final int CODE_SPACE_CYCLE = -133;
    static final int CODE_SPACE_LONG = -134;
    static final int CODE_SPACE_SHIFT = -135;
    static final int CODE_SPACE_ALT = -136;
    // 菜单
    static final int CODE_MENU_M = -201;
    static final int CODE_MENU_N = -202;
    static final int CODE_MENU_O = -203;
    static final int CODE_MENU_P = -204;
    static final int CODE_MENU_Q = -205;
    static final int CODE_MENU_R = -206;

    //设置
    static final int CODE_SETTINGS_S = -301;
    static final int CODE_SETTINGS_T = -302;
    static final int CODE_SETTINGS_U = -303;
    static final int CODE_SETTINGS_V = -304;

    /**
     * 0x10000 is 65536, one past the largest char value, so these two custom keys cannot be
     * mistaken for a typed character. dispatchKey and handleSpecialKey test for them explicitly
     * and use the key label or candidate lists instead of the code.
     */
    static final int CODE_CUSTOM_WIDE = 0x10000;
    static final int CODE_CUSTOM_ZONE = 0x10001;
    static final int CODE_CANDIDATE_HIDE = -998;
    static final int CODE_DELETE_WORD = -999;
    static final int CODE_DELETE_ALL = -1020;
    static final int CODE_CURSOR_MOVE = -1000;
    static final int CODE_SWIPE_LEFT = -9998;
    static final int CODE_SWIPE_RIGHT = -9999;
    //滑动
    static final int SWIPE_DP = 24;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    /**
     * Bits combined in the modi argument. dispatchKey tests some cases by exact value, so
     * FLAG_SHIFT alone differs from FLAG_SHIFT|FLAG_CHINESE, and tests others by mask.
     */
    public static final int FLAG_SHIFT = 1;
    public static final int FLAG_CAPS = 2;
    public static final int FLAG_CHINESE = 4;
    public static final int FLAG_ENGLISH = 8;
    public static final int MODE_PHONE = 5;
    /**
     * Passed as the source argument when a digit or symbol key opens keySwitchPopup.
     */
    public static final int MODE_SYMBOL = 9;
    public static final int MODE_NUMBER = 6;
    public static final int MODE_EMAIL = 10;
    /**
     * Created lazily on the first popup and reused afterwards, with its context refreshed through
     * updateContext on each reuse.
     */
    private KeySwitchScale keySwitchPopup;
    /**
     * Window that holds keySwitchPopup. It is set to null after every dismiss, so a null value and
     * a hidden window both mean that no popup is active.
     */
    private PopupWindow previewPopup;
    private Keyboard phoneKeyboard;
    private boolean latched;
    private LatinIME ime;
    private int lastX;
    private int lastY;
    private boolean multiTouch;
    private boolean gestureActive;
    /**
     * Squared pixel distance, so trackSwipe can compare squared offsets without a square root.
     * MAX_VALUE keeps any move from counting as a swipe until setKeyboard computes the real value.
     */
    private int swipeThresholdSq = Integer.MAX_VALUE;
    private int swipeHeight;
    /**
     * Position at ACTION_DOWN. showPopup uses it as the selection anchor when the finger has not
     * moved yet.
     */
    private float downX = 0f;
    private float downY = 0f;
    private float currentX,  currentY;
    /**
     * -1 is a sentinel for "anchor not recorded". Popup selection tracking in onTouchEvent is
     * skipped while either value is -1.
     */
    private float lastPopupX = -1f;
    private float lastPopupY = -1f;

    /**
     * True only while dispatchKey re-routes an unhandled Chinese-flag press through
     * handleSpecialKey. It makes the digit branch commit the character instead of opening a popup.
     */
    private boolean forcePopupSuppress = false;

    /**
     * Cleared once the finger travels past a small threshold from the popup anchor. Until then,
     * moves do not change the popup selection.
     */
    private boolean tapOnly = true;
    /**
     * Reset on each down and by showPopup. Set on moves that stay within the flick distance, and
     * it allows the digit popup to open even after the finger has moved.
     */
    private boolean keyTapped = false;
    private boolean hasMoved = false;
    private Context context;
    private String pendingText;
    private boolean released;
    private Paint paint;
    Handler handler ;
	static final boolean DEBUG_FLAG = false;
	static final boolean TRACE_FLAG = false;
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setPhoneKeyboard(Keyboard phoneKeyboard) {
        this.phoneKeyboard = phoneKeyboard;
    }
    public void setService(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // Threshold is one seventh of the keyboard's minimum width, squared. For example, width
        // 700 gives 100 px and a squared threshold of 10000. swipeHeight is three quarters of the
        // height, so 400 gives 300.
        swipeThresholdSq = keyboard.getMinWidth() / 7;
        swipeThresholdSq = swipeThresholdSq * swipeThresholdSq;
        swipeHeight = keyboard.getHeight() * 3 / 4;
        setKeyboardLocal(keyboard);
    }

    private int mode;

    @Override
    protected void onKeyDown(Keyboard.Key key, int modi) {
    	if (!LatinIME.keyFeedbackDisabled) {
    		LatinKeyboard keyboard = (LatinKeyboard) getKeyboard();
    		if(keyboard != null)
    		{
    			if (!keyboard.isKeyPressed(key)) {
    				keyboard.pressKey(key, modi);
    			}
    		}
    	}
    }
    /**
     * dispatchKey
     * 检查快捷键
     */
    @Override
    protected boolean dispatchKey(Keyboard.Key key, int modi) {
        boolean handled = false;

        LatinKeyboard keyboard = (LatinKeyboard) getKeyboard();
        // Any open popup is closed first, so a modifier shortcut never leaves the previous key's
        // choices on screen.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
            previewPopup = null;
        }
        if (keyboard == null){
        	return false;
        }

        // Enter ignores modifiers and always takes handleSpecialKey's Enter path.
        if (key.codes[0] == '\n') {
            handleSpecialKey(key);
            return true;
        }
        // Applies only when the global alt key is the alternate-dot key and modi is shift, Chinese
        // or both. For example, 5 (1|4) qualifies and 3 does not. If no symbol panel is available,
        // the method ends up returning false.
        if (LatinIME.altKeyCode == CODE_ALT_DOT
                && key.codes[0] == CODE_ALT_DOT
                && (modi == (FLAG_SHIFT | FLAG_CHINESE) || modi == FLAG_SHIFT || modi == FLAG_CHINESE)) {
            if (ime.isSymbolPanelEnabled(true) || ime.isSymbolPanelForced()) {
                getOnKeyboardActionListener().onKey(CODE_SYMBOL_PANEL, null);
                return true;
            }
        } else if (key.codes[0] == ' ' && modi != 0) {
            if (modi == FLAG_SHIFT) {
                getOnKeyboardActionListener().onKey(CODE_SPACE_SHIFT, null);
                handled = true;
            } else if (modi == FLAG_CAPS) {
                getOnKeyboardActionListener().onKey(CODE_SPACE_ALT, null);
                handled = true;
            }
            if (!handled) {
                getOnKeyboardActionListener().onKey(CODE_SPACE_LONG, null);
            }
            return true;
        } else if (ime.isDirectInputMode(true, true)) {
            if (key.codes[0] == Keyboard.KEYCODE_DELETE && (modi & FLAG_SHIFT) == FLAG_SHIFT) {
                getOnKeyboardActionListener().onKey(CODE_VOICE_INPUT, null);
                return true;
            }
        } else if (key.codes[0] == Keyboard.KEYCODE_DELETE && (modi & FLAG_SHIFT) == FLAG_SHIFT) {
            getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_DELETE, null);
            return true;
        } else if (modi != 0) {
            // A letter produces output only when the IME itself reports shift or caps. With the
            // Chinese bit it commits converted text or the uppercase letter, with the English bit
            // it commits the plain letter, and with any other bits it is swallowed.
            if (key.codes[0] >= 'a' && key.codes[0] <= 'z') {
                boolean shift = ime.isShiftOn(true);

                if (!shift && !ime.isCapsOn(true)) {
                    handled = false;
                } else if ((modi & FLAG_CHINESE) == FLAG_CHINESE) {
                    if (LatinIME.isLetterConversionEnabled()) {
                        String userInputText = KeyCandidates.convertLetter(
                                key.codes[0], shift, ime
                                        .isEmoticonMode(), ime.isAlphabetMode());
                        showKeyPreview(key, userInputText);
                        getOnKeyboardActionListener().onText(userInputText);
                    } else {
                        String selectString = String.valueOf(
                                (char) key.codes[0]).toUpperCase().trim();
                        getOnKeyboardActionListener().onText(selectString);
                    }
                    handled = true;
                } else if ((modi & FLAG_ENGLISH) == FLAG_ENGLISH) {
                    String selectString = String.valueOf(
                            (char) key.codes[0]).trim();
                    getOnKeyboardActionListener().onText(selectString);
                    handled = true;
                } else {
                    handled = true;
                }
            } else if (key.codes[0] == CODE_CUSTOM_WIDE) {
                // Custom keys commit their trimmed label, so these keys must carry a non-null
                // label.
                getOnKeyboardActionListener().onText(key.label.toString().trim());
                handled = true;
            } else if (key.codes[0] == CODE_CUSTOM_ZONE) {
                getOnKeyboardActionListener().onText(key.label.toString().trim());
                handled = true;
            } else if (key.codes[0] == CODE_SYMBOL_PANEL
                    && !ime.isDigitInputMode() && ime.isSymbolKeyEnabled()) {
                handled = true;
            } else {
                handled = false;
            }

            // 未处理时按普通按键处理, 但不弹出候选层
            if (!handled && (modi & FLAG_CHINESE) == FLAG_CHINESE) {
                // The flag wraps only this call and is restored immediately, so later ordinary
                // taps can open popups again.
                forcePopupSuppress = true;
                handleSpecialKey(key);
                forcePopupSuppress = false;
                return true;
            }
            return handled;
        }
        // Zero modifiers with no earlier match, so false tells the caller the key was not
        // consumed.
        return false;
    }

	@Override
	protected boolean handleSpecialKey(Keyboard.Key key){
        // Up to five candidates are centred around the default selection at index maxVisible/2.
        // Three candidates give maxVisible 3 and centre 1, while nine keep maxVisible 5 and centre
        // 2.
        int maxVisible = 5;
        String[] candidates = null;
        // Shared loop counter starting at 0. At most one filling loop runs per call, so it never
        // needs resetting.
        int index = 0;
		LatinKeyboard keyboard = (LatinKeyboard) getKeyboard();
        boolean shift = ime.isShiftOn(true);
		// The first matching branch decides the result. Branches that match without returning fall
		// through to super.handleSpecialKey at the end.
		if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
            getOnKeyboardActionListener().onKey(CODE_CANDIDATE_PICK, null);
            return true;
		}else if(key.codes[0] == Keyboard.KEYCODE_SHIFT ){
			getOnKeyboardActionListener().onKey(CODE_CANDIDATE_NEXT, null);
			updateShiftState();
			return true;
		}else if(key.codes[0] == Keyboard.KEYCODE_ALT ){
			getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_ALT, null);
			return true;
		}else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
		       if (ime.isDirectInputMode(true, true)) {
	                getOnKeyboardActionListener().onKey(CODE_VOICE_INPUT, null);
	                return true;
	            }
		} else if (key.codes[0] == '0' && (keyboard == this.phoneKeyboard) ) {
			getOnKeyboardActionListener().onKey('+', null);
			return true;
		} else if (key.codes[0] == ' ') {
			getOnKeyboardActionListener().onKey(CODE_SPACE_CYCLE, null);
			return true;
		} else if (key.codes[0] == CODE_SYMBOL_PANEL
				&& ime.isDigitInputMode()) {
			getOnKeyboardActionListener().onText("0");
			return true;
		} else if ( key.codes[0] == ' ' &&
				!keyboard.isSymbolLocked()) {
			if (!keyboard.isPhoneLayout() && !ime.isNumericInput(true)) {
				if (ime.isDialMode()) {
	                getOnKeyboardActionListener().onText("0");
	            } else {
	                getOnKeyboardActionListener().onText(" ");
	            }
				return true;
			}
		} else if ((key.codes[0] == CODE_SHIFT_LOCK || (key.codes[0] == ' ')) &&
				(keyboard.getLanguageCount() > 1) && keyboard.isLanguageSwitchEnabled() && !keyboard.isLanguageSwitchLocked()) {
				getOnKeyboardActionListener().onKey(CODE_EMOJI_PAGE, null);
				return true;
		} else if (
				(((key.codes[0] >= '0') && (key.codes[0] <= '9')) ||
				(key.codes[0] == '*') ||
				(key.codes[0] == '#') ||
				((key.codes[0] ==  CODE_ALT_DOT) && !shift ) ||
				 KeyCandidates.isSymbolKey( keyboard.getSymbolSet(), key.codes[0] ) ) &&
				 !keyboard.isSymbolLocked() ) {
			String text;
			// The alternate dot previews "." and forwards a one-element code array holding '.'
			// under CODE_SKIN.
			if (key.codes[0] == CODE_ALT_DOT) {
				showKeyPreview(key, ".");
				int[] codes = {'.'};
				getOnKeyboardActionListener().onKey(CODE_SKIN, codes);
				return true;
			}
			// With alt active, digits other than '0' are converted when alt numbers are enabled.
			// '0' and every other case commit the literal character.
			if( keyboard.isAltActive(false) ){
				if (ime.isAltNumberEnabled() && key.codes[0] != '0') {
	                text = KeyCandidates.convertDigit(key.codes[0], keyboard.isAltActive(true), false);
				} else {
					text = String.valueOf((char)key.codes[0]);
				}
				showKeyPreview(key, text);
				getOnKeyboardActionListener().onText(text);
				return true;
			}
			// Phone layouts and numeric fields skip this block and fall through to the parent's
			// handling.
			if (!keyboard.isPhoneLayout() && !ime.isNumericInput(true)) {
				if (ime.isDirectInputMode(true, true)) {
					showKeyPreview(key, String.valueOf((char) key.codes[0]));
					getOnKeyboardActionListener().onKey(CODE_SKIN, key.codes);
				} else if (!forcePopupSuppress && (keyTapped || !hasMoved) && key.codes[0] != '1'
						&& key.codes[0] != '0'
						&& (ime.isNumberPopupEnabled(true, true) && keyboard.supportsKeyPopup() || ime.isSymbolPopupEnabled(true))) {
	                if (keySwitchPopup == null) {
	                    keySwitchPopup = new KeySwitchScale(context);
	                } else {
	                    keySwitchPopup.updateContext(context);
	                }
	                if (keySwitchPopup.isReady()) {
	                    // No value array is passed. The key's own character is the preselected
	                    // text.
	                    keySwitchPopup.show(key, keyboard, null, String.valueOf((char) key.codes[0]), MODE_SYMBOL);
	                    showPopup();
	                }
				} else {
					text = String.valueOf((char)key.codes[0]);
					showKeyPreview(key, text);
					getOnKeyboardActionListener().onText(text);
				}
				return true;
			}
		} else  if ( ((key.codes[0] >= 'a') &&
				(key.codes[0] <= 'z')) &&
				(shift || ime.isCapsOn( true ))) {
			boolean directInput = ime.isDirectInputMode(true, true);
			int source;
	        // A bare 'a' key (no popup characters, label or text) gets source 7, a bare 'l' key
	        // gets 8, and every other letter gets 0.
	        if( (key.codes[0] == 'a') &&
	            (key.popupCharacters == null) &&
	            (key.label == null) &&
	            (key.text == null) ){
	            source = 7;
	        }
	        else if( (key.codes[0] == 'l') &&
	            (key.popupCharacters == null) &&
	            (key.label == null) &&
	            (key.text == null) ){
	            source = 8;
	        } else {
	            source = 0;
	        }

			if( LatinIME.isLetterConversionEnabled() ) {
				String converted = KeyCandidates.convertLetter(key.codes[0], shift, ime.isEmoticonMode(),
						ime.isAlphabetMode());
                if (directInput) {
                    // Each char of the converted string becomes one code, forwarded together under
                    // CODE_NUMBER_MODE instead of showing a popup.
                    int[] convertedCodes = new int[converted.length()];
                    for (; index < convertedCodes.length; ++index) {
                        convertedCodes[index] = converted.charAt(index);
                    }

                    getOnKeyboardActionListener().onKey(
                            CODE_NUMBER_MODE, convertedCodes);
				}else {
	                if (keySwitchPopup == null) {
	                    keySwitchPopup = new KeySwitchScale(context);
	                } else {
	                    keySwitchPopup.updateContext(context);
	                }
	                if (keySwitchPopup.isReady()) {
	                	// Under shift the popup lists the uppercase letter, the converted text and
	                	// the original letter, with the converted text preselected.
	                	if( shift ){
	                        keySwitchPopup.show(key, keyboard,
	                                new String[] {
	                                        String.valueOf(Character.toUpperCase((char) key.codes[0])),
		                                    converted, String.valueOf(((char)key.codes[0])) },
		                                    converted, source);
	                	}else{
	                        // Alternates are looked up for the case the keyboard currently shows.
	                        // otherCase is the opposite case: lowercase when the keyboard is
	                        // shifted, uppercase otherwise.
	                        String[] alternates = KeyCandidates.getAlternates( keyboard
	                                .isShifted() ? Character.toUpperCase( key.codes[0] ) : key.codes[0] );
	                        int otherCase;
	                        if (keyboard.isShifted()) {
	                            otherCase = key.codes[0];
	                        } else {
	                            otherCase = Character.toUpperCase(key.codes[0]);
	                        }
	                        String[] popupTexts;
	                        if( alternates != null ){
	                            // The array holds the alternates plus converted text and the
	                            // other-case letter, with converted placed at min(5, size)/2. Two
	                            // alternates give size 4 and converted at 2. Shifted, the other
	                            // case goes to 3 and the alternates to 0 and 1. Unshifted, the
	                            // other case goes to 1 and the alternates to 0 and 3.
	                            popupTexts = new String[alternates.length + 2];
	                            int len = popupTexts.length > 5 ? 5 : popupTexts.length;
	                            popupTexts[len/2] = converted;
	                            if (keyboard.isShifted()) {
	                                popupTexts[len/2 + 1] = String.valueOf((char) otherCase);
	                                int destPos = 0;
	                                for (; index < alternates.length; index++) {
	                                    // 跳过已占用的位置
	                                    while (destPos == len / 2 || destPos == len / 2 + 1) {
	                                        destPos++;
	                                    }
	                                    popupTexts[destPos] = alternates[index];
	                                    destPos++;
	                                }
	                            } else {
	                                popupTexts[len/2 - 1] = String.valueOf((char) otherCase);
	                                int destPos = 0;
	                                for (; index < alternates.length; index++) {
	                                    while (destPos == len / 2 || destPos == len / 2 - 1) {
	                                        destPos++;
	                                    }
	                                    popupTexts[destPos] = alternates[index];
	                                    destPos++;
	                                }
	                            }
	                        } else {
	                            // Without alternates there are two entries. A shifted keyboard
	                            // puts converted first, and an unshifted one puts the other-case
	                            // letter first.
	                            popupTexts = new String[2];
	                            if (keyboard.isShifted()) {
	                                popupTexts[0] = converted;
	                                popupTexts[1] = String.valueOf((char) otherCase);
	                            } else {
	                                popupTexts[1] = converted;
	                                popupTexts[0] = String.valueOf((char) otherCase);
	                            }
	                        }
	                        keySwitchPopup.show(key, keyboard,
	                                popupTexts, converted, source);
	                	}
	                    showPopup();
	                }
				}
				return true;
			}
			// Without letter conversion a popup opens only outside direct input mode. Direct input
			// falls through to the parent's handling.
			if (!directInput) {
                if (keySwitchPopup == null) {
                    keySwitchPopup = new KeySwitchScale(context);
                } else {
                    keySwitchPopup.updateContext(context);
                }
                if (keySwitchPopup.isReady()) {
                	if( shift ){
	                    keySwitchPopup.show(key, keyboard,
	                            new String[] {
	                                    String.valueOf(((char)key.codes[0])).toUpperCase(),
		                                String.valueOf(((char)key.codes[0])) },
	                                String.valueOf(((char)key.codes[0])).toUpperCase(), source);
                	}else{
                        String[] alternates = KeyCandidates.getAlternates( keyboard
                                .isShifted() ? Character.toUpperCase( key.codes[0] ) : key.codes[0] );
                        int otherCase;
                        if (keyboard.isShifted()) {
                            otherCase = key.codes[0];
                        } else {
                            otherCase = Character.toUpperCase(key.codes[0]);
                        }
	                    String[] popupTexts;
                        if( alternates != null ){
                            // The other-case letter takes the centre of the first five slots and
                            // the alternates fill around it. Three alternates give size 4, centre
                            // 2 and alternates at 0, 1 and 3. Six give size 7, centre 2 and
                            // alternates at 0, 1 and 3 to 6.
                            popupTexts = new String[alternates.length + 1];
                            if (popupTexts.length <= 5) {
                                maxVisible = popupTexts.length;
                            }
                            popupTexts[maxVisible/2] = String.valueOf((char) otherCase);
                            int destPos = 0;
                            for (; index < alternates.length; index++) {
                                if (destPos == maxVisible / 2) {
                                    destPos++;
                                }
                                popupTexts[destPos] = alternates[index];
                                destPos++;
                            }
                        } else {
                            popupTexts = new String[] {String.valueOf((char) otherCase)};
                        }
                        keySwitchPopup.show(key, keyboard, popupTexts, String.valueOf((char) otherCase), source);
                	}
                    showPopup();
                }
				return true;
	        }
		} else if(( key.codes[0] == CODE_CLIPBOARD) && ime.isShiftOn(true)){
            // Shift plus the clipboard key forwards the key's codes under CODE_ALT_DOT.
            getOnKeyboardActionListener().onKey(CODE_ALT_DOT, key.codes);
            return true;
        } else if (key.codes[0] == '\n') {
	        	// 结果未使用
	        	if (ime.isSymbolPanelEnabled(true) && keyboard.supportsKeyPopup() || ime.isSymbolPanelForced()) {
				}
	        	if (keyboard.isEnterLongPressEnabled()) {
	        	}
				// Enter that reaches this method always sends CODE_EMOTICON.
				getOnKeyboardActionListener().onKey(CODE_EMOTICON, null);
				return true;
	        } else if (key.codes[0] == CODE_BACK_TOGGLE) {
	        	// Back toggle opens the symbol panel only in direct input mode or when the panel
	        	// is forced. Otherwise the parent handles it.
	        	if( ime.isDirectInputMode( true, false ) || ime.isSymbolPanelForced() ){
	                getOnKeyboardActionListener().onKey(CODE_SYMBOL_PANEL, null);
                    return true;
                }
	        } else if (key.codes[0] == CODE_ALT_DOT) {
	        	if( ime.isAltModeAvailable(true, false) ){
	                getOnKeyboardActionListener().onKey(CODE_ALT_MODE, null);
                    return true;
				}
		} else if (key.codes[0] == CODE_SETTINGS_U) {
		    if (ime.isDialMode()) {
		        getOnKeyboardActionListener().onText(".");
                return true;
		    }
		} else if (key.codes[0] == CODE_CUSTOM_WIDE) {
			// The candidate list depends on mode: emoticon (source 1), alphabet (3), or symbols
			// when caps is off (0). With caps on outside those modes there is no list and the
			// label is committed.
			int source = -1;
            if( ime.isEmoticonMode() ){
        		candidates = KeyCandidates.getEmoticonCandidates();
        		source = 1;
            }else if( ime.isAlphabetMode() ){
        		candidates = KeyCandidates.getAlphabetCandidates();
        		source = 3;
	        }else if( !(ime.isCapsOn( true ) ) ){
	        	candidates = KeyCandidates.getSymbolCandidates();
	        	source = 0;
            }
            if( candidates != null ){
                if (candidates.length <= 5) {
                    maxVisible = candidates.length;
                }
                if (keySwitchPopup == null) {
                    keySwitchPopup = new KeySwitchScale(context);
                } else {
                    keySwitchPopup.updateContext(context);
                }
                if (keySwitchPopup.isReady()) {
                    keySwitchPopup.show(key, keyboard,
                            candidates,
                            ime.isEmoticonMode() ? candidates[0] : candidates[maxVisible/2], source);

                    showPopup();
                }
            }else{
        		getOnKeyboardActionListener().onText(key.label.toString().trim());
            }
	        return true;
        } else if (key.codes[0] == CODE_CUSTOM_ZONE) {
            String[] zoneCandidates;
            int source;
            // Alphabet and emoticon modes share one zone list (source 2). Otherwise caps lock
            // gives 6, caps gives 4 and plain symbols give 5, and every case opens a popup.
            if (!ime.isEmoticonMode() && !ime.isAlphabetMode()) {
                if (ime.isCapsOn(true)) {
                    if (ime.isCapsLockMode()) {
                        zoneCandidates = KeyCandidates.getCapsLockZoneCandidates();
                        source = 6;
                    } else {
                        zoneCandidates = KeyCandidates.getCapsZoneCandidates();
                        source = 4;
                    }
                } else {
                    zoneCandidates = KeyCandidates.getSymbolZoneCandidates();
                    source = 5;
                }
            } else {
                zoneCandidates = KeyCandidates.getAlphabetZoneCandidates();
                source = 2;
            }
            if (zoneCandidates.length <= 5) {
                maxVisible = zoneCandidates.length;
            }

            if (keySwitchPopup == null) {
                keySwitchPopup = new KeySwitchScale(context);
            } else {
                keySwitchPopup.updateContext(context);
            }
            if (keySwitchPopup.isReady()) {
                keySwitchPopup
                        .show(key, keyboard, zoneCandidates,
                                zoneCandidates[maxVisible / 2], source);
                showPopup();
            }
            return true;
        }else if(keyboard.primaryKey == key){
			// For the keyboard's primary key, the parent handles alternateKey instead whenever it
			// reports an alternate state.
			return super.isAlternateState() ? super.handleSpecialKey(keyboard.alternateKey) : super.handleSpecialKey(key);
		}

		return super.handleSpecialKey(key);
	}

    private void showKeyPreview(Keyboard.Key key, String text) {
        // The preview is skipped when isPreviewSuppressed rejects the text. Otherwise the key
        // rectangle is shifted by the IME offsets, added horizontally and subtracted vertically.
        if (!isPreviewSuppressed(text)) {
            int popupX = LatinIME.getKeyboardOffsetX() + key.x;
            int popupY = key.y - LatinIME.getKeyboardOffsetY();
            PopupUtils.showTextPopup(context, text, 0,
                    popupX, popupY, key.width, key.height,
                    Gravity.TOP | Gravity.LEFT, true,
                    com.brinotro.octopusime.R.style.animation_upout_fadeout, true);
        }
	}
    private void showPopup() {
        // Clearing keyTapped means the next digit press needs a fresh short move or none at all
        // before it can reopen a popup.
        keyTapped = false;
        if( !LatinIME.isKeyPopupDisabled() ){
            // The popup is measured no larger than this view, so getDrawY reflects the current
            // content before the window is placed.
            keySwitchPopup.measure(
                    View.MeasureSpec.makeMeasureSpec(getWidth(),View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(getHeight(),View.MeasureSpec.AT_MOST)
                    );
            if (previewPopup != null && previewPopup.isShowing()) {
                previewPopup.dismiss();
                previewPopup = null;
            }
            ime.prepareKeyPopup();
            // A new window is built on every call, after the old one has been dismissed, so only
            // one popup window exists at a time.
            previewPopup = new PopupWindow(keySwitchPopup);

            previewPopup.setBackgroundDrawable(new ColorDrawable(0));
            previewPopup.setWidth(LayoutParams.FILL_PARENT);
            previewPopup.setHeight(LayoutParams.FILL_PARENT);

            // When the input view is obscured, the window is kept but never shown. isShowing stays
            // false, so the touch code neither moves its selection nor commits from it.
            if( !ime.getInputViewState().isObscured() )
                previewPopup.showAtLocation(this, Gravity.NO_GRAVITY,
                        0, keySwitchPopup.getDrawY());
            // The anchor is where the finger is now, so later moves change the selection only
            // relative to the point where the popup appeared.
            if( hasMoved ){
                lastPopupX = currentX;
                lastPopupY = currentY;
            }else{
                lastPopupX = downX;
                lastPopupY = downY;
            }
        }
    }
    public boolean isPopupShowing(){
        return previewPopup != null && previewPopup.isShowing();
    }

	private boolean trackSwipe(MotionEvent me) {
		int action = me.getAction();
		int x = (int) me.getX();
		int y = (int) me.getY();
		boolean result = false;
		// Once a second pointer is seen, tracking is frozen until an ACTION_UP. Meanwhile the
		// method returns false and lastX/lastY are not updated.
		if (me.getPointerCount() > 1) {
			multiTouch = true;
		}
		if (multiTouch) {
			if (action == MotionEvent.ACTION_UP) {
				multiTouch = false;
			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				gestureActive = false;
				multiTouch = false;
				result = false;
				break;
			case MotionEvent.ACTION_UP:
				// After a swipe the parent first receives a synthetic ACTION_DOWN at the release
				// point. Returning false lets onTouchEvent then pass it the real up.
				if (gestureActive) {
					MotionEvent me2 = MotionEvent.obtain(me.getEventTime(), me
							.getEventTime(), MotionEvent.ACTION_DOWN, x, y, me
							.getMetaState());
					super.onTouchEvent(me2);
					me2.recycle();
					gestureActive = false;
				}
				result = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Distance is measured from the previous event, not from touch-down. With a 100 px
				// threshold, a step of 80 and 70 gives 6400+4900=11300, which is over 10000. At
				// least one of the two y values must lie above swipeHeight.
				if (((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y)) > swipeThresholdSq
						&& (lastY < swipeHeight || y < swipeHeight)) {

					// The first swipe step sends the parent a synthetic ACTION_UP at the previous
					// point to end the key press. Later moves are consumed until the finger lifts.
					if (!gestureActive) {
						gestureActive = true;
						MotionEvent me2 = MotionEvent.obtain(me.getEventTime(),
								me.getEventTime(), MotionEvent.ACTION_UP,
								lastX, lastY, me.getMetaState());
						super.onTouchEvent(me2);
						me2.recycle();
					}
					result = true;
				} else if (gestureActive) {
					result = true;
				} else {
					result = false;
				}
				break;
			default:
				result = false;
				break;
			}
			// Updated on every single-pointer event, so each move compares against the one just
			// before it.
			lastX = x;
			lastY = y;
		}
		return result;
	}
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	boolean ret = false;
        LatinKeyboard keyboard = (LatinKeyboard) getKeyboard();
        // Swipe tracking runs only when moves may change the current key. Events it consumes never
        // reach the switch below or the parent.
        if ( getMoveEventChangeCurrentKey() && trackSwipe(me)) {
            ret = true;
        } else {
            switch (me.getAction()) {
            // Each new touch clears the popup anchor, the pressed keys and the tap state.
            case MotionEvent.ACTION_DOWN:
                downX =me.getX();
                downY =me.getY();
                lastPopupX = -1;
                lastPopupY = -1 ;
                TouchState.reset();
                keyboard.resetPressedKeys();
                tapOnly = true;
                keyTapped = false;
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are tracked only while a ready keySwitchPopup exists, even when no window
                // is visible.
                if (keySwitchPopup != null && keySwitchPopup.isReady()) {
                    hasMoved = true;
                    currentX = me.getX();
                    currentY = me.getY();
                    float deltaX = currentX - downX;
                    float deltaY = currentY - downY;
                    float flickSensitivity = PopupUtils.dpToPx(context, SWIPE_DP);
                    // A move counts as a flick when the horizontal offset exceeds the flick
                    // distance and either the vertical offset does too or the popup holds at most
                    // five values. If that distance is 48 px, dx 60 and dy 10 with four values is
                    // a flick, while the same move with eight values is not.
                    if(Math.abs(deltaX) > flickSensitivity
                            && (Math.abs(deltaY) > flickSensitivity || keySwitchPopup == null || keySwitchPopup.getValuesLength() <= 5)){
                        keyTapped = false;
                    } else {
                        keyTapped = true;
                    }
                    if (previewPopup != null
                            && previewPopup.isShowing()
                            && lastPopupX  != -1f
                            && lastPopupY != -1f) {
                        float popupMoveX = currentX - lastPopupX;
                        float popupMoveY = currentY - lastPopupY;
                        // Selection tracking starts after 8 dp of horizontal travel, or 4 dp of
                        // vertical travel when the popup holds more than six values or has type 1.
                        // After that it stays on until the next down.
                        if( tapOnly  ){
                        	if(Math.abs(popupMoveX) > PopupUtils.dpToPx(context, 8.0F) ||
                        			(Math.abs(popupMoveY) > PopupUtils.dpToPx(context, 4.0F) && keySwitchPopup != null && ( keySwitchPopup.getValuesLength() > 6 || keySwitchPopup.getCurrentType() == 1)))
                        			tapOnly = false;
                        }
                        if( !tapOnly && keySwitchPopup != null ){
                            // Small popups (under six values and not type 1) ignore vertical
                            // travel below 8 dp, so their selection moves only horizontally until
                            // then.
                            float selectionMoveY = (keySwitchPopup!=null&&keySwitchPopup.getValuesLength() < 6 && keySwitchPopup.getCurrentType() != 1 && Math.abs(popupMoveY) < PopupUtils.dpToPx(context, 8.0F) ? 0.0F : popupMoveY);
                            keySwitchPopup.moveSelection(popupMoveX, selectionMoveY );
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (previewPopup != null && previewPopup.isShowing()) {
                    previewPopup.dismiss();
            		previewPopup = null;
            		// Only non-empty selected text is committed. The window is dismissed first
            		// either way.
            		if(keySwitchPopup != null && !keySwitchPopup.getSelectedText().equals("")) {
            			getOnKeyboardActionListener().onText(keySwitchPopup.getSelectedText());
            		}
            	}
                // Sent on every release, whether or not a popup was open.
                getOnKeyboardActionListener().onMenuKey(CODE_MENU_R);
                int nextAction = keyboard.getPendingShiftAction();
                // A pending value of 1 sends shift lock and any other non-zero value sends caps
                // lock. The event is then turned into a cancel, so the parent receives a cancel
                // instead of this release.
                if (nextAction != 0) {
                    getOnKeyboardActionListener().onKey(nextAction == 1 ?
                    		CODE_SHIFT_LOCK : CODE_CAPS_LOCK,
                            null);
                    me.setAction(MotionEvent.ACTION_CANCEL);
                    keyboard.resetPressedKeys();
                    return super.onTouchEvent(me);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            	// A cancel also commits the current selection, the same as a release does.
            	if (previewPopup != null && previewPopup.isShowing()) {
        			previewPopup.dismiss();
        			previewPopup = null;
            		if(keySwitchPopup != null && !keySwitchPopup.getSelectedText().equals("")) {
            			getOnKeyboardActionListener().onText(keySwitchPopup.getSelectedText());
            		}
        		}
            	break;
            default:
                break;
            }
            // Every event not consumed by swipe tracking reaches the parent after the local
            // handling.
            ret = super.onTouchEvent(me);
        }
        return ret;

    }
    @Override
    public void hidePopup() {
        super.hidePopup();
        // The parent's popup and this class's preview window are both closed.
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
            previewPopup = null;
        }
    }
    private void setKeyboardLocal(Keyboard keyboard) {
    }
    /**
     * Maps key codes 0 to 255 to keys. When codes repeat, the last key in the keyboard's list
     * wins, and codes outside that range are left out.
     */
    private Keyboard.Key[] keyIndex = new Keyboard.Key[256];

    private void buildKeyIndex(){
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            int code = keys.get(i).codes[0];
            if( code >= 0 && code <= 0xff)
                keyIndex[code] = keys.get(i);
        }
    }
	void onTextInput(String text) {
	}

    @Override
    public void refreshKeyState(int c) {
        // A RuntimeException carrying the specific marker message triggers the IME's out-of-memory
        // handling. Other runtime exceptions are swallowed without output, and the remaining
        // exceptions are printed.
        try {
            super.refreshKeyState(c);
        } catch (RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().equals("My_Custom_OOM")) {
                ime.handleOutOfMemory();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Follows the same exception handling as refreshKeyState, so a failed draw leaves the
        // frame incomplete instead of propagating.
        try {
            super.draw(canvas);
        } catch (RuntimeException e) {
            if (e.getMessage() !=null && e.getMessage().equals("My_Custom_OOM")) {
                ime.handleOutOfMemory();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
