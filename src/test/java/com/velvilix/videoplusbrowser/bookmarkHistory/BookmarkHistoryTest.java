/*
 * Robolectric tests of the bookmark and history screen opened from the browser's menu. The browser
 * activity is started, and pages are visited by calling the shadow WebView's client callbacks as
 * the engine would. The menu popup then launches BookmarkHistoryActivity for a result; the test
 * builds that activity from the started intent and, after a tap, hands its result back to the
 * browser. Database work finishes off the main thread, so checks go through waitFor, which idles
 * the main looper and polls until the condition holds. The last test checks HistoryAdapter's day
 * sections on their own, without the screen.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.app.LeoBrowserActivity;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    /**
     * Set by each test that starts the browser; menu and open read it.
     */
    private LeoBrowserActivity browser;
    /**
     * The request from the last open call, kept so its intent can be paired with the screen's
     * result.
     */
    private ShadowActivity.IntentForResult started;

    // DatabaseHelper keeps the first test's Application (and its open browser.db) otherwise.
    @Before
    public void freshDatabase() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Job 14: pages visited and bookmarked in the browser, opened from the menu, tapped to load. */
    @Test
    public void bookmarksAndHistoryOpenFromTheMenuAndLoadTheTappedEntry() throws Exception {
        // setup brings the browser to resumed, so its menu button and current tab exist.
        browser = Robolectric.buildActivity(LeoBrowserActivity.class).setup().get();
        visit("http://a.example/one", "One");
        menu(R.id.menu_add_bookmark);
        visit("http://a.example/two", "Two");
        menu(R.id.menu_add_bookmark);
        visit("http://a.example/three", "Three");
        // The dates are moved after the visits so the three rows fall into today, yesterday and
        // earlier; noon keeps each one clear of a day's edge.
        markDate("http://a.example/one", daysAgo(3, 12));
        markDate("http://a.example/two", daysAgo(1, 12));

        BookmarkHistoryActivity screen = open(R.id.menu_history);
        HistoryFragment history = (HistoryFragment) tab(screen, 1);
        // Three adapter items, one per visited page.
        waitFor(() -> history.adapter.getCount() == 3);
        // texts walks the visible views in order, so each group gives its header and then each
        // row's title and URL, newest first.
        assertEquals(Arrays.asList("Today", "Three", "http://a.example/three", "Yesterday", "Two", "http://a.example/two",
                "Earlier", "One", "http://a.example/one"), texts(history.listView));

        // A header tap collapses its group, a second one expands it.
        View yesterdayRow = ((ViewGroup) history.listView.getChildAt(1)).getChildAt(1);
        ((ViewGroup) history.listView.getChildAt(1)).getChildAt(0).performClick();
        // 500 ms of looper time lets delayed work from the click run before the row's visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, yesterdayRow.getVisibility());
        ((ViewGroup) history.listView.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, yesterdayRow.getVisibility());
        // A positive height shows the row was laid out again, not only made visible.
        assertTrue(yesterdayRow.getHeight() > 0);

        // The bookmarks tab holds the two pages added from the menu; a tap returns the URL to the browser.
        screen.findViewById(R.id.book_mark_tab).performClick();
        // The bookmarks fragment, looked up by its pager tag after the tab click.
        BookmarkFragment bookmarks = (BookmarkFragment) tab(screen, 0);
        waitFor(() -> bookmarks.listView.getChildCount() == 2);
        // Two bookmarked pages, newer first; the third page was never bookmarked.
        assertEquals(Arrays.asList("Two", "http://a.example/two", "One", "http://a.example/one"), texts(bookmarks.listView));
        // Position 1 is the One row, the older bookmark.
        tap(bookmarks.listView, 1);
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the screen's
        // result code and intent are passed back to the browser by hand.
        shadowOf(browser).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The browser loaded the URL that came back in the result.
        assertEquals("http://a.example/one", shadowOf(webView()).getLastLoadedUrl());
    }

    /** Edit mode: Cancel keeps the selection, confirm deletes it; back and a tab switch leave it; Clear all. */
    @Test
    public void editModeDeletesOnlyAfterConfirmAndClearAllEmptiesHistory() throws Exception {
        browser = Robolectric.buildActivity(LeoBrowserActivity.class).setup().get();
        // Three history rows and one bookmark are written straight to the stores, without the
        // browser's page callbacks.
        for (String name : new String[] {"a", "b", "c"}) {
            HistoryStore.getInstance().addRecord(new BookmarkEntry(name, "http://h.example/" + name));
        }
        BookmarkStore.getInstance().insert(new BookmarkEntry("m", "http://m.example/"));
        BookmarkHistoryActivity screen = open(R.id.menu_history);
        HistoryFragment history = (HistoryFragment) tab(screen, 1);
        waitFor(() -> history.listView.getChildCount() == 3);
        View edit = screen.findViewById(R.id.tv_option_image);

        // The first click enters edit mode; the second, once rows are selected, asks before
        // deleting.
        edit.performClick();
        tap(history.listView, 0);
        tap(history.listView, 1);
        edit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.delete_history_hint), ((TextView) dialog.findViewById(R.id.dlg_content)).getText().toString());
        // The left button cancels: edit mode and the two selected rows stay, and nothing is
        // deleted.
        dialog.findViewById(R.id.dlg_left_btn).performClick();
        assertTrue(screen.editMode);
        assertEquals(2, history.getSelectedCount());
        assertEquals(3, count("history_table"));

        edit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_right_btn).performClick();
        waitFor(() -> history.adapter.getCount() == 1);
        assertEquals(Arrays.asList("http://h.example/a"), urls("history_table"));
        assertFalse(screen.editMode);

        // Back leaves edit mode (and drops the selection) before it leaves the screen.
        edit.performClick();
        tap(history.listView, 0);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertFalse(screen.editMode);
        assertEquals(0, history.getSelectedCount());
        // The row's select button is hidden again once the selection is dropped.
        assertEquals(View.GONE, history.listView.getChildAt(0).findViewById(R.id.selsect_button).getVisibility());

        // Switching tabs leaves edit mode too.
        edit.performClick();
        tap(history.listView, 0);
        screen.findViewById(R.id.book_mark_tab).performClick();
        assertFalse(screen.editMode);
        assertEquals(0, history.getSelectedCount());

        // Clear all asks, then empties history and shows the empty view.
        screen.findViewById(R.id.history_tab).performClick();
        // Clear all is reached after switching back to the history tab.
        history.clearAllButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.clear_history_hint), ((TextView) dialog.findViewById(R.id.dlg_content)).getText().toString());
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        waitFor(() -> history.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.listView.getVisibility());
        assertEquals(0, count("history_table"));
        // Clearing history leaves the bookmark table untouched.
        assertEquals(1, count("bookmark_table"));
    }

    /** A group longer than the screen: rows bound while it was collapsed come back with their height. */
    @Test
    public void expandingALongGroupShowsEveryRowAgain() throws Exception {
        // Twelve rows are added before the browser starts, all in today's group, so that one group
        // is longer than the screen.
        for (int i = 0; i < 12; i++) {
            HistoryStore.getInstance().addRecord(new BookmarkEntry("t" + i, "http://l.example/" + i));
        }
        browser = Robolectric.buildActivity(LeoBrowserActivity.class).setup().get();
        HistoryFragment history = (HistoryFragment) tab(open(R.id.menu_history), 1);
        waitFor(() -> history.listView.getChildCount() > 0);
        // The first group's header is the first child of the list's first row.
        View header = ((ViewGroup) history.listView.getChildAt(0)).getChildAt(0);
        header.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        header.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Scrolls to the last row, so rows bound while the group was collapsed are shown again.
        history.listView.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // The list did scroll, so the rows checked below include ones bound after the collapse.
        assertTrue(history.listView.getFirstVisiblePosition() > 0);
        for (int i = 0; i < history.listView.getChildCount(); i++) {
            assertTrue(history.listView.getChildAt(i).getHeight() > 0);
        }
    }

    /** HistoryAdapter: a section starts at each change of day; headers are today, yesterday, earlier by date. */
    @Test
    public void historySectionsAndHeadersFollowTheDate() {
        // Built with a null first argument and no screen, so only the adapter's section logic is
        // used.
        HistoryAdapter adapter = new HistoryAdapter(null, RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Six dates: now and today's midnight are today; yesterday at 23:59 and at 00:00 are
        // yesterday; the day before at 23:00 and a time one minute inside a week ago are earlier.
        long[] dates = {now, daysAgo(0, 0), daysAgo(1, 23) + 59 * 60000L, daysAgo(1, 0), daysAgo(2, 23),
                // same weekday a week ago, yet less than the one-week retention before now
                now - 7 * 86400000L + 60000L};
        ArrayList<BookmarkEntry> items = new ArrayList<BookmarkEntry>();
        for (long date : dates) {
            BookmarkEntry entry = new BookmarkEntry("t", "http://s.example/", items.size());
            entry.setMarkDate(date);
            items.add(entry);
        }
        adapter.setItems(items);

        List<Long> headers = new ArrayList<Long>();
        for (int i = 0; i < items.size(); i++) {
            headers.add(adapter.getHeaderId(i));
        }
        // Header ids 0, 1 and 2 stand for today, yesterday and earlier; both earlier dates share
        // id 2 though they fall on different days.
        assertEquals(Arrays.asList(0L, 0L, 1L, 1L, 2L, 2L), headers);
        // A section starts at each change of day: today at 0, yesterday at 2, two days ago at 4
        // and the week-old entry at 5, so sections go by day while headers go by group.
        assertEquals(Arrays.asList(0, 2, 4, 5), Arrays.asList(adapter.getPositionForSection(0),
                adapter.getPositionForSection(1), adapter.getPositionForSection(2), adapter.getPositionForSection(3)));
        assertEquals(1, adapter.getSectionForPosition(3));
        // Position 5 is the only entry of section 3.
        assertEquals(3, adapter.getSectionForPosition(5));
    }

    /**
     * The given hour on the day that many days before today, in the default time zone; daysAgo(1,
     * 12) is yesterday at noon.
     */
    private static long daysAgo(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static LeoWebview webView() {
        return BrowserManager.getInstance().getWindowManager().getCurrentTab().getWebView();
    }

    // The app loads the page; the engine calls back as it would.
    private static void visit(String url, String title) throws InterruptedException {
        // Loads through BrowserManager, as the app's own navigation would.
        BrowserManager.getInstance().loadUrl(url);
        LeoWebview webView = webView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.doUpdateVisitedHistory(webView, url, false);
        // The title is sent only once the row exists; the second wait then checks that exactly one
        // row has that URL and title.
        waitFor(() -> urls("history_table").contains(url)); // saved, then titled, off the main thread
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        waitFor(() -> {
            try (Cursor c = DatabaseHelper.getInstance().query("history_table", null, "url=? and title=?", new String[] {url, title}, null, null, null)) {
                return c.getCount() == 1;
            }
        });
        client.onPageFinished(webView, url);
    }

    private void menu(int item) {
        browser.findViewById(R.id.menu_button).performClick();
        // The menu is a popup window; the item is found in its content view and clicked.
        shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private BookmarkHistoryActivity open(int item) {
        menu(item);
        // Robolectric does not run the started activity, so it is built here from the intent the
        // browser sent.
        started = shadowOf(browser).getNextStartedActivityForResult();
        return Robolectric.buildActivity(BookmarkHistoryActivity.class, started.intent).setup().get();
    }

    private static Object tab(BookmarkHistoryActivity screen, int position) {
        // FragmentPagerAdapter tags each page android:switcher, then the pager id, then the
        // position, so a page is found without going through the adapter.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static void tap(ListView list, int position) {
        // Calls the list's item click listener with the child view, position and id, as a tap
        // would; the child index matches the position only while the list is unscrolled.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static void markDate(String url, long date) {
        ContentValues values = new ContentValues();
        values.put("mark_date", date + "");
        // The new date is written as text to every history row with that URL.
        DatabaseHelper.getInstance().update("history_table", values, "url=?", new String[] {url});
    }

    private static int count(String table) {
        return urls(table).size();
    }

    private static List<String> urls(String table) {
        List<String> urls = new ArrayList<String>();
        // Reads every row with no filter; count is the size of this list.
        Cursor cursor = DatabaseHelper.getInstance().query(table, new String[] {"url"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        cursor.close();
        return urls;
    }

    // Visible texts in screen order.
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Views that are not visible are skipped with all their children, so collapsed rows add no
        // text.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    // Runs the main looper until the background tasks have delivered, at most 10 s.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs the main looper first, so results that background tasks posted back
            // are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeps 10 ms between rounds so background threads can make progress.
            Thread.sleep(10);
        }
    }
}
