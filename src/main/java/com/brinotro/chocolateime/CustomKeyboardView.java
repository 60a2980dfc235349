/*
 * Subclasses such as LatinKeyboardView fill in the protected hooks, while the base KeyboardView
 * still gets every touch through super.onTouchEvent for drawing, previews and its own popup. Its
 * own key callbacks go to a listener that drops them. All output goes through the Sender, which
 * queues calls in held while dispatch runs; release runs them in order on the stream's lift.
 * TouchState is static and shared with other views, so a stream opened elsewhere blocks new
 * presses here until it ends. The key theme is applied by reflection on the first draw after
 * LatinIME.keyboardThemeApplied is cleared.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.view.TouchState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard view LatinKeyboardView builds on. Android's KeyboardView draws the keys and their
 * previews; this class tracks the presses itself. A finger-down on a key presses it:
 * onKeyDown(key, 0), then dispatchKey, then handleSpecialKey, and the listener's onKey only when
 * neither handled it. What a press sends to the listener is held back until its finger lifts, so
 * a gesture, a pending shift action (the lift becomes a cancel) or a long press can still take it
 * back. A long press (the finger held still on the key) replaces the press: any key popup closes
 * and the key goes through the same steps again with the state bits the listener gives for it.
 */
public class CustomKeyboardView extends KeyboardView {

	/** The receiver of what the keys type. */
	public interface OnKeyboardActionListener extends KeyboardView.OnKeyboardActionListener {
		void onMenuKey(int code);

		/** The state bits (LatinKeyboardView.FLAG_*) a long press on this key passes. */
		int getKeyModifiers(Keyboard.Key key);

		// The base view's presses, releases and swipes are not used.
		@Override
		default void onPress(int primaryCode) {
		}

		@Override
		default void onRelease(int primaryCode) {
		}

		@Override
		default void swipeLeft() {
		}

		@Override
		default void swipeRight() {
		}

		@Override
		default void swipeDown() {
		}

		@Override
		default void swipeUp() {
		}
	}

