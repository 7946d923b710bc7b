/*
 * Runs browser-screen jobs 1 to 10 the way a user does. Each test starts LeoBrowserActivity
 * through the inherited start helper, then clicks views, types into the address bar and presses
 * keys. Page loads are acted out by calling the WebView's client callbacks through Robolectric's
 * shadows, because no real page loads. The checks cover what loaded, what is shown, which tab is
 * current and what the history and bookmark tables hold. History is written off the main thread,
 * so table checks poll with waitFor. The icon and back helpers at the end serve the page-life and
 * back-key tests.
 */
package com.velvilix.videoplusbrowser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkHistoryActivity;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.download.DownloadProvider;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.framework.Tab;
import com.velvilix.videoplusbrowser.framework.ui.AddressBarView;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;
import com.velvilix.videoplusbrowser.logging.AppConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 1-10 of the browser screen, run as the user does from LeoBrowserActivity. */
public class BrowserJobsTest extends BrowserTestBase {

	@Test
	public void job1StartShowsHomeAndToolbarWelcomeEndsAndOldHistoryIsTrimmed() {
		// Every old row lies one minute past the expiry time, and each index adds a millisecond,
		// so old0 is the oldest and old100 the newest.
		long old = AppConfig.getHistoryExpiryTime() - 60000;
		for (int i = 0; i < 101; i++) {
			insertHistory("http://old" + i + ".example/", "old", old + i);
		}
		insertHistory("http://new.example/", "new", System.currentTimeMillis());
		start();

		FrameLayout container = view(R.id.frameWindow_mainview);
		LeoHomeView home = (LeoHomeView) container.getChildAt(0);
		// The home view is the first child of the window container, and its second child is the
		// web view showing the home page URL.
		assertTrue(home.findViewById(R.id.search_bar).isShown());
		LeoWebview homePage = (LeoWebview) home.getChildAt(1);
		assertEquals(HomePageManager.getInstance(activity).getUrl(), shadowOf(homePage).getLastLoadedUrl());
		for (int id : new int[] { R.id.back_button, R.id.forward_button, R.id.download_button, R.id.menu_button,
				R.id.multi_window_button }) {
			assertTrue(view(id).isShown());
		}
		// A fresh start has no earlier page, so back is disabled.
		assertFalse(view(R.id.back_button).isEnabled());

		Intent welcome = shadowOf(activity).getNextStartedActivity();
		WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		// Not finished after 900 ms but finished at 1100 ms, so the welcome screen closes on a
		// timer set between those two times.
		idle(900);
		assertFalse(screen.isFinishing());
		idle(200);
		assertTrue(screen.isFinishing());
		// A second instance shows that the back key closes the welcome screen before its timer.
		screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		// the 99 newest expired rows are kept beside the recent one
		waitFor(() -> count("history_table", null) == 100);
		// 101 expired rows plus 1 recent row make 102; trimming to 100 drops exactly the two
		// oldest, old0 and old1.
		assertEquals(0, count("history_table", "url in ('http://old0.example/', 'http://old1.example/')"));
		assertEquals(1, count("history_table", "url = 'http://new.example/'"));
	}

