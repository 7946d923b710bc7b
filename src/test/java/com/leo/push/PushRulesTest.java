/*
 * Checks two rules under Robolectric: which HTTP answers PushServerUrlFetcher accepts as a push
 * address, and how PushView splits taps between its close area and a click. The fetch test serves
 * body i at path /i from a local HttpServer and records each callback in call order. The view test
 * sizes the view, draws it, then sends taps through layOut and tap. PushServiceTest reuses these
 * two helpers on the ad views it shows.
 */
package com.leo.push;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the push jobs rest on: the push address answer's checks and PushView's touch areas.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /** PushServerUrlFetcher: only code 0 with data.url_push gives an address; anything else is an error. */
    @Test
    public void serverUrlFetcherChecksCodeAndData() throws Exception {
        // Only the first body has code 0 together with data.url_push; each of the others breaks
        // one piece: code 1, null data, no data, empty data, no code, or no JSON at all.
        String[] bodies = {"{\"code\":0,\"data\":{\"url_push\":\"tcp://h:1\"}}", "{\"code\":1,\"data\":{\"url_push\":\"tcp://h:1\"}}",
                "{\"code\":0,\"data\":null}", "{\"code\":0}", "{\"code\":0,\"data\":{}}", "{\"data\":{\"url_push\":\"tcp://h:1\"}}",
                "not json"};
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The request path without its leading slash is the index, so a request for /3 gets
            // the body {"code":0}.
            byte[] body = bodies[Integer.parseInt(ex.getRequestURI().getPath().substring(1))].getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // The assertion reads this list right after the calls, so it expects every fetch to have
        // called back before it returns.
        List<String> results = new ArrayList<>();
        PushServerUrlCallback callback = new PushServerUrlCallback() {
            public void onSuccess(String url) {
                results.add(url);
            }

            public void onError() {
                results.add("error");
            }
        };
        try {
            for (int i = 0; i < bodies.length; i++) {
                PushServerUrlFetcher.fetch(callback, "http://127.0.0.1:" + http.getAddress().getPort() + "/" + i);
            }
        } finally {
            // Stopping in finally frees the port even when a fetch throws; stop(0) waits for
            // nothing.
            http.stop(0);
        }
        // The server is stopped by now, so this connection fails; it supplies the eighth "error".
        PushServerUrlFetcher.fetch(callback, "http://127.0.0.1:" + http.getAddress().getPort() + "/0"); // nothing listens
        assertEquals(Arrays.asList("tcp://h:1", "error", "error", "error", "error", "error", "error", "error"), results);
    }

    /** PushView: its top-right d x e area closes it while cancelable, the rest of the view is a click. */
    @Test
    public void pushViewCloseAndClickAreas() {
        PushView view = new PushView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        view.setOnPushClickListener(new PushListener() {
            public void onViewClosed(PushView v) {
                events.add("close");
            }

            public void onViewClicked(PushView v) {
                events.add("click");
            }
        });
        // Going by the taps, the area is 40 wide and 30 high at the top right: with the right edge
        // at 480 it spans x 440 to 480 and y 0 to 30, so x 435 and y 35 both fall just outside.
        view.setCancelButtonSize(40, 30);
        layOut(view);
        tap(view, 445, 25);  // close button
        tap(view, 435, 25);  // left of it
        tap(view, 445, 35);  // below it
        // Five taps meet a four-entry list: this tap below the 800-pixel bottom is expected to
        // report nothing.
        tap(view, 200, 900); // outside the view
        // Once not cancelable, the corner is part of the click area, so the same 445,25 tap gives
        // the last "click".
        view.setCancelable(false);
        // Laid out and drawn again because the draw is what places the close button.
        layOut(view);
        tap(view, 445, 25);
        assertEquals(Arrays.asList("close", "click", "click", "click"), events);
    }

    /** The window's 480x800 frame (layout() leaves a WebView 0x0 here), then a draw, which places the close button. */
    static void layOut(PushView view) {
        // Left and top stay 0, so these two calls alone give the view its 480x800 bounds.
        view.setRight(480);
        view.setBottom(800);
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    static void tap(View view, int x, int y) {
        // Both events share downTime t and the up comes 50 ms later, so they form a short tap at
        // one point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