	/**
	 * The caller's listener; the base view never sees it and gets only the dropping Sender from
	 * init.
	 */
	private OnKeyboardActionListener listener;
	/**
	 * Also returned by getOnKeyboardActionListener, so a subclass that sends through the getter is
	 * held during a press like any other output.
	 */
	private final Sender sender = new Sender();
	/** What the current press sends, held until its finger lifts. */
	private final List<Runnable> held = new ArrayList<Runnable>();
	/**
	 * True only while dispatch runs; Sender.send reads it to hold a call instead of delivering it.
	 */
	private boolean holding;
	private Keyboard.Key pressedKey;
	private float pressX, pressY;
	/**
	 * Moving farther than this from the down point cancels the pending long press.
	 */
	private final int touchSlop;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			// The press's held output is dropped and the key is dispatched again with the
			// listener's bits; what that sends is held in turn until the lift.
			if (pressedKey != null && listener != null) {
				hidePopup();
				held.clear();
				dispatch(pressedKey, listener.getKeyModifiers(pressedKey));
			}
		}
	};

	public CustomKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = init(context);
	}

	public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = init(context);
	}

	private int init(Context context) {
		// The base view's own key events are not used: this view sends the keys.
		super.setOnKeyboardActionListener(new Sender() {
			@Override
			void send(Runnable r) {
			}
		});
		return ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected OnKeyboardActionListener getOnKeyboardActionListener() {
		return sender;
	}

	/** Feedback for a key going down; a press calls it with 0, a long press with its bits. */
	protected void onKeyDown(Keyboard.Key key, int modifiers) {
	}

	/** Shortcuts of a key with modifiers; true when the key was handled. */
	protected boolean dispatchKey(Keyboard.Key key, int modifiers) {
		return false;
	}

	/** Default key handling: a key with text sends its text, any other key its codes. */
	protected boolean handleSpecialKey(Keyboard.Key key) {
		// A key with text sends it once as onText; any other key sends its first code with all its
		// codes. It always returns true, so dispatch's last onKey runs only when a subclass
		// override returns false.
		if (key.text != null) {
			sender.onText(key.text);
		} else {
			sender.onKey(key.codes[0], key.codes);
		}
		return true;
	}

	/** The keyboard shows its second (shifted) meaning. */
	protected boolean isAlternateState() {
		return isShifted();
	}

	/** The shift key was hit: turns shift on or off. */
	protected void updateShiftState() {
		setShifted(!isShifted());
	}

	/** No extra preview while previews are off or the base view already previews this text. */
	protected boolean isPreviewSuppressed(String text) {
		// && binds tighter than ||: suppressed when previews are off, or when the pressed key's
		// label equals the text, e.g. text "a" on a key labelled "a".
		return !isPreviewEnabled() || pressedKey != null && pressedKey.label != null
				&& text.equals(pressedKey.label.toString());
	}

	/** Moves may leave the key (become a gesture) unless a key popup is taking them. */
	protected boolean getMoveEventChangeCurrentKey() {
		return !isPopupShowing();
	}

	/** A key popup of a subclass is on screen. */
	public boolean isPopupShowing() {
		return false;
	}

	/** Closes the base view's long-press keyboard. */
	public void hidePopup() {
		handleBack();
	}

	/** Redraws the keys of this code; running out of memory throws "My_Custom_OOM". */
	public void refreshKeyState(int code) {
		List<Keyboard.Key> keys = getKeyboard().getKeys();
		for (int i = 0; i < keys.size(); i++) {
			// Every key with that first code is redrawn, found by its index in the keyboard's key
			// list.
			if (keys.get(i).codes[0] == code) {
				try {
					invalidateKey(i);
				} catch (OutOfMemoryError e) {
					// The error becomes a RuntimeException with that message, keeping the original
					// as its cause.
					throw new RuntimeException("My_Custom_OOM", e);
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The flag is static on LatinIME, so the theme is applied once for all views until
		// something clears the flag; the next draw then applies it again.
		if (!LatinIME.keyboardThemeApplied) {
			applyKeyTheme();
		}
		try {
			super.onDraw(canvas);
		} catch (OutOfMemoryError e) {
			throw new RuntimeException("My_Custom_OOM", e);
		}
	}

	/**
	 * The base view draws the keys with the loaded theme's key background and text colour, which
	 * it has no setters for; where the platform hides them the keys keep its own look.
	 */
	private void applyKeyTheme() {
		LatinIME.keyboardThemeApplied = true;
		try {
			Field background = KeyboardView.class.getDeclaredField("mKeyBackground");
			background.setAccessible(true);
			// newDrawable gives this view its own Drawable instance, so state and bounds set while
			// drawing keys do not change Theme.keyBackground itself.
			background.set(this, Theme.keyBackground.getConstantState().newDrawable());
			Field textColor = KeyboardView.class.getDeclaredField("mKeyTextColor");
			textColor.setAccessible(true);
			textColor.setInt(this, Theme.keyTextColor);
			invalidateAllKeys();
		} catch (ReflectiveOperationException e) {
			Log.w("CustomKeyboardView", "keys keep the platform's look", e);
		}
	}

	/**
	 * A real finger-down (TouchState.reset() before it) opens a touch stream and presses the key
	 * under it; a down inside an open stream presses nothing. The lift of the stream (same down
	 * time) sends what the press held; any other up or a cancel ends the press without sending.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down while a stream is open presses nothing, e.g. one from another view's open
			// stream.
			if (!TouchState.active) {
				TouchState.active = true;
				TouchState.downTime = me.getDownTime();
				press(me.getX(), me.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement only cancels the long press; the held output is still sent on the lift.
			if (Math.hypot(me.getX() - pressX, me.getY() - pressY) > touchSlop) {
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The up must carry the stream's down time; an up from another gesture ends the press,
			// drops its output and leaves the stream open.
			boolean lift = TouchState.active && me.getDownTime() == TouchState.downTime;
			if (lift) {
				TouchState.active = false;
			}
			release(lift);
			break;
		case MotionEvent.ACTION_CANCEL:
			TouchState.active = false;
			release(false);
			break;
		default:
			break;
		}
		// Every event still reaches the base view, which draws the pressed state and previews.
		return super.onTouchEvent(me);
	}

	private void press(float x, float y) {
		pressedKey = null;
		held.clear();
		Keyboard keyboard = getKeyboard();
		if (keyboard == null) {
			return;
		}
		for (Keyboard.Key key : keyboard.getKeys()) {
			// Key.isInside works in keyboard coordinates, hence the padding is subtracted; the
			// first key in list order that holds the point wins.
			if (key.isInside((int) x - getPaddingLeft(), (int) y - getPaddingTop())) {
				pressedKey = key;
				break;
			}
		}
		if (pressedKey != null) {
			pressX = x;
			pressY = y;
			dispatch(pressedKey, 0);
			// Each press schedules its own long press; release, and movement past the slop, remove
			// it.
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
		}
	}

	private void dispatch(Keyboard.Key key, int modifiers) {
		// onKeyDown runs before holding is set, so anything it sends reaches the listener at once
		// instead of waiting for the lift.
		onKeyDown(key, modifiers);
		holding = true;
		try {
			if (!dispatchKey(key, modifiers) && !handleSpecialKey(key)) {
				sender.onKey(key.codes[0], key.codes);
			}
		} finally {
			// finally resets the flag even when a hook throws, so later sends are not held by
			// mistake.
			holding = false;
		}
	}

	private void release(boolean send) {
		removeCallbacks(longPress);
		pressedKey = null;
		// Copied and cleared before anything runs, so a held call that starts new sends does not
		// change the list being walked.
		List<Runnable> out = new ArrayList<Runnable>(held);
		held.clear();
		if (send) {
			for (Runnable r : out) {
				r.run();
			}
		}
	}

	/** Passes calls to the listener, or holds them while a press is being dispatched. */
	private class Sender implements OnKeyboardActionListener {
		void send(Runnable r) {
			// Outside a dispatch, a call made while no listener is set is dropped.
			if (holding) {
				held.add(r);
			} else if (listener != null) {
				r.run();
			}
		}

		@Override
		public void onKey(final int primaryCode, final int[] keyCodes) {
			send(new Runnable() { public void run() { listener.onKey(primaryCode, keyCodes); } });
		}

		@Override
		public void onText(final CharSequence text) {
			send(new Runnable() { public void run() { listener.onText(text); } });
		}

		@Override
		public void onMenuKey(final int code) {
			send(new Runnable() { public void run() { listener.onMenuKey(code); } });
		}

		@Override
		public int getKeyModifiers(Keyboard.Key key) {
			// Never held, because the long press needs the bits at once.
			return listener == null ? 0 : listener.getKeyModifiers(key);
		}
	}
}
