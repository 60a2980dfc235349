/*
 * Runs the input method inside Robolectric from the command line. main packs its arguments into a
 * system property and runs only the test method run, which splits them into setup arguments
 * (editor type, contacts, copied text) and steps. The setup arguments are applied before input
 * starts; the steps are replayed afterwards. start builds the service, an Activity whose window
 * holds an EditText, the candidate view and the input view, then restartInput binds the service to
 * the editor. Each step becomes a touch on the keyboard view or the candidate strip, or a click on
 * the newest dialog's button. settle then lets queued main-looper work and short background work
 * finish, and report prints one line of state.
 */
package com.brinotro.chocolateime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.contacts.ContactsProvider;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric, which stands in for Android here: creates the input method
 * service as Android does, hosts the views it returns under an EditText in an Activity window,
 * starts input on that editor through InputMethodService's own start path and taps keys on the
 * real keyboard view. Run by the start script: {@code ./start n i cand:0}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/** Editor kinds the argument "type=NAME" may give; a plain text editor otherwise. */
	static final String[] TYPE_NAMES = {"number", "phone", "email", "multiline"};
	/**
	 * Read at the same index as TYPE_NAMES, so both arrays must keep the same order and length;
	 * "type=email" finds index 2 and gives the text class with the email variation.
	 */
	static final int[] TYPES = {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE};
	/** How long a tap keeps the finger down; a hold stays past the long-press time. */
	public static final long TAP_MS = 50;

	/**
	 * Set only by start; every instance method below reads these fields, so they expect a Launcher
	 * returned by start rather than the instance JUnit creates.
	 */
	public LatinIME ime;
	public Activity activity;
	public EditText editText;
	public LatinKeyboardView keyboardView;
	public View candidatesView;
	/**
	 * Toasts already reported; report compares Robolectric's running count against it, so each new
	 * toast is printed once.
	 */
	private int toastsSeen;

	public static void main(String[] args) {
		// JUnit creates the test instance itself, so the arguments travel through a system
		// property, joined by newlines here and split again in run; an argument holding a newline
		// becomes two.
		System.setProperty("launcher.keys", String.join("\n", args));
		// Only the method run is executed; each failure's stack trace is printed, and the exit
		// code is 0 on success and 1 otherwise.
		Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The editor type, contacts and copied text come before input starts; then each step is a key,
	 * a candidate, either held, or an answer to the dialog showing.
	 */
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the app's ContactsProvider under the platform contacts authority, so
		// addContact's inserts and the service's queries reach the same provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		int type = InputType.TYPE_CLASS_TEXT;
		List<String> steps = new ArrayList<String>();
		for (String arg : System.getProperty("launcher.keys", "").split("\n")) {
			if (arg.startsWith("type=")) {
				// An unknown name gives index -1 from indexOf, and the array access then throws
				// and ends the run; when several "type=" arguments are given, the last one wins.
				type = TYPES[Arrays.asList(TYPE_NAMES).indexOf(arg.substring(5))];
			} else if (arg.startsWith("contact=")) {
				// Contacts and copied text are set up while the arguments are read, so they exist
				// before the service starts; every other argument waits until after start.
				addContact(arg.substring(8));
			} else if (arg.startsWith("copy=")) {
				((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText("", arg.substring(5)));
			} else if (!arg.isEmpty()) {
				// Empty arguments are skipped, including the single one an empty property yields.
				steps.add(arg);
			}
		}
		// start returns a new Launcher; this test instance only drives the loop.
		Launcher host = start(type);
		host.report("started");
		for (String step : steps) {
			String name = step.startsWith("hold:") ? step.substring(5) : step;
			// A "hold:" step presses 50 ms past the platform long-press timeout, so the long-press
			// callback fires before the up; a plain step presses for TAP_MS.
			long ms = name.equals(step) ? TAP_MS : ViewConfiguration.getLongPressTimeout() + 50;
			// "ok" and "cancel" always answer the dialog and are never looked up as keys, so the
			// letters o and c must be given as single characters.
			if (name.equals("ok") || name.equals("cancel")) {
				host.answer(name.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			} else if (name.startsWith("cand:")) {
				// "cand:2" presses the third candidate; text after the prefix that is not a number
				// throws NumberFormatException.
				host.tapCandidate(Integer.parseInt(name.substring(5)), ms);
			} else {
				host.tap(name, ms);
			}
			// The line is labelled with the step as given, including any "hold:" prefix.
			host.report(step);
		}
	}

	/** Inserts a contact through the content resolver, as the phone's contacts app would. */
	public static void addContact(String name) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	/** Prints the editor's text, the candidates, the dialog showing and a toast shown since the last step. */
	void report(String step) {
		// The line starts with the step, the quoted editor text and the service's candidate list
		// as its toString prints it.
		StringBuilder line = new StringBuilder(step + ": text=\"" + text() + "\" candidates=" + ime.getCandidates());
		AlertDialog dialog = showingDialog();
		if (dialog != null) {
			// The dialog part holds the title, the message and the label of each visible positive
			// or negative button, separated by " | "; hidden buttons are left out.
			line.append(" dialog=[").append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage());
			for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				if (dialog.getButton(button).getVisibility() == View.VISIBLE) {
					line.append(" | ").append(dialog.getButton(button).getText());
				}
			}
			line.append(']');
		}
		// The count only grows, so only the newest toast is printed, and only when at least one
		// toast appeared since the previous report; two toasts in one step print only the second.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			line.append(" toast=\"").append(ShadowToast.getTextOfLatestToast()).append('"');
		}
		System.out.println(line);
	}

	/** The newest dialog still showing, or null. */
	public static AlertDialog showingDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the end, so the most recently shown dialog that is still showing wins; the
		// cast expects every showing dialog to be an AlertDialog.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	/** Presses a button of the newest showing dialog. */
	public void answer(int button) {
		AlertDialog dialog = showingDialog();
		if (dialog == null) {
			throw new IllegalStateException("no dialog is showing");
		}
		// The click runs the button's listener; settle lets posted work, such as the dismissal,
		// run before the report.
		dialog.getButton(button).performClick();
		settle();
	}

	/** Starts the input method on a plain text editor. */
	public static Launcher start() {
		return start(InputType.TYPE_CLASS_TEXT);
	}

	/** Starts the input method on an editor of the given input type. */
	public static Launcher start(int inputType) {
		// A missing image file decodes to null, as on a device, so a theme's image fallbacks run.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Launcher host = new Launcher();
		// Built through Robolectric's service controller, so onCreate runs as when Android starts
		// the service.
		host.ime = Robolectric.buildService(LatinIME.class).create().get();
		// setup() takes the Activity through create, start and resume, giving it a window for
		// setContentView.
		host.activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(host.activity);
		root.setOrientation(LinearLayout.VERTICAL);
		host.editText = new EditText(host.activity);
		host.editText.setInputType(inputType);
		root.addView(host.editText);
		// The candidate view may be null and is then left out of the layout; the input view is
		// always added.
		host.candidatesView = host.ime.onCreateCandidatesView();
		if (host.candidatesView != null) {
			root.addView(host.candidatesView);
		}
		View input = host.ime.onCreateInputView();
		// The cast expects a LatinKeyboardView inside the input view; without one find returns
		// null and later taps fail.
		host.keyboardView = (LatinKeyboardView) find(input, LatinKeyboardView.class);
		root.addView(input);
		host.activity.setContentView(root);
		// Focus and a looper idle come before restartInput, so the editor is focused and its
		// pending layout work has run when the input connection is made.
		host.editText.requestFocus();
		ShadowLooper.idleMainLooper();
		host.restartInput();
		return host;
	}

	/** Binds the service to the editor as Android does, then shows the input view. */
	public void restartInput() {
		EditorInfo info = new EditorInfo();
		// The EditText fills the EditorInfo itself, so the service sees the editor's real input
		// type and options.
		InputConnection connection = editText.onCreateInputConnection(info);
		// InputMethodService's own start path is reached by reflection with restarting false, as
		// when an editor is first bound.
		ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
				ClassParameter.from(InputConnection.class, connection),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		// The input view is started by hand after the binding, with restarting false again.
		ime.onStartInputView(info, false);
		settle();
	}

	/** Runs the main looper and waits briefly for the service's background work. */
	public void settle() {
		// Twenty rounds of idling and 10 ms sleeps give worker threads, such as the contacts
		// loader, about 200 ms to post results; each idle runs what was posted, and the last idle
		// catches work posted during the final sleep.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes on with the remaining rounds.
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
		tap(name, TAP_MS);
	}

	/** Presses a key for ms milliseconds. */
	public void tap(String name, long ms) {
		Keyboard.Key key = findKey(name);
		if (key == null) {
			throw new IllegalArgumentException("no key " + name + " on this keyboard");
		}
		// Touches the centre of the key as the keyboard gives its bounds, e.g. a key at x=100 of
		// width 60 is touched at x=130.
		touch(keyboardView, key.x + key.width / 2, key.y + key.height / 2, ms);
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
			// "#N" parses N as a decimal code, so "#-5" gives -5; a lone "#" is its own character;
			// any other name uses only its first character, so "ab" finds the key coded 'a', and
			// an empty name throws.
			code = name.startsWith("#") && name.length() > 1 ? Integer.parseInt(name.substring(1)) : name.charAt(0);
		}
		for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
			// Only a key's first code is compared, and the first match in keyboard order wins;
			// null here makes tap throw.
			if (key.codes[0] == code) {
				return key;
			}
		}
		return null;
	}

	/** Taps candidate {@code index} of the candidate strip at its centre. */
	public void tapCandidate(int index) {
		tapCandidate(index, TAP_MS);
	}

	/** Presses candidate {@code index} at its centre for ms milliseconds. */
	public void tapCandidate(int index, long ms) {
		View region = find(candidatesView, CandidateRegionView.class);
		// The helper, its getItem method and the item's x, y, width and height are reached by name
		// through reflection, so renaming them in the candidate classes breaks this method only at
		// run time.
		Object helper = ReflectionHelpers.getField(region, "layoutHelper");
		Object item = ReflectionHelpers.callInstanceMethod(helper, "getItem", ClassParameter.from(int.class, index));
		int x = (Integer) ReflectionHelpers.getField(item, "x") + (Integer) ReflectionHelpers.getField(item, "width") / 2;
		int y = (Integer) ReflectionHelpers.getField(item, "y") + (Integer) ReflectionHelpers.getField(item, "height") / 2;
		// Item bounds are in content coordinates; subtracting the scroll turns them into view
		// coordinates, e.g. an item centred at x=400 in a strip scrolled by 150 is touched at
		// x=250.
		touch(region, x - region.getScrollX(), y - region.getScrollY(), ms);
	}

	public void touch(View view, float x, float y) {
		touch(view, x, y, TAP_MS);
	}

	/** A down and an up at one point, ms apart, then the main looper runs. */
	public void touch(View view, float x, float y, long ms) {
		// Both events carry down time t, which CustomKeyboardView uses to pair the lift with its
		// down; the up's event time is t plus ms.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		// Advancing the main looper's clock by ms runs callbacks that fall due during the press,
		// such as the long press, before the up arrives.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		MotionEvent up = MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		settle();
	}

	/** The first view of the given type in a view tree. */
	public static View find(View view, Class<?> type) {
		// Searches depth first, the view before its children and the children in order, so the
		// first match in that order is returned; a null view gives null.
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
