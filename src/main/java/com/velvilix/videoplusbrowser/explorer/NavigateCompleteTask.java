/*
 * Posted with a one-second delay by LeoWebViewClient.onLoadResource; when it runs, it passes the
 * captured page URL to LeoWebview.onNavigateComplete, so the view must be a LeoWebview.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.webkit.WebView;

final class NavigateCompleteTask implements Runnable {

	NavigateCompleteTask(LeoWebViewClient client, WebView view, String url) {
		this.webViewClient = client;
		this.webView = view;
		this.url = url;
	}

	final LeoWebViewClient webViewClient;
	final WebView webView;
	final String url;

	public final void run() {
		((LeoWebview) this.webView).onNavigateComplete(this.webView, this.url);
	}
}