	@Test
	public void job2GoToAddressesSearchAndEmptyInput() throws Exception {
		start();
		// Kept so the empty-input steps can show that nothing new loaded.
		String homeUrl = lastLoaded();
		View searchBar = tabs().getCurrentTab().getActiveView().findViewById(R.id.search_bar);
		AddressBarView bar = view(R.id.addressbox);
		// empty input on the home page: Cancel hands back to the home search bar
		searchBar.performClick();
		// The wait lets the address bar come up before its state is read.
		idle(300);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(AddressBarView.EDIT_MODE, bar.getAddressBarMode());
		// The button reads Cancel while the input is empty and "go to" once there is text, as
		// checked further down.
		assertEquals(activity.getString(android.R.string.cancel), text(R.id.goto_btn));
		view(R.id.goto_btn).performClick();
		assertEquals(AddressBarView.HINT_MODE, bar.getAddressBarMode());
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(searchBar.isShown());
		assertEquals(homeUrl, lastLoaded());
		// the keyboard's go on the same empty input ends as Cancel does
		searchBar.performClick();
		idle(300);
		((TextView) view(R.id.edit_box)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(searchBar.isShown());
		assertEquals(homeUrl, lastLoaded());

		searchBar.performClick();
		idle(300);
		type("example.com");
		assertEquals(activity.getString(R.string.go_to), text(R.id.goto_btn));
		view(R.id.goto_btn).performClick();
		assertEquals("http://example.com", lastLoaded());
		assertEquals(AddressBarView.HINT_MODE, bar.getAddressBarMode());

		view(R.id.address_bar_hint).performClick();
		// Opening the bar on a page fills the edit box with that page's URL.
		assertEquals("http://example.com", text(R.id.edit_box));
		type("https://example.org/a?b=c");
		((TextView) view(R.id.edit_box)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("https://example.org/a?b=c", lastLoaded());

		view(R.id.address_bar_hint).performClick();
		type("cats & dogs");
		view(R.id.goto_btn).performClick();
		// Input with spaces is a search: it is URL-encoded, with the space as + and & as %26, and
		// put into the first search URL pattern.
		String search = String.format(AppConfig.searchUrls[0], "cats+%26+dogs");
		assertEquals(search, lastLoaded());

		// empty input on a page, by the keyboard's go: nothing loads and editing ends
		view(R.id.address_bar_hint).performClick();
		type("");
		((TextView) view(R.id.edit_box)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(search, lastLoaded());
		assertEquals(AddressBarView.HINT_MODE, bar.getAddressBarMode());
		assertEquals(View.GONE, view(R.id.address_hint_list).getVisibility());
	}

	@Test
	public void job3SuggestionsFromHistory() throws Exception {
		start();
		load("http://videos.example/one", "One");
		load("http://other.example/two", "Two");
		// Each finished page load adds one history row.
		assertEquals(2, count("history_table", null));

		view(R.id.address_bar_hint).performClick();
		type("videos");
		ListView hints = view(R.id.address_hint_list);
		// Only one of the two stored URLs contains "videos", so the list holds a single
		// suggestion.
		assertEquals(1, hints.getAdapter().getCount());
		assertEquals(View.VISIBLE, hints.getVisibility());
		View row = hints.getAdapter().getView(0, null, hints);
		assertEquals("http://videos.example/one", ((TextView) row.findViewById(R.id.bookmark_url)).getText().toString());
		hints.performItemClick(row, 0, 0);
		assertEquals("http://videos.example/one", lastLoaded());
		assertEquals(View.GONE, hints.getVisibility());
	}

	@Test
	public void job4PageLife() {
		start();
		// The scheme-less address goes in as typed, and the page's callbacks below are sent by
		// hand with the http form.
		tabs().loadUrl("example.com/a");
		LeoWebview web = web();
		AddressBarView bar = view(R.id.addressbox);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.com/a", null);
		// The shadow history entry gives the web view a page to go back to, which is what enables
		// the back button later.
		shadowOf(web).pushEntryToHistory("http://example.com/a");
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://example.com/a", false);
		waitFor(() -> count("history_table", "url = 'http://example.com/a'") == 1);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(49, ((ProgressBar) view(R.id.webview_progress)).getProgress());
		assertTrue(view(R.id.webview_progress).isShown());
		// While a page loads, the action button shows the stop icon; at 100 it turns into refresh,
		// and clicking it reloads once.
		assertEquals(R.drawable.cancel_web, icon(R.id.web_action));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page A");
		assertEquals("Page A", text(R.id.address_bar_hint));
		// The title goes into the history row off the main thread, hence the wait.
		waitFor(() -> count("history_table", "url = 'http://example.com/a' and title = 'Page A'") == 1);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/a");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, view(R.id.webview_progress).getVisibility());
		assertTrue(view(R.id.back_button).isEnabled());
		assertFalse(view(R.id.forward_button).isEnabled());
		assertEquals(R.drawable.refresh_icon, icon(R.id.web_action));
		view(R.id.web_action).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		load("http://example.com/b", "Page B");
		view(R.id.back_button).performClick();
		pageLoaded("http://example.com/a", "Page A");
		assertTrue(view(R.id.forward_button).isEnabled());
		view(R.id.forward_button).performClick();
		assertEquals("http://example.com/b", web.getUrl());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error view adds a refresh button, which on
		// click removes itself and reloads a second time.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://example.com/b");
		View error = activity.findViewById(R.id.refresh_btn);
		assertNotNull(error);
		error.performClick();
		assertNull(activity.findViewById(R.id.refresh_btn));
		assertEquals(2, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void job5Windows() throws Exception {
		start();
		view(R.id.multi_window_button).performClick();
		View layer = view(R.id.multi_window_layer);
		assertEquals(View.VISIBLE, layer.getVisibility());
		assertEquals(View.GONE, view(R.id.toolbar).getVisibility());
		// One starting tab plus five new ones gives six; the seventh request is refused with a
		// toast, so six is the cap.
		for (int i = 0; i < 5; i++) {
			layer.findViewById(R.id.new_window).performClick();
		}
		assertEquals(6, tabs().getTabCount());
		assertEquals("6", countText(R.id.multi_window_button));
		layer.findViewById(R.id.new_window).performClick();
		assertEquals(6, tabs().getTabCount());
		assertEquals(activity.getString(R.string.windows_count_too_much), ShadowToast.getTextOfLatestToast());

		ListView list = layer.findViewById(R.id.window_list);
		assertEquals(6, list.getAdapter().getCount());
		// Picking the second row makes tab 1 current, closes the window list and brings the
		// toolbar back.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(1, tabs().getCurrentIndex());
		assertEquals(View.GONE, layer.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.toolbar).getVisibility());

		view(R.id.multi_window_button).performClick();
		// Tab 1 is current while tab 0 is closed: the count falls from 6 to 5 and the current tab
		// moves down to index 0.
		LeoWebview closed = ((Tab) tabs().getTabs().get(0)).getWebView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.window_close).performClick();
		assertTrue(shadowOf(closed).wasDestroyCalled());
		assertEquals(5, tabs().getTabCount());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("5", countText(R.id.multi_window_button));
		assertEquals(0, tabs().getCurrentIndex());
	}

	@Test
	public void job6Menu() {
		start();
		load("http://example.com/m", "Menu page");
		view(R.id.menu_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.menu_add_bookmark).performClick();
		assertFalse(popup.isShowing());
		// The bookmark row takes the title and URL of the current page.
		assertEquals(1, count("bookmark_table", "url = 'http://example.com/m' and title = 'Menu page'"));

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.menu_bookmarks).performClick();
		Intent bookmarks = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BookmarkHistoryActivity.class.getName(), bookmarks.getComponent().getClassName());
		// The same screen opens with tag 0 for bookmarks and tag 1 for history.
		assertEquals(0, bookmarks.getIntExtra("tag", -1));

		view(R.id.menu_button).performClick();
		popup.getContentView().findViewById(R.id.menu_history).performClick();
		Intent history = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(1, history.getIntExtra("tag", -1));
		// A picked history entry returns its URL in the "url" extra, which the browser then loads.
		shadowOf(activity).receiveResult(history, Activity.RESULT_OK,
				new Intent().putExtra("url", "http://example.com/picked"));
		assertEquals("http://example.com/picked", lastLoaded());

		view(R.id.menu_button).performClick();
		popup.getContentView().findViewById(R.id.menu_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void job7BackKey() {
		start();
		load("http://example.com/1", "One");
		load("http://example.com/2", "Two");
		back();
		assertEquals("http://example.com/1", web().getUrl());
		back();
		String homeUrl = HomePageManager.getInstance(activity).getUrl();
		assertEquals(homeUrl, web().getUrl());
		// Going back to the home URL only switches the tab to the home view once the page start
		// and finish callbacks have fired.
		shadowOf(web()).getWebViewClient().onPageStarted(web(), homeUrl, null);
		shadowOf(web()).getWebViewClient().onPageFinished(web(), homeUrl);
		assertTrue(isHome(tabs().getCurrentTab()));
		assertFalse(activity.isFinishing());

		// A back press on the home page only shows a toast. One 1600 ms later counts as a new
		// first press, while one 1000 ms after that quits, so the quit window lies between 1000
		// and 1600 ms.
		back();
		assertEquals(activity.getString(R.string.toast_key_back_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		idle(1600);
		back();
		assertFalse(activity.isFinishing());
		idle(1000);
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void job7BackKeyAsksFirstWithDownloadsRunning() {
		// A task row with state 0 in the download provider makes back ask before quitting.
		ContentValues task = new ContentValues();
		task.put("url", "http://example.com/v.mp4");
		task.put("_path", "/sdcard/v.mp4");
		task.put("state", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadProvider.CONTENT_URI, task);
		start();
		back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.exit_task_hint),
				((TextView) dialog.findViewById(R.id.dlg_content)).getText().toString());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.dlg_right_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void job8ViewIntentLoadsTheLink() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/shared")));
		// Still on the home view at 250 ms but showing the link by 350 ms, so the shared link
		// loads after a delay between those two times.
		idle(250);
		assertTrue(isHome(tabs().getCurrentTab()));
		idle(100);
		assertEquals("http://example.com/shared", lastLoaded());
		assertFalse(isHome(tabs().getCurrentTab()));

		// singleTask: a link sent to the running browser is handed to it as a new intent
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/second")));
		idle(300);
		assertEquals("https://example.org/second", lastLoaded());
	}

	@Test
	public void job9PageDialogs() {
		start();
		tabs().loadUrl("http://example.com/js");
		WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
		boolean[] done = new boolean[1];
		// The receiver marks that the dialog handed back a result.
		JsResult.ResultReceiver receiver = r -> done[0] = true;

		JsResult alert = new JsResult(receiver);
		assertTrue(chrome.onJsAlert(web(), "http://example.com/js", "Hello", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the tasks the button click posted to the main looper before the result is
		// read.
		idle(0);
		assertTrue(done[0]);
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(receiver);
		chrome.onJsConfirm(web(), "http://example.com/js", "Sure?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(shadowOf(confirm).wasCancelled());
		JsResult dismissed = new JsResult(receiver);
		chrome.onJsConfirm(web(), "http://example.com/js", "Sure?", dismissed);
		// Cancelling the dialog without a button cancels the result, just as the negative button
		// does.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // back or an outside touch
		idle(0);
		assertTrue(shadowOf(dismissed).wasCancelled());

		JsPromptResult prompt = new JsPromptResult(receiver);
		chrome.onJsPrompt(web(), "http://example.com/js", "Name?", "guest", prompt);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = dialog.findViewById(R.id.JavaScriptPromptInput);
		// The prompt's input starts with the page's default value, and the confirmed result
		// carries the edited text.
		assertEquals("guest", input.getText().toString());
		input.setText("Ann");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(prompt.getResult());
		assertEquals("Ann", prompt.getStringResult());
	}

	@Test
	public void job10LongPressOnLink() {
		start();
		load("http://example.com/links", "Links");
		LeoWebview web = web();
		// The hit-test result makes the long press treat the spot as a link to the target.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
				"http://example.com/target"));
		longPress(web);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://example.com/target", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longPress(web);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Opening the link in a new window adds a tab, makes it current and loads the link there.
		popup.getContentView().findViewById(R.id.open_in_new_window).performClick();
		assertEquals(2, tabs().getTabCount());
		assertEquals(1, tabs().getCurrentIndex());
		assertEquals("http://example.com/target", lastLoaded());
	}

	/** Jobs 1 and 4: history is trimmed, saved and titled off the main thread, so a busy database holds up no screen. */
	@Test
	public void historyWorkWaitsForABusyDatabaseOffTheMainThread() throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// This thread holds an open write transaction until release is counted down, or for at
		// most 10 seconds.
		Thread busy = new Thread(() -> {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			db.beginTransaction();
			held.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			db.endTransaction();
		});
		busy.start();
		// Waits until the transaction is open, so all later database work meets a locked database.
		held.await();
		long begin = System.nanoTime();
		start();
		tabs().loadUrl("http://example.com/busy");
		LeoWebview web = web();
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://example.com/busy", false);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Busy");
		// Start, save and title together must finish in under 8 seconds while the lock is held, so
		// none of them waits for the database on the main thread.
		assertTrue(System.nanoTime() - begin < TimeUnit.SECONDS.toNanos(8));
		release.countDown();
		busy.join();
		// Once the lock is released, the queued history insert and title update both complete.
		waitFor(() -> count("history_table", "url = 'http://example.com/busy'") == 1);
		waitFor(() -> count("history_table", "url = 'http://example.com/busy' and title = 'Busy'") == 1);
	}

	/**
	 * Reads, through the shadow, which drawable resource the button's current image came from.
	 */
	int icon(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only the key-down event is sent, straight to the activity's onKeyDown.
	 */
	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
