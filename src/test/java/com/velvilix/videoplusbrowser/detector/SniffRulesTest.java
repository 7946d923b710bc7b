/*
 * Tests SniffManager's rule loading and RuleInfoHandler's update check directly, without the
 * browser activity. loadRules reads index.json from the rule folder plus each script it names, and
 * either keeps the whole set or none of it. RuleInfoHandler compares a version hash with the
 * stored rule_hash, ignoring case, and fetches and unpacks the zip only when they differ.
 * ZipUtils.unzip must stop at an entry that leaves its target folder. setUp puts a new empty list
 * into the static rules field so each test starts with no rules.
 */
package com.velvilix.videoplusbrowser.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.velvilix.videoplusbrowser.logging.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rule set's loading, the update's hash check and the unzip guard that jobs 15 and 16 rest on. */
@RunWith(RobolectricTestRunner.class)
public class SniffRulesTest {
    /**
     * Two rules, each with a regexp, a user agent and a script file name; the Java and JSON
     * escapes leave a single backslash before each dot in the stored regexp.
     */
    private static final String INDEX = "[{\"regexp\":\"^http://a\\\\.example/.*$\",\"user_agent\":\"\",\"script\":\"a.js\"},"
            + "{\"regexp\":\"^http://b\\\\.example/.*$\",\"user_agent\":\"Mobile\",\"script\":\"b.js\"}]";

    private Application app;
    private File ruleDir;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ruleDir = new File(SniffManager.getRuleDir(app));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ReflectionHelpers.setStaticField(SniffManager.class, "rules", new ArrayList());
    }

    @Test
    public void aRuleWithoutItsScriptDropsTheWholeSet() throws Exception {
        ruleDir.mkdirs();
        write("index.json", INDEX);
        write("a.js", "one();");
        write("b.js", "two();");
        // Both rules load, each holding its script's text in place of the file name.
        assertTrue(SniffManager.loadRules(app));
        assertEquals(2, rules().size());
        Rule b = (Rule) rules().get(1);
        // The three fields are joined into one string so that a single assert shows them all.
        assertEquals("^http://b\\.example/.*$ Mobile two();", b.regexp + " " + b.userAgent + " " + b.script);

        // With b.js missing, the result is false and an empty set, not just the loss of rule b.
        new File(ruleDir, "b.js").delete();
        assertFalse(SniffManager.loadRules(app));
        assertTrue(rules().isEmpty());
        // Text that is not JSON fails the same way, even though both scripts exist.
        write("index.json", "not json");
        write("b.js", "two();");
        assertFalse(SniffManager.loadRules(app));
        assertTrue(rules().isEmpty());

        // at start a set that doesn't load clears the stored hash, so the next check downloads it again
        new File(ruleDir, "b.js").delete();
        write("index.json", INDEX);
        prefs.edit().putString("rule_hash", "abc").commit();
        SniffManager.clearRules();
        // The constructor loads the broken set, and the failed load resets rule_hash to empty.
        new SniffManager(app);
        assertEquals("", prefs.getString("rule_hash", null));
    }

    @Test
    public void aMatchingHashSkipsTheDownloadAndZipsStayInTheirFolder() throws Exception {
        byte[] zip = zip("index.json", INDEX, "a.js", "one();", "b.js", "two();");
        AtomicInteger downloads = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts every request, so the test can tell whether a download happened.
        server.createContext("/rules.zip", ex -> {
            downloads.incrementAndGet();
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rules.zip";
        try {
            // The stored "0a1b" differs from "0A1C", so this call must download.
            prefs.edit().putString("rule_hash", "0a1b").commit();
            new RuleInfoHandler(app).onVersionLoaded("0A1C", url);
            // Up to 400 rounds of 250 ms looper time and 10 ms real time, stopping as soon as the
            // new hash is stored.
            for (int i = 0; i < 400 && !"0A1C".equals(prefs.getString("rule_hash", null)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(10);
            }
            assertEquals("0A1C", prefs.getString("rule_hash", null));
            assertEquals(2, rules().size());
            assertEquals(1, downloads.get());

            new RuleInfoHandler(app).onVersionLoaded("0a1c", url); // same hash, other case
            // A real pause plus a second of looper time give any download the chance to start; the
            // count must stay at 1.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, downloads.get());
        } finally {
            server.stop(0);
        }

        // an entry that climbs out of the target folder stops the unzip before it is written
        File file = new File(app.getCacheDir(), "evil.zip");
        Files.write(file.toPath(), zip("ok.txt", "ok", "../evil.txt", "evil"));
        File out = new File(app.getCacheDir(), "out");
        try {
            ZipUtils.unzip(file, out.getPath());
            fail("unzipped an entry outside its folder");
        } catch (IOException expected) {
            // ok.txt comes first and is written; the exception comes at the second entry, and
            // nothing lands one level up in the cache folder.
            assertTrue(new File(out, "ok.txt").exists());
            assertFalse(new File(app.getCacheDir(), "evil.txt").exists());
        }

        // a folder entry becomes a folder, and names keep their letters
        Files.write(file.toPath(), zip("js/", "", "js/a.js", "one();", "\u89c6\u9891.js", "two();"));
        List files = ZipUtils.unzip(file, out.getPath());
        // The result lists only files, in zip order, with no folder entries; the non-ASCII name
        // comes back unchanged.
        assertEquals(Arrays.asList(new File(out, "js/a.js"), new File(out, "\u89c6\u9891.js")), files);
        assertEquals("one();", new String(Files.readAllBytes(new File(out, "js/a.js").toPath())));
    }

    private static List rules() {
        return ReflectionHelpers.getStaticField(SniffManager.class, "rules");
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(ruleDir, name).toPath(), text.getBytes());
    }

    /** A zip of name, text pairs. */
    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries alternate name and text, so an odd count reads past the end of the array.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
        return bytes.toByteArray();
    }
}
