/*
 * Base for Robolectric screen tests that each start a fresh LeoBrowserActivity and then play the
 * page engine's part by hand. Before each test, resetSingletons clears four static instances so
 * they do not keep the previous test's Application. start must run before any helper that reaches
 * activity, tabs() or web(), since those read the current tab through BrowserManager. load and
 * pageLoaded fire the engine's callbacks in page-load order, while idle, type and waitFor move the
 * main looper, the serial AsyncTask queue and other threads forward. After each test, destroy ends
 * the activity if the test left it running.
 */
package com.velvilix.videoplusbrowser.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.download.DownloadManager;
import com.velvilix.videoplusbrowser.event.BrowserEventBus;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.framework.Tab;
import com.velvilix.videoplusbrowser.framework.TabManager;
import com.velvilix.videoplusbrowser.home.HomePageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Shared start and helpers of the browser screen tests: the app as LaunchApp starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {
	/**
	 * Set by start; both stay null when a test never starts the activity, and destroy checks
	 * controller before it reads activity.
	 */
	ActivityController<LeoBrowserActivity> controller;
	LeoBrowserActivity activity;

	/**
	 * Runs before every test, ahead of any start call in the test body.
	 */
	@Before
	public void resetSingletons() throws Exception {
		// These keep the previous test's Application (its DB, provider, listeners) otherwise
		setStatic(DatabaseHelper.class, "sInstance");
		setStatic(DownloadManager.class, "instance");
		setStatic(BrowserEventBus.class, "instance");
		setStatic(HomePageManager.class, "instance");
	}

	@After
	public void destroy() {
		// The isDestroyed check avoids a second destroy when a test already ended the activity;
		// pause, stop, destroy is the lifecycle order from a resumed activity.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Clears a static field by reflection: the null receiver in set makes it a static write, and
	 * getDeclaredField throws NoSuchFieldException if the name is absent.
	 */
	static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	LeoBrowserActivity start(Intent intent) {
		// setup drives create, start, postCreate, resume and visible, so the activity is on screen
		// and its first load has been issued when this returns.
		controller = Robolectric.buildActivity(LeoBrowserActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	LeoBrowserActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Advances the main looper's clock by millis and runs every task that falls due in that span.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	TabManager tabs() {
		return BrowserManager.getInstance().getWindowManager();
	}

	LeoWebview web() {
		return tabs().getCurrentTab().getWebView();
	}

	/**
	 * The URL last handed to the engine's loadUrl, not the page the engine reports as finished.
	 */
	String lastLoaded() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Opens a new page in the current window: the app's load, then the engine's (a new history entry). */
	void load(String url, String title) {
		tabs().loadUrl(url);
		// The shadow WebView keeps no history of its own, so the entry is pushed by hand; without
		// it back, forward and getUrl would not see the new page.
		shadowOf(web()).pushEntryToHistory(url);
		pageLoaded(url, title);
	}

	/** The engine's part of a page load: start, history, title, progress, finish. */
	void pageLoaded(String url, String title) {
		LeoWebview web = web();
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		client.onPageStarted(web, url, null);
		client.doUpdateVisitedHistory(web, url, false);
		// Waiting here keeps the row's insert ahead of the title and finish callbacks that follow.
		waitFor(() -> count("history_table", "url = '" + url + "'") > 0); // saved off the main thread
		// Progress 60, then 100 after the finish, is the order in which an engine reports a
		// partial load and then completion.
		chrome.onProgressChanged(web, 60);
		chrome.onReceivedTitle(web, title);
		client.onPageFinished(web, url);
		chrome.onProgressChanged(web, 100);
	}

	/** Types into the address bar's edit box at a person's pace: the suggestion query is done before the next key. */
	void type(String text) throws Exception {
		((TextView) view(R.id.edit_box)).setText(text);
		// An empty task queued behind the suggestion query: SERIAL_EXECUTOR runs tasks one at a
		// time in order, so once this one completes, every task queued before it has run.
		FutureTask<Void> queued = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		queued.get(10, TimeUnit.SECONDS);
		// Runs what the finished tasks posted back to the main thread, so the suggestion list is
		// updated before the next key.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long insertHistory(String url, String title, long date) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", title);
		// mark_date is stored as the text of the millisecond value.
		values.put("mark_date", date + "");
		return DatabaseHelper.getInstance().insert("history_table", "_id", values);
	}

	static int count(String table, String where) {
		// Only the row count is needed, so just _id is selected; try-with-resources closes the
		// cursor.
		try (Cursor c = DatabaseHelper.getInstance().query(table, new String[] { "_id" }, where, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** Waits (10 s at most) for work the app does off the main thread, such as its history writes. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails once 10 000 ms pass without the condition holding; the main looper is not
			// idled here, so only work on other threads can make it true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeps 10 ms (10 000 000 ns) between checks.
			LockSupport.parkNanos(10_000_000L);
		}
	}

	/** Holds a finger still on the view past the long-press timeout. */
	static void longPress(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time and the point (40, 60), so the view sees a single still
		// gesture; idling 50 ms past the timeout lets the long-press fire before the up.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
		idle(ViewConfiguration.getLongPressTimeout() + 50);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 60, 0));
	}

	/** The number a CountButton shows. */
	String countText(int id) throws Exception {
		// getDeclaredField looks only at the view's own class, so it throws if mCountText is
		// declared in a superclass.
		Field field = view(id).getClass().getDeclaredField("mCountText");
		field.setAccessible(true);
		return (String) field.get(view(id));
	}

	boolean isHome(Tab tab) {
		// Any active view other than the engine's counts as home, so this is also true when
		// getActiveView returns null.
		return !(tab.getActiveView() instanceof LeoWebview);
	}
}
