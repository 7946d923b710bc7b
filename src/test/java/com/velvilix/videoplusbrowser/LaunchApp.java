/*
 * Launches the app in Robolectric and reports what a user would see, instead of asserting
 * anything. It starts ResourceServer on port 80, builds the browser activity from a MAIN intent or
 * from a VIEW intent for the -Durl link, then builds the welcome activity that the browser asked
 * to start. After the background updates have had time to run, it prints whether the welcome
 * screen finished, the current tab's last URL and every visible text. Last, it writes a PNG of the
 * window to target/screenshot.png.
 */
package com.velvilix.videoplusbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.app.LeoBrowserActivity;
import com.velvilix.videoplusbrowser.app.WelcomeActivity;
import com.velvilix.videoplusbrowser.stubs.ResourceServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, as Android would start the launcher activity.
 * Run with: mvn -q test -Dtest=LaunchApp [-Durl=http://example.com/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Stopped in finally, so port 80 is freed even when the launch fails.
        ResourceServer server = ResourceServer.start(80, new File("stubs"), "tcp://127.0.0.1:1883");
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String url = System.getProperty("url");
            // An empty -Durl counts as absent, so the app starts as from the launcher.
            if (url != null && !url.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            LeoBrowserActivity activity = Robolectric.buildActivity(LeoBrowserActivity.class, intent).setup().get();
            // Robolectric only records the activity the browser starts, so the test builds the
            // welcome screen itself from that intent.
            Intent welcome = shadowOf(activity).getNextStartedActivity();
            WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
            Thread.sleep(2000); // the rule and home page updates run in the background
            // The real sleep lets background threads finish, then idleFor moves the main looper
            // clock one second so delayed tasks run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("welcome screen finished: " + welcomeActivity.isFinishing());
            System.out.println("page loaded: " + shadowOf(BrowserManager.getInstance().getWindowManager()
                    .getCurrentTab().getWebView()).getLastLoadedUrl());

            View decor = activity.getWindow().getDecorView();
            System.out.println("texts on screen:");
            printTexts(decor);
            // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
            // height when the window was never measured.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File shot = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first; an INVISIBLE or GONE view is skipped together with
     * everything below it, and each visible TextView with text prints on its own indented line.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
