/*
 * Drives real downloads against a local DownloadHost to check the rules that the downloader and
 * the task service keep. Each test gets a fresh host in setUp, and tearDown closes it. By the
 * assertions, the host records each request as its path followed by its Range value, or null when
 * there is none. The tests cover four rules: resuming from a saved partial file, numbering of
 * target paths that are already taken (with every lookup cursor closed), the cap on running tasks
 * together with pausing off Wi-Fi, and the progress ring of a recycled list row.
 */
package com.velvilix.videoplusbrowser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.framework.ui.RoundProgressBar;
import com.velvilix.videoplusbrowser.logging.AppConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download rules jobs 12 and 13 rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * Size of one saved block. The expected Range of bytes=65536- after one saved block means
     * these tests count on it being 65536.
     */
    private static final int BLOCK = DownloadHost.BLOCK;
    private DownloadHost host;
    private Context app;
    private String dir;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost();
        app = RuntimeEnvironment.getApplication();
        // Targets are built as this string plus a name, so it is used directly as a prefix.
        dir = AppConfig.getStorageDir();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void resumeOnlyFromAMatchingConfig() throws Exception {
        // 200_000 bytes is a little over three blocks, so bytes are still left to fetch after the
        // saved block.
        byte[] data = host.file("/r.bin", 200_000);
        String url = host.url("/r.bin");
        // Only a config whose url and crc both match the saved block leads to a Range request from
        // the end of that block. A different url, or a crc off by one, leads to a request without
        // a Range. In every case resume also checks that the finished file is byte for byte right.
        assertEquals("/r.bin bytes=65536-", resume(data, url, 0));
        assertEquals("/r.bin null", resume(data, host.url("/other.bin"), 0));
        assertEquals("/r.bin null", resume(data, url, 1));
    }

    /** Leaves one saved block with its config, downloads, returns the request made. */
    private String resume(byte[] data, String cfgUrl, long crcDelta) throws Exception {
        File target = new File(dir + "r.bin");
        // Removes the finished file that an earlier call left, so each call starts from only the
        // partial file and its config.
        target.delete();
        // The partial file sits next to the target under the .leodl suffix and holds exactly the
        // first block.
        Files.write(new File(target + ".leodl").toPath(), Arrays.copyOf(data, BLOCK));
        CRC32 crc = new CRC32();
        crc.update(data, 0, BLOCK);
        // The config describes one block saved: downloaded and crcsize are both BLOCK, and
        // filesize is the full length. A crcDelta of 1 makes the stored checksum disagree with the
        // saved bytes.
        JSONObject info = new JSONObject().put("url", cfgUrl).put("downloaded", BLOCK).put("filesize", data.length)
                .put("elapsed", 3).put("crc", crc.getValue() + crcDelta).put("crcsize", BLOCK);
        Files.write(new File(target + ".leodl.cfg").toPath(), new JSONObject().put("taskinfo", info).toString().getBytes());
        // Cleared so that request 0 is the first one this downloader makes.
        host.requests.clear();
        // The downloader always asks for /r.bin, whatever url the config names.
        FileDownloader downloader = new FileDownloader(host.url("/r.bin"), target.getPath());
        downloader.start();
        host.waitFor("download", () -> downloader.getState() == DownloadState.COMPLETED);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        return host.requests.get(0);
    }

    /** Keeps the cursors of the service's path checks. */
    public static class PathChecks extends DownloadProvider {
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor c = super.query(uri, projection, selection, args, order);
            if ("_path=?".equals(selection)) {
                cursors.add(c);
            }
            return c;
        }
    }

    @Test
    public void takenPathIsNumbered() throws Exception {
        PathChecks provider = Robolectric.buildContentProvider(PathChecks.class)
                .create(DownloadProvider.CONTENT_URI.getAuthority()).get();
        // These files make the first candidate names taken on disk. The directory a.b checks that
        // a dot in a parent directory is not read as an extension.
        new File(dir + "clip.mp4").createNewFile();
        new File(dir + "Mr. Bean vs Mr. Bean").createNewFile();
        new File(dir + "a.b").mkdirs();
        new File(dir + "a.b/v").createNewFile();
        DownloadManager manager = DownloadManager.getInstance(app);
        // clip.mp4 appears twice. The second task finds clip(1).mp4 already claimed by the first
        // task's row, so it gets another (1) on that name rather than clip(2).mp4.
        String[] paths = {"clip.mp4", "clip.mp4", "Mr. Bean vs Mr. Bean", "a.b/v"};
        for (int i = 0; i < paths.length; i++) {
            manager.createTask(host.url("/" + i), dir + paths[i], "");
        }
        host.runServices();
        assertEquals(dir + "clip(1).mp4", DownloadHost.column(host.url("/0"), "_path"));
        assertEquals(dir + "clip(1)(1).mp4", DownloadHost.column(host.url("/1"), "_path"));
        // The (1) goes before the last dot of a name that has several dots. It goes at the end
        // when the only dot is in the directory.
        assertEquals(dir + "Mr. Bean vs Mr(1). Bean", DownloadHost.column(host.url("/2"), "_path"));
        assertEquals(dir + "a.b/v(1)", DownloadHost.column(host.url("/3"), "_path"));
        // The count of 9 fits one lookup per candidate name tried: two each for the first, third
        // and fourth tasks, and three for the second.
        assertEquals(9, provider.cursors.size());
        for (Cursor c : provider.cursors) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void runningTasksLimitedAndPausedOffWifi() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadManager manager = DownloadManager.getInstance(app);
        for (int i = 1; i <= 3; i++) {
            host.file("/g" + i, 300_000);
            host.gate("/g" + i);
            manager.createTask(host.url("/g" + i), dir + "g" + i, "");
        }
        // In these strings 0 is running, 1 paused and 2 waiting. With the default cap, g1 and g2
        // run and g3 waits.
        host.waitFor("two of three running", () -> "0 0 2".equals(states()));
        // Pausing g1 frees a slot, so the waiting g3 starts.
        manager.stopTask(Long.parseLong(DownloadHost.column(host.url("/g1"), "_id")));
        host.waitFor("the waiting one started", () -> "1 0 0".equals(states()));
        // Lowering the cap to 1 sends g3 back to waiting while g2 keeps running.
        manager.setMaxTasks(1);
        host.waitFor("one running", () -> "1 0 2".equals(states()));

        // Wi-Fi to mobile: running and waiting tasks pause
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Changing the shadow network announces nothing, so the connectivity broadcast is sent by
        // hand. Both the running g2 and the waiting g3 end paused.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor("all paused", () -> "1 1 1".equals(states()));
    }

    private static void setNetwork(int type) {
        // Makes the shadow ConnectivityManager report a connected active network of the given
        // type.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Joins the states of g1 to g3 with spaces, such as "0 0 2", so one comparison covers all
     * three tasks.
     */
    private String states() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            sb.append(i > 1 ? " " : "").append(DownloadHost.state(host.url("/g" + i)));
        }
        return sb.toString();
    }

    @Test
    public void recycledRowShowsItsRing() throws Exception {
        // Six finished rows, state 4 with downloaded equal to size, make the list long enough that
        // scrolling reuses row views.
        for (int i = 0; i < 6; i++) {
            ContentValues v = new ContentValues();
            v.put("url", host.url("/done" + i));
            v.put("_path", dir + "done" + i);
            v.put("_size", 1000);
            v.put("downloaded", 1000);
            v.put("state", 4);
            app.getContentResolver().insert(DownloadProvider.CONTENT_URI, v);
        }
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        host.step();
        list.setSelection(5);
        host.step();
        // a new download while the finished rows at the bottom are shown, then back to the top
        host.file("/new.mp4", 300_000);
        host.gate("/new.mp4");
        DownloadManager.getInstance(activity).createTask(host.url("/new.mp4"), dir + "new.mp4", "");
        // Waits until the new task's row has a downloaded value, so the row has progress to draw.
        host.waitFor("progress", () -> DownloadHost.column(host.url("/new.mp4"), "downloaded") != null);
        list.setSelection(0);
        host.step();
        // Back at the top, the first child shows the new task in a row view that had been scrolled
        // through finished rows.
        View row = list.getChildAt(0);
        assertEquals("new.mp4", ((TextView) row.findViewById(R.id.filename)).getText().toString());
        // The ring colour is private, so it is read by reflection. A nonzero value means the row
        // draws its progress ring.
        Field color = RoundProgressBar.class.getDeclaredField("mCircleProgressColor");
        color.setAccessible(true);
        assertNotEquals(0, color.get(row.findViewById(R.id.download_progress)));
    }
}
