/*
 * Runnable that, when run, calls onNavigateComplete on the stored WebView, so that call can be
 * deferred by posting it. The view must be a DetectorWebView, or the cast throws
 * ClassCastException.
 */
package com.velvilix.videoplusbrowser.detector;

import android.webkit.WebView;

final class NavigateRunnable implements Runnable {

	/** WebViewClient */
	final DetectorWebViewClient webViewClient;
	
	final WebView webView;
	
	/**
	 * Instantiates a new NavigateRunnable.
	 * @param webView the DetectorWebView
	 */
	NavigateRunnable(DetectorWebViewClient webViewClient, WebView webView) {
		this.webViewClient = webViewClient;
		this.webView = webView;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		((DetectorWebView)webView).onNavigateComplete();
	}

}
