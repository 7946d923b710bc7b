/*
 * Drives downloads started from a page through the browser activity. The WebView's download
 * listener is called directly, and the confirmation dialog and its don't-ask box are answered. A
 * DownloadHost serves the files, or withholds them. The checks read task states through
 * DownloadHost.state (4 finished, 3 failed), the toolbar badge's count text by reflection, toasts,
 * and the broadcasts sent for a task.
 */
package com.velvilix.videoplusbrowser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.app.LeoBrowserActivity;
import com.velvilix.videoplusbrowser.framework.ui.CountButton;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.setting.AppSettings;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: a page's download from the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class PageDownloadTest {
    private DownloadHost host;

    @Before
    public void setUp() throws Exception {
        host = new DownloadHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void downloadFromPage() throws Exception {
        byte[] movie = host.file("/files/movie.mp4", 300_000);
        byte[] clip = host.file("/files/clip.mp4", 70_000);
        LeoBrowserActivity activity = Robolectric.buildActivity(LeoBrowserActivity.class).setup().get();
        host.step();
        BrowserManager.getInstance().loadUrl(host.url("/page.html"));
        WebView page = (WebView) BrowserManager.getInstance().getWindowManager().getCurrentTab().getActiveView();
        // This is the listener the page registered on its WebView, so calling it stands in for the
        // engine starting a download.
        DownloadListener engine = shadowOf(page).getDownloadListener();

        // hint on: the dialog asks; OK without the box, then OK with it ticked
        engine.onDownloadStart(host.url("/files/movie.mp4"), "UA", null, "video/mp4", movie.length);
        confirm(false);
        // OK with the box unticked starts the download and leaves the hint setting on.
        assertEquals(str(R.string.download_hint_downloading), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.isDownloadHint());
        engine.onDownloadStart(host.url("/files/clip.mp4"), "UA", null, "video/mp4", clip.length);
        confirm(true);
        assertFalse(AppSettings.isDownloadHint());
        host.waitFor("two tasks on the badge", () -> "2".equals(badge(activity)));

        host.waitFor("both complete", () -> DownloadHost.state(host.url("/files/movie.mp4")) == 4
                && DownloadHost.state(host.url("/files/clip.mp4")) == 4);
        host.step();
        assertArrayEquals(movie, Files.readAllBytes(new File(AppConfig.getStorageDir() + "movie.mp4").toPath()));
        assertArrayEquals(clip, Files.readAllBytes(new File(AppConfig.getStorageDir() + "clip.mp4").toPath()));
        // The .leodl.cfg file next to the target is removed once the download finishes.
        assertFalse(new File(AppConfig.getStorageDir() + "movie.mp4.leodl.cfg").exists());
        assertTrue(ShadowToast.showedToast(String.format(str(R.string.download_hint_download_finish), "movie.mp4")));
        // The badge is empty once both tasks have finished. After the 404 task fails it reads 1,
        // so a task in error still counts.
        assertEquals("", badge(activity));

        // hint off: no dialog; the same URL again is refused
        ShadowDialog.reset();
        engine.onDownloadStart(host.url("/files/movie.mp4"), "UA", null, "video/mp4", movie.length);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(str(R.string.download_task_exit), ShadowToast.getTextOfLatestToast());
        // The refused download started no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // a URL answering 404 ends in the error state after the retries
        engine.onDownloadStart(host.url("/files/gone.mp4"), "UA", null, "video/mp4", 0);
        host.waitFor("error state", () -> DownloadHost.state(host.url("/files/gone.mp4")) == 3);
        assertEquals("1", badge(activity));
        // The failed download leaves no file behind.
        assertFalse(new File(AppConfig.getStorageDir() + "gone.mp4").exists());

        // the finished movie started again fails once the server lost it: a failure, not a finish
        host.drop("/files/movie.mp4");
        // Cleared so that only the broadcasts from the restart are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        DownloadManager.getInstance(activity).startTask(Long.parseLong(DownloadHost.column(host.url("/files/movie.mp4"), "_id")));
        host.waitFor("movie failed", () -> DownloadHost.state(host.url("/files/movie.mp4")) == 3);
        host.step();
        StringBuilder states = new StringBuilder();
        // Collects, in order, the task-state extra of every broadcast about movie.mp4. The
        // expected "1" means exactly one such broadcast, and none carrying 4.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (i.getStringExtra("_path") != null && i.getStringExtra("_path").endsWith("movie.mp4")) {
                states.append(i.getIntExtra("com.leobrowser.download.intent.BROADCAST_TASK_STATE", -1));
            }
        }
        assertEquals("1", states.toString());
    }

    private void confirm(boolean dontAskAgain) {
        // Checks that the latest dialog is showing, sets its don't-ask box, presses the right
        // button and checks that the dialog has closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.clear_history_checkbox)).setChecked(dontAskAgain);
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String badge(LeoBrowserActivity activity) {
        try {
            // mCountText is private. Reflective failures become an AssertionError, so the test
            // fails with the cause attached.
            Field f = CountButton.class.getDeclaredField("mCountText");
            f.setAccessible(true);
            return (String) f.get(activity.findViewById(R.id.download_button));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
