/*
 * Walks through the downloads screen in one sequence against a DownloadHost. It covers the empty
 * state and storage readout, one finished and one running row, opening a finished file, pausing
 * and then resuming with a Range request, deleting in edit mode, and reopening the emptied screen.
 * The helpers find rows by file name among the list's visible children, and they tap only views
 * that are shown and enabled. host.step and host.waitFor give the screen a chance to update
 * between actions.
 */
package com.velvilix.videoplusbrowser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.framework.ui.CapacityView;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.logging.StorageSpace;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    private DownloadHost host;
    private DownloadActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void downloadsScreen() throws Exception {
        host.file("/a.mp4", 100_000);
        byte[] b = host.file("/b.mp4", 300_000);
        host.gate("/b.mp4");
        ActivityController<DownloadActivity> screen = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty_icon).getVisibility());
        StorageSpace storage = AppConfig.getStorageInfo();
        // The capacity line puts the available and total bytes, each formatted to one decimal,
        // into the screen's string resource.
        assertEquals(String.format(activity.getString(R.string.vod_download_available_capacity),
                AppConfig.formatSize(storage.availableBytes, 1), AppConfig.formatSize(storage.totalBytes, 1)),
                text(activity.getWindow().getDecorView(), R.id.available_capacity));
        Field percent = CapacityView.class.getDeclaredField("mPercent");
        percent.setAccessible(true);
        // mPercent is private and is read by reflection. It is expected to hold the used fraction,
        // total minus available over total, within 0.001.
        assertEquals((float) (storage.totalBytes - storage.availableBytes) / storage.totalBytes,
                (float) percent.get(activity.findViewById(R.id.capacity)), 0.001f);

        DownloadManager manager = DownloadManager.getInstance(activity);
        manager.createTask(host.url("/a.mp4"), AppConfig.getStorageDir() + "a.mp4", "");
        manager.createTask(host.url("/b.mp4"), AppConfig.getStorageDir() + "b.mp4", "");
        // A finished row shows Completed as its speed, and a running row shows a nonzero rate
        // ending in B/s. The title begins with Downloads( followed by a count.
        host.waitFor("a done, b running", () -> "Completed".equals(text(row("a.mp4"), R.id.speed))
                && text(row("b.mp4"), R.id.speed).matches("[1-9].*B/s") && title().startsWith("Downloads("));
        assertEquals(View.GONE, activity.findViewById(R.id.list_empty_icon).getVisibility());
        // 100_000 bytes is 97.66 KB in units of 1024, which shows as 97.7KB on both sides.
        assertEquals("97.7KB/97.7KB", text(row("a.mp4"), R.id.filesize));

        // tap the finished file: it opens
        tap(row("a.mp4"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(AppConfig.getStorageDir() + "a.mp4").getAbsolutePath(), view.getData().getPath());
        assertEquals("video/mp4", view.getType());

        // tap the running one: paused at its saved block
        host.waitFor("two blocks", () -> String.valueOf(2 * DownloadHost.BLOCK).equals(DownloadHost.column(host.url("/b.mp4"), "downloaded")));
        tap(row("b.mp4"));
        host.waitFor("paused", () -> "Paused".equals(text(row("b.mp4"), R.id.speed)));
        // 131072 bytes is 128.0KB, and 300_000 bytes is 292.97 KB, which shows as 293.0KB.
        assertEquals("128.0KB/293.0KB", text(row("b.mp4"), R.id.filesize));

        // tap again on the mobile network: asks first, then resumes with a Range request
        tap(row("b.mp4"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_right_btn));
        host.waitFor("b done", () -> DownloadHost.state(host.url("/b.mp4")) == 4);
        // The resume asks for the bytes from the end of the second block.
        assertTrue(host.requests.contains("/b.mp4 bytes=131072-"));
        assertArrayEquals(b, Files.readAllBytes(new File(AppConfig.getStorageDir() + "b.mp4").toPath()));

        // edit mode from the title bar deletes a; a long press on b enters it again
        tap(activity.findViewById(R.id.tv_option_image));
        host.step();
        tap(row("a.mp4").findViewById(R.id.delete_task));
        // State -1 stands for a task that no longer has a row.
        host.waitFor("a deleted", () -> DownloadHost.state(host.url("/a.mp4")) == -1 && row("a.mp4") == null);
        tap(activity.findViewById(R.id.tv_option_text));
        host.step();
        // Leaving edit mode hides the delete button on every row.
        assertEquals(View.GONE, row("b.mp4").findViewById(R.id.delete_task).getVisibility());
        row("b.mp4").performLongClick();
        host.step();
        tap(row("b.mp4").findViewById(R.id.delete_task));
        host.waitFor("empty view", () -> activity.findViewById(R.id.list_empty_icon).getVisibility() == View.VISIBLE);

        // the screen opened again still shows the empty view
        screen.pause().stop().destroy();
        // A fresh activity over a task list that is now empty.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    private ActivityController<DownloadActivity> open() {
        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class).setup();
        activity = c.get();
        host.step();
        return c;
    }

    private static void tap(View v) {
        // Fails the test rather than clicking a view the user could not reach.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
    }

    private String title() {
        return text(activity.titleBar, R.id.title_bar_title);
    }

    /**
     * Searches only the children on screen, and returns null when the named row is not laid out.
     */
    private View row(String name) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.filename))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        // A missing parent gives an empty string, so waitFor conditions on rows that are not shown
        // yet read false instead of throwing.
        return parent == null ? "" : ((TextView) parent.findViewById(id)).getText().toString();
    }
}
