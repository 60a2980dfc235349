/*
 * Robolectric tests that drive the input method through a Launcher harness: taps on keys and
 * candidates, raw MotionEvents sent to the strip and the menu, and drawn frames that run
 * computeScroll. Private fields and methods of the views are reached through ReflectionHelpers, so
 * renaming secondMenuView, layoutHelper or targetScrollY breaks these tests without a compile
 * error. Gesture timing comes from the main looper, which is idled explicitly to let long-press
 * timeouts pass. Expected pixels follow the test device's sizes: a 42 px strip, 32 px menu rows
 * and a 168 px menu.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Composition, engine and candidate bar, through the views LatinIME joins. */
@RunWith(RobolectricTestRunner.class)
public class CandidateTest {
	private Launcher host;
	private View strip, menu;
	/**
	 * Down time of the gesture in progress; ev reuses it for every later event of that gesture.
	 */
	private long t;

	/**
	 * Each call launches a fresh host, and a test may call it again partway through, which
	 * replaces strip and menu.
	 */
	private void start(String... keys) {
		host = Launcher.start();
		strip = Launcher.find(host.candidatesView, CandidateRegionView.class);
		menu = field(host.candidatesView, "secondMenuView");
		type(keys);
	}

	private void type(String... keys) {
		for (String k : keys) {
			host.tap(k);
		}
	}

	/** Taps the last entry (拉丁文), which opens the second menu, and draws it. */
	private void openMenu() {
		// Relies on the menu entry being the last candidate.
		host.tapCandidate(host.ime.getCandidates().size() - 1);
		frames(1);
	}

