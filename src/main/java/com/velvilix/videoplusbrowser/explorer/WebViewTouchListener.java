/*
 * Turns touches on a LeoWebview into a delayed long-press action and into requests to show or hide
 * the address bar. Touch-down stores the position that LongPressRunnable later reads and, off the
 * home page, posts it after the system long-press timeout; dragging or lifting cancels it.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class WebViewTouchListener implements View.OnTouchListener {

    private boolean moved;
    int downX;
    int downY;
    final LeoWebview webview;
    private Runnable longPressRunnable;

    WebViewTouchListener(LeoWebview leowebview) {
        webview = leowebview;
        longPressRunnable = new LongPressRunnable(this);
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        int x = (int) motionevent.getX();
        int y = (int) motionevent.getY();
        switch (motionevent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            moved = false;
            String msg = "ACTION_DOWN mIsOnHome = " + webview.mIsOnHome;
            if (!webview.mIsOnHome) {
                webview.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving over 20 pixels on either axis counts as a drag and cancels the long press,
            // once per touch.
            if (!moved && (Math.abs(downX - x) > 20 || Math.abs(downY - y) > 20)) {
                moved = true;
                webview.removeCallbacks(longPressRunnable);
            }
            break;
        case MotionEvent.ACTION_UP:
            webview.removeCallbacks(longPressRunnable);
            if (!webview.mIsOnHome) {
                // A downward swipe over 20 pixels, or lifting near the top (scrollY within the
                // address bar height), shows the bar; an upward swipe over 20 pixels hides it.
                // Example: down at y=300 and up at y=250, deeper in the page, hides it.
                if (y - downY > 20) {
                    webview.mWebViewLoadListener.onAddressBarVisibilityChanged(webview, true);
                } else if (webview.getScrollY() <= webview.mAddressBarHeight) {
                    webview.mWebViewLoadListener.onAddressBarVisibilityChanged(webview, true);
                } else if (y - downY < -20) {
                    webview.mWebViewLoadListener.onAddressBarVisibilityChanged(webview, false);
                }
            }
            break;
        default:
            break;
        }
        // Returns false so the WebView still handles every event.
        return false;
    }
}
