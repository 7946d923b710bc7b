/*
 * An off-screen WebView with JavaScript enabled that loads a page and, when onNavigateComplete is
 * called, runs the stored rule script through a javascript: URL. setJs must be called before that
 * point; until then the script is empty.
 */
package com.velvilix.videoplusbrowser.detector;

import android.content.Context;
import android.webkit.WebView;

public class DetectorWebView extends WebView {
    private static final String TAG = DetectorWebView.class.getSimpleName();
    private Context mContext;
    private String mJs;

    public DetectorWebView(Context context) {
        super(context);
        this.mJs = "";

        this.mContext = context;
        this.setWebViewClient(new DetectorWebViewClient(context));
        this.getSettings().setJavaScriptEnabled(true);
    }

    public void onNavigateComplete() {
        String tag = TAG;
        this.loadUrl("javascript:" + this.mJs);
    }

    public void setJs(String js) {
        this.mJs = js;
    }

    public void setUserAgent(String ua) {
        this.getSettings().setUserAgentString(ua);
    }
}
