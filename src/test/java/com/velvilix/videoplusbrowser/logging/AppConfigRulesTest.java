/*
 * Pins down helper rules in AppConfig and Utils: size formatting, telling URLs apart from search
 * text, URL completion and normalising, download file names, and how many history rows survive an
 * insert. The history test writes rows straight through DatabaseHelper with controlled dates. It
 * then adds one record through HistoryStore and counts, with queryHistory, the rows that stay.
 */
package com.velvilix.videoplusbrowser.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;
import com.velvilix.videoplusbrowser.bookmarkHistory.HistoryStore;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.util.Utils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of AppConfig and Utils that the jobs' URLs, names, sizes and history rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigRulesTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() throws Exception {
        // the helper would keep the previous test's application
        Field f = DatabaseHelper.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // sInstance is static, so null is passed as the object.
        f.set(null, null);
    }

    @Test
    public void formatSizeAtUnitSteps() {
        // Values below 1024 stay whole bytes with no decimals. From 1024 up, the value is divided
        // by 1024 per unit and shown with the requested number of decimals.
        assertEquals("0B", AppConfig.formatSize(0, 1));
        assertEquals("1023B", AppConfig.formatSize(1023, 1));
        assertEquals("1.0KB", AppConfig.formatSize(1024, 1));
        assertEquals("512.0KB", AppConfig.formatSize(512 * 1024, 1));
        // 3 << 19 is 1572864 bytes, which is 1.5 MB; with two decimals it reads 1.50MB.
        assertEquals("1.50MB", AppConfig.formatSize(3 << 19, 2));
        assertEquals("2.0GB", AppConfig.formatSize(2L << 30, 1));
        // 2L << 40 bytes stays in GB as 2048.0GB, so GB is the largest unit.
        assertEquals("2048.0GB", AppConfig.formatSize(2L << 40, 1));
    }

    @Test
    public void urlsHostsWordsAndSpaces() {
        for (String url : new String[] {"http://a.b/c", "https://x", "file:///sdcard/a.html", "about:blank",
                "javascript:void(0)", "ftp://h/f", "example.com", "www.example.com/a?b=c", "localhost:8080",
                "192.168.1.1/x", " example.com "}) {
            assertTrue(url, AppConfig.isUrl(url));
        }
        // Plain words, text with a space after a domain-like start, the empty string and index.h
        // all count as search text.
        for (String text : new String[] {"video", "funny cats", "example.com news", "a.b c", "", "index.h"}) {
            assertFalse(text, AppConfig.isUrl(text));
        }
        assertEquals("http://example.com/a?b=c", AppConfig.formatUrl("  example.com/a?b=c "));
        assertEquals("https://x.org", AppConfig.formatUrl("https://x.org"));
        assertEquals("about:blank", AppConfig.formatUrl("about:blank"));
    }

    @Test
    public void fileNamesAndUrlsForDownloads() {
        // Each of / \ : * ? " < > | becomes an underscore.
        assertEquals("a_b_c_d_e_f_g_h_i", AppConfig.sanitizeFileName("a/b\\c:d*e?f\"g<h>i"));
        assertEquals("x_y.mp4", AppConfig.sanitizeFileName("x|y.mp4"));
        assertEquals("My_ Clip", AppConfig.toFileName("  My: Clip "));
        // A name that is blank after trimming becomes video.
        assertEquals("video", AppConfig.toFileName(" "));
        // After trimming, spaces and non-ASCII characters are percent-encoded, with ä written as
        // its UTF-8 bytes %C3%A4.
        assertEquals("http://h.com/a%20b.mp4?q=%C3%A4&r=1", Utils.normalizeUrl(" http://h.com/a b.mp4?q=ä&r=1 "));
        // Escapes already present, such as %20, are kept, while | and " get encoded. A second #
        // becomes %23, and a lone % becomes %25.
        assertEquals("http://h.com/a%20b?x=%7C%22", Utils.normalizeUrl("http://h.com/a%20b?x=|\""));
        assertEquals("http://h.com/a#f%23g", Utils.normalizeUrl("http://h.com/a#f#g"));
        assertEquals("http://h.com/100%25", Utils.normalizeUrl("http://h.com/100%"));
    }

    @Test
    public void historyKeepsTheNewest99OfTheWeek() {
        long now = System.currentTimeMillis();
        // addRecord: past 99 rows within the week, only the newest 99 of them stay, older rows go
        insert(2, now - 8 * DAY);
        insert(101, now - DAY);
        assertTrue(HistoryStore.getInstance().addRecord(new BookmarkEntry("t", "http://new/")));
        assertEquals(100, count(null));
        assertEquals(0, count("mark_date < " + AppConfig.getHistoryCutoffTime()));
        assertEquals(0, count("url = 'http://2/'"));
        assertEquals(1, count("url = 'http://4/'"));

        // the retention starts one week before now, for the cleanup at start too
        assertEquals(now - 7 * DAY, AppConfig.getHistoryExpiryTime(), 60000);
        assertEquals(AppConfig.getHistoryExpiryTime(), AppConfig.getHistoryCutoffTime(), 60000);
    }

    /**
     * A running counter, so every inserted URL is unique across calls to insert.
     */
    private int ids;

    private void insert(int n, long date) {
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put("url", "http://" + ids++ + "/");
            v.put("title", "t");
            // mark_date is stored as a decimal string.
            v.put("mark_date", date + "");
            DatabaseHelper.getInstance().insert("history_table", "_id", v);
        }
    }

    private static int count(String where) {
        // try-with-resources closes the cursor after counting.
        try (Cursor c = HistoryStore.queryHistory(where, null)) {
            return c.getCount();
        }
    }
}
