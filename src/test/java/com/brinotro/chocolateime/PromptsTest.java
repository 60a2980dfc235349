/*
 * Starts LatinIME through Launcher and checks what its prompts, handler messages and callbacks
 * produce: AlertDialogs, toasts, popup windows, preferences, engine words and view state. Tests
 * either act through the keyboard and dialogs or send a numbered message to mainHandler and idle
 * the looper until it runs. click presses a button on the latest dialog and settles the host, and
 * pref reads booleans with true as the default, so false means the code wrote it. reset runs both
 * before and after each test because the statics it clears persist in the sandbox.
 */
package com.brinotro.chocolateime;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.inputmethodservice.Keyboard;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.config.DisplayConfig;
import com.brinotro.chocolateime.contacts.ContactsProvider;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.location.LocationService;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.theme.AnimatedBackgroundLayer;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.chocolateime.view.EmojiMixController;
import com.brinotro.chocolateime.view.FrameCounter;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The prompts, contacts, location and LatinIMEHandler's other messages, as LatinIME sends them. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
	/**
	 * Assigned in reset, so it is set before any test body runs.
	 */
	Application app;
	/**
	 * The Launcher of the current test; click settles it, so a test must start one before
	 * clicking.
	 */
	Launcher h;

	/** Static state outlives a test (other test classes run in the same sandbox after these). */
	@Before @After
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		// Returns each static to the value the tests expect at the start: fade level 0 is fully
		// shown, and retryUntilWindow counts frames up from 0.
		PopupUtils.setFadeLevel(0);
		FrameCounter.frameCount = 0;
		Theme.animatedBackgroundLayers = null;
		AppSettings.resetGeekModeDefaults();
		Engine.geekMode = false;
		EmojiMixController.getInstance().setItems(null);
	}

	AlertDialog dialog() {
		// Always the most recent dialog, whichever prompt opened it; a dialog that is not an
		// AlertDialog would fail the cast.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	CharSequence message() {
		return shadowOf(dialog()).getMessage();
	}

	void click(int button) {
		// Settling after the click lets the answer's effects finish before the next assertion.
		dialog().getButton(button).performClick();
		h.settle();
	}

	boolean pref(String key) {
		// A pref never written reads true, so assertFalse proves the code stored false.
		return AppSettings.getBooleanPref(key, true);
	}

	List<String> words(String pinyin) {
		List<String> out = new ArrayList<>();
		// Collects the text of each word the engine returns for the pinyin, in order.
		for (Engine.Word w : Engine.getInstance().search(pinyin)) {
			out.add(w.text);
		}
		return out;
	}

	void idle(long ms) {
		// Moves the looper clock forward, running every delayed message due within ms.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	// The network prompt at input start; OK turns network features that were off on, cancel keeps it.
	@Test
	public void networkPrompt() {
		h = Launcher.start();
		// The network prompt shows on the first start without any action.
		assertEquals(app.getString(R.string.prompt_net_message), message());
		click(BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		// Turns off network features, cloud input and scene sensitivity, so the next input start
		// asks again.
		AppSettings.putBooleanPref(AppSettings.KEY_ENABLE_NETWORK_FUNCTION, false);
		AppSettings.setCloudInputMode(1);
		AppSettings.setSceneSensitiveStatus(false);
		h.restartInput();
		assertTrue(dialog().isShowing());
		// OK turns network on, sets cloud input mode to 0 and turns scene sensitivity on.
		click(BUTTON_POSITIVE);
		assertTrue(LatinIME.isNetworkEnabled());
		assertEquals(0, AppSettings.getCloudInputMode());
		assertTrue(AppSettings.isSceneSensitiveStatus());
		// Once the prompt is answered, a restart opens no new dialog, so the latest one is
		// unchanged.
		AlertDialog answered = dialog();
		h.restartInput();
		assertEquals(answered, dialog());
	}

	// The bar's hint asks for network activation; OK records the answer and the hint goes.
	@Test
	public void networkActivation() {
		h = Launcher.start();
		// Tapping the bar's first candidate, the hint, opens the activation prompt.
		h.tapCandidate(0);
		assertEquals(app.getString(R.string.prompt_activation_message), message());
		click(BUTTON_POSITIVE);
		assertFalse(h.ime.shouldAskNetworkActivation());
		assertFalse(h.ime.hasCandidateHint(1));
	}

	// Contacts through the network prompt's OK: names of Chinese characters, up to 8, become words.
	@Test
	public void contactsBecomeWords() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Only the all-Chinese names of 8 characters or fewer become words: 张三 and the 8-character
		// name, not the mixed 李四Li or the 9-character name.
		for (String name : new String[] {"张三", "李四Li", "小明小明小明小明", "小明小明小明小明小"}) {
			Launcher.addContact(name);
		}
		h = Launcher.start();
		// OK on the network prompt starts the contacts load.
		click(BUTTON_POSITIVE);
		assertTrue(words("zhangsan").contains("张三"));
		assertFalse(words("lisili").contains("李四Li"));
		assertTrue(words("xiaomingxiaomingxiaomingxiaoming").contains("小明小明小明小明"));
		assertFalse(words("xiaomingxiaomingxiaomingxiaomingxiao").contains("小明小明小明小明小"));
		assertFalse(pref(AppSettings.KEY_ONLY_FIRST_AUTO_LOAD_CONTACTS_DATA));
		assertFalse(pref(AppSettings.KEY_FIRST_ASK_NETWORK_ACTIVATION));
		// A non-zero sync time shows that the load finished and was recorded.
		assertNotEquals(0, AppSettings.getLongPref(ContactsSync.KEY_LAST_SYNC_TIME, 0));
	}

	// A second load while one runs is refused; an unreadable provider shows the error and leaves the flags.
	@Test
	public void contactsLoadRefusedWhileRunningAndFailureKeepsFlags() {
		final List<List<String>> got = new ArrayList<>();
		ContactsLoadCallback cb = (ret, names) -> got.add(names);
		// The second call comes while the first is still loading, so only one callback arrives.
		ContactsLoader.getInstance().load(cb);
		ContactsLoader.getInstance().load(cb);
		// Idles in 10 ms steps until the loader reports it is done.
		while (ContactsLoader.getInstance().isLoading()) {
			idle(10);
		}
		assertEquals(1, got.size());
		// No contacts provider is set up in this test, so the load that OK starts fails.
		h = Launcher.start();
		click(BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("initContactsData exception"));
		// Both flags still read their default of true, as the failure writes neither.
		assertTrue(pref(AppSettings.KEY_FIRST_ASK_NETWORK_ACTIVATION));
		assertTrue(pref(AppSettings.KEY_ONLY_FIRST_AUTO_LOAD_CONTACTS_DATA));
	}

	// Message 19 locates while scene-sensitive is on; network states 0 and 1 re-lay out the bar.
	@Test
	public void locationAndNetworkState() {
		// With the permissions granted and the network provider on, the last known fix below is
		// what the service can read.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.234);
		fix.setLongitude(121.471);
		fix.setTime(1);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// With network features off, message 19 leaves the latitude at 10000f instead of taking
		// the fix.
		AppSettings.putBooleanPref(AppSettings.KEY_ENABLE_NETWORK_FUNCTION, false);
		h = Launcher.start();
		h.ime.mainHandler.sendEmptyMessage(19);
		h.settle();
		assertEquals(10000f, LocationService.getInstance().getLatitude(), 0);
		// OK turns network and scene sensitivity on, and the fix is then read.
		click(BUTTON_POSITIVE);
		LocationService location = LocationService.getInstance();
		assertEquals(31.234f, location.getLatitude(), 0.0001);
		assertEquals(121.471f, location.getLongitude(), 0.0001);
		// The place id keeps two decimals: 31.234 becomes "31.23" and 121.471 becomes "121.47".
		assertEquals("31.23,121.47", location.getPlaceId(location.getLatitude(), location.getLongitude()));

		final int[] layouts = {0};
		// Counts the candidate bar's global layouts to detect a relayout.
		h.ime.candidateLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the broadcast causes no relayout.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		h.settle();
		assertEquals(0, layouts[0]);
		// A connected Wi-Fi network makes the same broadcast relay out the bar.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		h.settle();
		assertTrue(layouts[0] > 0);
	}

	// Copied text is offered once at input start; paste commits it, cancel drops it.
	@Test
	public void pendingTextOfferedOnce() {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Set before the start, so the clip is offered when input starts.
		cm.setPrimaryClip(ClipData.newPlainText("", "你好"));
		h = Launcher.start();
		assertEquals("你好", message().toString());
		// Paste commits the text and clears pendingText.
		click(BUTTON_POSITIVE);
		assertEquals("你好", h.text());
		assertNull(h.ime.pendingText);
		// The same clip is not offered twice, so a restart shows no dialog.
		h.restartInput();
		assertFalse(dialog().isShowing());
		// A new clip is offered again; cancel leaves the text and clears pendingText.
		cm.setPrimaryClip(ClipData.newPlainText("", "再见"));
		h.restartInput();
		click(BUTTON_NEGATIVE);
		assertEquals("你好", h.text());
		assertNull(h.ime.pendingText);
	}

	// Caps mode (0), the language hint (36), a held delete repeating (24) until the lift (9),
	// the emoji-mix view (40).
	@Test
	public void keyMessages() {
		h = Launcher.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// The cursor sits at the end of "Hi there", not after a sentence end, so shift stays off.
		h.editText.setText("Hi there");
		h.editText.setSelection(8);
		h.tap("lang");
		assertFalse(h.keyboardView.isShifted());
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		// The language hint closes by itself within 500 ms.
		idle(500);
		assertFalse(hint.isShowing());
		h.editText.setText("Hi there. ");
		h.editText.setSelection(10);
		// The selection moves from 8 to 10; -1, -1 means no composing region. After ". " the
		// cap-sentences flag turns shift on.
		h.ime.onUpdateSelection(8, 8, 10, 10, -1, -1);
		h.settle();
		assertTrue(h.keyboardView.isShifted());

		h.tap("shift");
		h.editText.setText("abcdefghijklmnop");
		h.editText.setSelection(16);
		Keyboard.Key del = h.findKey("del");
		long t = SystemClock.uptimeMillis();
		// Presses 5 px inside the delete key's corner and holds it for 1500 ms, so the delete
		// repeats.
		h.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, del.x + 5, del.y + 5, 0));
		idle(1500);
		h.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, del.x + 5, del.y + 5, 0));
		h.settle();
		int left = h.text().length();
		// At least 5 of the 16 letters are gone, which is more than a single delete.
		assertTrue(left < 12);
		// After the lift, another second deletes nothing, so the repeat stopped.
		idle(1000);
		assertEquals(left, h.text().length());

		// Sent straight to onKey; the first call opens the emoji-mix popup and the second closes
		// it.
		h.ime.onKey(LatinKeyboardView.CODE_EMOTICON, null);
		h.settle();
		PopupWindow mix = shadowOf(app).getLatestPopupWindow();
		assertTrue(mix.isShowing());
		h.editText.setText("");
		((LinearLayout) mix.getContentView()).getChildAt(0).performClick();
		assertEquals("^_^", h.text());
		h.ime.onKey(LatinKeyboardView.CODE_EMOTICON, null);
		h.settle();
		assertFalse(mix.isShowing());
	}

	// The menu keys of the 123 keyboard: geek choice (21) applied to the engine (28), private
	// words (38), screen capture (39), the floating keyboard (41).
	@Test
	public void menuMessages() {
		h = Launcher.start();
		// Switches to the 123 keyboard, where the menu keys are found by code.
		h.tap("#" + LatinKeyboardView.CODE_NUMBER_MODE);
		// The geek choice dialog; OK sets Engine.geekMode.
		h.tap("#" + LatinKeyboardView.CODE_MENU_M);
		click(BUTTON_POSITIVE);
		assertTrue(Engine.geekMode);
		// Private words are stored one per line and shown joined by "、".
		AppSettings.putStringPref(AppSettings.KEY_PRIVATE_WORD_LIST, "秘密\n暗号");
		h.tap("#" + LatinKeyboardView.CODE_MENU_N);
		assertEquals("秘密、暗号", message().toString());
		h.tap("#" + LatinKeyboardView.CODE_MENU_O);
		click(BUTTON_POSITIVE);
		// OK on the capture prompt writes exactly one picture under the root path's capture
		// folder, and the toast names its path.
		File[] pictures = new File(PathUtils.getRootPath(), "capture").listFiles();
		assertEquals(1, pictures.length);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(pictures[0].getPath()));
		// The first tap lifts the floating keyboard (negative translationY); the second returns it
		// to 0.
		h.tap("#" + LatinKeyboardView.CODE_MENU_P);
		assertTrue(h.keyboardView.getTranslationY() < 0);
		h.tap("#" + LatinKeyboardView.CODE_MENU_P);
		assertEquals(0, h.keyboardView.getTranslationY(), 0);
	}

	// The background with the night mask (33-35), the animated background and star fan (29-32),
	// the key previews (37), the relayout on a configuration change (11, 12).
	@Test
	public void viewMessages() {
		AppSettings.setNightMode(true);
		AppSettings.setGeekStarMaxNum(2);
		AppSettings.setGeekOpen26KeyPressPrompt(false);
		AnimatedBackgroundLayer layer = new AnimatedBackgroundLayer("star");
		layer.addFrame(new ColorDrawable(1));
		layer.addFrame(new ColorDrawable(2));
		h = Launcher.start();
		LayerDrawable background = (LayerDrawable) h.ime.backgroundDrawable;
		ColorDrawable mask = (ColorDrawable) background.getDrawable(background.getNumberOfLayers() - 1);
		// The mask is the top layer; its alpha is -dimValue × 255 / 100, so a dim value of -40
		// gives 102.
		assertEquals(-Theme.nightModeDimValue * 255 / 100, mask.getAlpha());
		assertFalse(h.keyboardView.isPreviewEnabled());

		// Set after the start, so only the restart below builds the animated background.
		Theme.animatedBackgroundLayers = new AnimatedBackgroundLayer[] {layer};
		h.restartInput();
		LayerDrawable frame = (LayerDrawable) h.keyboardView.getBackground();
		// Three layers: the base background at index 0 and the rotating star at index 2, on its
		// first frame.
		assertEquals(3, frame.getNumberOfLayers());
		assertEquals(background.getClass(), frame.getDrawable(0).getClass());
		Drawable star = ((RotateDrawable) frame.getDrawable(2)).getDrawable();
		assertEquals(1, ((ColorDrawable) star).getColor());
		int frames = FrameCounter.frameCount;
		// Within 100 ms the frame counter advances and the star shows the second frame.
		idle(100);
		assertTrue(FrameCounter.frameCount > frames);
		star = ((RotateDrawable) ((LayerDrawable) h.keyboardView.getBackground()).getDrawable(2)).getDrawable();
		assertEquals(2, ((ColorDrawable) star).getColor());

		final int[] layouts = {0};
		h.ime.candidateLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
		// Even a configuration equal to the current one relays out the candidate bar.
		h.ime.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
		h.settle();
		assertTrue(layouts[0] > 0);
	}

	// Fade bounds (26): fading out stops one level above minFadeLevel, fading in at 0; user activity (8)
	// fades the keyboard in.
	@Test
	public void fadeBounds() {
		h = Launcher.start();
		// Hiding the window fades the keyboard out until one level above minFadeLevel, at alpha
		// 0.2.
		h.ime.onWindowHidden();
		h.settle();
		assertEquals(DisplayConfig.minFadeLevel + 1, PopupUtils.getFadeLevel());
		assertEquals(0.2f, h.keyboardView.getAlpha(), 0.001);
		// User activity fades back to level 0 at full alpha, and no fade message is left queued.
		h.ime.onViewClicked(false);
		h.settle();
		assertEquals(0, PopupUtils.getFadeLevel());
		assertEquals(1f, h.keyboardView.getAlpha(), 0);
		assertFalse(h.ime.mainHandler.hasMessages(26));
	}

	// Messages 1, 32 and 40 retry until the input view is shown or has a window.
	@Test
	public void retryUntilWindow() {
		h = Launcher.start();
		// With the player cleared and the view gone, message 1 has nothing shown to act on.
		h.ime.realPlayer = null;
		h.keyboardView.setVisibility(View.GONE);
		h.ime.mainHandler.sendEmptyMessage(1);
		idle(250);
		// After 250 ms there is still no player, so message 1 is waiting to retry.
		assertNull(h.ime.realPlayer);
		h.keyboardView.setVisibility(View.VISIBLE);
		// Once the view is visible, a retry within 100 ms creates the player.
		idle(100);
		assertTrue(h.ime.realPlayer != null);

		ViewGroup root = (ViewGroup) h.keyboardView.getParent();
		// Detaching the view removes its window; the star layer and one emoji-mix item give
		// messages 32 and 40 work to do.
		root.removeView(h.keyboardView);
		Theme.animatedBackgroundLayers = new AnimatedBackgroundLayer[] {new AnimatedBackgroundLayer(new ColorDrawable(1), "star")};
		EmojiMixController.getInstance().setItems(new String[] {"^_^"});
		h.ime.mainHandler.sendEmptyMessage(32);
		h.ime.mainHandler.sendEmptyMessage(40);
		idle(500);
		assertEquals(0, FrameCounter.frameCount);
		// After 500 ms no frame is drawn and both messages are still queued.
		assertTrue(h.ime.mainHandler.hasMessages(32) && h.ime.mainHandler.hasMessages(40));
		// Reattaching lets both messages run within 200 ms: one frame, the mix popup shown and
		// none left queued.
		root.addView(h.keyboardView);
		idle(200);
		assertEquals(1, FrameCounter.frameCount);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertFalse(h.ime.mainHandler.hasMessages(32) || h.ime.mainHandler.hasMessages(40));
	}
}