	private static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** Calls a method of int arguments; an Item result gives its x. */
	private static int call(Object o, String method, int... args) {
		ClassParameter<?>[] p = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			p[i] = ClassParameter.from(int.class, args[i]);
		}
		Object r = ReflectionHelpers.callInstanceMethod(o, method, p);
		// Handles an Integer result or an object with an x field; any other result fails the test.
		return r instanceof Integer ? (Integer) r : (Integer) field(r, "x");
	}

	/** A touch event ms after the gesture's down; a down starts a new gesture. */
	private void ev(View v, int action, int ms, float x, float y) {
		// Each event's time is the down time plus ms, so the detector sees that gap; actions 0, 1
		// and 2 are down, up and move.
		t = action == MotionEvent.ACTION_DOWN ? SystemClock.uptimeMillis() : t;
		MotionEvent e = MotionEvent.obtain(t, t + ms, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Recycled right after dispatch, so no view may keep the event.
		e.recycle();
	}

	/** Drags along x (or y) from one point to another and holds still there: no fling. */
	private void drag(View v, boolean vertical, int from, int to) {
		for (int i = 0; i < 4; i++) {
			int p = i == 0 ? from : i == 1 ? (from + to) / 2 : to;
			// Down at from at 0 ms, a move to the midpoint at 20 ms, a move to the end at 40 ms,
			// then a still move at the end 400 ms after the down. The long pause leaves the
			// velocity tracker with no recent motion, so a later lift flings nothing.
			ev(v, i == 0 ? 0 : 2, i == 3 ? 400 : 20 * i, vertical ? 20 : p, vertical ? p : 20);
		}
	}

	/** Drawing frames: each runs computeScroll, as Android's drawing does. */
	private void frames(int n) {
		// The bitmap matches the candidate view's size; each draw also runs dispatchDraw, which
		// refreshes the page keys.
		Bitmap b = Bitmap.createBitmap(host.candidatesView.getWidth(), host.candidatesView.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < n; i++) {
			// Advancing the clock 20 ms per frame gives the scrollers elapsed time to compute new
			// positions from.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			host.candidatesView.draw(new Canvas(b));
		}
	}

	private void hold(int index) {
		// Aims 5 px inside the item's left edge, turned from content into view coordinates by
		// subtracting the scroll.
		int x = call(field(strip, "layoutHelper"), "getItem", index) + 5 - strip.getScrollX();
		ev(strip, 0, 0, x, 20);
		// Idling past the long-press timeout lets the detector's delayed long-press message fire
		// while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		ev(strip, 1, 600, x, 20);
		host.settle();
	}

	private String cands() {
		return "" + host.ime.getCandidates();
	}

	/**
	 * Presses the positive button of the latest dialog, then lets the queued messages run.
	 */
	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
	}

	private static List<String> texts(List<Engine.Word> words) {
		return words.stream().map(w -> w.text).collect(Collectors.toList());
	}

	@Test
	public void engineLoadsDictionaryAndUserData() throws IOException {
		// Two picks in one composition make a user word, which message 5 writes for a new engine.
		start("n", "i", "d", "e");
		host.tapCandidate(0);
		host.tapCandidate(0);
		assertEquals("你的", host.text());
		Engine fresh = new Engine();
		fresh.loadUserData(host.ime);
		assertEquals("你的", fresh.search("nide").get(0).text);
		// The updated dictionary replaces the bundled one; hot words are added.
		Files.writeString(Path.of(PathUtils.getDictPath() + "py_gbk_level1_96k_digit.le"), "ni 妮 100\n");
		Files.writeString(Path.of(ChocolateIME.hotWordFilePath), "nini 妮妮 50\n");
		Engine.loadResources(host.ime);
		// The asserted order is the new dictionary word, then the learned word, then the longer
		// hot word.
		assertEquals(List.of("妮", "你的", "妮妮"), texts(fresh.search("ni")));
	}

	@Test
	public void composeAndPick() {
		start("n", "i");
		assertEquals("[你, 泥, 尼, 拟, 牛, 年, 念, 你好, 你们, 拉丁文]", cands());
		host.tap("del");
		assertEquals("n", host.text());
		assertTrue(cands().startsWith("[牛, 南, 年"));
		host.tap("i");
		host.tapCandidate(0);
		assertEquals("你", host.text());
		// Message 15 offers what may follow; a quick second tap picks as well.
		assertEquals("[好, 们]", cands());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// 100 ms keeps the second tap inside the usual double-tap timeout, which the strip does
		// not treat as a double tap.
		host.tapCandidate(1);
		assertEquals("你们", host.text());
		// Letters without a word are offered; space commits the highlighted entry.
		type("v", "v");
		assertEquals("[vv, 拉丁文]", cands());
		host.tap("space");
		assertEquals("你们vv", host.text());
		// The ^_^ entry shows its hint once.
		for (int i = 0; i < 2; i++) {
			type("h", "a", "h", "a");
			host.tapCandidate(host.ime.getCandidates().indexOf("^_^"));
		}
		assertEquals("你们vv^_^^_^", host.text());
		assertEquals(1, ShadowToast.shownToastCount());
		// Text from a key ends the composition first: its letters are committed as typed.
		type("n", "i", "#" + LatinKeyboardView.CODE_CUSTOM_WIDE);
		assertEquals("你们vv^_^^_^ni，", host.text());
		assertFalse(host.ime.isComposing());
		// Message 4 shows the kept list again in a closed strip.
		host.tap("n");
		// Closing first makes the visibility check below depend on message 4 alone.
		host.ime.closeCandidates();
		host.ime.mainHandler.sendEmptyMessage(4);
		host.settle();
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Shift keeps the pinyin; the pick code commits the highlighted entry.
		host.tap("shift");
		CharSequence first = host.ime.getCandidates().get(0);
		// The key is sent directly with null key codes, then settled so that any posted work
		// finishes.
		host.ime.onKey(LatinKeyboardView.CODE_CANDIDATE_PICK, null);
		host.settle();
		assertEquals("你们vv^_^^_^ni，" + first, host.text());
	}

	@Test
	public void longPress() {
		// Idle pinyin mode: the held entry is committed, v shown as ü.
		start("n", "i");
		host.tapCandidate(0);
		hold(1);
		assertEquals("你们", host.text());
		// Holding a hint entry of the empty bar types nothing.
		assertEquals("[]", cands());
		hold(0);
		assertEquals("你们", host.text());
		host.ime.showItems(List.of("lv", ""));
		hold(0);
		assertEquals("你们lü", host.text());
		// While composing the dialog's answer is 2 * index, + 1 for a user word: odd deletes the
		// entry (index - 1) / 2, even only tells that a dictionary word cannot be deleted.
		start("n", "i", "d", "e");
		host.tapCandidate(0);
		host.tapCandidate(0);
		type("n", "i", "d", "e");
		// The first entry here is the learned word, so confirming deletes it.
		hold(0);
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[拉丁文]", cands());
		host.tap("del");
		assertFalse(cands().contains("你的"));
		// The first entry is now a dictionary word, so confirming reports failure.
		hold(0);
		confirm();
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollingStrip() {
		start("n");
		// The largest scroll inside the content; a drag adds half the item padding to it, 6 px
		// here.
		int max = call(field(strip, "layoutHelper"), "getContentWidth") - strip.getWidth();
		// A drag past the end stops half an item padding beyond it and springs back on lift.
		drag(strip, false, 200, -5000);
		assertEquals(max + 6, strip.getScrollX());
		// The 6 px overshoot is smaller than one scrollStep, so the spring-back lands within the
		// same call.
		ev(strip, 1, 450, -5000, 20);
		assertEquals(max, strip.getScrollX());
		// A fling runs the scroller frame by frame.
		ev(strip, 0, 0, 50, 20);
		ev(strip, 2, 10, 150, 20);
		ev(strip, 1, 20, 250, 20);
		assertTrue((boolean) field(strip, "flingActive"));
		assertEquals(0, ((Scroller) field(strip, "flinger")).getFinalX());
		frames(3);
		int x = strip.getScrollX();
		// After three 20 ms frames the fling is under way but not yet done.
		assertTrue(x < max - 100 && x > 0);
		frames(100);
		assertEquals(0, strip.getScrollX());
		// autoAlign: tapping the entry cut by the right edge brings its neighbour into view.
		int i = call(field(strip, "layoutHelper"), "indexAt", strip.getWidth() - 1, 20);
		ev(strip, 0, 0, strip.getWidth() - 1, 20);
		ev(strip, 1, 30, strip.getWidth() - 1, 20);
		// The expected target is the left x of item i + 2 minus the view width, which puts the
		// right edge of item i + 1 at the view's right edge.
		assertEquals(call(field(strip, "layoutHelper"), "getItem", i + 2) - strip.getWidth(), (int) field(strip, "targetScrollX"));
	}

	@Test
	public void secondMenu() {
		start("n", "i");
		openMenu();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(0, (int) field(menu, "selectedIndex"));
		// A tap chooses without leaving the menu, and so does a quick second one; space then
		// commits the chosen one.
		host.touch(menu, 20, 38);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		host.touch(menu, 20, 70);
		assertEquals(2, (int) field(menu, "selectedIndex"));
		assertEquals(View.VISIBLE, menu.getVisibility());
		// 9 entries of 32 px in 168: a drag stops half a viewport past the end, the lift clamps.
		drag(menu, true, 150, -1000);
		// The drag clamp: content height minus half the viewport, 288 - 84 = 204.
		assertEquals(288 - 84, menu.getScrollY());
		ev(menu, 1, 450, 20, -1000);
		frames(10);
		// After the lift the menu settles on the last full page, 288 - 168 = 120.
		assertEquals(288 - 168, menu.getScrollY());
		// A fast downward swipe flings back toward the top.
		ev(menu, 0, 0, 20, 20);
		ev(menu, 2, 10, 20, 100);
		ev(menu, 1, 20, 20, 160);
		frames(100);
		assertEquals(0, menu.getScrollY());
		host.tap("space");
		// Space commits the entry chosen earlier, at index 2.
		assertEquals("尼", host.text());
		// The menu key opens the menu in display status 0 and hides it otherwise.
		host.tap("n");
		View toggle = field(field(host.candidatesView, "candidateView"), "menuToggle");
		host.touch(toggle, 5, 5);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.INVISIBLE, strip.getVisibility());
		host.touch(toggle, 5, 5);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, strip.getVisibility());
	}

	@Test
	public void controlKeys() {
		start("n", "i");
		openMenu();
		ViewGroup keys = field(host.candidatesView, "controllerKeyView");
		// The children follow the order in which the keys were added: previous, next, close.
		View prev = keys.getChildAt(0), next = keys.getChildAt(1);
		// Once the menu is drawn, only the keys that lead somewhere show.
		assertEquals(View.INVISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		host.touch(next, 5, 5);
		// One page from 0 is clamped to the last page, 288 - 168 = 120, so next hides and previous
		// shows.
		assertEquals(120, (int) field(menu, "targetScrollY"));
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		host.touch(prev, 5, 5);
		assertEquals(0, (int) field(menu, "targetScrollY"));
		host.touch(keys.getChildAt(2), 5, 5);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void scrollClampsAndHitTesting() {
		start("n", "i");
		// The strip: half an item padding before the start, back to 0 on lift.
		drag(strip, false, 20, 3000);
		// -6 is half of the 12 px item padding.
		assertEquals(-6, strip.getScrollX());
		ev(strip, 1, 450, 3000, 20);
		assertEquals(0, strip.getScrollX());
		Object helper = field(strip, "layoutHelper");
		int x1 = call(helper, "getItem", 1);
		// Edges are half-open: item 1's left x belongs to item 1 and one pixel before it to item
		// 0, while y 42 is just past the strip's height.
		assertEquals(0, call(helper, "indexAt", x1 - 1, 0));
		assertEquals(1, call(helper, "indexAt", x1, 41));
		assertEquals(-1, call(helper, "indexAt", x1, 42));
		// The menu: half a viewport above the top, back to 0 on lift; a fling stops there too.
		openMenu();
		// Row 1 starts at y 32.
		assertEquals(1, call(field(menu, "calculateHelper"), "indexAt", 0, 32));
		drag(menu, true, 20, 1000);
		// Half of the 168 px viewport above the top.
		assertEquals(-84, menu.getScrollY());
		ev(menu, 1, 450, 20, 1000);
		frames(10);
		assertEquals(0, menu.getScrollY());
		// A fast upward swipe flings toward the end, and the menu settles on the last page at 120.
		ev(menu, 0, 0, 20, 160);
		ev(menu, 2, 10, 20, 100);
		ev(menu, 1, 20, 20, 0);
		frames(100);
		assertEquals(120, menu.getScrollY());
	}

	@Test
	public void engineMatching() {
		// An empty start still launches the host whose loaded resources the Engine searches use.
		start();
		Engine e = new Engine();
		// Exact words by frequency, kaomoji, then longer words; picks rank a word higher.
		assertEquals(List.of("小", "笑", "校", "效", "^_^", "小时", "消息"), texts(e.search("xiao")));
		e.learn("ni", "尼");
		assertEquals("尼", e.search("ni").get(0).text);
		// No word: the leading part's words, then the letters.
		assertEquals(List.of("尼", "你", "泥", "拟", "nix"), texts(e.search("nix")));
		// Swapped letters, as many as the correction adjust allows.
		assertEquals(List.of("尼", "你"), texts(e.search("in")));
		// The correction adjust is static, so it is set back to 2 straight after this check.
		Engine.setCorrectionAdjust(0);
		assertEquals(List.of("in"), texts(e.search("in")));
		Engine.setCorrectionAdjust(2);
		// Geek mode offers longer words only from the trigger length on.
		Engine.applyGeekSettings(true, false, 300, 3);
		assertEquals(List.of("尼", "你", "泥", "拟"), texts(e.search("ni")));
		assertEquals(List.of("你好"), texts(e.search("nih")));
		Engine.applyGeekSettings(false, false, 300, 4);
	}
}
