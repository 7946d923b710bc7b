/*
 * Sets the PushView's isPageLoaded flag each time the WebView finishes loading a page; nothing
 * here ever clears the flag.
 */
package com.leo.push;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PushWebViewClient extends WebViewClient {

    private final PushView pushView;

    PushWebViewClient(PushView pushView) {
        this.pushView = pushView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pushView.isPageLoaded = true;
    }
}
