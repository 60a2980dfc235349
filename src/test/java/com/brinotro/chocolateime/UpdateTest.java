/*
 * Runs update checks, downloads, hot word updates and dictionary updates against a local
 * HttpServer that serves byte arrays from the files map. setUp starts the server on a free port,
 * points the lair host property at it, resets the static update state in LatinIME and registers
 * 100 MB of free space. tearDown releases any held response, stops the server and puts back the
 * property, the flavor, engineering mode and the app update task. Job tests start the input method
 * with Launcher and use waitFor, which idles the main looper, until background work lands; rule
 * tests call listeners and callbacks directly.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.brinotro.chocolateime.helper.download.FileDownloader;
import com.brinotro.chocolateime.helper.util.PathUtils;
import com.brinotro.chocolateime.settings.AppSettings;
import com.brinotro.octopusime.R;
import com.sun.net.httpserver.HttpServer;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Update checks, downloads, hot words and dictionary updates against a static HTTP server on
 * 127.0.0.1 that the test starts and the lair host setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Response bodies keyed by request path without its leading slash; the map is concurrent
	 * because server threads read it while tests fill it.
	 */
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * Every requested path in order of arrival, written from server threads so that tests can
	 * count fetches.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Holds any response whose name starts with slow halfway through, until it is counted down.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	HttpServer server;
	String base;
	Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Strips the leading slash, so /update.json is looked up as update.json.
			String name = exchange.getRequestURI().getPath().substring(1);
			requests.add(name);
			byte[] body = files.get(name);
			if (body == null) {
				// Unknown names get 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// The header promises the full length, but the body goes out in two halves so that
				// a download can be caught part way.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body, 0, body.length / 2);
				// For slow names the first half is flushed and the handler waits for release, so a
				// test can see a partial temp file; 100000 bytes go as 50000, a wait, then 50000.
				if (name.startsWith("slow")) {
					exchange.getResponseBody().flush();
					try {
						release.await();
					} catch (InterruptedException e) {
						// When interrupted, the handler returns without sending the rest of the
						// body.
						return;
					}
				}
				// Sends the rest; for an odd length the second part is one byte longer, so 5 bytes
				// go as 2 then 3.
				exchange.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The lair host property sends the input method's requests to this server.
		System.setProperty("chocolateime.lair.host", base);
		app = RuntimeEnvironment.getApplication();
		// Static check state in LatinIME is cleared so that an earlier test's result cannot decide
		// this one.
		LatinIME.lastUpdateCheckTime = 0;
		LatinIME.updateNotified = false;
		LatinIME.pendingUpdate = null;
		// 100 MB is well above the free space the update download demands.
		setFreeMb(100);
	}

	@After
	public void tearDown() {
		// Releases any handler still waiting, so stopping the server does not hang on it.
		release.countDown();
		server.stop(0);
		System.clearProperty("chocolateime.lair.host");
		// Flavor and engineering mode are changed by some tests and are reset for the next.
		BuildFlavor.CURRENT = BuildFlavor.Level.RELEASE;
		AppSettings.setEngineeringMode(false);
		// An update task whose report never ran would block the next test's.
		FileDownloader.getInstance().cancelTask(FileDownloader.APP_UPDATE_ID);
	}

	// ---- jobs ----

	@Test
	public void automaticCheckSavesVersionNotifiesAndTapDownloads() throws Exception {
		serveUpdate("9.9");
		Launcher.start();
		// Starting the input method runs the automatic check in the background; waitFor polls
		// until 9.9 is recorded.
		waitFor(() -> LatinIME.pendingUpdate != null);
		assertEquals("9.9", LatinIME.pendingUpdate.version);
		assertTrue(LatinIME.canShowUpdateHint());
		assertEquals(1, notifications().size());
		// Showing the one notification raises the alarm count to 1.
		assertEquals(1, AppSettings.getIntPref("update_version_alarm_count"));

		// Tapping the notification downloads the apk as <version>.apk into the download path and
		// offers it to the installer.
		notifications().get(0).contentIntent.send();
		File apk = new File(PathUtils.getDownloadPath() + "9.9.apk");
		assertEquals(Uri.fromFile(apk), installOffered());
		// The file must match the served bytes exactly, so both halves arrived.
		assertArrayEquals(files.get("chocolateime_9.9.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void manualCheckAnswersInDialogs() {
		serveUpdate("9.9");
		Launcher host = Launcher.start();
		// A newer version is answered by a dialog titled with the version and carrying its update
		// log.
		assertEquals(app.getString(R.string.software_update) + " (9.9)", checkNow(host).toString());
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("log of 9.9"));

		serveUpdate("1.0");
		checkNow(host);
		// An older version, here 1.0, is answered with no new version.
		assertEquals(app.getString(R.string.no_new_version), shadowOf(latestDialog()).getMessage());

		// With nothing served the check gets 404 and answers with the network error.
		files.clear();
		checkNow(host);
		assertEquals(app.getString(R.string.network_connect_error), shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void updateNowDownloadsAndOffersInstall() throws Exception {
		serveUpdate("9.9");
		Launcher host = Launcher.start();
		checkNow(host);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File apk = new File(PathUtils.getDownloadPath() + "9.9.apk");
		assertEquals(Uri.fromFile(apk), installOffered());
		assertArrayEquals(files.get("chocolateime_9.9.apk"), Files.readAllBytes(apk.toPath()));
		// The download path is stored so that a later check can find the apk on disk.
		assertEquals(apk.getPath(), AppSettings.getStringPref("umeng_download_file_path", ""));
	}

	@Test
	public void hotWordsAreDownloadedOnceAndOffered() throws Exception {
		// In engineering mode on a test build the check asks the stored host, not the default one.
		System.setProperty("chocolateime.lair.host", "http://127.0.0.1:9/");
		BuildFlavor.CURRENT = BuildFlavor.Level.ALPHA;
		AppSettings.setEngineeringMode(true);
		// The stored host is the real server while the property points elsewhere, so any request
		// that arrives shows the stored host was used.
		AppSettings.setEngineeringLairHost(base);
		files.put("hotword.json", json("\"status\":0,\"time\":\"t1\",\"timestamp\":1000,\"url\":\"hot_words.bin\""));
		// The hot word file pairs the letters rebang with the word the test later expects among
		// the candidates.
		files.put("hot_words.bin", "rebang 热棒词 99999\n".getBytes(StandardCharsets.UTF_8));
		Launcher host = Launcher.start();
		// The timestamp from hotword.json is stored against the hot word file path once the file
		// has been saved.
		waitFor(() -> AppSettings.getTimestampPref(ChocolateIME.hotWordFilePath) == 1000);
		assertTrue(typed(host, "rebang").contains("热棒词"));

		Launcher.start();
		// A second start asks for hotword.json again but, with the timestamp unchanged, does not
		// fetch the hot word file again.
		waitFor(() -> requests.stream().filter("hotword.json"::equals).count() == 2);
		assertEquals(1, requests.stream().filter("hot_words.bin"::equals).count());
	}

	@Test
	public void dictionaryUpdateIsVerifiedMovedAndLoaded() throws Exception {
		byte[] dict = "cidian 新词典词 99999\n".getBytes(StandardCharsets.UTF_8);
		files.put("dict.le", dict);
		// Type 1 with the md5 of the served bytes describes a dictionary replacement; the md5 is
		// computed here so that it matches.
		files.put("words_engine.json", json("\"status\":0,\"time\":\"v2\",\"timestamp\":2000,\"url\":\"dict.le\",\"md5\":\""
				+ md5(dict) + "\",\"type\":1"));
		Launcher host = Launcher.start();
		// The stored update time reaches 2000 only after the file has been verified and moved.
		waitFor(() -> AppSettings.getLongPref("time_update_words_engine", 0) == 2000);
		String target = PathUtils.getDictPath() + "py_gbk_level1_96k_digit.le";
		assertArrayEquals(dict, Files.readAllBytes(new File(target).toPath()));
		assertEquals("v2", AppSettings.getStringPref("words_engine_content", null));
		// The .temp download is gone once it has been moved into place.
		assertFalse(new File(target + ".temp").exists());
		assertTrue(typed(host, "cidian").contains("新词典词"));
	}

	@Test
	public void downloaderReportsCompletesFailsAndCancels() throws Exception {
		// 300000 zero bytes, sent in two halves of 150000.
		files.put("data.bin", new byte[300000]);
		List<Integer> statuses = new CopyOnWriteArrayList<>();
		String dir = app.getFilesDir().getPath();
		// This call passes one more boolean than the others, and its listener collects every
		// status.
		FileDownloader.getInstance().startDownload(base + "data.bin", dir, "data.bin", "t", "n", 0,
				false, false, false, true, (status, err, param) -> statuses.add(status));
		waitFor(() -> statuses.contains(FileDownloader.STATUS_COMPLETE));
		// The first report is RUNNING, ahead of COMPLETE.
		assertEquals(FileDownloader.STATUS_RUNNING, (int) statuses.get(0));
		assertEquals(300000, new File(dir, "data.bin").length());
		// Data goes to a .tmp file, which is renamed once the download is done.
		assertFalse(new File(dir, "data.bin.tmp").exists());

		int[] failure = new int[2];
		FileDownloader.getInstance().startDownload(base + "none.bin", dir, "none.bin", "t", "n", 0,
				false, false, false, (status, err, param) -> { failure[0] = status; failure[1] = err; });
		waitFor(() -> failure[0] != 0);
		// A missing file reports FAILED with the HTTP code 404 as its error.
		assertArrayEquals(new int[] {FileDownloader.STATUS_FAILED, 404}, failure);

		files.put("slow.bin", new byte[100000]);
		statuses.clear();
		FileDownloader.getInstance().startDownload(base + "slow.bin", dir, "slow.bin", "t", "n", 0,
				false, false, false, (status, err, param) -> statuses.add(status));
		// Waits until the first half has reached the .tmp file while the server holds back the
		// rest.
		waitFor(() -> new File(dir, "slow.bin.tmp").length() > 0);
		// Removing the task by URL before the rest arrives cancels it.
		FileDownloader.removeTask(base + "slow.bin");
		release.countDown();
		// Gives the download thread time to read the remainder and notice the cancel, then runs
		// any posted callbacks.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// A cancelled task reports nothing and leaves no final file.
		assertTrue(statuses.isEmpty());
		assertFalse(new File(dir, "slow.bin").exists());
	}

	// ---- rules ----

	@Test
	public void versionComparison() {
		// Parts compare as numbers, so 10 is above 9, and an extra non-zero part makes a version
		// newer.
		assertTrue(LatinIME.isNewerVersion("1.9", "1.10"));
		assertTrue(LatinIME.isNewerVersion("1.0", "1.0.1"));
		// A suffix such as beta does not stop 2.4 from being newer than 2.3beta.
		assertTrue(LatinIME.isNewerVersion("2.3beta", "2.4"));
		assertFalse(LatinIME.isNewerVersion("1.10", "1.9"));
		// An extra zero part is not newer, and null is never newer.
		assertFalse(LatinIME.isNewerVersion("1.0", "1.0.0"));
		assertFalse(LatinIME.isNewerVersion("1.0", null));
	}

	@Test
	public void downloadedNewerApkIsInstalledStraightAway() throws Exception {
		// The installed version is made 0.9, so the 1.0 apk on disk counts as newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// The built package (1.0), copied: its own path reports the installed version.
		File apk = new File(PathUtils.getDownloadPath() + "1.0.apk");
		Files.copy(new File(app.getPackageCodePath()).toPath(), apk.toPath());
		// The stored download path is where the check looks for an apk that is already downloaded.
		AppSettings.putStringPref("umeng_download_file_path", apk.getPath());
		serveUpdate("1.0");
		Launcher host = Launcher.start();
		tapUpdateHint(host);
		// The apk on disk is offered at once, without a new download.
		assertEquals(Uri.fromFile(apk), installOffered());

		files.clear();
		// Even with nothing served, the downloaded apk is still offered.
		tapUpdateHint(host);
		assertEquals(Uri.fromFile(apk), installOffered());

		// With no installer to start, each check answers in its dialog instead.
		shadowOf(app).checkActivities(true);
		checkNow(host);
		assertEquals(app.getString(R.string.network_connect_error), shadowOf(latestDialog()).getMessage());
		serveUpdate("1.0");
		assertEquals(app.getString(R.string.software_update) + " (1.0)", checkNow(host));
		shadowOf(app).checkActivities(false);
		files.clear();

		// Once the file is no longer a package, the check has neither an installable apk nor a
		// served update and answers with the network error.
		Files.write(apk.toPath(), "no package".getBytes());
		checkNow(host);
		assertEquals(app.getString(R.string.network_connect_error), shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void notificationOnlyOnAlarmDayAndAtMostThreeTimes() {
		Launcher host = Launcher.start();
		UpdateResponse info = new UpdateResponse();
		info.version = "9.9";
		// Three notifications have already been shown, so no more appear.
		AppSettings.putIntPref("update_version_alarm_count", 3);
		autoResult(host, info);
		assertEquals(0, notifications().size());

		AppSettings.putIntPref("update_version_alarm_count", 2);
		// The alarm date is today, so there is none today either.
		AppSettings.putLongPref("update_version_alarm_date", System.currentTimeMillis());
		autoResult(host, info);
		assertEquals(0, notifications().size());

		// 86400000 ms is one day, so the alarm date becomes yesterday; one notification is shown
		// and the count rises to 3.
		AppSettings.putLongPref("update_version_alarm_date", System.currentTimeMillis() - 86400000L);
		autoResult(host, info);
		assertEquals(1, notifications().size());
		assertEquals(3, AppSettings.getIntPref("update_version_alarm_count"));
	}

	@Test
	public void wrongMd5KeepsOldDictionaryAndRemovesTempFiles() throws Exception {
		String target = PathUtils.getDictPath() + "py_gbk_level1_96k_digit.le";
		Files.write(new File(target).toPath(), "old".getBytes());
		Files.write(new File(target + ".temp").toPath(), "new".getBytes());
		Files.write(new File(target + ".temp.tmp").toPath(), "ne".getBytes());
		// With the md5 given as 0123 the downloaded content cannot match, so verification fails.
		new WordsEngineDownloadListener(null, target + ".temp", "0123", target, 5, "x")
				.onDownloadResult(FileDownloader.STATUS_COMPLETE, 0, null);
		assertEquals("old", new String(Files.readAllBytes(new File(target).toPath())));
		assertFalse(new File(target + ".temp").exists());
		assertFalse(new File(target + ".temp.tmp").exists());
		// The update time stays unset because nothing was installed.
		assertEquals(0, AppSettings.getLongPref("time_update_words_engine", 0));
	}

	@Test
	public void updateNowNeedsMoreThan15MbAndRemovesThePartialFile() throws Exception {
		UpdateResponse info = new UpdateResponse();
		// The local file takes its name from the version part of the URL, here 2.0.apk.
		info.path = base + "choco_late_ime_2.0.apk";
		files.put("choco_late_ime_2.0.apk", new byte[1000]);
		File partial = new File(PathUtils.getDownloadPath() + "2.0.apk.tmp");
		Files.write(partial.toPath(), new byte[10]);
		// At 15 MB free the click refuses with a toast and deletes the stale partial file.
		setFreeMb(15);
		new DownloadUpdateClickListener(null, info).onClick(null, 0);
		assertEquals(app.getString(R.string.warning_store_space_not_enough), ShadowToast.getTextOfLatestToast());
		assertFalse(partial.exists());

		setFreeMb(16);
		new DownloadUpdateClickListener(null, info).onClick(null, 0);
		waitFor(() -> new File(PathUtils.getDownloadPath() + "2.0.apk").length() == 1000);
		// Only one request arrived, so the refused click fetched nothing.
		assertEquals(1, requests.size());
	}

	// ---- helpers ----

	void serveUpdate(String version) {
		// update.json names the apk by a path relative to the server, and the apk body is a short
		// text.
		files.put("update.json", json("\"version\":\"" + version + "\",\"path\":\"chocolateime_" + version
				+ ".apk\",\"size\":2048,\"delta\":false,\"update_log\":\"log of " + version + "\""));
		files.put("chocolateime_" + version + ".apk", ("apk " + version).getBytes());
	}

	static byte[] json(String body) {
		// Wraps the given fields in braces and encodes them as UTF-8.
		return ("{" + body + "}").getBytes(StandardCharsets.UTF_8);
	}

	/** Taps the bar's update hint once a newer version is known. */
	static void tapUpdateHint(Launcher host) {
		waitFor(LatinIME::canShowUpdateHint);
		host.tapCandidate(0);
	}

	/** Waits for the package installer's intent; returns its file. */
	Uri installOffered() {
		// Polls until an activity has been started, then takes the data URI of that intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity().getData();
	}

	/** Taps the update hint and returns the title of the dialog that answers. */
	CharSequence checkNow(Launcher host) {
		// Remembers the previous dialog so that it waits for a new one that is showing.
		AlertDialog before = latestDialog();
		tapUpdateHint(host);
		waitFor(() -> latestDialog() != before && latestDialog().isShowing());
		return shadowOf(latestDialog()).getTitle();
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void autoResult(Launcher host, UpdateResponse info) {
		// Clears the notified flag so that each call may notify again, then hands the result
		// straight to the callback without a network check.
		LatinIME.updateNotified = false;
		new UpdateCheckCallback(host.ime, false).onUpdateResult(0, info);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	List<CharSequence> typed(Launcher host, String letters) {
		// Taps each letter, lets the views settle, then returns the candidates.
		for (char c : letters.toCharArray()) {
			host.tap(String.valueOf(c));
		}
		host.settle();
		return host.ime.getCandidates();
	}

	void setFreeMb(int mb) {
		// Converts megabytes to blocks of the shadow's block size and registers them as total,
		// free and available space for the root path.
		int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(PathUtils.getRootPath(), blocks, blocks, blocks);
	}

	static String md5(byte[] data) throws Exception {
		// %032x pads with leading zeros, which BigInteger drops, and the signum of 1 keeps the
		// digest positive.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	static void waitFor(BooleanSupplier condition) {
		// Up to 300 rounds of 20 ms, about six seconds, idling the main looper each round so that
		// posted callbacks run.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checks the condition once more after the loop, so a timeout fails the test.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
