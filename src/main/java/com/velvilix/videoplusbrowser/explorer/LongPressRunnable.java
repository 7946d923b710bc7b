/*
 * Runs the long-press action at the position of the latest touch-down, read when it fires;
 * WebViewTouchListener posts it with a delay.
 */
package com.velvilix.videoplusbrowser.explorer;

final class LongPressRunnable implements Runnable {
    final WebViewTouchListener touchListener;

    LongPressRunnable(WebViewTouchListener webViewTouchListener) {
        touchListener = webViewTouchListener;
    }

    public final void run() {
        touchListener.webview.longPressAction(touchListener.downX, touchListener.downY);
    }
}
