/*
 * Drives a started LatinIME through Launcher by sending MotionEvents to its LatinKeyboardView,
 * then checks the editor's text, the entries of the last key popup, the listener calls and the
 * sounds played. Each touch goes through event, which idles the main looper after dispatch so that
 * posted work such as popups and long presses runs before the next step. slide and hold build
 * whole gestures with event times that match the looper's clock. record puts a logging proxy
 * between the view and the IME. Every helper acts on the host field, so each start replaces the
 * target for everything after it.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.PopupUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The keyboard: keys tapped on the real LatinKeyboardView of a started LatinIME. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * Set by english or Launcher.start; helpers read it at each call, so after a restart they act
	 * on the new IME.
	 */
	private Launcher host;

	/** AppSettings' caches are statics that outlive a test: other classes may leave these off. */
	@Before
	public void settingsOn() {
		AppSettings.setGeekOpen26KeyPressPrompt(true);
		AppSettings.setSoundOn(true);
	}

	/**
	 * Starts a fresh IME for the given editor type and taps the key found as "lang" before the
	 * test types anything.
	 */
	private Launcher english(int inputType) {
		host = Launcher.start(inputType);
		host.tap("lang");
		return host;
	}

	private void event(int action, long down, long time, float x, float y) {
		// The same down time on down, move and up makes them one gesture; recycle returns the
		// event to the pool once the view has handled it.
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		host.keyboardView.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	/** Down on a key, the finger moves (dx, dy) 20 ms later, waits waitMs, lifts there. */
	private void slide(String key, float dx, float dy, long waitMs) {
		Keyboard.Key k = host.findKey(key);
		// Aims at the key's centre, so a move of up to half a key stays inside the key.
		float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
		long t = SystemClock.uptimeMillis();
		event(MotionEvent.ACTION_DOWN, t, t, x, y);
		// Advances the looper by the same 20 ms as the move's event time, so the view's timers and
		// the event times agree.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// A zero offset sends no move at all, so hold stays a touch with no motion.
		if (dx != 0 || dy != 0) {
			event(MotionEvent.ACTION_MOVE, t, t + 20, x + dx, y + dy);
		}
		ShadowLooper.idleMainLooper(waitMs, TimeUnit.MILLISECONDS);
		// The lift time, t + 20 + waitMs, matches the looper time that has passed. The lift lands
		// at the moved point, so the popup entry selected there is the one typed.
		event(MotionEvent.ACTION_UP, t, t + 20 + waitMs, x + dx, y + dy);
		// The host settles after the lift, before any assertion reads the text.
		host.settle();
	}

	private void hold(String key) {
		// Holds 50 ms past the long-press timeout so the long press fires before the lift; with a
		// 400 ms timeout the finger stays down 470 ms in all.
		slide(key, 0, 0, ViewConfiguration.getLongPressTimeout() + 50);
	}

	private float dp(float dp) {
		// Converts to pixels with host.ime's display metrics, so touchThresholds can state its
		// offsets in dp.
		return PopupUtils.dpToPx(host.ime, dp);
	}

	/** Records the calls the keyboard view makes on LatinIME, and passes them on. */
	private List<String> record() {
		final List<String> calls = new ArrayList<String>();
		// Each call whose name starts with "on" is logged as its name and first argument, such as
		// "onKey " plus a code. Such a method must take at least one argument, because a call with
		// none reaches the handler with args null. Every call is then invoked on host.ime and its
		// result returned, so the IME still acts.
		host.keyboardView.setOnKeyboardActionListener((CustomKeyboardView.OnKeyboardActionListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {CustomKeyboardView.OnKeyboardActionListener.class},
				(proxy, method, args) -> {
					if (method.getName().startsWith("on")) {
						calls.add(method.getName() + " " + args[0]);
					}
					return method.invoke(host.ime, args);
				}));
		return calls;
	}

	private String[] popupValues() {
		// Reads the view's private popup through reflection; its values stay readable after the
		// lift, which is why the tests check them after the tap.
		KeySwitchScale popup = ReflectionHelpers.getField(host.keyboardView, "keySwitchPopup");
		return popup.values;
	}

	@Test
	public void typing() {
		english(InputType.TYPE_CLASS_TEXT);
		List<Integer> actions = new ArrayList<Integer>();
		host.editText.setOnEditorActionListener((v, id, e) -> actions.add(id));
		// q, w and e are typed, del removes the e and space adds a blank, giving "qw ".
		for (String key : new String[] {"q", "w", "e", "del", "space"}) {
			host.tap(key);
		}
		assertEquals("qw ", host.text());
		// In a single-line editor, enter sends the editor action once and adds no text.
		host.tap("enter");
		assertEquals("qw ", host.text());
		assertEquals(1, actions.size());
		// A long press passes the state bits: shift + space turns full width on.
		host.tap("shift");
		hold("space");
		assertEquals("qw ", host.text());
		host.tap("a");
		assertEquals("qw Ａ", host.text());

		// With the multi-line flag, enter commits a newline instead of an action.
		english(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		host.tap("q");
		host.tap("enter");
		assertEquals("q\n", host.text());

		host = Launcher.start(InputType.TYPE_CLASS_NUMBER);
		host.tap("5");
		assertEquals("5", host.text());
		// The latest popup window is the key preview, so its text is the digit just pressed.
		TextView preview = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("5", preview.getText().toString());

		host = Launcher.start(InputType.TYPE_CLASS_PHONE);
		// In the phone layout, the key found as "0" commits "+".
		host.tap("1");
		host.tap("0");
		assertEquals("1+", host.text());
	}

	@Test
	public void keyPopups() {
		// Key previews off leaves the popups on: they are how these keys type.
		AppSettings.setGeekOpen26KeyPressPrompt(false);
		english(InputType.TYPE_CLASS_TEXT);
		// Shift on: the letter opens [E, e] on E; sliding one entry right and lifting types e.
		host.tap("shift");
		slide("e", host.findKey("e").width, 0, 0);
		assertArrayEquals(new String[] {"E", "e"}, popupValues());
		assertEquals("e", host.text());
		// A digit opens its symbols; a plain tap on the wide and zone keys types what they show.
		host.tap("5");
		assertArrayEquals(new String[] {"5", "%", "⑤"}, popupValues());
		// The wide and zone keys have no letter, so they are found by "#" and their code.
		String wide = "#" + LatinKeyboardView.CODE_CUSTOM_WIDE, zone = "#" + LatinKeyboardView.CODE_CUSTOM_ZONE;
		host.tap(wide);
		host.tap(zone);
		String typed = "e5" + host.findKey(wide).label + host.findKey(zone).label;
		assertEquals(typed, host.text());
		// The zone key: caps zone with shift on.
		host.tap("shift");
		host.tap(zone);
		// After shift, a plain tap on the zone key commits "&".
		assertArrayEquals(KeyCandidates.getCapsZoneCandidates(), popupValues());
		assertEquals(typed + "&", host.text());
		// No popup over an obscured keyboard: nothing is typed.
		host.keyboardView.setVisibility(View.INVISIBLE);
		host.tap(wide);
		assertFalse(host.keyboardView.isPopupShowing());
		assertEquals(typed + "&", host.text());
	}

	@Test
	public void gesturesAndGuards() {
		english(InputType.TYPE_CLASS_TEXT);
		List<String> calls = record();
		// More than a seventh of the width in the top rows: a gesture, no key typed.
		slide("q", host.findKey("p").x - host.findKey("q").x, 0, 0);
		assertEquals("", host.text());
		// The same move along the bottom row is no gesture: the pressed space is typed.
		slide("space", host.findKey("space").width, 0, 0);
		assertEquals(" ", host.text());
		// Every lift sends the menu key.
		assertEquals(2, calls.stream().filter(c -> c.equals("onMenuKey " + LatinKeyboardView.CODE_MENU_R)).count());

		// Running out of memory while drawing frees the key buffer, and the keys draw again.
		LatinKeyboardView view = host.keyboardView;
		Keyboard.Key q = host.findKey("q");
		// With no label, the key draws its icon, which is what throws.
		q.label = null;
		// Throws only on its first draw, so the second draw can succeed.
		q.icon = new ColorDrawable() {
			boolean thrown;

			@Override
			public void draw(Canvas canvas) {
				if (!thrown) {
					thrown = true;
					throw new OutOfMemoryError();
				}
			}
		};
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		// Marks every key dirty so that the draw repaints into the key buffer and reaches q's
		// icon.
		view.invalidateAllKeys();
		view.draw(canvas);
		assertNull(ReflectionHelpers.getField(view, "mBuffer"));
		view.draw(canvas);
		assertNotNull(ReflectionHelpers.getField(view, "mBuffer"));
	}

	@Test
	public void keySound() {
		english(InputType.TYPE_CLASS_TEXT);
		// A non-empty path makes the wasPathPlayed checks below meaningful.
		String path = AppSettings.getCurrentSoundPath();
		assertFalse(path.isEmpty());
		ShadowSoundPool pool = shadowOf(host.ime.realPlayer.pool);
		host.tap("q");
		assertTrue(pool.wasPathPlayed(path));
		// The finally block turns sound back on because AppSettings is static and outlives this
		// test.
		AppSettings.setSoundOn(false);
		try {
			pool.clearPlayed();
			host.tap("w");
			assertFalse(pool.wasPathPlayed(path));
			assertEquals("qw", host.text());
		} finally {
			AppSettings.setSoundOn(true);
		}
	}

	@Test
	public void popupEntryOrderAndCentreSlot() {
		english(InputType.TYPE_CLASS_TEXT);
		// Caps lock, no conversion: the alternates around the other case in the centre slot.
		host.tap("shift");
		// A second shift within the double-tap time locks caps (see pendingShiftAction).
		host.tap("shift");
		host.tap("e");
		assertArrayEquals(new String[] {"è", "é", "E", "ê", "ë"}, popupValues());
		// With conversion: converted in the centre (of the first five), the other case before it.
		host.ime.fullWidth = true;
		host.tap("e");
		assertArrayEquals(new String[] {"è", "E", "ｅ", "é", "ê", "ë"}, popupValues());
		assertEquals("Eｅ", host.text());
		// Emoticons open on their first entry, not the centre.
		host.tap("#10");
		host.tap("#" + LatinKeyboardView.CODE_CUSTOM_WIDE);
		assertEquals("Eｅ" + KeyCandidates.getEmoticonCandidates()[0], host.text());
	}

	@Test
	public void touchThresholds() {
		english(InputType.TYPE_CLASS_TEXT);
		// Within 8 dp the popup stays on the key; past it the selection moves one entry.
		slide("5", dp(7), 0, 0);
		slide("5", dp(9), 0, 0);
		assertEquals("5%", host.text());
		// A two-row popup (emoticons) takes vertical travel past 4 dp as a row down.
		host.tap("#10");
		slide("#" + LatinKeyboardView.CODE_CUSTOM_WIDE, 0, dp(5), 0);
		// Index COLUMNS is the first entry of the second row.
		assertEquals("5%" + KeyCandidates.getEmoticonCandidates()[KeySwitchScale.COLUMNS], host.text());
		// Holding still past the long-press time replaces the tap: shift + letter in English types it raw.
		host.tap("shift");
		hold("k");
		assertTrue(host.text().endsWith("k"));
	}

	@Test
	public void pendingShiftAction() {
		english(InputType.TYPE_CLASS_TEXT);
		List<String> calls = record();
		host.tap("shift");
		host.tap("shift");
		// Every lift also sends the menu key, so those entries are dropped to compare only the
		// shift codes.
		calls.removeIf(c -> c.startsWith("onMenuKey"));
		// The second tap within the double-tap time locks; the shift key itself is not sent again.
		assertEquals(List.of("onKey " + LatinKeyboardView.CODE_CANDIDATE_NEXT, "onKey " + LatinKeyboardView.CODE_SHIFT_LOCK), calls);
		assertTrue(host.ime.isCapsLockMode());
		// A double tap while locked unlocks: the caps lock action, and the shift key is not sent either.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		calls.clear();
		host.tap("shift");
		host.tap("shift");
		calls.removeIf(c -> c.startsWith("onMenuKey"));
		assertEquals(List.of("onKey " + LatinKeyboardView.CODE_CANDIDATE_NEXT, "onKey " + LatinKeyboardView.CODE_CAPS_LOCK), calls);
		assertFalse(host.ime.isCapsOn(true));
	}
}
