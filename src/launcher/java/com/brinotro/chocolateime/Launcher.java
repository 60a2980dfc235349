package com.brinotro.chocolateime;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric, which stands in for Android here: creates the input method
 * service as Android does, hosts the views it returns under an EditText in an Activity window,
 * starts input on that editor through InputMethodService's own start path and taps keys on the
 * real keyboard view. Run by the start script: {@code ./start n i cand:0}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public LatinIME ime;
	public Activity activity;
	public EditText editText;
	public LatinKeyboardView keyboardView;
	public View candidatesView;

	public static void main(String[] args) {
		System.setProperty("launcher.keys", String.join(" ", args));
		Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Editor kinds the first argument "type=NAME" may give; a plain text editor otherwise. */
	static final String[] TYPE_NAMES = {"number", "phone", "email", "multiline"};
	static final int[] TYPES = {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE};

	@Test
	public void run() {
		String[] keys = System.getProperty("launcher.keys", "").trim().split("\\s+");
		int type = keys[0].startsWith("type=") ? TYPES[Arrays.asList(TYPE_NAMES).indexOf(keys[0].substring(5))] : InputType.TYPE_CLASS_TEXT;
		Launcher host = start(type);
		System.out.println("started: text=\"" + host.text() + "\" candidates=" + host.ime.getCandidates());
		for (String key : keys) {
			if (key.isEmpty() || key.startsWith("type=")) {
				continue;
			}
			if (key.startsWith("cand:")) {
				host.tapCandidate(Integer.parseInt(key.substring(5)));
			} else {
				host.tap(key);
			}
			System.out.println(key + ": text=\"" + host.text() + "\" candidates=" + host.ime.getCandidates());
		}
	}

	/** Starts the input method on a plain text editor. */
	public static Launcher start() {
		return start(InputType.TYPE_CLASS_TEXT);
	}

	/** Starts the input method on an editor of the given input type. */
	public static Launcher start(int inputType) {
		Launcher host = new Launcher();
		host.ime = Robolectric.buildService(LatinIME.class).create().get();
		host.activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(host.activity);
		root.setOrientation(LinearLayout.VERTICAL);
		host.editText = new EditText(host.activity);
		host.editText.setInputType(inputType);
		root.addView(host.editText);
		host.candidatesView = host.ime.onCreateCandidatesView();
		if (host.candidatesView != null) {
			root.addView(host.candidatesView);
		}
		View input = host.ime.onCreateInputView();
		host.keyboardView = (LatinKeyboardView) find(input, LatinKeyboardView.class);
		root.addView(input);
		host.activity.setContentView(root);
		host.editText.requestFocus();
		ShadowLooper.idleMainLooper();
		host.restartInput();
		return host;
	}

	/** Binds the service to the editor as Android does, then shows the input view. */
	public void restartInput() {
		EditorInfo info = new EditorInfo();
		InputConnection connection = editText.onCreateInputConnection(info);
		ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
				ClassParameter.from(InputConnection.class, connection),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		ime.onStartInputView(info, false);
		settle();
	}

	/** Runs the main looper and waits briefly for the service's background work. */
	public void settle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The editor's text. */
	public String text() {
		return editText.getText().toString();
	}

	/**
	 * Taps a key: a single character is the key of that code; "del", "space", "enter", "shift"
	 * and "lang" name the keys of those codes; "#N" is the key coded N.
	 */
	public void tap(String name) {
		Keyboard.Key key = findKey(name);
		if (key == null) {
			throw new IllegalArgumentException("no key " + name + " on this keyboard");
		}
		touch(keyboardView, key.x + key.width / 2, key.y + key.height / 2);
	}

	public Keyboard.Key findKey(String name) {
		int code;
		switch (name) {
		case "del": code = Keyboard.KEYCODE_DELETE; break;
		case "space": code = ' '; break;
		case "enter": code = LatinKeyboardView.CODE_SEND; break;
		case "shift": code = Keyboard.KEYCODE_SHIFT; break;
		case "lang": code = LatinKeyboardView.CODE_LANG_SWITCH; break;
		default:
			code = name.startsWith("#") && name.length() > 1 ? Integer.parseInt(name.substring(1)) : name.charAt(0);
		}
		for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		return null;
	}

	/** Taps candidate {@code index} of the candidate strip at its centre. */
	public void tapCandidate(int index) {
		View region = find(candidatesView, com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView.class);
		Object helper = ReflectionHelpers.getField(region, "layoutHelper");
		Object item = ReflectionHelpers.callInstanceMethod(helper, "getItem", ClassParameter.from(int.class, index));
		int x = (Integer) ReflectionHelpers.getField(item, "x") + (Integer) ReflectionHelpers.getField(item, "width") / 2;
		int y = (Integer) ReflectionHelpers.getField(item, "y") + (Integer) ReflectionHelpers.getField(item, "height") / 2;
		touch(region, x - region.getScrollX(), y - region.getScrollY());
	}

	/** A down and an up at one point, 50 ms apart, then the main looper runs. */
	public void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		settle();
	}

	/** The first view of the given type in a view tree. */
	public static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
