/*
 * Robolectric tests of how the browser's windows react to loads, back presses, the window limit
 * and engine callbacks. Each test starts the activity through BrowserTestBase and drives the
 * current tab with its load helper or by calling the shadow WebView's clients directly. It then
 * reads the main container, the address bar and the toolbar buttons. Window state carries from
 * step to step within a test, so the order of calls in each test is part of what is checked.
 */
package com.velvilix.videoplusbrowser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.framework.Tab;
import com.velvilix.videoplusbrowser.framework.ui.AddressBarView;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The rules the browser jobs rest on: Tab's home/page modes, TabManager's window edges, page events. */
public class TabRulesTest extends BrowserTestBase {

	@Test
	public void tabSwitchesBetweenHomeAndPage() {
		start();
		FrameLayout container = view(R.id.frameWindow_mainview);
		AddressBarView bar = view(R.id.addressbox);
		Tab tab = tabs().getCurrentTab();
		LeoHomeView home = (LeoHomeView) tab.getActiveView();
		String homeUrl = HomePageManager.getInstance(activity).getUrl();
		// Starting the activity already hands the home URL to the engine while the home view is
		// shown.
		assertEquals(homeUrl, shadowOf(web()).getLastLoadedUrl());

		// a load puts the page in place of the home view and shows the address bar
		load("http://example.com/p", "P");
		// The page replaces the home view rather than stacking on it: the container has one child,
		// and it is the web view.
		assertSame(web(), container.getChildAt(0));
		assertEquals(1, container.getChildCount());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("P", tab.getTitle());

		// back on the first page goes home: the engine starting the home page brings the home view back
		view(R.id.back_button).performClick();
		assertEquals(homeUrl, lastLoaded());
		// The back click only asks the engine to load the home URL; pushing the entry and firing
		// onPageStarted play the engine's reply, which is what switches the view.
		shadowOf(web()).pushEntryToHistory(homeUrl);
		shadowOf(web()).getWebViewClient().onPageStarted(web(), homeUrl, null);
		assertSame(home, container.getChildAt(0));
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_bar).getVisibility());
		assertEquals(activity.getString(R.string.address_box_text_default), text(R.id.address_bar_hint));
		// The address bar hides after a delay, so 400 ms of looper time passes before its
		// visibility is read.
		idle(400);
		assertEquals(View.GONE, bar.getVisibility());
		// with page history the home view's back returns to the page
		assertFalse(view(R.id.forward_button).isEnabled());
		assertTrue(view(R.id.back_button).isEnabled());
		view(R.id.back_button).performClick();
		assertSame(web(), container.getChildAt(0));
		assertEquals("http://example.com/p", web().getUrl());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// a window opened in page mode keeps its page while its first (home) load starts
		tabs().addTab(activity, Tab.MODE_WEBVIEW, true);
		LeoWebview second = web();
		assertSame(second, container.getChildAt(0));
		shadowOf(second).getWebViewClient().onPageStarted(second, homeUrl, null);
		assertSame(second, container.getChildAt(0));
		// The first start of the home URL in this window left the page in place; only a start
		// after that first finish brings the home view back, as the next check shows.
		shadowOf(second).getWebViewClient().onPageFinished(second, homeUrl);
		shadowOf(second).getWebViewClient().onPageStarted(second, homeUrl, null);
		assertTrue(container.getChildAt(0) instanceof LeoHomeView);
	}

	@Test
	public void windowsAddCloseAndSwitchEdges() throws Exception {
		start();
		Tab first = tabs().getCurrentTab();
		load("http://example.com/first", "First");
		for (int i = 2; i <= 6; i++) {
			// addTab returns the new window count: 2 through 6 as five windows join the first.
			assertEquals(i, tabs().addTab(activity, Tab.MODE_HOME, true));
			// the new window is on its home view: nothing to go back to
			assertFalse(view(R.id.back_button).isEnabled());
		}
		assertNull(ShadowToast.getLatestToast());
		// Six is the cap here: a seventh request still returns 6 and raises the too-many-windows
		// toast, which the null check above shows had not appeared before.
		assertEquals(6, tabs().addTab(activity, Tab.MODE_HOME, true));
		assertEquals(activity.getString(R.string.windows_count_too_much), ShadowToast.getTextOfLatestToast());
		assertEquals("6", countText(R.id.multi_window_button));
		// Opening windows over it paused the first window's engine.
		assertTrue(shadowOf(first.getWebView()).wasOnPauseCalled());

		// a window in the background no longer drives the address bar
		LeoWebview firstWeb = first.getWebView();
		shadowOf(firstWeb).getWebChromeClient().onReceivedTitle(firstWeb, "Late title");
		shadowOf(firstWeb).getWebChromeClient().onProgressChanged(firstWeb, 30);
		// The sixth window, on its home view, is current, so the hint keeps the default text and
		// the progress bar stays hidden.
		assertEquals(activity.getString(R.string.address_box_text_default), text(R.id.address_bar_hint));
		assertEquals(View.GONE, view(R.id.webview_progress).getVisibility());

		// switching to the current index or past the end does nothing
		Tab sixth = tabs().getCurrentTab();
		// Index 5 is the current sixth window and 9 is past the end of six, so neither call
		// changes the current tab.
		tabs().switchTab(5);
		tabs().switchTab(9);
		assertSame(sixth, tabs().getCurrentTab());

		// switching brings the page back with its title and the back button
		tabs().switchTab(0);
		assertSame(first, tabs().getCurrentTab());
		assertSame(firstWeb, ((FrameLayout) view(R.id.frameWindow_mainview)).getChildAt(0));
		// The title sent while the window was in the background was kept and shows once the window
		// is current again.
		assertEquals("Late title", text(R.id.address_bar_hint));
		assertTrue(view(R.id.back_button).isEnabled());

		// closing a background window keeps the current one; closing the current one moves to its neighbour
		tabs().closeTab(5);
		// Closing index 5 while index 0 is current leaves five windows with first still current.
		assertSame(first, tabs().getCurrentTab());
		tabs().switchTab(2);
		Tab closed = tabs().getCurrentTab();
		// Captured before the close: the window after the closed one becomes current.
		Tab next = (Tab) tabs().getTabs().get(3);
		tabs().closeTab(2);
		assertSame(next, tabs().getCurrentTab());
		// The closed window's engine is destroyed, not just paused.
		assertTrue(shadowOf(closed.getWebView()).wasDestroyCalled());
		tabs().switchTab(3);
		// With four windows left, index 3 is the last; closing it while it is current moves to the
		// window before it, which is next again, and leaves three.
		tabs().closeTab(3);
		assertSame(next, tabs().getCurrentTab());
		assertEquals("3", countText(R.id.multi_window_button));
		// Index 7 is past the end, so the count stays 3.
		tabs().closeTab(7);
		assertEquals(3, tabs().getTabCount());

		// the last window is not closed: it goes home
		tabs().switchTab(0);
		// Each close of index 1 removes the window just after first, as the later one shifts down
		// into its place.
		tabs().closeTab(1);
		tabs().closeTab(1);
		// Closing the only window keeps it and loads the home URL in it.
		tabs().closeTab(0);
		assertEquals(1, tabs().getTabCount());
		assertSame(first, tabs().getCurrentTab());
		assertEquals(HomePageManager.getInstance(activity).getUrl(), lastLoaded());
	}

	@Test
	public void pageEventsHistoryAndLongPressRules() throws Exception {
		start();
		// Two visits make two history rows; the underscore URL is used by the suggestion check
		// below.
		load("http://example.com/x_y", "Underscore");
		load("http://example.com/xzy", "Plain");
		// reloads, about:blank and the home page are not history
		LeoWebview web = web();
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://example.com/xzy", true);
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "about:blank", false);
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, HomePageManager.getInstance(activity).getUrl(), false);
		assertEquals(2, count("history_table", null));

		// a title arriving empty drops the page's untitled row (saved before the engine had a title)
		insertHistory("http://example.com/untitled", null, System.currentTimeMillis());
		// The row was inserted directly with a null title; pushing it makes it the engine's
		// current entry, so the empty title applies to it.
		shadowOf(web).pushEntryToHistory("http://example.com/untitled");
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "");
		assertEquals(0, count("history_table", "url = 'http://example.com/untitled'"));

		// suggestions match the typed text literally: '_' is no wildcard
		view(R.id.address_bar_hint).performClick();
		// The click above opens address editing, where edit_box takes the typed text.
		type("x_y");
		ListView hints = view(R.id.address_hint_list);
		// Only the x_y row matches; an unescaped '_' in an SQL LIKE pattern would also match xzy.
		assertEquals(1, hints.getAdapter().getCount());

		// a long press off a link offers nothing
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://example.com/i.png"));
		longPress(web);
		// No popup window was shown for the long press.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
