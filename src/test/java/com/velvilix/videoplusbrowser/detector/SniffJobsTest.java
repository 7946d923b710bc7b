/*
 * Drives the browser activity under Robolectric through two end-to-end runs: fetching, unpacking
 * and reusing the rule and home page zips keyed by hashes stored in preferences, and sniffing a
 * page's videos through the rule script, the leoDetector JavaScript bridge and DetectorActivity
 * dialogs into DownloadService. Helpers stand in for Android and the web engine. start builds the
 * activity and drops the welcome screen's intent, and open replays WebViewClient callbacks and
 * advances the main looper. runServices hands queued service intents to one DownloadService
 * controller, and waitFor repeats step until a condition holds or ten seconds pass. setUp must
 * reset singletons and the static rule set before each test, since they outlive a test's
 * application.
 */
package com.velvilix.videoplusbrowser.detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.app.LeoBrowserActivity;
import com.velvilix.videoplusbrowser.download.DownloadManager;
import com.velvilix.videoplusbrowser.download.DownloadService;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.stubs.ResourceServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 (rule and home page updates) and 16 (sniffing a page's videos), run from the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class SniffJobsTest {
    /**
     * Each test gets a fresh folder, so the first test can rewrite a served rule script without
     * touching the checked-in stubs.
     */
    @org.junit.Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The one live DownloadService controller, or null when none exists; runServices creates it on
     * the first start intent and destroys it after a stop.
     */
    private ServiceController<DownloadService> service;
    /**
     * Incremented before each start command, so the commands get ids 1, 2, 3 and so on across the
     * test.
     */
    private int startId;

    @Before
    public void setUp() {
        // these singletons would keep the previous test's application
        ReflectionHelpers.setStaticField(HomePageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // The rules sit in a static list in SniffManager and would otherwise carry over from an
        // earlier test, like the singletons above.
        SniffManager.clearRules();
        // The rule and home page folders live under external storage, which must report as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void updatesRulesAndHomePage() throws Exception {
        // The stubs are copied because the third phase overwrites video_example.js in the served
        // folder.
        File stubs = tmp.newFolder("stubs");
        copy(new File("stubs/rules"), new File(stubs, "rules"));
        copy(new File("stubs/homepage"), new File(stubs, "homepage"));
        File ext = app.getExternalFilesDir(null);
        File rules = new File(ext, "r");
        File home = new File(ext, "homepage");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Serves the copied stubs; the finally block stops it even when an assertion fails.
        ResourceServer server = ResourceServer.start(80, stubs, "tcp://127.0.0.1:1883");
        try {
            // first start: both zips are downloaded, unpacked and their hashes stored
            ActivityController<LeoBrowserActivity> browser = start();
            // A hash is stored only after its zip has been fetched and unpacked, so both keys
            // being non-empty marks both updates done.
            waitFor("both hashes", () -> !prefs.getString("rule_hash", "").isEmpty() && !prefs.getString("homepage_hash", "").isEmpty());
            // The expected hash is read from the server's version endpoint rather than written
            // into the test.
            assertEquals(hash("http://res1.rules.example/scripts/getInfo"), prefs.getString("rule_hash", null));
            assertEquals(hash("http://res1.vendor.example/html/version"), prefs.getString("homepage_hash", null));
            assertSameFiles(new File(stubs, "rules"), rules);
            assertSameFiles(new File(stubs, "homepage"), home);
            // The stub rule set holds exactly one rule.
            assertEquals(1, rules().size());
            // The external files folder holds only the two unpacked folders, so nothing else is
            // left beside them.
            assertEquals("[homepage, r]", sorted(ext.list()));
            browser.pause().stop().destroy();

            // second start (a new process): the hashes match, nothing is downloaded
            Files.write(new File(rules, "mark").toPath(), new byte[1]);
            Files.write(new File(home, "mark").toPath(), new byte[1]);
            // Resetting the singleton mimics a new process, while the stored hashes survive in
            // preferences.
            ReflectionHelpers.setStaticField(HomePageManager.class, "instance", null);
            browser = start();
            drainAsyncTasks(); // the two version checks
            // Twenty steps give 20 × 250 ms = 5 s of main-looper time and about 200 ms of real
            // time, room for a download to begin.
            for (int i = 0; i < 20; i++) {
                step(); // time for a download to begin, if one were started
            }
            assertTrue(new File(rules, "mark").exists() && new File(home, "mark").exists());
            assertEquals("[homepage, r]", sorted(ext.list()));
            // Both the manager and the tab must point at index.html in the unpacked homepage
            // folder, not at a remote page.
            String homeUrl = "file://" + ext + "/homepage/index.html";
            assertEquals(homeUrl, HomePageManager.getInstance(app).getUrl());
            assertEquals(homeUrl, shadowOf(currentPage()).getLastLoadedUrl());
            browser.pause().stop().destroy();

            // a changed rules folder: the next start downloads the new rules only
            String oldHash = prefs.getString("rule_hash", null);
            // Only the rules folder changes, so only the rule hash behind the version endpoint
            // should differ.
            Files.write(new File(stubs, "rules/video_example.js").toPath(), "leoDetector.onVideoError('');".getBytes());
            ReflectionHelpers.setStaticField(HomePageManager.class, "instance", null);
            start();
            waitFor("new rule hash", () -> !oldHash.equals(prefs.getString("rule_hash", null)));
            assertSameFiles(new File(stubs, "rules"), rules);
            // Draining the remaining tasks lets any homepage update run before the marker check
            // that follows.
            drainAsyncTasks();
            assertTrue(new File(home, "mark").exists());
            // Checks that the in-memory rule was reloaded with the new script, not only the files
            // on disk.
            assertEquals("leoDetector.onVideoError('');", ((Rule) rules().get(0)).script);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sniffsAPagesVideos() throws Exception {
        // The rules are placed straight into r, with no server, before the activity starts.
        copy(new File("stubs/rules"), new File(app.getExternalFilesDir(null), "r"));
        // Read as UTF-8 to compare with the javascript: URL that the tap loads.
        String script = new String(Files.readAllBytes(new File("stubs/rules/video_example.js").toPath()), StandardCharsets.UTF_8);
        // Seed 1 makes the clip identical on every run; its 70000-byte length is what the first
        // row's size must show.
        byte[] clip = new byte[70000];
        new Random(1).nextBytes(clip);
        // Port 0 picks a free port, which base reads back.
        HttpServer videos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        videos.createContext("/", ex -> {
            // Only /a.mp4 gets the clip; every other path, /b.mp4 included, answers 1234 zero
            // bytes, which gives the second video its own size.
            byte[] body = ex.getRequestURI().getPath().equals("/a.mp4") ? clip : new byte[1234];
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        videos.start();
        String base = "http://127.0.0.1:" + videos.getAddress().getPort();
        try {
            start();
            // open returns after the one-second delay, so the button is already there.
            LeoWebview page = open("http://video.example/watch/1");
            View button = sniffButton(page);
            assertTrue(button.isShown());

            // the tap: loading dialog, the rule's script into the page
            button.performClick();
            // The rule's script reaches the page as a javascript: URL.
            assertEquals("javascript:" + script, shadowOf(page).getLastLoadedUrl());
            // nextActivity checks that the tap started DetectorActivity, and its intent builds the
            // loading dialog.
            ActivityController<DetectorActivity> dialog = Robolectric.buildActivity(DetectorActivity.class, nextActivity()).setup();
            assertNotNull(dialog.get().findViewById(R.id.cancel_button));

            // the script's answer: the result dialog lists both videos with their sizes
            SniffManager bridge = (SniffManager) shadowOf(page).getJavascriptInterface("leoDetector");
            bridge.onVideoDetected("Watch", "[" + video("Clip 1", base + "/a.mp4") + "," + video("Clip 2", base + "/b.mp4") + "]");
            // The bridge's answer starts DetectorActivity again; delivering that intent to the
            // open dialog through newIntent switches it to the results.
            dialog.pause().newIntent(nextActivity()).resume();
            assertEquals("Watch", ((TextView) dialog.get().findViewById(R.id.dlg_content)).getText().toString());
            ListView list = dialog.get().findViewById(R.id.dlg_listview);
            // The sizes arrive later from the video server, so the loop steps until both rows show
            // 70000 and 1234 as AppConfig.formatSize renders them.
            waitFor("both sizes", () -> list.getChildCount() == 2 && size(list, 0).equals(AppConfig.formatSize(70000, 1))
                    && size(list, 1).equals(AppConfig.formatSize(1234, 1)));

            // a tap on the first: its task is created and the file downloads
            list.getChildAt(0).findViewById(R.id.download_button).performClick();
            assertEquals(app.getString(R.string.task_created), ShadowToast.getTextOfLatestToast());
            // The file is saved in the download folder under the video's name, with nothing added.
            File file = new File(AppConfig.getDownloadDir() + "Clip 1");
            // The download only progresses while step runs DownloadService and the looper, so it
            // must be awaited this way.
            waitFor("the download", () -> file.length() == clip.length);
            assertArrayEquals(clip, Files.readAllBytes(file.toPath()));

            // the first row recycled for the second video shows its size and downloads it
            list.getAdapter().getView(1, list.getChildAt(0), list);
            waitFor("the recycled row's size", () -> size(list, 0).equals(AppConfig.formatSize(1234, 1)));
            list.getChildAt(0).findViewById(R.id.download_button).performClick();
            assertEquals(app.getString(R.string.task_created), ShadowToast.getTextOfLatestToast());
            dialog.get().findViewById(R.id.close).performClick();

            // another page: the script fails, the error dialog's retry runs the detection again
            page = open("http://video.example/watch/2");
            sniffButton(page).performClick();
            dialog = Robolectric.buildActivity(DetectorActivity.class, nextActivity()).setup();
            // An error answer goes through the same started-intent path as a result.
            bridge.onVideoError("");
            dialog.pause().newIntent(nextActivity()).resume();
            // The error dialog stays paused but not stopped while its retry starts a new loading
            // dialog.
            ActivityController<DetectorActivity> errorDialog = dialog.pause();
            errorDialog.get().findViewById(R.id.retry_button).performClick();
            // Retry finishes the error dialog itself.
            assertTrue(errorDialog.get().isFinishing());
            dialog = Robolectric.buildActivity(DetectorActivity.class, nextActivity()).setup();
            assertNotNull(dialog.get().findViewById(R.id.cancel_button));
            errorDialog.stop().destroy(); // as Android orders it: after the new dialog has shown
            // The same bridge object serves the second page's detection as well.
            bridge.onVideoDetected("Watch 2", "[" + video("Clip 3", base + "/b.mp4") + "]");
            dialog.pause().newIntent(nextActivity()).resume();
            assertEquals(1, ((ListView) dialog.get().findViewById(R.id.dlg_listview)).getAdapter().getCount());

            // a loading dialog the user cancelled drops the late answer
            sniffButton(page).performClick();
            // This cancels the fresh loading dialog of a third detection on page 2.
            Robolectric.buildActivity(DetectorActivity.class, nextActivity()).setup().get().findViewById(R.id.cancel_button).performClick();
            bridge.onVideoDetected("Late", "[]");
            // With no activity started, the late answer was dropped instead of shown.
            assertNull(shadowOf(app).getNextStartedActivity());

            // the script asks for another URL: the detector's own WebView loads it, then runs the named rule script
            bridge.onVideoLoadNewUrl("http://video.example/embed/3", "video_example.js", "Mobile");
            // detectorWebView is a private field of SniffManager and is read by reflection.
            WebView detector = ReflectionHelpers.getField(bridge, "detectorWebView");
            assertEquals("http://video.example/embed/3", shadowOf(detector).getLastLoadedUrl());
            assertEquals("Mobile", detector.getSettings().getUserAgentString());
            WebViewClient engine = shadowOf(detector).getWebViewClient();
            // The callbacks are replayed by hand, as open does; a second of looper time then lets
            // the delayed script injection run.
            engine.onPageStarted(detector, "http://video.example/embed/3", null);
            engine.onLoadResource(detector, "http://video.example/embed/player.js");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("javascript:" + script, shadowOf(detector).getLastLoadedUrl());

            // a page no rule matches: no button
            page = open("http://other.example/page");
            // open already asserts there is no button at 999 ms; this checks that none appears
            // after the full second either.
            assertNull(sniffButton(page));
        } finally {
            videos.stop(0);
        }
    }

    /** Loads url in the current tab and plays the engine's part: the page loads, one resource, one second. */
    private LeoWebview open(String url) {
        // Robolectric's WebView fetches nothing, so the engine callbacks below are replayed by
        // hand.
        BrowserManager.getInstance().loadUrl(url);
        LeoWebview page = currentPage();
        WebViewClient engine = shadowOf(page).getWebViewClient();
        engine.onPageStarted(page, url, null);
        engine.doUpdateVisitedHistory(page, url, false);
        engine.onLoadResource(page, url.substring(0, url.lastIndexOf('/')) + "/player.js");
        engine.onPageFinished(page, url);
        // The button must not exist at 999 ms, and callers look for it after the last millisecond,
        // which pins the delay to one second after these callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(sniffButton(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return page;
    }

    /** The sniffing button over the page (the toolbar's download button has the same id). */
    private static View sniffButton(LeoWebview page) {
        // findViewById returns the first match in a subtree, so the search starts at the page's
        // parent and not at the activity.
        return ((View) page.getParent()).findViewById(R.id.download_button);
    }

    private ActivityController<LeoBrowserActivity> start() {
        // setup runs create, start and resume.
        ActivityController<LeoBrowserActivity> browser = Robolectric.buildActivity(LeoBrowserActivity.class).setup();
        shadowOf(app).clearNextStartedActivities(); // the welcome screen
        return browser;
    }

    private static LeoWebview currentPage() {
        // Always the current tab, so a call after open sees the page that open loaded.
        return BrowserManager.getInstance().getWindowManager().getCurrentTab().getWebView();
    }

    private Intent nextActivity() {
        // Pops the next started intent; a missing intent fails with an exception on the next line,
        // and another activity fails the assert.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetectorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String video(String name, String url) {
        // Builds one entry of the JSON array that onVideoDetected takes; name and url are inserted
        // unescaped, so they must not contain quotes.
        return "{\"name\":\"" + name + "\",\"url\":\"" + url + "\",\"info\":\"video/mp4\",\"referer\":\"http://video.example/\"}";
    }

    private static String size(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.video_size)).getText().toString();
    }

    private static List rules() {
        // rules is a private static list in SniffManager; its elements are cast to Rule where they
        // are read.
        return ReflectionHelpers.getStaticField(SniffManager.class, "rules");
    }

    private static String hash(String versionUrl) throws Exception {
        // Reads the version endpoint and returns its JSON field hash.
        try (InputStream in = new URL(versionUrl).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("hash");
        }
    }

    /** Waits for the tasks queued so far on AsyncTask's serial executor, then delivers their results. */
    private static void drainAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch opens only after every earlier
        // task has finished; idling the looper then runs the results they posted.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android's part for DownloadService: a stopped service is destroyed; a started one gets onCreate, then its
     * pending start commands, before the work it posted itself runs (Robolectric's create() would run that first).
     */
    private void runServices() {
        // A stop is handled before the starts, so a stop followed by a start in the same round
        // gives a new service.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, i);
                service.get().onCreate();
            }
            // Every intent, including the one that created the service, reaches onStartCommand
            // with a new startId.
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    private void step() {
        runServices();
        // The 250 ms advance runs the looper's scheduled posts, and the 10 ms real sleep lets the
        // server and download threads move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void waitFor(String what, BooleanSupplier done) {
        // The deadline is ten seconds of real time; each step sleeps at least 10 ms, so that is at
        // most about a thousand steps of 250 ms looper time each.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    private static void copy(File from, File to) throws Exception {
        // Copies only the top-level files; Files.copy throws if a target file already exists.
        to.mkdirs();
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath());
        }
    }

    private static void assertSameFiles(File expected, File actual) throws Exception {
        // Names are compared sorted because list() gives no order.
        assertEquals(sorted(expected.list()), sorted(actual.list()));
        for (String name : expected.list()) {
            assertArrayEquals(name, Files.readAllBytes(new File(expected, name).toPath()),
                    Files.readAllBytes(new File(actual, name).toPath()));
        }
    }

    private static String sorted(String[] names) {
        // Sorts the given array in place, so the caller's array changes too.
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }
}
