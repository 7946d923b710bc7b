/*
 * Watches an off-screen WebView's loading. Once the view fetches a resource other than the page
 * URL itself, it queues a NavigateRunnable for one second later on the main thread. The flags
 * allow this at most once per page: onPageStarted and doUpdateVisitedHistory rearm it, and a load
 * error blocks it until the next page starts.
 */
package com.velvilix.videoplusbrowser.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DetectorWebViewClient extends WebViewClient {
    private Context context;
    /**
     * URL of the current page. Resource loads of this same URL do not count as page activity.
     */
    private String lastUrl;
    private boolean started = false;
    /**
     * True once a delayed job is queued for the current page, so later resource loads queue
     * nothing more.
     */
    private boolean loadScheduled = false;
    private boolean hasError = false;

    public DetectorWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        lastUrl = url;
        // A history change counts as a new page, so the next resource load may schedule again.
        loadScheduled = false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // setup 1 second future job
        if (!loadScheduled && !hasError && !url.equals(lastUrl)) {
            loadScheduled = true;
            // this WebView is never attached to a window, where View.postDelayed would hold the task
            new Handler(Looper.getMainLooper()).postDelayed(new NavigateRunnable(this, view), 1000);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        lastUrl = url;
        loadScheduled = false;
        // Clearing hasError here is what lets a page that follows a failed one be processed.
        hasError = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hasError = true;
    }
}
