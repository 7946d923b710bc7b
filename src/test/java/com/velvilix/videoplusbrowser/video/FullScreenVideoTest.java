/*
 * Checks the full-screen video layer that the browser shows when a page's WebChromeClient hands
 * over a custom view. pageVideoGoesFullScreen does the setup in three steps. It loads a page
 * through the shadow clients and passes onShowCustomView a FrameLayout that records the touches
 * reaching it, with a callback that counts hides. It then finds the control layer as the lock
 * button's parent, along with the volume bar and centre hint. The tests send key presses to the
 * activity and touches to the control layer through touch and drag. They then read the window's
 * brightness, flags and orientation, the music stream volume and the bar's progress.
 */
package com.velvilix.videoplusbrowser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.app.LeoBrowserActivity;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {
    /**
     * Both flags are set together in full screen and cleared together when it ends.
     */
    private static final int FULL_SCREEN_FLAGS =
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    private ActivityController<LeoBrowserActivity> controller;
    private LeoBrowserActivity browser;
    private FrameLayout video;
    /**
     * How many times the custom view's hide callback has run.
     */
    private int hiddenCalls;
    /**
     * The action of each event that reached the video, which tells taps passed through apart from
     * drags the control layer kept.
     */
    private final List<Integer> videoTouches = new ArrayList<Integer>();
    private AudioManager audio;
    private View controls;
    private SeekBar volumeBar;
    private View hint;
    private TextView hintText;

    @Before
    public void startBrowser() {
        controller = Robolectric.buildActivity(LeoBrowserActivity.class).setup();
        browser = controller.get();
        audio = (AudioManager) browser.getSystemService(Context.AUDIO_SERVICE);
        // The music volume starts at 6. The expected bar values fit a maximum of 15 steps shown as
        // 0 to 100, so 6 steps read as 40.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
    }

    // The browser shows a page whose video the engine puts into full screen.
    private void pageVideoGoesFullScreen() {
        BrowserManager.getInstance().loadUrl("http://v.example/watch");
        LeoWebview webView = BrowserManager.getInstance().getWindowManager().getCurrentTab().getWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://v.example/watch", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://v.example/watch");
        shadowOf(webView).pushEntryToHistory("file:///android_asset/homepage/index.html");
        shadowOf(webView).pushEntryToHistory("http://v.example/watch");
        video = new FrameLayout(browser);
        // The listener returns the result of add, which is true, so the video consumes every event
        // it receives.
        video.setOnTouchListener((v, event) -> videoTouches.add(event.getActionMasked()));
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hiddenCalls++);
        // Runs the posted main-thread work, so the full-screen views are attached before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        controls = (View) browser.getWindow().getDecorView().findViewById(R.id.vod_player_btn_lock).getParent();
        volumeBar = controls.findViewById(R.id.vod_player_volume_seekbar);
        hint = controls.findViewById(R.id.vod_player_center_notify);
        hintText = controls.findViewById(R.id.vod_center_progress_text);
    }

    /** Job 11: full screen with the controls, lock, brightness and volume drags, volume keys, back, pause. */
    @Test
    public void fullScreenVideoWithLockGesturesKeysBackAndPause() {
        // No video is full screen yet: the menu key opens the menu (and the control layer ignores it).
        browser.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The popup shows, so the menu key reached the browser.
        assertTrue(shadowOf(browser.getApplication()).getLatestPopupWindow().isShowing());
        pageVideoGoesFullScreen();
        // The full-screen container is the video's grandparent, and it must fill the decor view.
        View container = (View) video.getParent().getParent();
        View decor = browser.getWindow().getDecorView();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Arrays.asList(decor.getWidth(), decor.getHeight()), Arrays.asList(container.getWidth(), container.getHeight()));
        assertTrue(controls.isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, browser.getRequestedOrientation());
        assertEquals(FULL_SCREEN_FLAGS, browser.getWindow().getAttributes().flags & FULL_SCREEN_FLAGS);

        // Locked, a drag only shows the lock hint.
        View lock = controls.findViewById(R.id.vod_player_btn_lock);
        lock.performClick();
        // After 4 seconds the controls have hidden, and the lock button with them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(lock.isShown());
        drag(0.25f, 0.8f, 0.2f);
        // While locked, the drag only puts the lock text in the hint and brings the lock button
        // back. A brightness of -1 means the window's value was never set.
        assertEquals(browser.getString(R.string.vod_toast_play_lock), hintText.getText().toString());
        assertTrue(lock.isShown());
        assertEquals(-1f, browser.getWindow().getAttributes().screenBrightness, 0f);
        controls.findViewById(R.id.vod_player_btn_lock).performClick();
        assertEquals(browser.getString(R.string.vod_toast_play_unlock), hintText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, hint.getVisibility());

        // Unlocked: left half brightness, right half volume, each with the hint while dragging.
        drag(0.25f, 0.825f, 0.5f);
        assertEquals(0.82f, browser.getWindow().getAttributes().screenBrightness, 0.001f);
        // On the right half, a drag of 0.325 downward takes the bar from 40 to 7 and the stream
        // from 6 to 1 of 15.
        drag(0.75f, 0.5f, 0.825f);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, volumeBar.getProgress());

        // Volume up moves the bar one step above the stream's current step: 2 of 15 reads as 13.
        browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(13, volumeBar.getProgress());
        // another key, with the control layer focused, goes on to the view's own handling once
        controls.setFocusableInTouchMode(true);
        assertTrue(controls.requestFocus());
        // A key other than a volume key leaves the bar alone.
        browser.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(13, volumeBar.getProgress());

        // Back returns to the page.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back runs the hide callback once, detaches the video and returns the window to portrait
        // without the full-screen flags.
        assertEquals(1, hiddenCalls);
        assertNull(video.getParent());
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.getRequestedOrientation());
        assertEquals(0, browser.getWindow().getAttributes().flags & FULL_SCREEN_FLAGS);

        // Leaving the app leaves full screen as well.
        LeoWebview webView = BrowserManager.getInstance().getWindowManager().getCurrentTab().getWebView();
        // The same video goes full screen again so that pausing can be checked.
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, () -> hiddenCalls++);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Pausing the activity also ends full screen, which runs the callback a second time.
        controller.pause();
        assertEquals(2, hiddenCalls);
        assertEquals(View.INVISIBLE, container.getVisibility());
    }

    /** Dispatcher: a touch without a vertical drag goes to the video; a drag picks its half and direction. */
    @Test
    public void tapsGoToTheVideoAndDragsPickBrightnessOrVolumeByHalf() {
        pageVideoGoesFullScreen();
        // The controls hide kShowTime after full screen starts; a tap brings them back.
        View lock = controls.findViewById(R.id.vod_player_btn_lock);
        // The controls are still shown at 2.9 seconds and gone by 3.1, so they hide about 3
        // seconds after full screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(lock.isShown() && volumeBar.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(lock.isShown() || volumeBar.isShown());
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0.25f, 0.5f, time);
        touch(MotionEvent.ACTION_MOVE, 0.3f, 0.505f, time + 10); // within the touch slop
        touch(MotionEvent.ACTION_UP, 0.3f, 0.505f, time + 20);
        // All three events reached the video in order. The tap also brought the controls back
        // without touching brightness or volume.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), videoTouches);
        assertTrue(lock.isShown() && volumeBar.isShown());
        assertEquals(-1f, browser.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.GONE, hint.getVisibility());

        // Right half, dragging down: volume falls, the hint shows until the finger lifts.
        touch(MotionEvent.ACTION_DOWN, 0.75f, 0.2f, time + 100);
        // The same 0.325 drag as before, this time from 0.2, takes the bar from 40 to 7. The hint
        // shows "7 %" while the finger is down.
        touch(MotionEvent.ACTION_MOVE, 0.75f, 0.525f, time + 110);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("7 %", hintText.getText().toString());
        touch(MotionEvent.ACTION_UP, 0.75f, 0.525f, time + 120);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(-1f, browser.getWindow().getAttributes().screenBrightness, 0f);

        // Left half, dragging down: brightness falls, volume stays; nothing reaches the video.
        drag(0.25f, 0.2f, 0.525f);
        assertEquals(0.17f, browser.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Still only the tap's three events, so neither drag reached the video.
        assertEquals(3, videoTouches.size());
    }

    /** Volume bar: a user's move sets the volume with the hint, code's moves don't; the indicator mutes and restores. */
    @Test
    public void volumeBarSetsVolumeOnlyOnUserMovesAndIndicatorMutesAndRestores() {
        pageVideoGoesFullScreen();
        // The volume key moves the bar only (the system changes the volume itself).
        browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One step up from 6 of 15 is 7 steps, which reads as 46 on the bar. The stream itself
        // stays at 6.
        assertEquals(46, volumeBar.getProgress());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.GONE, hint.getVisibility());

        long time = SystemClock.uptimeMillis();
        // A touch at x 1 and 22.5% of the bar's height down from the top puts the vertical bar at
        // 78.
        volumeBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, volumeBar.getHeight() * 0.225f, 0));
        assertEquals(78, volumeBar.getProgress());
        // A move by the user sets the stream, 78 of 100 becoming 11 of 15, and shows the hint.
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("78 %", hintText.getText().toString());

        // The volume is changed behind the bar's back, so mute and restore are checked against 7
        // rather than 11.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        View indicator = controls.findViewById(R.id.vod_player_volume_indicator);
        indicator.performClick();
        // The first indicator click mutes, putting both the stream and the bar at 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, volumeBar.getProgress());
        indicator.performClick();
        // The second click restores 7, which the bar shows as 46.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(46, volumeBar.getProgress());
    }

    /**
     * Coordinates are fractions of the control layer's size. The down time and event time are the
     * same value, and metaState is 0.
     */
    private void touch(int action, float x, float y, long time) {
        // Events go to the control layer, not to the video, so whether the video sees an event is
        // the layer's own decision.
        controls.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                controls.getWidth() * x, controls.getHeight() * y, 0));
    }

    // A vertical drag at x from y0 to y1 (fractions of the control layer).
    private void drag(float x, float y0, float y1) {
        // Four events 10 ms apart: a down, a move to the midpoint, a move to the end, and an up at
        // the end.
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y0, time);
        touch(MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, time + 10);
        touch(MotionEvent.ACTION_MOVE, x, y1, time + 20);
        touch(MotionEvent.ACTION_UP, x, y1, time + 30);
    }
}
